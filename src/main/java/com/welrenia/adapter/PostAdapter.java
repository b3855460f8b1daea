/*
 * Binds rows of the collected-posts list, each a horizontally swipeable row that reveals a delete
 * button. A shared deleteMode flag is set by the row's scroll view through onDeleteStateChanged.
 * While it is set, the next touch or tap on a row closes the delete state instead of opening the
 * post, and the refresh rebinds every visible row, each bind sliding its row shut. Tapping delete
 * shows a loading indicator and posts a removal request. On a zero return code the post leaves the
 * list and the host screen's count drops by one.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.CollectActivity;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Post;
import com.welrenia.util.DateUtils;
import com.welrenia.view.MyHorizontalScrollView;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 类名称：PostAdapter
 * 类描述： 收藏帖子列表适配器
 */
public class PostAdapter extends CommonAdapter<Post> implements MyHorizontalScrollView.DeleteStateListener{
	private String tagName = PostAdapter.class.getSimpleName() ;
	
	private Context hostContext = null;
	/**
	 * True while some row has its delete button revealed; written by onDeleteStateChanged and
	 * cleared by the row touch and click listeners.
	 */
	private boolean deleteMode = false;
	private boolean swipeable = true;
	public PostAdapter(Context context, List<Post> items, int item_layout_id) {
		super(context, items, item_layout_id);
		hostContext = context;
	}
	
	
	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

	public boolean isSwipeable() {
		return swipeable;
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	/**
	 * Scratch field reused by every bind; it only holds the text being cleaned for the row
	 * currently being bound.
	 */
	private String postContent ;
	@Override
	public void bindView( ViewHolder holder, final Post post) {
		final ImageLoader imageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		LinearLayout postAdapter_item = (LinearLayout) holder.findViewById(R.id.postAdapter_item);
		TextView postAdapter_postTitleTextView = (TextView) holder.findViewById(R.id.postAdapter_postTitleTextView);
		final MyHorizontalScrollView postAdapter_MyHorizontalScrollView = (MyHorizontalScrollView) holder.findViewById(R.id.postAdapter_MyHorizontalScrollView);
		postAdapter_MyHorizontalScrollView.setDeleteButtonstateChange(this);
		ImageView postAdapter_deleteTextView = (ImageView) holder.findViewById(R.id.postAdapter_deleteTextView);
		ImageView postAdapter_authorityflag = (ImageView) holder.findViewById(R.id.postAdapter_authorityflag);
		VolleyImageView postAdapter_userIconTextView = (VolleyImageView) holder.findViewById(R.id.postAdapter_userIconTextView);
		TextView postAdapter_userNameTextView = (TextView) holder.findViewById(R.id.postAdapter_userNameTextView);
		TextView postAdapter_committime = (TextView) holder.findViewById(R.id.postAdapter_committime);
		TextView postAdapter_content = (TextView) holder.findViewById(R.id.postAdapter_content);
		
		// Zero hides the flag with INVISIBLE, so the row keeps the flag's layout space.
		if(post.getIsAuthority() == 0){
			postAdapter_authorityflag.setVisibility(View.INVISIBLE);
		}else{
			postAdapter_authorityflag.setVisibility(View.VISIBLE);
		}
		
		postAdapter_postTitleTextView.setText(post.getPostTitle());
		if(post.getUserIcon() != null) {
			postAdapter_userIconTextView.setImageUrl(post.getUserIcon(), imageLoader);	
		} else {
			postAdapter_userIconTextView.setImageUrl(null, imageLoader);
		}
		
		// A recycled row may still be slid open, so every bind resets it to closed.
		postAdapter_MyHorizontalScrollView.slideClose() ;
		
		postAdapter_userNameTextView.setText(post.getUserName());
		postAdapter_committime.setText(DateUtils.formatTimestamp(3, post.getPostDate()));
		postContent = post.getPostBegin();
		// Markers are stripped in three passes, e.g. "a##3b#5c#" becomes "ab#5c#", then "abc#",
		// then "abc".
		postContent = postContent.replaceAll("##[0-9]", "") ;
		postContent = postContent.replaceAll("#[0-9]", "") ;
		postContent = postContent.replaceAll("#", "") ;
		postAdapter_content.setText(postContent);
		
		postAdapter_item.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming the touch when this row is closed but delete mode is on means that
				// touch only ends delete mode; the refresh then slides every visible row shut.
				if(!postAdapter_MyHorizontalScrollView.isInDeleteState() && deleteMode) {
					deleteMode = false;
					notifyDataSetChanged();
					return true;
				}
				return false;
			}
		});
		
		postAdapter_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while delete mode is on only leaves that mode; the post opens on a later
				// tap.
				if(deleteMode) {
					deleteMode = false;
					notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					intent.putExtra("post_id", post.getPostId());
					intent.setClass(hostContext,PostDetailActivity.class);
					hostContext.startActivity(intent);
				}
			}
		});
		
		postAdapter_deleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// deletePost dismisses this loading indicator in both of its callbacks.
				BaseActivity.showLoading(hostContext);
				deletePost(post.getPostId(), post);
			}
		});
	}
	
	/**
	 * 删除帖子收藏
	 * @param post_id
	 * @param post
	 */
	private void deletePost(int post_id, final Post post) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//传递参数
		params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId()+""));
		params.add(new BasicNameValuePair("collectId",  post_id + ""));
		params.add(new BasicNameValuePair("collectType",  "2"));
		ResultService resultService = new ResultService(new BaseService.ServiceCallback(){
			
			@Override
			public void onError() {
				//显示提示框
				BaseActivity.dismissLoading();
				PKMApplication.showToast("网络连接异常！", hostContext);
			}
			
			@Override
			public void onSuccess(Object resultObject) {
				ResultDataBean result = (ResultDataBean)resultObject;
				// Return code 0 removes the post, -1 shows the server's message in a dialog, and
				// any other code only closes the loading indicator.
				if(result.getReturn_code() == 0){
					MobclickAgent.onEvent(hostContext, "DeleteMyCollect") ;
					//将帖子删除
					items.remove(post);
					// Requires the host context to be a CollectActivity, otherwise this cast
					// throws ClassCastException. Each successful delete lowers the count by
					// exactly one, e.g. 12 becomes 11.
					int n = ((CollectActivity)hostContext).getPostCollectNum();
					--n ;
					((CollectActivity)hostContext).setPostCollectNum(n);
					PostAdapter.this.notifyDataSetChanged();
				}else if(result.getReturn_code() == -1){
					PKMApplication.showErrorDialog(hostContext, result.getReturn_message());
				}
				BaseActivity.dismissLoading();
			}
		}, "/fav/favorite_deleteFavorite", NetworkRequest.HttpMethod.POST,  params);
		// The callbacks capture the Post object itself, so the removal targets that object rather
		// than a row position.
		resultService.execute();
	}


	@Override
	public void onDeleteStateChanged(boolean isInDeleteState) {
		// Called by each row's scroll view when its delete button opens or closes, so the flag
		// follows the latest change from any row.
		this.deleteMode = isInDeleteState;
	}
}
