/*
 * Static pass-throughs to android.util.Log, four taking a tag and five taking a class whose simple
 * name becomes the tag. Each wraps the message in String.valueOf, so a null message is logged as
 * the text "null".
 */
package com.welrenia.util;

/**
 * Logging front end over android.util.Log; the Class variants log under the class's simple name.
 */
public final class Log {

	/**
	 * Private so the class is never instantiated; every method is static.
	 */
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	/**
	 * A null clazz throws NullPointerException at getSimpleName before anything is logged.
	 */
	public static void info(Class<?> clazz, String msg) {
		android.util.Log.i(clazz.getSimpleName(), String.valueOf(msg));
	}

	public static void debug(Class<?> clazz, String msg) {
		android.util.Log.d(clazz.getSimpleName(), String.valueOf(msg));
	}

	public static void warn(Class<?> clazz, String msg) {
		android.util.Log.w(clazz.getSimpleName(), String.valueOf(msg));
	}

	/**
	 * The message is the throwable's toString, or "null" for a null throwable, and the stack trace
	 * is attached.
	 */
	public static void error(Class<?> clazz, Throwable tr) {
		android.util.Log.e(clazz.getSimpleName(), String.valueOf(tr), tr);
	}

	public static void error(Class<?> clazz, String msg, Throwable tr) {
		android.util.Log.e(clazz.getSimpleName(), String.valueOf(msg), tr);
	}
}
