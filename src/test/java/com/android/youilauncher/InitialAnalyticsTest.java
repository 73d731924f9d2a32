/*
 * Fills the database with a nested tapestry and three items before the launcher starts. It then
 * checks that starting records one init row and the per-item analytics events in order. The app
 * item of type 12 is expected to produce no event.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garridex.tapestry.analytics.TapestryAnalytics;
import com.youilabs.widget_library.CYIPinnedItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The start sends the init event and one event per item and nested tapestry, apps left out. */
@RunWith(RobolectricTestRunner.class)
public class InitialAnalyticsTest {
    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    @Test
    public void startReportsInitThenEveryItemAndNestedTapestry() {
        Context cx = RuntimeEnvironment.getApplication();
        long home = LauncherModel.getHomeTapestry(cx)._id;
        // The nested "Reading" tapestry sits in home; the note is placed in it and the app and
        // image in home.
        long nested = LauncherTestSupport.addNestedTapestry(cx, home, "Reading");
        addItem(cx, nested, 18, "g-note");
        addItem(cx, home, 12, "g-app");
        addItem(cx, home, 10, "g-image");

        LauncherTestSupport.startLauncher();
        // Exactly one row under the init-tapestry authority, however many items exist.
        assertEquals(1, LauncherTestSupport.count(cx, TapestryAnalytics.AUTHORITY_INIT_TAPESTRY, null));
        String homeGuid = LauncherModel.getTapestry(cx, home).guid;
        String nestedGuid = LauncherModel.getTapestry(cx, nested).guid;
        // Events are tagged by guid: the nested tapestry with its parent home's guid, then the
        // note with the nested guid, then the image with home's. No entry is expected for "g-app".
        assertEquals(Arrays.asList("1 " + nestedGuid + " " + homeGuid, "1 g-note " + nestedGuid,
                "1 g-image " + homeGuid), TapestryEditsTest.events(cx));
    }

    private static void addItem(Context cx, long tapestry, int type, String guid) {
        // Each item takes a new id from the shared id sequence and stores its parent tapestry id
        // as an int.
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(cx), (int) tapestry);
        item.setGenericItem(null, type, guid, 0.1f, 0.1f, 0.2f, 0.2f, 0, "label", null, null, null, 0);
        LauncherModel.addItemToDatabase(cx, new PinnedItemInfo(item));
    }
}
