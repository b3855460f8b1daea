/*
 * A ListView with a built-in footer for paged loading. Whenever a scroll callback finds the last
 * row visible, it asks the LoadMoreListener for more data. The caller then switches the footer
 * between loading, failed and hidden. Tapping the failure text asks for the same load again.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenia.activity.R;

/**
 * 懒加载自定义ListView
 *
 */
public class MyListView extends ListView implements View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Added as a footer, so it is counted in getCount() and is always the last position.
	 */
	private View footView;// 页脚布局
	private ProgressBar loadProgressBar;// 进度条
	private TextView loadMessageView;// 进度条旁边的文字描述
	private LoadMoreListener loadListener;// 加载更多的监听器
	private boolean isLoading = false;// 是否正在加载
	private TextView loadFailView;
	private int pageSize;
	private int pageIndex;

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFootView(context);
	}

	public MyListView(Context context) {
		super(context);
		initFootView(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFootView(context);
	}

	/**
	 * 
	 * 初始化页脚布局
	 */
	@SuppressLint("InflateParams") private void initFootView(Context context) {
		// Inflated without a parent; the inner container starts GONE and the failure text starts
		// INVISIBLE.
		footView = LayoutInflater.from(context).inflate(
				R.layout.mylistview_footview, null);
		footView.findViewById(R.id.mylistviewfootview_LinearLayout1)
				.setVisibility(View.GONE);
		loadFailView = (TextView) footView.findViewById(R.id.load_fail);
		loadFailView.setVisibility(View.INVISIBLE);
		/* 设置点击重新加载的监听 */
		loadFailView.setOnClickListener(this);
		// 更多数据数据加载进度条
		loadProgressBar = (ProgressBar) footView
				.findViewById(R.id.load_progress);
		loadMessageView = (TextView) footView.findViewById(R.id.load_message);
		addFooterView(footView);
		// The list listens to its own scroll events, so setting another OnScrollListener from
		// outside turns off load-more.
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 如果滚到最后一行并且有加载监听器
		if (view.getLastVisiblePosition() == (view.getCount() - 1)
				&& loadListener != null) {
			// 回调function，加载更多
			loadListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 
	 * 隐藏脚布局
	 */
	public void hideFootView() {
		// Hides the whole footer container, including a failure message that is showing.
		isLoading = false;
		footView.findViewById(R.id.mylistviewfootview_LinearLayout1)
				.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 显示加载中
	 */
	public void showLoading() {
		isLoading = true;
		// Clears an earlier failure before showing the progress bar and message.
		loadFailView.setVisibility(View.INVISIBLE);
		footView.findViewById(R.id.mylistviewfootview_LinearLayout1)
				.setVisibility(View.VISIBLE);
		loadProgressBar.setVisibility(View.VISIBLE);
		loadMessageView.setVisibility(View.VISIBLE);
	}

	public void showLoadFail() {
		// Leaves the container visible and swaps the progress bar and message for the tappable
		// failure text.
		isLoading = false;
		loadProgressBar.setVisibility(View.INVISIBLE);
		loadMessageView.setVisibility(View.INVISIBLE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加载监听器
	 * 
	 * @param listener
	 */
	public void setInterface(LoadMoreListener listener) {
		this.loadListener = listener;
	}

	/**
	 * 加载更多的监听
	 */
	public interface LoadMoreListener {
		public void onLoadMore();
	}

	@Override
	public void onClick(View v) {
		// Only the failure text is given this click listener. It fires the same callback as
		// scrolling but does not call showLoading itself.
		if (this.loadListener != null) {
			loadListener.onLoadMore();
		}
	}

}
