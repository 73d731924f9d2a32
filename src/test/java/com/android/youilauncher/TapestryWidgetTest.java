/*
 * Follows one app widget stored as a pinned item from start-up to deletion. A shadow of
 * AppWidgetHost hands out ids and records freed ones; the widget is written with id 700 and bound
 * before the launcher starts, so hosting comes from the start-up load. The test then checks touch
 * routing, resizing of the host view and its texture, switching between mesh and platform drawing,
 * and that deleting the item detaches the view, deletes the row and frees id 700.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.view.MotionEvent;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A stored widget is hosted at start, takes touches, resizes, turns to a mesh and is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapestryWidgetTest.Host.class)
public class TapestryWidgetTest {
    /** Hands out ids from 1 as the system does and records the ids given back. */
    @Implements(AppWidgetHost.class)
    public static class Host extends ShadowAppWidgetHost {
        /**
         * Static, so it collects frees from any host instance; setUp clears it so the final
         * assertion sees only this test's id.
         */
        static final List<Integer> freed = new ArrayList<Integer>();
        static int lastId;

        @Implementation
        protected int allocateAppWidgetId() {
            // Pre-increment makes the first id handed out 1.
            return ++lastId;
        }

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId) {
            freed.add(appWidgetId);
        }
    }

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        Host.freed.clear();
    }

    @Test
    public void storedWidgetIsHostedTouchedResizedShownAsMeshAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        CYIPinnedItemInfo stored = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(app),
                (int) LauncherModel.getHomeTapestry(app)._id);
        // Type 14 with a 200 by 100 size; the touch checks below rely on the 200 width.
        stored.setGenericItem(null, 14, null, 0.2f, 0.2f, 200, 100, 0, null, null, null, null, 0);
        stored.appWidgetId = 700;
        LauncherModel.addItemToDatabase(app, new PinnedItemInfo(stored));
        // Binding id 700 to a registered provider lets the start-up load host it.
        AppWidgetManager.getInstance(app).bindAppWidgetId(700, DragAndDropTest.addWidget(app, "org.ex", "Notes"));

        Launcher launcher = LauncherTestSupport.startLauncher();
        Workspace workspace = launcher.getWorkspace();
        CYITapestryView tapestry = workspace.getTapestryView();
        int id = (int) stored._id;
        // The first hosted view, expected to be the stored widget.
        LauncherAppWidgetHostView view = DragAndDropTest.hostView(launcher, 0);
        assertEquals(700, view.getAppWidgetId());

        List<String> touches = new ArrayList<String>();
        // Records each event as action, then x and y relative to the view.
        view.setOnTouchListener((v, e) -> touches.add(e.getAction() + " " + (int) e.getX() + "," + (int) e.getY()));
        int[] pos = tapestry.getPinnedItemPos(id);
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_DOWN, pos[0] + 10, pos[1] + 20);
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_UP, pos[0] + 12, pos[1] + 20);
        // Offset 210 is past the widget's 200 width, so this down and up are not delivered to it;
        // only the first pair shows, at 10,20 and 12,20.
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_DOWN, pos[0] + 210, pos[1] + 20);
        DragAndDropTest.touch(launcher, MotionEvent.ACTION_UP, pos[0] + 210, pos[1] + 20);
        assertEquals("[0 10,20, 1 12,20]", touches.toString());

        workspace.onWidgetResized(id, 700, 300, 150);
        assertEquals(150, view.getLayoutParams().height);
        // The resize sets the host view's height to 150 and the widget texture's width to 300.
        assertEquals(300, tapestry.getWidgetTexture(id).getWidth());

        workspace.onRequestNativeWidgetsDraw(1);
        LauncherTestSupport.idle();
        assertTrue(tapestry.isWidgetMeshShown(id));
        workspace.onRequestPlatformWidgetsDraw(0);
        // Advancing the looper 50 ms lets delayed work posted by the switch back to platform
        // drawing run before the mesh state is read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertFalse(tapestry.isWidgetMeshShown(id));

        workspace.onDatabaseUpdated_DeletePinnedItem(id);
        LauncherTestSupport.idle();
        assertNull(view.getParent());
        assertNull(LauncherModel.getPinnedItem(launcher, id));
        assertEquals("[700]", Host.freed.toString());
    }
}
