package com.android.youilauncher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The launcher's root view: lets the drag controller watch every touch on its way to the children.
 */
public class DragLayer extends FrameLayout {
    private DragController mDragController;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher, DragController controller) {
        mDragController = controller;
    }

    /**
     * The position of a descendant's top left corner relative to this layer.
     */
    public void getLocationInDragLayer(View child, int[] loc) {
        Rect r = new Rect();
        offsetDescendantRectToMyCoords(child, r);
        loc[0] = r.left;
        loc[1] = r.top;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragController.onInterceptTouchEvent(ev);
    }
}
