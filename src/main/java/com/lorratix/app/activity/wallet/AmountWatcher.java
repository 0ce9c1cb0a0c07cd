package com.lorratix.app.activity.wallet;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * An amount above zero is valid; the balance is checked on submit. The submit button follows once the account type is chosen.
 */
class AmountWatcher implements TextWatcher {

	private final Withdrawal2Activity activity;

	AmountWatcher(Withdrawal2Activity activity) {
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
		activity.amountValid = s.toString().trim().matches("\\d+(\\.\\d*)?|\\.\\d+")
				&& Float.parseFloat(s.toString().trim()) > 0;
		if (activity.accountType != null) {
			activity.updateSubmitState();
		}
	}
}
