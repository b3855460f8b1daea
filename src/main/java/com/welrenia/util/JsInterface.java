package com.welrenia.util;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.JavascriptInterface;

import com.welrenia.application.PKMApplication;

/**
 * The services page's bridge "JSInterface2": it reads the login state and the device's last known
 * location, and passes the page's retry button on to the host.
 */
public class JsInterface {

	private static final String TAG = JsInterface.class.getSimpleName();

	/** Told, on the main thread, when the page asks to fetch the state and location again. */
	public interface JsCallback {
		void onRetry();
	}

	private final Activity activity;
	private final JsCallback callback;

	public JsInterface(Activity activity, JsCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/** The logged-in user's id, 0 when nobody is logged in. */
	@JavascriptInterface
	public int getStatus() {
		return PKMApplication.getCurrentUserId();
	}

	/** The last known position as "latitude=longitude", "0.0=0.0" when none is known. */
	@JavascriptInterface
	public String getLocation() {
		Location location = null;
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		String provider = manager.getBestProvider(criteria, true);
		if (provider != null) {
			try {
				location = manager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				LogUtil.warnThrowable(TAG, e);
			}
		}
		double latitude = location == null ? 0 : location.getLatitude();
		double longitude = location == null ? 0 : location.getLongitude();
		return String.valueOf(latitude) + "=" + String.valueOf(longitude);
	}

	/** JavaScript calls arrive on a background thread, so the callback is run on the main thread. */
	@JavascriptInterface
	public void retry() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				callback.onRetry();
			}
		});
	}
}
