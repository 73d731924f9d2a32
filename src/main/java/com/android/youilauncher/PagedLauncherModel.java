package com.android.youilauncher;

/**
 * The cell counts of the workspace layout.
 */
class PagedLauncherModel {
    static int sCellCountX;
    static int sCellCountY;

    static void updateWorkspaceLayoutCells(int x, int y) {
        sCellCountX = x;
        sCellCountY = y;
    }
}
