/*
 * Closes the dialog and then finishes WelcomeActivity.
 */
package com.lorratix.app.activity.login;

import android.content.DialogInterface;

/**
 * Declining a forced update leaves the app.
 */
class ForceUpdateExitListener implements DialogInterface.OnClickListener {

	private final WelcomeActivity activity;

	ForceUpdateExitListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed before finish, so the dialog is not left on a closing activity.
		dialog.dismiss();
		activity.finish();
	}
}
