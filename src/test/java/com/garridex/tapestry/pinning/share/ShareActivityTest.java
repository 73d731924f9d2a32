/*
 * Robolectric tests of ShareActivity: shared intents open a chooser dialog of tapestries, and Done
 * turns the share into pinned items stored through LauncherModel. Each test starts a launcher
 * whose tapestry view must also list every new item and tapestry, so assertions read both the
 * database and the view. The chooser's first row opens a second dialog that creates a tapestry
 * under a chosen parent and pins there. A BACKGROUND_PINNING intent skips the dialogs entirely and
 * pins at once. Dialogs are always reached as ShadowDialog's latest one, so each step acts on the
 * newest dialog.
 */
package com.garridex.tapestry.pinning.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.youilauncher.Launcher;
import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.LauncherTestSupport;
import com.android.youilauncher.R;
import com.cedarsoftware.util.io.JsonReader;
import com.garridex.pinning.PinningParser;
import com.garridex.pinning.types.OEmbedResult;
import com.youilabs.widget_library.CYIPinnedItemInfo;
import com.youilabs.widget_library.CYITapestryInfo;
import com.youilabs.widget_library.CYITapestryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing into a tapestry, the background pin and creating a tapestry while sharing. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Prefix of the pin extra keys; TYPE, LABEL1 and the other suffixes are appended to it.
     */
    private static final String PIN = "com.android.youilauncher.PIN_ITEM_";
    private Launcher launcher;
    private CYITapestryView view;
    private long home;

    @Before
    public void setUp() {
        LauncherTestSupport.setUpHost();
        Context cx = RuntimeEnvironment.getApplication();
        // Home's id is read before the launcher starts, so later checks can compare tapestry
        // parents against it.
        home = LauncherModel.getHomeTapestry(cx)._id;
        launcher = LauncherTestSupport.startLauncher();
        view = launcher.getWorkspace().getTapestryView();
    }

    @Test
    public void chooserListsTapestriesCancelClosesAndDonePinsIntoTheChosenOne() throws Exception {
        long reading = LauncherTestSupport.addNestedTapestry(launcher, home, "Reading");
        long novels = LauncherTestSupport.addNestedTapestry(launcher, reading, "Novels");
        LauncherTestSupport.addNestedTapestry(launcher, home, "Travel");
        // The launcher is started again after adding the tapestries, and the tapestry view is
        // taken from this new launcher.
        launcher = LauncherTestSupport.startLauncher();
        view = launcher.getWorkspace().getTapestryView();
        // Moving the view to Novels makes it the current tapestry, which the chooser preselects.
        view.runTransitionAnimation((int) novels);
        Intent page = send("text/plain", "See https://example.com/page").putExtra(Intent.EXTRA_SUBJECT, "Example");
        ShareActivity cancelled = share(page);
        click(R.id.pinning_dialog_cancel);
        assertTrue(cancelled.isFinishing());
        // Cancel finishes the activity and pins nothing.
        assertTrue(items(novels).isEmpty());

        ShareActivity activity = share(page);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.pinning_dialog_list);
        int indent = launcher.getResources().getDimensionPixelOffset(R.dimen.tapestry_row_indent);
        StringBuilder rows = new StringBuilder();
        // Row 0 is the create header, so rows 1 to 4 are the tapestries, listed with each child
        // after its parent.
        for (int i = 1; i <= 4; i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tapestry_row_name);
            // Dividing the left padding by the indent gives the depth: Reading has one indent, and
            // Novels two.
            rows.append(name.getText()).append(' ').append(name.getPaddingLeft() / indent).append(' ')
                    .append(((RadioButton) row.findViewById(R.id.tapestry_row_radio)).isChecked()).append(';');
        }
        assertEquals("Home 0 false;Reading 1 false;Novels 2 true;Travel 1 false;", rows.toString());

        // Choosing Reading clears Novels' radio, so only one tapestry is checked at a time.
        list.getChildAt(2).findViewById(R.id.tapestry_row_container).performClick();
        assertFalse(((RadioButton) list.getChildAt(3).findViewById(R.id.tapestry_row_radio)).isChecked());
        click(R.id.pinning_dialog_done);
        CYIPinnedItemInfo item = items(reading).get(0);
        // Text holding a URL pins as type 6, with the subject as the first label and the URL from
        // the text as the second.
        assertEquals("6 Example https://example.com/page", item.type + " " + item.label1 + " " + item.label2);
        assertEquals(Uri.parse("https://example.com/page"), Intent.parseUri(item.intentURI, 0).getData());
        // The thumbnail is written to a non-empty file under the launcher's files directory.
        assertTrue(item.uri.startsWith(launcher.getFilesDir().getPath()) && new File(item.uri).length() > 0);
        assertEquals(reading, view.getPinnedItem(item._id).belongs);
        assertEquals("Pinned to your tapestry", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachKindOfSharePinsItsRow() throws Exception {
        Uri image = png("photo");
        Uri clip = Uri.fromFile(new File(launcher.getCacheDir(), "clip.mp4"));
        // clip.mp4 is never written; the shadow retriever gets a frame for that Uri so a thumbnail
        // can still be made.
        ShadowMediaMetadataRetriever.addFrame(launcher.getApplicationContext(), clip, 1, bitmap());
        ArrayList<Uri> several = new ArrayList<Uri>();
        several.add(png("a"));
        several.add(png("b"));

        // a database holding only home: home is listed and checked
        share(send("text/plain", "Just some words"));
        // Only home exists here, so it is the single listed tapestry and is checked by default.
        View homeRow = ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pinning_dialog_list)).getChildAt(1);
        assertTrue(((RadioButton) homeRow.findViewById(R.id.tapestry_row_radio)).isChecked());
        click(R.id.pinning_dialog_done);
        shareAndPin(send("image/png", null).putExtra(Intent.EXTRA_STREAM, image));
        shareAndPin(send("video/mp4", null).putExtra(Intent.EXTRA_STREAM, clip));
        // Sharing several images pins one item per stream, in list order.
        shareAndPin(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, several));
        shareAndPin(send("text/plain", "https://www.youtube.com/watch?v=abc").putExtra(Intent.EXTRA_SUBJECT, "Clip"));
        shareAndPin(send("text/plain", "https://www.7digital.com/artist/the-band/release/best-of"));
        assertEquals("Items pinned to your tapestry", ShadowToast.getTextOfLatestToast());
        // A share that carries the pin extras pins them as given: type 2, labels, guid, intent and
        // cover.
        shareAndPin(send("text/plain", null).putExtra(PIN + "TYPE", 2).putExtra(PIN + "LABEL1", "A Book")
                .putExtra(PIN + "LABEL2", "An Author").putExtra(PIN + "GUID", "book-1")
                .putExtra(PIN + "INTENT", "intent:#Intent;action=READ;end")
                .putExtra(PinningParser.EXTRA_VOLUME_COVER_URL, png("cover").toString()));

        List<CYIPinnedItemInfo> pinned = items(home);
        // Eight items: text, photo, video, two images, the oEmbed clip, the album and the book.
        assertEquals(8, pinned.size());
        CYIPinnedItemInfo text = pinned.get(0);
        // Plain text is type 18 and gets no image file, so its uri is empty.
        assertEquals("18 Just some words ", text.type + " " + text.label1 + " " + text.uri);
        assertEquals("Just some words", Intent.parseUri(text.intentURI, 0).getStringExtra(Intent.EXTRA_TEXT));
        CYIPinnedItemInfo photo = pinned.get(1);
        assertEquals("10 image/*", photo.type + " " + photo.label1);
        assertEquals(image, Intent.parseUri(photo.intentURI, 0).getData());
        CYIPinnedItemInfo video = pinned.get(2);
        assertEquals("9 video/* " + clip, video.type + " " + video.label1 + " " + video.label2);
        assertEquals(clip, Intent.parseUri(video.intentURI, 0).getData());
        for (int i = 3; i <= 4; i++) {
            assertEquals(several.get(i - 3), Intent.parseUri(pinned.get(i).intentURI, 0).getData());
        }
        CYIPinnedItemInfo oembed = pinned.get(5);
        assertEquals("9 Clip", oembed.type + " " + oembed.label1);
        // The second label holds the oEmbed result as JSON, whose endpoint URL is the shared link.
        assertEquals("https://www.youtube.com/watch?v=abc", ((OEmbedResult) JsonReader.toJava(oembed.label2)).endpointURL);
        assertEquals(Uri.parse(oembed.label3), Intent.parseUri(oembed.intentURI, 0).getData());
        CYIPinnedItemInfo album = pinned.get(6);
        // The 7digital URL's last path segment becomes the first label, and the artist segment,
        // with its dash turned to a space, the second.
        assertEquals("4 best-of the band ", album.type + " " + album.label1 + " " + album.label2 + " " + album.label3);
        assertEquals(Uri.parse("https://www.7digital.com/artist/the-band/release/best-of"),
                Intent.parseUri(album.intentURI, 0).getData());
        CYIPinnedItemInfo book = pinned.get(7);
        assertEquals("2 A Book An Author book-1 intent:#Intent;action=READ;end",
                book.type + " " + book.label1 + " " + book.label2 + " " + book.guid + " " + book.intentURI);
        for (CYIPinnedItemInfo item : pinned) {
            assertEquals(home, view.getPinnedItem(item._id).belongs);
            // Every item except the plain text has a non-empty image file.
            assertTrue(item == text || new File(item.uri).length() > 0);
        }
    }

    @Test
    public void backgroundPinStoresTheSpotlightItemWithoutUi() throws Exception {
        // IMAGE_IS_URI tells the activity that IMAGE is a Uri, here a file Uri from png().
        Intent pin = new Intent("com.garridex.intent.BACKGROUND_PINNING").putExtra(PIN + "TYPE", 6)
                .putExtra(PIN + "LABEL1", "Spot").putExtra(PIN + "LABEL2", "").putExtra(PIN + "LABEL3", "About it")
                .putExtra(PIN + "GUID", "spot-1").putExtra(PIN + "SOURCE", "com.garridex.spotlight.PinningSource")
                .putExtra(PIN + "INTENT", "https://example.com/spot").putExtra(PIN + "IMAGE_IS_URI", true)
                .putExtra(PIN + "IMAGE", png("spot"));
        ShareActivity activity = share(pin);
        // A background pin shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        // The intent names no tapestry, and the item lands in home.
        CYIPinnedItemInfo item = items(home).get(0); // given no tapestry
        assertEquals("6 Spot About it spot-1 https://example.com/spot",
                item.type + " " + item.label1 + " " + item.label3 + " " + item.guid + " " + item.intentURI);
        assertTrue(new File(item.uri).length() > 0);
        assertEquals(home, view.getPinnedItem(item._id).belongs);
    }

    @Test
    public void headerCreatesATapestryUnderTheChosenParentAndPinsThere() {
        ShareActivity activity = share(send("text/plain", "Some words"));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.pinning_dialog_list);
        list.getChildAt(0).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = create.findViewById(R.id.pinning_dialog_new_tapestry_name);
        Spinner parent = create.findViewById(R.id.pinning_dialog_parent_tapestry);
        View done = create.findViewById(R.id.pinning_dialog_done);

        done.performClick();
        // Done with an empty name sets an error on the name field, and nothing is created.
        assertEquals("Enter a tapestry name", String.valueOf(name.getError()));
        name.setText("Novels");
        done.performClick();
        LauncherTestSupport.idle();

        // The new tapestry appears in its parent as a mosaic item, whose subtapestry is its id.
        CYIPinnedItemInfo item = items(home, true).get(0);
        long created = item.subtapestry;
        assertEquals("Novels", LauncherModel.getTapestry(launcher, created).name);
        assertEquals(home, view.getTapestryInfo(created).belongs);
        assertEquals(created, view.getPinnedItem(item._id).subtapestry);
        // Creating the tapestry writes one type 1 tapestry event linking the new guid to home's
        // guid.
        assertEquals(1, LauncherTestSupport.count(launcher, LauncherTestSupport.TAPESTRY_EVENTS,
                "event_type=1 AND title=? AND parent_id=? AND id=?", "Novels",
                LauncherModel.getHomeTapestry(launcher).guid, LauncherModel.getTapestry(launcher, created).guid));
        // The share itself is pinned inside the new tapestry, not in home.
        CYIPinnedItemInfo shared = items(created).get(0);
        assertEquals("18 Some words", shared.type + " " + shared.label1);
        assertEquals(created, view.getPinnedItem(shared._id).belongs);
        assertTrue(activity.isFinishing());

        // a second one: the name is taken under home but not under Novels
        share(send("text/plain", "More words"));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pinning_dialog_list)).getChildAt(0).performClick();
        create = ShadowDialog.getLatestDialog();
        name = create.findViewById(R.id.pinning_dialog_new_tapestry_name);
        parent = create.findViewById(R.id.pinning_dialog_parent_tapestry);
        name.setText("Novels");
        create.findViewById(R.id.pinning_dialog_done).performClick();
        // The same name under the same parent is refused.
        assertEquals("A tapestry with this name already exists here", String.valueOf(name.getError()));
        // The parent spinner's index 1 is the Novels tapestry just created, under which the name
        // is free.
        parent.setSelection(1);
        assertEquals(created, ((CYITapestryInfo) parent.getSelectedItem())._id);
        create.findViewById(R.id.pinning_dialog_done).performClick();
        LauncherTestSupport.idle();
        assertEquals("More words", items(items(created, true).get(0).subtapestry).get(0).label1);
        // the workspace stays registered once with the tapestry view and the drag controller
        Object drag = ReflectionHelpers.getField(launcher, "mDragController");
        for (Object listeners : new Object[] { ReflectionHelpers.getField(view, "mPinnedItemListeners"),
                ReflectionHelpers.getField(drag, "mListeners"), ReflectionHelpers.getField(drag, "mDropTargets") }) {
            // Each listener list must hold the workspace once, so creating tapestries does not
            // register it again.
            assertEquals(1, ((List<?>) listeners).stream().filter(l -> l == launcher.getWorkspace()).count());
        }
    }

    /** The mosaics, or else the other items, pinned in a tapestry, in the order they were made. */
    private List<CYIPinnedItemInfo> items(long tapestry, boolean mosaics) {
        List<CYIPinnedItemInfo> items = new ArrayList<CYIPinnedItemInfo>();
        for (CYIPinnedItemInfo item : LauncherModel.getPinnedItemsInTapestry(launcher, tapestry)) {
            // Type 1 marks mosaics; the flag keeps either only mosaics or only the other types.
            if ((item.type == 1) == mosaics) {
                items.add(item);
            }
        }
        // Sorting by _id restores creation order, since ids increase as items are inserted.
        items.sort((a, b) -> Long.compare(a._id, b._id));
        return items;
    }

    private List<CYIPinnedItemInfo> items(long tapestry) {
        return items(tapestry, false);
    }

    /**
     * A null text still puts the EXTRA_TEXT key, with no value.
     */
    private static Intent send(String type, String text) {
        return new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, text);
    }

    private static ShareActivity share(Intent intent) {
        // setup() runs the activity through create, start and resume, so the chooser, or a
        // background pin, has happened when this returns.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        LauncherTestSupport.idle();
        return activity;
    }

    private static void click(int button) {
        // Acts on the newest dialog, so after the header click this reaches the create dialog and
        // not the chooser.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        LauncherTestSupport.idle();
    }

    private void shareAndPin(Intent intent) {
        share(intent);
        click(R.id.pinning_dialog_done);
    }

    private static Bitmap bitmap() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid fill gives the PNG real content, so the files made from it are non-empty.
        b.eraseColor(0xFF3366CC);
        return b;
    }

    /**
     * Writes into the launcher's cache directory and returns a file Uri, as content shared from
     * another app would carry.
     */
    private Uri png(String name) throws Exception {
        File file = new File(launcher.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
