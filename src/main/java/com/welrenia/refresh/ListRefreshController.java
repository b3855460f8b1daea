/*
 * Connects a PullToRefreshListView to a RefreshCallback. Pull gestures reach onRefresh, which
 * calls refresh for a header pull and loadMore for a footer pull. Reaching the last item switches
 * the view to manual refresh and marks it refreshing.
 */
package com.welrenia.refresh;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ListRefreshController implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView listView;

    private RefreshCallback callback;

    public ListRefreshController(PullToRefreshListView listView, RefreshCallback callback) {
        this.listView = listView;
        this.callback = callback;

        this.listView.setOnLastItemVisibleListener(this);
        this.listView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // isHeaderShown() is tested before isFooterShown(), so when both hold, refresh runs and loadMore does not.
        if (listView.isHeaderShown()) {
            callback.refresh();
        } else if (listView.isFooterShown()) {
            callback.loadMore();
        }
    }

    /**
     * Returns the current list view; it starts no refresh.
     */
    public PullToRefreshListView refresh() {
        return listView;
    }

    /**
     * Listeners stay on the view given to the constructor; this only changes which view onRefresh
     * and onLastItemVisible act on.
     */
    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onLastItemVisible() {
        // MANUAL_REFRESH_ONLY turns off pull gestures, leaving refreshes to code calls such as the
        // setRefreshing call below.
        listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        listView.setRefreshing();
    }

    public interface RefreshCallback {
        void loadMore();
        void refresh();
    }
}
