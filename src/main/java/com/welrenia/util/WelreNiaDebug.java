/*
 * Works out whether the installed app is marked debuggable by reading FLAG_DEBUGGABLE from its own
 * ApplicationInfo, and caches the answer in a static flag that getDebbugable returns. init must
 * run before the flag is read; until then, or if the package lookup fails, the flag stays false.
 */
package com.welrenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class WelreNiaDebug {
    private final static String TAG = WelreNiaDebug.class.getSimpleName();
    private static boolean sIsDebuggable = false;

    private WelreNiaDebug() {}

    public static void init(Context context) {
        setDebbugable(context);
    }

    public static void setDebbugable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo;
        try {
            appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            sIsDebuggable = false;
            return;
        }
        // The masked flags equal FLAG_DEBUGGABLE only when that bit is set.
        if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            sIsDebuggable = true;
        } else {
            sIsDebuggable = false;
        }
        Log.v(TAG, "isDebuggable: " + sIsDebuggable);
    }

    public static boolean getDebbugable() {
        return sIsDebuggable;
    }

}
