/*
 * Stand-in for ShareSDK's one-key share (not served under this package name): it reaches no
 * share platform. show() puts what would be shared (platform, title, text, image URL, link) in
 * a dialog.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

public class OnekeyShare {
	private String platform;
	private String title;
	private String text;
	private String imageUrl;
	private String url;

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setTheme(OnekeyShareTheme theme) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setVenueName(String venueName) {
	}

	public void setVenueDescription(String venueDescription) {
	}

	public void setShareFromQQAuthSupport(boolean support) {
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
	}

	public void show(Context context) {
		new AlertDialog.Builder(context).setTitle("分享到 " + platform)
				.setMessage(title + "\n" + text + "\n" + imageUrl + "\n" + url).setPositiveButton("确定", null).show();
	}
}
