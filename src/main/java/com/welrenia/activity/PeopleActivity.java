/*
 * Shows a group's member list in one of two modes, chosen in initData from the intent extras. With
 * a non-empty id list (from a group-activity bean or a "users_id" extra), it fetches those users
 * once and shows an invite button that hands the same ids to InviteFriendActivity. Otherwise it
 * pages members by postBarId, 20 at a time, with the next page triggered from the last-item
 * listener. Both request callbacks append into users, the list the adapter displays. Each request
 * is added to the pending-requests container after it starts and removed in both of its callbacks.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.UserAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.GroupActivity;
import com.welrenia.bean.User;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PeopleActivity extends BaseActivity {
	/** 类标签 */
	private final String tag = PeopleActivity.class.getSimpleName();
	
	/** 成员信息列表 */
	private PullToRefreshListView listView = null;

	/** 请求成员信息 */
	private ResultService memberRequest = null;
	/** 根据用户id请求成员信息 */
	private ResultService friendRequest = null;

	/** 用户列表适配器 */
	private UserAdapter adapter;

	/** 接收用户id列表 */
	private List<Integer> userIds = new ArrayList<Integer>();
	/** 用户信息类 */
	private List<User> users = new ArrayList<User>();
	/**
	 * Set only on the non-group path, defaulting to -1 when the extra is absent; it is the only
	 * filter sent with the paged request.
	 */
	private int postBarId;
	/** 是否来自群组活动 */
	private boolean fromGroupActive = false;
	private int groupId;
	private String groupName;
	/**
	 * Expected total member count, used by the last-item listener to decide whether more pages
	 * remain; with -1 or 0, scrolling never asks for another page.
	 */
	private int userCount;
	// 暂时未用
	private final int requestCode = 1015;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs on every start, so registration with the application repeats each time the screen comes
	 * back.
	 */
	@Override
	protected void onStart() {
		// 添加活动到PKMApplication
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	/** 初始化 */
	@Override
	public void initData() {
		fromGroupActive = getIntent().getBooleanExtra("isFromGroupActive",
				false);
		if (fromGroupActive) {
			// The same "group_id" key carries a serialized GroupActivity here but an int on the
			// other branch, so the flag must match how the caller filled the intent.
			GroupActivity groupActiveBean = (GroupActivity) getIntent()
					.getSerializableExtra("group_id");
			// The group branch adds to the existing list, takes the activity's circle as groupId and
			// leaves postBarId and userCount at 0 and groupName at null. If that person list is
			// empty, paging runs with postBarId 0.
			userIds.addAll(groupActiveBean.getPersonList());
			groupId = groupActiveBean.getGroupId();
		} else {
			// 接收好友id
			userIds = (List<Integer>) getIntent().getSerializableExtra(
					"users_id");
			// 接收groupId
			groupId = getIntent().getIntExtra("group_id", -1);
			// 接收groupName
			groupName = getIntent().getStringExtra("is_groupname");
			// 接收userCount
			userCount = getIntent().getIntExtra("user_count", -1);
			// In this branch userIds is replaced by the extra and may become null; the null check
			// below covers that.
			postBarId = getIntent().getIntExtra("postBarId", -1);
		}

		addContentLayout(R.layout.activity_people);// 加载布局

		listView = (PullToRefreshListView) findContentView(R.id.people_PullToRefreshListView);
		// 将数据放入adapter中
		adapter = new UserAdapter(this, users, R.layout.item_findfriendslist);
		listView.setAdapter(adapter);
		TopBar topBar = getTopBar();
		topBar.getTitleTextView().setText("成员");
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);
		// Id mode loads once with pulling disabled and shows the invite button; paged mode starts
		// at offset 0 and wires the listeners.
		if (userIds != null && userIds.size() > 0) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
			listView.setEnabled(false);
			topBar.getRight2TextView().setVisibility(View.VISIBLE);
			topBar.getRight2TextView().setText(R.string.invent_friends);
			loadMembersByIds();
		} else {
			// This mode stops the user from pulling, so new pages come only from the setRefreshing
			// call in the last-item listener.
			listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
			listView.setEnabled(false);
			loadMembers(0, 20);
			setupListView();
		}
		// Shown after the request has started; both callbacks of either request hide it again.
		showProgressBar();
	}

	/** 点击右侧按钮，跳转至邀请好友界面 */
	@Override
	public void onRight2Click() {
		// 跳转至当前群组添加
		super.onRight2Click();

		// This button is made visible only in id mode, where userIds is non-empty, so the cast
		// list is not null here.
		Intent addFriendIntent = new Intent(this, InviteFriendActivity.class);
		addFriendIntent.putExtra("user_friendsid", (Serializable) userIds);
		addFriendIntent.putExtra("is_addfriendim", true);
		addFriendIntent.putExtra("group_id", groupId);
		addFriendIntent.putExtra("is_groupname", groupName);
		startActivity(addFriendIntent);
	}

	/** 设置刷新及滑动到底部的监听 */
	private void setupListView() {

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {

				// 从网络加载更多成员信息
				loadMembers(users.size(), 20);
			}

		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 判断是否加载完毕
				if (userCount > users.size()) {
					listView.setRefreshing(); // 刷新
				}
			}
		});
	}

	/**
	 * 获取群组成员信息
	 * 
	 * @param start
	 *            开始条数
	 * @param limit
	 *            每批取多少
	 */
	private void loadMembers(int start, int limit) {
		// 创建请求参数列表
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("postBarId", postBarId + ""));
		params.add(new BasicNameValuePair("start", start + ""));
		params.add(new BasicNameValuePair("limit", limit + ""));

		// 请求网络服务器
		memberRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				hideProgressBar();
				// Removed on both outcomes so the container keeps only requests still running.
				getPendingRequests().remove(memberRequest);
				listView.onRefreshComplete();

				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}

			@Override
			public void onSuccess(Object response) {
				getPendingRequests().remove(memberRequest);
				// Ends the refresh indicator so the next last-item event can start another page.
				listView.onRefreshComplete();
				hideProgressBar();
				ResultDataBean responeData = (ResultDataBean) response;

				// 请求回调成功
				if (responeData.getReturn_code() == 0) {
					// 判断是否含有数据
					if (responeData.getUserList().size() > 0) {
						// 将加载到的数据增加到用户列表中
						users.addAll(responeData.getUserList());
						adapter.notifyDataSetChanged();// 通知适配器--用户列表改变了

					} else {
						PKMApplication.showToast("加载完毕！", 
								getApplicationContext());
					}
				} else {
					// A non-zero return code shows the server's message, and nothing is appended.
					PKMApplication.showErrorDialog(PeopleActivity.this,
							responeData.getReturn_message());
				}

			}
		}, "/post/post_getGroupMembers", NetworkRequest.HttpMethod.POST, params);
		// 执行请求
		memberRequest.execute();
		// 添加请求到容器以便后期处理
		getPendingRequests().add(memberRequest);
	}

	/** 根据用户id列表获取成员信息 */
	private void loadMembersByIds() {

		// 创建请求参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Repeats the userIdList key once per id, so ids [3, 7] send userIdList=3 and
		// userIdList=7.
		for (int i = 0; i < userIds.size(); i++) {
			params.add(new BasicNameValuePair("userIdList", userIds.get(i) + ""
					+ ""));
		}

		// 请求服务器
		friendRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				getPendingRequests().remove(friendRequest);
				hideProgressBar();

				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}

			@Override
			public void onSuccess(Object response) {
				getPendingRequests().remove(friendRequest);
				hideProgressBar();
				ResultDataBean basicBean = (ResultDataBean) response;

				// Users are appended only when the code is 0 and the list is non-empty; an empty
				// result shows no message here.
				if (basicBean.getReturn_code() == 0) {

					// 检查返回数据
					if (basicBean.getUserList() != null
							&& basicBean.getUserList().size() > 0) {

						for (int i = 0; i < basicBean.getUserList().size(); i++) {

							User user = basicBean.getUserList().get(i);
							users.add(user);
						}

						// 更新UI
						adapter.notifyDataSetChanged();
					}
				} else {
					PKMApplication.showErrorDialog(PeopleActivity.this,
							basicBean.getReturn_message());
				}
			}
		}, "/post/post_getGroupMembers", NetworkRequest.HttpMethod.POST, params);
		// Started before being added to the pending container, matching the order used in
		// loadMembers.
		friendRequest.execute();
		getPendingRequests().add(friendRequest);
	}

	/** 离开界面 */
	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计页面开始
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计页面结束
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}
}
