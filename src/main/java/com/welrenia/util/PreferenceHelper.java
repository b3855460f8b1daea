package com.welrenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Another name for UserPreferences: the same preference file, reached by the certification and
 * QQ-registration screens. The mode argument works as in UserPreferences (1 save, 2 delete, 0 read).
 */
public class PreferenceHelper {

	private static PreferenceHelper instance = null;

	private final UserPreferences userPreferences;

	private PreferenceHelper(Context context) {
		userPreferences = UserPreferences.getInstance(context);
	}

	public static synchronized PreferenceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceHelper(context);
		}
		return instance;
	}

	public SharedPreferences getPreferences() {
		return userPreferences.getPrefs();
	}

	public SharedPreferences.Editor getEditor() {
		return userPreferences.getEditor();
	}

	public String savePassword(String password, int mode) {
		return userPreferences.accessPassWord(password, mode);
	}

	public String saveUserName(String userName, int mode) {
		return userPreferences.accessAccount(userName, mode);
	}

	public int saveUserId(int userId, int mode) {
		return userPreferences.accessUserId(userId, mode);
	}
}
