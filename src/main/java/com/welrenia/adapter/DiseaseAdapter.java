/*
 * Lists diseases with a name and a plain-text summary. Tapping a row opens DiseaseContentActivity
 * with the whole Disease passed as a Serializable extra under "diseaseContent".
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.DiseaseContentActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

/**
 * @ClassName: DiseaseAdapter
 * @Description: 疾病适配器
 */
public class DiseaseAdapter extends CommonAdapter<Disease> {

    private List<Disease> diseases;
    private Context hostContext;

    public DiseaseAdapter(Context context, List<Disease> items, int layoutId) {
        super(context, items, layoutId);
        this.hostContext = context;
        this.diseases = items;
    }

    @Override
    public void bindView(ViewHolder holder, final Disease disease) {
        // The listener is replaced on every bind, so a reused row opens the disease it now shows,
        // not the one it held before.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //跳转到专题页面

                Intent intent = new Intent();
                intent.setClass(hostContext, DiseaseContentActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable requires Disease to be Serializable; the receiving screen reads
                // it back by this key.
                bundle.putSerializable("diseaseContent", disease);
                intent.putExtras(bundle);
                hostContext.startActivity(intent);
            }
        });
        TextView title = (TextView) holder.findViewById(R.id.diseaseitem_diseaseNameTextView);
        TextView sumContent = (TextView) holder.findViewById(R.id.diseaseitem_descriptionTextView);
        title.setText(disease.getDiseaseName());
        if (disease.getDiseaseContent() != null) {
            // Strips paragraph tags, &nbsp; and every plain space to make the summary. For
            // example, "<p>a b&nbsp;c</p>" becomes "abc".
            sumContent.setText(disease.getDiseaseContent().replaceAll("<p>", "").replaceAll(" ", "").
                    replaceAll("</p>", "").replaceAll("&nbsp;", ""));
        } else {
            // Clearing the summary matters for reused rows, which would otherwise show the
            // previous disease's summary.
            sumContent.setText("");
        }


    }

}
