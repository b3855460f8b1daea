/*
 * Handles broadcasts from the JPush SDK by intent action: registration, rich-push and connection
 * events are only logged, and custom messages go to ActionBroadcaster. An arriving notification
 * may build a bar notifier and update the stored audit state. An opened notification starts the
 * post detail screen. onReceive stores the context and the raw extras string in fields, and
 * openPostDetail and getPostId read them, so those two only work after onReceive has set them for
 * the current broadcast.
 */
package com.welrenia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.welrenia.activity.PostDetailActivity;
import com.welrenia.util.ActionBroadcaster;
import com.welrenia.util.JPushMessageHandler;
import com.welrenia.util.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private String logTag = MyReceiver.class.getSimpleName();
	
	private JPushMessageHandler barNotifier; // 新建贴吧通知器
	private UserPreferences appPreferences;
	private SharedPreferences.Editor prefsEditor;
	
	private String auditValue;
	private String pushExtras; // 额外数据
	private JSONObject extrasJson;
	private String drType;
	private Context context;
	private int postId;

	@Override
	public void onReceive(Context context, Intent intent) {	
		// 用户应用程序偏好
		appPreferences = UserPreferences.getInstance(context);
		appPreferences.accessIndex(6, 1);
		prefsEditor = appPreferences.getEditor();		
		// 引用上下文
		this.context = context;
		
		Bundle bundle = intent.getExtras();
		// Raw JSON text of the push extras; the notification branches test it with contains
		// before, or instead of, parsing it.
		pushExtras = bundle.getString("cn.jpush.android.EXTRA");
		Log.d(logTag, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(logTag, "[MyReceiver] 接收Registration Id : " + regId);
			
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(logTag, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			new ActionBroadcaster(context, pushExtras, bundle.getString("cn.jpush.android.MESSAGE"));
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {	
			Log.d(logTag, "[MyReceiver] 接收到推送下来的通知");
			// 如果有贴吧ID，新建通知
			if (pushExtras.contains("barId")) {
				barNotifier = new JPushMessageHandler(context, bundle, pushExtras);
			}
			// 传递审核信息的值map
			if (!pushExtras.contains("Audit")) {
				Log.d(logTag, "extras==空值");
			} else {
				try {
					extrasJson = new JSONObject(pushExtras);			
					// "Audit" is read as text such as "0"; a numeric value is converted to its string form.
					auditValue = extrasJson.getString("Audit");
					// An Audit of "0" clears the stored audit flags, committing at once, and reads
					// drType; any other value leaves preferences untouched.
					if (auditValue.equals("0")) {
						Log.d(logTag, pushExtras); 
						// 将user原来的审核状态数据清空
						prefsEditor.putBoolean("Auditting", false);
						prefsEditor.putInt("Auditted_person", -1);
						prefsEditor.commit();
						// 取出管理人员类型
						drType = extrasJson.getString("drType");
					}
					// drType is assigned only on the "0" path above; otherwise the field keeps
					// what this instance held before, null on a new instance, and that decides
					// whether to broadcast.
					if (isEmpty(drType)) {
						Log.d(logTag, "drType==" + "空值" + drType);
					} else {
						// Listeners registered for this action get the manager type under the
						// "drType" extra.
						Intent broadcastIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
						broadcastIntent.putExtra("drType", drType);
						context.sendBroadcast(broadcastIntent);
					}
				} catch (JSONException e) {
					// Malformed extras are only logged; the notification ID below is still read.
					e.printStackTrace();
				}
			}			
			
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(logTag, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(logTag, "[MyReceiver] 用户点击打开了通知");
						
			// 如果有贴吧ID和帖子ID，开启帖子详情
			if (pushExtras.contains("barId") && pushExtras.contains("postId")) {
				openPostDetail();
			}
			
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(logTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			
		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(logTag, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			
		} else {
			Log.d(logTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据  
	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification ID is read as an int and the connection flag as a boolean so their
		// values print; every other key is read as a String, one line per entry.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));	
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * True for null, empty or whitespace-only text; for example " " trims to length 0 and counts
	 * as empty.
	 */
	public static boolean isEmpty(String s){  
        if (null == s)  
           return true;  
        if (s.length() == 0)  
           return true;  
        if (s.trim().length() == 0)  
           return true;  
        return false;  
     } 
	
	public void openPostDetail() {
		Log.d(logTag, "开始跳转！");

		Intent intent = new Intent();
		intent.putExtra("post_id", getPostId());
		// NEW_TASK is needed because the context belongs to the receiver, not an activity;
		// CLEAR_TOP removes activities above an existing PostDetailActivity in that task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, PostDetailActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * getInt also accepts numeric text, so {"postId":"42"} gives 42; on a parse error the previous
	 * field value, 0 on a new instance, is returned.
	 */
	public int getPostId() {		
		try {
			Log.d(logTag, pushExtras);
			JSONObject json = new JSONObject(pushExtras);
			postId = json.getInt("postId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postId;
	}
}
