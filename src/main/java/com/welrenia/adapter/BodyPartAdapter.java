/*
 * Shows each body part's name in one text view per row; setBodyParts swaps in a new list and
 * redraws.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.BodyPart;

import java.util.List;

/**
 * 列出部位
 */

public class BodyPartAdapter extends CommonAdapter<BodyPart> {

	public BodyPartAdapter(Context context, List<BodyPart> items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void bindView(ViewHolder holder, BodyPart item) {
		TextView partname = (TextView) holder
				.findViewById(R.id.tv_searchdisease_department_name_textview);
		String name = item.getPartName();
		partname.setText(name);

	}

	public void setBodyParts(List<BodyPart> parts) {
		// Keeps a reference to the passed list rather than a copy, then notifies the list so every
		// row is rebound from it.
		this.items = parts;
		notifyDataSetChanged();
	}

}
