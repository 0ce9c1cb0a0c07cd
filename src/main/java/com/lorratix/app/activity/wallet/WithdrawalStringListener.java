package com.lorratix.app.activity.wallet;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * Hands each reply of Withdrawal2Activity's requests to its handler, by the request's tag. The
 * payout account's update, made after a successful cashout, is confirmed by onConfirmResult.
 */
class WithdrawalStringListener implements HttpHandler.OnGetStringListener {

	private final Withdrawal2Activity activity;

	WithdrawalStringListener(Withdrawal2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onGetString(String wsid, String result, HttpParams param) {
		if ("getVerifyCode".equals(param.method)) {
			activity.onVerifyCodeResult(result);
		} else if ("getBankName".equals(param.method)) {
			activity.onBankListResult(result);
		} else if ("getAliAccountInfo".equals(param.method)) {
			activity.onAliAccountInfoResult(result);
		} else if ("getBankAccountInfo".equals(param.method)) {
			activity.onBankAccountInfoResult(result);
		} else if ("submitMoneyData".equals(param.method)) {
			activity.onSubmitResult(result);
		} else if ("updateAliAccountInfo".equals(param.method)
				|| "updateBankAccountInfo".equals(param.method)) {
			activity.onConfirmResult(result);
		}
	}
}
