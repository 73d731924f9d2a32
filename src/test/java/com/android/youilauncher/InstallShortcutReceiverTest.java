/*
 * Sends the install-shortcut broadcast to a running launcher twice with the same name and target.
 * The first send must store one type 15 item on home, write its icon to a file, show it in the
 * tapestry view and toast success. The second, marked with "duplicate" false, must add nothing and
 * toast the duplicate message.
 */
package com.android.youilauncher;

import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.youilabs.widget_library.CYIPinnedItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The install-shortcut broadcast pins the shortcut on the home tapestry. */
@RunWith(RobolectricTestRunner.class)
public class InstallShortcutReceiverTest {
    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    @Test
    public void shortcutLandsOnHomeAndDuplicateIsRefused() {
        Launcher launcher = LauncherTestSupport.startLauncher();
        long home = LauncherModel.getHomeTapestry(launcher)._id;
        // Target of the shortcut; its intent-scheme URI is what gets stored.
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/page"));
        Intent install = new Intent("com.android.youilauncher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Sent from the launcher and processed only after idle().
        launcher.sendBroadcast(install);
        idle();

        List<CYIPinnedItemInfo> items = LauncherModel.getPinnedItemsInTapestry(launcher, home);
        assertEquals(1, items.size());
        CYIPinnedItemInfo item = items.get(0);
        assertEquals(15, item.type);
        assertEquals("Example", item.label1);
        // The intent is stored as a URI string in intent scheme, so it can be compared directly.
        assertEquals(target.toUri(Intent.URI_INTENT_SCHEME), item.intentURI);
        // The 8 by 8 icon was written to a non-empty file, whose path becomes the item's uri.
        assertTrue(new File(item.uri).length() > 0);
        // The live tapestry view holds the same item with the same image path, so the stored row
        // and the screen agree.
        assertEquals(item.uri, launcher.getWorkspace().getTapestryView().getPinnedItem(item._id).uri);
        assertEquals(launcher.getString(R.string.shortcut_installed, "Example"), ShadowToast.getTextOfLatestToast());

        // The same name and target with "duplicate" false must be refused.
        launcher.sendBroadcast(install.putExtra("duplicate", false));
        idle();
        assertEquals(1, LauncherModel.getPinnedItemsInTapestry(launcher, home).size());
        assertEquals(launcher.getString(R.string.shortcut_duplicate, "Example"), ShadowToast.getTextOfLatestToast());
        // Two toasts in all: one for the install and one for the refusal.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
