package com.lorratix.app.activity.login;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands the version check and the auto-login reply to WelcomeActivity, by the request's tag.
 */
class WelcomeGetStringListener implements HttpHandler.OnGetStringListener {

	private final WelcomeActivity activity;

	WelcomeGetStringListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		if ("autoUpdate".equals(param.method)) {
			activity.onVersionResponse(result);
		} else if ("login".equals(param.method)) {
			activity.onLoginResponse(result);
		}
	}
}
