/*
 * Feeds an ExpandableListView of menu entries, where each group and each child is a MeItem with a
 * drawable and a title. Groups come from one list, and the constructor pairs every group with the
 * same child list, so any group expands to the same children. Group and child views inflate the
 * same row layout, and the group view hides its bottom line image. Ids are plain positions, and
 * hasStableIds reports false to match.
 */
package com.welrenia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrenia.activity.R;
import com.welrenia.bean.MeItem;

import java.util.ArrayList;
import java.util.List;

public class MeExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<MeItem> groups;
    /**
     * Holds one entry per group present when the constructor ran; getChild and getChildrenCount
     * index it by group position.
     */
    private List<List<MeItem>> childItems;
    private String tag = MeExpandableAdapter.class.getSimpleName();
    private MeItemViewHolder viewHolder;
    private ExpandableListView expandableListView;


    public MeExpandableAdapter(Context mContext, List<MeItem> mGroup, List<MeItem> mChild) {
        this.context = mContext;
        this.groups = mGroup;
        this.childItems = new ArrayList<>();
        // Every entry is the same mChild list object, added once per group, so each group has
        // all the children.
        for (int i = 0; i < mGroup.size(); i++) {
            this.childItems.add(mChild);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        MeItem children = childItems.get(groupPosition).get(childPosition);
        Log.d("dbg", children.getItemTitle());
        // A reused view is kept as it is, and only its image and title are rewritten.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_listview_item, null);
        }
        ImageView pictureView = (ImageView) convertView.findViewById(R.id.iv_meFragment_item_pic_ImageView);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_meFragment_title_TextView);
        // Each MeItem supplies a drawable resource id, which is set as the image view's background
        // rather than its image.
        pictureView.setBackgroundResource(children.getDrawable());
        titleView.setText(children.getItemTitle());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports the same count, since all groups share one child list.
        Log.d(tag, childItems.get(groupPosition).size() + "========================");
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        Log.d(tag, "groupList.size====" + groups.size());
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        Log.d(tag, groups.get(groupPosition).getItemTitle());
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.me_listview_item, null);
        }
        ImageView pictureView = (ImageView) convertView.findViewById(R.id.iv_meFragment_item_pic_ImageView);
        ImageView bottomLineView = (ImageView) convertView.findViewById(R.id.iv_myFragment_bottom_line_ImageView);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_meFragment_title_TextView);
        // Only group rows hide the bottom line image; child rows leave it untouched.
        bottomLineView.setVisibility(View.INVISIBLE);
        pictureView.setBackgroundResource(groups.get(groupPosition).getDrawable());
        titleView.setText(groups.get(groupPosition).getItemTitle());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change if the lists change, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked and selected.
        return true;
    }

    public void setExpandableListView(ExpandableListView expandableListView) {
        this.expandableListView = expandableListView;
    }

    class MeItemViewHolder {
        ImageView pictureView;
        TextView titleView;
        ImageView bottomLineView;
    }
}
