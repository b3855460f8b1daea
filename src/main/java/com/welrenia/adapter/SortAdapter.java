package com.welrenia.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.welrenia.bean.User;

import java.util.List;

/**
 * Base of the user lists sorted by their sort letter; subclasses build the rows. A letter's
 * section is the character code of the letter.
 */
public abstract class SortAdapter<T extends User> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	public SortAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The character code of the row's sort letter (upper-cased). */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	/** The first row whose sort letter (upper-cased) has the code section, or -1. */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
