/*
 * Copies the picked type's id, name and region id into AddCourseActivity's fields, shows the name,
 * then reloads the lessons.
 */
package com.lorratix.app.activity.course;

import com.lorratix.app.view.CoursePopupWindow;

import java.util.Map;

/**
 * A course type picked in the title popup: its lessons load.
 */
class PopupItemListener implements CoursePopupWindow.OnCourseTypeClickListener {

	private final AddCourseActivity activity;

	PopupItemListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCourseTypeClick(int position, Map courseType) {
		activity.popupWindow.dismiss();
		// String.valueOf turns a missing key into the text "null" instead of throwing.
		activity.typeId = String.valueOf(courseType.get("id"));
		activity.typeName = String.valueOf(courseType.get("typename"));
		activity.georegionId = String.valueOf(courseType.get("georegionid"));
		activity.typeText.setText(activity.typeName);
		// Runs last, so the request is built from the type fields set above.
		activity.loadCourseInfo();
	}
}
