/*
 * A Gallery for the home banner that forwards each selection to an ItemChange callback, plus a
 * static helper that paints the row of page dots shown beside it. The two meet only through the
 * caller, which redraws the dots with drawPoint when change reports a new position.
 */
package com.syvivo.zhihuiyuan.customhomegallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 首页广告位：选中项改变时通知ItemChange
 */
@SuppressWarnings("deprecation")
public class CustomHomeGallery extends Gallery {

	public interface ItemChange {
		void change(int position);
	}

	public CustomHomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemChanged(final ItemChange itemChange) {
		// Installs the only selection listener and replaces any listener set earlier; clearing the
		// selection reports nothing.
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				itemChange.change(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 画一排圆点，当前位置用第一个图片，其余用第二个，圆点间隔一个圆点宽
	 */
	public static Bitmap drawPoint(int size, int current, Context context, int currentRes, int otherRes,
			int pointSize) {
		Bitmap current_point = BitmapFactory.decodeResource(context.getResources(), currentRes);
		Bitmap other_point = BitmapFactory.decodeResource(context.getResources(), otherRes);
		// The width leaves a one-dot gap between dots, so 3 dots of 10 px give 10 × (2 × 3 − 1) =
		// 50 px, with dots at x = 0, 20 and 40; the max keeps the width at least 1 when size is 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pointSize * (2 * size - 1)), pointSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < size; i++) {
			Rect dst = new Rect(2 * i * pointSize, 0, 2 * i * pointSize + pointSize, pointSize);
			// A null source rect scales each whole resource into the pointSize square, and a
			// current outside 0..size−1 draws every dot with the other image.
			canvas.drawBitmap(i == current ? current_point : other_point, null, dst, null);
		}
		return bitmap;
	}
}
