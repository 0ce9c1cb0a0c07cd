package com.lorratix.app.activity.course;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * AddCourseActivity's worker handler. Message 1 (the lesson list was replaced) redraws the list on
 * the main thread.
 */
class CourseHandler extends Handler {

	private final AddCourseActivity activity;

	CourseHandler(AddCourseActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
