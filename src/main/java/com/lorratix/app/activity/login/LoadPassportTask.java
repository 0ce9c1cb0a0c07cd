package com.lorratix.app.activity.login;

import android.os.AsyncTask;

/**
 * Makes sure this install has its id (a guest's keytoken and the "mac" of every request).
 */
class LoadPassportTask extends AsyncTask<Void, Void, String> {

	private final WelcomeActivity activity;

	LoadPassportTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
		return activity.session.getUserId();
	}
}
