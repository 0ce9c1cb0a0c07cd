/*
 * Writes each change of SettingFragment's notification switch to the session through
 * setNotificationEnabled, so the stored setting follows every toggle as it happens.
 */
package com.lorratix.app.activity;

import android.widget.CompoundButton;

/**
 * Keeps the notification switch's state in the session.
 */
class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final SettingFragment fragment;

	NotificationSwitchListener(SettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.session.setNotificationEnabled(isChecked);
	}
}
