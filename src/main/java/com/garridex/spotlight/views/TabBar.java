/*
 * A frame that inflates the layout named by its tab_layout attribute and treats that layout's
 * first child as the tab container. The container's clickable children become tabs, numbered in
 * order. A click sets the container background's drawable level to the tab's index, and the
 * listener is told only when the index changes.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.youilauncher.R;

public class TabBar extends FrameLayout {
	private TabChangeListener listener;
	/**
	 * Starts at 0 and is kept across setTabLayout calls, so a newly inflated layout shows the same
	 * selection.
	 */
	private int selectionIndex;
	private ViewGroup container;
	
	public TabBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.KoboTabBar, defStyle, 0);
		int layout = typedAttrs.getResourceId(R.styleable.KoboTabBar_tab_layout, 0);
		typedAttrs.recycle();
		
		setTabLayout(layout);
	}
	
	public void setTabLayout(int tabLayout) {
		removeAllViews();
		// A layout ID of 0 leaves the bar empty.
		if (tabLayout != 0) {			
			inflate(getContext(), tabLayout, this);
			container = (ViewGroup)getChildAt(0);
			//Set current state
			container.getBackground().setLevel(selectionIndex);
			int size = container.getChildCount();
			// i walks every child while index counts only the clickable ones. For example,
			// children [label, button, button] give tab indices 0 and 1 to the two buttons.
			for (int i = 0, index = 0 ; i < size ; i ++) {
				View button = container.getChildAt(i);
				if (button.isClickable()) {
					button.setOnClickListener(new ClickListenerImpl(index));
					index ++;
				}
			}
			invalidate();
		}
	}
	
	private void onItemClick(int index) {	
		// A click on the tab already selected does nothing and sends no callback.
		if (selectionIndex != index) {		
			selectionIndex = index;
			container.getBackground().setLevel(selectionIndex);
			if (listener != null) {
				listener.onTabChange(index);
			}
		}
	}
	
	private class ClickListenerImpl implements View.OnClickListener {
		private final int index;
		public ClickListenerImpl(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			onItemClick(index);
		}
	}
	
	public void setTabChangeListener(TabChangeListener listener) {
		this.listener = listener;
	}
	
	public interface TabChangeListener {
		void onTabChange(int index);
	}
}
