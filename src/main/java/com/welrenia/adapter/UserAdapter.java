/*
 * Shows a list of users. Each row has a name, a disease age, a role badge, a network avatar and a
 * wrap of disease tags. Tapping a row opens UserDetailInfoActivtiy with the user's id. Avatars
 * load through the shared Volley ImageLoader from NetworkRequestManager, and createDiseaseTag
 * builds the tags.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.welrenia.activity.R;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.view.StandardPredicateLayout;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

public class UserAdapter extends CommonAdapter<User> {
    private Context hostContext;

    /**
     * Description: 构造方法
     * Params:@param context 上下文
     * Params:@param items 数据源
     * Params:@param layoutId 布局ID
     */
    public UserAdapter(Context context, List<User> items, int layoutId) {
        super(context, items, layoutId);
        this.hostContext = context;
    }


    @SuppressWarnings({"deprecation", "unused"})
    @Override
    public void bindView(ViewHolder holder, final User user) {
        ImageLoader imageLoader = NetworkRequestManager.requireInstance().getImageLoader();
        final LinearLayout item_ll = (LinearLayout) holder.getConvertView();
        TextView userName = (TextView) holder.findViewById(R.id.findfriend_username);
        TextView userDisease = (TextView) holder.findViewById(R.id.findfriend_diseaseyear);
        TextView userType = (TextView) holder.findViewById(R.id.usertype_icon);
        StandardPredicateLayout userDiseaseList = (StandardPredicateLayout) holder.findViewById(R.id.findfriend_predicateLayout);
        VolleyImageView userIcon = (VolleyImageView) holder.findViewById(R.id.findfriend_userIcon);


        // Default and error images are set before the URL, so the placeholder shows while the
        // image loads and if loading fails.
        userIcon.setDefaultImageResId(R.drawable.postdetail_default_icon);
        userIcon.setErrorImageResId(R.drawable.postdetail_default_icon);
        if (user != null) {
            userName.setText(user.getUserName());
            String age = user.getDiseaseAge();
            // A missing or zero disease age shows as 无, so the label reads 病龄:无.
            if (age == null || age.equals("0")) {
                age = "无";
            }
            userDisease.setText("病龄:" + age);
            // Type 1 shows the 药 badge and type 3 shows 医, while types 0 and 2 hide it. Any other
            // value leaves the badge as the reused row last had it.
            switch (user.getUserType()) {
                case 0:
                    userType.setVisibility(View.GONE);
                    break;
                case 1:
                    userType.setVisibility(View.VISIBLE);
                    userType.setText("药");
                    break;
                case 3:
                    userType.setVisibility(View.VISIBLE);
                    userType.setText("医");
                    break;
                case 2:
                    userType.setVisibility(View.GONE);
                    break;
            }


            // Only strings starting with "http:" are loaded as given; null or any other value
            // falls back to the no-image file on the configured server host.
            if (user.getUserIcon() != null && user.getUserIcon().startsWith("http:")) {
                userIcon.setImageUrl(user.getUserIcon(), imageLoader);
            } else {
                //图片加载
                userIcon.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", imageLoader);
            }
            // Tags are cleared first because the row may be reused; without this a reused row
            // would keep the previous user's tags.
            userDiseaseList.removeAllViews();
            if (user.getUserDisease() != null) {
                List<Disease> userDiseases = user.getUserDisease();

                for (int i = 0; i < userDiseases.size(); i++) {
                    userDiseaseList.addView(createDiseaseTag(userDiseases.get(i).getDiseaseName()));
                }
            }
        }
        // Set on every bind so a reused row opens the user it now shows.
        item_ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent userDetailIntent = new Intent(hostContext, UserDetailInfoActivtiy.class);
                userDetailIntent.putExtra("userId", user.getUserId());
                hostContext.startActivity(userDetailIntent);
            }
        });
    }


    /**
     * Description: 创建疾病标签
     * Params:@param diseaseName 疾病名字
     * Return:TextView 疾病标签
     */
    private TextView createDiseaseTag(String diseaseName) {
        TextView itemLabelTextView = new TextView(hostContext);
        // Names longer than four characters are cut to four characters plus an ellipsis, so a
        // six-character name shows as its first four characters followed by "...". Names of four
        // or fewer characters are shown whole.
        if (diseaseName.length() > 4) {
            diseaseName = diseaseName.substring(0, 4) + "...";
        }
        // setTextSize with one float uses sp, while setPadding takes raw pixels, so the padding
        // does not scale with screen density.
        itemLabelTextView.setTextSize(10);
        itemLabelTextView.setPadding(20, 20, 20, 20);
        itemLabelTextView.setBackgroundResource(R.drawable.blackicon_radiusbg_big);
        itemLabelTextView.setText(diseaseName);
        return itemLabelTextView;
    }

}
