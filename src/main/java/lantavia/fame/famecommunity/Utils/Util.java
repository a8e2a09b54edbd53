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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 工具类
 */
public class Util {

	/**
	 * 字符串有内容时返回true
	 */
	public static boolean isNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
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
	public static void HttpPostDataTestList(MyApplication application, String url, String user, String pass) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair(user.length() == 11 ? "mobile" : "username", user));
			params.add(new BasicNameValuePair("password", pass));
			if (user.length() == 11) {
				params.add(new BasicNameValuePair("type", "mobile"));
			}
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			EntityUtils.toString(client.execute(post).getEntity());
			for (Cookie cookie : client.getCookieStore().getCookies()) {
				if (cookie.getName().equals("PHPSESSID")) {
					application.setCookie(cookie);
					Constants.OLDCOOKIES = cookie.getName() + "=" + cookie.getValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
