/*
 * Binds rows of a single-choice list, where each row shows a title, an introduction and a
 * selection marker. Tapping the select control on an unselected item clears the flag on every item
 * in the shared list and marks the tapped one. It then refreshes the list so the other rows redraw
 * their markers.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.AuthorityadpterData;

import java.util.List;

public class AuthorityAdapter extends CommonAdapter<AuthorityadpterData> {

	/**
	 * Same list instance handed to the superclass, so the flag changes made here are what the next
	 * bind reads.
	 */
	private List<AuthorityadpterData> allItems;

	public AuthorityAdapter(Context context, List<AuthorityadpterData> items,
			int item_layout_id) {
		super(context, items, item_layout_id);

		allItems = items;
	}

	@Override
	public void bindView(ViewHolder holder,
			final AuthorityadpterData item) {

		final TextView watchauthoriy_title = (TextView) holder
				.findViewById(R.id.watchauthoriy_title);
		watchauthoriy_title.setText(item.getTitle());

		final TextView watchauthoriy_introduction = (TextView) holder
				.findViewById(R.id.watchauthoriy_introduction);
		watchauthoriy_introduction.setText(item.getIntroduction());

		final TextView watchauthoriy_select = (TextView) holder
				.findViewById(R.id.watchauthoriy_select);

		final TextView selectedIcon = (TextView) holder
				.findViewById(R.id.selected_icon);
		if (item.isIsselected() == true) {
			// 当前选择了该选项
			selectedIcon.setBackgroundResource(R.drawable.authority_icon);
		} else {
			// 当前未选择该选项
			selectedIcon.setBackgroundResource(R.color.white);
		}
		watchauthoriy_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An item that is already selected ignores the tap, so the choice can be moved but
				// never cleared.
				if (item.isIsselected() == false) {
					for (int i = 0; i < allItems.size(); i++) {
						allItems.get(i).setIsselected(false);
					}

					item.setIsselected(true);
					selectedIcon.setBackgroundResource(R.drawable.authority_icon);
					notifyDataSetChanged();
				}
			}
		});

	}

}
