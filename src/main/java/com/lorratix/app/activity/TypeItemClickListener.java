package com.lorratix.app.activity;

import android.view.View;

import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * A course type row of the side menu: that type becomes the selected one and its chosen courses
 * are shown.
 */
class TypeItemClickListener implements View.OnClickListener {

	private final MenuLeftFragment fragment;
	private final Map courseType;
	private final int index;

	TypeItemClickListener(MenuLeftFragment fragment, Map courseType, int index) {
		this.fragment = fragment;
		this.courseType = courseType;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		fragment.session.saveCourseType(JSONUtil.toJson(courseType));
		fragment.hostActivity.showMyCourses();
	}
}
