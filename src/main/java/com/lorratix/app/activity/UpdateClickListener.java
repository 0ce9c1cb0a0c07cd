/*
 * Builds a market: URI from the activity's package name and opens it with a view intent.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Update" opens the app's page in the app market.
 */
class UpdateClickListener implements View.OnClickListener {

	private final UpdateActivity activity;

	UpdateClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		// NEW_TASK lets the store screen open in its own task instead of this activity's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
