/*
 * Receives the text replies of ResetActivity's HTTP requests and routes each, by the method name
 * set on its HttpParams, to the matching handler on the activity.
 */
package com.lorratix.app.activity.login;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of ResetActivity's requests to its handler, by the request's tag.
 */
class ResetStringListener implements HttpHandler.OnGetStringListener {

	private final ResetActivity activity;

	ResetStringListener(ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		// Comparing from the literal keeps a null method from throwing; a method matching none of
		// these five is dropped without any call.
		if ("getVerifyCode".equals(param.method)) {
			activity.onVerifyCodeResponse(result);
		} else if ("resetPwd".equals(param.method)) {
			activity.onResetResponse(result);
		} else if ("login".equals(param.method)) {
			activity.onLoginResponse(result);
		} else if ("addCourseInfo".equals(param.method)) {
			activity.onFinishResponse(result);
		} else if ("getShareContent".equals(param.method)) {
			activity.onShareCodeResponse(result);
		}
	}
}
