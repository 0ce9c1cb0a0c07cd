package com.lorratix.app.activity.course;

import com.lorratix.app.view.AreaPopupWindow;

import java.util.Map;

/**
 * The region chosen for slot 3: kept with its id and shown by the region control.
 */
class AreaItemListener implements AreaPopupWindow.OnAreaSelectListener {

	private final ChooseTestActivity activity;

	AreaItemListener(ChooseTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAreaSelected(Map area) {
		activity.selectedArea = area;
		activity.areaId = String.valueOf(area.get("id"));
		activity.titleText.setText(String.valueOf(area.get("regionname")));
	}
}
