/*
 * Static screen helpers read the default display's width, height and horizontal dpi through the
 * activity's window manager. Another helper sets a view's layout size, treating 0 as "leave this
 * dimension alone".
 */
package com.welrenia.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

/**
 * 传递当前界面的像素等.
 *
 */
public final class WindowPx {
	private WindowPx() {
	}

	/**
	 * 得到当前像素.得到的值0为宽度，1为高度.
	 *
	 * @param activity
	 *            当前界面
	 * @return 得到的值0为宽度，1为高度.
	 */
	public static int[] getWindowPx(Activity activity) {
		final Display display = activity.getWindowManager().getDefaultDisplay();
		// Index 0 is the width and index 1 the height, both in pixels.
		final int[] screenWH = new int[] { display.getWidth(), display.getHeight() };
		return screenWH;
	}

	/**
	 * 设置当前View的宽高属性.传0表示不设置
	 *
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @param viewgroup
	 *            当前view的值
	 */
	public static void setLayoutHeightAndWidth(int width, int height, View viewgroup) {
		ViewGroup.LayoutParams para = viewgroup.getLayoutParams();
		if (para == null) {
			// A view without params gets new ones, where a 0 dimension becomes WRAP_CONTENT
			// instead of being left unset.
			para = new ViewGroup.LayoutParams(width != 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
					height != 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			if (width != 0) {
				para.width = width;
			}
			if (height != 0) {
				para.height = height;
			}
		}
		viewgroup.setLayoutParams(para);
	}
	/**
	 * 当前机子的屏幕分辨率的dpi值.
	 * @param activity
	 * @return	如果为0则说明没有获取到dpi值.
	 */
	public static int getWindowdpi(Activity activity){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// xdpi is a float, so the cast truncates it; for example, 403.4 becomes 403.
		return displayMetrics!=null?(int)displayMetrics.xdpi:0;
	}
}
