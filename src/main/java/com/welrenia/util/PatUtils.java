/*
 * Static helpers for screen navigation, date formatting, text coloring, broadcasts, network
 * checks, launcher badges, a main-thread Handler and the current process name, plus instance state
 * for one notification. setupNotification fills a NotificationCompat builder and a
 * NotificationManager that callers fetch through the getters and post themselves, so the getters
 * return null until it runs. The badge methods share the static badgeCount, and dpToPx needs the
 * Context constructor.
 */
package com.welrenia.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;

import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.R;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 */
public class PatUtils {
	private static final String logTag = PatUtils.class.getSimpleName();
	
	/**
	 * Created once, lazily, by getMainHandler under handlerLock.
	 */
	private static Handler mainHandler; // 主线程Handler
	/**
	 * Shared by all callers; updateBadgeCount sends this field rather than its count argument, so
	 * callers set it before sending.
	 */
	public static int badgeCount = 0; // 消息提示计数
	
	private static Object handlerLock = new Object();
	int notificationId = 100; // 通知ID
	NotificationCompat.Builder notificationBuilder; // 消息通知构造器
	private NotificationManager notificationManager;
	
    private Context context; // 引用上下文

	public PatUtils() {

	}
	public PatUtils(Context context) {
		this.context = context;
	}

	// 打开贴吧帖子列表Activity
	public static void openPostListActivity(Context context, int barId) {
		// No task flags are set, so the context should be an Activity.
		Intent intent = new Intent(); // 新欢页面跳转的Intent
		
		intent.putExtra("postBarId", barId); // 获取贴吧Id
		intent.setClass(context, PostListActivity.class); 
		context.startActivity(intent); // 启动贴吧帖子列表的Activity页面	
	}
	
	// 格式化日期到 yyyy-MM-dd 格式
	public static String formatDate(String timeStampString) {
	    // Parsing reads only the leading pattern and ignores trailing text such as fractional
	    // seconds or a zone suffix; both formatters use the default time zone, so the output keeps
	    // the input's wall-clock day. Returns null when parsing fails.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
	    Date date;
	    String dateString = null;
		try {
			date = (Date)formatter.parse(timeStampString);
		    Timestamp timeStampDate = new Timestamp(date.getTime()); 
		    dateString = new SimpleDateFormat("yyyy-MM-dd").format(timeStampDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return dateString;
	}
	// 格式化日期到 yyyy/MM/dd HH:mm 格式
	public static String formatDateWithMinutes(String timeStampString) {
	    // Same parsing as formatDate; only the output pattern differs, adding hours and minutes
	    // and dropping seconds.
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
	    Date date;
	    String dateString = null;
		try {
			date = (Date)formatter.parse(timeStampString);
		    Timestamp timeStampDate = new Timestamp(date.getTime()); 
		    dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(timeStampDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return dateString;
	}
	// 获取当前时间戳
	@SuppressLint("SimpleDateFormat")
	public static String currentTimestamp() {
        Date now = new Date();
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	    // Uses the pattern both parsers above accept, so the result can go straight back into
	    // formatDate.
	    String current = formatter.format(now);
	    return current;
	}
	
	// 给指定的部分内容着色
	public static SpannableString colorizeText(Context context, String string, int color) {
		SpannableString monthSpan = new SpannableString(string);
		// color is a resource ID resolved through the resources; the span covers the whole string,
		// and EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge uncolored.
		monthSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return monthSpan;	
	}

	/**
	 * 判断字符串是否为空
	 */
	public static boolean isNullOrEmpty(String string) {
    	// True only for null or zero length; whitespace-only text counts as non-empty, unlike
    	// MyReceiver.isEmpty.
    	return (string == null || string == "" || TextUtils.isEmpty(string));
	}
	
	/**
	 * 发送带有额外数据的广播
	 */
	public static void sendBroadcastWithExtra(Context context, String broadcaxtAction, String typeName) {
		LogUtil.debug(logTag, "发送广播");
		Intent intent = new Intent(broadcaxtAction);
		// Receivers of the caller-chosen action read the type name under "extra_extra".
		intent.putExtra("extra_extra", typeName);
		context.sendBroadcast(intent);
	}

	/**
	 * 发送带有额外数据的广播
	 */
	public static void sendBroadcastWithNotification(Context context, String broadcaxtAction, String typeName, int notifyNumber) {
		Intent intent = new Intent(broadcaxtAction);
		intent.putExtra("extra_extra", typeName);
		// Adds the count as an int under "notification", beside the same type extra.
		intent.putExtra("notification", notifyNumber);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 检查网络是否连接
	 */
	public static boolean isNetworkConnected(Context context) {		
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when no network is active, which yields false.
	    boolean connected = activeNetwork != null && activeNetwork.isConnected();
	    return connected;
	}
	
	public void setupNotification(Context context) {
	    // Configures the builder but posts nothing; setAutoCancel(false) keeps the notification
	    // after it is tapped.
	    notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationBuilder  = new NotificationCompat.Builder(context);
	    notificationBuilder.setContentTitle((CharSequence) "同病相连")
	    	 .setContentText((CharSequence) "你有一个帖子被赞了")
	    	 .setContentIntent(createPendingIntent(context, 16))
	    	 .setTicker("同病相连")
	    	 .setWhen(System.currentTimeMillis())
	    	 .setDefaults(0)
	    	 .setAutoCancel(false)
	    	 .setPriority(2) 
	    	 .setSmallIcon(R.drawable.app_name);
	}
	// 创建Intent
	public PendingIntent createPendingIntent(Context context, int flags) {
	    // The request code and the empty Intent are fixed; only the flags vary between calls.
	    PendingIntent pi = PendingIntent.getActivity(context, 1, new Intent(), flags);
	    return pi;
	}
	
	public NotificationCompat.Builder getNotificationBuilder() {
		return notificationBuilder;
	}
	public NotificationManager getNotificationManager() {
		return notificationManager;
	}
	
	
	// 角标相关
	public static void updateBadgeCount (Context context, int count) {
		// Receivers of this action get the count, the package name and the launcher class name.
		Intent intent = new Intent(BADGE_COUNT_ACTION);
		intent.putExtra(BADGE_COUNT_EXTRA, badgeCount); // 提示未读消息数
		intent.putExtra(BADGE_PACKAGE_EXTRA, context.getPackageName()); // 包名
		intent.putExtra(BADGE_CLASS_EXTRA, getLauncherActivityName(context)); // 启动类名
		context.sendBroadcast(intent);
	}
	public static void clearBadgeCount (Context context) {
		// Zeroing the field first is what makes the broadcast carry 0.
		badgeCount = 0;
		updateBadgeCount(context, 0);
	}
	private static final String BADGE_COUNT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_COUNT_EXTRA = "badge_count";
	private static final String BADGE_PACKAGE_EXTRA = "badge_count_package_name";
	private static final String BADGE_CLASS_EXTRA = "badge_count_class_name";
	private static String getLauncherActivityName(Context context) {
	    PackageManager pm = context.getPackageManager();
	    Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName())
	            .addCategory(Intent.CATEGORY_LAUNCHER);
            // Looks up this package's launcher activity among default-category matches first, then
            // without that restriction.
            ResolveInfo resolved = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    if (resolved == null) {
	        resolved = pm.resolveActivity(intent, 0); // 没有默认匹配时不加限制再查一次
	    }
            return resolved.activityInfo.name;
	}
	private int dpToPx(int dp) {
		// applyDimension multiplies by the screen density and the cast truncates; for example 15
		// dp at density 1.5 gives 22.5, so 22 px.
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return px;
	}
	
	
	// 获取主线程Handler
	public static Handler getMainHandler() {
		// The outer check skips the lock once the handler exists; the inner one stops two early
		// callers from both creating it.
		if (mainHandler == null) {
			synchronized (handlerLock) {
				if (mainHandler == null) {
					mainHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mainHandler;
	}
	
    // 获取当前进程名
    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager =(ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);
        // Returns null when no running process has this pid.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
             if (appProcess.pid == pid) {
                 processName = appProcess.processName;
                 break;
             }
        }
        return processName;
    }
}
