/*
 * Shows each DiaseaseBean's name in a list row. Tapping the row opens DiaseaseDetailActivity with
 * that bean attached as a serializable extra.
 */
package com.welrenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.adapter.CommonAdapter;
import com.welrenia.adapter.ViewHolder;
import com.welrenia.bean.DiaseaseBean;

import java.util.List;

public class MyHelpAdater extends CommonAdapter<DiaseaseBean>{

	public MyHelpAdater(Context context, List<DiaseaseBean> datas,
			int itemLayoutId) {
		super(context, datas, itemLayoutId);
	}

	@Override
	public void bindView(ViewHolder helper,final DiaseaseBean item) {
		RelativeLayout viewButton = helper.findViewById(R.id.diaseaseName_button);
		TextView diaseaseNameView = helper.findViewById(R.id.tv_diaseaseName_list_textview);
		diaseaseNameView.setText(item.getDiaseaseName());
		viewButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets the start work when the adapter's context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, DiaseaseDetailActivity.class);
				Bundle bundle  = new Bundle();
				// The detail screen receives the bean under the key diaseaseContent.
				bundle.putSerializable("diaseaseContent", item);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
	}

}
