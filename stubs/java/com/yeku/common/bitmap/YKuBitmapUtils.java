/*
 * Stand-in for the YKu image loader (not served anywhere): loads the image at the URL on a
 * worker thread and sets it on the view from the main thread, keeping loaded images in memory.
 */
package com.yeku.common.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class YKuBitmapUtils {
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static YKuBitmapUtils create(Context context) {
		return new YKuBitmapUtils();
	}

	public void display(final ImageView view, final String url) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				view.setImageBitmap(cache.get(url));
				return;
			}
		}
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap == null) {
						return;
					}
					synchronized (cache) {
						cache.put(url, bitmap);
					}
					handler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
