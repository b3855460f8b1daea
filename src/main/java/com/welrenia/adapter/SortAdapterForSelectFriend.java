/*
 * Shows users in a sectioned list where each row has a catalog letter, a name, an avatar, a
 * checkbox and a divider. Each row view is inflated once, and its child views are cached in a
 * ViewHolder stored as the view's tag. The checkbox is display only: it mirrors User.isSelected,
 * so selection must be changed on the User and redrawn from there. The letter header appears only
 * on the first row of each section, and the divider is hidden on the last row.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;
import com.welrenia.bean.User;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;

import java.util.List;

@SuppressWarnings("unused")
public class SortAdapterForSelectFriend extends SortAdapter<User> implements SectionIndexer {
	private Context mContext;

	private List<User> mUserList;
	private static int i=0;

	public SortAdapterForSelectFriend(Context mContext, List<User> list) {
		super(mContext, list);
		this.mContext = mContext;
		this.mUserList = list;
	}
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final User mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent drops the root layout params from the XML, which is
			// what the InflateParams suppression covers.
			view = LayoutInflater.from(mContext).inflate(R.layout.sortlistitemforselectfriend, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.sortlistselectfriend_titleTextView);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.sortlistselectfriend_catalogTextView);
			viewHolder.tvIcon = (NetworkImageView) view.findViewById(R.id.sortlistselectfriend_iconTextView);
			viewHolder.tvCheckBox = (CheckBox)view.findViewById(R.id.sortlistselectfriend_CheckBox);
			// A non-clickable checkbox leaves the tap to the list row instead of toggling on its
			// own.
			viewHolder.tvCheckBox.setClickable(false);
			viewHolder.line = (View)view.findViewById(R.id.sortlistselectfriend_line);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// 根据position获取首字母作为目录catalog
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// For rows sorted as A, A, B, positions 0 and 2 show their letter. GONE on position 1
			// also removes the header's space.
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		// Both branches are set because a recycled row would otherwise keep the previous user's
		// check state.
		if(mContent.isSelected()){
			viewHolder.tvCheckBox.setChecked(true);
		}else{
			viewHolder.tvCheckBox.setChecked(false);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getUserName());
		viewHolder.tvLetter.setText(mContent.getSortLetters());
		// The divider is hidden on the final row; INVISIBLE still reserves its height.
		if(position==mUserList.size()-1){
			viewHolder.line.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.line.setVisibility(View.VISIBLE);
		}
		 String iconUrl=mUserList.get(position).getUserIcon();
		 NetworkImageView iconTextView=viewHolder.tvIcon;		 
        ImageLoader mImageLoader = NetworkRequestManager.getInstance().getImageLoader();
		if((iconUrl!=null)&&(iconUrl.startsWith("http"))){			
			iconTextView.setImageUrl(iconUrl, mImageLoader);
		}else{
			iconTextView.setImageUrl("http://" + ServerConfig.host() + "/patonline/file/jpg/usericon_noimage.png", mImageLoader);
		}
		return view;
	}

	/**
	 * Caches the child views of one row so they are looked up only at inflation.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		CheckBox tvCheckBox;
		View line;
		NetworkImageView tvIcon;
	}

	/**
	 * 获取拼音的首字母
	 * @param str
	 * @return
	 */
	@SuppressLint("DefaultLocale") private String getAlpha(String str) {
		// Takes the first character after trimming and uppercases it, so "  bob" gives "B".
		// Anything outside A to Z, such as a digit, gives "#". An empty or all-blank string throws
		// StringIndexOutOfBoundsException.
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
