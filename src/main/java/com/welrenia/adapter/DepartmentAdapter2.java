/*
 * Connects a list of Department items to CommonAdapter with a given row layout; its bindView
 * writes nothing into the row views.
 */
package com.welrenia.adapter;

import android.content.Context;

import com.welrenia.bean.Department;

import java.util.List;

public class DepartmentAdapter2 extends CommonAdapter<Department> {

    private List<Department> departments;

    public DepartmentAdapter2(Context context, List<Department> items, int layoutId) {
        super(context, items, layoutId);
        departments = items;
    }

    @Override
    public void bindView(ViewHolder holder, Department item) {

    }
}
