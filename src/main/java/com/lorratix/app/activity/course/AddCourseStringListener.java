/*
 * Sends each string reply to one of AddCourseActivity's two handlers, chosen by the request's
 * method tag.
 */
package com.lorratix.app.activity.course;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * AddCourseActivity's replies: the lessons go to onGetString, the submitted choice to
 * onOtherMessage.
 */
class AddCourseStringListener implements HttpHandler.OnGetStringListener {

	private final AddCourseActivity activity;

	AddCourseStringListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// The literal comes first in equals, so a null method tag throws nothing and matches no
		// branch; a reply with any other tag is dropped without notice.
		if ("getCourseInfo".equals(param.method)) {
			activity.onGetString(result);
		} else if ("addCourseInfo".equals(param.method)) {
			activity.onOtherMessage(result);
		}
	}
}
