/*
 * Exercises the UI the tapestry view asks the workspace to show: the long-click popup menu, the
 * rename dialog and the delete confirmation, each read back through Robolectric's shadow of the
 * latest popup or dialog. Each test starts a launcher on home. newSubTapestry is shared with other
 * tests; it makes a sub-tapestry through the workspace and returns the mosaic item that opens it.
 */
package com.android.youilauncher;

import static com.android.youilauncher.LauncherTestSupport.ITEMS;
import static com.android.youilauncher.LauncherTestSupport.count;
import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The popup menu, the rename dialog and the delete confirmation, as the tapestry view asks for them. */
@RunWith(RobolectricTestRunner.class)
public class TapestryMenuTest {
    private Launcher launcher;
    private long home;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        launcher = LauncherTestSupport.startLauncher();
        home = LauncherModel.getHomeTapestry(launcher)._id;
    }

    /** Makes a sub-tapestry of the current one through the workspace; returns its mosaic item. */
    static CYIPinnedItemInfo newSubTapestry(Launcher launcher) {
        launcher.getWorkspace().createNewSubTapestry();
        idle();
        CYIPinnedItemInfo mosaic = null;
        for (CYIPinnedItemInfo item : LauncherModel.getPinnedItemsInTapestry(launcher,
                launcher.getWorkspace().getCurrentTaspestryId())) {
            // Picks the type 1 item with the highest id in the current tapestry, the most recently
            // stored mosaic when ids rise with each insert; the result is null if there is none.
            if (item.type == 1 && (mosaic == null || item._id > mosaic._id)) {
                mosaic = item;
            }
        }
        return mosaic;
    }

    @Test
    public void longClickMenuCreatesSubTapestryAndOffersRenameUnlessFixed() {
        Workspace workspace = launcher.getWorkspace();
        workspace.onEmptyTapestryLongClick(home, true);
        // With the second argument true the menu holds a single entry, so rename is not offered.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());

        workspace.onEmptyTapestryLongClick(home, false);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(2, menu.getMenu().size());
        // Clicking the first entry creates the sub-tapestry; the idle lets posted work finish
        // before the model is read.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        idle();
        CYIPinnedItemInfo mosaic = LauncherModel.getPinnedItemsInTapestry(launcher, home).get(0);
        assertEquals(1, mosaic.type);
        CYITapestryInfo sub = LauncherModel.getTapestry(launcher, mosaic.subtapestry);
        assertEquals(home, sub.belongs);
        // A new sub-tapestry is stored under the name key "tapestry_new_name" with home as parent.
        assertEquals("tapestry_new_name", sub.name);

        // The second entry opens the rename dialog, prefilled with the display name "Home" rather
        // than the stored key.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        assertEquals("Home", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView())
                .getText().toString());
    }

    @Test
    public void renameDialogRenamesOnlyOnOkWithAName() {
        long sub = newSubTapestry(launcher).subtapestry;
        // Leading and trailing spaces are trimmed before saving.
        rename(sub, " Books ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Books", LauncherModel.getTapestry(launcher, sub).name);
        rename(sub, "Films", DialogInterface.BUTTON_NEGATIVE);
        // Cancel and a blank name both leave the name as "Books".
        rename(sub, "  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Books", LauncherModel.getTapestry(launcher, sub).name);
    }

    private void rename(long id, String text, int button) {
        // The second argument is the name shown when the dialog opens; the text is then replaced
        // before the button is clicked.
        launcher.getWorkspace().onTapestryRename(id, "New tapestry");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void deleteRequestIsConfirmedOrCancelled() {
        CYIPinnedItemInfo mosaic = newSubTapestry(launcher);
        String id = String.valueOf(mosaic._id);
        launcher.getWorkspace().getTapestryView().requestDelete(mosaic._id);
        // Cancelling leaves the mosaic row in the items table and the item in the view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, count(launcher, ITEMS, "_id=?", id));
        assertNotNull(launcher.getWorkspace().getTapestryView().getPinnedItem(mosaic._id));

        launcher.getWorkspace().getTapestryView().requestDelete(mosaic._id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming removes the mosaic row and the sub-tapestry it opened.
        assertEquals(0, count(launcher, ITEMS, "_id=?", id));
        assertNull(LauncherModel.getTapestry(launcher, mosaic.subtapestry));
    }
}
