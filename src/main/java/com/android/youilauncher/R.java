package com.android.youilauncher;

public final class R {
    public static final class styleable {
        public static final int[] AppsCustomizePagedView = { 2130771992, 2130771993, 2130771994,
            2130771995, 2130771996, 2130771997 };

        public static final int[] CellLayout = { 2130771973, 2130771974, 2130771975, 2130771976,
            2130771977 };

        public static final int[] Cling = { 2130771969 };

        public static final int[] HandleView = { 2130771968 };

        public static final int[] Hotseat = { 2130771971, 2130771972 };

        public static final int[] KoboImageListView = { 2130772017, 2130772018, 2130772019,
            2130772020 };

        public static final int[] KoboTabBar = { 2130772016 };

        public static final int[] PagedView = { 2130771971, 2130771972, 2130771983,
                    2130771984, 2130771985, 2130771986, 2130771987, 2130771988,
                    2130771989, 2130771990, 2130771991 };

        public static final int[] PagedViewIcon = { 2130771981, 2130771982 };

        public static final int[] PagedViewWidget = { 2130771981, 2130771982 };

        public static final int[] PinnedItem = { 2130771998, 2130771999,
                2130772000, 2130772001, 2130772002, 2130772003, 2130772004,
                2130772005, 2130772006, 2130772007, 2130772008, 2130772009,
                2130772010, 2130772011 };

        public static final int[] StrokedTextView = { 2130771978, 2130771979,
                2130771980 };

        public static final int[] Tapestry = { 2130772012, 2130772013,
                2130772014, 2130772015 };

        public static final int[] Workspace = { 2130771970, 2130771971,
                2130771972 };
    }
}
