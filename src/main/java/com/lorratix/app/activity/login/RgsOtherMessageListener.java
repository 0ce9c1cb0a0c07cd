package com.lorratix.app.activity.login;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply that is not in the expected form is reported to the user.
 */
class RgsOtherMessageListener implements HttpHandler.OnOtherMessageListener {

	private final RgsActivity activity;

	RgsOtherMessageListener(RgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		ToastUtil.show(activity, R.string.interface_not_standard);
	}
}
