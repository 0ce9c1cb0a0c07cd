package com.lorratix.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorratix.app.util.DialogUtil;

/**
 * Links open inside the page's WebView; the progress dialog closes when a page has finished.
 */
class CustomWebViewClient extends WebViewClient {

	private final WebViewActivity activity;

	CustomWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DialogUtil.dismissLoading(activity);
	}
}
