/*
 * Sets RgsActivity's passwordValid from the password text after every edit, then has the activity
 * recompute its register button from the flags.
 */
package com.lorratix.app.activity.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Six or more characters make the password valid.
 */
class PasswordTextWatcher implements TextWatcher {

	private final RgsActivity activity;

	PasswordTextWatcher(RgsActivity activity) {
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
		// The text is trimmed first, so " abc12 " counts 5 characters and fails.
		activity.passwordValid = s.toString().trim().length() >= 6;
		activity.updateRegisterButton();
	}
}
