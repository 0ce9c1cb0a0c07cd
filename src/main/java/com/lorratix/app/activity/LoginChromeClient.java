package com.lorratix.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorratix.app.util.DialogUtil;

/**
 * Closes the Weibo login's progress dialog once the page has fully loaded.
 */
class LoginChromeClient extends WebChromeClient {

	private final WeiboLoginActivity activity;

	LoginChromeClient(WeiboLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100) {
			DialogUtil.dismissLoading(activity);
		}
	}
}
