/*
 * Keeps in a static flag whether the installed app is marked debuggable, and every LogUtil method
 * checks that flag before logging. init or checkDebuggable must run first; until then, and if the
 * package lookup fails, the flag stays false.
 */
package com.welrenia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class DebugUtil
{
	private static final String TAG = DebugUtil.class.getSimpleName();

	private static boolean debuggable = false;

	private DebugUtil(){}

	public static void init(Context context)
	{
		checkDebuggable(context);
	}

	public static void checkDebuggable(Context context)
	{
		PackageManager pm = context.getPackageManager();

		try
		{
			pm.getApplicationInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			debuggable = false;
			return;
		}

		// FLAG_DEBUGGABLE is set in the application flags when the manifest marks the app
		// debuggable.
		boolean isDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		if(isDebuggable)
		{
			debuggable = true;
		}
		else
		{
			debuggable = false;
		}
		LogUtil.verbose(TAG, "isDebuggable: " + debuggable);
	}

	public static boolean isDebuggable()
	{
		return debuggable;
	}
}
