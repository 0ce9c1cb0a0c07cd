package com.lorratix.app.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorratix.app.activity.login.HomeActivity;

/**
 * Logging out: the account is forgotten, the app is a guest again ("0_" keytoken) and the home
 * screen opens in place of the course list.
 */
class ConfirmLogoutListener implements DialogInterface.OnClickListener {

	private final SettingFragment fragment;

	ConfirmLogoutListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		fragment.session.setLoginStatus(false);
		fragment.session.setAutoLogin(false);
		fragment.session.setAuthorized(false);
		fragment.session.setUsername("");
		fragment.session.setPassword("");
		fragment.session.setToken("");
		fragment.session.setKeyToken("0_" + fragment.session.getUserId());
		fragment.activity.startActivity(new Intent(fragment.activity, HomeActivity.class));
		fragment.activity.finish();
	}
}
