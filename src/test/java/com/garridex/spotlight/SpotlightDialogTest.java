/*
 * Robolectric tests of the spotlight dialog, driven in two ways: through a SpotlightViewActivity
 * started with book extras, and through SpotlightViewController.onDiscoveryItemClick with rows
 * inserted into the discovery content provider. Each test reaches the shown dialog through
 * ShadowDialog.getLatestDialog, so helpers always act on the newest dialog. Outcomes are checked
 * through started intents, broadcasts, view states and rows counted in the discovery event table
 * by event_type. The controller is a process-wide singleton, so its view is dismissed after each
 * test.
 */
package com.garridex.spotlight;

import static com.android.youilauncher.LauncherTestSupport.count;
import static com.android.youilauncher.LauncherTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.youilauncher.LauncherTestSupport;
import com.android.youilauncher.R;
import com.garridex.spotlight.views.SpotlightDialog;
import com.kobobooks.android.providers.external.BookContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The spotlight dialog for a book intent and for discovery items, its actions and events. */
@RunWith(RobolectricTestRunner.class)
public class SpotlightDialogTest {
    /**
     * Base content URI of the discovery provider; both the item table and the related_item table
     * hang off it.
     */
    private static final String DISCOVERY = "content://com.garridex.providers.DiscoveryItemContentProvider/";
    private static final Uri ITEMS = Uri.parse(DISCOVERY + "discovery_item");
    private Application app;
    /**
     * Path of a 60 by 90 PNG written in setUp; it serves as the book cover, a related thumbnail
     * and a pinnable thumbnail.
     */
    private String cover;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        cover = new File(app.getFilesDir(), "cover.png").getPath();
        // The bitmap must be compressed to a real file so the dialog and the pinning code can
        // decode an image from this path.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        // The controller comes from getInstance, so its state survives between tests; dismissing
        // here keeps one test's dialog from being the latest in the next.
        SpotlightViewController.getInstance().dismissSpotlightView();
    }

    @Test
    public void bookIntentShowsTheBookAndClosingPostsTheRatingAndFinishes() {
        // showBook passes "4.99" as a String extra, and the quick-buy text is expected to show it
        // with the dollar sign that follows from the default currency "usd".
        ActivityController<SpotlightViewActivity> c = showBook("v1", "4.99");
        assertEquals("Dune", text(R.id.title));
        assertEquals("by Frank Herbert", text(R.id.sub_title));
        assertEquals("$4.99", text(R.id.quickBuyText));
        assertEquals("Preview", text(R.id.preivewText));
        // AverageRating is put as the int 4 and read back as a 4.0 star rating.
        assertEquals(4f, ((RatingBar) view(R.id.ratingBar)).getRating(), 0);
        assertNotNull(((ImageView) view(R.id.spotlight_img)).getDrawable());
        assertEquals(View.VISIBLE, view(R.id.newBookButtons).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.openButtons).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.descText).getVisibility());
        // Showing the book alone is expected to record exactly one event of type 5.
        assertEquals(1, events(5));

        // Description and rating tabs; the rating tab hides the description and the buttons.
        ((ViewGroup) ((ViewGroup) view(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // The click above reaches the rating tab as the second child of the tab strip's first
        // child group.
        assertEquals(View.GONE, view(R.id.descText).getVisibility());
        assertEquals(View.GONE, view(R.id.button_container).getVisibility());
        RatingBar stars = (RatingBar) view(R.id.userRatingBar);
        assertTrue(stars.isShown());
        // Calling the listener directly with fromUser true stands in for a user rating of 3.5
        // stars.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 3.5f, true);

        view(R.id.tabClose).performClick();
        idle();
        assertTrue(c.get().isFinishing());
        // Closing writes a type 4 event keyed by the volume id, and the stored rating is "3" for
        // the 3.5 given above.
        assertEquals(1, count(app, SpotlightDialog.DISCOVERY_EVENT_CONTENT_URI,
                "event_type = ? AND rating = ? AND key = ?", "4", "3", "v1"));
    }

    @Test
    public void buttonsFollowTheReadingAppsBookStatus() {
        // Books.cursors is static and survives earlier tests, so it is cleared before counting.
        Books.cursors.clear();
        // Registers the recording subclass under the reading app's authority, so every status
        // lookup the dialog makes goes through Books.query.
        Robolectric.setupContentProvider(Books.class, BookContentProvider.AUTHORITY);
        status("bought", "is_purchased");
        status("loading", "is_downloading");
        status("sample", "in_library", "is_preview");
        // "bought" has is_purchased, so the open buttons replace the buy buttons and Read now is
        // enabled.
        showBook("bought", "4.99");
        assertEquals(View.VISIBLE, view(R.id.openButtons).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.newBookButtons).getVisibility());
        assertEquals("Read now", text(R.id.addLibraryText));
        assertTrue(view(R.id.readNow).isEnabled());
        // "loading" has is_downloading: the open buttons show "Opening…" with Read now disabled.
        showBook("loading", "4.99");
        assertEquals("Opening…", text(R.id.addLibraryText));
        assertFalse(view(R.id.readNow).isEnabled());
        // A null price shows "Free", and a book already in the library as a preview labels its
        // preview button "Read preview".
        showBook("sample", null);
        assertEquals("Free", text(R.id.quickBuyText));
        assertEquals("Read preview", text(R.id.preivewText));
        assertEquals(View.VISIBLE, view(R.id.newBookButtons).getVisibility());
        // a book the reading app doesn't know, priced in a currency the platform doesn't know
        showBook("unknown", "4.99", "zzz");
        // The unknown currency still ends in "Free" even though a price is given.
        assertEquals("Free", text(R.id.quickBuyText));
        // Four showBook calls produced four cursors, one query each, and every one was closed by
        // the dialog.
        assertEquals(4, Books.cursors.size());
        assertTrue(Books.cursors.stream().allMatch(Cursor::isClosed));
    }

    /** The reading app's provider, keeping the cursors it hands out. */
    public static class Books extends BookContentProvider {
        static final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The parent provider does the real query; the override only records what it returns.
            Cursor c = super.query(uri, projection, selection, args, order);
            cursors.add(c);
            return c;
        }
    }

    @Test
    public void quickBuyThenPurchaseAndDownloadBroadcastsThenReadNow() {
        ActivityController<SpotlightViewActivity> c = showBook("v1", "4.99");
        view(R.id.quickBuy).performClick();
        idle();
        // The purchase intent carries the price as a double, 4.99, though the extra given to the
        // activity was a String.
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kobobooks.android.LaunchPurchase", buy.getAction());
        assertEquals("v1", buy.getStringExtra("ContentID"));
        assertEquals(4.99, buy.getDoubleExtra("PriceBeforeTax", 0), 0);
        assertEquals(1, events(2));
        // Buying leaves the dialog open so later purchase and download broadcasts can update it.
        assertTrue(dialog().isShowing());

        // A PurchaseComplete for another ContentID must not change this book's buttons.
        app.sendBroadcast(new Intent("com.kobobooks.android.PurchaseComplete").putExtra("ContentID", "other"));
        idle();
        assertEquals(View.VISIBLE, view(R.id.newBookButtons).getVisibility());
        app.sendBroadcast(new Intent("com.kobobooks.android.PurchaseComplete").putExtra("ContentID", "v1"));
        idle();
        // After the matching purchase the open buttons show, but Read now stays disabled until
        // DownloadComplete arrives for the same ContentID.
        assertEquals(View.VISIBLE, view(R.id.openButtons).getVisibility());
        assertFalse(view(R.id.readNow).isEnabled());
        app.sendBroadcast(new Intent("com.kobobooks.android.DownloadComplete").putExtra("ContentID", "v1"));
        idle();
        assertTrue(view(R.id.readNow).isEnabled());

        view(R.id.readNow).performClick();
        idle();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kobobooks.android.LaunchRead", read.getAction());
        assertEquals("v1", read.getStringExtra("ContentID"));
        // Read now records one type 3 event and finishes the hosting activity.
        assertEquals(1, events(3));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void previewBroadcastsOrReadsWhenPreviewIsNotAllowed() {
        // Only "sample" gets a status row; "v1" stays unknown to the reading app.
        status("sample", "in_library", "is_preview");
        showBook("v1", "4.99");
        view(R.id.previewButton).performClick();
        idle();
        // For the unknown "v1", preview is sent as a broadcast carrying the volume id in
        // EXTRA_TEXT, and the dialog closes.
        Intent preview = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.kobobooks.android.ACTION_PREVIEW_BOOK", preview.getAction());
        assertEquals("v1", preview.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog().isShowing());

        // "sample" is in the library with is_preview set, and its preview button launches
        // LaunchRead instead of broadcasting.
        showBook("sample", "4.99");
        view(R.id.previewButton).performClick();
        idle();
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals("com.kobobooks.android.LaunchRead", read.getAction());
        assertEquals("sample", read.getStringExtra("ContentID"));
    }

    @Test
    public void discoveryItemsShowInTheirTypedViewAndLinksOpen() {
        // A plain resumed Activity hosts discovery dialogs; link intents are started from it, so
        // they are read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "web" names related ids t1 and t2, but only t1 gets a related_item row below.
        item("web", 7, "http://example.com/p", "Web", "t1,t2", null, null);
        ContentValues related = new ContentValues();
        related.put("guid", "t1");
        related.put("thumbnail", cover);
        app.getContentResolver().insert(Uri.parse(DISCOVERY + "related_item"), related);
        item("img", 2, "http://example.com/i", "Web", null, null, null);
        item("map", 4, "geo:0,0", "Web", null, null, null);
        item("vid", 6, "http://example.com/v", "Web", null, null, null);
        // The Store item is stored under id "book" with volume "vol-7"; the loop below opens it by
        // "vol-7".
        item("book", 3, null, "Store", null, "vol-7", null);
        item("album", 1, null, "SevenDigital", null, null, null);
        // The two arrays are parallel: by the item calls above, types 2, 4, 6, 3, 1 and 7 are
        // expected in the img, map, video, book, music and web views.
        String[] guids = {"img", "map", "vid", "vol-7", "album", "web"};
        int[] views = {R.id.img, R.id.map, R.id.video, R.id.book, R.id.music, R.id.web};
        for (int i = 0; i < guids.length; i++) {
            SpotlightViewController.getInstance().onDiscoveryItemClick(guids[i], host);
            idle();
            assertTrue(guids[i], view(views[i]).isShown());
            if (guids[i].equals("album")) {
                view(R.id.music).findViewById(R.id.spotlight_link).performClick();
                // The album_id "12" stored by item() arrives as the long extra 12.
                Intent album = shadowOf(host).getNextStartedActivity();
                assertEquals("uk.co.sevendigital.android.intent.action.VIEW_ALBUM", album.getAction());
                assertEquals(12L, album.getLongExtra("ALBUM_SDI_ID", 0));
            }
        }
        // Each of the six items recorded one type 5 event when shown.
        assertEquals(6, events(5));
        // Opening the album also logs an analytics page view under the "Analytics" tag.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("page /Discover/Music/Details")));

        View web = view(R.id.web);
        TextView title = (TextView) web.findViewById(R.id.title);
        title.layout(0, 0, 300, 50);
        title.layout(0, 0, 320, 60); // a resize keeps the title that was set
        assertEquals("Title web", title.getText().toString());
        ViewGroup list = (ViewGroup) web.findViewById(R.id.refFromList);
        // Only t1 has a related_item row, so the referring list holds one entry though "web" names
        // two ids.
        assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
        web.findViewById(R.id.spotlight_link).performClick();
        idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://example.com/p", open.getDataString());
        // Following the web link opens the stored URL and closes the dialog.
        assertFalse(dialog().isShowing());
        // Two type 3 events: the album link and the web link.
        assertEquals(2, events(3));

        // An id with no discovery row shows no new dialog, so the latest one is still the one
        // closed above.
        SpotlightViewController.getInstance().onDiscoveryItemClick("missing", host);
        idle();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void notInterestedAndPinIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        item("book", 3, null, "Store", null, "vol-7", cover);
        item("web", 7, "http://example.com/p", "Web", null, null, cover);
        // "nolink" has an empty url, so pinning it has nothing to open.
        item("nolink", 7, "", "Web", null, null, cover);
        SpotlightViewController.getInstance().onDiscoveryItemClick("nolink", host);
        idle();
        view(R.id.web).findViewById(R.id.pinItTab).performClick();
        idle();
        // Pin requests are started from the application, not from the host activity.
        Intent noLink = shadowOf(app).getNextStartedActivity(); // nothing to open: pinned without an intent
        // A discovery item of type 7 is pinned with pin type 6; the book item of type 3 below is
        // pinned with type 2.
        assertEquals(6, noLink.getIntExtra("com.android.youilauncher.PIN_ITEM_TYPE", 0));
        assertNull(noLink.getStringExtra("com.android.youilauncher.PIN_ITEM_INTENT"));
        SpotlightViewController.getInstance().onDiscoveryItemClick("book", host);
        idle();
        view(R.id.pinItTab).performClick();
        idle();
        Intent pin = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garridex.intent.BACKGROUND_PINNING", pin.getAction());
        assertEquals(2, pin.getIntExtra("com.android.youilauncher.PIN_ITEM_TYPE", 0));
        assertEquals("book", pin.getStringExtra("com.android.youilauncher.PIN_ITEM_GUID"));
        Uri image = pin.getParcelableExtra("com.android.youilauncher.PIN_ITEM_IMAGE");
        // The pin carries its image as a file Uri, and that file must exist when the intent is
        // sent.
        assertTrue(new File(image.getPath()).isFile());

        for (String guid : new String[] {"book", "web"}) {
            SpotlightViewController.getInstance().onDiscoveryItemClick(guid, host);
            idle();
            View v = view(guid.equals("book") ? R.id.book : R.id.web);
            v.findViewById(R.id.notInterestedTab).performClick();
            idle();
            assertFalse(dialog().isShowing());
            // Not interested closes the dialog and deletes the item's row from the items table.
            assertEquals(0, count(app, ITEMS, "id = ?", guid));
        }
        // For the Store item the event key is its volume id, with user state NOT_INTERESTED.
        assertEquals(1, count(app, SpotlightDialog.DISCOVERY_EVENT_CONTENT_URI,
                "event_type = ? AND user_state = ? AND key = ?", "1", "NOT_INTERESTED", "vol-7"));
        // For the web item the event key is its URL.
        assertEquals(1, count(app, SpotlightDialog.DISCOVERY_EVENT_CONTENT_URI,
                "event_type = ? AND key = ?", "1", "http://example.com/p"));
    }

    private ActivityController<SpotlightViewActivity> showBook(String volume, String price) {
        // Defaults the currency to "usd", which gives the "$" in the quick-buy text.
        return showBook(volume, price, "usd");
    }

    private ActivityController<SpotlightViewActivity> showBook(String volume, String price, String currency) {
        // The same title, author, HTML description, rating, cover and tracking path are used for
        // every book; only volume, price and currency vary.
        Intent in = new Intent().putExtra("ContentID", volume).putExtra("Title", "Dune")
                .putExtra("Author", "Frank Herbert").putExtra("Description", "A <b>desert</b> planet.")
                .putExtra("PriceBeforeTax", price).putExtra("CurrencyCode", currency).putExtra("AverageRating", 4)
                .putExtra("IMAGE_PATH", cover).putExtra("TrackingURL", "/Store");
        // setup() runs the activity through create, start and resume, so the dialog is already
        // shown when this returns.
        ActivityController<SpotlightViewActivity> c = Robolectric.buildActivity(SpotlightViewActivity.class, in).setup();
        idle();
        return c;
    }

    /**
     * Every flag given is stored as the string "true" in the reading app's bookstatus table; flags
     * not given are left out of the row.
     */
    private void status(String volume, String... flags) {
        ContentValues v = new ContentValues();
        v.put("volume_id", volume);
        for (String f : flags) {
            v.put(f, "true");
        }
        app.getContentResolver().insert(Uri.parse("content://com.kobobooks.android.providers.external.BookContentProvider/bookstatus"), v);
    }

    /**
     * Every item gets album_id "12" and the title "Title " plus its id; url, volume and thumbnail
     * may be null.
     */
    private void item(String id, int type, String url, String partner, String originated, String volume, String thumb) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("title", "Title " + id);
        v.put("discovery_type", type);
        v.put("url", url);
        v.put("partner", partner);
        v.put("originated_tapestry_ids", originated == null ? "" : originated); // DiscoveryBridge splits it: never null
        v.put("volume_id", volume);
        v.put("thumbnail_url", thumb);
        v.put("album_id", "12");
        app.getContentResolver().insert(ITEMS, v);
    }

    /**
     * Always the most recently created dialog, whether or not it is still showing.
     */
    private static SpotlightDialog dialog() {
        return (SpotlightDialog) ShadowDialog.getLatestDialog();
    }

    private static View view(int id) {
        return dialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Counts discovery event rows whose event_type equals the given number.
     */
    private int events(int type) {
        return count(app, SpotlightDialog.DISCOVERY_EVENT_CONTENT_URI, "event_type = ?", String.valueOf(type));
    }
}
