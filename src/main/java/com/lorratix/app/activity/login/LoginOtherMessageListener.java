package com.lorratix.app.activity.login;

import com.lorratix.app.R;
import com.lorratix.app.widget.LoadingDialog;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply that is not in the expected form: the waiting dialog closes, the button comes back
 * and the user is told.
 */
class LoginOtherMessageListener implements HttpHandler.OnOtherMessageListener {

	private final LoginActivity activity;

	LoginOtherMessageListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		LoadingDialog.dismiss(activity);
		activity.updateLoginButton();
		ToastUtil.showRes(activity, R.string.response_wrong);
	}
}
