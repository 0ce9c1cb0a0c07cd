/*
 * Sets ResetActivity's passwordValid from the field's text when that field loses focus, then
 * refreshes the submit button; gaining focus changes nothing.
 */
package com.lorratix.app.activity.login;

import android.view.View;
import android.widget.EditText;

/**
 * Checks the new password again when the input loses focus.
 */
class ResetPasswordFocusListener implements View.OnFocusChangeListener {

	private final ResetActivity activity;

	ResetPasswordFocusListener(ResetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// The view is cast to EditText, so this listener must be set on one.
			activity.passwordValid = ((EditText) v).getText().toString().trim().length() >= 6;
			activity.updateSubmitButton();
		}
	}
}
