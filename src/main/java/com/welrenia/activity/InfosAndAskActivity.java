/*
 * Shows the current user's saved items on the first page of a two-page pager and lets a long press
 * remove one. Items load in pages of 20 from the user/user_getSaves endpoint, and removal goes
 * through user/user_deleteSave. initData builds both pages, wires the pull-to-refresh list and
 * issues the first load. After that, the list's refresh and last-item listeners call
 * loadMyCollects again, either from offset 0 after clearing or from the current item count.
 * infosData is shared by the adapter, the click handlers and the network callbacks, and each
 * change to it in this class is followed by notifyDataSetChanged; noMoreData stops automatic
 * loading once an empty page comes back.
 */
package com.welrenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.InfosAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Infos;
import com.welrenia.view.NoScrollViewPager;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 我的收藏活动
 *
 */
public class InfosAndAskActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Used both as the analytics page name and as a bundle key when opening the detail screen.
     */
    private final String tag = InfosAndAskActivity.class.getSimpleName();
    private PKMApplication application;
    private PullToRefreshListView collectListView;
    private PullToRefreshListView askListView;
    private NoScrollViewPager collectPager;
    private List<Infos> infosList;
    private InfosAdapter infosAdapter;
    private ArrayList<Infos> infosData;
    /**
     * Set true when a load returns an empty list and cleared on a pull-down refresh; while true,
     * reaching the last row starts no further load.
     */
    private boolean noMoreData;
    private final String collectTitle = "我的收藏";
    private final String backTitle = "返回";
    /**
     * Written by the long-click handler and read by deleteConfirmListener when the dialog is
     * confirmed; it is not cleared afterward.
     */
    private Infos selectedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // Registers this activity with the application object before the framework's onStart runs.
        PKMApplication app = (PKMApplication) getApplication();
        app.addActivity(this);
        super.onStart();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false leaves every touch unconsumed, so scrolling, clicks and pull gestures
        // still reach the list views.
        return false;
    }

    @Override
    public void initData() {
        // The content layout must be added first, because findContentView below looks views up
        // inside it.
        addContentLayout(R.layout.activity_collect);
        configureTopBar(collectTitle, this.getTopBarTitleColor(), 0, 0, backTitle,
                this.getTopBarLeftRightColor(), 0, 8, null,
                0, 0, 8, null,
                0, 0);
        collectPager = (NoScrollViewPager) findContentView(R.id.collect_viewpager);
        application = (PKMApplication) getApplication();
        List<View> listViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Both pages inflate the same layout, so each holds its own view with id
        // pullToRefreshListView, which is why the lists are looked up from each page's root rather
        // than from the activity.
        View collect = inflater.inflate(R.layout.listview, null);
        View ask = inflater.inflate(R.layout.listview, null);
        listViews.add(collect);
        listViews.add(ask);
        // The progress bar is hidden when a load or cancel request answers.
        showProgressBar();
        // collapseView and initAskList assign collectListView and askListView; the setMode and
        // listener calls below dereference both, so these two calls must stay ahead of them.
        collapseView(collect);
        initAskList(ask);
        collectPager.setAdapter(new MyPagerAdapter(listViews));
        collectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        askListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        collectListView.getRootView().setOnTouchListener(this);
        askListView.getRootView().setOnTouchListener(this);
        ((ListView) collectListView.getRefreshableView()).setOnTouchListener(this);
        ((ListView) askListView.getRefreshableView()).setOnTouchListener(this);
        // First page: offset 0, up to 20 items, appended to the still-empty infosData.
        loadMyCollects(0, 20);
        ((ListView) collectListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first data row arrives as position 1, so the position is shifted down by one
                // to index infosData; row 1 maps to infosData.get(0).
                Infos infos = infosData.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", infos);
                // The detail activity receives the item as a Serializable under "info", plus an
                // integer keyed by this class's simple name.
                bundle.putInt(tag, 1004);
                Intent intent = new Intent();
                intent.setClass(InfosAndAskActivity.this, infosDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ((ListView) collectListView.getRefreshableView()).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is shown before selectedInfo is set, which still works because the
                // confirm listener only runs later when the user presses the button.
                PKMApplication.showTitledDialogWithListener(InfosAndAskActivity.this, "删除后将不会在此列表出现，确定要取消收藏吗？",
                        InfosAndAskActivity.this.deleteConfirmListener, "提醒");
                selectedInfo = infosData.get(position - 1);
                return true; // does not trigger onItemClick
            }
        });
    }


    /**
     * Ignores which button was pressed, so whatever button the dialog binds to this listener
     * starts the cancel.
     */
    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            cancelCollect(selectedInfo);
        }
    };

    /**
     * Sends userId, type "1" (the same type used to load this list) and the item id. On return
     * code 0 the item is dropped from the local list instead of reloading from the server.
     */
    private void cancelCollect(final Infos info) {
        showProgressBar();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair userIdParam = new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId()));
        BasicNameValuePair typeParam = new BasicNameValuePair("type", "1");
        BasicNameValuePair infoIdParam = new BasicNameValuePair("newsOrAskId", info.getInfoId());
        params.add(userIdParam);
        params.add(typeParam);
        params.add(infoIdParam);
        ResultService service = new ResultService(new BaseService.ServiceCallback() {

            @Override
            public void onError() {
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object resultObj) {
                hideProgressBar();
                // The analytics event is recorded for every answer reaching onSuccess, whether or
                // not the return code is 0.
                MobclickAgent.onEvent(getApplicationContext(), "DeleteMyCollect");
                ResultDataBean result = (ResultDataBean) resultObj;
                if (result.getReturn_code() == 0) { // modify success
                    PKMApplication.showToast("取消收藏成功", getApplicationContext());
                    for (int i = 0; i < infosData.size(); i++) {
                        // Removes every entry with a matching id. The i-- re-checks the slot that
                        // the next element shifts into: for ids [a,b,b,c] and target b, removing
                        // at 1 moves the second b to 1, and i returns to 1 to remove it too.
                        if (infosData.get(i).getInfoId().equals(info.getInfoId())) {
                            infosData.remove(i);
                            i--;
                        }
                    }
                    infosAdapter.notifyDataSetChanged();
                } else {
                    PKMApplication.showToast("取消收藏失败", getApplicationContext());
                }
            }
        }, "user/user_deleteSave", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    /**
     * Queries the same endpoint with type "2". On success it only shows the server's message when
     * the return code is non-zero and leaves infosData untouched; it resets collectListView's
     * refresh state.
     */
    private void loadMyAsks(int start, int limit) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair userIdParam = new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId()));
        BasicNameValuePair typeParam = new BasicNameValuePair("type", "2");
        BasicNameValuePair startParam = new BasicNameValuePair("start", String.valueOf(start));
        BasicNameValuePair limitParam = new BasicNameValuePair("limit", String.valueOf(limit));
        params.add(userIdParam);
        params.add(typeParam);
        params.add(startParam);
        params.add(limitParam);
        ResultService service = new ResultService(new BaseService.ServiceCallback() {

            @Override
            public void onError() {
                collectListView.onRefreshComplete();
                collectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }

            @Override
            public void onSuccess(Object resultObj) {
                collectListView.onRefreshComplete();
                collectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                hideProgressBar();
                ResultDataBean result = (ResultDataBean) resultObj;
                if (result.getReturn_code() != 0) {
                    PKMApplication.showToast(result.getReturn_message(), getApplicationContext());
                }
            }
        }, "user/user_getSaves", NetworkRequest.HttpMethod.POST, params);
        service.execute();

    }

    /**
     * start is an item offset and limit the page size; results are appended, never replacing
     * existing items.
     */
    private void loadMyCollects(int start, int limit) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair userIdParam = new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId()));
        BasicNameValuePair startParam = new BasicNameValuePair("start", String.valueOf(start));
        BasicNameValuePair typeParam = new BasicNameValuePair("type", "1");
        BasicNameValuePair limitParam = new BasicNameValuePair("limit", String.valueOf(limit));
        params.add(userIdParam);
        params.add(startParam);
        params.add(typeParam);
        params.add(limitParam);
        ResultService service = new ResultService(new BaseService.ServiceCallback() {

            @Override
            public void onError() {
                // Every answer must end the refresh and restore PULL_FROM_START, because
                // onLastItemVisible switches to MANUAL_REFRESH_ONLY before starting a load.
                collectListView.onRefreshComplete();
                collectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                hideProgressBar();
            }

            @Override
            public void onSuccess(Object resultObj) {
                collectListView.onRefreshComplete();
                collectListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                hideProgressBar();
                ResultDataBean result = (ResultDataBean) resultObj;
                if (result.getReturn_code() == 0) {
                    List<Infos> infoList = result.getInfoList();
                    // A null list leaves the data and noMoreData unchanged, while an empty list
                    // marks the end of the saved items.
                    if (infoList != null) {
                        if (infoList.size() > 0) {
                            // Appending is why a pull-down refresh clears infosData first;
                            // otherwise the first page would be added twice.
                            infosData.addAll(infoList);
                        } else {
                            noMoreData = true;
                        }
                        infosAdapter.notifyDataSetChanged();
                    }
                } else {
                    PKMApplication.showToast("获取医讯收藏失败", getApplicationContext());
                }
            }
        }, "user/user_getSaves", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    @Override
    public void onLeaveScreen() {

    }

    /**
     * Keys each page by its view, so isViewFromObject is an identity check and the list index
     * equals the pager position.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public List<View> views;


        public MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the view stored at that position from the pager when the page is dropped.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Adds the page's view at child index 0 and returns the same view as the page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state across recreation.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    /**
     * Creates infosData and hands the same list to the adapter, so later appends and removals show
     * after notifyDataSetChanged; this must run before any load, since the load callbacks append
     * to infosData.
     */
    private void collapseView(View view) {
        collectListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        infosData = new ArrayList<Infos>();
        infosAdapter = new InfosAdapter(infosData, this);
        collectListView.setAdapter(infosAdapter);
        collectListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down clears the list, resets noMoreData and reloads from 0. Pull-up uses
                // the current count as the offset: with 40 items loaded it calls
                // loadMyCollects(40, 20).
                if (collectListView.isHeaderShown()) {
                    infosData.clear();
                    infosAdapter.notifyDataSetChanged();
                    noMoreData = false;
                    loadMyCollects(0, 20);

                } else if (collectListView.isFooterShown()) {
                    loadMyCollects(infosData.size(), 20);
                }
            }
        });
        collectListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!noMoreData) {
                    // Switches to manual refresh and starts a refresh programmatically; the load
                    // callbacks put the mode back to PULL_FROM_START.
                    collectListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    collectListView.setRefreshing();
                }

            }
        });

    }

    private void initAskList(View view) {
        // Only looks up the second page's list; no adapter or listeners are attached here.
        askListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are named with tag and paired with the calls in onPause.
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

}
