// Stand-in for the PullToRefresh library: a small working replacement built on a ListView with a loading row before (header, list position 0) and after (footer) the adapter's rows, calling the last-item listener when the list is scrolled to its last row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView headerLoading;
	private TextView footerLoading;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	private boolean lastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setId(android.R.id.list);
		headerLoading = createLoadingRow(context, "正在刷新…");
		footerLoading = createLoadingRow(context, "正在加载…");
		listView.addHeaderView(wrap(context, headerLoading), null, false);
		listView.addFooterView(wrap(context, footerLoading), null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The listener runs once each time the adapter's last row comes into view.
				ListView list = (ListView) view;
				int lastRow = totalItemCount - 1 - list.getFooterViewsCount();
				boolean atEnd = lastRow >= list.getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount - 1 >= lastRow;
				boolean reached = atEnd && !lastItemVisible;
				lastItemVisible = atEnd;
				if (reached && onLastItemVisibleListener != null) {
					onLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return listView;
	}

	private static TextView createLoadingRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(padding, padding, padding, padding);
		row.setVisibility(View.GONE);
		return row;
	}

	private static View wrap(Context context, View row) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing, boolean fromEnd) {
		headerLoading.setVisibility(refreshing && !fromEnd ? View.VISIBLE : View.GONE);
		footerLoading.setVisibility(refreshing && fromEnd ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView listView = getRefreshableView();
		if (listView.getChildCount() == 0) {
			return true;
		}
		// At most the empty loading row (position 0) is above the first row shown.
		return listView.getFirstVisiblePosition() <= 1
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	/** Positions count the header row, so the adapter's first row is at position 1. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		this.onLastItemVisibleListener = listener;
	}
}
