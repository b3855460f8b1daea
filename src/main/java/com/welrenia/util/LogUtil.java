/*
 * Wraps android.util.Log and drops every message unless DebugUtil reports a debuggable build.
 * Methods that take a tag log under that tag and turn a null message into an empty string. The
 * Formatted methods and logException log under one fixed tag, put the caller's simple class name
 * in brackets first, and apply String.format to the message. Any exception thrown while building
 * the message is caught and logged as a short error line, so a bad format string does not reach
 * the caller.
 */
package com.welrenia.util;

import android.util.Log;

public final class LogUtil
{
	private final static String logTag = "WelreNia";

	private LogUtil(){}

	public static void verbose(String tag, String message)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.v(tag, message != null ? message : "");
		}
	}

	public static void verboseWithThrowable(String tag, String message, Throwable throwable)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.v(tag, message != null ? message : "", throwable);
		}
	}

	public static void debug(String tag, String message)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.d(tag, message != null ? message : "");
		}
	}

	public static void info(String tag, String message)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.i(tag, message != null ? message : "");
		}
	}

	public static void warn(String tag, String message)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.w(tag, message != null ? message : "");
		}
	}

	public static void warnThrowable(String tag, Throwable throwable)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.w(tag, throwable);
		}
	}

	public static void warnWithThrowable(String tag, String message, Throwable throwable)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.w(tag, message != null ? message : "", throwable);
		}
	}

	public static void error(String tag, String message)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.e(tag, message != null ? message : "");
		}
	}

	public static void errorWithThrowable(String tag, String message, Throwable throwable)
	{
		if(DebugUtil.isDebuggable())
		{
			Log.e(tag, message != null ? message : "", throwable);
		}
	}

	public static void infoFormatted(Class<?> calledClass, String message, Object... params)
	{
		if(DebugUtil.isDebuggable())
		{
			try
			{
				Log.i(logTag, buildMessage(calledClass, message, params));
			}
			catch(Exception e)
			{
				Log.e(logTag, "logging error");
			}
		}
	}

	public static void debugFormatted(Class<?> calledClass, String message, Object... params)
	{
		if(!DebugUtil.isDebuggable())
		{
			return;
		}
		try
		{
			Log.d(logTag, buildMessage(calledClass, message, params));
		}
		catch(Exception e)
		{
			Log.e(logTag, "logging error");
		}
	}

	public static void errorFormatted(Class<?> calledClass, String message, Object... params)
	{
		if(DebugUtil.isDebuggable())
		{
			try
			{
				Log.e(logTag, buildMessage(calledClass, message, params));
			}
			catch(Exception e)
			{
				Log.e(logTag, "logging error");
			}
		}
	}

	public static void logException(Class<?> calledClass, Throwable throwable)
	{
		if(DebugUtil.isDebuggable())
		{
			try
			{
				// Params are passed as null, so the throwable's message is appended unformatted
				// even if it contains a percent sign. A null message adds nothing after the class
				// prefix.
				LogUtil.errorWithThrowable(logTag, buildMessage(calledClass, throwable.getMessage(), null), throwable);
			}
			catch(Exception e)
			{
				LogUtil.error(logTag, "logging error");
			}
		}
	}

	public static void warnFormatted(Class<?> calledClass, String message, Object... params)
	{
		if(DebugUtil.isDebuggable())
		{
			try
			{
				Log.w(logTag, buildMessage(calledClass, message, params));
			}
			catch(Exception e)
			{
				Log.e(logTag, "logging error");
			}
		}
	}

	/**
	 * Example: class LoginManager, message "id=%d" and params {5} give "[LoginManager] id=5"; a
	 * null class leaves out the bracket prefix.
	 */
	private static String buildMessage(Class<?> calledClass, String message, Object[] params)
	{
		StringBuilder msgBuffer = new StringBuilder();

		appendClassName(msgBuffer, calledClass);
		appendMessage(msgBuffer, message, params);

		return msgBuffer.toString();
	}

	private static void appendClassName(StringBuilder msgBuffer, Class<?> calledClass)
	{
		if(calledClass != null)
		{
			msgBuffer.append("[")
					.append(calledClass.getSimpleName())
					.append("] ");
		}
	}

	private static void appendMessage(StringBuilder msgBuffer, String message, Object[] params)
	{
		if(message != null)
		{
			// Formatting is skipped when there is nothing to substitute or no percent sign, so
			// such messages are logged as written. With params present, an invalid format sequence
			// throws an IllegalFormatException, which the calling method catches.
			if(params == null || params.length == 0 || message.indexOf('%') == -1)
			{
				msgBuffer.append(message);
			}
			else
			{
				String formattedMessage = String.format(message, params);
				msgBuffer.append(formattedMessage);
			}
		}
	}
}
