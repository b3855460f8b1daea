package com.welrenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载、采样与裁剪
 */
public class BitmapUtil {

	private static final int TIMEOUT = 20000;

	/**
	 * Downloads url into the file at path, creating its folder. Blocks, so it runs off the main
	 * thread. Returns false when the download fails; a partly written file is then removed.
	 */
	public static boolean downloadImage(String url, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return true;
		} catch (IOException e) {
			LogUtil.warnWithThrowable("BitmapUtil", "download failed: " + url, e);
			closeQuietly(out);
			out = null;
			file.delete();
			return false;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight, read
	 * from options filled by a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/** The image at path, sampled down for a 480x800 screen; null when it cannot be decoded. */
	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** The centred square of photo, as used for an avatar; null stays null. */
	public static Bitmap toIconBitmap(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		int size = Math.min(photo.getWidth(), photo.getHeight());
		return Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size);
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
