// Stand-in for the Rong IM SDK: the chat kit's context, holding the cache of chat users the app fills.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.LruCache;

import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private final LruCache<String, UserInfo> userInfoCache = new LruCache<String, UserInfo>(256);

	private RongContext(Context context) {
		super(context);
	}

	/** Creates the context once; later calls keep it and its cache. */
	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context.getApplicationContext());
		}
	}

	/** Null until init has run. */
	public static RongContext getInstance() {
		return instance;
	}

	public LruCache<String, UserInfo> getUserInfoCache() {
		return userInfoCache;
	}
}
