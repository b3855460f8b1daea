/*
 * Lists diseases by name and opens a detail screen for the tapped one. The whole Disease object is
 * passed serialized in the Intent's extras under "disease". CommonAdapter calls bindView once for
 * each row.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.activity.DiaseaseDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.bean.Disease;

import java.util.List;

public class HelpDiseaseAdapter extends CommonAdapter<Disease>{

	private Context mContext=null;
	public HelpDiseaseAdapter(Context context, List<Disease> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
		mContext = context;
	}

	@Override
	public void bindView(ViewHolder helper, Disease item) {
		// This final copy lets the anonymous click listener capture this row's item.
		final Disease d_item = item;
		RelativeLayout helpDiseaseLayout = helper.findViewById(R.id.diaseaseName_button);
		TextView diseaseName = helper.findViewById(R.id.tv_diaseaseName_list_textview);
		// A null name leaves the TextView's text as it was. A name that is present gets two
		// leading spaces.
		if(item.getDiseaseName() != null)
		{
			diseaseName.setText("  "+item.getDiseaseName());
		}
		
		helpDiseaseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("disease", d_item);
				intent.putExtras(bundle);
				intent.setClass(mContext, DiaseaseDetailActivity.class);
				mContext.startActivity(intent);
			}
		});

	}

}
