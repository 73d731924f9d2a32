/*
 * Adapts the same CYITapestryInfo list for a spinner. The closed spinner shows a spinner-style
 * TapestryRow, and the open list shows dropdown-style rows. Both are filled by addRow with display
 * name, ID, position and level indent. No listener is attached and no row is preselected, so
 * nothing here reports through TapestryItemListener.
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

public class PinningSpinnerAdapter extends ArrayAdapter<CYITapestryInfo>{
	private LayoutInflater mInflater = null;
	private TableLayout tblTaps;
	private RadioButton checkedButton = null;
	private int currentTapestryID;
	private TapestryItemListener til;
	
	public PinningSpinnerAdapter(Context context, int textViewResourceId, ArrayList<CYITapestryInfo> objects, TapestryItemListener til, int currentTapestryID) {
		super(context, textViewResourceId, objects);
		this.currentTapestryID = currentTapestryID;
		mInflater = LayoutInflater.from(context);
		this.til = til;
	}
	public View getView(int position, View convertView, ViewGroup parent){
	   	View view = mInflater.inflate(R.layout.list_tapstry_item, null);	   		
	   	// The closed spinner's row takes no indent, because setSubTapestryLevel ignores rows built
	   	// with inSpinner set.
	   	TapestryRow r = new TapestryRow(getContext(), true, false);
		return addRow(position, view, r);
	}	
	
	public View getDropDownView(int position, View convertView, ViewGroup parent){
		View view = mInflater.inflate(R.layout.list_tapstry_item, null);	   		
		// Dropdown rows are indented with the dropdown indent dimension rather than the list one.
		TapestryRow r = new TapestryRow(getContext(), false, true);
		return addRow(position, view, r);
	}
	
	/**
	 * convertView is the freshly inflated item layout handed over by getView or getDropDownView,
	 * not a recycled view. The row goes into its tapestry_table, and that layout is returned.
	 */
	private View addRow(int position, View convertView, TapestryRow r){
		View view = convertView;
		tblTaps = (TableLayout)view.findViewById(R.id.tapestry_table);
	   	CYITapestryInfo item = getItem(position);
	   	r.populateItem(getName(item), (int)item.getTapestryID(), position);
	   	// Same indent rule as the list adapter: the home-named item gets none, and others get
	   	// level + 1 steps, up to 8.
	   	if(!item.name.contentEquals("tapestry_home_name")){
	   		if(item.level < 8){
	   			r.setSubTapestryLevel(item.level + 1);
	   		}
	   		else {
	   			r.setSubTapestryLevel(8);
	   		}
	   	}
		tblTaps.addView(r);
	   	return view;
	}
	
	private String getName(CYITapestryInfo item){
		return LauncherModel.getTapestryDisplayName(getContext(), item.getTapestryName());
	}
}
