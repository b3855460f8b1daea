// Stand-in for Tencent MTA analytics: accepts the app's session and event calls and sends nothing anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String eventId, String... args) {
	}
}
