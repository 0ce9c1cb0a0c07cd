package com.lorratix.app.activity;

import com.lorratix.app.R;
import com.lorratix.app.util.DialogUtil;
import com.lorratix.app.util.ToastUtil;

import org.brisarex.android.http.HttpHandler;
import org.brisarex.android.http.HttpParams;

/**
 * A reply of MainFragment's requests that is not in the expected form: the waiting dialog and
 * the refresh stop and the user is told.
 */
class OnOtherMessageListener implements HttpHandler.OnOtherMessageListener {

	private final MainFragment fragment;

	OnOtherMessageListener(MainFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onOtherMessage(String wsid, String msg, HttpParams param) {
		DialogUtil.dismissLoading(fragment.activity);
		fragment.courseListView.stopRefresh();
		ToastUtil.show(fragment.activity, R.string.msg_err_json);
	}
}
