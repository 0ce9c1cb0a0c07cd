package com.lorratix.app.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A tap on a course makes it the current course; a row whose menu is swiped open closes.
 */
class CourseItemClickListener implements AdapterView.OnItemClickListener {

	private final MainFragment fragment;

	CourseItemClickListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.currentCourse = (Map) fragment.courseList.get(position);
		fragment.courseListView.closeMenu();
	}
}
