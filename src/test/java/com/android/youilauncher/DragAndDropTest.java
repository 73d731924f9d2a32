/*
 * Drives the launcher under Robolectric the way a user and the system would. Drawer drags are
 * simulated with real touch events on the drag layer: a press, a wait past the long-press timeout,
 * a move and a release. System drags go straight to the workspace's onDragEvent. Fake activities
 * and widget providers are registered in the shadow package and widget managers first. Each
 * outcome is then checked through the stored pinned items and the workspace's child views. The
 * tests rely on LauncherTestSupport.idle() after each step so that posted work has run before
 * asserting.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youilabs.widget_library.CYIPinnedItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** Drags from the apps drawer onto the home tapestry, and system drags onto the workspace. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapestryWidgetTest.Host.class)
public class DragAndDropTest {
    /**
     * Package that the helper activities and widget provider use; addActivity takes the package
     * from the part of the name before the last dot, so PKG + ".Main" lands in this package.
     */
    static final String PKG = "org.example.notes";

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
    }

    /**
     * Each of the three drawer rows takes its own path: an app is pinned at once, a widget is
     * bound and hosted, and a shortcut first starts its maker activity for a result.
     */
    @Test
    public void dropsAnAppAWidgetAndAShortcut() throws Exception {
        Launcher launcher = LauncherTestSupport.startLauncher();
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName app = addActivity(launcher, PKG + ".Main", "Notes", main);
        ComponentName maker = addActivity(launcher, PKG + ".Make", "Note shortcut",
                new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        ComponentName widget = addWidget(launcher, PKG, "Notes widget");

        drag(launcher, "Notes", 100, 200);
        CYIPinnedItemInfo item = newest(launcher);
        // An app dropped from the drawer is stored with type 12 on the home tapestry, with the
        // activity's label and an intent that parses back to its component.
        assertEquals(12, item.type);
        assertEquals(LauncherModel.getHomeTapestry(launcher)._id, item.belongs);
        assertEquals("Notes", item.label1);
        assertEquals(app, Intent.parseUri(item.intentURI, Intent.URI_INTENT_SCHEME).getComponent());
        // The item's uri is a file path; decoding it as a bitmap proves the drop wrote an icon
        // image to disk.
        assertNotNull(BitmapFactory.decodeFile(item.uri));
        // the drop is released: an item the tapestry makes next keeps its own type and label
        long next = launcher.createTapestryDatabaseID();
        launcher.getWorkspace().getTapestryView().createPinnedItem(next, (int) item.belongs, 18, "g-next", "", 0.1f,
                0.1f, 64, 64, 0, "Words", null, null, false, true);
        CYIPinnedItemInfo text = LauncherModel.getPinnedItem(launcher, next);
        // Joining type, label and intent into one string checks all three at once; "null" is the
        // text form of the absent intent.
        assertEquals("18 Words null", text.type + " " + text.label1 + " " + text.intentURI);

        drag(launcher, "Notes widget", 250, 400);
        item = newest(launcher);
        assertEquals(14, item.type);
        // The widget is stored with a pixel size of 339 by 178, and hostView(launcher, 0) is the
        // first widget view after the tapestry view.
        assertEquals(339, (int) item.width);
        assertEquals(178, (int) item.height);
        assertEquals(widget, hostView(launcher, 0).getAppWidgetInfo().provider);
        // The stored appWidgetId must match the id of the hosted view, so database and workspace
        // refer to the same binding.
        assertEquals(item.appWidgetId, hostView(launcher, 0).getAppWidgetId());

        drag(launcher, "Note shortcut", 60, 60);
        // Dropping the shortcut row does not pin anything yet: it starts the CREATE_SHORTCUT
        // activity for a result, and that request is taken here.
        Intent started = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(maker, started.getComponent());
        // Answers that request with the shortcut() extras, as the maker activity would; the
        // launcher then stores the item from this answer.
        shadowOf(launcher).receiveResult(started, Activity.RESULT_OK, shortcut());
        assertShortcut(launcher);
    }

    @Test
    public void aWidgetNotAllowedToBindAsksForLeave() {
        Launcher launcher = LauncherTestSupport.startLauncher();
        ComponentName widget = addWidget(launcher, PKG, "Notes widget");
        // Must come after addWidget, because addWidget turns binding permission back on.
        shadowOf(AppWidgetManager.getInstance(launcher)).setAllowedToBindAppWidgets(false);
        // Host.freed is static and shared across tests, so it is emptied here so that only this
        // test's freed ids are counted.
        TapestryWidgetTest.Host.freed.clear();
        // The first pass refuses the bind request and the second grants it, so one id is freed and
        // one is kept.
        for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
            drag(launcher, "Notes widget", 250, 400);
            Intent bind = shadowOf(launcher).getNextStartedActivityForResult().intent;
            assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.getAction());
            assertEquals(widget, bind.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER));
            // The reply carries the request's own extras, the widget id and provider, as the
            // system bind screen would return them.
            shadowOf(launcher).receiveResult(bind, result, new Intent().putExtras(bind));
        }
        // the refused id is freed, the granted one hosted and stored
        int id = hostView(launcher, 0).getAppWidgetId();
        // Expects the refused id to be exactly one less than the granted one, so the two drags
        // allocated consecutive ids.
        assertEquals("[" + (id - 1) + "]", TapestryWidgetTest.Host.freed.toString());
        // Only the granted drop leaves a stored widget row; the refused one stores nothing.
        assertEquals(1, LauncherTestSupport.count(launcher, LauncherTestSupport.ITEMS, "type=14"));
        assertEquals(id, newest(launcher).appWidgetId);
    }

    @Test
    public void systemDropsOfAShortcutWidgetTypesAndOtherTypes() throws Exception {
        Launcher launcher = LauncherTestSupport.startLauncher();
        // A clip of the launcher's own shortcut type carries the shortcut intent and ends as the
        // same stored item as the maker-activity path.
        assertTrue(drop(launcher, "com.android.youilauncher/shortcut", new ClipData.Item(shortcut())));
        assertShortcut(launcher);

        // "text/x-list" is handled by both providers and "text/x-note" only by the notes provider,
        // which sets up the single-handler and chooser cases.
        ComponentName notes = handler(launcher, PKG, "Notes widget", "text/x-note", "text/x-list");
        ComponentName sketch = handler(launcher, "org.example.sketch", "Sketch widget", "text/x-list");
        // With one matching provider, the widget is bound and placed on home at once, without a
        // chooser.
        assertTrue(drop(launcher, "text/x-note", new ClipData.Item("a")));
        assertEquals(notes, hostView(launcher, 0).getAppWidgetInfo().provider);
        assertEquals(hostView(launcher, 0).getAppWidgetId(), newest(launcher).appWidgetId);
        assertEquals(LauncherModel.getHomeTapestry(launcher)._id, newest(launcher).belongs);

        assertTrue(drop(launcher, "text/x-list", new ClipData.Item("b")));
        // Two providers accept "text/x-list", so a chooser dialog lists both, and clicking
        // position 1 selects the sketch widget.
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, chooser.getAdapter().getCount());
        chooser.clickOnItem(1);
        LauncherTestSupport.idle();
        assertEquals(sketch, hostView(launcher, 1).getAppWidgetInfo().provider);

        // No provider takes this type, so the workspace refuses the drag at its start and shows
        // the invalid-type toast.
        assertFalse(drop(launcher, "text/x-other", new ClipData.Item("x")));
        assertEquals(launcher.getString(R.string.invalid_widget_drop_type), ShadowToast.getTextOfLatestToast());
    }

    /** A shortcut activity's answer, also the shortcut clip's intent. */
    static Intent shortcut() {
        // The icon is a blank 8 by 8 bitmap; only the fact that an image file gets written is
        // checked, not its pixels.
        return new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Shopping")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setClassName(PKG, PKG + ".Note"))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    /**
     * Shared by the drawer and system-drop paths: type 15, label "Shopping", and the target class
     * parsed back with flags 0.
     */
    static void assertShortcut(Launcher launcher) throws Exception {
        CYIPinnedItemInfo item = newest(launcher);
        assertEquals(15, item.type);
        assertEquals("Shopping", item.label1);
        assertEquals(PKG + ".Note", Intent.parseUri(item.intentURI, 0).getComponent().getClassName());
        assertNotNull(BitmapFactory.decodeFile(item.uri));
    }

    /** A widget provider and an activity of its package that takes clip data of these types. */
    static ComponentName handler(Launcher launcher, String pkg, String label, String... types) throws Exception {
        // The filter's action is the launcher's clip-data action, and each given MIME type is
        // added as a data type.
        IntentFilter filter = new IntentFilter(LauncherModel.ACTION_SUPPORTS_CLIPDATA_MIMETYPE);
        for (String type : types) {
            filter.addDataType(type);
        }
        // The activity is named pkg + ".Clips" and the provider pkg + ".Widget", so both belong to
        // the same package.
        addActivity(launcher, pkg + ".Clips", label, filter);
        return addWidget(launcher, pkg, label);
    }

    /** A system drag of a clip of that type; false when refused at its start. */
    static boolean drop(Launcher launcher, String mimeType, ClipData.Item item) {
        Workspace workspace = launcher.getWorkspace();
        ClipData clip = new ClipData("clip", new String[] { mimeType }, item);
        // The started event carries only the clip description, so the accept or refuse decision is
        // made from the MIME type alone.
        DragEventBuilder event = DragEventBuilder.newBuilder().setClipDescription(clip.getDescription());
        if (!workspace.onDragEvent(event.setAction(DragEvent.ACTION_DRAG_STARTED).build())) {
            return false;
        }
        // The drop event adds the clip data and a fixed point of 50, 50; idle() then runs any work
        // the drop posted.
        workspace.onDragEvent(event.setAction(DragEvent.ACTION_DROP).setX(50).setY(50).setClipData(clip).build());
        LauncherTestSupport.idle();
        return true;
    }

    static ComponentName addActivity(Context context, String name, String label, IntentFilter filter) {
        // Package is the text before the last dot: "org.example.notes.Main" gives package
        // "org.example.notes".
        ComponentName component = new ComponentName(name.substring(0, name.lastIndexOf('.')), name);
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        // The label is set on the returned info and then registered again through
        // addOrUpdateActivity, so the drawer shows this label.
        info.nonLocalizedLabel = label;
        pm.addOrUpdateActivity(info);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    static ComponentName addWidget(Context context, String pkg, String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Widget");
        info.label = label;
        // Every test provider gets a 300 by 150 minimum size.
        info.minWidth = 300;
        info.minHeight = 150;
        shadowOf(AppWidgetManager.getInstance(context)).addInstalledProvider(info);
        // Binding is allowed by default; a test that wants the bind prompt has to turn it off
        // after this call.
        shadowOf(AppWidgetManager.getInstance(context)).setAllowedToBindAppWidgets(true);
        return info.provider;
    }

    /** Opens the drawer, long presses the row and lifts the finger at the drop point. */
    static void drag(Launcher launcher, String title, int x, int y) {
        // Opens the drawer and idles so that its rows are laid out before row.getTop() is read.
        launcher.findViewById(R.id.all_apps_button).performClick();
        LauncherTestSupport.idle();
        ViewGroup rows = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.apps_customize_pane)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (title.contentEquals(row.getText())) {
                // Presses at x 10 inside the matching row, 10 pixels below its top.
                touch(launcher, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10);
                // Moves the main looper clock past the long-press timeout so that the long press
                // fires and the drag begins.
                ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
                touch(launcher, MotionEvent.ACTION_MOVE, x, y);
                touch(launcher, MotionEvent.ACTION_UP, x, y);
                LauncherTestSupport.idle();
                return;
            }
        }
        // No drawer row carries that title, so the test fails and names it.
        throw new AssertionError(title);
    }

    static void touch(Launcher launcher, int action, int x, int y) {
        // Down time and event time are both 0; the event is recycled once the drag layer has
        // handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        launcher.getDragLayer().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The workspace holds the tapestry view, then the widget views in order. */
    static LauncherAppWidgetHostView hostView(Launcher launcher, int index) {
        // Child 0 is the tapestry view, so widget n is child n + 1.
        return (LauncherAppWidgetHostView) launcher.getWorkspace().getChildAt(index + 1);
    }

    /** The item stored last: tapestries and items share one id sequence. */
    static CYIPinnedItemInfo newest(Launcher launcher) {
        return LauncherModel.getPinnedItem(launcher, Collections.max(LauncherModel.loadTapestries(launcher).keySet()));
    }
}
