package com.welrenia.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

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
            try
            {
                messageType = new JSONObject(extraJson).getString("type");
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            switch (messageType)
            {
                case "1":
                    break;
                case "2":
                    break;
                case"3":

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
}
