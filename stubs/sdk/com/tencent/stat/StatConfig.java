// Stand-in for Tencent MTA analytics: the settings calls, kept nowhere outside the app.
package com.tencent.stat;

import android.content.Context;

public class StatConfig {

	private StatConfig() {
	}

	public static void setAppKey(Context context, String appKey) {
	}

	public static void setDebugEnable(boolean debug) {
	}
}
