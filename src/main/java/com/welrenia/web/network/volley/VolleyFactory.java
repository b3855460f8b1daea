package com.welrenia.web.network.volley;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class VolleyFactory {
	private static final String DEFAULT_CACHE_DIR = "volley";

	private VolleyFactory() {
	}

	public static RequestQueue newRequestQueue(Context context, int diskCacheSize,
			HttpStack stack) {
		File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (stack == null) {
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new HurlStack();
			} else {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
				stack = new HttpClientStack(client);
			}
		}

		BasicNetwork network = new BasicNetwork(
				stack);

		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir,
				diskCacheSize), network);
		queue.start();

		return queue;
	}

	/**
	 * Creates a started request queue with the default network stack.
	 * 
	 * @param context
	 *            A {@link Context} to use for creating the cache dir.
	 * @param diskCacheSize
	 *            Maximum size of the disk cache in bytes.
	 * @return A started {@link RequestQueue} instance.
	 */
	public static RequestQueue newRequestQueue(Context context, int diskCacheSize) {
		return newRequestQueue(context, diskCacheSize, null);
	}
}
