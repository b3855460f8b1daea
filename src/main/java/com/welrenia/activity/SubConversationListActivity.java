/*
 * Host screen for RongIM conversation fragments, chosen from the launching intent. handleIntent
 * looks for a rong: URI with a push query parameter. push=true with a DemoContext present connects
 * to RongIM with the stored DEMO_TOKEN before showing anything; every other case shows the
 * conversation directly. showConversation picks a fragment from an explicit class-name extra or
 * from the URI path, adds it to the back stack, and records the target ids and conversation type.
 * The system path instead opens FriendRequestListActivity and marks system messages read.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.welrenia.application.DemoContext;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.fragment.SubConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.Locale;

public class SubConversationListActivity extends BaseActivity implements
		Handler.Callback {
	private final String TAG = SubConversationListActivity.class.getSimpleName();
	private Handler handler;
	private String targetId;
	private String discussionId;
	private String targetIds;
	private Conversation.ConversationType conversationType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "ConversationListActivity");
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		this.addContentLayout(R.layout.conversationlist);
		handleIntent();
	}

	protected void handleIntent() {
		// A Handler built with the no-looper constructor binds to the calling thread's looper. The
		// connect callbacks post through it so their UI work runs on that thread.
		handler = new Handler(this);
		Intent intent = getIntent();
		if (intent != null
				&& intent.getData() != null
				&& intent.getData().getScheme().equals("rong")
				&& intent.getData().getQueryParameter("push") != null) {
			// The connect-first path needs both a DemoContext and push equal to "true". A push
			// value of "false", for example, falls through to showConversation.
			if (DemoContext.getContext() != null
					&& intent.getData().getQueryParameter("push")
					.equals("true")) {
				Log.e(TAG, "0518---test-push --" + intent.getData());
				if (DemoContext.getContext() != null)
					connectRongIM(DemoContext.getContext().getSharedPreferences()
							.getString("DEMO_TOKEN", "defult"));
			} else {
				this.showConversation(intent);
			}
		} else if (intent != null) {
			this.showConversation(intent);
		}
	}

	private void connectRongIM(String token) {
		// Every outcome below, whether success, incorrect token, error or thrown exception, ends
		// by posting dismissLoading, so the indicator shown here is always removed.
		BaseActivity.showLoading(this);
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String userId) {
					handleConnected(userId);
				}

				@Override
				public void onTokenIncorrect() {
					// A refused token is handled as a failed connect.
					onError(null);
				}

				// Shared success path: once connected, re-reads the launching intent and shows its
				// conversation.
				public void handleConnected(final String userId) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							Intent intent = getIntent();
							if (intent != null) {
								showConversation(intent);
							}
						}
					});
				}

				@Override
				public void onError(RongIMClient.ErrorCode e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							PKMApplication.showToast("网络连接异常！",
									getApplicationContext());
						}
					});
				}
			});
		} catch (Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
				}
			});
			e.printStackTrace();
		}
	}

	private void showConversation(Intent intent) {
		Fragment fragment = null;
		String tag = null;
		if (intent != null) {
			if (intent.getExtras() != null
					&& intent.getExtras().containsKey(
							"extra_fragment_content")) {
				// An explicit fragment class name in extra_fragment_content takes precedence over
				// the URI, and no tag is set for it.
				fragment = Fragment.instantiate(this, intent.getExtras()
						.getString("extra_fragment_content"));
			} else if (intent.getData() != null) {
				Log.d(TAG,
						"data:" + intent.getData().getPathSegments().get(0));
				if (intent.getData().getPathSegments().get(0)
						.equals("conversation")) {
					if (intent.getData().getLastPathSegment()
							.equals("system")) {
						// The system path leaves fragment null, so nothing is added here. It opens
						// the friend request list, finishes, and marks every SYSTEM conversation
						// read by its sender id. finish() only schedules the close, so the loop
						// still runs.
						startActivity(new Intent(SubConversationListActivity.this,
								FriendRequestListActivity.class));
						finish();
						List<Conversation> systemConversationList = RongIM
								.getInstance()
								.getRongIMClient()
								.getConversationList(
										Conversation.ConversationType.SYSTEM);
						for (int i = 0; i < systemConversationList.size(); i++) {

							Conversation conversation = systemConversationList
									.get(i);
							RongIM.getInstance()
									.getRongIMClient()
									.clearMessagesUnreadStatus(
											Conversation.ConversationType.SYSTEM,
											conversation
													.getSenderUserId());
						}
					} else {
						fragment = Fragment.instantiate(this,
								ConversationFragment.class.getCanonicalName());
						tag = "conversation";
					}
				} else if (intent.getData().getLastPathSegment()
						.equals("conversationlist")) {
					fragment = Fragment.instantiate(this,
							ConversationListFragment.class.getCanonicalName());
					tag = "conversationlist";
				} else if (intent.getData().getLastPathSegment()
						.equals("subconversationlist")) {
					fragment = Fragment
							.instantiate(this,
									SubConversationListFragment.class
											.getCanonicalName());
					tag = "subconversationlist";
				} else if (intent.getData().getPathSegments().get(0)
						.equals("friend")) {

				}
				targetId = intent.getData().getQueryParameter("targetId");
				targetIds = intent.getData().getQueryParameter("targetIds");
				discussionId = intent.getData().getQueryParameter(
						"discussionId");
				// conversationType is set from the uppercased last path segment only when a
				// targetId or targetIds query parameter is present. Enum valueOf throws
				// IllegalArgumentException if that text names no ConversationType.
				if (targetId != null) {
					conversationType = Conversation.ConversationType.valueOf(intent
							.getData().getLastPathSegment()
							.toUpperCase(Locale.getDefault()));
				} else if (targetIds != null) {
					conversationType = Conversation.ConversationType.valueOf(intent
							.getData().getLastPathSegment()
							.toUpperCase(Locale.getDefault()));
				}
			}
			if (fragment != null) {
				FragmentTransaction transaction = this
						.getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.subconversationlist_content, fragment,
						tag);
				// commitAllowingStateLoss does not throw when state has already been saved, which
				// matters when this runs from a posted connect callback.
				transaction.addToBackStack(null).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A count of 1 means only the fragment added here is on the stack. Popping it would leave
		// an empty container, so the activity also finishes.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			super.onBackPressed();
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves messages unconsumed; the handler is used only for post().
		return false;
	}

	@Override
	public void onLeaveScreen() {

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
