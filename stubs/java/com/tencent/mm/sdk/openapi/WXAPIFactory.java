/*
 * Stand-in for the WeChat SDK's factory (not served under this package name): hands back a
 * handle that talks to no WeChat client.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
		};
	}
}
