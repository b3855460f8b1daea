/*
 * Binds each Disease to a list row: the name text view gets the name with two leading spaces, and
 * a click on the row's RelativeLayout opens DiaseaseDetailActivity, passing that Disease as a
 * Serializable extra under the key "disease".
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.DiaseaseDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

public class DiseaseAdapter2 extends CommonAdapter<Disease> {
	private Context mContext = null;

	public DiseaseAdapter2(Context context, List<Disease> lists,
			int layoutContent) {
		super(context, lists, layoutContent);
		this.mContext = context;
	}

	@Override
	public void bindView(ViewHolder holder, final Disease disease) {
		RelativeLayout diseaseName_button = holder
				.findViewById(R.id.diaseaseName_button);
		TextView tv_diaseaseName_list = holder
				.findViewById(R.id.tv_diaseaseName_list_textview);

		// A null name leaves the text view as it is, rather than showing the string "  null" that
		// the concatenation would produce.
		if (disease.getDiseaseName() != null) {
			tv_diaseaseName_list.setText("  " + disease.getDiseaseName());
		}

		diseaseName_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The detail screen must read the extra under this same key.
				bundle.putSerializable("disease", disease);
				intent.putExtras(bundle);
				intent.setClass(mContext, DiaseaseDetailActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

}
