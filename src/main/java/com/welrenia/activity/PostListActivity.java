/*
 * Shows a pull-to-refresh list of posts, either for one post bar when no userId extra is given or
 * for a single user's own posts. initData reads the intent, clears this bar's pending push
 * notifications, builds the top bar and list, then starts the first load. Later loads come from a
 * pull-down (reload from offset 0), the last-item listener (which forces a load-more when fewer
 * posts than postCount are held), the authority filter toggle, and results from the detail and
 * create screens. All three request paths share the posts list shown by the adapter; each callback
 * ends the refresh state and then either replaces the list (isEmpty) or appends to it.
 * topPostCount, postCount and userPostOffset are kept beside the list so the next page's offset
 * and the load-more check agree with what is shown.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.PostListAdapter2;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Post;
import com.welrenia.bean.PostBar;
import com.welrenia.db.PushManager;
import com.welrenia.util.FileUtils;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PostListActivity extends BaseActivity{
	private final String logTag = PostListActivity.class.getSimpleName();
	private int postBarId;
	/**
	 * Index into posts of the last tapped row, used when the detail screen returns updated like
	 * and reply counts.
	 */
	private int clickedPosition = 0;
	public static final int REQUEST_CREATE_POST = 10042;
	public static final int REQUEST_VIEW_POST = 1038;
	/**
	 * Action of the broadcast that RefreshReceiver listens for; receiving it only redraws the
	 * current list.
	 */
	public static final String POST_LIST_ACTION = "postlistaction";
	public static String POST_NUM = "postnum";
		
	private PostListAdapter2 postAdapter;

	/**
	 * -1 (no extra) selects post-bar mode; any other value selects the user's own post list and
	 * hides the bar-specific controls.
	 */
	private int userId;
	/**
	 * Together with userId matching the current user, makes onLeaveScreen return the post count to
	 * UserDetailInfoActivtiy.
	 */
	private boolean fromUserDetail;
	/**
	 * This flag and returnToHelper are cleared in initData; they pick the result branch in
	 * onLeaveScreen.
	 */
	private boolean returnToMe;
	private boolean returnToHelper;
	private PullToRefreshListView postListView = null;
	private List<Post> posts = new ArrayList<Post>();
	private TextView noPostMsgView;
	private TextView crewNumberView = null;
	private TextView groupNumberView = null;
	/**
	 * Toggled by the right-hand filter button and sent as the isAuthority flag on every
	 * searchPosts call.
	 */
	private boolean authorityOnly = false;
	private TopBar topBar = null;
	private TextView titleView = null;
	/**
	 * Total posts reported by the bar info; the last-item listener loads more only while
	 * posts.size() is below it.
	 */
	private int postCount = 0;
	/**
	 * Members screen opens only when this is nonzero.
	 */
	private int userCount = 0;
	private int groupCount = 0;
	/**
	 * Pinned posts at the head of posts; the footer load subtracts them so the next start counts
	 * regular posts only, e.g. 3 pinned plus 20 regular gives start 20.
	 */
	private int topPostCount = 0;
	/**
	 * Number of user posts returned by the server so far, including filtered ones, used as the
	 * paging offset of the user's list.
	 */
	private int userPostOffset = 0;

	/**
	 * Latest request from loadUserPosts or requestPostList; onRight1Click cancels it before
	 * starting a filtered search.
	 */
	private ResultService postListRequest;
	private PushManager pushManager;
	private ResultService searchPostRequest;
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	protected void onStart() {
		((PKMApplication)getApplication()).addActivity(this);   
		super.onStart();
	}
	
	@Override
	public void initData() {
		Intent intent =getIntent();
	    // Registered before anything else so onDestroy always has a receiver to unregister.
	    registerRefreshReceiver();
	    pushManager = new PushManager(getApplicationContext());
	    // postBarId stays 0 if there is no intent and becomes -1 if the extra is absent; the
	    // notification lookups below use whatever value results.
	    if(intent!=null)
	    postBarId = intent.getIntExtra("postBarId",-1);
	    // Notification ids of type "2" for this bar and current user are cleared from the tray one
	    // by one, then their stored rows are deleted below.
	    List<Integer> notificationIds = pushManager.queryNotificationIdsByTypeAndPostbar(postBarId,"2",PKMApplication.getCurrentUserId());
	    Log.d(logTag,"notificationIds"+ notificationIds.size());
		if(notificationIds!=null){
	    	for (int notificationId : notificationIds) {
	    	      JPushInterface.clearNotificationById(getApplicationContext(), notificationId);
	    	    }
	    }
		fromUserDetail = intent.getBooleanExtra(UserDetailInfoActivtiy.fromUserDetailInfo, false);
		returnToMe = false;
		returnToHelper = false;
		pushManager.deleteByPostbarTypeAndUser(postBarId, "2",PKMApplication.getCurrentUserId());
		userId = getIntent().getIntExtra("userId", -1);

 		addContentLayout(R.layout.activity_postlist);
		
		noPostMsgView = (TextView) findContentView(R.id.postlist_havenone_msg);
		//设置TopBar代码	
		topBar = getTopBar();
		topBar.getLeftTextView().setText(R.string.text_back);
		topBar.getRight1TextView().setText(R.string.text_filter_authoritypost);
		topBar.getRight2TextView().setText(R.string.text_new_post);
		titleView  = topBar.getTitleTextView();
		titleView.setText("");
		
		crewNumberView = (TextView) findContentView(R.id.postlist_crewnumber);
		groupNumberView = (TextView) findContentView(R.id.postlist_groupnumber);
		findContentView(R.id.postlist_members).setOnClickListener(this);
		findContentView(R.id.postlist_groups).setOnClickListener(this);
		
		postListView = (PullToRefreshListView) findContentView(R.id.postlist);
		postListView.setMode(Mode.PULL_FROM_START);
		postListView.setEnabled(false);
		
		setupListView();

		postAdapter = new PostListAdapter2(getApplicationContext(), posts);
		postListView.setAdapter(postAdapter);
		postAdapter.setPushManager(pushManager);

		// returnToMe was just set false, so this always passes false, which reaches the adapter as
		// its setShowPushCount flag.
		if (returnToMe) {
			setAuthorityOnly(true);
		} else
			setAuthorityOnly(false);
		postListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Subtracts one because the pull-to-refresh list puts its header row at position
				// 0.
				Post post = (Post) postAdapter.getItem(position - 1);
				clickedPosition = position - 1;
				Intent intent = new Intent();
				intent.putExtra("post_id", post.getPostId());
				intent.setClass(PostListActivity.this,
						PostDetailActivity.class);
				// Request code 10035 is matched in onActivityResult to apply a deletion or updated
				// counts for this row.
				startActivityForResult(intent, 10035);
			}
		});
		showProgressBar();
		if(userId==-1){
			findContentView(R.id.postlist_searchlayout).setOnClickListener(this);
			// First bar load uses post_getPostList; later refreshes and filter changes go through
			// searchPosts instead.
			loadPostList(0, 20, true);
		}else{
			// User mode hides search, bar info and both top-bar actions, and titles the screen by
			// whether the user is the current one.
			findContentView(R.id.postlist_searchlayout).setVisibility(View.GONE);
			findContentView(R.id.postlist_postbarinfolayout).setVisibility(View.GONE);
			topBar.getRight1TextView().setVisibility(View.INVISIBLE);
			topBar.getRight2TextView().setVisibility(View.INVISIBLE);
			
			if(PKMApplication.getCurrentUserId()==userId)
				topBar.getTitleTextView().setText(R.string.postlist_us_post);
			else 
				topBar.getTitleTextView().setText(R.string.postlist_others_post);
			loadUserPosts(0, 20, true);
		}
	}
	
	/**
	 * 初始化上拉刷新和下拉载入
	 */
	private void setupListView() {
		postListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header pull reloads from offset 0 and replaces the list; footer refresh appends
				// the next page.
				if (postListView.isHeaderShown()) {
					if (userId == -1) {
						searchPosts(0, 20,authorityOnly, true);
					} else {
						loadUserPosts(0, 20, true);
					}
				} else if (postListView.isFooterShown()) {
					if(userId == -1){
						// Start counts regular posts only, e.g. 25 held with 5 pinned gives start
						// 20.
						searchPosts(posts.size() - topPostCount, 20,authorityOnly, false);
					}else
						loadUserPosts(userPostOffset,
								20, false);
				}
			}
		});
		postListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Forces a refresh through the footer branch only while more posts exist; every
				// callback restores PULL_FROM_START when the request ends.
				if (posts.size() < postCount) {
					postListView.setMode(Mode.MANUAL_REFRESH_ONLY);
					postListView.setRefreshing();
				}
			}
		});
	}

	/**
	 * 用户个人日志列表
	 * 
	 * @param startPage
	 * @param pageCount
	 * @param isEmpty
	 */
	private void loadUserPosts(int startPage, int pageCount,
			final boolean isEmpty) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId + ""));
		// start is an item offset, not a page number. Callers pass 0 or userPostOffset.
		params.add(new BasicNameValuePair("start", startPage + ""));
		params.add(new BasicNameValuePair("limit", pageCount + ""));
		// A one-element array lets the anonymous callback refer to the request it is passed into,
		// since the callback is built before the assignment.
		final ResultService[] request = new ResultService[1];
		postListRequest = request[0] = new ResultService(
				new ServiceCallback() {
					@Override
					public void onSuccess(Object obj) {
						getPendingRequests().remove(request[0]);
						dismissLoading();
						hideProgressBar();
						// Ends the refresh animation and undoes the MANUAL_REFRESH_ONLY mode set
						// by the last-item listener.
						postListView.onRefreshComplete();
						postListView
								.setMode(Mode.PULL_FROM_START);
						ResultDataBean resultDataBean = (ResultDataBean) obj;
						if (resultDataBean.getReturn_code() == 0) {
							// A reload resets the offset along with the list, so the next page
							// starts from what this response returns.
							if (isEmpty) {
								posts.clear();
								userPostOffset = 0;
								showPostBarInfo(resultDataBean.getPostBar());
							}
							if (resultDataBean.getPostInfoList() != null) {
								for (Post post : resultDataBean
										.getPostInfoList()) {
									// Posts with isAuthority -2 are not shown, but the offset
									// below still counts them: 20 returned with 2 dropped shows 18
									// and advances the offset by 20.
									if (post.getIsAuthority() != -2)
										posts.add(post);
								}
								userPostOffset += resultDataBean.getPostInfoList().size();
							}
							if (posts == null || posts.size() == 0) {
								PKMApplication.showToast("无任何发帖记录",
										getApplicationContext());
							}

							postAdapter.notifyDataSetChanged();
						} else
							PKMApplication.showErrorDialog(
									PostListActivity.this,
									resultDataBean.getReturn_message());

					}

					@Override
					public void onError() {
						postListView.onRefreshComplete();
						postListView
								.setMode(Mode.PULL_FROM_START);
						dismissLoading();
						hideProgressBar();
						getPendingRequests().remove(request[0]);
						PKMApplication.showToast("网络连接异常！",
								getApplicationContext());
					}
				},
				"/post/post_getUserPosts", HttpMethod.POST, params);
		postListRequest.execute();
		// Tracked as pending until either callback removes it.
		getPendingRequests().add(postListRequest);
	}
	/**
	 * Shared by loadPostList; it does not add itself to the pending requests, so the caller does
	 * that after it returns.
	 */
	private void requestPostList(List<BasicNameValuePair> params,
			final boolean isEmpty) {
		final ResultService[] request = new ResultService[1];
		postListRequest = request[0] = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object obj) {
				getPendingRequests().remove(request[0]);
				dismissLoading();
				hideProgressBar();
				postListView.onRefreshComplete();
				postListView.setMode(Mode.PULL_FROM_START);
				ResultDataBean resultDataBean = (ResultDataBean) obj;
				if (resultDataBean.getReturn_code() == 0) {
					if (isEmpty) {
						posts.clear();
						showPostBarInfo(resultDataBean.getPostBar());
					}
					// Pinned posts are added before the regular ones, so on a reload they sit at
					// the head of the list.
					if (resultDataBean.getTopPostList().size() > 0) {
						posts.addAll(resultDataBean.getTopPostList());
						postAdapter.setTopPostCount(resultDataBean
								.getTopPostList().size());
					}
					if (resultDataBean.getPostInfoList() != null) {
						posts.addAll(resultDataBean.getPostInfoList());
						// topPostCount is set only when a regular post list came back, and feeds
						// the footer offset in setupListView.
						topPostCount = resultDataBean.getTopPostList().size();
						postAdapter.setTopPostCount(topPostCount);
					}

					Log.d(logTag, "mPostInfolist的长度是===="+ posts.size());
					postAdapter.notifyDataSetChanged();
					// An empty result swaps the list for the "no posts" message; otherwise the
					// list is shown and the message hidden.
					if (posts.size() == 0) {
						findContentView(R.id.postlist_havenone_msg)
						.setVisibility(View.VISIBLE);
					postListView.setVisibility(View.INVISIBLE);
					}

					else {
						postListView.setVisibility(View.VISIBLE);
						findContentView(R.id.postlist_havenone_msg)
						.setVisibility(View.GONE);
					}

				} else
					PKMApplication.showErrorDialog(PostListActivity.this,
							resultDataBean.getReturn_message());

			}

			@Override
			public void onError() {
				postListView.onRefreshComplete();
				postListView.setMode(Mode.PULL_FROM_START);
				dismissLoading();
				hideProgressBar();
				getPendingRequests().remove(request[0]);
				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
			}
		}, "/post/post_getPostList", HttpMethod.POST, params); 
		postListRequest.execute();
	}

	/**
	 * 加载某一知心吧下面的日记列表
	 * 
	 * @param startPage
	 * @param pageCount
	 * @param isEmpty
	 */
	private void loadPostList(int startPage, int pageCount,
			final boolean isEmpty) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("postBarId", postBarId + ""));
		params.add(new BasicNameValuePair("start", startPage + ""));
		params.add(new BasicNameValuePair("limit", pageCount + ""));
		requestPostList(params, isEmpty);
		// postListRequest now holds the request requestPostList just created, so the pending list
		// gets that request.
		getPendingRequests().add(postListRequest);
	}
	
	/**
	 * 查询知心吧的发帖列表，可只查权威发帖
	 * @param startPage
	 * @param pageCount
	 * @param authorityOnly
	 * @param isEmpty
	 */
	private void searchPosts(int startPage, int pageCount,
			boolean authorityOnly,final boolean isEmpty) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("postBarId", postBarId + ""));
		params.add(new BasicNameValuePair("start", startPage + ""));
		params.add(new BasicNameValuePair("limit", pageCount + ""));
		// The authority filter is sent as a one-or-zero flag built from the boolean.
		params.add(new BasicNameValuePair("isAuthority", FileUtils.toFlagOneOrZero(authorityOnly)));
		
		searchPostRequest = new ResultService(new ServiceCallback() {
			
			@Override
			public void onSuccess(Object obj) {
				getPendingRequests().remove(searchPostRequest);
				dismissLoading();
				hideProgressBar();
				postListView.onRefreshComplete();
				postListView.setMode(Mode.PULL_FROM_START);
				ResultDataBean resultDataBean = (ResultDataBean) obj;
				if (resultDataBean.getReturn_code() == 0) {
					// A reload also resets the pinned count, so stale pinned rows do not skew the
					// footer offset.
					if (isEmpty) {
						posts.clear();
						topPostCount = 0;
						postAdapter.setTopPostCount(0);
					}
					if (resultDataBean.getTopPostList().size() > 0) {
						posts.addAll(resultDataBean.getTopPostList());
						topPostCount = resultDataBean.getTopPostList().size();
						postAdapter.setTopPostCount(topPostCount);
					}
					// This endpoint returns regular posts through getPostList rather than
					// getPostInfoList.
					if (resultDataBean.getPostList() != null) {
						posts.addAll(resultDataBean.getPostList());
					}
					postAdapter.notifyDataSetChanged();
					if (posts.size()==0){
						Log.d(logTag,"列表中无数据！");
						findContentView(R.id.postlist_havenone_msg)
								.setVisibility(View.VISIBLE);
						postListView.setVisibility(View.INVISIBLE);
					}
					else {
						Log.d(logTag,"列表中有数据==！");
						postListView.setVisibility(View.VISIBLE);
						findContentView(R.id.postlist_havenone_msg)
								.setVisibility(View.GONE);
					}
				} else
					PKMApplication.showErrorDialog(PostListActivity.this,
							resultDataBean.getReturn_message());
			}
			
			@Override
			public void onError() {
				postListView.onRefreshComplete();
				postListView.setMode(Mode.PULL_FROM_START);
				dismissLoading();
				getPendingRequests().remove(searchPostRequest);
				PKMApplication.showToast("网络连接异常！",
						getApplicationContext());
				
			}
		}, "/post/post_searchPostList", HttpMethod.POST, params);
		searchPostRequest.execute();
		
		getPendingRequests().add(searchPostRequest);
	}

	/**
	 * 显示知心吧的名称、成员数和群组数
	 * 
	 * @param postBar
	 */
	private void showPostBarInfo(PostBar postBar) {
		if (postBar != null) {
			// The title is set only in bar mode; names longer than 8 characters are cut to 7 plus
			// "...", so a 10-character name shows its first 7, while an 8-character name is shown
			// whole.
			if(userId==-1)
			if(postBar.getPostBarName().length()>8)
				titleView.setText(postBar.getPostBarName().substring(0, 7)+"...");
			else 
				titleView.setText(postBar.getPostBarName());
			Log.d(logTag, postBar.getUserCount() + "======="
					+ postBar.getGroupCount());
			// Stores the counts read later by the load-more check and the members click.
			postCount = postBar.getPostNum();
			crewNumberView.setText(postBar.getUserCount() + "");
			groupNumberView.setText(postBar.getGroupCount() + "");
			userCount =  postBar.getUserCount();
			groupCount = postBar.getGroupCount();
		}
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// The label always names the action the next tap performs: all posts while filtered,
		// authority posts while unfiltered.
		if(authorityOnly){
			topBar.getRight1TextView().setText(R.string.text_filter_authoritypost);
			authorityOnly = false;
		}else{
			topBar.getRight1TextView().setText(R.string.text_filter_all);
			authorityOnly = true;	
	}
		showLoading(this);
		// The pending list request is cancelled and the list reloaded from 0 with the new filter,
		// so pages from both filters do not mix.
		NetworkRequestManager.requireInstance().cancelRequest(postListRequest.getRequest());
		searchPosts(0, 20,authorityOnly, true);
	}
	@Override
	public void onRight2Click() {
		super.onRight2Click();
		Intent intent = new Intent();
		intent.putExtra("is_createpost", true);
		intent.putExtra("postBarId", postBarId);
		intent.setClass(PostListActivity.this, AddDiaryActivity.class);
		// The result comes back as REQUEST_CREATE_POST and triggers a reload.
		startActivityForResult(intent,REQUEST_CREATE_POST);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag,"postList的Activityresult 开始工作！");
		// 从详情页返回时，移除已删除的发帖，或更新所点击发帖的点赞数和回复数
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case 10035:
				Log.d(logTag,"删除后跑到了这里！");
				if (posts == null) {
					showProgressBar();
					if (userId == -1)
						loadPostList(0, 20, true);
					else
						loadUserPosts(0, 20, true);
				}

				// The detail screen returns either a post_id (the post was deleted) or updated
				// like and reply counts for the tapped row.
				int supportCount = data.getIntExtra("zancout_flag", 0);
				int replayCount = data.getIntExtra("replaycount_flag", 0);
				int postId = data.getIntExtra("post_id", -1);
				Log.d(logTag,"postId"+ postId);
				if (postId != -1) {
					boolean isRemoved = false;
					// Removes the first post with that id; only a removal changes the counters
					// below.
					for (int i = 0; i < posts.size(); i++) {
						if (posts.get(i).getPostId() == postId) {
							posts.remove(i);
							isRemoved = true;
							break;
						}
					}

					if (isRemoved) {
						// Keeps postCount and the user-list offset in step with the list so the
						// load-more check and the next page stay right after a delete.
						postCount--;
						userPostOffset--;
						postAdapter.notifyDataSetChanged();
					}
				} else {
					// The size guard skips the update if the list shrank since the tap.
					if (posts.size() > clickedPosition) {
						posts.get(clickedPosition).setSupportCount(
								supportCount);
						posts.get(clickedPosition).setCommentCount(replayCount);
						postAdapter.notifyDataSetChanged();
					}
				}

				break;
			case REQUEST_CREATE_POST:
				// With no posts before, the list is made visible so the reload below has somewhere
				// to show.
				if (postCount == 0) {
					postListView.setVisibility(View.VISIBLE);
					findContentView(R.id.postlist_havenone_msg).setVisibility(
							View.GONE);
				}
				// Reloads from 0 through searchPosts with the current filter, in bar and user mode
				// alike.
				searchPosts(0, 20, authorityOnly, true);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.postlist_searchlayout:
			intent = new Intent();
			intent.putExtra("postBarId", postBarId);
			intent.setClass(PostListActivity.this, SearchPostListActivity.class);
			startActivity(intent);
			break;
		case R.id.postlist_members:
			// Skips the members screen while the bar reports zero users.
			if(userCount!=0){
				intent = new Intent();
				intent.putExtra("postBarId", postBarId);
				intent.putExtra("user_count",userCount);
				intent.setClass(PostListActivity.this, PeopleActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.postlist_groups:
			intent = new Intent();
			intent.putExtra("postBarId", postBarId);
			intent.setClass(PostListActivity.this, BarGroupListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards the flag to the adapter only; the authorityOnly field is not changed here.
	 */
	public void setAuthorityOnly(boolean flag) {
		postAdapter.setShowPushCount(flag);
	}

	private RefreshReceiver refreshReceiver;

	private void registerRefreshReceiver() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 puts this receiver early among ordered receivers of the same action.
		filter.setPriority(1000);
		filter.addAction(POST_LIST_ACTION);
		registerReceiver(refreshReceiver, filter);

	}

	/**
	 * 收到postlistaction广播后刷新列表
	 * 
	 */
	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws existing rows; no request is made, so the adapter picks up any state it
			// reads when rows are redrawn.
			postAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in registerRefreshReceiver made from initData.
		unregisterReceiver(refreshReceiver);

	}

	@Override
	public void onLeaveScreen() {

		// Returns the adapter count, which includes pinned rows, to the user detail screen when
		// this is the current user's own list opened from it.
		if (userId == PKMApplication.getCurrentUserId() && fromUserDetail) {
			Intent intent = new Intent();
			intent.setClass(this, UserDetailInfoActivtiy.class);
			intent.putExtra(UserDetailInfoActivtiy.postNum,
					postAdapter.getCount());
			setResult(RESULT_OK, intent);
		} else if (returnToMe) {
			Log.d(logTag, "开始返回mefragment");
			Intent intent = new Intent();
			setResult(RESULT_OK);
		} else if (returnToHelper) {
			Log.d(logTag, "返回知心姐姐！");
			Intent intent = new Intent();
			setResult(RESULT_OK);
		} else {
			Log.d(logTag, "返回到postaActivity");
			Intent intent = new Intent();
			// Default result tells the caller the bar id and how many rows the adapter holds.
			intent.putExtra("postnum", postAdapter.getCount());
			intent.putExtra("postbarid", postBarId);
			setResult(RESULT_OK, intent);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking keyed by the class name; onPause ends the same page so each start
		// has a matching end.
		com.umeng.analytics.MobclickAgent.onPageStart(logTag);
		com.umeng.analytics.MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(logTag);
		com.umeng.analytics.MobclickAgent.onPause(this); 
	}
	
	
}
