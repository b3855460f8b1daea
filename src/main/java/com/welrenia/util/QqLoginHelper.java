package com.welrenia.util;

import android.content.Context;

/**
 * Logs in a QQ account through LoginManager (login type "2"), with the nickname and avatar that
 * the QQ sign-in stored, and reports the outcome to a LoginCallback.
 */
public class QqLoginHelper {

	/** How a QQ login ended. */
	public interface LoginCallback {
		void onLoginSuccess();

		void showErrorMessage(int errorCode, String errorString);
	}

	private final Context context;
	private final LoginManager loginManager;

	public QqLoginHelper(Context context, final LoginCallback callback) {
		this.context = context;
		loginManager = new LoginManager(context, new LoginManager.LoginCallback() {
			@Override
			public void onLoginSuccess() {
				callback.onLoginSuccess();
			}

			@Override
			public void onLoginFailed(int statusCode, String msg) {
				callback.showErrorMessage(statusCode, msg);
			}
		});
	}

	/** Starts the login of the QQ account openId; password is the encrypted QQ login key. */
	public void login(String openId, String password) {
		UserPreferences prefs = UserPreferences.getInstance(context);
		String nickname = prefs.storeOrLoadValue(null, "username", UserPreferences.MODE_READ);
		String headPic = prefs.storeOrLoadValue(null, "headpic", UserPreferences.MODE_READ);
		loginManager.login(nickname, password, "2", openId, headPic);
	}
}
