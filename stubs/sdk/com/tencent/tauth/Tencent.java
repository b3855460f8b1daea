// Stand-in for the Tencent QQ SDK: sign-in answers, from the main looper, like a user who agreed (openid, access_token, expires_in) and opens the session; shares to QQ and Qzone report success.
package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private static final String EXPIRES_IN = "7776000";
	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

	private final QQToken token;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Tencent(String appId) {
		this.token = new QQToken(appId);
	}

	/** One instance per app id, so the session is shared by every screen that creates it. */
	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId);
			instances.put(appId, tencent);
		}
		return tencent;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openId = "qq-openid-1";
		final String accessToken = "qq-access-token";
		token.setOpenId(openId);
		token.setAccessToken(accessToken, EXPIRES_IN);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		reportShared(listener);
	}

	private void reportShared(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
				} catch (JSONException e) {
					// "ret" is a plain key; put cannot fail here
				}
				listener.onComplete(response);
			}
		});
	}
}
