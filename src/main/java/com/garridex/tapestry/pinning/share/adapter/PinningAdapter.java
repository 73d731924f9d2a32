/*
 * Adapts a list of CYITapestryInfo into rows for a list view. Each getView call inflates a fresh
 * item layout and builds a plain, radio-button TapestryRow inside its table. The row is filled
 * with the display name, the ID and the position, indented by nesting level and wired to the
 * TapestryItemListener. The row for the current tapestry is checked as it is built, and its
 * position is reported to the listener.
 */
package com.garridex.tapestry.pinning.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TableLayout;

import com.android.youilauncher.LauncherModel;
import com.android.youilauncher.R;
import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public class PinningAdapter extends ArrayAdapter<CYITapestryInfo>{
	private LayoutInflater mInflater = null;
	private TableLayout tblTaps;
	private RadioButton checkedButton = null;
	private int currentTapestryID;
	private TapestryItemListener til;
	
	public PinningAdapter(Context context, int textViewResourceId, ArrayList<CYITapestryInfo> objects, TapestryItemListener til, int currentTapestryID) {
		super(context, textViewResourceId, objects);
		this.currentTapestryID = currentTapestryID;
		mInflater = LayoutInflater.from(context);
		this.til = til;
	}
	public View getView(int position, View convertView, ViewGroup parent){
	   	View view = mInflater.inflate(R.layout.list_tapstry_item, null);	   		
	   	tblTaps = (TableLayout)view.findViewById(R.id.tapestry_table);
	   	TapestryRow r = new TapestryRow(getContext(), false, false);
	   	CYITapestryInfo item = getItem(position);
	   	// The ID is narrowed to int for the row, while the selection test below compares against
	   	// the full value from getTapestryID.
	   	r.populateItem(getName(item), (int)item.getTapestryID(), position);
	   	// The item named "tapestry_home_name" keeps zero indent; every other item is indented one
	   	// step more than its level, capped at 8. For example, level 2 gives 3 steps and level 12
	   	// gives 8.
	   	if(!item.name.contentEquals("tapestry_home_name")){
	   		if(item.level < 8){
	   			r.setSubTapestryLevel(item.level + 1);
	   		}
	   		else {
	   			r.setSubTapestryLevel(8);
	   		}
	   	}
	   	r.setListener(til);
		tblTaps.addView(r);
		// A currentTapestryID of -1 selects the first row; otherwise the row whose ID matches is
		// selected. This runs whenever that row's view is built.
		if( (currentTapestryID == -1 && position == 0) || (item.getTapestryID() == currentTapestryID) ){
			selectTapestry(position, r);
		}
	   	return view;
	}	
	
	private void selectTapestry(int position, TapestryRow r){
		til.onTapestryCurrentTapestryItemSelected(position);
		r.checkRadioButton();
	}
	
	private String getName(CYITapestryInfo item){
		return LauncherModel.getTapestryDisplayName(getContext(), item.getTapestryName());
	}
}
