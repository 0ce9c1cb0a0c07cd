package com.lorratix.app.activity.course;

import com.lorratix.app.R;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply that is not in the expected form ends the refresh and is reported to the user.
 */
class AddCourseOtherListener implements HttpHandler.OnOtherMessageListener {

	private final AddCourseActivity activity;

	AddCourseOtherListener(AddCourseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		activity.listView.onRefreshComplete();
		ToastUtil.show(activity, R.string.msg_err_json);
	}
}
