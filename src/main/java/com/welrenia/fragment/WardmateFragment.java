/*
 * Lists users who share the current user's diseases, as stored in the application object, in a
 * pull-to-refresh list fed by /user/user_getFriends. The host activity must be a
 * DiseaseFriendActivity. Each request is registered in the host's pending-request list and removed
 * from it when its callback runs. Paging goes on while fewer users are loaded than the total count
 * the server reports. With no diseases on record, no request is sent; the list is replaced by a
 * prompt that opens the disease search.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.DiseaseFriendActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchDiseaseActivity;
import com.welrenia.adapter.UserAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.welrenia.web.network.NetworkRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 病友会 显示用户已添加的疾病的所有病友, 寻友与我相同疾病的病友
 */
public class WardmateFragment extends BaseFragment implements OnClickListener {

    private final String TAG = WardmateFragment.class.getSimpleName();

    private View rootView;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private UserAdapter adapter;
    /**
     * Backing list shared with the adapter: a refresh clears it, and each successful page is
     * appended to it.
     */
    private List<User> users = new ArrayList<User>();
    private DiseaseFriendActivity activity;
    private PKMApplication app;

    /**
     * Total number of matching users as reported by the last successful response; the last-item
     * listener compares the loaded count against it.
     */
    private int totalCount;

    private RelativeLayout progressBar;

    /**
     * Guards refreshIfFirst so it loads only once until setFirstLoad(true) re-arms it.
     */
    private boolean firstLoad = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast throws if the fragment is attached to any other activity. The fragment relies
        // on the host for its pending-request list and for startActivityWithJson.
        this.activity = (DiseaseFriendActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wardmate, container,
                false);

        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.diseasefriend_pullToRefreshListView);
        adapter = new UserAdapter(activity, users, R.layout.item_findfriendslist);
        listView.setAdapter(adapter);

        progressBar = (RelativeLayout) rootView
                .findViewById(R.id.base_progressbar);

        app = (PKMApplication) activity.getApplication();

        // 没有疾病内容
        emptyView = (LinearLayout) rootView
                .findViewById(R.id.diseasefriend_havenone_message);
        // Tapping the no-disease prompt is handled by this fragment's onClick, which opens the
        // disease search.
        emptyView.setOnClickListener(this);

        setupListeners();

        return rootView;
    }

    @Override
    protected void lazyLoad() {
        // Unlike refreshIfFirst, this always loads the first page and does not touch firstLoad.
        showProgress();
        loadUsers(0, 20, true);
    }

    /**
     * Loads the first page only while firstLoad is true, then clears the flag so repeated calls do
     * nothing.
     */
    public void refreshIfFirst() {
        if (firstLoad) {
            showProgress();
            loadUsers(0, 20, true);
            firstLoad = false;
        }
    }

    private void setupListeners() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top reloads from offset 0 and replaces the list once the reply
                // arrives. A footer pull uses the current user count as the offset and appends.
                if (listView.isHeaderShown()) {
                    loadUsers(0, 20, true);
                } else if (listView.isFooterShown()) {
                    loadUsers(users.size(), 20, false);
                }
            }

        });

        // 为Listview注册最后一条可见监听器
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Triggers a footer load only while more users exist. With a total of 45, loads
                // start at 20 and then 40; after 45 users, 45 < 45 is false and paging stops.
                if (users.size() < totalCount) {
                    listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    listView.setRefreshing();
                }
            }
        });
    }

    /**
     * 加载病友
     * 
     * @param start index of the first user to load
     * @param limit number of users to load
     * @param isRefresh whether the current list is replaced
     */
    private void loadUsers(int start, int limit, final boolean isRefresh) {
        // The request is built from the diseases cached in the application object. An empty list
        // takes the else branch: no network call, and the no-disease prompt replaces the list.
        List<Disease> diseases = app.getDiseases();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (diseases.size() != 0) {
            emptyView.setVisibility(View.INVISIBLE);
            params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId()
                    + ""));
            // The key diseaseList is repeated once per disease; two diseases send two diseaseList
            // pairs.
            for (int i = 0; i < diseases.size(); i++) {
                params.add(new BasicNameValuePair("diseaseList", diseases.get(i)
                        .getDiseaseId() + ""));
            }
            params.add(new BasicNameValuePair("start", start + ""));
            params.add(new BasicNameValuePair("limit", limit + ""));

            // The callback has to refer to the service it belongs to, but that object exists only
            // after the constructor returns. The one-slot array is filled just after construction,
            // so the callback can remove that same object from the host's pending list.
            final ResultService[] serviceHolder = new ResultService[1];
            ResultService service = new ResultService(new BaseService.ServiceCallback() {

                @Override
                public void onError() {
                    hideProgress();
                    listView.onRefreshComplete();
                    activity.getPendingRequests().remove(serviceHolder[0]);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    PKMApplication.showToast("网络连接异常！", activity);
                }

                @Override
                public void onSuccess(Object result) {
                    activity.getPendingRequests().remove(serviceHolder[0]);
                    ResultDataBean resultBean = (ResultDataBean) result;
                    listView.onRefreshComplete();
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if (resultBean.getReturn_code() == 0) {
                        // The old list is cleared only once a successful reply arrives, so a
                        // failed refresh keeps the users already shown.
                        if (isRefresh) {
                            users.clear();
                            adapter.notifyDataSetChanged();
                        }
                        totalCount = resultBean.getCount();
                        if (resultBean.getUserInfoList() != null
                                && resultBean.getUserInfoList().size() > 0) {
                            users.addAll(resultBean.getUserInfoList());
                            adapter.notifyDataSetChanged();
                        }
                       
                    } else if (resultBean.getReturn_code() == -1) {
                        PKMApplication.showErrorDialog(activity,
                                resultBean.getReturn_message());
                    }
                    hideProgress();
                }
            }, "/user/user_getFriends", NetworkRequest.HttpMethod.POST,
                    params);
            serviceHolder[0] = service;
            service.execute();
            // Registered after execute(). The callbacks remove the same object from the host's
            // pending list when they run.
            activity.getPendingRequests().add(service);
        } else {
            hideProgress();
            listView.onRefreshComplete();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            emptyView.setVisibility(View.VISIBLE);
            // This hides the list, and only onResume shows it again, once diseases exist; that
            // path does not start a load.
            listView.setVisibility(View.INVISIBLE);
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.diseasefriend_havenone_message:
            activity.startActivityWithJson((String) null, SearchDiseaseActivity.class);
            break;
        }
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    // Umeng 统计信息
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

        // When diseases exist again, the prompt is swapped back for the list. Loading is left to
        // lazyLoad, refreshIfFirst or a pull.
        if (app.getDiseases().size() != 0) {
            emptyView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    // Umeng 统计信息
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

}
