/*
 * Shows a page bundled under assets/newApp in a WebView, chosen by the intent's "tag" extra. A
 * JavaScriptObject registered as "myObj" lets the page close this activity, open other screens or
 * read the server address. showWebView builds the page URL and its query from Constants, based on
 * tag and the "pre" extra, and in most cases resets the cookie store before loading. onDestroy
 * tears the WebView down.
 */
package com.syvivo.zhihuiyuan.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvivo.zhihuiyuan.R;
import com.syvivo.zhihuiyuan.my.Booking_activity;
import com.syvivo.zhihuiyuan.my.Pre_booking_service;

import lantavia.fame.famecommunity.Utils.Constants;

public class JSAndroidActivity extends Activity {
	private long exitTime = 0;
	private Activity mActivity = null;
	private WebView mWebView = null;
	/**
	 * Asset file name taken from the intent; it selects both the page and which URL form is built.
	 */
	private String tag;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.web_activity);
		showWebView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void showWebView() {
		try {
			mWebView = (WebView) this.findViewById(R.id.web_view);
			webSettings = mWebView.getSettings();
			mWebView.getSettings().setAllowFileAccess(true);
			// 如果访问的页面中要与Javascript交互，则web view必须设置支持Javascript
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setDatabaseEnabled(true);
			mWebView.addJavascriptInterface(new JavaScriptObject(this), "myObj");
			Intent i = getIntent();
			Bundle bundle = i.getExtras();
			String url;
			// Missing extras throw here, and the catch below leaves the WebView blank.
			tag = bundle.getString("tag");
			// A missing tag, or one with a ".." path part, returns before loadUrl, so nothing is
			// shown.
			if (tag == null || !isInsideAssetFolder(tag))
				return;
			// A missing "pre" reads as 0, which falls through to the generic branch.
			int pre = bundle.getInt("pre");
			if (tag.equals("Reservation.html") && pre == 2) {// 首页html跳到预约服务
				// Only this branch passes Constants.TOKEN in the query and requests the check
				// action.
				url = "file:///android_asset/newApp/" + tag + "?action=check&token=" + Constants.TOKEN;
				String nCookie = "PHPSESSID=" + Constants.SESSION_ID;
				synCookies(this, url, nCookie);
			} else if (tag.equals("Reservation.html") && pre == 1) {// 首页html跳到预约服务
				String id = bundle.getString("id");
				// An 11-character user is sent as uphone, anything else as uname. This branch does
				// no cookie sync, so cookies from earlier pages are kept.
				if (Constants.USER.length() == 11)
					url = "file:///android_asset/newApp/" + tag + "?eid=" + Constants.EID + "&uphone=" + Constants.USER
							+ "&upwd=" + Constants.PASSWORD;
				else
					url = "file:///android_asset/newApp/" + tag + "?eid=" + Constants.EID + "&uname=" + Constants.USER
							+ "&upwd=" + Constants.PASSWORD;
			} else {
				if (Constants.USER.length() == 11)
					url = "file:///android_asset/newApp/" + tag + "?uphone=" + Constants.USER + "&upwd="
							+ Constants.PASSWORD;
				else
					url = "file:///android_asset/newApp/" + tag + "?uname=" + Constants.USER + "&upwd="
							+ Constants.PASSWORD;
				String nCookie = Constants.SESSION_ID;
				synCookies(this, url, nCookie);
			}
			mWebView.loadUrl(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rejects the page if any path segment, or any backslash-separated piece of one, equals "..".
	 * For example, "a\..\b.html" splits into "a", "..", "b.html" and is refused.
	 */
	private static boolean isInsideAssetFolder(String page) {
		for (String segment : Uri.parse("file:///android_asset/newApp/" + page).getPathSegments()) {
			for (String part : segment.split("\\\\")) {
				if (part.equals(".."))
					return false;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null)
			try {
				// Clears the content, child views and history before destroy; the catch lets
				// onDestroy finish even if the WebView is already unusable.
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				mWebView.removeAllViews();
				mWebView.clearHistory();
				mWebView.destroy();
			} catch (Exception e) {
				System.out.println("后台no kills");
			}
	}

	/**
	 * Wipes every stored cookie, session cookies included, then stores Constants.OLDCOOKIES for
	 * url and flushes through CookieSyncManager. Each call therefore replaces whatever cookies
	 * earlier pages left.
	 */
	public void synCookies(Context context, String url, String cookies) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();

		cookieManager.setCookie(url, Constants.OLDCOOKIES);
		CookieSyncManager.getInstance().sync();
		Log.i("ceshi", "cookies synced");
	}

	public class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context mContxt) {
			this.mContxt = mContxt;
		}

		@SuppressWarnings("unused")

		@JavascriptInterface
		public void HtmlcallJavaHome() {
			Log.i("ceshi", "JS 回调了222");
			JSAndroidActivity.this.finish();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void HtmlcallAndroidPlan() {
			JSAndroidActivity.this.finish();
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void HtmlcallJavaPlan() {
			// Opens Booking_activity and then finishes, so going back does not return to this
			// page.
			Intent it = new Intent();
			it.setClass(JSAndroidActivity.this, Booking_activity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(it);
			JSAndroidActivity.this.finish();

		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void HtmlcallJavaService() {
			Intent it = new Intent();
			it.setClass(JSAndroidActivity.this, Pre_booking_service.class);
			startActivity(it);
			JSAndroidActivity.this.finish();
		}

		// 网页与应用使用同一个服务器地址
		@JavascriptInterface
		public String getServer() {
			return Constants.SERVER;
		}

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void HtmlcallJavaMy() {
			// Opens MainActivity with a back value of 3 in its extras, then closes this page.
			Intent it = new Intent();
			it.setClass(JSAndroidActivity.this, MainActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("back", 3);
			it.putExtras(bundle);
			startActivity(it);
			JSAndroidActivity.this.finish();
		}
	}
}
