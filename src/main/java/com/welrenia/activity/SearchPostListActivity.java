/*
 * Lets the user search the posts of one post bar by keyword and page through the results in a
 * pull-to-refresh list. A tap on the search button takes the typed keyword, empties the shared
 * posts list and asks for the first 20 matches. Reaching the last row asks for the next 20, for as
 * long as fewer rows are shown than the server's total. Each reply is appended to posts, which the
 * adapter displays, and decides whether the list or the no-result text is visible. The text
 * watcher only shows or hides the clear button.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.PostListAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Post;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SearchPostListActivity extends BaseActivity implements TextWatcher {
	private final String TAG = SearchPostListActivity.class.getSimpleName();
	private EditText searchEditText = null;
	private TextView clearTextView = null;
	private String keyword = null;
	private TextView noResultTextView = null;

	private PullToRefreshListView listView = null;
	private PostListAdapter adapter = null;
	private List<Post> posts = new ArrayList<Post>();


	private ResultService webRequest;
	/**
	 * Total match count from the last successful reply; the last-item listener compares the
	 * adapter's row count against it to decide whether another page exists.
	 */
	private int totalCount;
	private int postBarId;

	@Override
	@SuppressLint("InflateParams")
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

		// Bar id sent with every search; it is -1 when the starting intent carries no "postBarId".
		postBarId = getIntent().getIntExtra("postBarId", -1);
		addContentLayout(R.layout.activity_searchpostlist);
		getTopBar().setVisibility(View.GONE);

		findContentView(R.id.searchpostlist_back).setOnClickListener(this);

		searchEditText = (EditText) findContentView(R.id.searchpostlist_EditText);
		searchEditText.addTextChangedListener(this);

		clearTextView = (TextView) findContentView(R.id.searchpostlist_clearTextView);
		clearTextView.setOnClickListener(this);

		findContentView(R.id.searchpostlist_searchTextView).setOnClickListener(
				this);

		listView = (PullToRefreshListView) findContentView(R.id.searchpostlist_pulltorefreshlistview);
		// Manual-refresh-only mode keeps the user from pulling; paging is started from code
		// through setRefreshing in setupListView.
		listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
		listView.setEnabled(false);
		adapter = new PostListAdapter(this, posts, R.layout.item_postlist);

		noResultTextView = (TextView) findContentView(R.id.searchpostlist_havenoresulte);

		listView.setAdapter(adapter);

		setupListView();
	}

	private void setupListView() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is the number of posts already held, so each refresh continues where
				// the last page ended.
				loadPosts(posts.size(), 20);

			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Worked example: with a total of 45, pages of 20 bring the list to 20, then 40,
				// then 45 rows; at 45 the check fails and no further request is made.
				if (adapter.getCount() < totalCount) {
					listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					listView.setRefreshing();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchpostlist_clearTextView:
			searchEditText.setText("");
			break;

		case R.id.searchpostlist_back:
			finish();
			break;

		case R.id.searchpostlist_searchTextView:
			keyword = searchEditText.getText().toString();
			// Clearing before loading makes a new search start from offset 0 instead of appending
			// to the results of the previous keyword.
			posts.clear();
			adapter.notifyDataSetChanged();
			loadPosts(0, 20);
			break;

		default:
			break;
		}
	}

	private void loadPosts(int start, int limit) {
		// An empty keyword sends nothing and leaves the list as it is.
		if (!keyword.equals("")) {
			showLoading(this);

			List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
			parameters.add(new BasicNameValuePair("postBarId", postBarId + ""));
			parameters.add(new BasicNameValuePair("postName", keyword));
			parameters.add(new BasicNameValuePair("start", start + ""));
			parameters.add(new BasicNameValuePair("limit", limit + ""));

			// The one-element array lets the callbacks remove the exact request they belong to
			// from the pending list, even after webRequest has been replaced by a later search.
			final ResultService[] request = new ResultService[1];
			request[0] = webRequest = new ResultService(new BaseService.ServiceCallback() {

				@Override
				public void onSuccess(Object bean) {
					getPendingRequests().remove(request[0]);
					dismissLoading();
					// Refresh is ended before the return code is checked, so the spinner also
					// stops on failure replies.
					listView.onRefreshComplete();
					ResultDataBean resultDataBean = (ResultDataBean) bean;
					if (resultDataBean.getReturn_code() == 0) {
						totalCount = resultDataBean.getPostNum();
						// A null post list still counts as success: totalCount is updated, and the
						// visibility check below sees only the posts already held.
						if (resultDataBean.getPostList() != null)
							posts.addAll(resultDataBean.getPostList());
						adapter.notifyDataSetChanged();

						if (posts.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							noResultTextView.setVisibility(View.GONE);
						} else {
							// INVISIBLE keeps the list's space in the layout while the no-result
							// text is shown.
							listView.setVisibility(View.INVISIBLE);
							noResultTextView.setVisibility(View.VISIBLE);
						}
					} else
						PKMApplication.showErrorDialog(SearchPostListActivity.this,
								resultDataBean.getReturn_message());
				}

				@Override
				public void onError() {
					listView.onRefreshComplete();
					dismissLoading();
					getPendingRequests().remove(request[0]);
					PKMApplication.showToast("网络连接异常！", getApplicationContext());
				}
			}, "/post/post_searchPostList", NetworkRequest.HttpMethod.POST, parameters);
			webRequest.execute();
			// The request stays in the base activity's pending list until one of the callbacks
			// removes it.
			getPendingRequests().add(webRequest);
		}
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
		// The clear button is visible only while the box holds text.
		if (s.length() > 0) {
			clearTextView.setVisibility(View.VISIBLE);
		} else {
			clearTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking uses the class's simple name as the page name; onPause ends the same
		// page.
		com.umeng.analytics.MobclickAgent.onPageStart(TAG);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(TAG);
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
