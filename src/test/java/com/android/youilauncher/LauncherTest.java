/*
 * Verifies the start-up load from the launcher's database into the tapestry view. One test starts
 * fresh and checks the home tapestry, its localized name and that the view is current on it; the
 * other stores a nested tapestry and items through one launcher, destroys it, and starts a second
 * launcher to check parent links and the removal of an item whose icon file is absent.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The start loads the stored tapestries and items into the tapestry view. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    @Test
    public void freshStartLoadsTheHomeTapestry() {
        Launcher launcher = LauncherTestSupport.startLauncher();
        CYITapestryInfo home = LauncherModel.getHomeTapestry(launcher);
        CYITapestryView view = launcher.getWorkspace().getTapestryView();

        // The started launcher is also the one Launcher.getInstance returns.
        assertSame(launcher, Launcher.getInstance());
        assertEquals("tapestry_home_name", home.name);
        // The stored name is the key "tapestry_home_name"; both the model and the view turn it
        // into "Home".
        assertEquals("Home", LauncherModel.getTapestryDisplayName(launcher, home.name));
        assertTrue(view.isReady());
        assertEquals(home.guid, view.getTapestryInfo(home._id).guid);
        assertEquals(home._id, view.getCurrentTapestryState().m_nCurTapestryID);
        assertEquals("Home", view.getLocalizedString("tapestry_home_name"));
    }

    @Test
    public void storedRowsAreLoadedNestedAndItemsWithoutIconDeleted() throws Exception {
        ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = first.get();
        long home = LauncherModel.getHomeTapestry(launcher)._id;
        long nested = LauncherTestSupport.addNestedTapestry(launcher, home, "Reading");
        // The only item in home at this point is the mosaic addNestedTapestry just stored, so
        // index 0 picks it.
        CYIPinnedItemInfo mosaic = LauncherModel.getPinnedItemsInTapestry(launcher, home).get(0);
        File icon = new File(launcher.getFilesDir(), "icon.png");
        // An existing icon file keeps this item through the restart; gone.png is never created, so
        // the second item must be deleted.
        icon.createNewFile();
        long inNested = addItem(launcher, nested, icon.getPath());
        long missingIcon = addItem(launcher, home, new File(launcher.getFilesDir(), "gone.png").getPath());
        // Taking the first launcher down fully makes the second start load everything from the
        // database again.
        first.pause().stop().destroy();

        Launcher restarted = LauncherTestSupport.startLauncher();
        CYITapestryView view = restarted.getWorkspace().getTapestryView();
        assertEquals(home, view.getTapestryInfo(nested).belongs);
        // The mosaic in home links to the nested tapestry through subtapestry, while items inside
        // it link back through belongs.
        assertEquals(nested, view.getPinnedItem(mosaic._id).subtapestry);
        assertEquals(nested, view.getPinnedItem(inNested).belongs);
        assertNull(view.getPinnedItem(missingIcon));
        // The missing-icon item is gone from the database too, not just left out of the view.
        assertNull(LauncherModel.getPinnedItem(restarted, missingIcon));
    }

    private static long addItem(Launcher launcher, long tapestry, String icon) {
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(launcher),
                (int) tapestry);
        // Type 10 with a guid built from the item's own id keeps each stored guid distinct.
        item.setGenericItem(icon, 10, "guid-" + item._id, 0.1f, 0.1f, 0.2f, 0.2f, 0, "label", null, null, null, 0);
        LauncherModel.addItemToDatabase(launcher, new PinnedItemInfo(item));
        return item._id;
    }
}
