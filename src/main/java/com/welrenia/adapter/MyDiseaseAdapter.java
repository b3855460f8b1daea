package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

/**
 * @ClassName: MyDiseaseAdapter
 * @Description: 我的专题适配器
 */
public class MyDiseaseAdapter extends CommonAdapter<Disease> {

    /**
     * Description: 构造方法
     * Params:@param context 上下文
     * Params:@param items 数据源
     * Params:@param layoutId 布局ID
     */
    public MyDiseaseAdapter(Context context, List<Disease> items,
                            int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindView(ViewHolder holder, Disease item) {
        // Only the disease name is bound; this adapter sets no click listener on the row.
        TextView name = (TextView) holder.findViewById(R.id.tv_qa_mydiseasename_textview);
        name.setText(item.getDiseaseName());
    }

}
