/*
 * Lists the posts of the fixed post bar PUBLIC_POST_BAR_ID in a pull-to-refresh list inside a
 * PostsActivity host. The first page loads when the view is created. Pulling down reloads from
 * offset 0, and pulling up or reaching the last item appends the next page. Each request is added
 * to the host's pending-request list and removed again in its callback. Tapping a post opens its
 * detail screen for a result, and the returned support and comment counts are written back into
 * that row through the handler.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchPostListActivity;
import com.welrenia.adapter.PostListAdapter2;
import com.welrenia.adapter.PostTitleAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.Post;
import com.welrenia.db.PushManager;
import com.welrenia.util.FileUtils;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PublicpostFragment extends BaseFragment{
	
	/**
	 * Sent as postBarId in every list request and passed to the search screen, so both show the
	 * same post bar.
	 */
	public static final int PUBLIC_POST_BAR_ID = 7891;
	
	private String TAG = PublicpostFragment.class.getSimpleName();
	private PullToRefreshListView listView = null;
	private PostListAdapter2 adapter;
	private Activity activity=null;
	/**
	 * The same list object is handed to the adapter in onAttach. Top posts from a reload come
	 * first, then regular posts.
	 */
	private List<Post> posts = new ArrayList<Post>();
	/**
	 * Set from the server's post count on each reload and decremented by removePost. When
	 * posts.size() is below this value, reaching the last item loads more.
	 */
	private int totalCount = 0;
	private static final int REQUEST_PUBLIC_CODE = 1036;
	private boolean authorityFlag = false;
	private List<Post> cachedPosts;
	private PostTitleAdapter titleAdapter;
	/**
	 * Count of top posts in the latest successful response. It is subtracted from posts.size() to
	 * find the next start: 3 top plus 20 regular posts gives 23 rows and start 20.
	 */
	private int topPostCount;
	private View rootView;
	private RelativeLayout progressContainer, progressLayout;
	private PostsActivity postsActivity = null;

	public PublicpostFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Casting to PostsActivity means this fragment only works inside that host. The adapter is
	 * created here so onCreateView can attach it to the list.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.postsActivity = (PostsActivity)activity;
		adapter = new PostListAdapter2(postsActivity, posts);
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_publicpost, container, false);
		LinearLayout searchLayout =(LinearLayout)rootView.findViewById(R.id.postlist_searchlayout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("postBarId", PUBLIC_POST_BAR_ID);
				intent.setClass(postsActivity, SearchPostListActivity.class);
				PublicpostFragment.this.startActivity(intent);
			}
		});
		listView =(PullToRefreshListView)
				rootView.
				findViewById(R.id.postlist);
		progressContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_progressbar);
		listView.setAdapter(adapter);
		
		PushManager pushManager = new PushManager(activity);
		adapter.setPushManager(pushManager);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有头部,位置需减一
				Post post = (Post) adapter.getItem(position - 1);
				Intent intent = new Intent();
				// Remembered so the handler can update this row when the detail screen returns
				// with request code 10035.
				selectedIndex = position - 1;
				intent.putExtra("post_id", post.getPostId());
				intent.setClass(postsActivity, PostDetailActivity.class);
				getActivity().startActivityForResult(intent, 10035);
			}
		});
		setupRefreshListeners();
		showProgress();
		// First page: start 0, limit 20, no authority filter, and reloading set to true so the
		// list is cleared before filling.
		loadPosts(0, 20, false, true);
		return rootView;
	}
	
	
	/**
	 * A header pull reloads from 0 and a footer pull appends, both using authorityFlag. Reaching
	 * the last item switches to manual-refresh mode and starts a refresh only while fewer posts
	 * than totalCount are loaded. Both request callbacks set the mode back to PULL_FROM_START.
	 */
	private void setupRefreshListeners() {
		// 刷新与加载监听
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// 下拉刷新操作
				if (listView.isHeaderShown()) {
					loadPosts(0, 20, authorityFlag, true);
				}// 上拉加载
				else if (listView.isFooterShown()) {
					int start = posts.size() - topPostCount;
					loadPosts(start, 20, authorityFlag, false);
				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (posts.size() < totalCount) {
					listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					listView.setRefreshing();
				}
			}
		});
	}
	
	private ResultService request;
	/**
	 * isAuthority is sent as a one-or-zero flag through FileUtils.toFlagOneOrZero. reloading
	 * decides in the callback whether the list is cleared first.
	 */
	private void loadPosts(int start, int limit, boolean isAuthority,
			final boolean reloading) {
		
		List<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
		parms.add(new BasicNameValuePair("postBarId", String
				.valueOf(PUBLIC_POST_BAR_ID)));
		parms.add(new BasicNameValuePair("start", String.valueOf(start)));
		parms.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		parms.add(new BasicNameValuePair("isAuthority", FileUtils
				.toFlagOneOrZero(isAuthority)));

		// This one-slot holder lets the callbacks, which are created before the request object,
		// remove exactly this request from the pending list even after the request field is
		// replaced.
		final ResultService[] self = new ResultService[1];
		request = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				// Stops the refresh animation, restores pull-down mode, hides every progress
				// indicator and shows a network error toast.
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				BaseActivity.dismissLoading();
				hideProgress();
				postsActivity.hideProgressBar();
				postsActivity.getPendingRequests().remove(self[0]);
				PKMApplication.showToast("网络连接异常！", activity);
			}

			@Override
			public void onSuccess(Object object) {
				hideProgress();
				postsActivity.getPendingRequests().remove(self[0]);
				BaseActivity.dismissLoading();
				postsActivity.hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean result = (ResultDataBean) object;
				if (result.getReturn_code() == 0) {
					// Reset on every successful reply and then set to the size of this reply's top
					// list. totalCount is only taken from the server when reloading.
					topPostCount = 0;
					if (reloading) {
						posts.clear();
						totalCount = result.getPostNum();
						adapter.setTopPostCount(0);
					}
					// 置顶帖子
					if(!(result.getTopPostList().size() <= 0)){
						topPostCount = result.getTopPostList().size();
						posts.addAll(result.getTopPostList());
						adapter.setTopPostCount(topPostCount);
					}
					if (result.getPostList() != null
							&& result.getPostList().size() > 0) {
						posts.addAll(result.getPostList());
					}
					adapter.notifyDataSetChanged();
				} else {
					// Any non-zero code shows the server's message in a dialog and leaves the list
					// unchanged.
					PKMApplication.showErrorDialog(postsActivity,
							result.getReturn_message());
				}
			}
		}, "/post/post_searchPostList", NetworkRequest.HttpMethod.POST, parms);
		self[0] = request;
		request.execute();
		postsActivity.getPendingRequests().add(request);
	}

	/**
	 * Reloads the first page without the authority filter, replacing the whole list.
	 */
	public void onPostChanged(Post post) {
		loadPosts(0, 20, false, true);
	}
	
	/**
	 * Reads the support and comment counts from the result intent, using 0 when an extra is
	 * missing. They are written into the post at selectedIndex before the list is redrawn.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshWhat:
				Intent intent = (Intent) msg.obj;
				int support_count = intent.getIntExtra(
						"zancout_flag", 0);
				int comment_count = intent.getIntExtra(
						"replaycount_flag", 0);
				supportCount = support_count;// 赞数
				commentCount = comment_count;// 评论
				posts.get(selectedIndex).setSupportCount(support_count);
				posts.get(selectedIndex).setCommentCount(comment_count);	
				// 更新赞的数量和评论的数量
				adapter.setPosts(posts);
				adapter.notifyDataSetChanged();
				listView.invalidate();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10035:
			// For request code 10035 the result intent is passed on as msg.obj with what set to
			// refreshWhat.
			handler.sendMessage(handler.obtainMessage(refreshWhat, data));	
			break;

		default:
			break;
		}
	}
	
	/**
	 * Removes only the first post whose id matches. If none matches, totalCount and the list stay
	 * as they were. For example, removing a post at index 4 from 23 rows leaves 22 rows and lowers
	 * totalCount by one.
	 */
	public void removePost(int postId) {
		boolean removed = false;
		for (int index = 0; index < posts.size(); index++) {
			if (posts.get(index).getPostId() == postId) {
				posts.remove(index);
				removed = true;
				break;
			}
		}

		if (removed) {
			totalCount--;
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void lazyLoad() {
		
	}
	
	/**
	 * The flag is sent as isAuthority for this reload only.
	 */
	public void reloadPosts(boolean showValidEntryOnly){
		loadPosts(0, 20, showValidEntryOnly, true);
	}


	public List<Post> getPosts() {
		return posts;
	}

	public void setPosts(List<Post> posts) {
		this.posts = posts;
	}

	/**
	 * progressContainer itself has the id fragment_progressbar, so findViewById returns that same
	 * view, and progressLayout ends up as the container.
	 */
	private void hideProgress() {
		if (progressLayout == null) {
			progressLayout = (RelativeLayout) progressContainer
					.findViewById(R.id.fragment_progressbar);
		}
		progressLayout.setVisibility(View.GONE);
	}

	private void showProgress() {
		if (progressLayout == null) {
			progressLayout = (RelativeLayout) progressContainer
					.findViewById(R.id.fragment_progressbar);
		}
		progressLayout.setVisibility(View.VISIBLE);
	}
	
	private int selectedIndex;
	/**
	 * Message code shared by onActivityResult and the handler to mark a count update.
	 */
	private final int refreshWhat = 1038;
	private int supportCount;
	private int commentCount;
	private int reservedT;
	private int reservedU;
	
	/**
	 * Starts the analytics page span that onPause ends under the same TAG.
	 */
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
