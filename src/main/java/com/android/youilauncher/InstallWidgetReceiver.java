/*
 * Backs a chooser for a system drop that several widget providers can take. Each candidate pairs a
 * provider with the activity from its package that handles the MIME type. The adapter lists the
 * candidates by provider label, and a click asks the Launcher to add that provider's widget with
 * the drop's MIME type, clip data and position.
 */
package com.android.youilauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The choice of widget for a system drop whose MIME type several widget providers handle.
 */
public class InstallWidgetReceiver {

    /**
     * A widget provider together with the activity of its package that handles the MIME type.
     */
    public static class WidgetMimeTypeHandlerData {
        public final ResolveInfo resolveInfo;
        public final AppWidgetProviderInfo widgetInfo;

        public WidgetMimeTypeHandlerData(ResolveInfo rInfo, AppWidgetProviderInfo wInfo) {
            resolveInfo = rInfo;
            widgetInfo = wInfo;
        }
    }

    /**
     * One row per widget, showing the provider's label; a click adds that widget at the drop.
     */
    public static class WidgetListAdapter extends BaseAdapter implements DialogInterface.OnClickListener {
        private final Launcher mLauncher;
        private final String mMimeType;
        private final ClipData mClipData;
        private final List<WidgetMimeTypeHandlerData> mWidgets;
        /**
         * Where the chosen widget goes, fixed when the adapter is built for one drop.
         */
        private final BaseTapestryInfo.DropPos mDropPos;

        public WidgetListAdapter(Launcher launcher, String mimeType, ClipData data,
                List<WidgetMimeTypeHandlerData> widgets, BaseTapestryInfo.DropPos dropPos) {
            mLauncher = launcher;
            mMimeType = mimeType;
            mClipData = data;
            mWidgets = widgets;
            mDropPos = dropPos;
        }

        @Override
        public int getCount() {
            return mWidgets.size();
        }

        @Override
        public Object getItem(int position) {
            return mWidgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the rows carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView, and every row this adapter
            // makes is one.
            TextView view = (convertView instanceof TextView) ? (TextView) convertView
                    : new TextView(parent.getContext());
            // 16 dp in pixels, for example 48 px at density 3.0.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setText(mWidgets.get(position).widgetInfo.label);
            return view;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the clicked row's index in the same list that getView read, so it picks the
            // widget whose label was shown.
            AppWidgetProviderInfo widgetInfo = mWidgets.get(which).widgetInfo;
            // Launcher.addAppWidgetFromDrop binds and places the widget, and may first ask the
            // user for leave to bind.
            mLauncher.addAppWidgetFromDrop(new PendingAddWidgetInfo(widgetInfo, mMimeType, mClipData),
                    mDropPos);
        }
    }
}
