package com.garridex.spotlight;

import android.app.Dialog;
import android.content.Context;

import com.garridex.spotlight.data.SpotlightData;
import com.garridex.spotlight.views.SpotlightDialog;
import com.youilabs.widget_library.CYITapestryView;

/**
 * Implements global methods to load or dismiss spotlight view.
 */
public class SpotlightViewController implements CYITapestryView.DiscoveryItemClickListener {
    private static SpotlightViewController INSTANCE;
    /**
     * At most one spotlight dialog is held; each new one closes the previous first.
     */
    private SpotlightDialog dialog;

    private SpotlightViewController() {}

    /**
     * Only creation is synchronized; the dialog methods show and dismiss views, so call them on
     * the main thread.
     */
    public static synchronized SpotlightViewController getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SpotlightViewController();
        }
        return INSTANCE;
    }

    @Override
    public void onDiscoveryItemClick(final String guid, final Context context) {
        dismissSpotlightView();

        dialog = new SpotlightDialog(context, guid);
        dialog.show();
    }

    /**
     * Shows a spotlight dialog for the given data, dismissing any one already showing.
     * @param context The context the dialog is shown in.
     * @param data The spotlight data to show.
     */
    public Dialog showSpotlightView(final Context context, final SpotlightData data) {
        dismissSpotlightView();

        dialog = new SpotlightDialog(context, data);
        dialog.show();
        // Returned so the caller can attach its own dismiss listener.
        return dialog;
    }

    public void dismissSpotlightView() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes repeated dismiss calls do nothing.
            dialog = null;
        }
    }
}
