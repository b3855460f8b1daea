// Stand-in for the Rong IM SDK: the chat client over the local conversation list; with no chat cloud the list starts empty, and group and conversation calls succeed at once.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import io.rong.imlib.model.Conversation;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN, RC_CONN_USER_OR_PASSWD_ERROR
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T result);

		public abstract void onError(ErrorCode errorCode);
	}

	public static abstract class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	/**
	 * Nothing in this stub adds to this list, so every query finds it empty. The SDK reads the
	 * conversations stored by the chat.
	 */
	private final List<Conversation> conversations = new ArrayList<Conversation>();

	public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
		List<Conversation> result = new ArrayList<Conversation>();
		List<Conversation.ConversationType> wanted = Arrays.asList(types);
		for (Conversation conversation : conversations) {
			if (wanted.isEmpty() || wanted.contains(conversation.getConversationType())) {
				result.add(conversation);
			}
		}
		return result;
	}

	public void getUnreadCount(Conversation.ConversationType[] types, ResultCallback<Integer> callback) {
		int count = 0;
		for (Conversation conversation : getConversationList(types)) {
			count += conversation.getUnreadMessageCount();
		}
		callback.onSuccess(Integer.valueOf(count));
	}

	public synchronized boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		Conversation conversation = find(type, targetId);
		if (conversation == null) {
			return false;
		}
		conversation.setUnreadMessageCount(0);
		return true;
	}

	public synchronized boolean removeConversation(Conversation.ConversationType type, String targetId) {
		Conversation conversation = find(type, targetId);
		return conversation != null && conversations.remove(conversation);
	}

	/**
	 * No server is asked in this stub: the group is dropped only locally and success is reported
	 * at once. The SDK waits for the server's answer.
	 */
	public void quitGroup(String groupId, OperationCallback callback) {
		removeConversation(Conversation.ConversationType.GROUP, groupId);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private Conversation find(Conversation.ConversationType type, String targetId) {
		for (Iterator<Conversation> it = conversations.iterator(); it.hasNext();) {
			Conversation conversation = it.next();
			if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
				return conversation;
			}
		}
		return null;
	}
}
