/*
 * Hosts the app's main screen. It is a ViewPager of six fixed pages plus a chat conversation list
 * that exists only while a user is logged in. Bottom tabs, two top sub-tabs and the page-change
 * callback move between pages and show or hide the top bar, top line and bottom bar. Login state
 * is read in onCreate, again on tab clicks and in restartLogin, and onResume adds or removes the
 * conversation page when that state changes. Push broadcasts and alias retries all pass through
 * messageHandler, which sets the push alias, records the user type and keeps the local friend
 * tables in step. Friend and group lists are fetched over HTTP and written to local DAOs on worker
 * threads, while the static currentPage lets other classes read or set the selected page.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;

import com.welrenia.adapter.MyFragmentPagerAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.application.RongManager;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Group;
import com.welrenia.bean.User;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.PushManager;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.fragment.ContactFragment;
import com.welrenia.fragment.DiaryContentFragment;
import com.welrenia.fragment.DiaryFragment;
import com.welrenia.fragment.DossierContentFragment;
import com.welrenia.fragment.FriendFragment;
import com.welrenia.fragment.MeFragment;
import com.welrenia.fragment.QAFragment;
import com.welrenia.fragment.ServicesFragment;
import com.welrenia.fragment.TopFragment;
import com.welrenia.util.ConnectivityListener;
import com.welrenia.util.LogUtil;
import com.welrenia.util.NetworkUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.MainButton;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, PopupWindow.OnDismissListener, ConnectivityListener {
	private static final String TAG = "MainActivity";
	private TopBar topBar;
	
	/**
	 * Intent actions accepted by pushReceiver. onCreate registers it with a permission argument,
	 * so only senders holding that permission can deliver them.
	 */
	public static final String messageReceivedAction = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String extraReceivedAction = "com.welrenia.ACTIVITY.EXTRA_RECEIVED_ACTION";
	
	/**
	 * extraExtraKey holds the JSON text read on a friend change, and drTypeKey holds the user type
	 * as decimal text.
	 */
	public static final String messageExtraKey = "message";
	public static final String extraExtraKey = "extra_extra";
	public static final String drTypeKey = "drType";
	

	/**
	 * Message codes for messageHandler. Code 1, sent by ExitTimerTask, is not named, and these
	 * codes must stay distinct from it and from each other because a single switch dispatches on
	 * them.
	 */
	private static final int setAliasWhat = 1001;
	private final int drTypeWhat = 1015;
	private final int friendChangeWhat = 1016;
	private final int refreshFriendsWhat = 1023;
	private static final int loginFriendsWhat = 1020;
	
	public static final String demoReceiveAction = "action_demo_receive_message";
	
	private PKMApplication app;
	/**
	 * Pages of viewPager in index order. The list holds six entries while logged out and seven
	 * once the conversation list is appended at index 6.
	 */
	private List<Fragment> fragments;
	private MyFragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private UserPreferences settingsStore;
	private TopFragment topFragment;
	private ConversationListFragment conversationListFragment;
	private ServicesFragment servicesFragment;
	/**
	 * Static, so it is shared by every instance of this activity. initData assigns it again from
	 * the current layout each time.
	 */
	private static RelativeLayout bottomBar;
	
	private final String appTitle = "同病相连";
	/**
	 * Either 0 or 1. The first back press sets it to 1, and it returns to 0 after three seconds,
	 * on resume or when a popup is dismissed. A second press while it is 1 exits.
	 */
	private int exitPressCount = 0;
	/**
	 * Friend and group requests still in flight. Each request removes itself when it completes,
	 * and a failure in one cancels the others still listed.
	 */
	private List<ResultService> pendingLoadRequests = new ArrayList<ResultService>();

	private QAFragment qaFragment;
	private MeFragment meFragment;
	private FriendFragment friendFragment;
	private ContactFragment contactFragment;
	private MainButton conversationButton;
	private MainButton groupButton;
	private TextView chatroomTextView;
	private TextView tabTextView;
	private TextView tabImageView;
	private DiaryFragment diaryFragment;

	private DiaryContentFragment diaryContentFragment;

	private DossierContentFragment dossierContentFragment;
	
	/**
	 * Pager indices, which must match the order in which initData fills fragments.
	 * conversationPage is 6, the slot that only exists while logged in.
	 */
	private static final int homePage = 0;
	private static final int conversationPage = 6;
	private static final int mePage = 2;
	private static final int friendPage = 3;
	private static final int diaryPage = 4;
	private static final int qaPage = 5;

	/**
	 * Static, so fragments and other screens can read or set the selected page through the static
	 * accessors. onCreate resets it to 0 unless the saved state holds currentPosition.
	 */
	private static int currentPage = 0;
	private ResultService friendRequest;
	private ResultService groupRequest;

	private FriendListDao friendDao;

	private UserInfoDao userInfoDao;

	private PushManager pushManager;
	private View mineButton;

	/**
	 * Request codes that onActivityResult dispatches on. Whoever starts an activity for a result
	 * passes one of these so the result reaches the matching content fragment.
	 */
	public static final int diaryContentRequestCode = 1009;
	public static final int dossierRequestCode = 1008;

	public static final int diaryAddRequestCode = 1010;
	public static final int dossierAddRequestCode = 1011;
	private PackageInfo packageInfo;
	private String versionName;
	private ResultService versionRequest;
	public static String systemBreakKey = "isSystemBreak";
	public static String loginKey = "isLoginString";

	/**
	 * Static flags readable from other classes. updateAvailable turns true when the version check
	 * reports an update. resumed is true from onResume until onDestroy or the exit path of
	 * onBackPressed.
	 */
	public static boolean updateAvailable = false;
	public static boolean resumed = false;
	/**
	 * Read from the saved bundle in initBundle. It is true when the activity is rebuilt after
	 * onSaveInstanceState has run.
	 */
	private boolean restoredSystemBreak;
	/**
	 * True when the launching intent carries loginKey. onCreate uses it once to load friends, and
	 * onResume clears it.
	 */
	private boolean fromLoginExtra;

	private View topTab = null;
	private View connectionTab = null;
	private View mineTab = null;
	private View diaryTab = null;
	private View qaTab;
	private int unreadCount;

	/**
	 * Follows PKMApplication.isDeveloperMode(), refreshed in onCreate, on the connection and mine
	 * tab clicks and in restartLogin. onResume can override it from the local user table.
	 */
	private boolean loggedIn;
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {
		private String drType;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by ExitTimerTask three seconds after the first back press. Clearing both fields
			// re-arms the double-press exit.
			case 1:
				exitPressCount = 0;
				exitTimerThread = null;
				break;
			
				// msg.obj is the user id as a String. aliasCallback may post this same code again
				// with the same alias after a timeout.
				case setAliasWhat:
					LogUtil.debug(TAG,"Set alias in handler.");
					Log.d(TAG, "msg.obj==="+(String) msg.obj);
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
				break;
			// Precondition: the drType extra must hold decimal text, because Integer.parseInt
			// throws on anything else, including null.
			case drTypeWhat:
				Intent drTypeIntent = (Intent)msg.obj;
				drType = drTypeIntent.getStringExtra(drTypeKey);
				app.setUserType(Integer.parseInt(drType));
				break;
			// The isChanged flag is stored before any parsing, so it is set even when the JSON
			// turns out to be invalid.
			case friendChangeWhat:
				String extraMsg = ((Intent)msg.obj).getStringExtra(extraExtraKey);
				SharedPreferences.Editor edit = settingsStore.getEditor();
				edit.putBoolean("isChanged", true);
				edit.commit();
				// The raw text is searched before it is parsed, and the two branches are
				// independent, so an extra holding both keys deletes first and then adds. For
				// example, {"delUserId":"5"} removes the current user's link to 5 and user 5's
				// cached info.
				if(extraMsg.contains("delUserId")){
					try {
						JSONObject json = new JSONObject(extraMsg);
						String delId = json.getString("delUserId");
						friendDao.deleteByUserAndFriend(PKMApplication.getCurrentUserId(), Integer.parseInt(delId));
						userInfoDao.deleteByUserId(Integer.parseInt(delId));
						friendFragment.refreshFriends();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// All four fields must be present, because getString throws JSONException on a
				// missing key. The throw happens before either insert, so nothing is written.
				if(extraMsg.contains("addUserId")){
					try {
						JSONObject json = new JSONObject(extraMsg);
						String addUserId = json.getString("addUserId");
						String addUserName = json.getString("addUserName");
						String addHeadPic = json.getString("addHeadPic");
						String addToken = json.getString("addToken");
						FriendModel model = new FriendModel();
						model.setMfriendid(Integer.parseInt(addUserId));
						model.setMuserid(PKMApplication.getCurrentUserId());
						UserInfoModel userModel = new UserInfoModel();
						userModel.setmToken(addToken);
						userModel.setmUserIcon(addHeadPic);
						userModel.setmUserName(addUserName);
						userModel.setMuserid(Integer.parseInt(addUserId));
						userInfoDao.insert(userModel);
						friendDao.insert(model);
						friendFragment.refreshFriends();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				// Posted from onCreate after a launch from login. It fetches the friend list from
				// the server.
				case loginFriendsWhat:
					loadFriends(PKMApplication.getCurrentUserId());
					break;
				// Posted by the loadFriends worker once the tables are written. The null check
				// covers a fragment that was never created.
				case refreshFriendsWhat:
					if(friendFragment != null)
						friendFragment.refreshFriends();
					break;
			default:
				break;
			}
		};
	};
	/**
	 * Hands the push broadcasts to messageHandler: an audit result from MyReceiver (drType) and a
	 * message passed on by ActionBroadcaster (friend changes).
	 */
	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int what = messageReceivedAction.equals(intent.getAction()) ? drTypeWhat : friendChangeWhat;
			messageHandler.sendMessage(messageHandler.obtainMessage(what, intent));
		}
	};
	private Thread exitTimerThread = null;

	/**
	 * Sleeps 3000 ms off the main thread and then sends code 1, so the back-press window lasts
	 * about three seconds.
	 */
	class ExitTimerTask implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);

				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset first because currentPage is static and may still hold the value of an earlier
		// instance.
		currentPage = 0;
		if(savedInstanceState!=null)
			currentPage = savedInstanceState.getInt("currentPosition", 0);
		app = (PKMApplication) getApplication();
		loggedIn = PKMApplication.isDeveloperMode();
		// The login extra is acted on below only when loggedIn is also true.
		fromLoginExtra = getIntent().getBooleanExtra(loginKey, false);
		settingsStore = UserPreferences.getInstance(this);
		// Paired with unRegisterEventReceiver in onDestroy. The events it delivers arrive in
		// onEvent.
		JMessageClient.registerEventReceiver(this);
		// The pages are built again from their shared instances, so the fragments saved with the
		// old screen are not restored beside them.
		if(savedInstanceState!=null)
			savedInstanceState.remove("android:support:fragments");
		super.onCreate(savedInstanceState);
		friendDao = FriendListDao.getInstance(getApplicationContext());
		userInfoDao = UserInfoDao.getInstance(this);

		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		settingsStore.accessIndex(conversationPage, 1);

		// Connectivity changes are reported to onConnected and onDisconnected. onDestroy undoes
		// this registration.
		NetworkUtil.registerReceiver(this);
		NetworkUtil.setNetworkListener(this);
		IntentFilter pushFilter = new IntentFilter(messageReceivedAction);
		pushFilter.addAction(extraReceivedAction);
		// pushReceiver only receives broadcasts from senders holding this permission. It is
		// unregistered in onDestroy.
		registerReceiver(pushReceiver, pushFilter, "com.welrenia.activity.permission.PUSH_BROADCAST", null);

		// For a logged-in user, this connects chat, loads friends once if the activity was
		// launched from login, and sets the push alias to the current user id.
		if (loggedIn) {
			connectRongCloud();
			if(fromLoginExtra){
				messageHandler.sendMessage(messageHandler.obtainMessage(loginFriendsWhat, ""));
				fromLoginExtra = false;
			}
			messageHandler.sendMessage(messageHandler.obtainMessage(setAliasWhat, String.valueOf(PKMApplication.getCurrentUserId())));
		}

	}

	@Override
	public void onEvent(ConversationRefreshEvent event) {
		LogUtil.debug(TAG, "onevent");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen cancels a pending first back press.
		exitPressCount = 0;
		resumed = true;
		fromLoginExtra = false;

		com.umeng.analytics.MobclickAgent.onResume(this);

		// Any stored user info row with user id 0 sets loggedIn to false here. An empty result
		// leads to the logged-in branch.
		List<UserInfoModel> models = UserInfoDao.getInstance(getApplicationContext()).queryByUserId(0);
		int size = models.size();
		if (size > 0) {
			loggedIn = false;
			// When logged out, the last page, which is the conversation list, is removed: for
			// example, 7 pages become 6. The size checks keep this from removing a fixed page or
			// adding the list twice.
			if (fragments.size() >= 7) {
				fragments.remove(fragments.size() - 1);
				pagerAdapter.notifyDataSetChanged();
			}
		} else if (fragments.size() == 6) {
			loggedIn = true;
			Fragment fragmentTmp = createConversationFragment();

			fragments.add(fragmentTmp);
			pagerAdapter.notifyDataSetChanged();
			restartLogin();
		}
	}

	@Override
	public void initData() {
		LogUtil.debug(TAG, "initUI");
		// Builds the whole UI. The pages are shared instances from getInstance, so the pager
		// reuses the same fragment objects.
		pushManager = new PushManager(getApplicationContext());
		
		StatService.trackCustomEvent(this, "onCreate", "");
		// 初始化
		app = (PKMApplication) getApplication();

		app.addActivity(this);
		addContentLayout(R.layout.activity_main);
		diaryContentFragment = DiaryContentFragment.getInstance();
		dossierContentFragment = DossierContentFragment.getInstance();
		bottomBar = (RelativeLayout) findContentView(R.id.main_layout1);

		conversationButton = (MainButton) findContentView(R.id.main_conversation_tv);
		groupButton = (MainButton) findContentView(R.id.main_group_tv);

		// The screen starts with the conversation sub-tab shown as selected.
		selectConversationTab();
		conversationButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenWidth = dm.widthPixels; 

		topBar = getTopBar();
		topBar.getRight2TextView().setText("找朋友");
		topBar.getLeftTextView().setVisibility(View.INVISIBLE);
		// The title takes two fifths of the screen width, for example 1080 * 2 / 5 = 432 px.
		topBar.getTitleTextView().getLayoutParams().width = screenWidth*2/5;
		topBar.getTitleTextView().setText("交友区");
		topBar.setVisibility(View.GONE);
		getTopLineView().setVisibility(View.GONE);
		
		viewPager = (ViewPager) findContentView(R.id.main_viewPager);
		// Keeps up to five pages alive on each side of the current one, so most pages keep their
		// views while switching. From page 0, pages 1 to 5 stay alive.
		viewPager.setOffscreenPageLimit(5);
		fragments = new ArrayList<Fragment>();

		topFragment = TopFragment.getInstance();
		servicesFragment = ServicesFragment.getInstance();
		qaFragment = QAFragment.getInstance();
		meFragment = MeFragment.getInstance();
		friendFragment = FriendFragment.getInstance();
		contactFragment = ContactFragment.getInstance();

		// The list order is the page numbering used everywhere: 0 home, 1 diary and dossier, 2 me,
		// 3 friends, 4 services (diaryPage), 5 Q&A. The conversation list goes last so it can be
		// added or removed without shifting the other indices.
		fragments.add(topFragment);
		diaryFragment = DiaryFragment.getInstance();
		fragments.add(diaryFragment);
		fragments.add(meFragment);
		fragments.add(friendFragment);
		fragments.add(servicesFragment);
		fragments.add(qaFragment);
		// The conversation list is only built when logged in here. onResume adds or removes it
		// later as the state changes.
		if (loggedIn) {
			Fragment fragmentTmp = createConversationFragment();
			fragments.add(fragmentTmp);
		}

		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragments);
		if (viewPager == null) {
			LogUtil.debug(TAG, "mViewPager == null");
		}
		if (pagerAdapter == null) {
			LogUtil.debug(TAG, "mFragmentPagerAdapter == null");
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		
		// The bottom tab views come from the base layout and must be assigned before bindTabClicks
		// attaches listeners to them.
		topTab = getBottomView().findViewById(R.id.base_topMainButton);
		connectionTab = getBottomView().findViewById(
				R.id.base_connectionMainButton);
		mineTab = getBottomView().findViewById(R.id.base_mineMainButton);
		diaryTab = getBottomView().findViewById(R.id.base_diaryMainButton);
		qaTab = this.getQaButton();

		bindTabClicks();

		// readPackageVersion must run first, because checkAppVersion sends versionName.
		readPackageVersion();
		checkAppVersion(versionName);
	
}

	/**
	 * Shows the conversation sub-tab as selected and the friend sub-tab as normal. tabImageView
	 * and tabTextView are reused as scratch fields for each button in turn.
	 */
	private void selectConversationTab() {
		tabImageView = conversationButton
				.getImageTextView();
		tabTextView = conversationButton.getTextTextView();
		tabTextView.setText("联系");
		tabTextView.setTextColor(getResources().getColor(
				R.color.bottombartextcolorselected));
		tabImageView.setBackgroundResource(R.drawable.friendfragment_com_t);

		tabImageView = groupButton.getImageTextView();
		tabTextView = groupButton.getTextTextView();
		tabTextView.setText("好友");
		tabTextView.setTextColor(getResources().getColor(R.color.gray));
		tabImageView.setBackgroundResource(R.drawable.friendfragment_friend_f);
	}
	/**
	 * The reverse of selectConversationTab. The labels are left as that method set them.
	 */
	private void selectGroupTab() {
		tabImageView = conversationButton
				.getImageTextView();
		tabTextView = conversationButton.getTextTextView();
		tabTextView.setTextColor(getResources().getColor(R.color.gray));
		tabImageView.setBackgroundResource(R.drawable.friendfragment_com_f);

		tabImageView = groupButton.getImageTextView();
		tabTextView = groupButton.getTextTextView();
		tabTextView.setTextColor(getResources().getColor(
				R.color.bottombartextcolorselected));
		tabImageView.setBackgroundResource(R.drawable.friendfragment_friend_t);		
	}

	/**
	 * Posts the installed version name under the parameter versionCode. A non-zero return_code is
	 * read as an update being available: it sets updateAvailable and shows the red mark inside the
	 * mine tab. For example, return_code 0 leaves everything unchanged.
	 */
	private void checkAppVersion(String versionName) {
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		requestParams
				.add(new BasicNameValuePair("versionCode", versionName));
		versionRequest = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object data) {
				getPendingRequests().remove(versionRequest);
				ResultDataBean result = (ResultDataBean) data;
				if (result.getReturn_code() != 0) {
					LogUtil.debug(TAG, "long有版本更新！");
					updateAvailable = true;
					mineButton = findViewById(R.id.base_mineMainButton);
					View textView = mineButton.findViewById(R.id.redspan_textview);
					textView.setVisibility(View.VISIBLE);
					PKMApplication.foreground = true;
				}
			}

			@Override
			public void onError() {
				// On failure the loading dialog is dismissed and no update is marked.
				BaseActivity.dismissLoading();
				getPendingRequests().remove(versionRequest);
			}
		}, "/system/system_getVersionInfo", HttpMethod.POST, requestParams);
		versionRequest.execute();
	}

	/**
	 * Looks up this app's own package info to read its versionName.
	 */
	private void readPackageVersion() {
		PackageManager packageManager = getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = packageInfo.versionName;
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		startActivity(new Intent(MainActivity.this, DiseaseFriendActivity.class));
	}

	/**
	 * Uses the token already held by the application, falling back to the one stored in
	 * preferences. After a successful connect RongManager is initialised. An error or a rejected
	 * token is only logged.
	 */
	private void connectRongCloud() {
		if (app.getToken() == null) {
			app.setToken(settingsStore.accessRongToken("", 0));
		}
		RongIM.connect(app.getToken(), new RongIMClient.ConnectCallback() {

			@Override
			public void onSuccess(String arg0) {
				LogUtil.debug(TAG, "融云连接服务器成功");
				RongManager.getInstance().init();
			}

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				LogUtil.debug(TAG, "融云连接服务器失败");

			}

			@Override
			public void onTokenIncorrect() {
				LogUtil.debug(TAG, "onTokenIncorrect()");

			}

		});

	}

	private void bindTabClicks() {
		// Each tab jumps without animation, records currentPage and refreshes tab selection. The
		// pager then calls onPageSelected, which sets the bars for the new page.
		topTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(homePage, false);
				currentPage = homePage;
				updateBottomTabIcons();
				if (topFragment == null) {
					topFragment = TopFragment.getInstance();
				}
			}
		});
		connectionTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login state is read again on each tap, so a login made in another screen takes
				// effect here without recreating the activity.
				loggedIn = PKMApplication.isDeveloperMode();
				topBar.getTitleTextView().setText("交友区");
				if (loggedIn) {
					bottomBar.setVisibility(View.VISIBLE);
					getTopLineView().setVisibility(View.VISIBLE);
					// The value returned here is used directly as the pager position. currentPage
					// is set to conversationPage so the connection tab shows as selected.
					int selectedConver = settingsStore.accessIndex(conversationPage, 0);
					viewPager.setCurrentItem(selectedConver, false);
					currentPage = conversationPage;
					updateBottomTabIcons();
				} else {
					// When logged out, a dialog offers to log in through loginListener or to keep
					// browsing anonymously through cancelListener.
					PKMApplication
							.showConfirmDialog(
									MainActivity.this,
									"现在是非登录状态，登陆后会有更多帮助！",
									cancelListener,
									loginListener, "提示:", "登录",
									"匿名浏览");

				}
			}
		});

		mineTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same login check as the connection tab. The me page hides the bottom
				// bar.
				loggedIn = PKMApplication.isDeveloperMode();
				if (loggedIn) {
					bottomBar.setVisibility(View.GONE);
					topBar.getTitleTextView().setText("我");
					viewPager.setCurrentItem(mePage, false);
					currentPage = mePage;
					updateBottomTabIcons();
				} else {
					PKMApplication
							.showConfirmDialog(
									MainActivity.this,
									"现在是非登录状态，登陆后会有更多帮助！",
									cancelListener,
									loginListener, "提示:", "登录",
									"匿名浏览");

				}
			}
		});

		diaryTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPage = diaryPage;
				bottomBar.setVisibility(View.GONE);
				getTopLineView().setVisibility(View.GONE);
				viewPager.setCurrentItem(diaryPage, false);
				currentPage = diaryPage;
				updateBottomTabIcons();

			}
		});
		
		qaTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After switching pages, the Q&A list is scrolled back to its top.
				currentPage = qaPage;
				bottomBar.setVisibility(View.GONE);
				getTopLineView().setVisibility(View.GONE);
				viewPager.setCurrentItem(qaPage, false);
				currentPage = qaPage;
				updateBottomTabIcons();
				if(qaFragment==null)
					qaFragment = QAFragment.getInstance();
				qaFragment.scrollToTop();
			}
		});
	}

	/**
	 * Opens LoginActivity. When the user returns, onResume sees the login and adds the
	 * conversation page.
	 */
	DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Choosing anonymous browsing does nothing else, so the user stays on the current page.
	 */
	DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	/**
	 * Connectivity callbacks from NetworkUtil, registered in onCreate. No action is taken on
	 * either.
	 */
	@Override
	public void onConnected() {

	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		
		switch (index) {
		case homePage:
			bottomBar.setVisibility(View.GONE);
			getTopLineView().setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			break;
		case mePage:
			// The me page refreshes its contents each time it is shown.
			if(meFragment != null){
				meFragment.refresh();
			}
			bottomBar.setVisibility(View.GONE);
			getTopLineView().setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			break;
		case conversationPage:
			if(contactFragment!=null)
				contactFragment.markFirstLoadDone();
			bottomBar.setVisibility(View.VISIBLE);
			getTopLineView().setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			topBar.getRight2TextView().setVisibility(View.VISIBLE);
			break;
		case friendPage:
			bottomBar.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			getTopLineView().setVisibility(View.VISIBLE);
			topBar.getTitleTextView().setText(appTitle);
			topBar.getRight2TextView().setVisibility(View.VISIBLE);
			break;
		case diaryPage:
			bottomBar.setVisibility(View.GONE);
			getTopLineView().setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
			break;
		// Covers the diary page 1 and the Q&A page 5. Every bar is hidden there.
		default:
			topBar.getRight2TextView().setVisibility(View.INVISIBLE);
			topBar.setVisibility(View.GONE);
			getTopLineView().setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.main_conversation_tv:
			selectConversationTab();
			selectPage(conversationPage);
			conversationButton
					.setBackgroundResource(R.drawable.collect_tab_background);
			groupButton
					.setBackgroundColor(getWhiteColor());
			bottomBar.setVisibility(View.VISIBLE);
			settingsStore.accessIndex(conversationPage, 1);
			break;
		case R.id.main_group_tv:
			LogUtil.debug(TAG, "main_group_tv");
			friendFragment = FriendFragment.getInstance();
			selectPage(friendPage);
			selectGroupTab();
			conversationButton
					.setBackgroundColor(getWhiteColor());
			groupButton
					.setBackgroundResource(R.drawable.collect_tab_background);
			bottomBar.setVisibility(View.VISIBLE);
			settingsStore.accessIndex(friendPage, 1);
			break;
		case R.id.main_chatroom_tv:
			LogUtil.debug(TAG,"main_chatroom_tv");
			selectPage(diaryPage);
			conversationButton
					.setBackgroundColor(getWhiteColor());
			groupButton
					.setBackgroundColor(getWhiteColor());
			chatroomTextView
					.setBackgroundResource(R.drawable.collect_tab_background);
			bottomBar.setVisibility(View.VISIBLE);
			settingsStore.accessIndex(diaryPage, 1);
			break;


		}

	}

	/**
	 * Static accessors for currentPage. Both setters only store the value and leave the pager
	 * where it is; onRestart applies the stored value later.
	 */
	public static void setCurrentPosition(int currentPosition) {
		currentPage = currentPosition;
	}

	public static int getCurrentPosition() {

		return currentPage;
	}
	
	public static void updateCurrentPosition(int position){
		currentPage =position;
	}

	/**
	 * Reloads the Q&A list, creating a new QAFragment when none is held yet.
	 */
	public void reloadQuestions() {
		if(qaFragment==null) qaFragment = new QAFragment();
		qaFragment.reload();
	}

	/**
	 * Jumps without animation. The bottom tab icons are not updated here.
	 */
	public void selectPage(int index) {
		viewPager.setCurrentItem(index, false);
		currentPage = index;
	}

	/**
	 * Marks the bottom tab of the current page as selected and the others as not, so each tab
	 * shows its selected or normal icon. The connection tab stands for both the conversation and
	 * the friend page.
	 */
	public void updateBottomTabIcons() {
		topTab.setSelected(currentPage == homePage);
		connectionTab.setSelected(currentPage == conversationPage || currentPage == friendPage);
		mineTab.setSelected(currentPage == mePage);
		diaryTab.setSelected(currentPage == diaryPage);
		qaTab.setSelected(currentPage == qaPage);
	}

	/**
	 * Called by MeFragment after a logout from the settings ("exit") and by onResume after a login
	 * from anonymous browsing: takes the login state again as onCreate does (connecting chat and the
	 * push alias only for a logged-in user), reloads the user's diaries and dossier where their
	 * pages are made and shows the current page on the bottom tabs.
	 */
	public void restartLogin() {
		loggedIn = PKMApplication.isDeveloperMode();
		if (loggedIn) {
			connectRongCloud();
			messageHandler.sendMessage(messageHandler.obtainMessage(setAliasWhat, String.valueOf(PKMApplication.getCurrentUserId())));
		}
		// A page that has no view yet loads its own data when it is made.
		if (diaryContentFragment.getView() != null) {
			diaryContentFragment.reloadDiaries();
		}
		if (dossierContentFragment.getView() != null) {
			dossierContentFragment.reload();
		}
		updateBottomTabIcons();
	}

	public int getUnreadCount() {
		// Counts unread messages over private, public service, discussion and group conversations.
		// The callback writes the total it receives into unreadCount.
		Conversation.ConversationType[] conversationTypes = { Conversation.ConversationType.PRIVATE,
				Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.DISCUSSION,
				Conversation.ConversationType.GROUP };
		unreadCount = 0;
		RongIM.getInstance().getRongIMClient().getUnreadCount(conversationTypes, new RongIMClient.ResultCallback() {

			@Override
			public void onError(RongIMClient.ErrorCode arg0) {
				
			}

			@Override
			public void onSuccess(Object unreadCount) {
				setUnreadCount((Integer)unreadCount);
			}

			public void setUnreadCount(Integer unreadCount) {
				MainActivity.this.unreadCount = unreadCount.intValue();
			}

		});
		return unreadCount;
	}

	/**
	 * Connects chat, then builds the conversation list URI for this package with one query
	 * parameter per conversation type. GROUP and SYSTEM are set to true and the other types to
	 * false, which the inline notes tie to aggregated versus separate display.
	 */
	public Fragment createConversationFragment() {
		connectRongCloud();
		if (RongIM.getInstance().getRongIMClient() == null) {
			connectRongCloud();
		}
		conversationListFragment = ConversationListFragment.getInstance();
		Uri uri = Uri
				.parse("rong://" + getApplicationInfo().packageName)
				.buildUpon()
				.appendPath("conversationlist")
				.appendQueryParameter(
						Conversation.ConversationType.PRIVATE.getName(), "false") // 设置私聊会话非聚合显示
				.appendQueryParameter(
						Conversation.ConversationType.GROUP.getName(), "true").
				appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(),
						"false") // 设置讨论组会话非聚合显示
				.appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(),
						"true")

				.appendQueryParameter(
						Conversation.ConversationType.PUBLIC_SERVICE.getName(),
						"false")
				.appendQueryParameter
				(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(),
						"false").build();
		conversationListFragment.setUri(uri);
		return conversationListFragment;
	}

	@Override
	public void onBackPressed() {
		if (exitPressCount == 0) {
			exitPressCount = 1;
			// The handler clears this reference with code 1, so only one timer thread runs at a
			// time.
			if (exitTimerThread == null) {
				exitTimerThread = new Thread(new ExitTimerTask());
				PKMApplication.showToast("再次点击退出同病相连",
						MainActivity.this);
				exitTimerThread.start();
			}
			return;
		} else {
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().disconnect(true);
			}
			
			com.umeng.analytics.MobclickAgent.onKillProcess(MainActivity.this);
			killBackgroundProcess(this, "io.rong.imlib.ipc");
			android.os.Process.killProcess(android.os.Process.myPid());
			MainActivity.resumed = false;
			this.finish();
		}

	}

	@Override
	public void onDismiss() {
		exitPressCount = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "resultCode"+resultCode+"==="+requestCode);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Date picks go to the content fragments. After a diary or dossier entry is added,
			// that list is reloaded and DiaryFragment switches to the matching tab.
			case diaryContentRequestCode:
				diaryContentFragment.onDateSelected(data);
				break;
			case dossierRequestCode:
				dossierContentFragment.handleDateResult(data);
				break;
			case diaryAddRequestCode:
				diaryContentFragment.reloadDiaries();
				if (diaryFragment == null)
					diaryFragment = DiaryFragment.getInstance();
				diaryFragment.showDiaryTab();
				break;
			case dossierAddRequestCode:
				dossierContentFragment.reload();
				if (diaryFragment == null)
					diaryFragment = DiaryFragment.getInstance();
				diaryFragment.showDossierTab();
				break;
			case 2014:
				String result = data.getStringExtra("result");
				break;
			// Codes 1002 and 1021 both reload the Q&A list after a question has been posted.
			case 1002:
				LogUtil.debug(TAG, "发表提问成功1");
				if(qaFragment==null) qaFragment = new QAFragment();
				qaFragment.reload();
				break;
			case 1021:
				LogUtil.debug(TAG, "发表提问成功2");
				if(qaFragment==null) qaFragment = new QAFragment();
				qaFragment.reload();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission, and the system only
	 * ends that package's processes that are in the background.
	 */
	public static void killBackgroundProcess(Context context,String packageName){
	     ActivityManager  activityManager  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     activityManager.killBackgroundProcesses(packageName);
	}
	
	 /**
	  * getActiveNetworkInfo returns null when there is no active network, and that counts as
	  * unavailable.
	  */
	 public static boolean isNetworkAvailable(Context context) {
	        ConnectivityManager cm = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        return (netInfo != null && netInfo.isConnected());
	    }
	
	/**
	 * Handles the result of setting the push alias. Code 0 is success, 6002 is a timeout that is
	 * retried after 60 000 ms while a network is available, and any other code is logged as an
	 * error.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				LogUtil.info(TAG, "Set tag and alias success");
				break;
			case 6002:
				LogUtil.info(TAG,
						"Failed to set alias and tags due to timeout. Try again after 60s.");
				// The retry carries the same alias, so the same user id is set again.
				if (isNetworkAvailable(getApplicationContext())) {
					messageHandler
							.sendMessageDelayed(
									messageHandler.obtainMessage(
											setAliasWhat, alias), 1000 * 60);
				} else {
					LogUtil.info(TAG, "No network");
				}
				break;

			default:
				LogUtil.error(TAG, "Failed with errorCode = " + code);
			}
		}
	};
	
	/**
	 * Fetches the user's friend list, then replaces the local friend links and the cached friend
	 * profiles with the server's copy.
	 */
	private void loadFriends(final int userId) {
		// 发送异步请求获取好友列表，更新好友列表
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		friendRequest = new ResultService(new ServiceCallback() {
			private List<User> friends;
			private UserInfoDao userInfoDao;
			private FriendListDao friendListDao;
			private List<FriendModel> friendModels;

			@Override
			public void onSuccess(Object data) {
				// The request leaves pendingLoadRequests on both success and error.
				pendingLoadRequests.remove(friendRequest);
				ResultDataBean result = (ResultDataBean) data;
				if (result.getReturn_code() == 0) {
					// 异步更新
					friends = result.getFriendList();
					friendListDao = FriendListDao
							.getInstance(getApplicationContext());
					userInfoDao = UserInfoDao
							.getInstance(getApplicationContext());

					// The user's old links are removed before the worker thread starts, so the
					// table holds no links for this user until insertAll runs.
					friendListDao.deleteByUserId(userId);

					friendModels = new ArrayList<FriendModel>();
					if (friends != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < friends.size(); i++) {
									FriendModel model = new FriendModel();
									model.setMuserid(userId);
									model.setMfriendid(friends.get(i)
											.getUserId());
									friendModels.add(model);

									// 存储好友个人信息到数据库
									List<UserInfoModel> queryByUserId = userInfoDao
											.queryByUserId(friends.get(i)
													.getUserId());
									// An existing profile row is deleted before saveUser inserts,
									// so each friend ends up with one fresh row.
									if (null != queryByUserId
											&& queryByUserId.size() > 0) {
										userInfoDao.deleteByUserId(friends
												.get(i).getUserId());
									}
									saveUser(friends.get(i), userInfoDao);
								}
								// All links are written in one call after the loop. The refresh is
								// then posted through messageHandler, so refreshFriends runs on
								// the handler's thread, not on this worker thread.
								friendListDao.insertAll(friendModels);
								
								messageHandler.sendMessage(
										messageHandler.obtainMessage(refreshFriendsWhat, 0));
							}
						}).start();
					}
				}
				else
				{
					LogUtil.debug(TAG, result.getReturn_message());
				}

			}

			@Override
			public void onError() {
				pendingLoadRequests.remove(friendRequest);
				// After a failure, every other request still in pendingLoadRequests is cancelled as
				// well.
				for (int i = 0; i < pendingLoadRequests.size(); i++) {
					NetworkRequestManager.requireInstance().cancelRequest(
							pendingLoadRequests.get(i).getResponseData());
				}
			}
		}, "/link/link_getFriend", HttpMethod.POST,
				requestParams);
		friendRequest.execute();
		// Added after execute. onSuccess and onError remove it again.
		pendingLoadRequests.add(friendRequest);
	}

	/**
	 * Fetches the groups of type 1 matching the user id and rebuilds the local membership and
	 * group info tables for them.
	 */
	private void loadJoinedGroups(final int userId) {
		// 发送异步请求获取群组列表，更新加入的群组列表
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		requestParams.add(new BasicNameValuePair("searchkey", String.valueOf(userId)));
		requestParams.add(new BasicNameValuePair("type", String.valueOf(1)));

		groupRequest = new ResultService(new ServiceCallback() {
			private List<Group> groups;
			private BarGroupListTable barGroupListTable;
			private BarGroupInfoDao barGroupInfoDao;
			private List<JoinedBarGroupModel> joinedGroups;

			@Override
			public void onSuccess(Object data) {
				pendingLoadRequests.remove(groupRequest);

				ResultDataBean result = (ResultDataBean) data;
				if (result.getReturn_code() == 0) {
					groups = result.getGroupList();
					barGroupListTable = BarGroupListTable.getInstance(getApplicationContext());
					barGroupInfoDao = BarGroupInfoDao.getInstance(getApplicationContext());
					// Clears the user's type-1 memberships first. The worker then clears each
					// returned group's rows and adds one row back per member id.
					barGroupListTable.deleteByUserAndType(userId, 1);
					joinedGroups = new ArrayList<JoinedBarGroupModel>();
					if(groups!=null)
					{
						new Thread(new Runnable() {
							@Override
							public void run() {
								for (int i = 0; i < groups.size(); i++) {
									barGroupListTable.deleteByBargroupId(groups.get(i).getGroupId());
									if (groups.get(i).getUserIdList() != null) {
										// Inside this loop userId is each member id of the group,
										// shadowing the method parameter.
										for (Integer userId : groups.get(i).getUserIdList()) {
											JoinedBarGroupModel model = new JoinedBarGroupModel();
											model.setMuserid(userId);
											model.setMbargroupid(groups.get(i).getGroupId());
											model.setMgrouptype(1);
											joinedGroups.add(model);
										}
									}

									// 存储群组信息到数据库
									if(barGroupInfoDao.queryByGroupId(groups.get(i).getGroupId())!=null)
										barGroupInfoDao.deleteByGroupId(groups.get(i).getGroupId());

									BarGroupInfoModel bargroupInfoModel = new BarGroupInfoModel();
									
									bargroupInfoModel.setMbargroupid(groups.get(i).getGroupId());
									bargroupInfoModel.setmCreateTime(groups.get(i).getCreateTime());
									bargroupInfoModel.setmCurrentCount(groups.get(i).getCurrentCount());
									bargroupInfoModel.setmGroupIcon(groups.get(i).getGroupIcon());
									bargroupInfoModel.setmGroupName(groups.get(i).getGroupName());
									bargroupInfoModel.setmGroupOwner(groups.get(i).getGroupOwner());
									bargroupInfoModel.setmMaxCount(groups.get(i).getMaxCount());
									bargroupInfoModel.setmPostBarId(groups.get(i).getPostBarId());
									barGroupInfoDao.save(bargroupInfoModel);
								}
								// All membership rows are written in one call after the loop. No
								// refresh message is posted afterwards, unlike loadFriends.
								barGroupListTable.insertAll(joinedGroups);
							}
						}).start();
					}
				}
				else
				{
					LogUtil.debug(TAG, result.getReturn_message());
				}

			}

			@Override
			public void onError() {
				pendingLoadRequests.remove(groupRequest);
				for (int i = 0; i < pendingLoadRequests.size(); i++) {
					NetworkRequestManager.requireInstance().cancelRequest(
							pendingLoadRequests.get(i).getResponseData());
				}
				// Unlike loadFriends, a failure here also shows a network error toast.
				PKMApplication.showToast("网络连接异常！", getApplicationContext());

			}
		}, "/link/link_getGroupList", HttpMethod.POST,
				requestParams);
		groupRequest.execute();
		pendingLoadRequests.add(groupRequest);
	}

	/**
	 * Copies the server user's motto, icon, name, id, type and token into a new row. The caller
	 * removes any old row for that id first.
	 */
	private void saveUser(User user, UserInfoDao userInfoDao) {
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setmMotto(user.getUserMotto());
		userInfo.setmUserIcon(user.getUserIcon());
		userInfo.setmUserName(user.getUserName());
		userInfo.setMuserid(user.getUserId());
		userInfo.setmUserType(user.getUserType());
		userInfo.setmToken(user.getToken());
		userInfoDao.insert(userInfo);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// systemBreakKey tells the next instance that the system rebuilt it. onCreate reads
		// currentPosition back.
		outState.putBoolean(systemBreakKey, true);
		outState.putInt("currentPosition", currentPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initBundle(Bundle bundle) {
		super.initBundle(bundle);
		if (bundle != null) {
			restoredSystemBreak = bundle.getBoolean(systemBreakKey,
					false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies currentPage, which other screens may have changed through the static setters
		// while this screen was stopped.
		viewPager.setCurrentItem(currentPage, false);
		updateBottomTabIcons();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug(TAG,"MainActivity_pause");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate: the network receiver, the push receiver and
		// the JMessage events.
		resumed = false;
		NetworkUtil.unregisterReceiver(this);
		unregisterReceiver(pushReceiver);
		JMessageClient.unRegisterEventReceiver(this);

		super.onDestroy();
		com.umeng.analytics.MobclickAgent.onProfileSignOff();
	}
}
