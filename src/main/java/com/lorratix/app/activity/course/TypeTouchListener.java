/*
 * On each finger-up, finds the filter slot under the touch, flips ChooseTestActivity's matching
 * selectedItem flag and gives filterView the same value, so flag and view stay equal. Turning slot
 * 3 on also opens the region popup; AreaDismissListener turns it off again if that popup closes
 * with no region.
 */
package com.lorratix.app.activity.course;

import android.view.MotionEvent;
import android.view.View;

/**
 * A tap on an open slot of the filter selects or clears that exam type. Selecting slot 3 asks
 * for its region. The reset control shows while anything is selected.
 */
class TypeTouchListener implements View.OnTouchListener {

	private final ChooseTestActivity activity;

	TypeTouchListener(ChooseTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down and move events are consumed as well, so a tap acts once, on release, and never
		// reaches other listeners.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int index = activity.filterView.getItemAt(event.getX(), event.getY());
		// A miss (negative index) or a slot that is not open changes nothing.
		if (index < 0 || !activity.filterView.isItemOpened(index)) {
			return true;
		}
		switch (index) {
			case 0:
				activity.selectedItem0 = !activity.selectedItem0;
				activity.filterView.setSelectedItem0(activity.selectedItem0);
				break;
			case 1:
				activity.selectedItem1 = !activity.selectedItem1;
				activity.filterView.setSelectedItem1(activity.selectedItem1);
				break;
			case 2:
				activity.selectedItem2 = !activity.selectedItem2;
				activity.filterView.setSelectedItem2(activity.selectedItem2);
				break;
			case 3:
				activity.selectedItem3 = !activity.selectedItem3;
				activity.filterView.setSelectedItem3(activity.selectedItem3);
				if (activity.selectedItem3) {
					activity.showAreaPopup();
				}
				break;
			case 4:
				activity.selectedItem4 = !activity.selectedItem4;
				activity.filterView.setSelectedItem4(activity.selectedItem4);
				break;
			// Every index above 4 lands here, so slot 5 is the last one handled.
			default:
				activity.selectedItem5 = !activity.selectedItem5;
				activity.filterView.setSelectedItem5(activity.selectedItem5);
				break;
		}
		// Example: with slots 0 and 2 on, clearing slot 0 leaves slot 2 true, so the reset control
		// stays visible.
		boolean any = activity.selectedItem0 || activity.selectedItem1 || activity.selectedItem2
				|| activity.selectedItem3 || activity.selectedItem4 || activity.selectedItem5;
		// INVISIBLE rather than GONE keeps the control's space in the layout.
		activity.resetLayout.setVisibility(any ? View.VISIBLE : View.INVISIBLE);
		return true;
	}
}
