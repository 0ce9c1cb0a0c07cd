package com.lorratix.app.activity.login;

import android.content.Intent;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply that is not in the expected form does not hold the app on the splash screen: after the
 * version check it goes on as if there were no new version, after the auto-login to the home
 * screen.
 */
class WelcomeOtherMessageListener implements HttpHandler.OnOtherMessageListener {

	private final WelcomeActivity activity;

	WelcomeOtherMessageListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		ToastUtil.show(activity, R.string.interface_not_standard);
		if ("autoUpdate".equals(param.method)) {
			activity.routeNext();
		} else {
			activity.startActivity(new Intent(activity, HomeActivity.class));
			activity.hideSoftInput();
			activity.finish();
		}
	}
}
