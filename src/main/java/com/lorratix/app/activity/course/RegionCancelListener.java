package com.lorratix.app.activity.course;

import android.widget.PopupWindow;

/**
 * Closing the region list with no region ever chosen clears slot 3, which needs one.
 */
class RegionCancelListener implements PopupWindow.OnDismissListener {

	private final ChooseTestFragment fragment;

	RegionCancelListener(ChooseTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDismiss() {
		if (fragment.regionSelection == null) {
			fragment.selected3 = false;
			fragment.filterView.setSelectedItem3(false);
			fragment.filterView.invalidate();
		}
	}
}
