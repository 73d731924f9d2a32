package com.android.youilauncher;

import android.content.res.Resources;

/**
 * The size of a grid of workspace cells.
 */
class CellLayout {

    /**
     * numCells cells side by side with one gap between each two.
     */
    static int widthInPortrait(Resources r, int numCells) {
        int cellWidth = r.getDimensionPixelSize(R.dimen.cell_width);
        int gap = r.getDimensionPixelSize(R.dimen.cell_gap);
        return numCells * cellWidth + (numCells - 1) * gap;
    }

    /**
     * numCells cells stacked with one gap between each two.
     */
    static int heightInLandscape(Resources r, int numCells) {
        int cellHeight = r.getDimensionPixelSize(R.dimen.cell_height);
        int gap = r.getDimensionPixelSize(R.dimen.cell_gap);
        return numCells * cellHeight + (numCells - 1) * gap;
    }
}
