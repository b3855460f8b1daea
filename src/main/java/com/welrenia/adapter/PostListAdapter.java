/*
 * Binds Post rows for the CommonAdapter base class, showing title, author avatar, date, support
 * count and comment count. Tapping a row opens PostDetailActivity with the post's id.
 * PostsActivity and PostListActivity hosts start it for a result under REQUEST_CODE_DETAIL, while
 * any other context simply starts it. Before launching, the row records the post's index in
 * clickedPosition, which the host can read back when the detail screen returns. Tapping the avatar
 * opens the author's user detail screen.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.bean.Post;
import com.welrenia.util.DateUtils;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

/**
 * <p>
 * 帖子列表界面的Adapter
 * </p>
 * 
 */
public class PostListAdapter extends CommonAdapter<Post> {

	private final String TAG = PostListActivity.class.getSimpleName();

	private Context context;

	public PostListAdapter(Context context, List<Post> items, int layoutId) {
		super(context, items, layoutId);
		this.context = context;
	}

	/**
	 * Hosts compare this code in their result handling to recognise a return from the detail
	 * screen.
	 */
	public static final int REQUEST_CODE_DETAIL = 10035;

	private ListView listView;

	/**
	 * Index into items of the post last tapped; stays 0 until a row is clicked.
	 */
	private int clickedPosition = 0;

	@Override
	public void bindView(ViewHolder holder, final Post post) {
		ImageLoader mImageLoader = NetworkRequestManager.requireInstance().getImageLoader();

		View item = holder.getConvertView();

		TextView titleTextView = (TextView) holder
				.findViewById(R.id.postlist_item_title);

		ImageView iconImageView = (ImageView) holder
				.findViewById(R.id.authority_authentication_flag);

		VolleyImageView headImage=(VolleyImageView)holder.findViewById(R.id.postlist_user_headimage);
		TextView userNameTextView = (TextView) holder
				.findViewById(R.id.postlist_user_userid);
		TextView postDateTextView = (TextView) holder
				.findViewById(R.id.postlist_committime);
		TextView replyTextView = (TextView) holder
				.findViewById(R.id.enjoy_number);
		TextView eyeTextView = (TextView) holder
				.findViewById(R.id.comments_number);

		// 设置认证标示
		if (post.getIsAuthority() == 0) {
			iconImageView.setVisibility(View.INVISIBLE);
		} else {
			iconImageView.setVisibility(View.VISIBLE);
		}
			
		// Titles longer than 15 characters are cut to 15 plus "...", so a 20-character title shows
		// as 18 characters; the title must not be null.
		if (post.getPostTitle().length() > 15 ) {
			titleTextView.setText(post.getPostTitle().substring(0, 15) + "...");
		} else {
			titleTextView.setText(post.getPostTitle());
		}
		headImage.setDefaultImageResId(R.drawable.postdetail_default_icon);
		headImage.setErrorImageResId(R.drawable.postdetail_default_icon);
		// 设置用户头像
		if (post.getUserIcon() != null && post.getUserIcon().startsWith("http")) {
			headImage.setImageUrl(post.getUserIcon(), mImageLoader);
		} else {
			headImage.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", mImageLoader);
		}
		userNameTextView.setText(post.getUserName());
		postDateTextView.setText(DateUtils.formatTimestamp(2,
				post.getPostDate()));
		// The enjoy_number view shows the support count and the comments_number view shows the
		// comment count.
		replyTextView.setText(String.valueOf(post.getSupportCount()));
		eyeTextView.setText(String.valueOf(post.getCommentCount()));

		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("post_id", post.getPostId());
				intent.setClass(context, PostDetailActivity.class);
				// indexOf runs at click time, so the index reflects the list as it is then, and it
				// is -1 if the post is no longer in items.
				clickedPosition = items.indexOf(post);

				// Only these two hosts get a result back; any other context starts the detail
				// screen without one.
				if (context instanceof PostsActivity) {
					((PostsActivity) context).startActivityForResult(intent,
							REQUEST_CODE_DETAIL);
				} else if (context instanceof PostListActivity) {
					((PostListActivity) context).startActivityForResult(
							intent, REQUEST_CODE_DETAIL);
				} else {
					context.startActivity(intent);
				}
			}
		});
		
		// Opens the author's profile, passing the post's userId.
		headImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userId", post.getUserId());
				intent.setClass(context,UserDetailInfoActivtiy.class);
				context.startActivity(intent);			
			}
		});

	}

	/**
	 * Read by the host after the detail screen returns, to know which row to refresh.
	 */
	public int getClickedPosition() {
		return clickedPosition;
	}

	public void setClickedPosition(int clickedPosition) {
		this.clickedPosition = clickedPosition;
	}
}
