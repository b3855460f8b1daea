/*
 * Shows the friend list grouped by first letter: each row has a name, motto and avatar, and a
 * letter header on the first row of its group. The divider is hidden on the last row of each group
 * and on the list's last row. getCount and getItem are overridden to read shownUsers, so setUsers,
 * which the superclass's filterData also calls, changes every row and lookup together. getSections
 * builds the section names and fills two maps between rows and sections.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.User;
import com.welrenia.view.VolleyImageView;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示好友
 */
public class SortedUserAdapter extends UserSortAdapter<User> implements
		SectionIndexer {
	private final String TAG = SortedUserAdapter.class.getSimpleName();
	/**
	 * getCount, getItem, getView and setUsers all read shownUsers, so setUsers changes what every one
	 * of them sees.
	 */
	private List<User> shownUsers = null;
	private Context context;
	/**
	 * Row index to section index, refilled on each getSections call.
	 */
	private SparseIntArray positionSections;
	/**
	 * Section index to the first row of that section, refilled on each getSections call.
	 */
	private SparseIntArray sectionPositions;

	public SortedUserAdapter(Context context, List<User> users) {
		// 调用超类的构造方法
		super(context, users);
		this.context = context;
		this.shownUsers = users;
	}

	@Override
	public int getCount() {
		return shownUsers.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public User getItem(int position) {
		return shownUsers.get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end of shownUsers returns a null view instead of throwing.
		if (position > (shownUsers.size() - 1)) {
			convertView = null;
		} else {
			ViewHolderForTest viewHolder = null;
			User user = shownUsers.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolderForTest();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sortlistitemfortest, null);
				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.sortlistitem_titleTextView);

				viewHolder.catalogText = (TextView) convertView
						.findViewById(R.id.sortlistitem_catalogTextView);
				viewHolder.mottoText = (TextView) convertView
						.findViewById(R.id.sortlistitem_signTextView);
				viewHolder.iconView = (VolleyImageView) convertView
						.findViewById(R.id.sortlistitem_iconTextView);
				viewHolder.dividerView = convertView
						.findViewById(R.id.bottomline);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolderForTest) convertView.getTag();
			}

			// Compared with the upper-cased letters in getPositionForSection, so the header only
			// shows when sort letters are already upper case.
			int section = getSectionForPosition(position);
			/* 如果是分组段第一个设置可见 其余设置不可见 */
			if (position == getPositionForSection(section)) {
				viewHolder.catalogText.setVisibility(View.VISIBLE);
			} else {

				viewHolder.catalogText.setVisibility(View.GONE);
			}

			/* 如果是分组段最后一个隐藏分割线 其余显示 */
			if (position == getSectionEnd(section)) {
				viewHolder.dividerView.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}
			if (position == shownUsers.size() - 1) {
				viewHolder.dividerView.setVisibility(View.INVISIBLE);
			}
			// A null or empty motto writes an empty string so a recycled row does not keep the
			// previous user's motto.
			if (shownUsers.get(position).getUserMotto() != null
					&& !TextUtils.isEmpty(shownUsers.get(position).getUserMotto())) {
				viewHolder.mottoText.setText(shownUsers.get(position)
						.getUserMotto());
			} else {
				viewHolder.mottoText.setText("");
			}
			viewHolder.titleText.setText(shownUsers.get(position).getUserName());
			viewHolder.catalogText.setText(user.getSortLetters());
			NetworkImageView imageView = viewHolder.iconView;
			// Default and error images are set before the URL, so the placeholder shows while
			// loading and on failure.
			imageView.setDefaultImageResId(R.drawable.postdetail_default_icon);
			imageView.setErrorImageResId(R.drawable.postdetail_default_icon);
			com.android.volley.toolbox.ImageLoader imageLoader = NetworkRequestManager
					.requireInstance().getImageLoader();
			if (shownUsers.get(position).getUserIcon() != null
					&& shownUsers.get(position).getUserIcon().startsWith("http"))
				imageView.setImageUrl(shownUsers.get(position).getUserIcon(), imageLoader);
			else
				imageView
						.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png",
								imageLoader);

		}
		return convertView;
	}

	/**
	 * 某个首字母开始的姓名索引结束位置
	 * 
	 * @param section
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public int getSectionEnd(int section) {
		// The first loop keeps the last matching row; the second returns the row before the next
		// different letter. For A,A,B, section 'A' gives 1.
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
		// Reached when the group runs to the last row, e.g. section 'B' in A,A,B gives -1.
		return -1;
	}

	// 刷新好友列表
	@Override
	public void setUsers(List<User> users) {
		shownUsers = users;
		notifyDataSetChanged();
	}

	// position 是0-n , SectionIndexer#getSectionForPosition
	// 根据当前位置获取首字母的char值
	@Override
	public int getSectionForPosition(int position) {
		// The first sort letter as a char code, or 0 for a position past the end.
		return (shownUsers.size() > position) ? shownUsers.get(position)
				.getSortLetters().charAt(0) : 0;
	}

	// 返回字母在list出现位置，section是字母的assic化后字母
	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int section) {

		// Linear scan that returns the first row with that upper-cased letter, or -1 if none.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = shownUsers.get(i).getSortLetters().toUpperCase()
					.charAt(0);
			if (firstChar == section) {

				return i;
			}

		}
		return -1;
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

	// 组分段对应的好友首字母，SectionIndexer#getSections
	@Override
	public Object[] getSections() {
		// Starts a new section whenever a row's header differs, ignoring case, from the last added
		// one. Headers A,a,B give sections ["A","B"], sectionPositions {0:0, 1:2} and
		// positionSections {0:0, 1:0, 2:1}. A null row adds nothing and is mapped to the current
		// section, or to -1 if none has started.
		this.sectionPositions = new SparseIntArray();
		this.positionSections = new SparseIntArray();
		ArrayList<String> contacts = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			int size = contacts.size() - 1;
			User contact = getItem(i);
			if ((contact != null)) {
				if (size < 0 || !contacts.get(size).equalsIgnoreCase(
						shownUsers.get(i).getHeader())) {
					contacts.add(shownUsers.get(i).getHeader());
					sectionPositions.put(++size, i);
				}
			}
			positionSections.put(i, size);

		}

		return contacts.toArray(new String[contacts.size()]);
	}

	static final class ViewHolderForTest {
		TextView catalogText;
		TextView titleText;
		VolleyImageView iconView;
		View dividerView;
		TextView mottoText;
	}

}
