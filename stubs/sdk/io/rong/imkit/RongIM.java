// Stand-in for the Rong IM SDK: connects without a chat cloud (any non-empty token is accepted, and the token itself is reported as the connected user's id), and opens the app's chat screen with the rong://<package>/conversation/<type>?targetId=..&title=.. URI it reads.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {

	/** The app's screen that shows one conversation. */
	private static final String CONVERSATION_ACTIVITY = "com.welrenia.activity.ConversationActivity";

	private static final RongIM instance = new RongIM();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final RongIMClient client = new RongIMClient();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static void init(Context context) {
		RongContext.init(context);
	}

	/**
	 * No Rong server is contacted in this stub: any non-empty token is accepted and reported as
	 * the user id. The SDK checks the token with the server and reports the user id the token
	 * names.
	 */
	public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
		final boolean accepted = !TextUtils.isEmpty(token);
		if (callback != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (accepted) {
						callback.onSuccess(token);
					} else {
						callback.onError(RongIMClient.ErrorCode.RC_CONN_USER_OR_PASSWD_ERROR);
					}
				}
			});
		}
		return instance.client;
	}

	/**
	 * Empty in this stub, since connect opens no connection to close.
	 */
	public void disconnect() {
	}

	public void disconnect(boolean receivePush) {
		disconnect();
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String groupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId,
			String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title == null ? "" : title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setClassName(context, CONVERSATION_ACTIVITY);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
