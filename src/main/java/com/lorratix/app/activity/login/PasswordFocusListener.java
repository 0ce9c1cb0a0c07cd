/*
 * When focus leaves the password field, recomputes RgsActivity's passwordValid and has the
 * activity refresh its register button.
 */
package com.lorratix.app.activity.login;

import android.view.View;
import android.widget.EditText;

/**
 * Checks the password again when the input loses focus.
 */
class PasswordFocusListener implements View.OnFocusChangeListener {

	private final RgsActivity activity;

	PasswordFocusListener(RgsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Trims first: "  abc  " counts 3 characters, under the 6 needed. Focus gained is
			// ignored.
			activity.passwordValid = ((EditText) v).getText().toString().trim().length() >= 6;
			activity.updateRegisterButton();
		}
	}
}
