/*
 * Pairs a Context with an integer request code; the no-argument constructor leaves both at their
 * defaults.
 */
package com.welrenia.util;

import android.content.Context;

public class ContextIdHolder {
	private Context context;
	private int requestCode;

	public ContextIdHolder() {
		super();
	}

	public ContextIdHolder(Context context, int requestCode) {
		super();
		this.context = context;
		this.requestCode = requestCode;
	}
}
