/*
 * Routes pull-to-refresh events from a PullToRefreshListView to a Refreshlistener, split into
 * pull-down refreshes and load-more refreshes. The constructor registers this object for both
 * refresh and last-item-visible events. Reaching the last item switches the view to manual refresh
 * mode and starts a refresh, and onRefresh then uses the header's visibility to tell the two cases
 * apart.
 */
package com.welrenia.listener;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * PulltoRefreshlistview添加自定义视图监听器,加载中的视图
 * @用法:CustomOnRefreshListener customOnRefreshListener =new CustomOnRefreshListener(mPullToRefreshListView, this)
 *
 */
public class CustomOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
    
    private Refreshlistener mRefreshlistener;

    private PullToRefreshListView mPullToRefreshListView;
    
    public CustomOnRefreshListener(PullToRefreshListView lisstview,Refreshlistener refreshlistener) {
        this.mPullToRefreshListView = lisstview;
        this.mRefreshlistener = refreshlistener;
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // A shown header means the user pulled down; otherwise a refresh already in progress is
        // taken to be the one started by onLastItemVisible.
        if (mPullToRefreshListView.isHeaderShown()) {
            mRefreshlistener.onPullDowntoRefresh();
        } else if(mPullToRefreshListView.isRefreshing()){
            mRefreshlistener.onLastItemtoRefresh();
        }
    }

    


    public PullToRefreshListView getmPullToRefreshListView() {
        return mPullToRefreshListView;
    }

    public void setmPullToRefreshListView(
            PullToRefreshListView mPullToRefreshListView) {
        // Only the field changes; this object stays registered as the listener on the previous
        // view.
        this.mPullToRefreshListView = mPullToRefreshListView;
    }

    @Override
    public void onLastItemVisible() {
        // The mode set here is not restored anywhere in this class, so later pulls run in manual
        // refresh mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        mPullToRefreshListView.setRefreshing();
    }
    
    /** 刷新回调接口 */
    public interface Refreshlistener{
        public void onPullDowntoRefresh();
        public void onLastItemtoRefresh();
    }

}
