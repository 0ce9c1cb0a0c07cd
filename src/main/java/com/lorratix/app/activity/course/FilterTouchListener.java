/*
 * On each finger-up, finds the filter slot under the touch, flips ChooseTestFragment's matching
 * selected flag and gives filterView the same value, so flag and view stay equal. Turning slot 3
 * on also opens the region picker; RegionCancelListener turns it off again if the picker closes
 * with no region.
 */
package com.lorratix.app.activity.course;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on an open slot of the filter selects or clears that exam type. Selecting slot 3 asks
 * for its region. The result control shows while anything is selected.
 */
class FilterTouchListener implements View.OnTouchListener {

	private final ChooseTestFragment fragment;

	FilterTouchListener(ChooseTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move events are consumed as well, so a tap acts once, on release, and never
		// reaches other listeners.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int index = fragment.filterView.getItemAt(event.getX(), event.getY());
		// A miss (negative index) or a slot that is not open changes nothing.
		if (index < 0 || !fragment.filterView.isItemOpened(index)) {
			return true;
		}
		switch (index) {
			case 0:
				fragment.selected0 = !fragment.selected0;
				fragment.filterView.setSelectedItem0(fragment.selected0);
				break;
			case 1:
				fragment.selected1 = !fragment.selected1;
				fragment.filterView.setSelectedItem1(fragment.selected1);
				break;
			case 2:
				fragment.selected2 = !fragment.selected2;
				fragment.filterView.setSelectedItem2(fragment.selected2);
				break;
			case 3:
				fragment.selected3 = !fragment.selected3;
				fragment.filterView.setSelectedItem3(fragment.selected3);
				if (fragment.selected3) {
					fragment.showRegionPicker();
				}
				break;
			case 4:
				fragment.selected4 = !fragment.selected4;
				fragment.filterView.setSelectedItem4(fragment.selected4);
				break;
			// Every index above 4 lands here, so slot 5 is the last one handled.
			default:
				fragment.selected5 = !fragment.selected5;
				fragment.filterView.setSelectedItem5(fragment.selected5);
				break;
		}
		// Example: with only slot 3 on, turning it off leaves all six flags false and the result
		// control hides.
		boolean any = fragment.selected0 || fragment.selected1 || fragment.selected2
				|| fragment.selected3 || fragment.selected4 || fragment.selected5;
		// INVISIBLE rather than GONE keeps the control's space in the layout.
		fragment.resultLayout.setVisibility(any ? View.VISIBLE : View.INVISIBLE);
		return true;
	}
}
