/*
 * Sends each string reply to one of ChooseTestActivity's two handlers, chosen by the request's
 * method tag.
 */
package com.lorratix.app.activity.course;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * ChooseTestActivity's replies: the course types go to onGetString, the regions to
 * onOtherMessage.
 */
class ChooseStringListener implements HttpHandler.OnGetStringListener {

	private final ChooseTestActivity activity;

	ChooseStringListener(ChooseTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// The literal comes first in equals, so a null method tag throws nothing and matches no
		// branch; a reply with any other tag is dropped without notice.
		if ("getCourseType".equals(param.method)) {
			activity.onGetString(result);
		} else if ("getAreaInfo".equals(param.method)) {
			activity.onOtherMessage(result);
		}
	}
}
