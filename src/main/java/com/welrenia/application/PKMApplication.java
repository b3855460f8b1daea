package com.welrenia.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.util.SharedPreferencesUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.web.network.NetworkRequestManager;

import io.rong.imkit.RongContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in user (id, login state, profile, diseases), the open activities,
 * the screen size, and the app-wide toasts and dialogs.
 */
public class PKMApplication extends Application {

	private static PKMApplication instance;

	/** Id of the logged-in user, 0 when anonymous. */
	private static int currentUserId = 0;
	/** True while a user is logged in. */
	private static boolean developerMode = false;

	public static Bitmap sUserheadBitMap = null;
	public static Bitmap defaultAvatar = null;
	public static int sScreenWidth = 0;
	/** Set when the server reports a newer version; Setting shows its red mark. */
	public static boolean foreground = false;

	private final List<Activity> activities = new ArrayList<Activity>();
	private Activity currentActivity;

	private int screenWidth;
	private int screenHeight;

	private User user;
	private String userName;
	private String userIcon;
	/** The sex code, "1" male, "2" female. */
	private String userRole;
	private String userBirthday;
	private String userAddress;
	private String diseaseAge;
	private String token;
	private String userPhoneNum;
	private String userMotto;
	private int userType;
	private List<Disease> diseases;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		setScreenWidth(dm.widthPixels);
		setScreenHeight(dm.heightPixels);
		NetworkRequestManager.getInstance(this);
		DemoContext.init(this);
		RongContext.init(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activities.remove(activity);
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}
		});
	}

	static PKMApplication getInstance() {
		return instance;
	}

	// ---------------------------------------------------------------- login state

	public static int getCurrentUserId() {
		return currentUserId;
	}

	public static void setCurrentUserId(int userId) {
		currentUserId = userId;
	}

	public static int getsUserId() {
		return currentUserId;
	}

	public static void setsUserId(int userId) {
		currentUserId = userId;
	}

	public static boolean isDeveloperMode() {
		return developerMode;
	}

	public static void setDeveloperMode(boolean loggedIn) {
		developerMode = loggedIn;
	}

	public static void setLogin(boolean loggedIn) {
		developerMode = loggedIn;
	}

	public boolean isLoggedIn() {
		return developerMode;
	}

	/** The scan button is for logged-in users. */
	public static boolean shouldShowScan() {
		return developerMode;
	}

	public static UserPreferences getCacheManager() {
		return UserPreferences.getInstance(instance);
	}

	public static SharedPreferencesUtil getSharedPreferencesUtil() {
		return SharedPreferencesUtil.initInstance(instance);
	}

	// ---------------------------------------------------------------- activities

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
		addActivity(activity);
	}

	// ---------------------------------------------------------------- screen

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
		sScreenWidth = width;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	// ---------------------------------------------------------------- profile

	/** Keeps the logged-in user and takes the profile fields from it. */
	public void saveUserProfile(User user) {
		this.user = user;
		userName = user.getUserName();
		userIcon = user.getUserIcon();
		userRole = user.getSex();
		userMotto = user.getUserMotto();
		userAddress = user.getUserAddress();
		diseaseAge = user.getDiseaseAge();
		token = user.getToken();
		userType = user.getUserType();
		diseases = user.getUserDisease() == null ? new ArrayList<Disease>()
				: new ArrayList<Disease>(user.getUserDisease());
	}

	public void setUser(User user) {
		saveUserProfile(user);
	}

	public User getCurrentUser() {
		return user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserIconUrl() {
		return userIcon;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIcon = userIconUrl;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getSex() {
		return userRole;
	}

	public void setSex(String sex) {
		this.userRole = sex;
	}

	public String getUserBirthday() {
		return userBirthday;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getDiseaseAge() {
		return diseaseAge;
	}

	public void setDiseaseAge(String diseaseAge) {
		this.diseaseAge = diseaseAge;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserPhoneNum() {
		return userPhoneNum;
	}

	public void setUserPhoneNum(String userPhoneNum) {
		this.userPhoneNum = userPhoneNum;
	}

	/** The phone number verified while registering: the account's phone. */
	public void setContactPhoneNum(String phoneNum) {
		this.userPhoneNum = phoneNum;
	}

	public String getUserMotto() {
		return userMotto;
	}

	public void setUserMotto(String userMotto) {
		this.userMotto = userMotto;
	}

	public String getSignature() {
		return userMotto;
	}

	public void setSignature(String signature) {
		this.userMotto = signature;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/** The user's diseases; an empty list when there are none or after logout. */
	public List<Disease> getDiseases() {
		if (diseases == null) {
			diseases = new ArrayList<Disease>();
		}
		return diseases;
	}

	public void setDiseases(List<Disease> diseases) {
		this.diseases = diseases;
	}

	// ---------------------------------------------------------------- toasts and dialogs

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		showToast(message, context);
	}

	public static void showMessage(Context context, String message) {
		showToast(message, context);
	}

	public static void showMessage(String message, Context context) {
		showToast(message, context);
	}

	public static void showErrorDialog(Context context, String message) {
		showErrorDialogWithListener(context, message, null);
	}

	public static void showErrorDialogWithListener(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setTitle("错误").setMessage(message)
				.setPositiveButton("确定", okListener).show();
	}

	public static void showAlertDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void showTitledDialog(Context context, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	/** OK runs the listener, cancel only closes. */
	public static void showTitledDialogWithListener(Context context, String message,
			DialogInterface.OnClickListener okListener, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", null).show();
	}

	public static void showAlertDialogTwo(Context context, String message,
			DialogInterface.OnClickListener okListener, String title) {
		showTitledDialogWithListener(context, message, okListener, title);
	}

	public static void showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener cancelListener,
			DialogInterface.OnClickListener okListener, String title, String okText,
			String cancelText) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, cancelListener)
				.show();
	}
}
