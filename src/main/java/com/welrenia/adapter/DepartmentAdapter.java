/*
 * Shows each department's name in one text view per row, using the same text view id as the body
 * part rows; setDepartments swaps in a new list and redraws.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.Department;

import java.util.List;

/**
 * 列出科室列表
 */
public class DepartmentAdapter extends CommonAdapter<Department> {

	public DepartmentAdapter(Context context, List<Department> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, Department item) {
		TextView departmentName = (TextView) holder
				.findViewById(R.id.tv_searchdisease_department_name_textview);
		String name = item.getDepartmentName();
		departmentName.setText(name);

	}

	public void setDepartments(List<Department> departments) {
		// Keeps a reference to the passed list rather than a copy, then notifies so the rows are
		// rebound.
		this.items = departments;
		notifyDataSetChanged();
	}

}
