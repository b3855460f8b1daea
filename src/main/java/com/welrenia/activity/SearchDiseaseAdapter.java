/*
 * Binds each Disease item's name into the single text view of its row; unlike the other adapters
 * here, rows get no click handling.
 */
package com.welrenia.activity;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.adapter.CommonAdapter;
import com.welrenia.adapter.ViewHolder;
import com.welrenia.bean.Disease;

import java.util.List;

/**
 * 科室列表adapter
 */
public class SearchDiseaseAdapter extends CommonAdapter<Disease> {

	public SearchDiseaseAdapter(Context context, List<Disease> list,
			int layoutId) {
		super(context, list, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, Disease disease) {

		TextView Department_name_text = (TextView) holder
				.findViewById(R.id.tv_searchdisease_department_name_textview);

		// Only the name is shown; an item with no name leaves the row's text empty.
		Department_name_text.setText(disease.getDiseaseName());

	}
}
