/*
 * A framed layout that holds an image view and a progress view. setImageDrawable starts loading an
 * ImageLink and sizes the image view straight away. When the load callback fires, the drawable is
 * shown, the progress view is hidden, and an optional ImageSizer may resize the image from the
 * loaded link.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.ImageLink;

public class SpotlightImage extends RelativeLayout {
	
	private ImageView imgView;
	private View progressView;
	/**
	 * Holds the link last passed in; onImageReady reads its drawable.
	 */
	private ImageLink imgLink;
	private ImageSizer imageSizer;
	
	public SpotlightImage(Context context) {
		super(context);
		init(context);
	}
	
	public SpotlightImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SpotlightImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setImageSizer(ImageSizer imageSizer) {
		this.imageSizer = imageSizer;
	}

	private void init(Context context) {	
		inflate(context, R.layout.spolight_img, this);
		setBackgroundResource(R.drawable.spotlight_frame);
		
		imgView = (ImageView)findViewById(R.id.spotlight_img);
		progressView = findViewById(R.id.spotlight_progress);
	}
	
	/**
	 * The given size applies at once, before loading finishes; an ImageSizer set beforehand
	 * overrides it when the image is ready.
	 */
	public void setImageDrawable(ImageLink img, int width, int height) {
		setImgLink(img);
		fixSize(width, height);
	}

	/**
	 * Writes the size into the image view's existing layout params rather than replacing them.
	 */
	private void fixSize(int width, int height) {
		ViewGroup.LayoutParams params = imgView.getLayoutParams();
		params.width = width;
		params.height = height;
		invalidate();
	}

	private void onImageReady() {
		imgView.setImageDrawable(imgLink.getDrawable());
		if (imageSizer != null) {
			fixSize(imageSizer.getImageWidth(imgLink), imageSizer.getImageHeight(imgLink));
		}
		imgView.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}
	
	private void setImgLink(ImageLink img) {
		imgLink = img;
		// Loads with the application context; the callback Runnable calls onImageReady once the
		// link is ready.
		imgLink.load(getContext().getApplicationContext(), new Runnable() {
			@Override
			public void run() {
				onImageReady();
			}
		});
	}

	/**
	 * Lets the owner size the image from the loaded link instead of using fixed dimensions.
	 */
	public interface ImageSizer {
		int getImageWidth(ImageLink image);
		int getImageHeight(ImageLink image);
	}
}
