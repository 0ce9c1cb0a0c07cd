/*
 * Settings screen showing the username, a notification switch, and about, privacy and logout
 * entries. On each resume, refreshLoginState sets up the username click and the logout button from
 * the session's login state, and sets the switch from the stored notification flag. Logout goes
 * through a confirmation dialog whose two buttons use their own listeners. The back button asks
 * the host CourseListActivity to toggle its menu.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.login.LoginActivity;
import com.lorratix.app.base.BaseFragment;

public class SettingFragment extends BaseFragment{
	
	private LinearLayout backButton;

	private TextView usernameText;
	private CheckBox notificationCheckBox;
	private RelativeLayout aboutItem;
	private RelativeLayout privacyItem;
	private Button logoutButton;
	private CourseListActivity hostActivity;

	private void showLogoutDialog() {
		// The dialog cannot be cancelled, so it closes only through the confirm or cancel
		// listener.
		new AlertDialog.Builder(activity).setTitle(2131099720)
				.setMessage(2131099833)
				.setCancelable(false)
				.setPositiveButton(2131099670, new ConfirmLogoutListener(this))
				.setNegativeButton(2131099672, new CancelLogoutListener(this)).create().show();
		}
	
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		privacyItem.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		notificationCheckBox.setOnCheckedChangeListener(new NotificationSwitchListener(this));		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(2130903083, container, false);
	
		findViews(view);
		bindListeners();
		
		return view;
	}

	/**
	 * Runs on every resume. After login the username listener is removed.
	 */
	protected void refreshLoginState() {
		// Logged in: the username is shown, its click is removed, and logout is enabled and shown.
		// Logged out: a prompt opens the login screen and the logout button is disabled and
		// hidden.
		if (session.isLoginStatue()) {
			usernameText.setText(session.getUsername());
			usernameText.setOnClickListener(null);
			
			logoutButton.setEnabled(true);
			logoutButton.setVisibility(View.VISIBLE);
		} else {
			usernameText.setText(2131099826);
			usernameText.setOnClickListener(this);
			
			logoutButton.setEnabled(false);
			logoutButton.setVisibility(View.GONE);
		}
		
		// set notification state
		if(session.isNotificationEnabled()){
			// The switch follows the session flag; setting it may also fire
			// NotificationSwitchListener, since that listener is bound in onCreateView.
			notificationCheckBox.setChecked(true);
		}else{
			notificationCheckBox.setChecked(false);
		}		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires a CourseListActivity host, which onClick uses for toggleMenu.
		hostActivity = (CourseListActivity) activity;
	}

	protected void findViews(View view) {
		backButton = (LinearLayout) view.findViewById(R.id.btn_back);
		usernameText = (TextView) view.findViewById(R.id.username);

		notificationCheckBox = (CheckBox) view.findViewById(R.id.notification_switch);
		aboutItem = (RelativeLayout) view.findViewById(R.id.about_item);
		privacyItem = (RelativeLayout) view.findViewById(R.id.pivacy_item);
		logoutButton = (Button) view.findViewById(R.id.logout_button);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// refresh login state
		refreshLoginState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_back:
				hostActivity.toggleMenu();
				break;
			case R.id.username:
				// Reached only while logged out, because refreshLoginState removes this listener
				// after login.
				Intent intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("from", "intent_from_home");
				activity.startActivity(intent);
				break;
			case R.id.about_item:
				Intent aboutIntent = new Intent(activity, AboutActivity.class);
				activity.startActivity(aboutIntent);				
				break;
			case R.id.logout_button:
				showLogoutDialog();
				break;
			default:
				break;
		}
	}
}
