package com.welrenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in SharedPreferences, in the same file and under the same keys as
 * SharedPreferencesUtil. In every accessXxx / storeOrLoadXxx call the last argument is the mode:
 * 1 stores the value, 2 deletes the key, any other value (0) reads it.
 */
public class UserPreferences {

	public static final int MODE_READ = 0;
	public static final int MODE_SAVE = 1;
	public static final int MODE_DELETE = 2;

	private static final String FILE_NAME = "welrenia";
	private static UserPreferences instance = null;

	private final SharedPreferences prefs;

	private UserPreferences(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized UserPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new UserPreferences(context);
		}
		return instance;
	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public SharedPreferences.Editor getEditor() {
		return prefs.edit();
	}

	/**
	 * Stores or deletes value under key; a read returns the stored text, or value when the key is
	 * absent.
	 */
	public String storeOrLoadValue(String value, String key, int mode) {
		if (mode == MODE_SAVE) {
			prefs.edit().putString(key, value).commit();
		} else if (mode == MODE_DELETE) {
			prefs.edit().remove(key).commit();
		} else {
			return prefs.getString(key, value);
		}
		return value;
	}

	/** Same as storeOrLoadValue with key first (e.g. a user name mapped to its avatar file). */
	public String storeOrLoadByKey(String key, String value, int mode) {
		return storeOrLoadValue(value, key, mode);
	}

	/** Older name of storeOrLoadValue. */
	public String save(String value, String key, int mode) {
		return storeOrLoadValue(value, key, mode);
	}

	/** Older name of storeOrLoadValue. */
	public String getAudioAddress(String value, String key, int mode) {
		return storeOrLoadValue(value, key, mode);
	}

	/** 登录帐号，读取时没有则为null */
	public String accessAccount(String account, int mode) {
		return accessString("account", account, mode);
	}

	/** 登录密码，读取时没有则为null */
	public String accessPassWord(String password, int mode) {
		return accessString("passWord", password, mode);
	}

	/** 融云token，读取时没有则为null */
	public String accessRongToken(String token, int mode) {
		return accessString("RongToken", token, mode);
	}

	/** 登录人id，读取时没有则为-1 */
	public int accessUserId(int userId, int mode) {
		if (mode == MODE_SAVE) {
			prefs.edit().putInt("userId", userId).commit();
		} else if (mode == MODE_DELETE) {
			prefs.edit().remove("userId").commit();
		} else {
			return prefs.getInt("userId", -1);
		}
		return userId;
	}

	/** 是否第一次启动，读取时没有则为true */
	public boolean accessFirstTime(boolean isFirst, int mode) {
		if (mode == MODE_SAVE) {
			prefs.edit().putBoolean("isTheFirstTime", isFirst).commit();
		} else if (mode == MODE_DELETE) {
			prefs.edit().remove("isTheFirstTime").commit();
		} else {
			return prefs.getBoolean("isTheFirstTime", true);
		}
		return isFirst;
	}

	/** 上次所在的页面位置，读取时没有则为1 */
	public int accessIndex(int index, int mode) {
		if (mode == MODE_SAVE) {
			prefs.edit().putInt("index", index).commit();
		} else if (mode == MODE_DELETE) {
			prefs.edit().remove("index").commit();
		} else {
			return prefs.getInt("index", 1);
		}
		return index;
	}

	/** 清除认证审核状态 */
	public void clearAuditState() {
		prefs.edit().putBoolean("Auditting", false).putInt("Auditted_person", -1).commit();
	}

	private String accessString(String key, String value, int mode) {
		if (mode == MODE_SAVE) {
			prefs.edit().putString(key, value).commit();
		} else if (mode == MODE_DELETE) {
			prefs.edit().remove(key).commit();
		} else {
			return prefs.getString(key, null);
		}
		return value;
	}
}
