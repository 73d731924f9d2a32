/*
 * Shows one tapestry as a LinearLayout that inflates one of three row layouts (spinner, dropdown
 * or plain list) into itself. It displays the name with a left indent by nesting level.
 * populateItem stores the tapestry ID and list position. setListener makes the row container
 * report that ID on click and then check the radio button. A static reference to the last checked
 * button means checking one row through checkRadioButton unchecks the previous one across all
 * rows.
 */
package com.garridex.tapestry.pinning.share.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.youilauncher.R;

public class TapestryRow extends LinearLayout {
	private int _id = 0;
	private RadioButton radioButton;
	/**
	 * Shared by every TapestryRow instance, it keeps a reference to the last checked button even
	 * after that row's view is discarded.
	 */
	private static RadioButton lastSelected;
	private int listviewPosition;
	
	private boolean inSpinner = false;
	private boolean inDropdown;
	
	public TapestryRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(false, false);
	}
	
	public TapestryRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(false, false);
	}
	
	public TapestryRow(Context context, boolean inSpinner, boolean inDropdown) {
		super(context);
		initView(inSpinner, inDropdown);
	}
	
	/**
	 * Only the plain list layout has a radio button. Spinner and dropdown rows leave radioButton
	 * null, so checkRadioButton and setListener's click handler belong to plain rows only.
	 */
	private void initView(boolean inSpinner, boolean inDropdown) {
		this.inSpinner = inSpinner;
		this.inDropdown = inDropdown;
		
		// inflate XML view and save references for later
		if (inSpinner) {
			inflate(getContext(), R.layout.tapestry_row_spinner, this);
		} else if (inDropdown) {
			inflate(getContext(), R.layout.tapestry_row_dropdown, this);
		} else {
			inflate(getContext(), R.layout.tapestry_row, this);
			radioButton = (RadioButton) findViewById(R.id.tapestry_row_radio);
		}
	}
	
	public void populateItem(String name, int id, int lvPosition) {
		setID(id);
		setListviewPosition(lvPosition);
		TextView tv = (TextView) findViewById(R.id.tapestry_row_name);
		tv.setText(name);
	}
	
	/**
	 * Left padding is level times the chosen indent dimension. For example, level 3 with a 20px
	 * indent gives 60px.
	 */
	public void setSubTapestryLevel(int level) {
		if (!inSpinner) {
			TextView tv = (TextView) findViewById(R.id.tapestry_row_name);
			final int offset;
			if (!inDropdown) {
				offset = getResources().getDimensionPixelOffset(R.dimen.tapestry_row_indent);
			} else {
				offset = getResources().getDimensionPixelOffset(R.dimen.tapestry_row_dropdown_indent);
			}
			tv.setPadding(level * offset, 0, 0, 0);
		}
	}
	
	public void setListener(final TapestryItemListener til) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.tapestry_row_container);
		ll.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				til.onTapestryItemSelected(getID());
				checkRadioButton();
			}
		});
	}
	
	public int getID() {
		return _id;
	}
	
	public void setID(int _id) {
		this._id = _id;
	}
	
	public void setListviewPosition(int _pos) {
		this.listviewPosition = _pos;
	}
	
	public void checkRadioButton() {
		// Does nothing when the button is already checked, so clicking the selected row leaves
		// lastSelected as it is.
		if (!radioButton.isChecked()) {
			radioButton.setChecked(true);
			if (lastSelected != null)
				lastSelected.setChecked(false);
			lastSelected = radioButton;
		}
	}
}
