/*
 * Receives the QQ SDK's outcome callbacks for a share started from MyWalletActivity and shows one
 * toast per outcome (success, error or cancel); it does nothing else.
 */
package com.lorratix.app.activity.wallet;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * The outcome of a QQ zone share, told to the user.
 */
class ShareUiListener implements IUiListener {

	private final MyWalletActivity activity;

	ShareUiListener(MyWalletActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onComplete(Object response) {
		// The response object is not read.
		ToastUtil.showToast(activity, R.string.page_share_success);
	}

	@Override
	public void onError(UiError error) {
		ToastUtil.showToast(activity, R.string.page_share_fail);
	}

	@Override
	public void onCancel() {
		ToastUtil.showToast(activity, R.string.page_share_cancel);
	}
}
