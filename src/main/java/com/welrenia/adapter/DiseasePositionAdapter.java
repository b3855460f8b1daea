/*
 * Lists body parts by name. Tapping one starts DiseaseActivity with a DiseaseIntent that holds the
 * part id and type 2 under "diseaseIntent". DiseaseDepartmentAdapter sends the same key and class
 * with type 1 for departments.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.DiseaseActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.BodyPart;
import com.welrenia.bean.DiseaseIntent;

import java.util.List;

/**
 * @ClassName: DiseasePositionAdapter
 * @Description: 人体部位适配器类
 */
public class DiseasePositionAdapter extends CommonAdapter<BodyPart> {
    private final String tag = "DiseasePositionAdapter";
    private List<BodyPart> parts;
    private Context hostContext;

    public DiseasePositionAdapter(Context context, List<BodyPart> items, int layoutId) {
        super(context, items, layoutId);
        this.hostContext = context;
        this.parts = items;
    }

    @Override
    public void bindView(ViewHolder holder, final BodyPart part) {
        // The whole row is the tap target, and its listener is replaced on each bind so a reused
        // row opens the part it now shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //跳转到疾病页面
                DiseaseIntent diseaseIntent = new DiseaseIntent();
                // Only the part id travels with the request; the part name stays in this list.
                diseaseIntent.setId(part.getPartId());
                // 2 = 按部位
                diseaseIntent.setType(2);
                Intent intent = new Intent();
                intent.setClass(hostContext, DiseaseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("diseaseIntent", diseaseIntent);
                intent.putExtras(bundle);
                hostContext.startActivity(intent);
            }
        });
        TextView partName = (TextView) holder.findViewById(R.id.diseaseposition_partNameTextView);
        partName.setText(part.getPartName());
    }

}
