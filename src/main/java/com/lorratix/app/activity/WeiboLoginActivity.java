/*
 * Hosts a WebView that opens the Weibo OAuth2 authorize page in its mobile layout, with a progress
 * dialog shown as loading starts. onCreate sets up the system bar and layout, then finds the
 * views, configures the WebView with JavaScript, zoom, UTF-8 text and login-specific chrome and
 * page clients, and wires the back area. The WebView is paused, resumed and destroyed along with
 * the activity. The on-screen back area and the hardware back key both go through cancelLogin,
 * which shows a confirmation dialog instead of closing the screen.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorratix.app.R;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.DialogUtil;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.LogUtil;

public class WeiboLoginActivity extends BaseActivity {
	private static final String logTag = LogUtil
			.makeLogTag(WeiboLoginActivity.class);

	private LinearLayout backLayout;

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.initSystemBar((Activity) context, 2131230742);
		setContentView(R.layout.activity_weibo_login);

		initViews();
		initWebView();
		setListeners();
	}

	/**
	 * Hides the keyboard first, then hands leaving the screen to DialogUtil's exit dialog rather
	 * than calling finish here.
	 */
	private void cancelLogin() {// 取消登录
		hideSoftInput();
		DialogUtil.showExitDialog((Activity) context, R.string.dialog_login_cancel_title);
	}

	protected void initViews() {
		backLayout = (LinearLayout) findViewById(2131427342);
		webView = (WebView) findViewById(R.id.auth_webview);
	}

	protected void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		
		webView.setWebChromeClient(new LoginChromeClient(this));
		webView.setWebViewClient(new LoginWebViewClient(this));
		
		DialogUtil.showProgressDialog(context, R.string.dialog_weibo_login_title);
		
		String url = "https://api.weibo.com/oauth2/authorize?client_id=YOUR_WEIBO_CLIENT_ID&redirect_uri=http://www.app.example/weibo/ok.html&display=mobile";
		webView.loadUrl(url);
	}

	protected void setListeners() {
		backLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 2131427342:
			cancelLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that arrives before initViews has found the WebView.
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView suspends the login page when the screen is left; it is resumed in
		// onResume so the authorize page stays usable.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so the activity cannot close without going through
		// the cancel dialog.
		case KeyEvent.KEYCODE_BACK:
			cancelLogin();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
