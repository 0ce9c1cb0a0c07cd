package com.lorratix.app.activity.wallet;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A non-empty Alipay account is valid. The submit button follows once the account type is chosen.
 */
class AlipayAccountWatcher implements TextWatcher {

	private final Withdrawal2Activity activity;

	AlipayAccountWatcher(Withdrawal2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.alipayAccountValid = s.toString().trim().length() > 0;
		if (activity.accountType != null) {
			activity.updateSubmitState();
		}
	}
}
