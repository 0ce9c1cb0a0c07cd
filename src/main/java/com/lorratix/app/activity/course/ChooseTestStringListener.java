/*
 * Passes each string reply to ChooseTestFragment's course type or region handler, chosen by the
 * request's method tag.
 */
package com.lorratix.app.activity.course;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * ChooseTestFragment's replies, by the request's tag: course types or regions.
 */
class ChooseTestStringListener implements HttpHandler.OnGetStringListener {

	private final ChooseTestFragment fragment;

	ChooseTestStringListener(ChooseTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// The literal comes first in equals, so a null method tag throws nothing and matches no
		// branch; a reply with any other tag is dropped without notice.
		if ("getCourseType".equals(param.method)) {
			fragment.handleCourseTypeResponse(result);
		} else if ("getAreaInfo".equals(param.method)) {
			fragment.handleRegionResponse(result);
		}
	}
}
