package com.lorratix.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * MainFragment's worker handler. Message 1 (the course list was replaced) redraws the list on the
 * main thread.
 */
class CourseListHandler extends Handler {

	private final MainFragment fragment;

	CourseListHandler(MainFragment fragment, Looper looper) {
		super(looper);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && fragment.activity != null) {
			fragment.activity.runOnUiThread(new Runnable() {
				public void run() {
					fragment.courseAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
