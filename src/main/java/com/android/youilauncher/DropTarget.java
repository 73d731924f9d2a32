package com.android.youilauncher;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag.
 */
public interface DropTarget {

    /**
     * What is being dragged: x and y are the touch in the drag layer, dragInfo the dragged item.
     */
    class DragObject {
        public int x = -1;
        public int y = -1;
        public Object dragInfo = null;
        public Bitmap dragBitmap = null;
        public DragSource dragSource = null;
    }

    boolean isDropEnabled();

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    void onDragCancelled(DragObject dragObject);

    DropTarget getDropTargetDelegate(DragObject dragObject);

    boolean acceptDrop(DragObject dragObject);

    void getHitRect(Rect outRect);

    void getLocationInDragLayer(int[] loc);
}
