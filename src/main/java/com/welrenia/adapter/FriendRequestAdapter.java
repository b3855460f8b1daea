/*
 * Binds rows of incoming friend requests, each with an avatar, a user name and a reject and an
 * accept button. Either button shows a loading indicator and posts to link/link_agreeOrNot with
 * the current user's ID, the requester's ID and an agree flag of 0 or 1. The callback always
 * dismisses the indicator first. It then shows a toast on an accepted success, an error dialog
 * with the server's message on a non-zero return code, or a network toast on failure. Rows are not
 * removed from the list here.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FriendRequestAdapter extends CommonAdapter<User> {

	private Context mContext;
	private final String TAG = FriendRequestAdapter.class.getSimpleName();
	private List<User> users;

	/**
	 * Holds only the most recent request; each click replaces it with a new ResultService.
	 */
	private ResultService request = null;

	public FriendRequestAdapter(Context context, List<User> lists,
			int layoutContent) {
		super(context, lists, layoutContent);
		this.mContext = context;
		this.users = lists;
	}

	@Override
	public void bindView(ViewHolder holder, final User user) {
		ImageLoader imageLoader = NetworkRequestManager.requireInstance()
				.getImageLoader();

		NetworkImageView usericon = holder
				.findViewById(R.id.requestfriend_usericon);
		TextView usernameview = holder
				.findViewById(R.id.requestfriend_username);
		TextView cancel = holder.findViewById(R.id.cancel_request_TextView);
		TextView deAgree = holder.findViewById(R.id.deAgree_request_TextView);

		// This drawable shows until the network image arrives, and stays if the load fails.
		usericon.setDefaultImageResId(R.drawable.usericon_noimage);
		String userIcon = user.getUserIcon();
		// A null icon, or one not starting with "http", falls back to the server's default image
		// built from ServerConfig.host(). For example, a relative path such as "upload/a.jpg"
		// fails the startsWith check and is replaced.
		userIcon = user.getUserIcon() == null ? "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png"
				: user.getUserIcon();
		if (!userIcon.startsWith("http")) {
			userIcon = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
		}
		usericon.setImageUrl(userIcon, imageLoader);

		usernameview.setText(user.getUserName());
		// 拒绝朋友申请
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.showLoading(mContext);
				sendFriendRequest(user.getUserId(), 0);
			}
		});
		// 同意朋友申请
		deAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseActivity.showLoading(mContext);
				sendFriendRequest(user.getUserId(), 1);
			}
		});

	}

	/**
	 * The agree flag is 0 for reject and 1 for accept, sent as text along with both user IDs.
	 */
	private void sendFriendRequest(int uid, final int agree) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId1", PKMApplication
				.getCurrentUserId() + ""));
		params.add(new BasicNameValuePair("userid2", uid + ""));
		params.add(new BasicNameValuePair("agree", agree + ""));
		request = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onSuccess(Object object) {
				BaseActivity.dismissLoading();
				ResultDataBean bean = (ResultDataBean) object;
				// Return code 0 is success; a successful rejection shows nothing, and only an
				// accepted request gets the toast.
				if (bean.getReturn_code() == 0) {
					if (agree == 1) {
						PKMApplication.showToast("添加成功", mContext);
					}
				} else {
					PKMApplication.showErrorDialog(mContext,
							bean.getReturn_message());
				}
			}

			@Override
			public void onError() {
				// Dismissing here as well as in onSuccess keeps the indicator from the click from
				// staying up after a failed request.
				BaseActivity.dismissLoading();
				PKMApplication.showToast("网络连接异常！", mContext);
			}
		}, "link/link_agreeOrNot", NetworkRequest.HttpMethod.POST, params);
		request.execute();
	}
}
