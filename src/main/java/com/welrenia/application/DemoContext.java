package com.welrenia.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application context as the chat screens use it: its default preferences. Set up by
 * PKMApplication at start.
 */
public class DemoContext {

	private static DemoContext instance;

	private final Context context;
	private final SharedPreferences preferences;

	private DemoContext(Context context) {
		this.context = context;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	static void init(Context context) {
		instance = new DemoContext(context.getApplicationContext());
	}

	/** Null until the application has started. */
	public static DemoContext getContext() {
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}

	public SharedPreferences getSharedPreferences() {
		return preferences;
	}
}
