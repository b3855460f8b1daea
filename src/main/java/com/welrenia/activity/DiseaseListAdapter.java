/*
 * Binds each disease bean's name into its row and makes the row's button open the disease detail
 * screen, handing over the whole bean as a serializable extra under the key diaseaseContent.
 */
package com.welrenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.adapter.CommonAdapter;
import com.welrenia.adapter.ViewHolder;
import com.welrenia.bean.DiaseaseBean;

import java.util.List;

/**
 * 疾病列表adapter，点击打开疾病详情
 */
public class DiseaseListAdapter extends CommonAdapter<DiaseaseBean> {

    public DiseaseListAdapter(Context context, List<DiaseaseBean> list,
                                int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, final DiaseaseBean diaseaseBean) {
        RelativeLayout diasease_button=(RelativeLayout)holder.findViewById(R.id.diaseaseName_button);

        TextView Diasease_name_text = (TextView) holder
                .findViewById(R.id.tv_diaseaseName_list_textview);

        Diasease_name_text.setText(diaseaseBean.getDiaseaseName());

        diasease_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A new-task flag is needed because the context may not be an Activity, and
                // Android refuses to start an activity from such a context without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, DiaseaseDetailActivity.class);
                Bundle bDelay = new Bundle();
                bDelay.putSerializable("diaseaseContent", diaseaseBean);
                intent.putExtras(bDelay);
                context.startActivity(intent);
            }
        });
    }
}
