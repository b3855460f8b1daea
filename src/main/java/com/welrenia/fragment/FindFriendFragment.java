/*
 * Searches for users by the name typed into the host activity's search box and shows the matches
 * in a paged list. The first page is loaded from lazyLoad and replaces the list; footer loads add
 * the next 20, starting from the number already held. Each request is added to the activity's
 * pending requests before it runs and is removed in either callback. Once every reported match is
 * loaded, the list stops paging.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.DiseaseFriendActivity;
import com.welrenia.activity.R;
import com.welrenia.adapter.UserAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 寻找病友
 *
 */
public class FindFriendFragment extends BaseFragment {
	private final String TAG = FindFriendFragment.class.getSimpleName();
	/**
	 * The cast means the host must be a DiseaseFriendActivity; its search box and pending-request
	 * list are used below.
	 */
	private DiseaseFriendActivity activity;
	private PKMApplication app;
	private View rootView;
	private PullToRefreshListView listView;
	private List<User> users = new ArrayList<User>();
	private UserAdapter adapter;
	private int totalCount;
	/** 布局 */
	private RelativeLayout progressLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (DiseaseFriendActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_wardmate, container, false);
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.diseasefriend_pullToRefreshListView);
		// Manual mode means the user cannot pull; paging starts only from the last-item listener.
		listView.setMode(Mode.MANUAL_REFRESH_ONLY);
		adapter = new UserAdapter(activity, users,
				R.layout.item_findfriendslist);
		listView.setAdapter(adapter);
		progressLayout = (RelativeLayout) rootView.findViewById(R.id.base_progressbar);
		app = (PKMApplication) activity.getApplication();
		initListeners();

		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// reverse set to true marks a new search: a loading dialog is shown and the list is
		// cleared when the results arrive.
		searchUsers(0, 20, true);
	}

	private void initListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header refresh loads nothing.
				if (listView.isHeaderShown()) {

				} else if (listView.isFooterShown()) { // 加载下一页
					// The next page starts at the number of users already held, so 40 loaded rows
					// give start 40.
					searchUsers(users.size(), 20, false);
				}
			}
		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Starts a footer load only while the server reported more matches than are held.
				if (users.size() < totalCount) {
					listView.setRefreshing();
				}
			}
		});
	}

	/**
	 * @param offset
	 *            偏移量
	 * @param length
	 *            加载条数
	 * @param reverse
	 *            代表上滑或者下滑
	 */
	public void searchUsers(int offset, int length, final boolean reverse) {
		// An empty query sends no request and only ends any refresh in progress.
		String s =  activity.searchEditText.getText().toString();
		if (!s.equals("")) {
			if(reverse){
				BaseActivity.showLoadingWithListener(activity, activity, true);
			}
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("username", s));
			params.add(new BasicNameValuePair("start", offset + ""));
			params.add(new BasicNameValuePair("size", length + ""));

			// The callback is built before the request exists, so the request is passed through
			// this one-slot array, filled before execute.
			final ResultService[] request = new ResultService[1];
			ResultService requestServer = new ResultService(
					new ServiceCallback() {
						@Override
						public void onError() {
							BaseActivity.dismissLoading();
							listView.onRefreshComplete();
							activity.getPendingRequests().remove(request[0]);
							PKMApplication.showToast("网络连接异常！", activity);
						}

						@Override
						public void onSuccess(Object object) {
							activity.getPendingRequests().remove(request[0]);
							ResultDataBean result = (ResultDataBean) object;
							listView.setMode(Mode.MANUAL_REFRESH_ONLY);
							listView.onRefreshComplete();
							if (result.getReturn_code() == 0) {
								if(reverse){
									// For a new search the old results are cleared even if the new
									// search finds nothing.
									users.clear();
									adapter.notifyDataSetChanged();
								}
								// 成功
								if (result.getUsers() != null && result.getUsers().size() > 0) {
									totalCount = result.getCount();
									users.addAll(result.getUsers());
									// All matches are loaded, so paging is turned off. For
									// example, a total of 45 loads as 20, 20 and 5 rows, and
									// paging stops after the third load.
									if(users.size() >= totalCount){
										listView.setMode(Mode.DISABLED);
									}
									adapter.notifyDataSetChanged();
								}
							}else if(result.getReturn_code()==-1){
								// Only code -1 shows the server's message; other non-zero codes
								// change nothing.
								PKMApplication.showErrorDialog(activity, result.getReturn_message());
							}
							BaseActivity.dismissLoading();
						}
					}, "/link/link_findUser", NetworkRequest.HttpMethod.POST,
					params);
			request[0] = requestServer;
			// Registered before execute so the activity can see it while it runs.
			activity.getPendingRequests().add(requestServer);
			requestServer.execute();
		} else {
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * 隐藏进度条
	 */
	 public void hideProgress(){
		 progressLayout.setVisibility(View.GONE);
	 }
	/**
	 * 显示进度条
	 */
	 public void showProgress(){
		 progressLayout.setVisibility(View.VISIBLE);
	 }
	 
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
