package com.android.youilauncher;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success);
}
