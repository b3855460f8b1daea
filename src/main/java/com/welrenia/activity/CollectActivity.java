/*
 * Shows the current user's collected posts and collected help items as two pages of a pager,
 * switched by two tab labels. initData builds both list pages and requests the first 20 items of
 * each. loadPosts and loadHelps send userId, start and limit to their endpoints and merge each
 * reply into the list behind the matching adapter. Pulling a list down reloads it from the start,
 * and reaching its last row fetches the next page while fewer items are held than the server's
 * total. Both loads share the loaded flag, so the progress bar stays up until both first replies
 * have arrived.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.HelpCollectAdapter;
import com.welrenia.adapter.PostAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.HelpContent;
import com.welrenia.bean.Post;
import com.welrenia.view.NoScrollViewPager;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CollectActivity extends BaseActivity implements OnTouchListener {
	private TextView postCollectTextView, helpCollectTextView;

	private NoScrollViewPager viewPager;

	private PullToRefreshListView postListView, helpListView;

	private PostAdapter postAdapter;

	private HelpCollectAdapter helpAdapter;

	/**
	 * Backing list handed to postAdapter. Loads clear and append to this same instance, and
	 * notifyDataSetChanged lets the adapter see the change.
	 */
	private List<Post> posts;

	private List<HelpContent> helpContents;

	private final String tag = CollectActivity.class.getSimpleName();

	private final String title = "我的收藏";

	private final String backTitle = "返回";

	/**
	 * Holds the most recent posts request; each loadPosts call replaces it.
	 */
	private ResultService postsRequest = null;

	private ResultService helpRequest = null;

	private float touchX = 0;

	private float touchY = 0;

	/**
	 * Shared by both loads. It is false until the first of the two replies (success or error)
	 * arrives, so that reply leaves the progress bar up and the second one hides it.
	 */
	private boolean loaded = false;

	private PKMApplication application = null;

	/**
	 * Server's total of collected posts, set only by a refreshing load. The last-row listener
	 * keeps paging while posts.size() is below it.
	 */
	private int postCollectNum = 0;

	/**
	 * Server's total of collected help items, taken from getNum on a refreshing load and compared
	 * against helpContents.size() for paging.
	 */
	private int helpCollectNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(CollectActivity.this);
		super.onStart();
	}

	/**
	 * Sets up the content view and both list pages, wires listeners and the top bar, and starts
	 * the first load of each list. Both pages inflate the same listview layout, so each binder
	 * looks up pullToRefreshListView inside its own page.
	 */
	@Override
	public void initData() {
		addContentLayout(R.layout.activity_collect);
		this.postCollectTextView = (TextView) findContentView(R.id.collect_postCollectTextView);
		this.helpCollectTextView = (TextView) findContentView(R.id.collect_helpCollectTextView);
		this.viewPager = (NoScrollViewPager) findContentView(R.id.collect_viewpager);

		List<View> pages = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View postView = layoutInflater.inflate(R.layout.listview, null);
		View helpView = layoutInflater.inflate(R.layout.listview, null);
		pages.add(postView);
		pages.add(helpView);

		// Shown before either load starts; the second of the two first replies hides it through
		// loaded.
		showProgressBar();

		collapseView(postView);
		initHelpList(helpView);

		// Page order matters: index 0 is the posts page and 1 the help page, and onClick and
		// onTouch rely on that.
		this.viewPager.setAdapter(new MyPagerAdapter(pages));
		this.postListView.setMode(Mode.PULL_FROM_START);
		this.helpListView.setMode(Mode.PULL_FROM_START);

		// The root views and the inner lists all get this activity as touch listener, so onTouch
		// can swallow touches anywhere on a page while in delete mode.
		this.postListView.getRootView().setOnTouchListener(this);
		this.helpListView.getRootView().setOnTouchListener(this);
		this.postListView.getRefreshableView().setOnTouchListener(this);
		this.helpListView.getRefreshableView().setOnTouchListener(this);

		this.postCollectTextView.setOnClickListener(this);
		this.helpCollectTextView.setOnClickListener(this);

		configureTopBar(this.title, this.getTopBarTitleColor(), 0, 0, this.backTitle,
				this.getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null,
				0, 0);
		application = (PKMApplication) getApplication();
		Log.d(tag, "testuserId=" + PKMApplication.getCurrentUserId());
		// Both first pages request start 0 and limit 20 with refresh true, which also sets the two
		// collect totals.
		loadPosts(0, 20, true);
		loadHelps(0, 20, true);
	}

	/**
	 * Binds the posts page: it finds the page's pull-to-refresh list and attaches an adapter over
	 * an empty posts list. Header pulls go to a reload and footer refreshes go to the next page.
	 */
	private void collapseView(View view) {
		postListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		posts = new ArrayList<Post>();
		postAdapter = new PostAdapter(CollectActivity.this, posts,
				R.layout.adapter_post);
		postListView.setAdapter(postAdapter);
		postListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (postListView.isHeaderShown()) {

							loadPosts(0, 20, true);
						} else if (postListView.isFooterShown()) {

							// Appends from the current count. For example, with 20 posts held and
							// a total of 45, this asks for start 20, limit 20. The next round asks
							// for start 40, and paging stops once 45 are held.
							loadPosts(posts.size(),
									20, false);
						}
					}
				});

		postListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// MANUAL_REFRESH_ONLY lets setRefreshing trigger onRefresh with the footer
						// shown. The load callbacks switch back to PULL_FROM_START. Only while
						// fewer posts are held than the server's total, as for the help items.
						if (posts.size() < postCollectNum) {
							postListView
									.setMode(Mode.MANUAL_REFRESH_ONLY);
							postListView.setRefreshing();
						}
					}
				});
	}

	/**
	 * Binds the help page in the same way as the posts page, over helpContents and helpAdapter.
	 */
	private void initHelpList(View view) {
		helpListView = (PullToRefreshListView) view
				.findViewById(R.id.pullToRefreshListView);
		helpContents = new ArrayList<HelpContent>();
		helpAdapter = new HelpCollectAdapter(CollectActivity.this,
				helpContents);
		helpListView.setAdapter(helpAdapter);
		helpListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						if (helpListView.isHeaderShown()) {

							loadHelps(0, 20, true);
						} else if (helpListView.isFooterShown()) {

							loadHelps(helpContents.size(),
									20, false);
						}
					}
				});

		helpListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Pages only while fewer help items are held than helpCollectNum; the load
						// callbacks restore PULL_FROM_START afterwards.
						if (helpContents.size() < helpCollectNum) {
							helpListView
									.setMode(Mode.MANUAL_REFRESH_ONLY);
							helpListView.setRefreshing();
						}
					}
				});
	}

	/**
	 * The base class handler runs first. The two tab ids move the pager to their page and give the
	 * background to the tapped tab, clearing it from the other tab.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.collect_postCollectTextView:
			this.viewPager.setCurrentItem(0);
			this.helpCollectTextView.setBackgroundResource(R.drawable.no_picture);
			this.postCollectTextView
					.setBackgroundResource(R.drawable.collect_tab_background);
			break;
		case R.id.collect_helpCollectTextView:
			this.viewPager.setCurrentItem(1);
			this.postCollectTextView.setBackgroundResource(R.drawable.no_picture);
			this.helpCollectTextView
					.setBackgroundResource(R.drawable.collect_tab_background);
			break;
		default:
			break;
		}
	}

	/**
	 * Returning true consumes the touch, so while the visible page's adapter is in delete mode the
	 * list neither scrolls nor pulls. Any page other than 0 or 1 lets touches through.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return viewPager.getCurrentItem() == 0 ? postAdapter.isDeleteMode()
				: (viewPager.getCurrentItem() == 1) ? helpAdapter
						.isDeleteMode() : false;
	}

	/**
	 * Requests one page of collected posts: start is the offset and limit the page size. refresh
	 * decides whether the reply replaces the list and resets postCollectNum, or is appended.
	 */
	private void loadPosts(int start, int limit, final boolean refresh) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair userId = new BasicNameValuePair("userId",
				PKMApplication.getCurrentUserId() + "");
		BasicNameValuePair startValue = new BasicNameValuePair("start", start
				+ "");
		BasicNameValuePair limitValue = new BasicNameValuePair("limit", limit
				+ "");

		params.add(userId);
		params.add(startValue);
		params.add(limitValue);

		// One-slot holder that lets the callback, which is built before the request exists, remove
		// that exact request from the pending list when it finishes.
		final ResultService[] self = new ResultService[1];
		postsRequest = new ResultService(new BaseService.ServiceCallback() {

			// On failure the pull indicator is closed and the mode reset, so the list can be
			// pulled again, and then a network error toast is shown.
			@Override
			public void onError() {
				postListView.onRefreshComplete();
				postListView
						.setMode(Mode.PULL_FROM_START);
				if (loaded) {
					hideProgressBar();
				}
				loaded = true;
				CollectActivity.this.getPendingRequests().remove(
						self[0]);
				PKMApplication.showToast("网络连接异常！",
						CollectActivity.this
								.getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				CollectActivity.this.getPendingRequests().remove(
						self[0]);

				if (loaded) {
					hideProgressBar();
				}
				loaded = true;

				postListView.onRefreshComplete();
				postListView
						.setMode(Mode.PULL_FROM_START);

				ResultDataBean resultDataBean = (ResultDataBean) result;
				// Return code 0 means success. Any other code shows the server's message in an
				// error dialog and leaves the list as it was.
				if (resultDataBean.getReturn_code() == 0) {
					// 清除原先数据，重新装载
					if (refresh) {
						posts.clear();
						postAdapter.notifyDataSetChanged();
						postCollectNum = resultDataBean.getCollectNum();
					}
					// A missing or empty list shows the no-records toast. This also happens when a
					// later page comes back empty.
					if (resultDataBean.getPostsList() != null
							&& resultDataBean.getPostsList().size() > 0) {
						Log.d(tag, "testsuccessOK1");
						posts.addAll(resultDataBean.getPostsList());
						postAdapter.notifyDataSetChanged();
					} else {
						PKMApplication.showToast("没有收藏记录！",
								CollectActivity.this.getApplicationContext());
					}
				} else {
					PKMApplication.showErrorDialog(CollectActivity.this, resultDataBean.getReturn_message());
				}
			}
		}, "/fav/favorite_getFavoritePosts", NetworkRequest.HttpMethod.POST,
				params);
		self[0] = postsRequest;
		postsRequest.execute();
		// Tracked in the base activity's pending list until one of the callbacks removes it.
		this.getPendingRequests().add(postsRequest);
	}

	/**
	 * Same flow as loadPosts against the help collection endpoint, with the total taken from
	 * getNum. Its error path shows no toast.
	 */
	private void loadHelps(int start, int limit, final boolean refresh) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair userId = new BasicNameValuePair("userId",
				PKMApplication.getCurrentUserId() + "");
		BasicNameValuePair startValue = new BasicNameValuePair("start", start
				+ "");
		BasicNameValuePair limitValue = new BasicNameValuePair("limit", limit
				+ "");

		params.add(userId);
		params.add(startValue);
		params.add(limitValue);

		final ResultService[] self = new ResultService[1];
		helpRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				helpListView.onRefreshComplete();
				helpListView
						.setMode(Mode.PULL_FROM_START);
				if (loaded) {
					hideProgressBar();
				}
				loaded = true;
				CollectActivity.this.getPendingRequests().remove(
						self[0]);
			}

			@Override
			public void onSuccess(Object result) {
				CollectActivity.this.getPendingRequests().remove(
						self[0]);

				if (loaded) {
					hideProgressBar();
				}
				loaded = true;

				helpListView.onRefreshComplete();
				helpListView
						.setMode(Mode.PULL_FROM_START);

				ResultDataBean resultDataBean = (ResultDataBean) result;
				if (resultDataBean.getReturn_code() == 0) {
					// 清除原先数据，重新装载
					if (refresh) {
						helpContents.clear();
						helpAdapter.notifyDataSetChanged();
						helpCollectNum = resultDataBean.getNum();
					}
					// On refresh the list is cleared even when the reply has no list. An empty list
					// adds nothing and, unlike posts, shows no toast.
					if (resultDataBean.getHelpContentList() != null) {
						helpContents.addAll(resultDataBean
								.getHelpContentList());
						helpAdapter.notifyDataSetChanged();
					}
				} else {
					PKMApplication.showErrorDialog(CollectActivity.this, resultDataBean.getReturn_message());
				}
			}
		}, "/fav/favorite_getHelpCollection", NetworkRequest.HttpMethod.POST,
				params);
		self[0] = helpRequest;
		helpRequest.execute();
		this.getPendingRequests().add(helpRequest);
	}

	public int getPostCollectNum() {
		return postCollectNum;
	}

	/**
	 * Changing this total changes whether the last-row listener keeps paging posts.
	 */
	public void setPostCollectNum(int postCollectNum) {
		this.postCollectNum = postCollectNum;
	}

	public int getHelpCollectNum() {
		return helpCollectNum;
	}

	/**
	 * Changing this total changes whether the last-row listener keeps paging help items.
	 */
	public void setHelpCollectNum(int helpCollectNum) {
		this.helpCollectNum = helpCollectNum;
	}

	@Override
	public void onLeaveScreen() {

	}

	/**
	 * Serves a fixed list of prebuilt page views. Each view is its own key, so isViewFromObject
	 * compares by identity and destroyItem removes the view at that position.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> pages = null;

		public MyPagerAdapter(List<View> list) {
			this.pages = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return this.pages.size();
		}

		/**
		 * Adds the page as child 0 of the pager and returns the view itself as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(this.pages.get(position), 0);
			return this.pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}
	
	/**
     * 友盟
     */
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page view that onResume started under the same tag, then reports the pause.
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking uses the class's simple name as the page name, matching onPause.
		MobclickAgent.onPageStart(tag);
		MobclickAgent.onResume(this);
	}
}
