package com.lorratix.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorratix.app.R;
import com.lorratix.app.base.BaseActivity;

import org.brisarex.android.util.AppUtil;

/**
 * Shown by the splash on the first open and after an update: what this version brings, then on
 * to the home screen.
 */
public class WhatsNewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, android.R.color.transparent);
		setContentView(R.layout.activity_whats_new);
		findViewById(R.id.whats_new_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.whats_new_start:
				startActivity(new Intent(context, HomeActivity.class));
				hideSoftInput();
				finish();
				break;
			default:
				break;
		}
	}
}
