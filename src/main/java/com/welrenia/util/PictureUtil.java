package com.welrenia.util;

import android.graphics.Bitmap;

/**
 * Older name of BitmapUtil's download and sampling helpers.
 */
public class PictureUtil {

	public static boolean downloadImage(String url, String path) {
		return BitmapUtil.downloadImage(url, path);
	}

	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtil.getSmallBitmap(path);
	}
}
