/*
 * Lists groups fetched from the server in pages of 20, filtered by a post bar, by a user or not at
 * all, depending on the extras the activity was started with. initData picks the query type and
 * key, then loadGroups posts the request. Its callback replaces or appends to the groups list
 * behind the adapter and stores the server's total, which the last-item listener compares with the
 * list size to decide whether to fetch another page. Each request joins the base class's pending
 * list, and both callbacks remove it. A created group comes back through onActivityResult, which
 * may reload from the start and restore the scroll position.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.GroupListAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Group;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class BarGroupListActivity extends BaseActivity {
	/**
	 * The edit screen returns the changed Group under this key, and onActivityResult copies its
	 * member list into the matching row.
	 */
	public static final String GROUP_ITEM_EXTRA = "groupItem";
	/**
	 * Request codes for startActivityForResult. Only the create code is launched from this class.
	 */
	private static final int REQUEST_EDIT_GROUP = 1011;
	private static final int REQUEST_CREATE_GROUP = 1016;
	private final String pageName = BarGroupListActivity.class.getSimpleName();
	private TopBar topBar;
	private PullToRefreshListView groupListView;
	private GroupListAdapter groupAdapter;
	private List<Group> groups = new ArrayList<Group>();
	private ResultService currentRequest = null;
	private SharedPreferences preferences;
	private int postBarId = -1;
	private int userId = -1;
	/**
	 * The total the server reported on the last successful load. It is compared with groups.size()
	 * to tell whether more pages exist.
	 */
	private int totalCount = 0;
	/**
	 * Starts as all groups; initData switches it to user or post bar. The code is sent as the
	 * "type" parameter.
	 */
	private int queryType = QUERY_BY_ALL;
	private static final int QUERY_BY_ALL = 0;
	private static final int QUERY_BY_USER = 1;
	private static final int QUERY_BY_POSTBAR = 3;
	/**
	 * Stays -1, and is sent as searchkey, when neither id extra is given.
	 */
	private int searchKey = -1;
	/**
	 * The first visible position saved before a reload. The next successful load restores it and
	 * resets it to -1.
	 */
	private int scrollPosition = -1;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}
	
	@Override
	public void initData() {
		addContentLayout(R.layout.activity_bargrouplist);
		// Both ids default to -1 when the extra is missing. Any other value selects the matching
		// query below.
		postBarId = getIntent().getIntExtra("postBarId", -1);
		userId = getIntent().getIntExtra("userId", -1);
		topBar = getTopBar();
		topBar.getTitleTextView().setText(R.string.search);
		topBar.getTitleTextView().setText(
				R.string.activity_bargrouplist_title);
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setText(
				R.string.activity_bargrouplist_create);
		groupListView = (PullToRefreshListView) findContentView(R.id.bargrouplist_PullToRefreshListView);
		groupAdapter = new GroupListAdapter(this, groups,
				R.layout.item_postbargrouplist);
		groupAdapter.setPostBarId(postBarId);
		groupListView.setAdapter(groupAdapter);
		setupListView();
		// The user check runs after the post bar check, so when both extras are present the user
		// query wins and the create button is hidden.
		if(postBarId!=-1){//如果是按照贴吧传入的参数加载
			searchKey = postBarId;
			queryType = QUERY_BY_POSTBAR;
		}
		if(userId!=-1){//如果是按照用户传入的参数加载
			searchKey = userId;
			queryType = QUERY_BY_USER;
			topBar.getRight2TextView().setVisibility(View.INVISIBLE);//按用户查看时不可创建群
		}
		showProgressBar();
		// Requests the first page (start 0, size 20) and replaces whatever the list holds.
		loadGroups(0, 20, true, searchKey, queryType);
		groupAdapter.setPostBarId(postBarId);
	}

	private void setupListView() {
		// Only pull-down is enabled at first. Loading more is started by the last-item listener,
		// which changes the mode.
		groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		groupListView.setEnabled(false);
		groupListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A visible header means a pull-down, which reloads page one and replaces the
				// list. A visible footer means a load-more started by setRefreshing below. It uses
				// the current size as the offset, so with 20 groups loaded the request asks for
				// start 20, size 20.
				if (groupListView.isHeaderShown()) {// 下拉刷新
					loadGroups(0, 20, true, searchKey, queryType);
				} else if (groupListView.isFooterShown()) {// 上拉更多
					loadGroups(groups.size(), 20, false, searchKey, queryType);
				}
			}

		});
		groupListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// For example, with totalCount 45 and 40 groups loaded, another page is fetched.
				// Once groups.size() reaches 45 this does nothing.
				if (totalCount > groups.size()) {
					// Switching to manual mode before setRefreshing makes the refresh appear at
					// the footer, which onRefresh reads as load-more. Both callbacks switch the
					// mode back to PULL_FROM_START.
					groupListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					groupListView.setRefreshing();
				}
			}
		});

	}

	private void loadGroups(final int start, int size,
			final boolean clearExisting, final int searchkey, final int type) {

		// 构建请求
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("searchkey", searchkey + ""));
		nameValuePairs.add(new BasicNameValuePair("type", type + ""));
		nameValuePairs.add(new BasicNameValuePair("start", start + ""));
		nameValuePairs.add(new BasicNameValuePair("size", size + ""));

		// The one-element array lets the anonymous callback name its own request, so it removes
		// that request from the pending list rather than whatever currentRequest holds later.
		final ResultService[] request = new ResultService[1];
		currentRequest = request[0] = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object object) {

				getPendingRequests().remove(request[0]);
				dismissLoading();
				hideProgressBar();

				groupListView.onRefreshComplete();
				groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

				ResultDataBean result = (ResultDataBean) object;
				// Return code 0 means success. Any other code shows the server's message and
				// leaves the list and count unchanged.
				if (result.getReturn_code() == 0) {
					totalCount = result.getCount();
					// Clearing here, rather than before the request, keeps the old rows on screen
					// until new data arrives.
					if (clearExisting) {
						groups.clear();
					}
					if (result.getGroupList() != null) {
						for (Group item : result.getGroupList()) {// 为每一条群数据标记贴吧id
							// Each item is stamped with this screen's post bar id, which is -1
							// when the screen is not filtered by bar.
							item.setPostBarId(postBarId);
							groups.add(item);
						}
					}
					groupAdapter.setPostBarName(result.getPostBarName());
					groupAdapter.notifyDataSetChanged();
					// Restores the position saved in onActivityResult, then clears it so later
					// loads leave the scroll alone.
					if (scrollPosition != -1) {
						ListView listView = groupListView.getRefreshableView();
						listView.setSelection(scrollPosition);// 回到刷新前的滚动位置
						scrollPosition = -1;
					}
				} else {
					PKMApplication.showErrorDialog(BarGroupListActivity.this,
							result.getReturn_message());
				}
			}

			@Override
			public void onError() {
				groupListView.onRefreshComplete();
				groupListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(request[0]);
				// A network failure leaves the list and totalCount as they were.
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

		}, "/link/link_getGroupList", NetworkRequest.HttpMethod.POST, nameValuePairs);
		currentRequest.execute();
		getPendingRequests().add(currentRequest);
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		Intent intent = new Intent();
		// Passes the post bar id to the create screen, which may be -1.
		intent.putExtra("postBarId", postBarId);
		intent.setClass(this, CreatePostBarGroup.class);
		startActivityForResult(intent, REQUEST_CREATE_GROUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_EDIT_GROUP:
				if (resultCode == RESULT_OK) {
					Group item = (Group) data
							.getSerializableExtra(GROUP_ITEM_EXTRA);
					if (item != null) {
						for (Group group : groups) {
							// Every group with a matching id gets the returned member list.
							if (group.getGroupId() == item.getGroupId()) {
								group.getUserIdList().clear();
								group.setUserIdList(item.getUserIdList());
							}
						}
					}
					groupAdapter.notifyDataSetChanged();
				}
				break;

			case REQUEST_CREATE_GROUP:// 添加圈子后
				// Counting the new group lets the last-item check expect one more row.
				totalCount++;
				// With fewer than 20 rows, all groups fit in a single first page, so reloading
				// page one picks up the new group. With 20 or more, only the count grows.
				if (groups.size() < 20) {// 不足一页时重新加载
					scrollPosition = ((ListView) groupListView
							.getRefreshableView()).getFirstVisiblePosition();
					loadGroups(0, 20, true, searchKey, queryType);// 从头开始刷新列表
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onLeaveScreen() {
		// When the screen was opened for a user, leaving it goes to MainActivity.
		if (userId != -1) {
			startActivityWithJson(null, MainActivity.class);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(pageName);

		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(pageName);

		com.umeng.analytics.MobclickAgent.onResume(this);
	}
}
