/*
 * Shows the page named by the launching intent's weburl extra in a WebView with JavaScript turned
 * on.
 */
package com.syvivo.zhihuiyuan.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvivo.zhihuiyuan.R;

/**
 * 广告位链接页：显示广告的weburl
 */
public class HomeActivity extends Activity {
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app; without extras, nothing is loaded.
		mWebView.setWebViewClient(new WebViewClient());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mWebView.loadUrl(bundle.getString("weburl"));
		}
	}
}
