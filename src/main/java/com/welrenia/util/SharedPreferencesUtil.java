/*
 * Wraps one SharedPreferences file and one editor made once in the constructor and reused for
 * every write. Each do_ method takes a mode flag n: 1 writes and commits synchronously, 2 removes
 * the key (account and password only), and any other value reads the stored value or a default.
 * Only the read path returns stored data; the write and remove paths return the method's initial
 * result value. initInstance keeps one shared instance on the "welrenia" file, while the public
 * constructor can open any file. do_registerClass saves a registration's user name and password
 * through the account and password methods.
 */
package com.welrenia.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.welrenia.bean.RegisterClass;

/**
 * 保存本地配置文件的util类
 */
public class SharedPreferencesUtil {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Filled by the first initInstance call; it holds the context that call passed.
	 */
	private static SharedPreferencesUtil mSharedPreferencesUtil = null;
	private static String fileName = "welrenia";

	@SuppressLint("CommitPrefEdits")
	public SharedPreferencesUtil(Context context,String fileName){
		sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	}
	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}
	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	/**
	 * Only the first call uses its context; later calls return the cached instance and ignore the
	 * argument.
	 */
	public static SharedPreferencesUtil initInstance(Context context){
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context, fileName);
		}
		return mSharedPreferencesUtil;
	}
	/**
	 * 注册完毕之后的保存帐号和密码
	 */
	public void do_registerClass(RegisterClass register) {

		// 保存用户名
		do_account(register.getUserName(), 1);
		// 保存登录密码
		do_SavePassWord(register.getPassWord(), 1);

	}

	/**
	 * 获取登录人id
	 * n为1时存储，否则读取
	 */
	public int do_userId(int usrId, int n) {
		// A write returns -1, and a read also returns -1 when no id has been stored.
		int result = -1;
		// 存储
		if (1 == n ) {
			editor.putInt("userId", usrId);
			editor.commit();
		} else {
			result = sharedPreferences.getInt("userId", -1);
		}
		return result;
	}
	/**
	 * 融云token
	 * n为1时存储，否则读取
	 */
	public String do_RongToken(String token, int n) {
		String result = null;
		// 存储
		if (1 == n ) {
			editor.putString("RongToken", token);
			editor.commit();
		} else {
			result = sharedPreferences.getString("RongToken", null);
		}
		return result;
	}
	/**
	 * 保存注册的帐号
	 *
	 * n为2时删除，1时存储，否则读取
	 */
	public String do_account(String account, int n) {
		String result = null;
		// 删除
		if (2 == n) {
			editor.remove("account");
			editor.commit();
		} else if (1 == n) {
			editor.putString("account", account);
			editor.commit();
		} else {
			result = sharedPreferences.getString("account", null);
		}
		return result;
	}

	/**
	 * 判断登录状态
	 * n为1时存储，否则读取
     */
	public boolean do_isLogin(boolean isLogin , int n) {
		boolean result = false;
		// 存储
		if (1 == n) {
			editor.putBoolean("isLogin", isLogin);
			editor.commit();
		} else {
			result = sharedPreferences.getBoolean("isLogin", false);
		}
		return result;
	}

	/**
	 * 保存登录密码
	 * n为2时删除，1时存储，否则读取
     */
	public String do_SavePassWord(String password, int n) {
		String result = null;
		// 删除
		if (2 == n) {
			editor.remove("passWord");
			editor.commit();
		} else if (1 == n) {
			editor.putString("passWord", password);
			editor.commit();
		} else {
			result = sharedPreferences.getString("passWord", null);
		}
		return result;
	}

	/**
	 * 判断是否是第一次启动
	 * n为1时存储（返回false），否则读取
     */
	public boolean do_IsTheFirstTime(boolean isFirst, int n) {
		// A write returns false, but a read with the key absent returns true, so a fresh install
		// reads as a first launch.
		boolean result = false;
		// 存
		if (1 == n ){
			editor.putBoolean("isTheFirstTime", isFirst);
			editor.commit();
		} else {
			result = sharedPreferences.getBoolean("isTheFirstTime", true);
		}
		return result;
	}

	/**
	 * 登录页面viewpager的位置
	 * n为1时存储，否则读取
     */
	public int do_ViewPagerCurrentIndex(int position , int n) {
		// Both the write path and a missing key yield 1, so a read cannot tell a stored 1 from
		// nothing stored.
		int result = 1;
		// 存
		if (1 == n ) {
			editor.putInt("index", position);
			editor.commit();
		} else {
			result = sharedPreferences.getInt("index", 1);
		}
		return result;
	}
	/**
	 * 保存userIcon
	 */
	public String do_usericon(String userId, String usericon, int n) {
		String result = null;
		// 存
		if (1 == n) {
			// The key is the user id string itself, stored in the same file as fixed keys such as
			// "account" and "passWord".
			editor.putString(userId, usericon);
			editor.commit();
		} else {
			result = sharedPreferences.getString(userId, null);
		}
		return result;
	}
}
