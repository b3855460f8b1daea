/*
 * Base adapter for user lists: the constructor sorts the given list in place with
 * UserSortComparator and keeps it both as allUsers and as the displayed users. filterData picks
 * matching users from allUsers, or takes all of them when the filter is empty, sorts the result
 * and passes it to setUsers, which subclasses override. Its own getView shows a name row with a
 * letter header. Both section methods here return 0, so only row 0 shows the header.
 */
package com.welrenia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.User;
import com.welrenia.util.CharacterParser;
import com.welrenia.util.UserSortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用于排序
 * @param <T>
 */
public class UserSortAdapter<T extends User> extends BaseAdapter implements SectionIndexer {
    private Context context;
    /**
     * The list currently shown; setUsers replaces it, while allUsers keeps the full sorted list
     * that filterData searches.
     */
    public List<T> users = null;//
    private List<T> allUsers = null;//

    private UserSortComparator pinyinComparator;
    /**
     * 用于汉字转拼音
     */
    private CharacterParser characterParser;
    private String TAG = UserSortAdapter.class.getSimpleName();

    public UserSortAdapter(Context context, List<T> users) {
    	this.pinyinComparator = new UserSortComparator();
    	this.characterParser = CharacterParser.getInstance();
        // Collections.sort reorders the caller's own list in place.
        Collections.sort(users, pinyinComparator);
        this.allUsers = users;
        this.context = context;
        this.users = allUsers;

    }

    public void setUsers(List<T> users) {
        this.users = users;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return users.size();
    }

    @Override
    public T getItem(int position) {

        return users.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "sortadapter_getview()");

        User user = users.get(position);

        UserViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new UserViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_list, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.catalogText = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.dividerView = convertView.findViewById(R.id.bottomline);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }

        /**
         * 获取到current position的catelog排在字母表的哪一个位置
         */
        int section = getSectionForPosition(position);

        // 只在分组的第一个位置显示分组字母
        if (position == getPositionForSection(section)) {

            viewHolder.catalogText.setVisibility(View.VISIBLE);
            // The letter text is only written when the header is shown.
            viewHolder.catalogText.setText(user.getSortLetters());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        viewHolder.titleText.setText(this.users.get(position).getUserName());

        return convertView;

    }

    static final class UserViewHolder {
        TextView catalogText;
        TextView titleText;
        @SuppressWarnings("unused")
		View dividerView;

    }

    @Override
    public Object[] getSections() {
        return null;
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
    public int getSectionForPosition(int arg0) {

        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    public void filterData(String filterStr) {

        List<T> filterDateList = new ArrayList<T>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses allUsers itself, so users becomes the same list again and the
            // sort below works on allUsers.
            filterDateList = this.allUsers;
        } else {
            filterDateList.clear();
            for (T sortModel : allUsers) {
                String userName = sortModel.getUserName();
                // A user is kept when the raw filter occurs in the name, when the filter's pinyin
                // occurs in the name's pinyin, or when the lower-cased filter occurs in the
                // lower-cased name pinyin.
                String filterStrPinyin = characterParser.toPinyin(filterStr);
                String userNamePinyin = characterParser.toPinyin(userName);

                if (userName.indexOf(filterStr.toString()) != -1 || userNamePinyin.contains(filterStrPinyin)
                        || userName.contains(filterStr) || userNamePinyin.toLowerCase().contains(filterStr.toLowerCase())) {
                    Log.d(TAG, "name=" + userName);

                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // 跳转到sortadapter的setusers()
        this.setUsers(filterDateList);

    }

}
