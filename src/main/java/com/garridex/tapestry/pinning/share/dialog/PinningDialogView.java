/*
 * Inflates the pinning dialog layout and lets the caller fill its tapestry list and attach the
 * Done and Cancel handlers. setDataSource must run before setSelectedItem, because setDataSource
 * is where the list view is looked up. When a Launcher instance exists, a shortcut row is added as
 * a list header, and its clicks go to the listener's onTapestryHeaderClick.
 */
package com.garridex.tapestry.pinning.share.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.youilauncher.Launcher;
import com.android.youilauncher.R;
import com.garridex.tapestry.pinning.share.adapter.PinningAdapter;
import com.garridex.tapestry.pinning.share.adapter.TapestryItemListener;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class PinningDialogView extends LinearLayout {

    private ListView pinningListView = null;

    public PinningDialogView(Context context) {
        super(context);
        setupView();
    }

    public PinningDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public PinningDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        inflate(getContext(), R.layout.pinning_dialog, this);
    }

    /**
     * The header is added before setAdapter, the order older ListView versions require. Each call
     * adds one more header row, so this is meant to run once per view.
     */
    public void setDataSource(ArrayList<CYITapestryInfo> allTaps, int currentTapestryID, final TapestryItemListener til){
        pinningListView = (ListView) findViewById(R.id.pinning_dialog_list);

        if (Launcher.getInstance() != null){
            LinearLayout headerView = (LinearLayout)inflate(getContext(), R.layout.pinning_item_shortcut, null);
            // The row sits inside a ListView, so it needs AbsListView layout params: full width,
            // with the height taken from the shortcut-height dimension.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tapestry_item_shortcut_height));
            headerView.setLayoutParams(lp);
            pinningListView.addHeaderView(headerView);
            headerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    til.onTapestryHeaderClick();
                }
            });
        }

        pinningListView.setAdapter(new PinningAdapter(getContext(), R.layout.list_tapstry_item, allTaps, til, currentTapestryID));
    }

    public void setOnDoneClickListener(OnClickListener listener) {
        Button btnDone = (Button) findViewById(R.id.pinning_dialog_done);
        btnDone.setOnClickListener(listener);
    }

    public void setOnCancelClickListener(OnClickListener listener) {
        Button btnCancel = (Button) findViewById(R.id.pinning_dialog_cancel);
        btnCancel.setOnClickListener(listener);
    }

    /**
     * The selection is posted so it applies after the list has taken its adapter and laid out. The
     * position counts the header row when one was added.
     */
    public void setSelectedItem(final int position) {
        pinningListView.post(new Runnable() {
            @Override
            public void run() {
                pinningListView.setSelection(position);
            }
        });
    }

}
