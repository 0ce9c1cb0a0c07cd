package com.lorratix.app.activity;

import com.lorratix.app.view.CoursePopupWindow;

import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * A course type picked in the title popup becomes the selected type and its courses load.
 */
class OnTypeSelectedListener implements CoursePopupWindow.OnCourseTypeClickListener {

	private final MainFragment fragment;

	OnTypeSelectedListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCourseTypeClick(int position, Map courseType) {
		fragment.typePopup.dismiss();
		fragment.selectedCourseType = courseType;
		fragment.session.saveCourseType(JSONUtil.toJson(courseType));
		fragment.loadCourses();
	}
}
