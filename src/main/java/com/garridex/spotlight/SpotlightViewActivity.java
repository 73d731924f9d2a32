/*
 * Hosts a spotlight dialog. On creation it builds the spotlight data from the launching intent,
 * has the shared controller show the dialog, and finishes once that dialog is dismissed. When the
 * activity is destroyed, it tells the controller to dismiss whatever dialog it holds.
 */
package com.garridex.spotlight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garridex.spotlight.data.SpotlightData;
import com.garridex.tapestry.utils.ReadingAppExchangeHelper;

/**
 * Just to hold a spotlight dialog
 */
public class SpotlightViewActivity extends Activity implements DialogInterface.OnDismissListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpotlightData data = ReadingAppExchangeHelper.INSTANCE.buildSpotlightDataFromIntent(getIntent());
        Dialog d = SpotlightViewController.getInstance().showSpotlightView(this, data);

        // Listening for dismissal ties the activity's lifetime to the dialog it shows.
        d.setOnDismissListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpotlightViewController.getInstance().dismissSpotlightView();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The check avoids calling finish a second time when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
