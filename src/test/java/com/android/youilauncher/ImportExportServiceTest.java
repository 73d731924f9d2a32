/*
 * Checks ImportExportService end to end against the real launcher database under Robolectric. Each
 * test builds items on the home tapestry with helpers that write both rows and image files, then
 * starts the service with an action and a TAP_FILE_PATH extra. After each run, run() checks for
 * exactly one completion broadcast and for a self-stop. Zip contents are read back as text.
 * Tapestry contents are flattened by describe() into an id-free string, so a state from before an
 * import can be compared with the state after it.
 */
package com.android.youilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;

import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The service writes the tapestry to a zip and adds a zip's tapestry under home. */
@RunWith(RobolectricTestRunner.class)
public class ImportExportServiceTest {
    /**
     * Action of the broadcast the service sends when a run completes; run() expects exactly one
     * after each start.
     */
    private static final String COMPLETE = "com.android.youilauncher.action.IMPORT_EXPORT_COMPLETE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName clock = new ComponentName("com.example.clock", "com.example.clock.Clock");
    /**
     * Zip path in the external cache dir; it is created only by an export, so before that it does
     * not exist.
     */
    private File tap;
    /**
     * Id of the home tapestry, read once in setUp; clear() keeps this row.
     */
    private long home;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        tap = new File(app.getExternalCacheDir(), "backup.tap");
        home = LauncherModel.getHomeTapestry(app)._id;
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = clock;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.addInstalledProvider(info);
        // Binds id 7 to the clock provider so that a widget item with that id resolves; id 99 used
        // later stays unbound.
        widgets.bindAppWidgetId(7, clock);
        widgets.setAllowedToBindAppWidgets(true);
    }

    @Test
    public void exportWritesTheTapestryAndImagesToTheZip() throws Exception {
        fillAndExport();

        TreeMap<String, String> entries = entries();
        // TreeMap keys come out sorted by name, so the expected list is alphabetical rather than
        // in write order.
        assertEquals("[app.png, book.png, workspace.xml]", entries.keySet().toString());
        assertEquals("APP", entries.get("app.png"));
        assertEquals("BOOK", entries.get("book.png"));
        // Drops the "launcher:" attribute prefix so that the expected fragments can be written
        // without it.
        String xml = entries.get("workspace.xml").replace("launcher:", "");
        // The home element's title is "tapestry_home_name", not a displayed string.
        assertContains(xml, "<home title=\"tapestry_home_name\"");
        assertContains(xml, "<widget widgetPackage=\"com.example.clock\" widgetClass=\"com.example.clock.Clock\""
                + " width=\"200.0\" height=\"200.0\" offsetX=\"0.4\" offsetY=\"0.4\" quadrant=\"1\" />");
        assertContains(xml, "<app imageName=\"app.png\" label1=\"Mail\" intent=\"#Intent;package=com.example.mail;end\"");
        assertContains(xml, "<generictext imageName=\"\" label1=\"A note\"");
        // The mosaic's nested tapestry is written inline, with its title, layout style 3 and the
        // mosaic's placement, and its book item directly inside.
        assertContains(xml, "<tapestry title=\"Reading\" layoutStyle=\"3\" tapestryType=\"1\" width=\"0.25\""
                + " height=\"0.25\" offsetX=\"0.5\" offsetY=\"0.5\" quadrant=\"2\"><book imageName=\"book.png\"");
        // Splitting on "<widget" gives one more piece than there are matches, so subtracting one
        // counts the widget elements.
        assertEquals(1, xml.split("<widget").length - 1); // the widget whose provider is gone is left out
    }

    @Test
    public void importAddsTheTapestryUnderHomeWithItsImages() throws Exception {
        List<CYIPinnedItemInfo> exported = fillAndExport();
        // The first item added was the widget with the unbound id 99; removing it makes "before"
        // match what the import can restore.
        LauncherModel.deletePinnedItemFromDatabase(app, exported.get(0)._id); // not exported
        String before = describe(home);
        clear();
        Launcher launcher = LauncherTestSupport.startLauncher();

        run("com.android.youilauncher.action.IMPORT", tap);

        // describe() includes image paths and contents, so equality also shows that the images
        // were written back under the same names.
        assertEquals(before, describe(home));
        long nested = LauncherModel.getPinnedItemsInTapestry(app, home).get(0).subtapestry;
        // The running launcher's tapestry view knows the imported nested tapestry, so the import
        // reaches the live view and not just the database.
        assertNotNull(launcher.getWorkspace().getTapestryView().getTapestryInfo(nested));

        // imported again beside itself, items share their image files: the next export holds each once
        run("com.android.youilauncher.action.IMPORT", tap);
        String twice = describe(home);
        run("com.android.youilauncher.action.EXPORT", tap);
        // Two copies of every item still export just the two image files, because the copies point
        // at the same files.
        assertEquals("[app.png, book.png, workspace.xml]", entries().keySet().toString());
        clear();
        run("com.android.youilauncher.action.IMPORT", tap);
        // Importing that export into an emptied home brings back both copies exactly.
        assertEquals(twice, describe(home));
    }

    /** Leaves only the home tapestry, without items or their images. */
    private void clear() {
        // Deletes every pinned item, then every tapestry except home.
        app.getContentResolver().delete(LauncherSettings.Tapestry.CONTENT_URI_PINNEDITEMS, null, null);
        app.getContentResolver().delete(LauncherSettings.Tapestry.CONTENT_URI_TAPESTRIES, "_id<>?",
                new String[] { String.valueOf(home) });
        // Removing the image files means a later import must recreate them from the zip.
        new File(app.getFilesDir(), "app.png").delete();
        new File(app.getFilesDir(), "book.png").delete();
    }

    /** The exported zip's entries by name, with their text. */
    private TreeMap<String, String> entries() throws IOException {
        TreeMap<String, String> entries = new TreeMap<String, String>();
        try (ZipFile zip = new ZipFile(tap)) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                // Each entry is read whole and decoded as UTF-8; the images are plain text written
                // by image(), so they compare as strings.
                entries.put(e.getName(), new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void importOfAMissingOrNonZipFileChangesNothing() throws Exception {
        // A text file that is not a zip.
        File notZip = new File(app.getFilesDir(), "notes.txt");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        // A stale workspace.xml with one item sits in the files dir, so an import that read it
        // instead of the zip would add an item and fail the count.
        Files.write(new File(app.getFilesDir(), "workspace.xml").toPath(), // left by an earlier export
                ("<home xmlns:l=\"http://schemas.android.com/apk/res/com.android.youilauncher\"><text l:width=\"1\""
                        + " l:height=\"1\" l:offsetX=\"1\" l:offsetY=\"1\" l:quadrant=\"0\"/></home>")
                        .getBytes(StandardCharsets.UTF_8));
        // tap has not been exported in this test, so it covers a missing file; notZip covers an
        // unreadable one.
        for (File file : new File[] { tap, notZip }) {
            run("com.android.youilauncher.action.IMPORT", file);
            assertEquals(0, LauncherTestSupport.count(app, LauncherTestSupport.ITEMS, null));
        }
    }

    @Test
    public void exportThatFailsWritesNoZipAndReportsNothing() {
        // Type 12 with a null image path; per the comment, an item without an image file can't be
        // written, so the export fails.
        add(item(home, 12, null, "Mail", null)); // an item without an image file can't be written
        Intent intent = new Intent("com.android.youilauncher.action.EXPORT").putExtra("TAP_FILE_PATH", tap.getPath());
        ImportExportService service = Robolectric.buildService(ImportExportService.class, intent).create()
                .startCommand(0, 1).get();
        LauncherTestSupport.idle();
        // No partial zip is left behind and no completion broadcast is sent, yet the service still
        // stops itself.
        assertFalse(tap.exists());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // not restarted after its process dies, which would hand it a null intent
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 2));
    }

    /** Runs the service as Android starts it; it sends the complete broadcast and stops. */
    private void run(String action, File file) {
        // Broadcasts already recorded are counted first, so the new one is found at that index and
        // earlier runs don't disturb the check.
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        Intent intent = new Intent(action).putExtra("TAP_FILE_PATH", file.getPath());
        ImportExportService service = Robolectric.buildService(ImportExportService.class, intent).create()
                .startCommand(0, 1).get();
        LauncherTestSupport.idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(broadcasts + 1, sent.size());
        assertEquals(COMPLETE, sent.get(broadcasts).getAction());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * Home: a widget whose provider is gone, a mosaic opening "Reading" with a book, a bound widget, an app and a
     * text item; then exported. Returns home's items.
     */
    private List<CYIPinnedItemInfo> fillAndExport() throws IOException {
        // Type 14 with id 99, which setUp never binds, so this widget's provider is gone.
        CYIPinnedItemInfo gone = item(home, 14, null, null, null);
        gone.appWidgetId = 99;
        add(gone);
        CYITapestryInfo reading = new CYITapestryInfo(LauncherModel.createTapestryDatabaseID(app));
        // The nested tapestry has custom subject and layout style 3; the export shows the 3 as
        // layoutStyle.
        reading.setInfo("Reading", CYITapestryInfo.TAPESTRY_SUBJECT_CUSTOM, 3);
        LauncherModel.addItemToDatabase(app, new TapestryInfo(reading));
        CYIPinnedItemInfo mosaic = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(app), (int) home);
        // Links the mosaic item to the "Reading" tapestry at size 0.25 and offset 0.5; quadrant 2
        // is set separately below.
        mosaic.setMosaic((int) reading._id, null, 0.25f, 0.25f, 0.5f, 0.5f, 0);
        mosaic.quadrant = 2;
        add(mosaic);
        // The book is type 2 and lives in "Reading", not in home, so it is exported inside the
        // nested tapestry element.
        add(item(reading._id, 2, image("book.png", "BOOK"), "A book", null));
        CYIPinnedItemInfo widget = item(home, 14, null, null, null);
        widget.appWidgetId = 7;
        widget.width = widget.height = 200; // pixels, as the tapestry view takes a widget's size
        add(widget);
        add(item(home, 12, image("app.png", "APP"), "Mail", "#Intent;package=com.example.mail;end"));
        // The text item has an empty image path, which exports as imageName="" and is not read as
        // a file by describe().
        add(item(home, 18, "", "A note", null));
        run("com.android.youilauncher.action.EXPORT", tap);
        return LauncherModel.getPinnedItemsInTapestry(app, home);
    }

    /**
     * Every item gets the same placement values and quadrant 1; the export shows these as offsets
     * 0.4 and quadrant 1.
     */
    private CYIPinnedItemInfo item(long tapestry, int type, String uri, String label, String intent) {
        // Ids come from the same sequence as tapestry ids, so items and tapestries never share an
        // id.
        CYIPinnedItemInfo item = new CYIPinnedItemInfo(LauncherModel.createTapestryDatabaseID(app), (int) tapestry);
        item.setGenericItem(uri, type, null, 0.4f, 0.4f, 0.3f, 0.3f, 1, label, null, null, intent, 0);
        return item;
    }

    private void add(CYIPinnedItemInfo item) {
        LauncherModel.addItemToDatabase(app, new PinnedItemInfo(item));
    }

    private String image(String name, String content) throws IOException {
        // The text content stands in for image bytes, so zip entries and describe() can compare it
        // as a string.
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** A tapestry's items without their ids: nested tapestries, widget providers and image contents inlined. */
    private String describe(long tapestry) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (CYIPinnedItemInfo i : LauncherModel.getPinnedItemsInTapestry(app, tapestry)) {
            sb.append(i.type).append(' ').append(i.label1).append(' ').append(i.intentURI).append(' ').append(i.width).append(' ').append(i.height).append(' ')
                    .append(i.offsetX).append(' ').append(i.offsetY).append(' ').append(i.quadrant).append(' ');
            // Type 1 items point to a nested tapestry, which is described recursively inside
            // brackets.
            if (i.type == 1) {
                CYITapestryInfo t = LauncherModel.getTapestry(app, i.subtapestry);
                sb.append(t.name).append(' ').append(t.subject).append(' ').append(t.layoutStyle)
                        .append(" [").append(describe(t._id)).append(']');
            } else if (i.type == 14) {
                // Widgets are compared by provider, since their ids change when an import binds
                // them again.
                sb.append(AppWidgetManager.getInstance(app).getAppWidgetInfo(i.appWidgetId).provider);
            } else {
                // An empty path stands for no image, so no file is read for it.
                sb.append(i.uri).append(' ').append(i.uri.isEmpty() ? "" : new String(
                        Files.readAllBytes(new File(i.uri).toPath()), StandardCharsets.UTF_8));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    private static void assertContains(String text, String part) {
        // The failure message shows both the fragment and the whole text.
        assertTrue(part + " in " + text, text.contains(part));
    }
}
