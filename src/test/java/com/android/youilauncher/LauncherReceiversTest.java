/*
 * Checks how a running launcher reacts to broadcasts: a package removal deletes matching pinned
 * items from both the tapestry view and the database, and the discovery actions reload the
 * discovery bar. Items are written straight to the database before the launcher starts, so they
 * reach the view only through its start-up load. The discovery test also reads Robolectric's
 * record of sent broadcasts to check the event that entering a tapestry sends.
 */
package com.android.youilauncher;

import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Package removal and the discovery broadcasts, received by the running launcher. */
@RunWith(RobolectricTestRunner.class)
public class LauncherReceiversTest {
    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    @Test
    public void removedPackageLeavesViewAndDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        long home = LauncherModel.getHomeTapestry(app)._id;
        // Three items on home: one naming org.a by component, one naming it only by package, and
        // one for org.b that must survive.
        long byComponent = addItem(app, home, new Intent().setComponent(new ComponentName("org.a", "org.a.Main")));
        long byPackage = addItem(app, home, new Intent(Intent.ACTION_VIEW).setPackage("org.a"));
        long other = addItem(app, home, new Intent().setComponent(new ComponentName("org.b", "org.b.Main")));
        Launcher launcher = LauncherTestSupport.startLauncher();
        CYITapestryView view = launcher.getWorkspace().getTapestryView();

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:org.a"));
        // A removal that carries EXTRA_REPLACING true is treated as an update, and the assertion
        // after it expects the org.a item to stay.
        launcher.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertNotNull(view.getPinnedItem(byComponent));
        // The plain removal drops both org.a items, the one matched by component and the one
        // matched by package, from view and database, while the org.b item stays.
        launcher.sendBroadcast(removed);
        idle();
        assertNull(view.getPinnedItem(byComponent));
        assertNull(view.getPinnedItem(byPackage));
        assertNotNull(view.getPinnedItem(other));
        assertNull(LauncherModel.getPinnedItem(launcher, byComponent));
        assertNull(LauncherModel.getPinnedItem(launcher, byPackage));
        assertNotNull(LauncherModel.getPinnedItem(launcher, other));
    }

    private static long addItem(Context context, long tapestry, Intent intent) {
        // The constructor takes an int tapestry id, so the long from the model is narrowed here.
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(context),
                (int) tapestry);
        // Stores the intent as an intent-scheme URI string in the item's intent field, under type
        // 12.
        item.setGenericItem(null, 12, null, 0.1f, 0.1f, 0.2f, 0.2f, 0, "app", null, null,
                intent.toUri(Intent.URI_INTENT_SCHEME), 0);
        LauncherModel.addItemToDatabase(context, new PinnedItemInfo(item));
        return item._id;
    }

    @Test
    public void discoveryBroadcastsReloadBarAndEnteringTapestrySendsItsGuid() {
        Launcher launcher = LauncherTestSupport.startLauncher();
        CYITapestryView view = launcher.getWorkspace().getTapestryView();
        for (String action : new String[] { "com.garridex.discovery.new_items_available",
                "com.garridex.discovery.items_updated", "com.garridex.discovery.reindex_all_items" }) {
            // Setting the bar to tapestry 0 first means the -1 read afterwards can only come from
            // the broadcast's reload, one pass per action.
            view.reloadDiscoveryBar(0);
            launcher.sendBroadcast(new Intent(action));
            idle();
            // The action is the assertion message, so a failure names which of the three
            // broadcasts did not reload the bar; while on home the reloaded bar reports -1.
            assertEquals(action, -1, view.getDiscoveryBarTapestryId());
        }

        int sub = TapestryMenuTest.newSubTapestry(launcher).subtapestry;
        launcher.getWorkspace().onTapestryEntering(sub);
        idle();
        assertEquals(sub, view.getCurrentTapestryState().m_nCurTapestryID);
        assertEquals(sub, view.getDiscoveryBarTapestryId());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Entering a tapestry sends a broadcast; the last one recorded carries TAPESTRY_ENTER and
        // the entered tapestry's guid as an extra.
        Intent enter = sent.get(sent.size() - 1);
        assertEquals("com.android.youilauncher.TAPESTRY_ENTER", enter.getAction());
        assertEquals(LauncherModel.getTapestry(launcher, sub).guid,
                enter.getStringExtra("com.android.youilauncher.TAPESTRY_GUID"));

        // Repeated inside the sub-tapestry, a reload keeps the bar on that tapestry's id instead
        // of -1.
        view.reloadDiscoveryBar(0);
        launcher.sendBroadcast(new Intent("com.garridex.discovery.items_updated"));
        idle();
        assertEquals(sub, view.getDiscoveryBarTapestryId());
    }
}
