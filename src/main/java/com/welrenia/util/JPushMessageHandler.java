package com.welrenia.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrenia.bean.PushInfo;
import com.welrenia.db.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushMessageHandler
{
    private String tag = JPushMessageHandler.class.getSimpleName();
    private Context context;
    private String extraJson;
    private int notificationId;
    private String pushData;
    private int notificationType;
    private String messageType;

    public JPushMessageHandler()
    {
        super();
    }

    public JPushMessageHandler(Context context, Bundle bundle, String pushData)
    {
        super();
        this.context = context;
        this.extraJson = bundle.getString("cn.jpush.android.EXTRA");
        this.notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        this.pushData = pushData;
        handleMessage();
    }

    public void handleMessage()
    {
        Log.d(tag, "==============================");
        if (extraJson.contains("type"))
        {
            JSONObject json;
            try
            {
                json = new JSONObject(extraJson);
                messageType = json.getString("type");
            } catch (JSONException e)
            {
                e.printStackTrace();
                return;
            }
            switch (messageType)
            {
                case "1":
                    savePushInfo(json);
                    break;
                case "2":
                    savePushInfo(json);
                    break;
                case"3":
                    savePushInfo(json);
                    break;
                default:
                    break;
            }

        } else
        {
            PatUtils.sendBroadcastWithExtra
                    (context, "com.welrenia.ACTIVITY.EXTRA_RECEIVED_ACTION", extraJson);
        }

    }

    /** Keeps the notification as an unread marker of its bar and post (PostListActivity, the post adapters). */
    private void savePushInfo(JSONObject json)
    {
        PushInfo pushInfo = new PushInfo();
        pushInfo.setType(Integer.parseInt(messageType));
        pushInfo.setPostbarID(json.optInt("barId"));
        pushInfo.setPostID(json.optInt("postId"));
        pushInfo.setUserID(json.optInt("userId"));
        pushInfo.setUserName(json.optString("userName", null));
        pushInfo.setNotificationId(notificationId);
        new PushManager(context).insert(pushInfo);
    }
}
