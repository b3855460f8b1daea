// Stand-in for the Rong IM SDK: a chat user (id, name, avatar).
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	private final String userId;
	private final String name;
	private final Uri portraitUri;

	public UserInfo(String userId, String name, Uri portraitUri) {
		this.userId = userId;
		this.name = name;
		this.portraitUri = portraitUri;
	}
}
