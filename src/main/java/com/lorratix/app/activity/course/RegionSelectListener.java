package com.lorratix.app.activity.course;

import com.lorratix.app.view.AreaPopupWindow;

import java.util.Map;

/**
 * The region chosen for slot 3: kept with its id and shown by the region control.
 */
class RegionSelectListener implements AreaPopupWindow.OnAreaSelectListener {

	private final ChooseTestFragment fragment;

	RegionSelectListener(ChooseTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAreaSelected(Map area) {
		fragment.regionSelection = area;
		fragment.selectedRegionId = String.valueOf(area.get("id"));
		fragment.regionText.setText(String.valueOf(area.get("regionname")));
	}
}
