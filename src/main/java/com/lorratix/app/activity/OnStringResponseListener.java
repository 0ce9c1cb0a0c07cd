/*
 * Routes each string reply of MainFragment's HTTP requests by the request's method name, to the
 * handler for course types, the course list or a delete. A reply for any other method is ignored.
 */
package com.lorratix.app.activity;

import com.lorratix.app.util.DialogUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of MainFragment's requests to its handler, by the request's tag.
 */
class OnStringResponseListener implements HttpHandler.OnGetStringListener {

	private final MainFragment fragment;

	OnStringResponseListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		if ("getCourseType".equals(param.method)) {
			fragment.handleTypeResponse(result);
		} else if ("getCourseInfo".equals(param.method)) {
			fragment.handleCourseListResponse(result);
		} else if ("deleteCourse".equals(param.method)) {
			// Only the delete reply closes the loading dialog here, and it does so before its
			// result is handled.
			DialogUtil.dismissLoading(fragment.activity);
			fragment.handleDeleteResponse(result);
		}
	}
}
