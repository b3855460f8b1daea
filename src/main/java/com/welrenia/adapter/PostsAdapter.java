/*
 * Fills one row per PostBar: the bar's icon is fetched over the network through the shared Volley
 * image loader, the name, description, member count and post count go into text views, and a click
 * on the row opens PostListActivity with that bar's id. The context kept by the constructor is
 * what the click handler later uses to start the activity.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.PostBar;
import com.welrenia.web.network.NetworkRequestManager;

import java.util.List;

public class PostsAdapter extends CommonAdapter<PostBar> {

	/**
	 * Same context given to the superclass, kept here so the click listener can launch an
	 * activity.
	 */
	private Context mContext = null;

	public PostsAdapter(Context context, List<PostBar> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void bindView(ViewHolder helper, PostBar item) {

		// Final copy lets the anonymous click listener capture this row's item.
		final PostBar f_item = item;
		ImageLoader mImageLoader = NetworkRequestManager.getInstance()
				.getImageLoader();
		final LinearLayout postlayout = helper
				.findViewById(R.id.posts_layout);
		NetworkImageView mpostimage = helper
				.findViewById(R.id.postbarAdapter_postBarIconTextView);
		TextView postbarname = helper
				.findViewById(R.id.postbarAdapter_postBarNameTextView);
		TextView describeTextView = helper
				.findViewById(R.id.postAdapter_postBarDescribeTextView);
		TextView peoplecount = helper
				.findViewById(R.id.postAdapter_postBarpeopleCount);
		TextView postcount = helper.findViewById(R.id.postAdapter_postBarpostCount);

		// Non-http icons are cleared, so the default background shows.
		if (item.getPostImageUrl() != null
				&& item.getPostImageUrl().startsWith("http"))
			{
				mpostimage.setImageUrl(item.getPostImageUrl(),
						mImageLoader);
			}
		else
			{
				// A null URL also clears any icon a reused row still showed from an earlier item.
				mpostimage.setImageUrl(null, mImageLoader);
			}
		if (item.getPostBarName() != null) {
			String postname = item.getPostBarName();
			// Drops only the single trailing suffix character, so a five-character name ending in
			// it shows its first four.
			if (postname.endsWith("吧")) {
				postname = postname.substring(0, postname.length()-1);
			}
			postbarname.setText(postname);
		} else {
			postbarname.setText("");
		}

		describeTextView.setText(item.getPostBarDescribe() != null ? item.getPostBarDescribe() : "");
		// Appending an empty string turns the number into text; setText with a bare int would be
		// read as a string resource id.
		peoplecount.setText(item.getUserCount() + "");
		postcount.setText(item.getPostNum()+"");
		
		postlayout.setOnClickListener(new View.OnClickListener() {public void onClick(View v)
				{
					Intent intent = new Intent();
					// The id travels under the key postBarId.
					intent.putExtra("postBarId", f_item.getPostBarId());
					intent.setClass(mContext, PostListActivity.class);
					Log.d("PostBarId", f_item.getPostBarId()+ "");
		 			mContext.startActivity(intent);
		 	}
	});	
		
	}
}
