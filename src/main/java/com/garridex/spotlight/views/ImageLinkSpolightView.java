/*
 * A link spotlight view for image data whose link button is labelled with the image share-type
 * string; the rest of its behaviour comes from LinkSpolightView.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.SpotlightData;

public class ImageLinkSpolightView extends LinkSpolightView<LinkSpotlightListener, SpotlightData> {

    public ImageLinkSpolightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageLinkSpolightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected CharSequence getLinkButtonText() {
        return getResources().getString(R.string.share_types_image);
    }

}
