package com.jalvivia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can be used as a checkable list item. 
 * It delegates its checked state to a child CheckedTextView.
 * 
 */

public class CheckableLinearLayout extends LinearLayout implements Checkable {
	
	/**
	 * This stays null when no direct child is a CheckedTextView. The checked-state methods then
	 * read false and do nothing.
	 */
	private CheckedTextView _checkbox;
	
	/** Initializes a new CheckableLinearLayout. */
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		// This two-argument constructor is the one XML inflation calls.
		super(context, attrs);
		
	}
	
	/** Returns whether or not the checkbox is checked. */
	public boolean isChecked() {
		return _checkbox != null && _checkbox.isChecked();
	}
	
	/** Once the List Item is finished inflating from XML, get a reference to the CheckedTextView. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Gets a reference to the checked text view. 
		final int childCount = this.getChildCount();
		// Only direct children are searched. If several are CheckedTextViews, the last one wins.
		for (int i=0; i < childCount; ++i) {
			final View v = this.getChildAt(i);
			if (v instanceof CheckedTextView) {
				_checkbox = (CheckedTextView)v;
			}
		}
	}
	
	/** Sets the check box to the given boolean value. */
	public void setChecked(boolean checked) {
		if (_checkbox != null) {
			_checkbox.setChecked(checked);
		}
	}
	
	/** Toggles the check box. */
    public void toggle() {
    	if (_checkbox != null) {
    		_checkbox.toggle();
    	}
    }
	
    
}
