/*
 * Lays out images as a vertical stack of horizontal rows, scaling each one to the item height and
 * row width and wrapping to a new row when the next item would overflow. Each call to setContent
 * rebuilds every child. A tap on an item reports its array index to the listener.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.ImageLink;

public class ImageListView extends LinearLayout {

    public interface ImageListItemClickListener {
        public void onClick(int postion);
    }

    /**
     * Read from the styleable, with pixel defaults of 150, 500, 20 and 20 when unset.
     */
    private final int itemHeight;
    private final int rowWidth;
    private final int hgap;
    private final int vgap;

    private ImageListItemClickListener itemClickListener;

    public ImageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KoboImageListView, defStyle, 0);
        itemHeight = a.getDimensionPixelSize(R.styleable.KoboImageListView_itemHeight, 150);
        rowWidth = a.getDimensionPixelSize(R.styleable.KoboImageListView_rowWidth, 500);
        hgap = a.getDimensionPixelSize(R.styleable.KoboImageListView_hgap, 20);
        vgap = a.getDimensionPixelSize(R.styleable.KoboImageListView_vgap, 20);
        a.recycle();
        setOrientation(VERTICAL);
    }

    public void setItemClickListener(ImageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setContent(ImageLink[] items) {
        // Clears earlier rows so each call replaces the content.
        removeAllViews();
        Context ctx = getContext();
        LinearLayout rowContainer = null;
        int rowLen = 0;
        final int border = getResources().getDimensionPixelSize(R.dimen.image_list_view_border);
        final int minWidth = getResources().getDimensionPixelSize(R.dimen.image_list_item_min_size);
        for (int i=0; i<items.length; ++i) {
            final  ImageLink link = items[i];
            int origH = link.getIntrinsicHeight();
            int origW = link.getIntrinsicWidth();
            // Only scales down, to the item height minus the border, and keeps the aspect ratio:
            // with itemHeight 150, border 10 and a 400x280 image, h is 140 and w is
            // round(400*140/280) = 200.
            int h = Math.min(itemHeight - border, origH);
            int w;
            if (h == origH) {
                w = origW;
            } else {
                w = (int) Math.round(1.0 * origW * h / origH);
            }
            // An image that is too wide is capped at rowWidth, and its height is recomputed from
            // the ratio.
            if (w > rowWidth) {
                w = rowWidth;
                h = Math.min(itemHeight - border, (int) Math.round(1.0 * origH * w / origW));
            }
            // The minimums are applied after scaling, so they can change the aspect ratio.
            if (w < minWidth) {
                w = minWidth;
            }
            if (h < minWidth) {
                h = minWidth;
            }
            final int width = w + border;
            int leftMargin = rowLen == 0 ? 0 : hgap;
            // Opens a row when none is open or when the item plus gap would overflow, e.g. rowLen
            // 300, gap 20 and width 210 give 530 > 500.
            if (rowContainer == null || rowLen + width + leftMargin > rowWidth) {
                rowContainer = new LinearLayout(ctx);
                final LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                param.topMargin = vgap;
                rowContainer.setLayoutParams(param);
                addView(rowContainer);
                rowLen = 0;
                leftMargin = 0;
            }
            final SpotlightImage item = new SpotlightImage(ctx);
            final LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.leftMargin = leftMargin;
            item.setLayoutParams(param);
            rowContainer.addView(item);
            item.setImageDrawable(link, w, h);
            // The loop index is copied for the click handler; the listener field is read at click
            // time, so it can be set after setContent.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(index);
                    }
                }
            });
            rowLen += leftMargin + width;
            // A filled row is closed, so the next item starts a new one.
            if (rowLen >= rowWidth) {
                rowContainer = null;
                rowLen = 0;
            }
        }
    }
}
