/*
 * Shows the current user's friends as a pinyin-sorted, letter-indexed, searchable list built from
 * local friend and user-info tables, and brings those tables in line with the server's friend
 * list. onResume either asks the server (when the IS_CHANGED_KEY preference is set, or no
 * user-info row with id 0 exists) or reloads from the database. requestFriends posts the user id,
 * and syncFriends then inserts new friends and deletes dropped ones on a background thread before
 * handing loadFriends back to the handler. loadFriends refills the shared friends list through
 * buildUserList and sends handler codes that switch between the empty hint and the list.
 */
package com.welrenia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.DiseaseFriendActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.adapter.SortedUserAdapter;
import com.welrenia.adapter.UserSortAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.User;
import com.welrenia.db.ContactTableHelper;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.CharacterParser;
import com.welrenia.util.CustomInputProvider;
import com.welrenia.util.LogUtil;
import com.welrenia.util.PatUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.util.UserSortComparator;
import com.welrenia.view.SideBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 功能：好友界面
 * 
 */
public class FriendFragment extends BaseFragment implements TextWatcher,
		View.OnClickListener {
	/**
	 * Creates the static instance on the first call and returns that same fragment object on every
	 * later call, together with any fields it still holds.
	 */
	public static FriendFragment getInstance() {
		if (instance == null) {
			instance = new FriendFragment();
		}
		return instance;
	}

	private static final String TAG = FriendFragment.class.getSimpleName();
	private View rootView;
	private ListView friendListView;
	private SideBar sideBar;
	private TextView dialogText;
	private UserSortComparator userComparator;
	private UserSortAdapter<User> friendAdapter;
	private EditText searchEdit;
	private TextView searchText;
	private static FriendFragment instance;
	/**
	 * Preference key read once in onCreate into needsRefresh; when it is true, onCreateView fills
	 * the list right away instead of waiting for onResume.
	 */
	public static String FRIEND_FRAGMENTS_KEY = "friendFragments";
	/**
	 * Preference key checked in onResume; true means fetch from the server, false means only
	 * reload from the local tables.
	 */
	public static final String IS_CHANGED_KEY = "isChanged";
	private SharedPreferences prefs;
	private boolean needsRefresh;
	private Activity activity;
	private RelativeLayout emptyLayout;
	private FrameLayout contentLayout;
	private TextView emptyTitle;
	private ImageView picView;

	/**
	 * The stored activity is used by onResume's DAO lookup, the empty-picture click and buildHint,
	 * so these need onAttach to have run first.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	// 重写Resume方法，每次进入都检查当前的好友是否变动过
	@Override
	public void onResume() {
		// Relies on prefs from onCreate and on friendListView and friendAdapter from onCreateView,
		// which the fragment lifecycle runs before onResume.
		super.onResume();
		// 本地没有userid为0的用户信息时重新请求好友
		if (UserInfoDao.getInstance(activity).queryByUserId(0).size() <= 0) {
			requestFriends();
		}
		MobclickAgent.onPageStart(TAG);
		// The server path refreshes the views later, from the response callback and the sync
		// thread; the local path refreshes them here.
		if (prefs.getBoolean(IS_CHANGED_KEY, false)) {
			Log.d(TAG, "更新好友列表");
			requestFriends();
		} else {
			loadFriends();
			Log.d(TAG, "刷新数据onresume");
			// requestLayout plus notifyDataSetChanged make the ListView redraw from the friends
			// list that loadFriends has just refilled.
			friendListView.requestLayout();
			friendAdapter.notifyDataSetChanged();
		}
	}

	// 刷新好友列表
	public void refreshFriends() {
		// 刷新Adapter
		if (friendAdapter != null) {

			// The adapter null check means nothing happens before onCreateView has built the
			// views.
			loadFriends();
			friendListView.requestLayout();
			friendAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences are loaded here because onCreateView and onResume read flags from them.
		prefs = UserPreferences.getInstance(getActivity()).getPrefs();
		needsRefresh = prefs.getBoolean(FRIEND_FRAGMENTS_KEY, false);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userComparator = new UserSortComparator();
		// 基本信息初始化
		rootView = inflater.inflate(R.layout.fragment_friend, container, false);

		friendListView = (ListView) rootView
				.findViewById(R.id.friendfragment_listView);
		sideBar = (SideBar) rootView.findViewById(R.id.friendfragment_sidebar);
		dialogText = (TextView) rootView
				.findViewById(R.id.friendfragment_dialog);

		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_friend_nomessage_relativelayout);
		picView = (ImageView) rootView
				.findViewById(R.id.iv_friend_pic_imageview);
		emptyTitle = (TextView) rootView
				.findViewById(R.id.tv_friend_nomessage_title_textview);
		// The plain prefix and the coloured span from buildHint are appended to form one hint
		// line; buildHint needs the activity stored in onAttach.
		emptyTitle.append("点击头像去找");
		emptyTitle.append(buildHint("朋友"));
		picView.setOnClickListener(this);
		contentLayout = (FrameLayout) rootView
				.findViewById(R.id.fl_friend_content_framelayout);
		searchEdit = (EditText) rootView
				.findViewById(R.id.friendfragment_searchEditView);
		searchText = (TextView) rootView
				.findViewById(R.id.friendfragment_searchTextView);
		searchText.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		/**
		 * 初始化好友展示的adapter
		 */
		friendAdapter = new SortedUserAdapter(getActivity(), friends);
		// The adapter is handed the friends field, which loadFriends later clears and refills in
		// place.
		friendListView.setAdapter(friendAdapter);
		sideBar.setTextView(dialogText);
		/**
		 * 对ListView里的对象添加点击事件
		 */
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The int user id is turned into a string and parsed back for the contact-table
				// calls, so an id of 42 becomes "42" and then 42 again.
				String userIdString = friendAdapter.getItem(position)
						.getUserId() + "";
				LogUtil.debug(TAG, "userIdString=" + userIdString);
				String userNameString = friendAdapter.getItem(position)
						.getUserName();
				// 已有该好友的联系记录时先删除，再重新保存
				ContactTableHelper dbHelper = ContactTableHelper
						.getInstance(getActivity());
				int uerIdLocal = PKMApplication.getCurrentUserId();
				FriendModel friendModel = new FriendModel();
				if (dbHelper.queryByUserAndFriend(uerIdLocal,
						Integer.parseInt(userIdString)).size() > 0) {
					dbHelper.deleteByColumn(Integer.parseInt(userIdString), 2);
				}
				friendModel.setMfriendid(Integer.parseInt(userIdString));
				friendModel.setMuserid(PKMApplication.getCurrentUserId());
				dbHelper.save(friendModel);
				LogUtil.debug(TAG, "userNameString=" + userNameString);
				// Before the detail screen opens, the input extensions for private conversations
				// are reset to the image provider plus the custom provider.
				InputProvider.ExtendProvider[] provider = {
						new ImageInputProvider(RongContext.getInstance()),// 图片
						new CustomInputProvider(RongContext.getInstance()),
				};
				RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE,
						provider);
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserDetailInfoActivtiy.class);
				// The detail screen receives the id as an int extra named "userId", not the string
				// built above.
				intent.putExtra("userId",
						friendAdapter.getItem(position).getUserId());
				getActivity().startActivity(intent);
			}
		});

		sideBar.bindList(friendAdapter, friendListView);
		// needsRefresh is a one-shot flag: it is cleared after the first load, so later view
		// rebuilds rely on onResume instead.
		if (needsRefresh) {
			this.loadFriends();
			friendListView.requestLayout();
			friendAdapter.notifyDataSetChanged();
			needsRefresh = false;
		}
		return rootView;
	}

	/**
	 * 建立用户列表
	 * 
	 * @param dataList
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public List<User> buildUserList(List<UserInfoModel> dataList) {
		List<User> friendList = new ArrayList<User>();
		for (int i = 0; i < dataList.size(); i++) {
			User newFriend = new User();
			UserInfoModel curItem = dataList.get(i);
			newFriend.setUserId(curItem.getMuserid());
			newFriend.setUserName(curItem.getmUserName());
			newFriend.setUserIcon(curItem.getmUserIcon());
			newFriend.setUserMotto(curItem.getmMotto());
			String pinyin = CharacterParser.getInstance().toPinyin(curItem.getmUserName());
			// An empty pinyin files under "#". Uppercasing uses the default locale.
			String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
			newFriend.setHeader(sortString);
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				newFriend.setSortLetters(sortString);
			} else {
				newFriend.setSortLetters("#");
			}
			friendList.add(newFriend);
		}
		if (friendList != null) {
			// The comparator is created here if needed because this method can be called before
			// onCreateView has assigned it.
			if (userComparator == null) {
				userComparator = new UserSortComparator();
			}
			Collections.sort(friendList, userComparator);
		}
		return friendList;
	}

	/**
	 * 展示数据
	 */
	public void loadFriends() {
		// 从本地数据源获取数据
		List<Integer> userList = new ArrayList<Integer>();
		List<FriendModel> friendsList = FriendListDao.getInstance(
				getActivity()).queryByUserId(
				PKMApplication.getCurrentUserId());
		userList.clear();
		for (int i = 0; i < friendsList.size(); i++) {
			userList.add(friendsList.get(i).getMfriendid());
		}

		List<UserInfoModel> userInfoModelList = UserInfoDao.getInstance(
				getActivity()).queryByUserIds(userList);
		if (userInfoModelList != null) {
			// Clearing and then adding keeps the same list object that the adapter holds, so
			// notifyDataSetChanged is enough to show the new contents.
			friends.clear();
			friends.addAll(buildUserList(userInfoModelList));
			if (friends.size() == 0) {
				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(111111);
			}
		} else {
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 点击搜索，按输入内容过滤列表
		case R.id.friendfragment_searchTextView:
			friendAdapter.filterData(searchEdit.getText().toString());
			break;
		case R.id.iv_friend_pic_imageview:
			Intent intentSearch = new Intent();
			intentSearch.setClass(activity, DiseaseFriendActivity.class);
			startActivity(intentSearch);
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {
		LogUtil.debug(TAG, TAG + "lazyLoad");
	}

	private ResultService request = null;
	private Activity hostActivity = null;
	/**
	 * Backing list for friendAdapter; loadFriends is the method that refills it.
	 */
	private List<User> friends = new ArrayList<User>();
	/**
	 * 根据消息切换空提示与好友列表的显示
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Besides the two visibility codes, code 1 from syncFriends forces a redraw after
		// loadFriends has run.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				contentLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				break;
			case 111111:
				emptyLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				friendListView.requestLayout();
				friendAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 请求好友列表
	 */
	private void requestFriends() {
		// Posts userId to /link/link_getFriend. Only a return code of 0 is acted on, and onError
		// does nothing, so a failed request leaves the list as it was.
		List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
		// 添加上请求该页面初始化的userId参数
		paramList.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId() + ""));
		request = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object data) {
				ResultDataBean jsonData = (ResultDataBean) data;
				if (jsonData.getReturn_code() == 0) {
					List<User> dataList = jsonData.getFriendList();
					if (dataList != null) {
						// syncFriends returns immediately, so the visibility message below follows
						// the server's count before the local tables have been updated.
						syncFriends(dataList);
						if (dataList.size() == 0) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(111111);
						}
					} else if (dataList == null) {
						handler.sendEmptyMessage(0);
					}
				}
			}

			@Override
			public void onError() {
			}
		}, "/link/link_getFriend", NetworkRequest.HttpMethod.POST, paramList);
		request.execute();
	}

	/**
	 * 数据同步
	 * 
	 * @param dataList
	 */
	private void syncFriends(final List<User> dataList) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				FriendListDao friendDao = FriendListDao
						.getInstance(hostActivity);
				UserInfoDao userInfoDao = UserInfoDao.getInstance(hostActivity);
				boolean isChanged = false;
				for (int i = 0; i < dataList.size(); i++) {
					List<FriendModel> friends = friendDao.queryByUserAndFriend(
							PKMApplication.getCurrentUserId(), dataList.get(i).getUserId());
					// Only friends with no existing link are inserted. Their info row is written
					// only when none exists for that id, so info already stored is not overwritten
					// here.
					if (friends.size() == 0) {
						// 首先在好友列表表里面插入好友ID
						User itemFriend = dataList.get(i);
						FriendModel newFriend = new FriendModel();
						newFriend.setMuserid(PKMApplication
								.getCurrentUserId());
						newFriend.setMfriendid(dataList.get(i).getUserId());
						friendDao.insert(newFriend);
						// 然后在用户基本信息表以userId为索引插入好友信息
						if (userInfoDao
								.queryByUserId(itemFriend.getUserId()).size() == 0) {
							UserInfoModel detailInfoModel = new UserInfoModel();
							detailInfoModel.setmMotto(itemFriend.getUserMotto());
							detailInfoModel.setmToken(itemFriend.getToken());
							detailInfoModel.setmUserIcon(itemFriend
									.getUserIcon());
							detailInfoModel
									.setMuserid(itemFriend.getUserId());
							detailInfoModel.setmUserName(itemFriend
									.getUserName());
							detailInfoModel.setmUserType(itemFriend
									.getUserType());
							userInfoDao.insert(detailInfoModel);
						}
						// 如果本地数据库没有则新增
						isChanged = true;
					}
				}

				// 如果本地有，服务器没有，则删除
				List<FriendModel> localFriends = friendDao
						.queryByUserId(PKMApplication.getCurrentUserId());
				for (int i = 0; i < localFriends.size(); i++) {
					int localFriendId = localFriends.get(i).getMfriendid();
					boolean existedOnService = false;
					// A linear scan of the server list for each local friend, breaking on the
					// first matching id.
					for (int j = 0; j < dataList.size(); j++) {
						if (localFriendId == dataList.get(j).getUserId()) {
							existedOnService = true;
							break;
						}
					}
					if (!existedOnService) {
						friendDao.deleteByUserAndFriend(
								PKMApplication.getCurrentUserId(),
								localFriendId);
						isChanged = true;
					}
				}
				// When neither pass changed anything, nothing is posted and the list stays as it
				// is.
				if (isChanged) {
					// loadFriends refills the list the adapter shows, so it runs on the handler's
					// thread, before the redraw message.
					handler.post(new Runnable() {

						@Override
						public void run() {
							loadFriends();
						}
					});
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Filters on every keystroke with the full current text; the search label applies that
		// same filter again.
		friendAdapter.filterData(s.toString());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume, so the two calls stay paired.
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * 构造带颜色的提示语
	 * 
	 * @param txt
	 * @return
	 */
	public Spannable buildHint(String txt) {
		return PatUtils.colorizeText(activity, txt,
				R.color.friend_nomessage_text_color);
	}

}
