/*
 * Receives the text replies of RgsActivity's HTTP requests and routes each, by the method name on
 * its HttpParams, to a handler; addCourseInfo's reply goes to onRegisterSuccess.
 */
package com.lorratix.app.activity.login;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of RgsActivity's requests to its handler, by the request's tag.
 */
class RgsGetStringListener implements HttpHandler.OnGetStringListener {

	private final RgsActivity activity;

	RgsGetStringListener(RgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// Comparing from the literal keeps a null method from throwing; any other method is
		// ignored.
		if ("getVerifyCode".equals(param.method)) {
			activity.onVerifyCodeResponse(result);
		} else if ("register".equals(param.method)) {
			activity.onRegisterResponse(result);
		} else if ("login".equals(param.method)) {
			activity.onLoginResponse(result);
		} else if ("addCourseInfo".equals(param.method)) {
			activity.onRegisterSuccess(result);
		} else if ("getShareContent".equals(param.method)) {
			activity.onShareContentResponse(result);
		}
	}
}
