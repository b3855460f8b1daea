/*
 * bindView writes nothing to the row views, so no reply data appears in the rows.
 */
package com.welrenia.adapter;

import android.content.Context;

import com.welrenia.bean.Reply;

import java.util.List;

public class ReplyAdapter extends CommonAdapter<Reply>  {

	public ReplyAdapter(Context context, List<Reply> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, Reply item) {
	}

}
