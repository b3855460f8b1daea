package com.welrenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 本地图片的解码、旋转与压缩
 */
public class BitmapUtils {

	/**
	 * Decodes the file at path through its file descriptor, sampled down to about width x height.
	 * Null when the file cannot be read or decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFd(String path, int width, int height) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
			options.inSampleSize = BitmapUtil.calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFileDescriptor(in.getFD(), null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/** Same as decodeSampledBitmapFromFd. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		return decodeSampledBitmapFromFd(path, width, height);
	}

	/** The rotation in degrees (0, 90, 180 or 270) that the photo's EXIF orientation asks for. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** Same as readPictureDegree. */
	public static int readImageOrientation(String path) {
		return readPictureDegree(path);
	}

	/** bitmap turned clockwise by degree; the same bitmap when degree is 0. */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		if (degree == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Same as rotateBitmap. */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		return rotateBitmap(degree, bitmap);
	}

	/** Same as rotateBitmap, with the degree from readImageOrientation. */
	public static Bitmap applyOrientation(int degree, Bitmap bitmap) {
		return rotateBitmap(degree, bitmap);
	}

	/** The bitmap as PNG bytes (e.g. a share thumbnail); recycles it afterwards when asked. */
	public static byte[] toByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** Same as toByteArray. */
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
		return toByteArray(bitmap, needRecycle);
	}
}
