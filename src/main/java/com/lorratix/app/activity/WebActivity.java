/*
 * Shows either a remote page or a supplied HTML snippet in a WebView, under a title bar and above
 * a progress bar. The "url" extra takes priority and is loaded after passing through
 * ApiBase.rewrite. Otherwise the "adText" HTML is run through ScreenUtils.replaceWidth with the
 * screen width in dp. It is then loaded against a rewritten base URL, which is what relative links
 * in the snippet resolve against. A WebChromeClient drives the progress bar and hides it when
 * loading reaches 100.
 */
package com.lorratix.app.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorratix.app.R;
import com.lorratix.app.utils.ScreenUtils;
import com.lorratix.app.utils.Utils;
import com.lorratix.baselib.http.ApiBase;

public class WebActivity extends AppCompatActivity {
    /**
     * Cached in onCreate so that initView can read the title, url and adText extras.
     */
    private Intent intent;
    private RelativeLayout rl_web_back;
    private TextView tv_web_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        intent = getIntent();
        initView();
    }

    private void initView() {
        rl_web_back = (RelativeLayout) findViewById(R.id.rl_web_back);
        rl_web_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_web_title = (TextView) findViewById(R.id.tv_web_title);
        // The title is optional; without it the layout's own title text stays.
        if (intent.getStringExtra("title") != null) {
            tv_web_title.setText(intent.getStringExtra("title"));
        }

        WebView wv_home = (WebView) findViewById(R.id.wb_web);
        assert wv_home != null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv_home.getSettings().setJavaScriptEnabled(true);//支持js
        } else {
            wv_home.removeJavascriptInterface("searchBoxJavaBridge_");//防止js接口漏洞
        }
        wv_home.getSettings().setAllowFileAccess(true);// 设置允许访问文件数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_home.getSettings().setDisplayZoomControls(false);//隐藏WebView的缩放控件
        }
        wv_home.getSettings().setSupportMultipleWindows(true);//支持多窗口
        wv_home.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        wv_home.getSettings().setAppCacheEnabled(true);//设置webView是否应该缓存,默认是false
        wv_home.getSettings().setBuiltInZoomControls(true);//设置内置的缩放控件
        wv_home.getSettings().setSupportZoom(true);//支持缩放
        wv_home.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // When neither extra is present, nothing is loaded and the page stays blank.
        if (intent.getStringExtra("url") != null) {
            wv_home.loadUrl(ApiBase.rewrite(intent.getStringExtra("url")));
        } else if (intent.getStringExtra("adText") != null) {
            wv_home.loadDataWithBaseURL(ApiBase.rewrite("http://203.0.113.2/"),
                    ScreenUtils.replaceWidth(intent.getStringExtra("adText"), Utils.px2dp(getApplicationContext(), Utils.getScreenWidth(getApplicationContext())) , false, 1), "text/html", "utf-8", null);
        }
        // Declared final because the anonymous WebChromeClient below captures it.
        final ProgressBar pb_wbProgress = (ProgressBar) findViewById(R.id.pb_wbProgress);
        wv_home.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 页面加载完成，隐藏进度条
                if (newProgress == 100) {
                    pb_wbProgress.setVisibility(View.GONE);
                } else {
                    // Any value below 100 makes the bar visible again, so a new navigation shows
                    // it once more after an earlier load hid it.
                    pb_wbProgress.setVisibility(View.VISIBLE);
                    pb_wbProgress.setProgress(newProgress);//设置进度值
                }
            }
        });
    }
}
