// Stand-in for the Tencent QQ SDK: the signed-in user's profile, answered from the main looper like the QQ server would (nickname, figureurl_qq_1/2, gender).
package com.tencent.connect;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * No request reaches the QQ server in this stub; the profile is fixed. The SDK fetches the
	 * profile over the network.
	 */
	public void getUserInfo(final IUiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (token == null || !token.isSessionValid()) {
					listener.onError(new UiError(100030, "not signed in", null));
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("nickname", "QQ用户");
					response.put("gender", "男");
					response.put("figureurl_qq_1", "");
					response.put("figureurl_qq_2", "");
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				listener.onComplete(response);
			}
		});
	}
}
