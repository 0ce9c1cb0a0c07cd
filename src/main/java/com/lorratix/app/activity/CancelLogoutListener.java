/*
 * Handles the negative button of SettingFragment's logout dialog: it only dismisses the dialog and
 * leaves the session as it is.
 */
package com.lorratix.app.activity;

import android.content.DialogInterface;

/**
 * Staying logged in: the dialog closes.
 */
class CancelLogoutListener implements DialogInterface.OnClickListener {

	private final SettingFragment fragment;

	CancelLogoutListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
