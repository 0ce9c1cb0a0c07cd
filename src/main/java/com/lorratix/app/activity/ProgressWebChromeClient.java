package com.lorratix.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorratix.app.util.DialogUtil;

/**
 * Closes the page's progress dialog once the page has fully loaded.
 */
class ProgressWebChromeClient extends WebChromeClient {

	private final WebViewActivity activity;

	ProgressWebChromeClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress >= 100) {
			DialogUtil.dismissLoading(activity);
		}
	}
}
