/*
 * Sends a broadcast as soon as the three-argument constructor runs, passing the stored action
 * string through PatUtils.sendBroadcastWithExtra under a fixed extra key.
 */
package com.welrenia.util;

import android.content.Context;

public class ActionBroadcaster {
	private Context context;
	private String action;
	private String extra;
	public ActionBroadcaster(Context context, String action, String extra) {
		super();
		this.context = context;
		this.action = action;
		this.extra = extra;
		broadcast();
	}
	public ActionBroadcaster() {
		super();
	}

	public void broadcast(){
		PatUtils.sendBroadcastWithExtra
		(context, "com.welrenia.ACTIVITY.EXTRA_RECEIVED_ACTION", action);
	}
}
