/*
 * Binds each Group to a list row: loads its icon over the network, fills in name, introduction and
 * member count, and makes the row clickable. What a click does depends on state set by the caller.
 * When setmPostBarName has supplied a bar name, the row opens the group info screen for a result,
 * passing the group, the bar id and a list flag. Otherwise it sets static fields on
 * ConversationActivity and starts a group chat through RongIM. The bar name and id should
 * therefore be set before rows can be clicked.
 */
package com.welrenia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.BarGroupInfoActivity;
import com.welrenia.activity.ConversationActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Group;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import io.rong.imkit.RongIM;

import java.util.List;

/**
 * 吧集合群简介
 * 
 */
public class PostBarGroupListAdpter extends CommonAdapter<Group>
{
	private Context mContext = null;
	private String mPostBarName = null;
	private int mPostBarId;
	/**
	 * Request code the hosting activity gets back in onActivityResult after the group info screen
	 * closes.
	 */
	private final int REQUESTCODE = 1011;
	
	public PostBarGroupListAdpter(Context context, List<Group> datas, int itemLayoutId)
	{
		super(context, datas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void bindView(ViewHolder helper, final Group item)
	{
		ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		LinearLayout grouplayout = helper.findViewById(R.id.postbargrouplist_layout);
		NetworkImageView mgroupimage = helper.findViewById(R.id.postbargrouplist_IconTextView);
		TextView groupname = helper.findViewById(R.id.postbargrouplist_GroupNameTextView);
		TextView groupDescribe = helper.findViewById(R.id.postbargrouplist_DescribeTextView);
		TextView groupnum = helper.findViewById(R.id.postbargrouplist_groupnumTextView);
		mgroupimage.setDefaultImageResId(R.drawable.usericon_noimage);
		mgroupimage.setErrorImageResId(R.drawable.usericon_noimage);
		String imageurl;
		if (item.getGroupIcon() != null && item.getGroupIcon().startsWith("http:"))
			imageurl = item.getGroupIcon();
		else
			imageurl = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
		mgroupimage.setImageUrl(imageurl, mImageLoader);
		// A null name leaves the TextView's current text unchanged.
		if (item.getGroupName() != null)
			groupname.setText(item.getGroupName());
		groupDescribe.setText(item.getGroupIntroduction());
		// Member count is the size of the group's user id list.
		groupnum.setText("人数:" + item.getUserIdList().size());

		grouplayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/** 有吧名时进入群资料，否则直接进入群聊 */
				Intent intent = new Intent();
				// The cast on the result path requires mContext to be an Activity.
				if(mPostBarName != null)
				{
					item.setPostBarName(mPostBarName);
					intent.putExtra("group_info", item);
					intent.setClass(mContext, BarGroupInfoActivity.class);
					intent.putExtra("PostBarId", mPostBarId);
					intent.putExtra("FromList", true);
					((Activity)mContext).startActivityForResult(intent, REQUESTCODE);
				}
				else
				{
					// Static fields are set before the chat starts so ConversationActivity can
					// read the current group and its chat type.
					ConversationActivity.currentGroup = item;
					ConversationActivity.chatType = item.getGroupType();
					RongIM.getInstance().startGroupChat(mContext, item.getGroupId() + "", item.getGroupName());
				}
			}
		});
	}

	public String getmPostBarName()
	{
		return mPostBarName;
	}

	public void setmPostBarName(String mPostBarName)
	{
		this.mPostBarName = mPostBarName;
	}
	
	public void setPostBarId(int postBarId)
	{
		mPostBarId = postBarId;
	}
}
