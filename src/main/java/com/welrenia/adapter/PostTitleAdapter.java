/*
 * Lists post titles cut to a short form, and opens PostDetailActivity with the post's id under
 * "post_id" when a row is tapped.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Post;

import java.util.List;

public class PostTitleAdapter extends CommonAdapter<Post> {
	/**
	 * Overwritten on each bind; it only holds the current row's title inside bindView.
	 */
	private String title;
	public static final int POST_DETAIL_REQUEST = 1019;

	public PostTitleAdapter(Context context, List<Post> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, final  Post post) {
		TextView postText = (TextView) holder.findViewById(R.id.tv_topPostName);
		View convertView = holder.getConvertView();
		// Titles longer than 10 characters become their first 9 plus "...", e.g. a 12-character
		// title shows 9 characters then "..."; a title of exactly 10 is kept whole.
		if (post.getPostTitle().length() > 10) {
			title = post.getPostTitle().substring(0, 9) + "...";
		} else {
			title = post.getPostTitle();
		}
		postText.setText(title);
		// The listener is replaced on every bind because a recycled row may now show a different
		// post; it captures the final post parameter.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("post_id", post.getPostId());
				intent.setClass(context, PostDetailActivity.class);
				context.startActivity(intent);
			}
		});

	}

}
