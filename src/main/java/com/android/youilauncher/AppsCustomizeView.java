/*
 * Shows a vertical list of text rows for every launchable activity, installed widget provider and
 * shortcut-creating activity, and turns a long press on a row into a drag. setup must run before
 * loadItems, because the load uses the icon cache that setup creates and a long press uses its
 * launcher and drag controller. loadItems gathers the items into an AsyncTaskPageData on a task,
 * then showItems rebuilds the rows from that list. Each row is tagged with its item, so
 * onLongClick can start a drag of the item with its icon.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The apps drawer: one row per launchable app, widget provider and shortcut activity. A long
 * press on a row drags its item to the workspace and closes the drawer.
 */
public class AppsCustomizeView extends ScrollView implements DragSource, View.OnLongClickListener {
    private Launcher mLauncher;
    private DragController mDragController;
    private IconCache mIconCache;
    private final LinearLayout mRows;

    public AppsCustomizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        mDragController = dragController;
        mIconCache = new IconCache(launcher);
    }

    /**
     * Loads the items off the main thread and shows them when done.
     */
    public void loadItems() {
        AsyncTaskPageData data = new AsyncTaskPageData(new AsyncTaskCallback() {
            @Override
            public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                // The first callback does the loading into data.items, and the second builds the
                // rows from them.
                task.syncThreadPriority();
                loadItemsInBackground(data);
            }
        }, new AsyncTaskCallback() {
            @Override
            public void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
                showItems(data);
            }
        });
        // Each call starts a new task, and showItems clears the old rows first, so opening the
        // drawer again replaces the rows rather than adding to them.
        new AppsCustomizeAsyncTask(0, AsyncTaskPageData.Type.LoadItems).execute(data);
    }

    private void loadItemsInBackground(AsyncTaskPageData data) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();

        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            data.items.add(new ApplicationInfo(info, mIconCache));
        }

        for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
            // Widgets listed here get a null MIME type and null clip data, unlike those picked for
            // a system drop in InstallWidgetReceiver.
            PendingAddWidgetInfo item = new PendingAddWidgetInfo(info, null, null);
            item.setTitle(info.label);
            // The icon comes from resolving the provider component as an activity. When nothing
            // resolves, IconCache returns its default icon.
            item.setIcon(mIconCache.getIcon(new Intent().setComponent(info.provider)));
            data.items.add(item);
        }

        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0)) {
            ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            PendingAddItemInfo item = new PendingAddItemInfo();
            item.setComponentName(component);
            item.setItemType(15);
            item.setTitle(info.loadLabel(pm));
            item.setIcon(mIconCache.getIcon(new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(component)));
            data.items.add(item);
        }
    }

    private void showItems(AsyncTaskPageData data) {
        // Drops the rows of any earlier load before the new list is shown.
        mRows.removeAllViews();
        // 16 dp in pixels, truncated by the cast: density 2.0 gives 32 px, and density 1.33 gives
        // 21.28, which becomes 21.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (LauncherInfo item : data.items) {
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(Color.WHITE);
            row.setPadding(padding, padding, padding, padding);
            // The tag is how onLongClick gets the item back from the row that was pressed.
            row.setTag(item);
            row.setOnLongClickListener(this);
            mRows.addView(row);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        LauncherInfo item = (LauncherInfo) v.getTag();
        int[] loc = new int[2];
        // The row's corner relative to the drag layer, which is the space that DragObject x and y
        // are in.
        mLauncher.getDragLayer().getLocationInDragLayer(v, loc);
        mDragController.startDrag(item.getIcon(), loc[0], loc[1], this, item);
        // Hides the drawer once the drag has started, so the workspace beneath is visible for the
        // drop. The drag itself goes on in the controller.
        mLauncher.exitSpringLoadedDragModeDelayed(true, false);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Nothing happens after a drop: dragging an item out leaves the drawer's rows as they are.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success) {
    }
}
