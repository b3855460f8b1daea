/*
 * Shows one user's profile and the friend actions on it. initViews reads the target id and a
 * serialized User from the Intent, binds the views, uses the local friend table to choose between
 * chat and add-friend, then calls loadUserInfo, whose success callback hands the server's User to
 * bindUser; a swipe refresh repeats that request. The post and diary rows open list screens, and
 * on one's own profile they are started for result so onActivityResult can overwrite the shown
 * counts. Adding or deleting a friend posts to the server, updates the local tables on success and
 * finishes the screen.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.view.StandardPredicateLayout;
import com.welrenia.view.TopBar;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 展示用户详情信息
 */
public class UserDetailInfoActivtiy extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Intent extra key set to true when PostListActivity is opened from here for the current
	 * user's own posts.
	 */
	public static String fromUserDetailInfo = "fromuserdetailinfo";
	/**
	 * Result extra keys read in onActivityResult for the updated post and diary counts;
	 * allDiaryNum carries the shown diary count into DiaryActivity.
	 */
	public static String postNum = "postnum";
	public static String diaryNum = "diarynum";
	public static String allDiaryNum = "allDiaryNum";
	/**
	 * Copied from developer mode in initViews; it alone decides whether the add-friend/chat button
	 * ends up visible.
	 */
	private boolean showAddFriend; // 是否显示添加好友按钮
	private PKMApplication app;
	private LinearLayout deleteFriendView;
	private ImageView contactImage;
	private TextView contactText;
	/**
	 * Chat icon, applied to the contact image only when the target is already a friend.
	 */
	private Drawable contactDrawable;
	/**
	 * Request codes matched in onActivityResult; only the own-profile navigations use them.
	 */
	private static final int postListRequestCode = 1021; // 查看帖子
	private static final int diaryRequestCode = 1022; // 查看日记
	private final String tag = UserDetailInfoActivtiy.class.getSimpleName();
	private RelativeLayout userPostLayout = null; // 他的所有帖子
	private RelativeLayout userDiaryLayout = null; // 他的所有日记
	private ResultService userInfoRequest = null; // 用户详细数据请求
	private ResultService friendRequest = null; // 好友相关请求
	private SwipeRefreshLayout refreshLayout = null; // 刷新布局
	private TextView userNameText = null; // 用户名
	private TextView userTypeText = null; // 用户类型
	private TextView userMottoText = null; // 用户座右铭
	private VolleyImageView userIconView = null; // 用户头像
	private TextView postNumText = null; // 发帖数量
	private TextView diaryNumText = null; // 日记数量
	private TextView spareTextView = null; // 预留TextView
	private TextView spareTextView2 = null; // 预留TextView
	private RelativeLayout addFriendLayout = null; // 添加好友布局
	/**
	 * Decides the contact button's action: true starts a chat, false sends an add-friend request.
	 */
	private boolean isFriend = false; // 是否已是好友
	/**
	 * Falls back to -1 when the "userId" extra is absent, and that value is then sent to the
	 * server as is.
	 */
	private int targetUserId; // 要查看的用户Id
	/**
	 * Starts as the "user_info" extra and is replaced by each successful profile load; the chat
	 * title and addFriend's local inserts read it.
	 */
	private User user = null; // 要查看的用户对象
	private StandardPredicateLayout diseaseLayout; // 疾病标签布局
	private FriendListDao friendDao;
	private TextView diseaseYearText = null; // 患病年数
	private TopBar topBar;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are built in initViews, not here.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this); // 添加当前活动到Activity栈
		super.onStart();
	}

	@Override
	public void initViews() {
		// Stays visible until either callback of the profile request hides it.
		showProgressBar();
		app = (PKMApplication) getApplication();
		showAddFriend = PKMApplication.isDeveloperMode();
		Intent intent = getIntent();
		targetUserId = intent.getIntExtra("userId", -1); // 得到当前需要显示的目标用户信息
		user = (User) intent.getSerializableExtra("user_info");
		contactDrawable = getResources().getDrawable(R.drawable.userdetail_contact);
		friendDao = FriendListDao.getInstance(this);
		// The content lookups that follow expect this layout to have been added first.
		addContentLayout(R.layout.activity_userdetailinfo);
		userDiaryLayout = (RelativeLayout) findViewById(R.id.userdetail_userdiary_relativeLayout);
		userPostLayout = (RelativeLayout) findViewById(R.id.userdetail_userpost_relativeLayout);
		userNameText = (TextView) findContentView(R.id.userdetailinfo_username_TextView);
		contactImage = (ImageView) findContentView(R.id.iv_contact_imageview);
		contactText = (TextView) findContentView(R.id.tv_contact_textview);
		userTypeText = (TextView) findContentView(R.id.userdetail_usertype_TextView);
		userMottoText = (TextView) findContentView(R.id.userdetail_usersign);
		userIconView = (VolleyImageView) findContentView(R.id.userdetailinfo_usericon_NtImg);
		postNumText = (TextView) findContentView(R.id.userdeail_postnum_textview);
		diaryNumText = (TextView) findContentView(R.id.userdeail_diarynum_textview);
		diseaseYearText = (TextView) findContentView(R.id.userdetail_userdiseaseyear);
		diseaseLayout = (StandardPredicateLayout) findContentView(R.id.userdetail_predicateLayout);
		deleteFriendView = (LinearLayout) findContentView(R.id.id_deleteFriend);
		deleteFriendView.setOnClickListener(this);
		refreshLayout = (SwipeRefreshLayout) findContentView(R.id.userdetailinfo_swipe_ly);
		// The refresh spinner cycles through these four colours.
		refreshLayout.setColorScheme(R.color.lightblue, R.color.lightgreen, R.color.red,
				R.color.lightyellow);
		addFriendLayout = (RelativeLayout) findContentView(R.id.userdetail_addfriend_TextView);
		refreshLayout.setOnRefreshListener(this);
		topBar = getTopBar();
		topBar.getTitleTextView().setText(R.string.userdetailinfo_title);
		topBar.getTitleTextView().setTextColor(getResources().getColor(R.color.topbar_title_color));
		// This screen uses neither right-hand top-bar text.
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);

		userPostLayout.setOnClickListener(this);
		userDiaryLayout.setOnClickListener(this);

		// 判断和此人是否已经是好友
		if (FriendListDao.getInstance(this)
				.queryByUserAndFriend(PKMApplication.getCurrentUserId(), targetUserId).size() > 0) {
			// Any row for (current user, target) counts as friendship, so the button offers chat
			// and the delete option stays visible; with no row it offers add-friend and delete is
			// hidden.
			contactImage.setImageDrawable(contactDrawable);
			contactText.setText(R.string.chat);
			isFriend = true;
		} else {
			contactText.setText(R.string.add_friend);
			deleteFriendView.setVisibility(View.INVISIBLE);
			isFriend = false;
		}

		// On one's own profile both the contact button and the delete option are hidden.
		if (targetUserId == PKMApplication.getCurrentUserId()) { // 如果是查看自己的详细信息
			// 隐藏添加按钮
			addFriendLayout.setVisibility(View.INVISIBLE);
			deleteFriendView.setVisibility(View.INVISIBLE);
		}

		// 如果是开发模式，就显示添加好友按钮
		if (showAddFriend) {
			// This block runs after the own-profile check, so developer mode shows the button even
			// on one's own profile, and outside developer mode it is hidden whatever the
			// friendship state.
			addFriendLayout.setVisibility(View.VISIBLE);
			addFriendLayout.setOnClickListener(this);
		} else {
			addFriendLayout.setVisibility(View.INVISIBLE);
		}
		addFriendLayout.setOnClickListener(this);

		// The request is sent last, once every view it binds into has been looked up.
		loadUserInfo();
	}

	/**
	 * 请求目标用户的详细信息
	 */
	private void loadUserInfo() {
		// Sends the target id as a decimal string, for example 42 becomes "42".
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("userId", "" + targetUserId));
		userInfoRequest = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				// The callbacks read the userInfoRequest field rather than a captured local, so
				// they remove whichever request the field holds when they run.
				getPendingRequests().remove(userInfoRequest);
				dismissLoading();
				refreshLayout.setRefreshing(false);
				hideProgressBar(); // 隐藏"加载动画
				ResultDataBean dataBean = (ResultDataBean) object;
				User getUser = dataBean.getUser();
				// Return code 0 means success; a successful response with no user leaves the
				// previous binding on screen.
				if (dataBean.getReturn_code() == 0) {
					if (getUser != null) {
						user = getUser;
						// 绑定界面展示用户数据
						bindUser(user);
					}
				} else {
					// A non-zero code shows the server's message in an error dialog and binds
					// nothing.
					PKMApplication.showErrorDialog(UserDetailInfoActivtiy.this, dataBean.getReturn_message());
				}
			}

			@Override
			public void onError() {
				dismissLoading();
				hideProgressBar(); // 隐藏"加载动画
				// On a network failure the whole content view is hidden; a later successful
				// refresh does not make it visible again.
				getContextView().setVisibility(View.INVISIBLE);
				getPendingRequests().remove(userInfoRequest);
				refreshLayout.setRefreshing(false);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "user/user_getUserInfo", NetworkRequest.HttpMethod.POST, param);
		userInfoRequest.execute();
		// The request stays in the pending list until one of its callbacks removes it.
		getPendingRequests().add(userInfoRequest);
	}

	@Override
	public void onRefresh() {
		// Each pull-to-refresh sends a fresh profile request and replaces the userInfoRequest
		// field.
		loadUserInfo();
	}

	/**
	 * 绑定用户详细信息
	 * 
	 * @param user
	 *            从服务器获取的用户数据
	 */
	private void bindUser(final User user) {
		ImageLoader imageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		// Type codes 0, 3 and 1 select a label below; any other code leaves the type text as it
		// was.
		userNameText.setText(user.getUserName());
		// 设置用户类型
		if (user.getUserType() == 0) // 普通用户
			userTypeText.setText(R.string.usertype_normal);
		else if (user.getUserType() == 3)
			userTypeText.setText(R.string.usertype_doctor);
		else if (user.getUserType() == 1)
			userTypeText.setText(R.string.usertype_medicin);
		// 座右铭
		if (user.getUserMotto() == null) {
			// A null motto shows the prefix plus a default motto, while an empty string takes the
			// else branch and shows the prefix alone.
			userMottoText.setText(getResources().getString(R.string.userdetailinfo_moto)
					+ getResources().getString(R.string.userdetailinfo_defualtmoto));
		} else {
			userMottoText.setText(getResources().getString(R.string.userdetailinfo_moto) + user.getUserMotto());
		}
		// 绑定图像
		userIconView.setDefaultImageResId(R.drawable.postdetail_default_icon);
		userIconView.setErrorImageResId(R.drawable.postdetail_default_icon);
		// A non-empty icon URL is loaded; otherwise a fixed placeholder image is requested from
		// the configured server host.
		if (user.getUserIcon() != null && !TextUtils.isEmpty(user.getUserIcon())) {
			userIconView.setImageUrl(user.getUserIcon(), imageLoader);
			// 点击查看大图
			final Drawable d = userIconView.getDrawable();
			// The enlarge-on-click listener is attached only if the view holds a visible drawable
			// at this moment; otherwise this bind sets no listener.
			if (d != null && d.isVisible()) {
				userIconView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 点击图像放大预览
						Intent intent = new Intent();
						// ViewPictureActivity reads the "UserIcon" extra and loads that URL as the
						// photo, with no thumbnail.
						intent.setClass(UserDetailInfoActivtiy.this, ViewPictureActivity.class);
						intent.putExtra("UserIcon", user.getUserIcon());
						startActivity(intent);
					}
				});
			}
		} else {
			userIconView.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png",
					imageLoader);
		}

		// 绑定个人疾病标签布局
		if (user.getUserDisease() != null) {
			// All tags are removed before adding, so a refresh does not duplicate them; a null
			// disease list leaves the old tags in place.
			List<Disease> list = user.getUserDisease();
			// 每次都清空
			diseaseLayout.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				diseaseLayout.addView(createDiseaseTag(list.get(i).getDiseaseName()));
			}
		}

		String diseaseYearStr = "";
		if (!user.getDiseaseAge().equals("0")) {
			diseaseYearStr = new StringBuilder().append(user.getDiseaseAge()).toString();
		} else {
			diseaseYearStr = "无";
		}
		diseaseYearText.setText("病　龄:" + diseaseYearStr);
		// Counts are kept as text, and onClick compares that text with "0" to decide whether the
		// rows can be opened.
		postNumText.setText(String.valueOf(user.getPostCount()));
		diaryNumText.setText(String.valueOf(user.getDiaryCount()));

	}

	// 动态创建标签
	private TextView createDiseaseTag(String tag) {
		TextView textView = new TextView(this);
		// The padding is 20 px on every side, and the text size of 10 is in sp, the unit
		// setTextSize(float) uses.
		textView.setPadding(20, 20, 20, 20);
		textView.setTextSize(10);
		textView.setBackgroundResource(R.drawable.blackicon_radiusbg_big);
		textView.setText(tag);
		return textView;
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first; one Intent is prepared here for the
		// navigation cases.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.userdetail_addfriend_TextView:
			if (isFriend) { // 如果已经是好友 开始聊天
				// The chat is keyed by the target id as a string and titled with the bound user's
				// name.
				RongIM.getInstance().startPrivateChat(this, new StringBuilder().append(targetUserId).toString(),
						user.getUserName());
			} else { // 如果还没有添加为好友,则发送加好友请求
				addFriend();
			}
			break;
		case R.id.userdetail_userpost_relativeLayout: // 查看该用户所有的帖子
			// A count shown as "0" blocks navigation; the text comes from bindUser or from
			// onActivityResult.
			if (!postNumText.getText().toString().equals("0")) { // 必须是有记录才能点击
				intent.putExtra("userId", targetUserId);
				intent.setClass(this, PostListActivity.class);
				// For one's own posts the list is started for result with the fromUserDetailInfo
				// flag so it can return a new count under postNum.
				if (targetUserId == PKMApplication.getCurrentUserId()) { // 这里是本人的活动
					// 说明是从UserDetailInfo进入PostList 需要返回帖子数量
					intent.putExtra(fromUserDetailInfo, true);
					startActivityForResult(intent, postListRequestCode);
				} else {
					startActivity(intent);
				}
			}

			break;
		case R.id.userdetail_userdiary_relativeLayout: // 查看该用户所有的日记
			if (!diaryNumText.getText().toString().equals("0")) { // 必须是有记录才能点击
				intent.putExtra("userId", targetUserId);
				intent.setClass(this, DiaryActivity.class);
				if (targetUserId == PKMApplication.getCurrentUserId()) { // 这里是本人的活动
					// Parses the displayed count text, for example "12" becomes 12, and passes it
					// to DiaryActivity as allDiaryNum.
					intent.putExtra(allDiaryNum, Integer.parseInt(String.valueOf(diaryNumText.getText())));
					startActivityForResult(intent, diaryRequestCode);
				} else {
					startActivity(intent);
				}
			}
			break;
		case R.id.id_deleteFriend:
			// The dialog's listener calls deleteFriend with the target as friendId and the current
			// user as userID.
			PKMApplication.showTitledDialogWithListener(UserDetailInfoActivtiy.this, "确定要删除好友吗？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteFriend(targetUserId, PKMApplication.getCurrentUserId());
						}
					}, "删除好友");
			break;
		default:
			break;
		}

	}

	// 当帖子数量或者日记数量发生改变时，这一部分要相应改变.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case postListRequestCode:
			// Only RESULT_OK updates the count; a result without the extra shows 0.
			if (resultCode == RESULT_OK // 返回帖子的数量
			) { // 根据返回的结果修改帖子数量
				int postNumData = data.getIntExtra(postNum, 0);
				postNumText.setText(String.valueOf(postNumData));
				Log.d(tag, "来自帖子本机的返回!" + postNumData);
			}
			break;
		case diaryRequestCode:
			if (resultCode == RESULT_OK // 返回日记的数量
			) { // 根据返回的结果修改日记数量
				int diaryNumData = data.getIntExtra(diaryNum, 0);
				diaryNumText.setText(String.valueOf(diaryNumData));
				Log.d(tag, "来自日记本机的返回!" + diaryNumData);
			}
			break;
		default:
			break;
		}
	}

	private void addFriend() {
		// Sends the current user as userId1 and the target as userId2.
		BaseActivity.showLoading(this);
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("userId1", new StringBuilder().append(PKMApplication.getCurrentUserId())
				.toString()));
		param.add(new BasicNameValuePair("userId2", new StringBuilder().append(targetUserId).toString()));
		friendRequest = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				getPendingRequests().remove(friendRequest);
				BaseActivity.dismissLoading();
				refreshLayout.setRefreshing(false);
				ResultDataBean dataBean = (ResultDataBean) object;
				// On success the friendship row is inserted locally and, if no cached profile
				// exists for this user id, a UserInfoModel is inserted as well; the screen then
				// finishes either way.
				if (dataBean.getReturn_code() == 0) {
					PKMApplication.showToast("添加好友成功", UserDetailInfoActivtiy.this);
					MobclickAgent.onEvent(UserDetailInfoActivtiy.this.getApplicationContext(), "MakeFriend");
					// 把好友关系插入本地数据库
					FriendModel friendModel = new FriendModel();
					friendModel.setMuserid(PKMApplication.getCurrentUserId());
					friendModel.setMfriendid(targetUserId);
					FriendListDao.getInstance(UserDetailInfoActivtiy.this).insert(friendModel);
					// 如果用户数据库中没有，就插入数据库
					List<UserInfoModel> list = UserInfoDao.getInstance(UserDetailInfoActivtiy.this).queryByUserId(
							user.getUserId());
					if (list.size() == 0) {
						// 第一次加好友，加好友的用户信息插入本地数据库
						UserInfoModel userModel = new UserInfoModel();
						userModel.setmMotto(user.getUserMotto());
						userModel.setmToken(user.getToken());
						userModel.setmUserIcon(user.getUserIcon());
						userModel.setMuserid(user.getUserId());
						userModel.setmUserName(user.getUserName());
						userModel.setmUserType(user.getUserType());
						UserInfoDao.getInstance(UserDetailInfoActivtiy.this).insert(userModel);

						// The chat SDK's user cache is updated only when its context exists, and
						// init is then called with the application context.
						if (RongContext.getInstance() != null) { // 每次加好友之后更新RongContext中的用户缓存
							String userId = String.valueOf(user.getUserId());
							UserInfo userInfo = null;
							// A null icon gives the chat UserInfo a null portrait Uri.
							if (user.getUserIcon() != null) {
								userInfo = new UserInfo(userId, user.getUserName(), Uri.parse(user.getUserIcon()));
							} else {
								userInfo = new UserInfo(userId, user.getUserName(), null);
							}
							RongContext.getInstance().getUserInfoCache().put(userId, userInfo);
							RongContext.init(getApplicationContext());
						}
					}
					finish();
				} else {
					PKMApplication.showErrorDialog(UserDetailInfoActivtiy.this, dataBean.getReturn_message());
				}
			}

			@Override
			public void onError() {
				// A network failure only clears the loading state and the pending entry, with no
				// message shown.
				BaseActivity.dismissLoading();
				getPendingRequests().remove(friendRequest);
				refreshLayout.setRefreshing(false);
			}
		}, "/link/link_addFriend", NetworkRequest.HttpMethod.POST, param);
		friendRequest.execute();
		getPendingRequests().add(friendRequest);
	}

	private void applyFriend() {
		BaseActivity.showLoading(this);
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("fromUserId", new StringBuilder().append(PKMApplication.getCurrentUserId())
				.toString()));
		param.add(new BasicNameValuePair("toUserId", new StringBuilder().append(targetUserId).toString()));
		friendRequest = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				getPendingRequests().remove(friendRequest);
				BaseActivity.dismissLoading();
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				getPendingRequests().remove(friendRequest);
				refreshLayout.setRefreshing(false);

				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

		}, "link/link_applyFriend", NetworkRequest.HttpMethod.POST, param);
		friendRequest.execute();
		getPendingRequests().add(friendRequest);
	}

	/**
	 * Argument order is friendId then userID, but userID is sent as userId1 and friendId as
	 * userId2.
	 */
	private void deleteFriend(final int friendId, int userID) {
		BaseActivity.showLoading(this);
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("userId1", String.valueOf(userID)));
		param.add(new BasicNameValuePair("userId2", String.valueOf(friendId)));
		ResultService resultService = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				BaseActivity.dismissLoading();
				ResultDataBean dataBean = (ResultDataBean) object;
				// Only return code 0 removes the local row for (current user, friendId) and closes
				// the screen; any other code just dismisses the loading indicator.
				if (dataBean.getReturn_code() == 0) {
					PKMApplication.showToast("删除成功", getApplicationContext());
					friendDao.deleteByUserAndFriend(PKMApplication.getCurrentUserId(), friendId);
					deleteFriendView.setVisibility(View.INVISIBLE);
					finish();
				}
			}

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

		}, "/link/link_delFriend", NetworkRequest.HttpMethod.POST, param);
		resultService.execute();

	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking uses the class's simple name as the page name, and onPause closes
		// the same page.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
