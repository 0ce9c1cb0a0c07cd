package com.lorratix.app.activity.course;

import android.widget.PopupWindow;

/**
 * Closing the region list with no region ever chosen clears slot 3, which needs one.
 */
class AreaDismissListener implements PopupWindow.OnDismissListener {

	private final ChooseTestActivity activity;

	AreaDismissListener(ChooseTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (activity.selectedArea == null) {
			activity.selectedItem3 = false;
			activity.filterView.setSelectedItem3(false);
			activity.filterView.invalidate();
		}
	}
}
