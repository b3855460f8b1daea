// Stand-in for Umeng analytics: accepts the app's page, session, event and sign-in calls and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.analytics.social.UMPlatformData;

/**
 * Every call in this stub is empty, while Umeng's agent records the statistics and uploads them.
 */
public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void enableEncrypt(boolean enable) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onSocialEvent(Context context, UMPlatformData... platforms) {
	}

	public static void onProfileSignIn(String userId) {
	}

	public static void onProfileSignIn(String provider, String userId) {
	}

	public static void onProfileSignOff() {
	}

	public static void onKillProcess(Context context) {
	}
}
