/*
 * Small static helpers for strings, images, screen size, logging, QR codes and login.
 * loginAndSaveCookie is the only helper with state: it logs in through one NetWork instance and
 * copies that instance's session cookie into the application and into Constants.OLDCOOKIES.
 */
package lantavia.fame.famecommunity.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvivo.zhihuiyuan.main.MyApplication;

import java.io.InputStream;

import org.apache.http.cookie.Cookie;

/**
 * 工具类
 */
public class Util {

	/**
	 * 字符串有内容时返回true
	 */
	public static boolean isNull(String str) {
		// Returns true only for a non-null string with at least one non-whitespace character, so
		// null, "" and "  " all give false.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and has no alpha channel, so
		// transparent areas of the resource are lost.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static DisplayMetrics getDisplayMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static void wffLog(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * 生成二维码图片
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are laid out row by row at index y × width + x; set modules become
					// opaque black and the rest opaque white, and any exception from encoding
					// returns null.
					pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 登录并保存session的cookie，网页通过Constants.OLDCOOKIES使用同一个会话
	 */
	public static void loginAndSaveCookie(MyApplication application, String url, String user, String pass) {
		NetWork net = new NetWork();
		// Any 11-character user name, such as 13800000001, is taken as a phone number and sent as
		// a mobile login; the reply body is never inspected.
		if (user.length() == 11) {
			net.SubmitLoginMobile(url, user, pass);
		} else {
			net.SubmitLogin(url, user, pass);
		}
		// The cookie must come from the same NetWork instance that logged in, because each
		// instance keeps its own cookie store; if no PHPSESSID cookie came back, nothing is saved.
		for (Cookie cookie : net.client.getCookieStore().getCookies()) {
			if (cookie.getName().equals("PHPSESSID")) {
				application.setCookie(cookie);
				Constants.OLDCOOKIES = cookie.getName() + "=" + cookie.getValue();
			}
		}
	}
}
