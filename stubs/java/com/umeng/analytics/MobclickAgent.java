/*
 * Stand-in for the Umeng analytics SDK (not served under this package name): it sends nothing,
 * it only logs each call so that the app's page and session tracking runs.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setDebugMode(boolean debug) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onProfileSignIn(String id) {
		Log.d(TAG, "onProfileSignIn " + id);
	}

	public static void onProfileSignOff() {
		Log.d(TAG, "onProfileSignOff");
	}
}
