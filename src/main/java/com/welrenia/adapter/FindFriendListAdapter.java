/*
 * Fills each row of a user list with the user's name, motto and avatar, and opens that user's
 * detail screen when the row is tapped. CommonAdapter supplies the row ViewHolder and calls
 * bindView once per item, and the shared Volley ImageLoader from NetworkRequestManager fetches the
 * avatars.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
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

public class FindFriendListAdapter extends CommonAdapter<User> {

	/**
	 * Kept so that the row click listener can build the Intent and start the detail activity.
	 */
	private Context mContext;

	public FindFriendListAdapter(Context context, List<User> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void bindView(ViewHolder helper, final User item) {

		ImageLoader imageloader = NetworkRequestManager.getInstance()
				.getImageLoader();

		LinearLayout view = (LinearLayout) helper.getConvertView();
		TextView userName = helper.findViewById(R.id.findfriend_username);
		TextView userMotto = helper.findViewById(R.id.findfriend_motto);
		NetworkImageView userIcon = helper.findViewById(R.id.findfriend_userIcon);
		// This placeholder drawable is shown until the network image has loaded.
		userIcon.setDefaultImageResId(R.drawable.usericon_noimage);

		if (item != null) {
			userName.setText(item.getUserName());
			userMotto.setText(item.getUserMotto());

			// Only a value starting with "http:" is fetched as given. A null value, or one
			// starting any other way (for example "https:"), loads the placeholder picture from
			// the configured server host instead.
			if (item.getUserIcon() != null
					&& item.getUserIcon().startsWith("http:")) {
				userIcon.setImageUrl(item.getUserIcon(), imageloader);
			} else {
				userIcon.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", imageloader);
			}
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,
						UserDetailInfoActivtiy.class);

				// The detail screen gets only the user id, under the "userId" key.
				intent.putExtra("userId", item.getUserId());
				mContext.startActivity(intent);

			}
		});

	}

}
