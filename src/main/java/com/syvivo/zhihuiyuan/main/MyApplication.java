/*
 * Holds one HTTP cookie for the whole application process, set and read through a getter and
 * setter.
 */
package com.syvivo.zhihuiyuan.main;

import android.app.Application;

import org.apache.http.cookie.Cookie;

public class MyApplication extends Application {
	Cookie cookie;

	public Cookie getCookie() {
		return cookie;
	}

	public void setCookie(Cookie cookie) {
		this.cookie = cookie;
	}
}
