/*
 * Shows each Disease as a single row holding only its name; there is no click handling, and a null
 * name gives an empty text view because TextView treats null text as empty.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

public class DiseaseNameAdapter extends CommonAdapter<Disease> {

	public DiseaseNameAdapter(Context context, List<Disease> lists, int layoutContent) {
		super(context, lists, layoutContent);
	}

	@Override
	public void bindView(ViewHolder holder, Disease disease) {
		TextView diseaseView = (TextView) holder
				.findViewById(R.id.tv_mydisease_name_textview);
		diseaseView.setText(disease.getDiseaseName());
	}

}
