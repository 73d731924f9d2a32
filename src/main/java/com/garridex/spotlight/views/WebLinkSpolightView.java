/*
 * Specialises LinkSpolightView for web items by taking the link button text from the
 * spl_show_web_text string resource. Both constructors pass straight through to the superclass.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.SpotlightData;

public class WebLinkSpolightView extends LinkSpolightView<LinkSpotlightListener, SpotlightData>{

	public WebLinkSpolightView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WebLinkSpolightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence getLinkButtonText() {
		return this.getResources().getString(R.string.spl_show_web_text);
	}
}
