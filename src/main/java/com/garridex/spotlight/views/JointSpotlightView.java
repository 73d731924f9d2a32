/*
 * Inflates a layout with one child view per spotlight kind and shows one of them at a time. show
 * hides every child, loads the data into the view chosen by type, attaches the listener, makes
 * that view visible and returns it. The data and listener are cast to what the chosen view
 * expects, so callers must pass BookData and a BookSpotlightListener for BOOK, and a
 * LinkSpotlightListener for the other kinds.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.BookData;
import com.garridex.spotlight.data.SpotlightData;

public class JointSpotlightView extends FrameLayout {
    private BookSpolightView bookView;
    private ImageLinkSpolightView imgView;
    private MusicLinkSpolightView musicView;
    private VideoLinkSpolightView videoView;
    private WebLinkSpolightView webView;
    private MapLinkSpolightView mapView;

    public JointSpotlightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public JointSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JointSpotlightView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Each lookup is cast to its concrete class, so the layout must use these ids with these view
     * types.
     */
    private void init(Context context) {
        inflate(context, R.layout.spotlight_view_joint, this);
        bookView = (BookSpolightView) findViewById(R.id.book);
        imgView = (ImageLinkSpolightView) findViewById(R.id.img);
        musicView = (MusicLinkSpolightView) findViewById(R.id.music);
        videoView = (VideoLinkSpolightView) findViewById(R.id.video);
        webView = (WebLinkSpolightView) findViewById(R.id.web);
        mapView = (MapLinkSpolightView) findViewById(R.id.map);
    }

    public BookSpolightView getBookView() {
        return bookView;
    }

    /**
     * A mismatched data or listener type throws ClassCastException, after every child has already
     * been hidden.
     */
    public AbstractSpolightView<?, ?> show(SpolightViewType type, SpotlightData data, SpotlightListener l) {
        AbstractSpolightView<?, ?> spv;
        int count = getChildCount();
        // Hides every child of the frame, not only the six held in fields.
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            child.setVisibility(View.GONE);
        }
        switch (type) {
            case BOOK:
                bookView.load((BookData)data);
                bookView.setListener((BookSpotlightListener)l);
                bookView.setVisibility(View.VISIBLE);
                spv = bookView;
                break;
            case IMAGE:
                imgView.load(data);
                imgView.setListener((LinkSpotlightListener)l);
                imgView.setVisibility(View.VISIBLE);
                spv = imgView;
                break;
            case MAP:
                mapView.load(data);
                mapView.setListener((LinkSpotlightListener)l);
                mapView.setVisibility(View.VISIBLE);
                spv = mapView;
                break;
            case MUSIC:
                musicView.load(data);
                musicView.setListener((LinkSpotlightListener)l);
                musicView.setVisibility(View.VISIBLE);
                spv = musicView;
                break;
            case WEB:
                webView.load(data);
                webView.setListener((LinkSpotlightListener)l);
                webView.setVisibility(View.VISIBLE);
                spv = webView;
                break;
            case VIDEO:
                videoView.load(data);
                videoView.setListener((LinkSpotlightListener)l);
                videoView.setVisibility(View.VISIBLE);
                spv = videoView;
                break;
            // All six enum constants are handled above, so this applies only to constants added
            // later and leaves every child hidden; a null type throws at the switch.
            default: spv = null; break;
        }
        return spv;
    }
}
