/*
 * Shows a paged friends list from the server, with two fragments stacked in the same container.
 * Two tabs and a search action switch between the list, the wardmate fragment and the find-friend
 * fragment. initData builds the views, adds both fragments hidden and loads the first page of 20.
 * Paging runs through setupListView. A header refresh reloads from 0 and clears the list. A footer
 * refresh appends from users.size(). Reaching the last item triggers a refresh while users.size()
 * is below the totalCount from the last response. Search is delegated to FindFriendFragment, and
 * dismissing a dialog cancels all pending requests.
 */
package com.welrenia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.UserAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.User;
import com.welrenia.fragment.FindFriendFragment;
import com.welrenia.fragment.WardmateFragment;
import com.welrenia.util.CharacterParser;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 疾病同伴界面显示精确查询、寻找好友
 *
 */
public class DiseaseFriendActivity extends BaseActivity implements
        DialogInterface.OnDismissListener, TextWatcher,
        TextView.OnEditorActionListener {

    /**
     * 查询好友的界面
     */
    private final String TAG = DiseaseFriendActivity.class.getSimpleName();

    /**
     * 主界面的布局
     */
    private PullToRefreshListView friendListView;

    /**
     * 寻找用户的适配器
     */
    private UserAdapter friendAdapter;

    /**
     * Shared with friendAdapter, so it is cleared and extended in place and the adapter is then
     * notified.
     */
    private List<User> users;

    public EditText searchEditText;

    private CharacterParser instance;

    private final String titleText = "同病寻友";

    private TextView publicTab;

    private TextView asMeTab;

    private final String backText = "返回";

    private PKMApplication app = null;

    private TextView searchTextView;

    /**
     * The total reported by the last successful response; while it is 0 the last-item listener
     * never starts another page.
     */
    private int totalCount = 0;

    /**
     * 同病寻友和寻找好友的Fragment
     */
    private WardmateFragment wardmateFragment;

    private FindFriendFragment findFriendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onStart() {
        ((PKMApplication) getApplication()).addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {
        addContentLayout(R.layout.activity_disease_friend);
        configureTopBar(titleText, getTopBarTitleColor(), 0, 0, backText,
                getTopBarLeftRightColor(), 0, View.GONE, null, 0, 0,
                View.GONE, null, 0, 0);

        publicTab = (TextView) findContentView(R.id.diseasefriend_public);
        asMeTab = (TextView) findContentView(R.id.diseasefriend_asme);
        searchEditText = (EditText) findContentView(R.id.diseasefriend_searchEditView);
        searchTextView = (TextView) findContentView(R.id.diseasefriend_searchTextView);
        // This activity is the editor-action listener, the text watcher (whose three callbacks do
        // nothing) and the click listener for the search button.
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);
        searchTextView.setOnClickListener(this);
        friendListView = (PullToRefreshListView) findContentView(R.id.diseasefriend_pullToRefreshListView);
        users = new ArrayList<User>();
        friendAdapter = new UserAdapter(this, users,
                R.layout.item_findfriendslist);
        friendListView.setAdapter(friendAdapter);
        // MANUAL_REFRESH_ONLY stops the user's pull gestures during loading; each response sets
        // the mode back to PULL_FROM_START.
        friendListView.setMode(Mode.MANUAL_REFRESH_ONLY);

        setupListView();

        app = (PKMApplication) getApplication();
        instance = CharacterParser.getInstance();
        publicTab.setOnClickListener(this);
        asMeTab.setOnClickListener(this);
        // Both fragments must exist before any tab click or search, because those paths show and
        // hide them without null checks.
        addFragments();


        showProgressBar();
        // The first page starts at 0 with a limit of 20, and refresh is true so the list is
        // cleared first.
        loadFriends(0, 20, true);
    }

    /**
     * 同病寻他、寻找病友的切换
     *
     */
    private void addFragments() {
        wardmateFragment = new WardmateFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments go into the same container and are hidden in one transaction, so the
        // friends list is what shows at first.
        transaction.add(R.id.diseasefriend_framgent, wardmateFragment);
        transaction.hide(wardmateFragment);

        findFriendFragment = new FindFriendFragment();
        transaction.add(R.id.diseasefriend_framgent, findFriendFragment);
        transaction.hide(findFriendFragment);

        transaction.commit();
    }

    /**
     * 刷新、添加界面
     *
     */
    private void setupListView() {
        friendListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The header refreshes from 0. The footer appends from the current size:
                        // with 20 users loaded, it requests start 20, limit 20.
                        if (friendListView.isHeaderShown()) {
                            loadFriends(0, 20, true);
                        } else if (friendListView.isFooterShown()) {
                            loadFriends(users.size(), 20, false);
                        }
                    }
                });
        friendListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // For example, 40 users loaded and a totalCount of 45 trigger another
                        // page; at 45 nothing happens.
                        if (users.size() < totalCount) {
                            friendListView
                                    .setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                            friendListView.setRefreshing();
                        }
                    }
                });

    }

    /**
     * 请求网络，返回信息
     *
     * @param start   起始位置
     * @param limit   每页数量
     * @param refresh 是否先清空原有列表
     */
    private void loadFriends(int start, int limit, final boolean refresh) {

        app.getDiseases();

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // start and limit are sent as decimal strings.
        params.add(new BasicNameValuePair("start", new StringBuilder().append(start).toString()));
        params.add(new BasicNameValuePair("limit", new StringBuilder().append(limit).toString()));
        final ResultService[] requestRef = new ResultService[1];
        ResultService request = new ResultService(
                new BaseService.ServiceCallback() {

                    @Override
                    public void onError() {
                        hideProgressBar();
                        friendListView.onRefreshComplete();
                        getPendingRequests().remove(requestRef[0]);
                        // Restores pull-from-start so the user can pull down again after a
                        // failure.
                        friendListView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        PKMApplication.showToast("网络连接异常！", getApplicationContext());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        getPendingRequests().remove(requestRef[0]);

                        ResultDataBean result = (ResultDataBean) object;

                        friendListView.onRefreshComplete();
                        friendListView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        if (result.getReturn_code() == 0) {
                            // Clearing happens only on success, so a failed refresh keeps the old
                            // list.
                            if (refresh) {
                                users.clear();
                                friendAdapter.notifyDataSetChanged();
                            }

                            // Updated on every successful page; it controls whether the last-item
                            // listener asks for more.
                            totalCount = result.getCount();

                            // A null or empty user list adds nothing to users.
                            if (result.getUserInfoList() != null
                                    && result.getUserInfoList().size() > 0) {
                                users.addAll(result.getUserInfoList());
                                friendAdapter.notifyDataSetChanged();
                            }
                        } else if (result.getReturn_code() == -1) {
                            PKMApplication.showErrorDialog(
                                    DiseaseFriendActivity.this,
                                    result.getReturn_message());
                        }

                        // The progress bar is hidden only after the list has been updated.
                        hideProgressBar();
                    }
                },
                "/user/user_getFriends",
                NetworkRequest.HttpMethod.POST, params);
        requestRef[0] = request;
        request.execute();
        getPendingRequests().add(request);
    }

    /**
     * 关键字查询的实现
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // 隐藏点击确认前的键盘
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Closes the soft keyboard for the focused window before the search runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            LogUtil.debug(TAG, "进行搜索操作");
            searchUsers();
        }
        // Returning false leaves the editor action unconsumed.
        return false;
    }

    /**
     * 跳转的实现
     */
    private void searchUsers() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Shows the find-friend fragment, hides the wardmate fragment and the list, and clears
        // both tab highlights, since neither tab is active during a search.
        transaction.show(findFriendFragment);
        transaction.hide(wardmateFragment);
        transaction.commit();
        // The search itself runs in FindFriendFragment, starting at 0 with 20 results and a
        // refresh.
        findFriendFragment.searchUsers(0, 20,
                true);
        friendListView.setVisibility(View.INVISIBLE);
        publicTab.setBackgroundResource(R.drawable.no_picture);
        asMeTab.setBackgroundResource(R.drawable.no_picture);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing any dialog this activity listens to cancels every request in the pending
        // list, including friend pages.
        cancelRequests();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A transaction is begun on every click, but only the two tab cases commit it.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            //同病寻友
            case R.id.diseasefriend_public: {

                // The public tab is highlighted, both fragments are hidden and the friends list is
                // shown again.
                publicTab.setBackgroundResource(R.drawable.collect_tab_background);
                asMeTab.setBackgroundResource(R.drawable.no_picture);
                transaction.hide(wardmateFragment);
                transaction.hide(findFriendFragment);
                transaction.commit();
                friendListView.setVisibility(View.VISIBLE);
            }
            break;

            //寻找病友
            case R.id.diseasefriend_asme: {

                // The wardmate tab is highlighted and its fragment shown over a hidden list;
                // refreshIfFirst is called each time this tab is chosen.
                publicTab.setBackgroundResource(R.drawable.no_picture);
                asMeTab.setBackgroundResource(R.drawable.collect_tab_background);
                transaction.show(wardmateFragment);
                transaction.hide(findFriendFragment);
                transaction.commit();
                friendListView.setVisibility(View.INVISIBLE);
                wardmateFragment.refreshIfFirst();
                break;
            }

            // The search button takes the same path as the keyboard search action.
            case R.id.diseasefriend_searchTextView:
                searchUsers();
                break;

            default:
                break;
        }

    }

    @Override
    public void onLeaveScreen() {

    }

	/* 友盟统计 */

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the Umeng page record for TAG before pausing session tracking.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the Umeng page record for TAG after resuming session tracking.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

}
