/*
 * An empty background step whose only effect is revealing the splash layout on the main thread
 * once the task has run.
 */
package com.lorratix.app.activity.login;

import android.os.AsyncTask;
import android.view.View;

/**
 * Shows the splash picture once the screen is up.
 */
class LoadWelcomeTask extends AsyncTask<Void, Void, Void> {

	private final WelcomeActivity activity;

	LoadWelcomeTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.splashLayout.setVisibility(View.VISIBLE);
	}
}
