package com.android.youilauncher;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Runs a drag from a drag source to the drop targets. It watches the touches passing through the
 * drag layer without taking them: the first move past the touch slop after a DOWN tells a
 * horizontal from a vertical scroll, and an UP while dragging drops on the first target that
 * takes the drop.
 */
public class DragController {

    public interface DragListener {
        void onDragStart(DropTarget.DragObject dragObject);
        void onDragEnd();
    }

    private final Launcher mLauncher;
    private final int mTouchSlop;
    private final ArrayList<DragListener> mListeners = new ArrayList<DragListener>();
    private final ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
    private View mMoveTarget;

    private DropTarget.DragObject mDragObject;
    private boolean mDragging;

    private boolean mTouchDown;
    private int mDownX;
    private int mDownY;
    private boolean mHorizScrolling;
    private boolean mVertScrolling;
    // The drag began in a gesture that the drag source owns, so the move target gets its touches
    private boolean mForwardToMoveTarget;

    public DragController(Launcher launcher) {
        mLauncher = launcher;
        mTouchSlop = ViewConfiguration.get(launcher).getScaledTouchSlop();
    }

    public void startDrag(Bitmap b, int x, int y, DragSource source, Object dragInfo) {
        mDragObject = new DropTarget.DragObject();
        mDragObject.x = x;
        mDragObject.y = y;
        mDragObject.dragBitmap = b;
        mDragObject.dragSource = source;
        mDragObject.dragInfo = dragInfo;
        mDragging = true;
        mForwardToMoveTarget = mTouchDown;
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragStart(mDragObject);
        }
    }

    public boolean isDragging() {
        return mDragging;
    }

    public void cancelDrag() {
        if (mDragging) {
            for (DropTarget target : new ArrayList<DropTarget>(mDropTargets)) {
                target.onDragCancelled(mDragObject);
            }
            mDragObject.dragSource.onDropCompleted(null, mDragObject, false);
            endDrag();
        }
    }

    private void drop(int x, int y) {
        mDragObject.x = x;
        mDragObject.y = y;
        DropTarget dropTarget = null;
        for (DropTarget target : new ArrayList<DropTarget>(mDropTargets)) {
            if (target.isDropEnabled() && target.acceptDrop(mDragObject)) {
                dropTarget = target;
                break;
            }
        }
        if (dropTarget != null) {
            dropTarget.onDrop(mDragObject);
        }
        View targetView = (dropTarget instanceof View) ? (View) dropTarget : null;
        mDragObject.dragSource.onDropCompleted(targetView, mDragObject, dropTarget != null);
        endDrag();
    }

    private void endDrag() {
        mDragging = false;
        for (DragListener listener : new ArrayList<DragListener>(mListeners)) {
            listener.onDragEnd();
        }
    }

    /**
     * Never takes the touch; the views below the drag layer get every event as usual.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        final boolean forward = mDragging && mForwardToMoveTarget;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                mDownX = x;
                mDownY = y;
                mHorizScrolling = false;
                mVertScrolling = false;
                mForwardToMoveTarget = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchDown && !mHorizScrolling && !mVertScrolling) {
                    int dx = Math.abs(x - mDownX);
                    int dy = Math.abs(y - mDownY);
                    if (dx > mTouchSlop || dy > mTouchSlop) {
                        mHorizScrolling = dx >= dy;
                        mVertScrolling = dx < dy;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    drop(x, y);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mTouchDown = false;
                mHorizScrolling = false;
                mVertScrolling = false;
                break;
        }

        if (forward && mMoveTarget != null) {
            forwardToMoveTarget(ev);
        }
        return false;
    }

    /**
     * The gesture that started the drag belongs to the drag source, so the move target would not
     * see its end; it gets a copy in its own coordinates.
     */
    private void forwardToMoveTarget(MotionEvent ev) {
        int[] loc = new int[2];
        mLauncher.getDragLayer().getLocationInDragLayer(mMoveTarget, loc);
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(-loc[0], -loc[1]);
        mMoveTarget.dispatchTouchEvent(event);
        event.recycle();
    }

    public boolean isHorizontallyScrolling() {
        return mHorizScrolling;
    }

    public boolean isVerticallyScrolling() {
        return mVertScrolling;
    }

    public void setMoveTarget(View view) {
        mMoveTarget = view;
    }

    public void setWindowToken(IBinder token) {
        // nothing here needs the window: no drag view is shown in a window of its own
    }

    public void addDragListener(DragListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void removeDragListener(DragListener l) {
        mListeners.remove(l);
    }

    public void addDropTarget(DropTarget target) {
        if (!mDropTargets.contains(target)) {
            mDropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        mDropTargets.remove(target);
    }
}
