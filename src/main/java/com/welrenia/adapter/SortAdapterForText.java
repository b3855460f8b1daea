/*
 * Shows users in a sectioned list with a catalog letter, a name and an avatar, with no checkbox or
 * divider. Row views are inflated once and reused through a tagged ViewHolder. The letter header
 * appears only on the first row of its section. Avatars load from the user's icon URL when it
 * starts with "http", and from the server's no-image file otherwise.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

public class SortAdapterForText extends SortAdapter<User> implements SectionIndexer {
	private Context mContext;

	private List<User> mUserList;
	private static int i=0;

	public SortAdapterForText(Context mContext, List<User> list) {
		super(mContext, list);
		this.mContext = mContext;
		this.mUserList = list;
	}
	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable across reordering.
		return position;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final User mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// The parent is null, so layout params from the root of the XML are dropped.
			view = LayoutInflater.from(mContext).inflate(R.layout.sortlistitemfortest, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.sortlistitem_titleTextView);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sortlistitem_catalogTextView);
			viewHolder.tvIcon = (NetworkImageView) view.findViewById(R.id.sortlistitem_iconTextView);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Shown only where this position is the first position of its section; other rows use
			// GONE, which collapses the header.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getUserName());
		viewHolder.tvLetter.setText(mContent.getSortLetters());
		 String iconUrl=mUserList.get(position).getUserIcon();
		 NetworkImageView iconTextView=viewHolder.tvIcon;
		 // Set before setImageUrl so the placeholder shows during the load and after a failed
		 // request.
		 iconTextView.setDefaultImageResId(R.drawable.usericon_noimage);
        ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		// Null or non-http values load the fixed no-image file from ServerConfig.host() instead.
		if((iconUrl!=null)&&(iconUrl.startsWith("http"))){			
			iconTextView.setImageUrl(iconUrl, mImageLoader);
		}else{
			iconTextView.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", mImageLoader);
		}
		return view;
	}
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		NetworkImageView tvIcon;
	}
	/**
	 * 获取拼音的首字母
	 * @param str
	 * @return
	 */
	@SuppressLint("DefaultLocale") 
	private String getAlpha(String str) {
		// For example "  amy" gives "A" and "3x" gives "#". Empty or blank input throws on
		// substring, and null throws on trim.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}
	@Override
	public Object[] getSections() {
		return null;
	}
}
