/*
 * Binds a list of Disease items into rows that show only each disease's name, using CommonAdapter
 * to look up items and holders.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

public class PostBarDiseaseAdapter extends CommonAdapter<Disease> {

    public PostBarDiseaseAdapter(Context context, List<Disease> items,
                                 int layoutId) {
        super(context, items, layoutId);
    }


    @Override
    public void bindView(ViewHolder holder, Disease item) {
        TextView diseaseName = (TextView) holder.findViewById(R.id.tv_postBarlist_name_textview);
        diseaseName.setText(item.getDiseaseName());
    }

}
