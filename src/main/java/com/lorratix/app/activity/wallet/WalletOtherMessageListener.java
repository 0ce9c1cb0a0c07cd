package com.lorratix.app.activity.wallet;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply that is not in the expected form is reported to the user.
 */
class WalletOtherMessageListener implements HttpHandler.OnOtherMessageListener {

	private final MyWalletActivity activity;

	WalletOtherMessageListener(MyWalletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		ToastUtil.showToast(activity, R.string.generic_error);
	}
}
