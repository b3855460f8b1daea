/*
 * Binds a list of users, with each row showing the avatar, name and a user-type label, and opens
 * the user's detail screen when the row is tapped. Avatars load through the shared Volley
 * ImageLoader. The tapped user is passed both as an id and as the whole User object.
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
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

public class PeopleInBarGroupAdpter extends CommonAdapter<User> {

	private Context mContext=null;
	private final int DELETEFRIENDCODE = 1015;
	
	public PeopleInBarGroupAdpter(Context context, List<User> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void bindView(ViewHolder helper, final User item) {
		final User f_item = item;
		ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		
		LinearLayout userlayout = helper.findViewById(R.id.peopleinbargroup_layout);
		NetworkImageView mUserimage = helper.findViewById(R.id.peopleinbargroup_postBarIconTextView);
		TextView username = helper.findViewById(R.id.peopleinbargroup_postBarNameTextView);
		TextView usertype = helper.findViewById(R.id.postAdapter_postBarDescribeTextView);
		
		mUserimage.setDefaultImageResId(R.drawable.usericon_noimage);
		
		String imageurl = null;
		// Any value beginning with "http", which includes "https" URLs, is loaded directly. A null
		// value or any other value falls back to the default avatar on the configured server host.
		if(item.getUserIcon()!=null && item.getUserIcon().startsWith("http"))
		{
			imageurl = item.getUserIcon();
		}else
		{
			imageurl = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
		}
		mUserimage.setImageUrl(imageurl, mImageLoader);
		
		// A null name is cleared to empty text rather than leaving the TextView's earlier text in
		// place.
		if(item.getUserName()!=null)
		{
			username.setText(item.getUserName());
		}else
		{
			username.setText("");
		}
		// Type 0 shows the normal-user label and type 3 the doctor label. Every other value,
		// including 1, 2 and negatives, gets the usertype_medicin label.
		if(item.getUserType() == 0)
		{
			usertype.setText(R.string.usertype_normal);
		}else if(item.getUserType() == 3)
		{
			usertype.setText(R.string.usertype_doctor);
		}else
		{
			usertype.setText(R.string.usertype_medicin);
		}
		
		userlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent=new Intent();
				// Both the id under "userId" and the full User under "user_info" are sent. The
				// User type must therefore be Serializable or Parcelable for this putExtra call to
				// compile.
				intent.putExtra("userId", f_item.getUserId());
				intent.putExtra("user_info", f_item);
				intent.setClass(mContext, UserDetailInfoActivtiy.class);
				Log.d("PostBarId", f_item.getUserId()+"");
				mContext.startActivity(intent);
			}
		});
		

	}

}
