/*
 * Checks what tapping a pinned item does: the item's stored intent URI is turned back into an
 * intent and started as an activity, and when a tapestry GUID comes with the tap a launch event
 * row is also written to the discovery provider's tapestry table. Items are added to the database
 * after start-up and tapped through the workspace callback by id. An intent that cannot be
 * resolved or parsed starts nothing and shows the no-pinned-items toast instead.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.youilabs.widget_library.CYIPinnedItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tapped item starts its stored intent; a tapestry GUID also sends the launch event. */
@RunWith(RobolectricTestRunner.class)
public class OpenPinnedItemTest {
    private Launcher launcher;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        launcher = LauncherTestSupport.startLauncher();
    }

    @Test
    public void tapStartsTheStoredIntentAndATapestryGuidSendsTheLaunchEvent() {
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        // The package manager shadow must know the reader activity and an http VIEW filter for it,
        // or the stored intent would not resolve.
        shadowOf(launcher.getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(launcher.getPackageManager()).addIntentFilterForActivity(reader, filter);
        long app = addItem(null, open(reader, "http://example.com/a"));
        long shared = addItem("g-shared", open(reader, "http://example.com/b"));

        launcher.getWorkspace().onPinnedItemTapped((int) app, null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(reader, started.getComponent());
        assertEquals("http://example.com/a", started.getDataString());
        // The launcher adds FLAG_ACTIVITY_NEW_TASK to the started intent.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With a null guid no event row is written.
        assertEquals(0, LauncherTestSupport.count(launcher, LauncherTestSupport.TAPESTRY_EVENTS, null));

        launcher.getWorkspace().onPinnedItemTapped((int) shared, "g-shared");
        assertEquals("http://example.com/b", shadowOf(launcher).getNextStartedActivity().getDataString());
        // The GUID tap writes exactly one row with event_type 6 and the GUID as id.
        assertEquals(1, LauncherTestSupport.count(launcher, LauncherTestSupport.TAPESTRY_EVENTS,
                "event_type=6 AND id=?", "g-shared"));
        // Neither tap fell back to the error toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void unresolvableOrBrokenIntentShowsTheNoPinnedItemsToast() {
        long gone = addItem(null, open(new ComponentName("gone", "gone.Main"), "http://example.com/a"));
        // One item names a component nothing provides; the other stores an intent string with an
        // unrecognised key. Each tap shows one toast, so the count below is 2.
        long broken = addItem(null, "intent:#Intent;foo=bar;end");

        launcher.getWorkspace().onPinnedItemTapped((int) gone, null);
        launcher.getWorkspace().onPinnedItemTapped((int) broken, null);
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(launcher.getString(R.string.no_pinned_items_text), ShadowToast.getTextOfLatestToast());
    }

    private static String open(ComponentName component, String url) {
        // Serialises a VIEW intent with its data and explicit component into the intent-scheme
        // string that items store.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setComponent(component).toUri(Intent.URI_INTENT_SCHEME);
    }

    private long addItem(String guid, String intentUri) {
        // Takes the id from the launcher itself here, while the other tests use
        // LauncherModel.createTapestryDatabaseID.
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(launcher.createTapestryDatabaseID(),
                (int) LauncherModel.getHomeTapestry(launcher)._id);
        item.setGenericItem(null, 10, guid, 0.1f, 0.1f, 0.2f, 0.2f, 0, "label", null, null, intentUri, 0);
        LauncherModel.addItemToDatabase(launcher, new PinnedItemInfo(item));
        return item._id;
    }
}
