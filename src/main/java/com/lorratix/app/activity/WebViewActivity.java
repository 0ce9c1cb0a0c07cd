/*
 * Full-screen web page viewer. It reads a title and a URL from the launching intent, runs the URL
 * through ApiBase.rewrite, and loads it with JavaScript and zoom enabled. Progress and page events
 * go to ProgressWebChromeClient and CustomWebViewClient, and a progress dialog is shown just
 * before loading starts. The WebView is paused and resumed with the activity and destroyed in
 * onDestroy.
 */
package com.lorratix.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.base.BaseActivity;
import com.lorratix.app.util.DialogUtil;
import com.lorratix.baselib.http.ApiBase;

import org.brisarex.android.util.AppUtil;
import org.brisarex.android.util.LogUtil;

public class WebViewActivity extends BaseActivity{
	
	@SuppressWarnings("unused")
	private final static String TAG = LogUtil.makeLogTag(WebViewActivity.class);

	private WebView webView = null;
	
	private TextView titleText;
	private LinearLayout backButton;

	protected void findViews() {
		backButton = (LinearLayout) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.label_title);
		webView = (WebView)findViewById(R.id.web_view);
	}
	
	/**
	 * Expects the extras "title" and "url"; the URL is not used as given but passed through
	 * ApiBase.rewrite before loading.
	 */
	protected void setupWebView() {
		String url;
		
		//设置标题
		titleText.setText(getIntent().getStringExtra("title"));
		//设置文章内容url
		url = getIntent().getStringExtra("url");
		//设置webview参数
		webView.getSettings().setJavaScriptEnabled(true);
		// Enables pinch zoom and makes pages without a declared charset decode as UTF-8.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// set listeners
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
		webView.setWebViewClient(new CustomWebViewClient(this));
		//进度提示窗
		DialogUtil.showProgress(context, 2131099880);

		// Loading starts last, after the clients are attached, so their callbacks see the whole
		// load.
		webView.loadUrl(ApiBase.rewrite(url));		
	}

	protected void bindListeners() {
		backButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_back:
				hideSoftInput();
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The system bar is set up before setContentView; findViews must then run before
		// setupWebView, which uses the title view and the WebView.
		AppUtil.initSystemBar((Activity) context, 2131230742);
		setContentView(2130903041);

		findViews();
		setupWebView();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the WebView's resources when the activity ends.
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The page is paused here and resumed in onResume, so the loaded url is kept.
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes page activity that onPause suspended, such as timers and scripts.
		if (webView != null) {
			webView.onResume();
		}
	}
}
