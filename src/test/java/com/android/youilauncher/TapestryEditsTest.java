/*
 * Drives the callbacks the tapestry renderer makes into the workspace and view, then checks rows
 * in the launcher's settings provider and the event rows written to the discovery provider. One
 * long test creates a sub-tapestry, drops and creates an item, moves, updates, renames and
 * deletes, then stores a parentless tapestry and renames home. events reads all event rows back in
 * insertion order, so the final assertion compares the full event sequence.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The renderer's database callbacks change the provider's rows and send one event each. */
@RunWith(RobolectricTestRunner.class)
public class TapestryEditsTest {
    /**
     * Rows from this path are read by position below: id in column 0, name in 1, parent in 2.
     */
    private static final Uri ALL_TAPS = Uri.parse("content://com.android.youilauncher.settings/tapestries_AllTaps");
    private static final Uri TAPESTRIES = Uri.parse("content://com.android.youilauncher.settings/tapestries");

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    @Test
    public void tapestryEditsReachTheDatabaseAndSendOneEventEach() {
        Launcher launcher = LauncherTestSupport.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        CYITapestryView view = workspace.getTapestryView();
        long home = LauncherModel.getHomeTapestry(launcher)._id;

        workspace.createNewSubTapestry();
        Cursor c = launcher.getContentResolver().query(ALL_TAPS, null, null, null, null);
        // Home plus the new sub-tapestry.
        assertEquals(2, c.getCount());
        c.moveToFirst(); // home first, as its own parent
        // Both numbers equal home because home's row lists itself as parent.
        assertEquals(home + " " + home, c.getLong(0) + " " + c.getLong(2));
        c.moveToNext();
        long nested = c.getLong(0);
        assertEquals("tapestry_new_name", c.getString(1));
        assertEquals(home, c.getLong(2));
        c.close();
        // createNewSubTapestry also stored a mosaic on home, the only item there now.
        long mosaic = LauncherModel.getPinnedItemsInTapestry(launcher, home).get(0)._id;

        // an app dropped on the tapestry, which creates the item and reports it
        DropTarget.DragObject drop = new DropTarget.DragObject();
        ApplicationInfo app = new ApplicationInfo();
        app.setIntent(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example", "com.example.A")));
        drop.dragInfo = app;
        // The drop hands the app intent to the workspace; the item row is made by the following
        // createPinnedItem callback, and the assertion shows that row got the dropped app's intent
        // URI.
        workspace.onDrop(drop);
        long item = launcher.createTapestryDatabaseID();
        view.createPinnedItem(item, (int) home, 12, "g-item", "icon.png", 0.1f, 0.2f, 64, 64, 1, "A", null, null,
                false, true);
        assertEquals(app.getIntent().toUri(Intent.URI_INTENT_SCHEME),
                LauncherModel.getPinnedItem(launcher, item).intentURI);

        workspace.onPinnedItemChangedTapestry((int) item, (int) nested);
        // The same item is updated twice; between the calls only the x offset changes, from 0.3 to
        // 0.5.
        workspace.onDatabaseUpdated_UpdatePinnedItem(item, 12, null, (int) nested, 0.3f, 0.4f, 64, 64, 2, 1);
        assertEquals(nested, LauncherModel.getPinnedItem(launcher, item).belongs);
        workspace.onDatabaseUpdated_UpdatePinnedItem(item, 12, null, (int) nested, 0.5f, 0.4f, 64, 64, 2, 2);
        assertEquals(0.5f, LauncherModel.getPinnedItem(launcher, item).offsetX, 0);
        view.updateTapestryTitle(nested, "Reading");
        assertEquals("Reading", LauncherModel.getTapestry(launcher, nested).name);
        String homeGuid = LauncherModel.getTapestry(launcher, home).guid;
        String nestedGuid = LauncherModel.getTapestry(launcher, nested).guid;

        workspace.onDatabaseUpdated_DeletePinnedItem(item);
        assertNull(LauncherModel.getPinnedItem(launcher, item));
        // Deleting the mosaic through the view and confirming removes the nested tapestry and
        // leaves home with no items.
        view.requestDelete(mosaic);
        view.confirmDelete(true);
        assertNull(LauncherModel.getTapestry(launcher, nested));
        assertTrue(LauncherModel.getPinnedItemsInTapestry(launcher, home).isEmpty());

        // a tapestry with no parent yet (the share flow) is stored, and its creator reports it
        workspace.onDatabaseUpdated_CreateTapestry(launcher.createTapestryDatabaseID(), "Loose", 1, 3);
        // Home plus Loose: the nested tapestry was deleted above, so two rows remain.
        assertEquals(2, LauncherTestSupport.count(launcher, TAPESTRIES, null));

        // home has no parent: its rename, and a move whose override parent is none, carry no parent id
        view.updateTapestryTitle(home, "Start");
        workspace.onPinnedItemChangedTapestry((int) item, -1);
        view.updateTapestryTitle(home, "Home");
        assertEquals("Home", LauncherModel.getTapestry(launcher, home).name);

        // Each entry is event type, id and parent guid. Entries about home end in null since home
        // has no parent, and the list is shorter than the number of callbacks made, so not every
        // call adds a row.
        assertEquals(Arrays.asList("1 " + nestedGuid + " " + homeGuid, "1 g-item " + homeGuid,
                "3 g-item " + nestedGuid, "4 g-item " + nestedGuid, "4 " + nestedGuid + " " + homeGuid,
                "2 g-item " + nestedGuid, "2 " + nestedGuid + " null", "4 " + homeGuid + " null",
                "3 " + homeGuid + " null"), events(launcher));
    }

    /** The discovery provider's tapestry event rows as "type id parent", in the order sent. */
    static List<String> events(Context context) {
        // Sorting by rowid returns rows in insertion order, so the list matches the order the
        // events were written.
        Cursor c = context.getContentResolver().query(LauncherTestSupport.TAPESTRY_EVENTS,
                new String[] { "event_type", "id", "parent_id" }, null, null, "rowid");
        List<String> events = new ArrayList<String>();
        while (c.moveToNext()) {
            // A NULL parent comes back from getString as null, which the concatenation prints as
            // "null".
            events.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        return events;
    }
}
