package com.welrenia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片上传、下载和本地路径
 */
public class PicManager {

	private static final String TAG = PicManager.class.getSimpleName();
	private static final String UPLOAD_PATH = "file/file_uploadFile";
	private static final int TIMEOUT = 20000;

	private final Context context;
	private AsyncHttpClient uploadClient = null;
	/** Server URL of the last picture uploaded through this instance. */
	private String picUrl;

	public PicManager(Context context) {
		this.context = context;
	}

	/**
	 * Told how an upload ended; both run on the thread that started it.
	 */
	public interface UploadCallback {
		void onUploadSuccess();

		void onUploadFailure();
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * Uploads the file at path. On success its server URL becomes getPicUrl() and is stored in the
	 * preferences under key before onUploadSuccess; a missing file or any failure gives
	 * onUploadFailure.
	 */
	public void uploadPicture(final String key, String path, final UploadCallback callback) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.exists()) {
			callback.onUploadFailure();
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			callback.onUploadFailure();
			return;
		}
		params.put("fileName", file.getName());
		if (uploadClient == null) {
			uploadClient = new AsyncHttpClient();
			uploadClient.setTimeout(TIMEOUT);
		}
		uploadClient.post(ServerConfig.httpBaseUrl + UPLOAD_PATH, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				ResultDataBean bean = null;
				try {
					bean = new Gson().fromJson(response, ResultDataBean.class);
				} catch (JsonParseException e) {
					LogUtil.warnThrowable(TAG, e);
				}
				if (bean != null && bean.getReturn_code() == 0 && bean.getFilePath() != null) {
					picUrl = bean.getFilePath();
					UserPreferences.getInstance(context).getEditor().putString(key, picUrl).commit();
					callback.onUploadSuccess();
				} else {
					callback.onUploadFailure();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				LogUtil.warnThrowable(TAG, error);
				callback.onUploadFailure();
			}
		});
	}

	/** dip to pixels on this device's screen. */
	public static float dipToPx(Context context, float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/** The file path of an image Uri from the gallery, see FileUtils.getPath. */
	public static String getPathFromUri(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}

	/** Same as getPathFromUri. */
	public static String getPath(Context context, Uri uri) {
		return FileUtils.getPath(context, uri);
	}

	/** The file path of the image in a gallery result (before KitKat, a media-store Uri). */
	public static String getPathFromIntent(Context context, Intent data) {
		return data == null ? null : FileUtils.getPath(context, data.getData());
	}

	/** Same as getPathFromIntent. */
	public static String selectImage(Context context, Intent data) {
		return getPathFromIntent(context, data);
	}

	/** Downloads and decodes the image at url; null on any failure. Blocks, so not on the main thread. */
	public static Bitmap loadBitmap(String url) {
		if (url == null) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtil.warnWithThrowable(TAG, "load failed: " + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Same as loadBitmap. */
	public static Bitmap getBitmap(String url) {
		return loadBitmap(url);
	}

	/** Same as loadBitmap. */
	public static Bitmap downloadBitmap(String url) {
		return loadBitmap(url);
	}
}
