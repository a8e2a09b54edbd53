/*
 * Stand-in for ShareSDK's one-key share theme (not served under this package name).
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
