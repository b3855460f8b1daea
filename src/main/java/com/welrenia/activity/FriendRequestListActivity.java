/*
 * Shows the current user's pending friend applications in a pull-to-refresh list, fetched page by
 * page from the "link/link_getApplyFirendList" endpoint. initData builds the list around the
 * shared users list and loads the first page of 20. Pulling from the top reloads from offset 0 and
 * replaces the rows. Reaching the last row while the server total is larger than what is held
 * triggers a load that appends from users.size(). Each request sits in the base class's pending
 * set from creation until its callback runs.
 */
package com.welrenia.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.FriendRequestAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 社交关系管理
 */


public class FriendRequestListActivity extends BaseActivity {
	private final String tag = FriendRequestListActivity.class.getSimpleName();
	private ResultService requestCall = null;
	/**
	 * The adapter is built on this same list, so any change here appears once notifyDataSetChanged
	 * is called.
	 */
	private List<User> users = new ArrayList<User>();
	private FriendRequestAdapter adapter = null;

	private PullToRefreshListView refreshListView;
	/**
	 * Total reported by the last successful response. It starts at 0, so no load-more can happen
	 * before the first reply arrives.
	 */
	private int totalCount = 0;

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_friendrequestlist);
		refreshListView = (PullToRefreshListView) findContentView(R.id.requested_friend_listView);
		adapter = new FriendRequestAdapter(this, users, R.layout.item_requestfriend);
		refreshListView.setAdapter(adapter);

		initRefreshListView();

		showProgressBar();
		loadApplyList(0, 20, true);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	private void initRefreshListView() {
		refreshListView.setMode(Mode.PULL_FROM_START);
		refreshListView.setEnabled(false);

		refreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header shown means a pull from the top, so the first page is reloaded and
				// replaces the list. The footer branch is reached only through the forced refresh
				// in onLastItemVisible, and it appends from the count already held: with 20
				// loaded, start is 20.
				if (refreshListView.isHeaderShown()) {
					loadApplyList(0, 20, true);
				} else if (refreshListView.isFooterShown()) {
					loadApplyList(users.size(), 20, false);
				}
			}

		});
		refreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With totalCount 45 and 20 loaded, this fires. Once all 45 are loaded it no
				// longer does. The mode is switched before setRefreshing so the forced refresh is
				// handled as a footer load rather than a pull from the top.
				if (totalCount > users.size()) {
					refreshListView.setMode(Mode.MANUAL_REFRESH_ONLY);
					refreshListView.setRefreshing();
				}
			}
		});
	}

	/**
	 * start is a zero-based offset and pageSize the row limit. clear true replaces the list; false
	 * appends to it.
	 */
	private void loadApplyList(int start, int pageSize, final boolean clear) {
		List<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() + ""));
		paras.add(new BasicNameValuePair("start", start + ""));
		paras.add(new BasicNameValuePair("limit", pageSize + ""));

		// A one-element holder lets the callback refer to the ResultService that is only created
		// after the callback object; it is filled in before execute.
		final ResultService[] call = new ResultService[1];
		requestCall = new ResultService(
				new ServiceCallback() {
					@Override
					public void onError() {
						refreshListView.onRefreshComplete();
						// Restores the normal mode after a load-more, which switched it to
						// MANUAL_REFRESH_ONLY.
						refreshListView.setMode(Mode.PULL_FROM_START);
						BaseActivity.dismissLoading();
						FriendRequestListActivity.this.hideProgressBar();
						getPendingRequests().remove(call[0]);
						PKMApplication.showToast("网络连接异常！", getApplicationContext());
					}

					@Override
					public void onSuccess(Object result) {
						getPendingRequests().remove(call[0]);
						BaseActivity.dismissLoading();
						FriendRequestListActivity.this.hideProgressBar();
						refreshListView.onRefreshComplete();
						refreshListView.setMode(Mode.PULL_FROM_START);
						ResultDataBean response = (ResultDataBean) result;
						// Only return code 0 touches the list; any other code shows the server's
						// message in a dialog and keeps the current rows.
						if (response.getReturn_code() == 0) {
							totalCount = response.getCount();
							// The old rows are cleared only once new data has arrived, so they
							// stay visible while a reload is in flight. A reload that returns an
							// empty apply list leaves the list empty.
							if (clear)
								users.clear();
							if (response.getApplyList() != null && response.getApplyList().size() > 0)
								users.addAll(response.getApplyList());
							adapter.notifyDataSetChanged();
						} else {
							PKMApplication.showErrorDialog(FriendRequestListActivity.this, response.getReturn_message());
						}
					}

				}, "link/link_getApplyFirendList", HttpMethod.POST, paras);
		call[0] = requestCall;
		requestCall.execute();
		getPendingRequests().add(requestCall);
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	protected void onPause() {
		super.onPause();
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
