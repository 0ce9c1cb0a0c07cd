package com.lorratix.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorratix.app.util.DialogUtil;

/**
 * The Weibo authorize page ends on the app's redirect url with "code": that code is handed back
 * to the caller as the "code" extra and the page closes. Other links load in place.
 */
class LoginWebViewClient extends WebViewClient {

	private static final String REDIRECT_URL = "http://www.app.example/weibo/ok.html";

	private final WeiboLoginActivity activity;

	LoginWebViewClient(WeiboLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(REDIRECT_URL)) {
			Intent data = new Intent();
			data.putExtra("code", Uri.parse(url).getQueryParameter("code"));
			activity.setResult(Activity.RESULT_OK, data);
			DialogUtil.dismissLoading(activity);
			activity.finish();
			return true;
		}
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		DialogUtil.dismissLoading(activity);
	}
}
