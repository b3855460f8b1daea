/*
 * Creates a Tencent SDK instance in the constructor and keeps it in a static field; each
 * getTencentInstance call builds a new TencentUtil, which recreates that instance with the given
 * context, and then returns it.
 */
package com.welrenia.util;

import android.content.Context;

import com.tencent.tauth.Tencent;

public class TencentUtil {

    private Context context;
    private static TencentUtil instance;
    private static Tencent tencentInstance;

    public static String LOGIN_BY_QQ_KEY = "TB_LOGIN_BY_QQ";
    public static String qqAppCode = "00700";

	public TencentUtil(Context context) {
		this.context = context;
        tencentInstance = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

    public static Tencent getTencentInstance(Context context) {
        instance = new TencentUtil(context);
        return tencentInstance;
    }
}
