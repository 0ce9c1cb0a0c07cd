/*
 * Landing screen with three entries: a guest path that clears login state and opens
 * ChooseTestActivity, registration in RgsActivity, and login in LoginActivity. onCreate sets a
 * transparent system bar and inflates the layout. It then binds the views before initData makes
 * this activity their click listener.
 */
package com.lorratix.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.activity.course.ChooseTestActivity;
import com.lorratix.app.base.BaseActivity;

import org.brisarex.android.util.AppUtil;

public class HomeActivity extends BaseActivity {
	private Button loginAccountButton;
	private Button registerButton;
	private TextView loginLinkView;

	protected void bindViews() {
		loginAccountButton = (Button) findViewById(R.id.account_btn);
		registerButton = (Button) findViewById(R.id.register_btn);
		loginLinkView = (TextView) findViewById(R.id.login_link);
	}

	@Override
	protected void initData() {
		loginAccountButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginLinkView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_btn:
				// Guest entry. The key token becomes "0_" plus the user id, e.g. "0_42" for id 42.
				// LoginActivity skips prefilling the phone when the token has this prefix, and
				// both login screens can move local course choices stored under it to the real key
				// token.
				session.setLoginStatus(false);
				session.setAutoLogin(false);
				session.setKeyToken("0_" + session.getUserId());
				session.setUsername("");
				startActivity(new Intent(context, ChooseTestActivity.class));
				break;
			case R.id.register_btn:
				startActivity(new Intent(context, RgsActivity.class));
				break;
			case R.id.login_link:
				startActivity(new Intent(context, LoginActivity.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, android.R.color.transparent);

		setContentView(2130903063);
		// bindViews must run before initData, which uses the bound views.
		bindViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("debug_", "bloadcast exit");
	}
}
