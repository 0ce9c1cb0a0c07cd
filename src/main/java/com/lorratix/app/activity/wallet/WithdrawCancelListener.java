package com.lorratix.app.activity.wallet;

import android.view.View;

/**
 * The withdrawal not confirmed: the submit button comes back.
 */
class WithdrawCancelListener implements View.OnClickListener {

	private final WithdrawalActivity activity;

	WithdrawCancelListener(WithdrawalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setSubmitEnabled(true);
	}
}
