package com.lorratix.app.activity.login;

import android.content.DialogInterface;

/**
 * Skipping an optional update goes on as if there were none.
 */
class UpdateCancelListener implements DialogInterface.OnClickListener {

	private final WelcomeActivity activity;

	UpdateCancelListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.routeNext();
	}
}
