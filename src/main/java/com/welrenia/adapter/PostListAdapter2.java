package com.welrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.Post;
import com.welrenia.db.PushManager;
import com.welrenia.util.DateUtils;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

/**
 * The post rows of a post bar, in PostListAdapter's row layout. The pinned posts at the head of
 * the list are marked, and when a PushManager is set each post's number of unread push
 * notifications follows its title. A row tap is left to the list's item-click listener; the
 * author's picture opens the author's profile.
 */
public class PostListAdapter2 extends CommonAdapter<Post> {

	/** Number of pinned posts at the head of the list. */
	private int topPostCount = 0;
	private PushManager pushManager;
	private boolean showPushCount = true;
	/** Position of the row being bound. */
	private int bindingPosition;

	public PostListAdapter2(Context context, List<Post> posts) {
		super(context, posts, R.layout.item_postlist);
	}

	public void setPosts(List<Post> posts) {
		this.items = posts;
	}

	public void setTopPostCount(int topPostCount) {
		this.topPostCount = topPostCount;
	}

	/** Same as setTopPostCount. */
	public void setTotalCount(int count) {
		setTopPostCount(count);
	}

	public void setPushManager(PushManager pushManager) {
		this.pushManager = pushManager;
	}

	public void setShowPushCount(boolean showPushCount) {
		this.showPushCount = showPushCount;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		bindingPosition = position;
		return super.getView(position, view, parent);
	}

	@Override
	public void bindView(ViewHolder holder, final Post post) {
		ImageLoader imageLoader = NetworkRequestManager.requireInstance().getImageLoader();
		TextView titleView = (TextView) holder.findViewById(R.id.postlist_item_title);
		ImageView authorityView = (ImageView) holder.findViewById(R.id.authority_authentication_flag);
		VolleyImageView headImage = (VolleyImageView) holder.findViewById(R.id.postlist_user_headimage);
		TextView userNameView = (TextView) holder.findViewById(R.id.postlist_user_userid);
		TextView dateView = (TextView) holder.findViewById(R.id.postlist_committime);
		TextView supportView = (TextView) holder.findViewById(R.id.enjoy_number);
		TextView commentView = (TextView) holder.findViewById(R.id.comments_number);

		authorityView.setVisibility(post.getIsAuthority() == 0 ? View.INVISIBLE : View.VISIBLE);

		SpannableStringBuilder title = new SpannableStringBuilder();
		if (bindingPosition < topPostCount) {
			title.append("[置顶] ");
		}
		String postTitle = post.getPostTitle() == null ? "" : post.getPostTitle();
		title.append(postTitle.length() > 15 ? postTitle.substring(0, 15) + "..." : postTitle);
		if (showPushCount && pushManager != null) {
			int unread = pushManager.queryByPostAndUser(post.getPostId(), PKMApplication.getCurrentUserId()).size();
			if (unread > 0) {
				int start = title.length();
				title.append(" (").append(String.valueOf(unread)).append(")");
				title.setSpan(new ForegroundColorSpan(Color.RED), start, title.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		titleView.setText(title);

		headImage.setDefaultImageResId(R.drawable.postdetail_default_icon);
		headImage.setErrorImageResId(R.drawable.postdetail_default_icon);
		if (post.getUserIcon() != null && post.getUserIcon().startsWith("http")) {
			headImage.setImageUrl(post.getUserIcon(), imageLoader);
		} else {
			headImage.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png",
					imageLoader);
		}
		userNameView.setText(post.getUserName());
		dateView.setText(DateUtils.formatTimestamp(2, post.getPostDate()));
		supportView.setText(String.valueOf(post.getSupportCount()));
		commentView.setText(String.valueOf(post.getCommentCount()));

		headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userId", post.getUserId());
				intent.setClass(context, UserDetailInfoActivtiy.class);
				// PostListActivity builds this adapter with the application context.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
	}
}
