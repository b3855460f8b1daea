/*
 * Binds each PostBar to a list row by putting the bar's name into the row's single TextView. The
 * base CommonAdapter supplies the ViewHolder that bindView reads from.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.PostBar;

import java.util.List;

public class PostBarListAdapter extends CommonAdapter<PostBar> {
    private List<PostBar> postBars;

    public PostBarListAdapter(Context context, List<PostBar> mDatas,
                              int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        postBars = mDatas;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final PostBar postBar) {
        TextView name_textview = (TextView) viewHolder
                .findViewById(R.id.tv_postBarlist_name_textview);

        name_textview.setText(postBar.getPostBarName());
    }

}
