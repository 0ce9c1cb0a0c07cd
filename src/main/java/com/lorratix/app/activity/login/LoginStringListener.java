/*
 * Relays string replies by method tag to three LoginActivity handlers: the login, the course
 * submit and the share code.
 */
package com.lorratix.app.activity.login;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of LoginActivity's requests to its handler, by the request's tag.
 */
class LoginStringListener implements HttpHandler.OnGetStringListener {

	private final LoginActivity activity;

	LoginStringListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// The literal comes first in equals, so a null tag matches nothing; tags other than these
		// three are dropped.
		if ("login".equals(param.method)) {
			activity.onLoginResponse(result);
		} else if ("addCourseInfo".equals(param.method)) {
			activity.onFinishResponse(result);
		} else if ("getShareContent".equals(param.method)) {
			activity.onShareCodeResponse(result);
		}
	}
}
