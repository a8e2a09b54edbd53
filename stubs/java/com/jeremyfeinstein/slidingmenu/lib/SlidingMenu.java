/*
 * Stand-in for the SlidingMenu library (not served as a jar): a small side menu. It takes the
 * activity's content into itself, holds the menu layout behind it on the left, and showMenu()
 * brings the menu out over the content, leaving the behind offset uncovered; a tap on that part
 * closes it. No sliding animation or swipe.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout above;
	private final FrameLayout behind;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		behind.setClickable(true);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
		behind.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
	}

	public void setFadeDegree(float degree) {
	}

	/** 把activity的内容放进菜单的上层 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	/** Without swipes there is nothing for a view to be left out of. */
	public void addIgnoredView(View view) {
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
	}

	private void showContent() {
		behind.setVisibility(View.GONE);
	}

	private boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时点在右侧露出的内容上，关闭菜单
		if (isMenuShowing() && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() - behindOffset) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
