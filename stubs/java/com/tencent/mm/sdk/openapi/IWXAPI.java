/*
 * Stand-in for the WeChat SDK's API handle (not served under this package name). The app only
 * creates it; nothing is called on it.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
