/*
 * Deletes the course at the swiped row, whichever menu button was tapped; the fragment's shared
 * currentCourse field carries that row to deleteCourse.
 */
package com.lorratix.app.activity;

import com.lorratix.app.view.swipemenulistview.SwipeMenu;
import com.lorratix.app.view.swipemenulistview.SwipeMenuListView;

import java.util.Map;

/**
 * The swiped row's "delete" removes that course from the chosen list.
 */
class SwipeItemListener implements SwipeMenuListView.OnMenuItemClickListener {

	private final MainFragment fragment;

	SwipeItemListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Sets currentCourse before the delete, so deleteCourse and any later reader of that field
		// see the same row.
		fragment.currentCourse = (Map) fragment.courseList.get(position);
		fragment.deleteCourse(fragment.currentCourse);
		return false;
	}
}
