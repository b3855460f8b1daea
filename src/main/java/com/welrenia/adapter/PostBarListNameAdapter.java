/*
 * Binds each PostBar to a row that shows only its name.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.PostBar;

import java.util.List;

/**
 * 吧集合的adapter
 * 
 */
public class PostBarListNameAdapter extends CommonAdapter<PostBar> {

	/**
	 * Holds the same list reference that is passed to the superclass.
	 */
	private List<PostBar> datas;
	public PostBarListNameAdapter(Context context,
			List<PostBar> datas, int itemLayoutId) {
		super(context, datas, itemLayoutId);
		this.datas = datas;
	}

	@Override
	public void bindView(ViewHolder helper, final PostBar item) {
		TextView postBarNameView = helper.findViewById(R.id.tv_postBarlist_name_textview);
		postBarNameView.setText(item.getPostBarName());
		
	}
}
