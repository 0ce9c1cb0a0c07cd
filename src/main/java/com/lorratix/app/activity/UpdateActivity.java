/*
 * Shows the update screen, whose button is handled by its own UpdateClickListener, so the
 * activity's own onClick does nothing.
 */
package com.lorratix.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorratix.app.R;
import com.lorratix.app.base.BaseActivity;

public class UpdateActivity extends BaseActivity{

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903085);
		((Button)findViewById(R.id.update_btn)).setOnClickListener(new UpdateClickListener(this));
	}
}
