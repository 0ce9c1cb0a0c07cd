/*
 * When focus leaves the field, recomputes LoginActivity's passwordValid from the trimmed text and
 * has the activity refresh its login button.
 */
package com.lorratix.app.activity.login;

import android.view.View;
import android.widget.EditText;

/**
 * Checks the password again when the input loses focus.
 */
class LoginPasswordFocusListener implements View.OnFocusChangeListener {

	private final LoginActivity activity;

	LoginPasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Trims first: "  abc  " counts 3 characters, under the 6 needed. Focus gained is
			// ignored.
			activity.passwordValid = ((EditText) v).getText().toString().trim().length() >= 6;
			activity.updateLoginButton();
		}
	}
}
