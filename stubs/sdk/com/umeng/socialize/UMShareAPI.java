// Stand-in for Umeng share: the QQ/WeChat sign-in answers, from the main looper, like a user who agreed, with the keys the app reads (openid, screen_name/nickname, profile_image_url/headimgurl).
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/**
	 * No QQ or WeChat app or server is reached in this stub, and the sign-in and profile answers
	 * here are fixed. The SDK gets them from the chosen platform.
	 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		if (platform != null) {
			data.put("uid", openId(platform));
			data.put("openid", openId(platform));
			data.put("access_token", platform.name().toLowerCase() + "-access-token");
			data.put("expires_in", "7776000");
		}
		answer(platform, ACTION_AUTHORIZE, data, listener);
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		final Map<String, String> data = new HashMap<String, String>();
		if (platform == SHARE_MEDIA.QQ) {
			data.put("openid", openId(platform));
			data.put("screen_name", "QQ用户");
			data.put("profile_image_url", "");
		} else if (platform == SHARE_MEDIA.WEIXIN) {
			data.put("openid", openId(platform));
			data.put("unionid", openId(platform));
			data.put("nickname", "微信用户");
			data.put("headimgurl", "");
		}
		answer(platform, ACTION_GET_PROFILE, data, listener);
	}

	private static String openId(SHARE_MEDIA platform) {
		return platform.name().toLowerCase() + "-openid-1";
	}

	private void answer(final SHARE_MEDIA platform, final int action, final Map<String, String> data,
			final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (platform == null) {
					listener.onError(platform, action, new IllegalArgumentException("no platform chosen"));
				} else {
					listener.onComplete(platform, action, data);
				}
			}
		});
	}
}
