package com.lorratix.app.activity.wallet;

import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;

/**
 * The answer to a bill query: the waiting dialog closes.
 */
class BillQueryCallback implements BCCallback {

	private final ChecksumActivity activity;

	BillQueryCallback(ChecksumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void done(BCResult result) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.progressDialog.dismiss();
			}
		});
	}
}
