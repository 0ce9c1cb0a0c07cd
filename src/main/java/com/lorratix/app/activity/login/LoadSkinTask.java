/*
 * Does no background work; its one effect, in onPostExecute on the main thread, is setting up
 * WelcomeActivity's shared ImageLoader with the default configuration.
 */
package com.lorratix.app.activity.login;

import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Readies the image loader that the screens after the splash load their pictures with.
 */
class LoadSkinTask extends AsyncTask<Void, Void, Void> {

	private final WelcomeActivity activity;

	LoadSkinTask(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		ImageLoader imageLoader = activity.imageLoader;
		// The check lets this task run more than once without configuring the shared loader a
		// second time.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
	}
}
