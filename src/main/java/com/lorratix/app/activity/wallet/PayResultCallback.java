package com.lorratix.app.activity.wallet;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;

import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

/**
 * The WeChat/Alipay payment's outcome: paid goes on to confirm the purchase; otherwise the
 * waiting dialog closes and the user is told (cancelled or failed).
 */
class PayResultCallback implements BCCallback {

	private final ChecksumActivity activity;

	PayResultCallback(ChecksumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(final BCResult result) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.progressDialog.dismiss();
				String outcome = ((BCPayResult) result).getResult();
				if ("SUCCESS".equals(outcome)) {
					activity.confirmPurchase();
				} else if ("CANCEL".equals(outcome)) {
					ToastUtil.showToastRes(activity, R.string.pay_cancelled);
				} else {
					ToastUtil.showToastRes(activity, R.string.pay_failed);
				}
			}
		});
	}
}
