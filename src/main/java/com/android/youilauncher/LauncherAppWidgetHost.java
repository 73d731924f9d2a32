/*
 * Hosts app widgets under a given host id and gives every widget a LauncherAppWidgetHostView in
 * place of the platform's default view.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Hosts the launcher's app widgets in LauncherAppWidgetHostViews.
 */
public class LauncherAppWidgetHost extends AppWidgetHost {

    public LauncherAppWidgetHost(Context context, int hostId) {
        super(context, hostId);
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        // The widget id and provider info are not used here.
        return new LauncherAppWidgetHostView(context);
    }
}
