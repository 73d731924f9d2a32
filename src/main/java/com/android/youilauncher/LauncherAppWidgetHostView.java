package com.android.youilauncher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/**
 * The view of an app widget on the tapestry.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }
}
