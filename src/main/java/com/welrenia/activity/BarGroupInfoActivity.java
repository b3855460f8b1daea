/*
 * Shows one group tied to a post bar: its name, member count, ID, introduction, source bar, owner
 * and latest activity. A single button joins the group, opens its chat, quits it or dissolves it,
 * depending on membership and on the isfromcvui launch flag. initData reads the launch extras,
 * binds the views and starts loading. Group info loads first unless it was passed in, and owner
 * info follows it. The activity list loads alongside these. The three loading requests share the
 * requests list and turn off the progress bar and swipe spinner when the last one finishes. Fields
 * such as group, ownerId, joined and isOwner are set by those callbacks and read later by the
 * click handlers and onActivityResult.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Group;
import com.welrenia.bean.GroupActivity;
import com.welrenia.bean.User;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the join button, member count, owner row and activity row, and as
 * the swipe layout's refresh listener.
 */
public class BarGroupInfoActivity extends BaseActivity implements OnRefreshListener, com.sea_monster.network.ApiCallback {
	public static final String GROUP_ACTIVITY_ITEM_KEY = "groupactivityitem";
	/**
	 * Boolean result extra from GroupActiveActivity; true tells onActivityResult that no
	 * activities remain.
	 */
	public static final String NO_ACTIVITY_ITEM_KEY = "noactivityitem";
	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	private static final int ACTIVITY_REQUEST_CODE = 1012;
	private String TAG = BarGroupInfoActivity.class.getSimpleName();
	private TopBar topBar;
	private TextView contentTextView, numberTextView, idTextView, introductionTextView, fromBarTextView;
	private String groupName, introduction, ownerIcon;
	/**
	 * ownerId starts at 0 and is replaced either by the createUserId extra (default -1) or by the
	 * group's owner in showGroupInfo.
	 */
	private int ownerId = 0, userCount, postBarId;
	// requests still running; the progress bar is hidden once this list is empty
	private List<ResultService> requests = new ArrayList<ResultService>();
	/**
	 * The latest handle for each kind of request. onRefresh checks membersRequest and
	 * activityRequest against requests so it does not start a second copy of a load that is still
	 * running. joinGroup and loadGroupInfo both assign groupRequest.
	 */
	private ResultService membersRequest = null, activityRequest = null, groupRequest = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private NetworkImageView ownerIconView = null, groupIconView = null;
	private ImageLoader imageLoader = null;
	private TextView ownerNameView = null;
	/**
	 * Stays -1 when the launch intent carries no group id.
	 */
	private int groupId = -1;
	/**
	 * joined comes from scanning the member list, fromList decides what back does, fromCvui
	 * switches the button to quit or dissolve, and isOwner compares the current user with the
	 * owner.
	 */
	private boolean joined = false, fromList,fromCvui=false,isOwner=false;
	private TextView joinButton = null;
	private Group group;
	/**
	 * Stays null until an activity load returns at least one activity.
	 */
	private List<GroupActivity> activityList;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and data are not set up here; that happens in initData.
		super.onCreate(savedInstanceState);
	}
    
    @Override
    protected void onStart(){
    	// onStart runs every time the activity becomes visible, so the application is handed this
    	// activity again on each return to the foreground.
    	PKMApplication application = (PKMApplication) getApplication();
		application.addActivity(this);
		super.onStart();
		
    }
	@Override
	public void initData() {
		// There are two launch shapes. From isFromLeaveActive, only groupId and createUserId are
		// read, so group stays null and is fetched. Otherwise PostBarId, a serialized group_info
		// and group_id are read.
		Intent intent = getIntent();
		fromList = intent.getBooleanExtra("FromList", false);
		boolean fromLeaveActive=intent.getBooleanExtra("isFromLeaveActive", false);
		if(fromLeaveActive){
			groupId=intent.getIntExtra("groupId", -1);
			ownerId=intent.getIntExtra("createUserId", -1);
		}else{
		postBarId = intent.getIntExtra("PostBarId", -1);
		group = (Group) intent.getSerializableExtra("group_info");
		groupId = intent.getIntExtra("group_id", -1);
		}
		fromCvui=intent.getBooleanExtra("isfromcvui", false);
		addContentLayout(R.layout.activity_bargroupinfo);
		topBar = getTopBar();
		// Both right-hand top bar items are hidden on this screen.
		topBar.getRight1TextView().setVisibility(android.view.View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(android.view.View.INVISIBLE);
		
		groupIconView = (NetworkImageView) findContentView(R.id.bargroupinfo_icon);
		
		imageLoader = NetworkRequestManager.requireInstance().getImageLoader();

		contentTextView = (TextView) findContentView(R.id.bargroupinfo_content);

		numberTextView = (TextView) findContentView(R.id.bargroup_number_TextView);

		idTextView = (TextView) findContentView(R.id.bargroupinfo_id);
		introductionTextView = (TextView) findContentView(R.id.bargroupinfo_introduction);

		ownerIconView = (NetworkImageView) findContentView(R.id.bargroupinfo_createricon);

		ownerNameView = (TextView) findContentView(R.id.bargroupinfo_createname);

		joinButton = (TextView) findContentView(R.id.bargroupinfo_join);
		swipeRefreshLayout = (SwipeRefreshLayout) findContentView(R.id.bargroupinfo_swipe_ly);
		swipeRefreshLayout.setColorScheme(R.color.lightblue,
				R.color.lightgreen, R.color.red, R.color.lightyellow);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Tapping the member count goes through onClick, which opens the member list only when
		// members are known.
		numberTextView.setOnClickListener(this);
		fromBarTextView = (TextView) findContentView(R.id.bargroupinfo_frombar);
		// Shown before the requests start; each completion callback hides it once requests is
		// empty.
		showProgressBar();
		// loadOwnerInfo sends ownerId as it stands now, so it runs after showGroupInfo: here
		// with a passed-in group, or once a loading group has arrived.
		if (group == null) {
			loadGroupInfo();
		} else {
			showGroupInfo();
			loadOwnerInfo();
		}
		// Sends groupId as it stands here: the group's own id if showGroupInfo has already run,
		// otherwise the id taken from the intent.
		loadGroupActivities();
		// Opens the group icon full screen; taps are ignored until group is known.
		groupIconView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (group == null) {
					return;
				}
				Intent intent=new Intent();
				intent.setClass(BarGroupInfoActivity.this, ViewPictureActivity.class);
				intent.putExtra("UserIcon", group.getGroupIcon());
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Copies group into the views and into ownerId, userCount, groupId, groupName and
	 * introduction. Requires group and its member list to be non-null, because the list size is
	 * read before the list's null check.
	 */
	private void showGroupInfo() {
		String title = group.getGroupName();
		ownerId = group.getGroupOwner();
		userCount = group.getUserIdList().size();
		// Names longer than 10 characters keep their first 9 and get "..."; a 12-character name
		// shows 9 characters plus "...".
		if (title.length() > 10) {
			title = title.substring(0, 9);
			title += "...";
			topBar.getTitleTextView().setText(title);
		} else {
			topBar.getTitleTextView().setText(group.getGroupName());
		}

		updateJoinButton();
		if (group.getUserIdList() != null)
			numberTextView.setText(numberTextView.getText().toString() + " ("
					+ userCount + ") ");

		// Only icon values starting with "http" are loaded; any other value leaves the view
		// unchanged.
		if (group.getGroupIcon() != null
				&& group.getGroupIcon().startsWith("http"))
			groupIconView.setImageUrl(group.getGroupIcon(), imageLoader);
		groupId = group.getGroupId();
		groupName = group.getGroupName();
		// The group id is appended to the ID label's existing text.
		idTextView.setText(idTextView.getText().toString() + groupId);
		if (TextUtils.isEmpty(group.getGroupIntroduction())) {
			introduction = "";
		} else {
			introduction = group.getGroupIntroduction();
		}
		// A null or empty introduction leaves only the prefix.
		introductionTextView.setText("简介:" + introduction);

		fromBarTextView.setText("来自:" + group.getPostBarName());
		// This runs after updateJoinButton so the dissolve/quit wording replaces the join wording.
		// isOwner is decided by comparing the current user to the group owner.
		if(fromCvui){
			joinButton.setBackgroundResource(R.drawable.redpeopletobargroup_normal_bg);
			joinButton.setTextColor(Color.RED);
			if(PKMApplication.getCurrentUserId()==group.getGroupOwner()){
				joinButton.setText("解散小圈");
				isOwner=true;
			}else{
				joinButton.setText("退出小圈");
				isOwner=false;
			}
		}
	}

	/**
	 * Sets isOwner from ownerId, so ownerId must already hold the group owner, as showGroupInfo
	 * ensures. It then scans the member list for the current user. The loop breaks on the first
	 * match, so joined ends true only if the user is listed. An empty list leaves joined at its
	 * previous value.
	 */
	private void updateJoinButton() {
		if (PKMApplication.getCurrentUserId()==ownerId) {
			isOwner = true;
		} else {
			isOwner = false;
		}
		List<Integer> userIdList = group.getUserIdList();
		for (int i = 0; i < userIdList.size(); i++) {

			if (userIdList.get(i) == PKMApplication.getCurrentUserId()) {
				joined = true;
				break;
			} else {
				joined = false;
			}
		}

		if (joined)
			joinButton.setText(R.string.bargroupinfo_joined);
		else
			joinButton.setText(R.string.bargroupinfo_join);
		// The listener is attached in both cases; onClick then decides between chat and join.
		joinButton.setOnClickListener(this);
	}

	/**
	 * Posts ownerId as userIdList and shows the first user returned as the owner.
	 */
	private void loadOwnerInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userIdList", String.valueOf(ownerId)));
		// The one-element array lets the anonymous callback refer to the request it is being
		// passed into, which is assigned only after construction.
		final ResultService[] self = new ResultService[1];
		membersRequest = self[0] = new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				getPendingRequests().remove(self[0]);
				requests.remove(self[0]);
				// The spinners stop only when no other load is still running.
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}

				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				getPendingRequests().remove(self[0]);
				requests.remove(self[0]);
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}
				ResultDataBean dataBean = (ResultDataBean) result;
				// A return code of 0 is success; any other code shows the server message in a
				// dialog.
				if (dataBean.getReturn_code() == 0) {
					if (dataBean.getUserList() != null
							&& dataBean.getUserList().size() > 0) {
						User user = dataBean.getUserList().get(0);

						if (user != null) {
							ownerIconView.setImageUrl(user.getUserIcon(),
									imageLoader);
							ownerIcon = user.getUserIcon();
							ownerNameView.setText(user.getUserName());
							// The owner row becomes clickable only once the owner has loaded.
							findContentView(R.id.bargroupinfo_showuserinfo)
									.setOnClickListener(BarGroupInfoActivity.this);
						}
					}
				} else {
					PKMApplication.showErrorDialog(BarGroupInfoActivity.this,
							dataBean.getReturn_message());
				}

			}
		}, "/post/post_getGroupMembers", NetworkRequest.HttpMethod.POST, params);
		// Tracked in both lists so the callbacks and onRefresh can find it.
		membersRequest.execute();
		requests.add(membersRequest);
		getPendingRequests().add(membersRequest);

	}

	/**
	 * Asks the same group-info endpoint as loadGroupInfo, but reads only the returned group's
	 * activities and owner data.
	 */
	private void loadGroupActivities() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupid",String.valueOf(groupId)));
		final ResultService[] self = new ResultService[1];
		activityRequest = self[0] = new ResultService(new ServiceCallback() {

			@Override
			public void onError() {
				contentTextView.setText("吧主努力工作中,暂无活动!");
				getPendingRequests().remove(self[0]);
				requests.remove(self[0]);
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}

				PKMApplication.showToast("网络连接异常！", getApplicationContext());

			}

			@Override
			public void onSuccess(Object result) {
				// The placeholder is set first, so any path below that sets no title leaves it
				// showing.
				contentTextView.setText("吧主努力工作中,暂无活动!");
				getPendingRequests().remove(self[0]);
				requests.remove(self[0]);
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}

				ResultDataBean dataBean = (ResultDataBean) result;
				Group groupbean=dataBean.getGroup();
				if (dataBean.getReturn_code() == 0) {
				   
					if (groupbean!= null){
						// getActivitys must return a non-null list here.
						if(groupbean.getActivitys().size()>0){
							// A fresh copy is made, and each entry is stamped with the group
							// owner's name as originator.
							activityList=new ArrayList<GroupActivity>();
							activityList.addAll(groupbean.getActivitys());
							for (GroupActivity groupActivity : activityList) {
								groupActivity.setOriginatorName(groupbean.getGroupOwnerName());
							}
							// The last activity in the list is the one shown.
							GroupActivity activity=groupbean.getActivitys().get(groupbean.getActivitys().size()-1);
							if (activity!=null) {
								   // If the content is empty, the placeholder stays and the row is
								   // not wired, even though activityList is filled.
								   if(TextUtils.isEmpty(activity.getActivityContent())){
									   contentTextView.setText("吧主努力工作中,暂无活动!");
								   }else{
										Log.i(TAG, activity.getActivityContent());
										String title=activity.getActivityName();
										// Names are cut to 15 characters plus "..."; a
										// 20-character name shows 18 characters.
										if(title.length()>15){
											title=title.substring(0, 15);
											title+="...";
										}
										contentTextView.setText(title);
										findContentView(R.id.bargroupinfo_activity).setOnClickListener(BarGroupInfoActivity.this);
									}
							}
						}else{
							// With no activities, the owner's tap opens GroupActiveActivity in
							// NoActivity mode, and everyone else's tap gets a toast.
							if(PKMApplication.getCurrentUserId()==groupbean.getGroupOwner()){
								isOwner=true;
	                              findContentView(R.id.bargroupinfo_activity).setOnClickListener(new OnClickListener() {
										
	                            	  @Override
		public void onClick(View v) {
			Intent intentactivity=new Intent();
			intentactivity.putExtra("isOwner", isOwner);
			intentactivity.putExtra("NoActivity", true);
			intentactivity.putExtra("groupactiveId", groupId);
			intentactivity.setClass(BarGroupInfoActivity.this, GroupActiveActivity.class);
			// Only isOwner, NoActivity and the group id are passed, with no list, and this screen
			// then finishes.
			startActivityForResult(intentactivity, ACTIVITY_REQUEST_CODE);
			finish();
		}
	});
                              }else{
                            	  findContentView(R.id.bargroupinfo_activity).setOnClickListener(new OnClickListener() {
      								
      								@Override
      								public void onClick(View arg0) {
      									PKMApplication.showToast(getResources().getString(R.string.bargroupinfo_titleNOactiveshow), getApplicationContext());
      								}
      							});
                              }
						}
					}
					
				} else {
					PKMApplication.showErrorDialog(BarGroupInfoActivity.this,
							dataBean.getReturn_message());
				}

			}
		}, "/link/link_getGroupInfo",NetworkRequest.HttpMethod.POST, params);
		activityRequest.execute();
		requests.add(activityRequest);
		getPendingRequests().add(activityRequest);
	}

	@Override
	public void onRefresh() {
		// Only loads not already in flight are restarted; group info itself is not reloaded on
		// refresh.
		if (!requests.contains(membersRequest))
			loadOwnerInfo();
		if (!requests.contains(activityRequest))
			loadGroupActivities();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.bargroupinfo_showuserinfo:
			Intent intent = new Intent();
			// Opens the owner's profile using ownerId.
			intent.putExtra("userId", ownerId);

			intent.setClass(this, UserDetailInfoActivtiy.class);
			startActivity(intent);
			break;
		case R.id.bargroupinfo_activity:
			Intent intentactivity=new Intent();
			intentactivity.putExtra("isOwner", isOwner);
			intentactivity.putExtra("mIsjoined", joined);
			// activityList is only ever created as an ArrayList, so this cast holds.
			intentactivity.putParcelableArrayListExtra("groupActivityList", (ArrayList<? extends Parcelable>) activityList);
			intentactivity.putExtra("groupactiveId", groupId);
			intentactivity.setClass(this, GroupActiveActivity.class);
			startActivityForResult(intentactivity, ACTIVITY_REQUEST_CODE);
			break;
		case R.id.bargroupinfo_join:
			// In isfromcvui mode, the owner dissolves the group and any other user quits it; both
			// send state -1.
			if(fromCvui){
				if (isOwner) {
					dissolveGroup(ownerId, groupId, -1);
				} else {
					quitGroup(groupId, PKMApplication.getCurrentUserId(), -1);
				}
			}else{
			if (joined) {
				// The group and chat type are handed over through ConversationActivity's static
				// fields before the Rong group chat opens, and this screen then finishes.
				ConversationActivity.currentGroup = group;
				ConversationActivity.chatType = 1;
				RongIM.getInstance().startGroupChat(BarGroupInfoActivity.this,
						groupId + "", group.getGroupName());
				finish();
			} else {
				// Non-members send a join request.
				joinGroup(groupId, PKMApplication.getCurrentUserId(), ownerId);
			}
			}
			break;
		case R.id.bargroup_number_TextView:
			// Opens the member list only when group is known and has at least one member.
			if (group != null && group.getUserIdList().size() > 0) {
				Intent intent2 = new Intent(BarGroupInfoActivity.this, PeopleActivity.class);

				intent2.putExtra("users_id", (Serializable) (group.getUserIdList()));
				intent2.putExtra("group_id", Integer.valueOf(group.getGroupId()));
				intent2.putExtra("is_groupname", (Serializable) (group.getGroupName()));
				startActivity(intent2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Ignores cancelled results and results for any other request code.
		if (resultCode == RESULT_OK && requestCode == ACTIVITY_REQUEST_CODE) {
			// The returned list replaces the local one. If NO_ACTIVITY_ITEM_KEY is true, none
			// remain and the placeholder is shown. Otherwise the last item is shown, cut at 15
			// characters like in loadGroupActivities.
			activityList.clear();
			if(!data.getBooleanExtra(NO_ACTIVITY_ITEM_KEY, false)){
				ArrayList<GroupActivity> List = data.getParcelableArrayListExtra("groupActivityList");
				activityList.addAll(List);
				String initiator=activityList.get(activityList.size()-1).getActivityName();
				if(initiator.length()>15){
					initiator=initiator.substring(0, 15);
					initiator+="...";
				}
				contentTextView.setText(initiator);
			}else{
				contentTextView.setText("吧主努力工作中,暂无活动!");
			}
		}
	}
/**
 * 用户替换删除用户到TYPE:-1
 * @param groupid
 * @param userid
 * @param type
 */
	private void quitGroup(int groupid, int userid, int type) {
		// Posts to group_leaveGroup. On success it also leaves the Rong IM group, ignoring that
		// call's outcome, then opens BarGroupListActivity for the current user and finishes.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupId", String.valueOf(groupid)));
		params.add(new BasicNameValuePair("userId", String.valueOf(userid)));
		params.add(new BasicNameValuePair("state", String.valueOf(type)));
		// This request is not added to requests, so its error path hides the progress bar
		// unconditionally.
		ResultService request = new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
				swipeRefreshLayout.setRefreshing(false);

				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				ResultDataBean dataBean = (ResultDataBean) result;
				if (dataBean.getReturn_code() == 0) {
					PKMApplication.showToast("欢迎再次光临小圈,再见!", getApplicationContext());
					// The Rong quit runs only if a RongIM instance exists, and navigation does not
					// wait for it.
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().getRongIMClient()
								.quitGroup(groupid + "",
										new RongIMClient.OperationCallback() {

											@Override
											public void onSuccess() {
												
											}

											@Override
											public void onError(
													RongIMClient.ErrorCode arg0) {
												
											}
										});
					}
					Intent intentquit = new Intent();
					intentquit.setClass(BarGroupInfoActivity.this,
							BarGroupListActivity.class);
					intentquit.putExtra("userId", PKMApplication.getCurrentUserId());
					startActivity(intentquit);
					finish();
				} else {
					PKMApplication.showToast("离开小圈失败",
							getApplicationContext());
				}

			}
		}, "/group/group_leaveGroup", NetworkRequest.HttpMethod.POST, params);
		request.execute();
		
	}

	/**
	 * userid is sent as groupUserId; onClick passes ownerId. On success it opens
	 * BarGroupListActivity for the current user and finishes.
	 */
	private void dissolveGroup(int userid, int groupid, int type) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupId", String.valueOf(groupid)));
		params.add(new BasicNameValuePair("groupUserId", String.valueOf(userid)));
		params.add(new BasicNameValuePair("state", String.valueOf(type)));
		ResultService request = new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
				swipeRefreshLayout.setRefreshing(false);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				ResultDataBean dataBean = (ResultDataBean) result;
				if (dataBean.getReturn_code() == 0) {
					PKMApplication.showToast("已经成功解散小圈", getApplicationContext());
					Intent intent = new Intent();
					intent.setClass(BarGroupInfoActivity.this,
							BarGroupListActivity.class);
					intent.putExtra("userId", PKMApplication.getCurrentUserId());
					startActivity(intent);
					finish();
				} else {
					PKMApplication.showToast("解散失败",
							getApplicationContext());
				}
				
			}
		}, "/group/group_closedGroup", NetworkRequest.HttpMethod.POST, params);
		request.execute();
	}
	@Override
	public void onBackPressed() {
		// When opened from a list, the group is returned as groupItem with RESULT_OK, so the
		// caller receives any local changes such as a new member.
		if(fromList){
			Intent intent=new Intent();
			intent.putExtra("groupItem", group);
			setResult(RESULT_OK,intent);
			finish();
		}else{
		super.onBackPressed();
		}
	}
	private void joinGroup(int groupid, int adduserid, int groupcreateuser) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Sends the group id, name and join type 1, with the current user in both userid1 and
		// userid2.
		params.add(new BasicNameValuePair("groupid", groupid + ""));
		params.add(new BasicNameValuePair("groupName", groupName));
		params.add(new BasicNameValuePair("userid1", PKMApplication.getCurrentUserId()+ ""));
		params.add(new BasicNameValuePair("userid2", PKMApplication.getCurrentUserId()+ ""));
		params.add(new BasicNameValuePair("type", "1"));
		// This request is not added to requests; the spinners stop only if no load is pending.
		groupRequest = new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {

				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}
				ResultDataBean dataBean = (ResultDataBean) result;
				if (dataBean.getReturn_code() != 0) {
					PKMApplication.showErrorDialog(BarGroupInfoActivity.this, dataBean.getReturn_message());
					return;
				}
				// The current user is added locally and the label is rewritten in full; 4 members
				// becomes "成员 (5) ".
				group.getUserIdList().add(PKMApplication.getCurrentUserId());
				String teamcount = "成员 (" + group.getUserIdList().size()+ ") ";
				numberTextView.setText(teamcount);
				joined = true;
				joinButton.setText(R.string.bargroupinfo_joined);
				// Runs after the local add, so the cached count already includes the new member.
				saveJoinedGroup(groupid);
				PKMApplication.showToast("已成功加入小圈",getApplicationContext());
			}
		}, "/link/link_addRemoveUserToGroup", NetworkRequest.HttpMethod.POST,params);
		groupRequest.execute();

	}

	/**
	 * Records the membership (user, group, type 1) in BarGroupListTable. It then replaces any
	 * cached BarGroupInfoModel for this group with one built from group.
	 */
	private void saveJoinedGroup(int groupid) {
		BarGroupListTable barGroupListTable = BarGroupListTable.getInstance(this);
		BarGroupInfoDao barGroupInfoDao = BarGroupInfoDao.getInstance(this);
		JoinedBarGroupModel model = new JoinedBarGroupModel();
		model.setMuserid(PKMApplication.getCurrentUserId());
		model.setMbargroupid(groupid);
		model.setMgrouptype(1);
		barGroupListTable.insert(model);
		// Deleting before saving keeps at most one cached row per group id.
		if(barGroupInfoDao.queryByGroupId(groupid).size()>0){
			barGroupInfoDao.deleteByGroupId(groupid);
		}
		BarGroupInfoModel bean = new BarGroupInfoModel();
		bean.setMbargroupid(group.getGroupId());
		bean.setmCreateTime(group.getCreateTime());
		bean.setmCurrentCount(group.getUserIdList().size());
		bean.setmGroupIcon(group.getGroupIcon());
		bean.setmGroupName(group.getGroupName());
		bean.setmGroupOwner(group.getGroupOwner());
		bean.setmMaxCount(group.getMaxCount());
		bean.setmPostBarId(group.getPostBarId());
		barGroupInfoDao.save(bean);
	}

	/**
	 * Fetches the group by groupId and, on success, shows it and then loads the owner. The
	 * callbacks remove whatever groupRequest refers to when they run.
	 */
	private void loadGroupInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("groupid",String.valueOf(groupId)));
		groupRequest = new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				getPendingRequests().remove(groupRequest);
				requests.remove(groupRequest);
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}

				PKMApplication.showToast("网络连接异常！", getApplicationContext());

			}

			@Override
			public void onSuccess(Object result) {
				getPendingRequests().remove(groupRequest);
				requests.remove(groupRequest);
				if (requests.size() == 0) {
					hideProgressBar();
					swipeRefreshLayout.setRefreshing(false);
				}

				ResultDataBean dataBean = (ResultDataBean) result;
				if (dataBean.getReturn_code() == 0) {

					if (dataBean.getGroup() != null) {
						// A null group in the response keeps any earlier group.
						group = dataBean.getGroup();
					}

					if (group != null)
						showGroupInfo();
					// Runs after showGroupInfo so the group's owner is sent. It runs even when
					// group is still null, using ownerId as it already stands.
					loadOwnerInfo();
				} else {
					PKMApplication.showErrorDialog(BarGroupInfoActivity.this,
							dataBean.getReturn_message());
				}

			}
		}, "/link/link_getGroupInfo", NetworkRequest.HttpMethod.POST, params);
		groupRequest.execute();
		requests.add(groupRequest);
		getPendingRequests().add(groupRequest);
	}

	@Override
	public void onComplete(com.sea_monster.network.AbstractHttpRequest arg0, Object arg1) {

	}

	@Override
	public void onFailure(com.sea_monster.network.AbstractHttpRequest arg0, com.sea_monster.exception.BaseException arg1) {

	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end is paired with the onPageStart in onResume, using the same TAG name.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the class's simple name as the page name.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}


}
