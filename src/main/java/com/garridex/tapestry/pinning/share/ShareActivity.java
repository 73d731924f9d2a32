/*
 * Activity that receives shared content, hands the launching Intent to PinningParser and maps each
 * kind of parse result to an integer type code. It then loads the tapestry list through
 * TapestryData and either pins at once (code 8) or shows a chooser dialog. From the chooser the
 * user can switch to a create-tapestry dialog and back. The chooser's listeners and its Done
 * handler share selectedTapestryID. Dismissing the chooser finishes the activity, except when it
 * is being swapped for the create dialog.
 */
package com.garridex.tapestry.pinning.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.youilauncher.Launcher;
import com.garridex.ostracking.Analytics;
import com.garridex.pinning.PinningParser;
import com.garridex.pinning.listener.ParserResultListener;
import com.garridex.pinning.types.BrowserResult;
import com.garridex.pinning.types.GalleryResult;
import com.garridex.pinning.types.MusicResult;
import com.garridex.pinning.types.OEmbedResult;
import com.garridex.pinning.types.TextResult;
import com.garridex.tapestry.pinning.share.adapter.TapestryItemListener;
import com.garridex.tapestry.pinning.share.controller.PinningController;
import com.garridex.tapestry.pinning.share.dialog.CreateTapestryDialog;
import com.garridex.tapestry.pinning.share.dialog.PinningDialogView;
import com.garridex.tapestry.pinning.share.parser.TapestryData;
import com.garridex.tapestry.pinning.share.parser.listener.TapestryCreateListener;
import com.garridex.tapestry.pinning.share.parser.listener.TapestryResultListener;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class ShareActivity extends Activity {
    /**
     * The tapestry that Done pins into. Each time the chooser is built it is reset to the
     * Launcher's current tapestry, or -1 when the Launcher is not running, and tapping an item
     * overwrites it.
     */
    private int selectedTapestryID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initIntentParser(getIntent());
    }

    private void initIntentParser(final Intent intent) {
        // Codes used: oEmbed 0, browser 1, gallery 2, text 3, multiple gallery 4, book 5,
        // spotlight 6, media 7, background pin 8. Each code travels with a different object type
        // to PinningController.createPinningIntent.
        new PinningParser(this, intent, new ParserResultListener() {

            public void onOEmbedResult(OEmbedResult oembedResult) {
                initTapestries(0, oembedResult);
            }

            public void onBrowserResult(BrowserResult browseResult) {
                // The share-page analytics event is sent only for ACTION_SEND browser results that
                // are not readability results.
                if (Intent.ACTION_SEND.equals(intent.getAction()) && !browseResult.isReadability) {
                    Analytics.trackEvent(ShareActivity.this, "Browser", "SharePage", "PinToTapestry", 0);
                }

                initTapestries(1, browseResult);
            }

            public void onGalleryResult(GalleryResult galleryResult) {
                initTapestries(2, galleryResult);
            }

            public void onTextResult(TextResult textResult) {
                initTapestries(3, textResult);
            }

            public void onGalleryResultMultiple(ArrayList<GalleryResult> galleryResultArray) {
                initTapestries(4, galleryResultArray);
            }

            public void onMediaResult(MusicResult mr) {
                initTapestries(7, mr);
            }

            public void onNoUIBackgroundPin(Intent intent) {
                initTapestries(8, intent);
            }

            public void onBookResult(Intent intent) {
                initTapestries(5, intent);
            }

            public void onSpotlightResult(Intent intent) {
                initTapestries(6, intent);
            }
        });
    }

    protected void initTapestries(final int type, final Object itemData) {
        // The callback receives the tapestry list. Only after that does the activity show UI or
        // pin.
        new TapestryData(this, new TapestryResultListener() {
            public void onResult(final int tapestryID, final ArrayList<CYITapestryInfo> result) {
                // No UI background pinning: the parser has already resolved the
                // Intent, so it is pinned directly without showing a dialog.
                if (type == 8) {
                    // Code 8 always comes from onNoUIBackgroundPin with an Intent, so the cast
                    // holds. The activity finishes right after starting the asynchronous pin.
                    PinningController pc = new PinningController();
                    pc.asyncPin(getApplicationContext(), (Intent) itemData);
                    // Finish this Activity
                    ShareActivity.this.finish();
                } else {
                    initTapestryChooserDialog(tapestryID, result, type, itemData);
                    Analytics.trackPageView(ShareActivity.this, "/Pinning/PinDialog");
                }
            }
        });
    }

    private void initTapestryChooserDialog(final int tapestryID, final ArrayList<CYITapestryInfo> result,
            final int type, final Object itemData) {

        final PinningController pc = new PinningController();
        final Dialog dl = new Dialog(this);
        final PinningDialogView pd = new PinningDialogView(this);
        int currentTapestryID = -1;
        if (Launcher.getInstance() != null)
            currentTapestryID = Launcher.getInstance().getWorkspace().getCurrentTapestryState().m_nCurTapestryID;
        // Defaulting to the current tapestry means Done pins there if the user never taps an item.
        selectedTapestryID = currentTapestryID;
        pd.setDataSource(result, currentTapestryID, new TapestryItemListener() {

            public void onTapestryItemSelected(int id) {
                selectedTapestryID = id;
            }

            public void onTapestryCurrentTapestryItemSelected(int position) {
                pd.setSelectedItem(position);
            }

            public void onTapestryHeaderClick() {
                initTapestryCreateDialog(dl, tapestryID, result, type, itemData);
            }
        });

        pd.setOnDoneClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Analytics.trackEvent(ShareActivity.this, "Pinning", "Pin", "Done", 0);
                // The pin uses selectedTapestryID as it is when Done is tapped, after any item
                // selections.
                pc.createPinningIntent(getApplicationContext(), type, itemData, selectedTapestryID);
                dl.dismiss();
            }
        });
        pd.setOnCancelClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Analytics.trackEvent(ShareActivity.this, "Pinning", "Pin", "Cancel", 0);
                dl.dismiss();
            }
        });

        // Done, Cancel and any other dismissal all end up here and close the activity.
        dl.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface arg0) {
                ShareActivity.this.finish();
            }
        });

        dl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dl.setContentView(pd);
        dl.show();
    }

    /**
     * Shows a dialog with a text box for entering the name of the Tapestry you
     * want to create. Upon dismissing it, it goes back to the previous
     * chooser dialog.
     * 
     * @param oldDialog : This is the previous dialog we came from
     * @param tapestryID : ID of the tapestry with respect to the whole
     *            Tapestry data-collection
     * @param result : List of all the tapestries info (all the tapestries we
     *            have)
     * @param type : The Pinning Type
     * @param itemData : The data we're trying to save.
     */
    public void initTapestryCreateDialog(final Dialog oldDialog, final int tapestryID,
            final ArrayList<CYITapestryInfo> result, final int type, final Object itemData) {
        // The finishing dismiss listener is removed first, so that closing the chooser to open the
        // create dialog does not end the activity.
        oldDialog.setOnDismissListener(null);
        oldDialog.dismiss();

        final Dialog dl = new Dialog(this);
        CreateTapestryDialog ctd = new CreateTapestryDialog(this, result, new TapestryCreateListener() {
            public void onTapestryCreate(String title, int parentID, int tapestryId) {
                final PinningController pc = new PinningController();
                // The item is pinned into the newly created tapestry's ID, not into
                // selectedTapestryID.
                pc.createPinningIntent(getApplicationContext(), type, itemData, tapestryId);
                dl.dismiss();
				ShareActivity.this.finish();
            }

            public void onDismiss() {
                dl.dismiss();
                // Going back builds a new chooser, which resets selectedTapestryID to the current
                // tapestry.
                initTapestryChooserDialog(tapestryID, result, type, itemData);
            }
        });

        dl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dl.setContentView(ctd);
        // Making the dialog non-cancelable means it can only close through the listener's two
        // callbacks, each of which either finishes the activity or reopens the chooser.
        dl.setCancelable(false);
        dl.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
