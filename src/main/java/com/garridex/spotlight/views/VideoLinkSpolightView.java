/*
 * Specialises LinkSpolightView for video items by taking the link button text from the
 * spl_show_video_text string resource. Both constructors pass straight through to the superclass.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.SpotlightData;

public class VideoLinkSpolightView extends LinkSpolightView<LinkSpotlightListener, SpotlightData>{

	public VideoLinkSpolightView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VideoLinkSpolightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence getLinkButtonText() {
		return getResources().getString(R.string.spl_show_video_text);
	}
}
