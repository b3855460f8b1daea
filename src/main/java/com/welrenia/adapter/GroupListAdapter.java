/*
 * Binds each Group to a list row showing its icon, name, introduction and member count, and
 * decides what a tap on the row opens. When the host has supplied a post bar name through
 * setPostBarName, a tap opens the group-info screen for a result and sends it the group, the bar
 * id and that name. Otherwise a tap opens a group chat. The bar name and id are shared by every
 * row and are read when the row is tapped, not when it is bound, so setting them after binding
 * still affects the next tap.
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

public class GroupListAdapter extends CommonAdapter<Group> {
    private Context hostContext = null;
    /**
     * A non-null value switches row taps from opening a chat to opening the group-info screen. It
     * stays null until setPostBarName is called.
     */
    private String postBarName = null;
    private final int requestCode = 1011;
    /**
     * Sent as the "PostBarId" extra. It stays 0 unless setPostBarId is called.
     */
    private int postBarId;

    public GroupListAdapter(Context context, List<Group> mDatas,
                            int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        hostContext = context;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final Group group) {
        ImageLoader imageLoader = NetworkRequestManager.requireInstance()
                .getImageLoader();
        LinearLayout layout = (LinearLayout) viewHolder.findViewById(R.id.postbargrouplist_layout);
        NetworkImageView postBarIconTextView = (NetworkImageView) viewHolder
                .findViewById(R.id.postbargrouplist_IconTextView);
        TextView postBarNameTextView = (TextView) viewHolder
                .findViewById(R.id.postbargrouplist_GroupNameTextView);
        TextView departmentTextView = (TextView) viewHolder
                .findViewById(R.id.postbargrouplist_DescribeTextView);
        TextView goupnunViewTextView = (TextView) viewHolder
                .findViewById(R.id.postbargrouplist_groupnumTextView);
        // The local drawable shows while the image loads and if the URL fails.
        postBarIconTextView.setDefaultImageResId(R.drawable.usericon_noimage);
        postBarIconTextView.setErrorImageResId(R.drawable.usericon_noimage);
        String errorIcon = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
        if (group.getGroupIcon() != null && group.getGroupIcon().startsWith("http:")) {
            errorIcon = group.getGroupIcon();
        }

        postBarIconTextView.setImageUrl(errorIcon, imageLoader);
        if (group.getGroupName() != null) {
            postBarNameTextView.setText(group.getGroupName());
        }
        departmentTextView.setText(group.getGroupIntroduction());
        // The member count is the size of the group's user id list, shown after the "人数:" label.
        goupnunViewTextView.setText("人数:" + group.getUserIdList().size());


        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (postBarName != null) {
                    // 来自贴吧时跳转到群信息界面
                    group.setPostBarName(postBarName);
                    // The bar name is written onto the group object before the group goes into the
                    // intent, so the info screen receives the group with that name already set.
                    intent.putExtra("group_info", group);
                    // hostContext must be an Activity for the cast below. The result comes back
                    // under request code 1011.
                    intent.setClass(hostContext, BarGroupInfoActivity.class);
                    intent.putExtra("PostBarId", postBarId);
                    intent.putExtra("FromList", true);
                    ((Activity) hostContext).startActivityForResult(intent, requestCode);
                } else {
                    // 如果是群 跳转到群聊天界面  以群的名字作为Title
                    ConversationActivity.currentGroup = group;
                    // The group and its type are stored in ConversationActivity's static fields
                    // before the chat starts, replacing whatever group was stored there before.
                    ConversationActivity.chatType = group.getGroupType();
                    // The numeric group id is turned into a string for the chat call.
                    RongIM.getInstance().startGroupChat(hostContext, group.getGroupId() + "", group.getGroupName());
                }

            }
        });
    }


    public String getPostBarName() {
        return postBarName;
    }

    /**
     * Set a non-null name to make row taps open the group-info screen instead of a chat.
     */
    public void setPostBarName(String postBarName) {
        this.postBarName = postBarName;
    }


    public void setPostBarId(int postBarId) {
        this.postBarId = postBarId;
    }

}
