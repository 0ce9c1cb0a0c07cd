/*
 * After every edit, recomputes LoginActivity's phoneValid and has the activity refresh its login
 * button from its flags.
 */
package com.lorratix.app.activity.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * An 11-digit phone number makes the phone input valid.
 */
class LoginPhoneWatcher implements TextWatcher {

	private final LoginActivity activity;

	LoginPhoneWatcher(LoginActivity activity) {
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
		// Only the trimmed length is checked: exactly 11 characters pass, while 10 or 12 fail.
		activity.phoneValid = s.toString().trim().length() == 11;
		activity.updateLoginButton();
	}
}
