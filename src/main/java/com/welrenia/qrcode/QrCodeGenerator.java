/*
 * Turns a string into a square QR code bitmap with ZXing, drawing set modules opaque black on a
 * transparent background.
 */
package com.welrenia.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

/**
 * 二维码生成类
 */
public final class QrCodeGenerator {

	private static final int COLOR_BLACK = 0xff000000;

	public static Bitmap encodeToBitmap(String sb, int dimen)
			throws WriterException {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// UTF-8 lets non-ASCII text, such as Chinese characters, be encoded.
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix matrix = new MultiFormatWriter().encode(sb,
				BarcodeFormat.QR_CODE, dimen, dimen, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Java fills a new array with zeros, and 0 in ARGB_8888 is fully transparent, so only dark
		// modules need writing.
		int[] pixels = new int[width * height];
		// 下面这里按照二维码的算法，逐个生成二维码的图片，
		// 两个for循环是图片横列扫描的结果
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					// Row-major index: in a matrix 200 wide, x 3 and y 2 land at 403.
					pixels[y * width + x] = COLOR_BLACK;
				}
			}
		}
		Bitmap qrCodeBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		qrCodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return qrCodeBitmap;
	}

}
