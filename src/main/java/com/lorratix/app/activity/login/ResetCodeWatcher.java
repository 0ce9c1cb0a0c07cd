package com.lorratix.app.activity.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Any entered code makes the code input valid; it is compared with the sent one on submit.
 */
class ResetCodeWatcher implements TextWatcher {

	private final ResetActivity activity;

	ResetCodeWatcher(ResetActivity activity) {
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
		activity.codeValid = s.toString().trim().length() > 0;
		activity.updateSubmitButton();
	}
}
