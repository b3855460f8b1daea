/*
 * Binds each User to a row that shows an avatar, a name and a user-type label, and opens that
 * user's detail screen when the row is tapped. The avatar falls back to the server's default icon
 * URL when the user's icon is missing or is not an http link. The detail screen receives both the
 * numeric id and the whole User object.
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

public class UserListAdapter extends CommonAdapter<User> {
    private Context hostContext = null;
    private final int listCode = 1015;

    public UserListAdapter(Context context, List<User> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        hostContext = context;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final User item) {
        ImageLoader imageLoader = NetworkRequestManager.requireInstance()
                .getImageLoader();
        LinearLayout layout = (LinearLayout) viewHolder.findViewById(R.id.peopleinbargroup_layout);
        NetworkImageView postBarIconTextView = (NetworkImageView) viewHolder
                .findViewById(R.id.peopleinbargroup_postBarIconTextView);
        TextView postBarNameTextView = (TextView) viewHolder
                .findViewById(R.id.peopleinbargroup_postBarNameTextView);
        TextView departmentTextView = (TextView) viewHolder
                .findViewById(R.id.postAdapter_postBarDescribeTextView);

        postBarIconTextView.setDefaultImageResId(R.drawable.usericon_noimage);
        // The server's default icon URL is used unless the user's icon starts with "http". That
        // prefix also matches https links, unlike the group list's "http:" check.
        String usricon_url = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
        if (item.getUserIcon() != null && item.getUserIcon().startsWith("http")) {
            usricon_url = item.getUserIcon();
        }

        postBarIconTextView.setImageUrl(usricon_url, imageLoader);
        // A null name shows as empty text, so a recycled row never keeps the previous user's name.
        postBarNameTextView.setText(item.getUserName() != null ? item.getUserName() : "");

        // Type 0 maps to the normal label and 3 to the doctor label. Every other value, including
        // unknown ones, maps to usertype_medicin.
        if (item.getUserType() == 0) {
            departmentTextView
                    .setText(R.string.usertype_normal);
        } else if (item.getUserType() == 3) {
            departmentTextView
                    .setText(R.string.usertype_doctor);
        } else {
            departmentTextView
                    .setText(R.string.usertype_medicin);
        }


        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // 是个人，跳转到 个人详情界面
                Intent intent = new Intent();
                // The detail screen gets the user's id under "userId" and the whole User object
                // under "user_info".
                intent.putExtra("userId", item.getUserId());
                intent.putExtra("user_info", item);
                intent.setClass(hostContext,
                        UserDetailInfoActivtiy.class);
                Log.d("PostBarId", item.getUserId()
                        + "");

                hostContext.startActivity(intent);
            }

        });

    }

}
