/*
 * Opens either a chat or, for a system target, the friend request list. parseIntentData splits the
 * intent's data string into path, target id and title, and sets the static chatType. initData then
 * checks a private target against the local friend list, sets up the top bar and, through
 * handleIntent, adds the chat fragment. Intents marked push=true first connect to the messaging
 * service with a cached token and run handleIntent only after connecting. Leaving while the main
 * screen is not resumed leads to the loading screen.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Group;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.util.PatUtils;
import com.welrenia.util.UserPreferences;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Chat screen for one private or group conversation. The target comes from the intent data URI,
 * which parseIntentData parses.
 */
public class ConversationActivity extends BaseActivity implements
		Handler.Callback {

	/** 当前小圈详细信息 **/
	public static Group currentGroup = null;
	/** 当前正在聊天的类型，0个人，1小圈 **/
	public static int chatType = 0;

	/**
	 * Created in initData on the current thread. The connect callbacks post their UI work through
	 * it; handleMessage handles nothing, so it is used only for post.
	 */
	private Handler handler;

	private final String tag = "ConversationActivity";

	private final String userNameLabel = "用户名";

	private final String backTitle = "返回";

	private final String emptyString = "";

	private final String groupInfoLabel = "小圈资料";

	/**
	 * Part of the data string before '?', ending in group for group chats.
	 */
	private String path = null;

	/**
	 * Value of the first query pair. It is parsed as an int for the friend lookup and for
	 * group_id, so it is expected to be numeric.
	 */
	private String targetId = "";

	/**
	 * Value of the second query pair after URL decoding; an empty value for a group chat marks the
	 * circle as gone.
	 */
	private String title = "";

	private UserPreferences appHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// path is only set by parseIntentData. While it is null, the group info button is not added.
		if (path == null) {
			return;
		}
		if (path.endsWith("group") && chatType == 1) {
			getTopBar().getRight2TextView().setText(groupInfoLabel);
			getTopBar().getRight2TextView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication())
				.addActivity(ConversationActivity.this);
		super.onStart();
	}

	/**
	 * Order matters: parseIntentData may call finish() for a gone circle, and isFinishing then
	 * stops setup before the friend lookup.
	 */
	@Override
	public void initData() {
		handler = new Handler(this);
		appHelper = UserPreferences.getInstance(this);
		parseIntentData();
		if (isFinishing()) {
			return;
		}
		List<FriendModel> friends = FriendListDao.getInstance(this)
				.queryByUserAndFriend(PKMApplication.getCurrentUserId(),
						Integer.parseInt(targetId));
		if (chatType != 1) {
			// A private chat with someone not in the local friend list, except id "-1", redirects
			// to that user's details and returns after finish(), so the setup below does not run.
			if (friends.size() == 0 && !targetId.equals("-1")) {
				PKMApplication.showToast("好友不存在，请重新验证", ConversationActivity.this);
				Intent intent = new Intent();
				intent.setClass(ConversationActivity.this,
						UserDetailInfoActivtiy.class);
				intent.putExtra("userId", Integer.parseInt(targetId));
				startActivity(intent);
				finish();
				return;
			}
		}
		addContentLayout(R.layout.conversation);

		getBottomView().setVisibility(View.GONE);
		getQaImage().setVisibility(View.GONE);
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backTitle,
				getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0, 0,
				emptyString, getTopBarLeftRightColor(), 0);
		/**
		 * 开发者可以在这里获取数据并初始化UI界面
		 */
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getData() != null) {
				// A rong-scheme intent with push=true needs a connection first. connectRongIM uses
				// the cached token and runs handleIntent on success, so no fragment is added here.
				// Any other push value goes straight to handleIntent.
				if (intent.getData().getScheme().equals("rong")
						&& intent.getData().getQueryParameter("push") != null) {
					if (appHelper != null
							&& intent.getData().getQueryParameter("push")
									.equals("true")) {
						String ronToken = appHelper.accessRongToken(null,
								0);
						connectRongIM(ronToken);
						return;
					} else {
						handleIntent(intent);
						return;
					}
				}
			}
			if (intent != null) {
				handleIntent(intent);
			}
		}
	}

	/**
	 * A last path segment of system opens the friend request list, finishes this screen and marks
	 * every system conversation as read. Any other target adds the chat fragment into
	 * conersation_layout under the tag conversation.
	 */
	private void handleIntent(Intent intent) {
		if (intent.getData().getLastPathSegment().equals("system")) {
			startActivity(new Intent(this, FriendRequestListActivity.class));
			finish();
			List<Conversation> types = RongIM.getInstance().getRongIMClient()
					.getConversationList(Conversation.ConversationType.SYSTEM);
			for (int i = 0; i < types.size(); i++) {
				RongIM.getInstance()
						.getRongIMClient()
						.clearMessagesUnreadStatus(
								Conversation.ConversationType.SYSTEM,
								types.get(i).getSenderUserId());
			}

		} else {
			Fragment ft = Fragment.instantiate(this,
					ConversationFragment.class.getCanonicalName());
			FragmentTransaction fragmentTransaction = this
					.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.conersation_layout, ft,
					"conversation");
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		// Only group chats have an info screen. It gets the static currentGroup when that is this
		// chat's circle; otherwise it loads the circle by group_id.
		if (chatType == 1) {
			Intent intent = new Intent(this, BarGroupInfoActivity.class);
			if (currentGroup != null && targetId.equals(String.valueOf(currentGroup.getGroupId()))) {
				intent.putExtra("group_info", currentGroup);
			}
			intent.putExtra("isfromcvui", true);
			intent.putExtra("IsFromConversation", 1);
			intent.putExtra("group_id", Integer.parseInt(targetId));
			startActivity(intent);
		}
	}

	/**
	 * Shows a loading indicator until the outcome is known. Each outcome is posted to handler, so
	 * dismissLoading, the toast or handleIntent run on that handler's thread. An exception thrown
	 * by connect takes the same failure path.
	 */
	private void connectRongIM(String cacheToken) {
		showLoading(this);
		try {
			RongIM.connect(cacheToken, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String userId) {
					onConnectSuccess(userId);
				}

				@Override
				public void onError(RongIMClient.ErrorCode paramErrorCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							PKMApplication.showToast("connect_auto_fail_error",
									ConversationActivity.this);
						}
					});
				}

				@Override
				public void onTokenIncorrect() {
					// A refused token is handled as a failed connect.
					onError(null);
				}

				public void onConnectSuccess(String userId) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							Intent intent = getIntent();
							if (intent != null) {
								handleIntent(intent);
							}
						}
					});
				}

			});

		} catch (Exception e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoading();
					PKMApplication.showToast("connect_auto_fail_e",
							ConversationActivity.this);
				}
			});
			e.printStackTrace();
		}
	}

	/**
	 * Expects a query of at least two &-separated name=value pairs: the first holds the target id
	 * and the second the title. For example, a path ending in group with the query
	 * targetId=12&title=Team%20A gives chatType 1, targetId 12 and, after decoding, the title Team
	 * A.
	 */
	private void parseIntentData() {
		getIntent();
		String intentData = getIntent().getDataString();
		// Broadcasts a count of 0 under rongunCountAction each time a chat is parsed;
		// onLeaveScreen sends the same broadcast.
		PatUtils.sendBroadcastWithExtra(getApplicationContext(),
				"rongunCountAction", String.valueOf(0));
		Log.d(tag, "intentData==============" + intentData);
		String tmp[] = intentData.split("\\?");
		Log.d(tag, "tmp[0]=" + tmp[0].toString());
		Log.d(tag, "tmp[1]=" + tmp[1].toString());
		String tmp1[] = tmp[1].toString().split("&");
		Log.d(tag, "tmp1[0]=" + tmp1[0].toString());
		Log.d(tag, "tmp1[1]=" + tmp1[1].toString());
		path = tmp[0];
		if (path.endsWith("group")) {
			chatType = 1;
		} else {
			chatType = 0;
		}
		targetId = tmp1[0].toString().split("=")[1].toString();
		String userOrTitle[] = tmp1[1].toString().split("=");
		if (userOrTitle.length > 1) {
			title = userOrTitle[1].toString();
		}
		// A group chat with no title is treated as dissolved or left: its conversation is removed
		// and the screen finishes, which initData detects through isFinishing.
		if (chatType == 1 && title.equals("")) {
			RongIM.getInstance()
					.getRongIMClient()
					.removeConversation(Conversation.ConversationType.GROUP,
							targetId);
			PKMApplication.showToast("小圈已解散或你已退出", this);
			finish();
		}
		Log.d(tag, "targetId=" + targetId);
		try {
			title = java.net.URLDecoder.decode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.d(tag, "title=" + title);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Back works normally only when the main screen is resumed; otherwise it starts
	 * LoadingActivity and finishes this screen.
	 */
	@Override
	public void onLeftClick() {
		if (MainActivity.resumed) {
			super.onLeftClick();
		} else {
			startActivityWithJson((String) null, LoadingActivity.class);
			finish();
		}
	}

	/**
	 * Sends the same zero broadcast as parseIntentData and, when the main screen is not resumed,
	 * starts LoadingActivity.
	 */
	@Override
	public void onLeaveScreen() {
		PatUtils.sendBroadcastWithExtra(getApplicationContext(),
				"rongunCountAction", String.valueOf(0));
		if (!MainActivity.resumed) {
			startActivityWithJson((String) null, LoadingActivity.class);
		}
	}
	
	/**
     * 友盟
     */
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page view that onResume started under tag, then reports the pause.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
}
