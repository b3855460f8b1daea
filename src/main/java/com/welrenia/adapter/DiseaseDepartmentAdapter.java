/*
 * Lists departments by name. Tapping one starts DiseaseActivity with a DiseaseIntent that holds
 * the department id and type 1, serialized under "diseaseIntent". DiseasePositionAdapter sends the
 * same key and class with type 2 for body parts.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.DiseaseActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Department;
import com.welrenia.bean.DiseaseIntent;

import java.util.List;

/**
 * @ClassName: DiseaseDepartmentAdapter
 * @Description: 疾病科室适配器
 */
public class DiseaseDepartmentAdapter extends CommonAdapter<Department> {

    private final String tag = "DiseaseDepartmentAdapter";
    private List<Department> departments;
    private Context hostContext;

    public DiseaseDepartmentAdapter(Context context, List<Department> items, int layoutId) {
        super(context, items, layoutId);
        this.hostContext = context;
        this.departments = items;
    }

    @Override
    public void bindView(ViewHolder holder, final Department department) {
        // Set on each bind so a reused row carries the department it now shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //跳转到疾病页面
                DiseaseIntent diseaseIntent = new DiseaseIntent();
                diseaseIntent.setId(department.getDepartmentId());
                // 1 = 按科室
                diseaseIntent.setType(1);
                Intent intent = new Intent();
                intent.setClass(hostContext, DiseaseActivity.class);
                Bundle bundle = new Bundle();
                // DiseaseIntent must be Serializable to go into the Bundle this way.
                bundle.putSerializable("diseaseIntent", diseaseIntent);
                intent.putExtras(bundle);
                hostContext.startActivity(intent);
            }
        });
        TextView departmentName = (TextView) holder.findViewById(R.id.diseasedepartmentadapter_departmentNameTextView);
        departmentName.setText(department.getDepartmentName());

    }

}
