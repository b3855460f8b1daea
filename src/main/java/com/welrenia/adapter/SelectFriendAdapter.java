/*
 * Shows the sorted users as a pick list: each row has a name, a letter header shown only on the
 * first row of its letter group, a check mark that mirrors the user's selected flag, an avatar and
 * a divider hidden on the last row. The section methods scan shownUsers from the start to map rows
 * to letters and letters to rows. setUsers replaces only shownUsers, while getCount comes from the
 * superclass list. Every loop here runs to getCount but indexes shownUsers, so both lists must
 * have the same length.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

/**
 * 选择私聊对象
 */

public class SelectFriendAdapter extends UserSortAdapter<User> implements
		SectionIndexer {
	private final String TAG = SelectFriendAdapter.class.getSimpleName();
	private List<User> shownUsers = null;
	private Context context;

	public SelectFriendAdapter(Context context, List<User> users) {
		// 调用超类的构造方法
		super(context, users);
		this.context = context;
		// Shares the list that the superclass constructor has just sorted, so rows start in the
		// comparator's order.
		this.shownUsers = users;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = shownUsers.get(position);
		SelectFriendViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SelectFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sortlistitemforselectfriend, null);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.sortlistselectfriend_titleTextView);

			viewHolder.catalogText = (TextView) convertView
					.findViewById(R.id.sortlistselectfriend_catalogTextView);

			viewHolder.iconView = (NetworkImageView) convertView
					.findViewById(R.id.sortlistselectfriend_iconTextView);

			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.sortlistselectfriend_CheckBox);
			// 设置checkbox不接受点击事件
			viewHolder.checkBox.setClickable(false);
			viewHolder.divider = convertView
					.findViewById(R.id.sortlistselectfriend_line);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SelectFriendViewHolder) convertView.getTag();
		}
		Log.d(TAG, TAG + "跳转到sortadapter");
		// 根据position获取分类的首字母char ascii值
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			// 如果用户按姓名首字母分组，那么同一分组，第一个姓名第一个是某字母并显示该字母
			viewHolder.catalogText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.catalogText.setVisibility(View.GONE);
		}
		// 如果user被选中，则显示已选中
		if (user.isSelected()) {
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		viewHolder.titleText.setText(this.shownUsers.get(position).getUserName());
		viewHolder.catalogText.setText(user.getSortLetters());

		// Only the last row hides its divider.
		if (position == shownUsers.size() - 1)
			viewHolder.divider.setVisibility(View.INVISIBLE);
		else
			viewHolder.divider.setVisibility(View.VISIBLE);

		String url = this.shownUsers.get(position).getUserIcon();
		NetworkImageView imageView = viewHolder.iconView;
		com.android.volley.toolbox.ImageLoader imageLoader = NetworkRequestManager
				.requireInstance().getImageLoader();
		// The user's icon is used only if it starts with "http"; a null or non-http value falls
		// back to the server's default icon.
		if (url != null && url.startsWith("http")) {
			imageView.setImageUrl(url, imageLoader);
		} else {
			url = "http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png";
			imageView.setImageUrl(url, imageLoader);
		}

		return convertView;
	}

	static final class SelectFriendViewHolder {
		TextView catalogText;
		TextView titleText;
		CheckBox checkBox;
		NetworkImageView iconView;
		View divider;
	}

	@Override
	public void setUsers(List<User> users) {
		// Only shownUsers is replaced here; the superclass list is left unchanged.
		shownUsers = users;
		notifyDataSetChanged();
	}

	/**
	 * 某个首字母开始的姓名索引结束位置
	 * 
	 * @param section
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public int getSectionEnd(int section) {
		// The first loop finds the last row whose letter matches; the second returns the row just
		// before the first later row with a different letter. For letters A,A,B,B, section 'A'
		// ends at 1 (row 2 differs) and section 'B' ends at 3 through the final return.
		int sectionEnd = 0;
		for (int i = 0; i < getCount(); i++) {
			char firstChar = shownUsers.get(i).getSortLetters().toUpperCase()
					.charAt(0);
			if (firstChar == section) {
				sectionEnd = i;
			}
		}
		for (int i = sectionEnd + 1; i < getCount(); i++) {
			char firstChar = shownUsers.get(i).getSortLetters().toUpperCase()
					.charAt(0);
			if (firstChar != section)
				return i - 1;
		}
		return getPositionForSection(section) == -1 ? -1 : sectionEnd;
	}

	@SuppressLint("DefaultLocale")
	private String getSortLetter(String name) {
		String letter = "#";
		String leader = name.trim().substring(0, 1).toUpperCase();
		if (leader.matches("[A-Z]")) {
			letter = leader;
		} else {
			letter = "#";
		}
		return letter;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	// position 是0-n
	@Override
	public int getSectionForPosition(int position) {
		// The section is the first sort letter as a char code, or 0 for a position past the end.
		return (shownUsers.size() > position) ? shownUsers.get(position)
				.getSortLetters().charAt(0) : 0;
	}

	// 返回字母在list出现位置，section是字母的assic化后结果，position是返回的位置
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {
		// Returns the first row whose upper-cased sort letter equals the section, or -1 when no
		// row has it.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = shownUsers.get(i).getSortLetters().toUpperCase()
					.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
