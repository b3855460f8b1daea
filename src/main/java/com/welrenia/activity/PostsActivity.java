/*
 * Shows the post-bar screen with two tabs: a grid of the user's post bars with a hot-topics
 * fragment above it, and a public square held in a PublicpostFragment. initData builds the views,
 * starts the hot-bar request and registers a broadcast receiver. onResume reloads the bar list
 * from the server when its size differs from the application's disease list. Each successful bar
 * load sends the bar ids to JPush as tags through aliasHandler, which retries a timed-out call
 * after 60 seconds. currentTab, showAll and publicPostFragment are shared by the tab clicks, the
 * top-bar buttons and onActivityResult, and the active tab survives recreation through the
 * saved-state flag read in onCreate.
 */
package com.welrenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welrenia.adapter.PostBarAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.HotBars;
import com.welrenia.bean.Post;
import com.welrenia.bean.PostBar;
import com.welrenia.db.PushManager;
import com.welrenia.fragment.HotPostFragment;
import com.welrenia.fragment.PublicpostFragment;
import com.welrenia.util.LogUtil;
import com.welrenia.util.PatUtils;
import com.welrenia.view.MyGridView;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帖吧
 */
public class PostsActivity extends BaseActivity
{
    private final String TAG = PostsActivity.class.getSimpleName();
    // 点击发帖的响应
    public static final int REQUEST_CREATE_POST = 10043;
    /**
     * Last bar-list request; its callbacks use this field to remove it from the pending-request
     * set.
     */
    private ResultService request = null;
    private LinearLayout emptyView = null;
    private TextView publicPostTab = null;
    private TextView postBarTab = null;
    private MyGridView gridView;
    private PostBarAdapter adapter;
    private List<PostBar> postBars;
    private PushManager pushManager;
    /**
     * 1 while the post-bar tab is active and 0 while the public square is; onRight2Click and
     * onSaveInstanceState branch on it.
     */
    private int currentTab = 1;
    // 是否正在显示所有人的帖子
    private boolean showAll = false;
    private PKMApplication app;
    /**
     * What-code for aliasHandler; sent after each bar load and on a JPush timeout retry, and
     * cleared in onDestroy.
     */
    private final static int MSG_SET_ALIAS = 1002;
    private PostActionReceiver postReceiver;
    /**
     * Broadcast action PostActionReceiver listens for; every match only redraws the bar grid.
     */
    public final static String ACTION_POST = "postAction";
    private FrameLayout hotPostContainer;
    private HotPostFragment hotPostFragment;
    /**
     * Opened when loadHotBars starts and committed only when the hot-bar reply arrives.
     */
    private FragmentTransaction fragmentTransaction;
    private Bundle args;
    /**
     * Saved-state key; its value is true when the public square was the active tab at save time.
     */
    private static String KEY_RESTORE_FLAG = "isbreak";
    /**
     * Restored value of that flag; when true, initData reopens the public square and
     * onActivityResult stops forwarding 10035 results to the fragment.
     */
    private boolean crashed;
    private PublicpostFragment publicPostFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // 这里也可以拿到数据
        // On a fresh start the bundle is null and crashed stays false.
        if (savedInstanceState != null) {
            crashed = savedInstanceState.getBoolean(KEY_RESTORE_FLAG, false);
            Log.d(TAG, "已经崩溃了");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reset to false by initData; onLeaveScreen finishes the activity only while it is true.
     */
    private boolean returnToHome = false;

    @Override
    protected void onStart() {
        ((PKMApplication) getApplication()).addActivity(this);
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Relies on app, adapter, postBars and emptyView having been set by initData. Bars are
        // refetched whenever their count differs from the application's disease list: 2 bars
        // against 3 diseases triggers loadPostBars, while equal counts only handle the empty hint
        // and hide the progress bar.
        if (app.isLoggedIn()) {
            adapter.notifyDataSetChanged();
        }
        if (postBars.size() != app.getDiseases().size()) {
            loadPostBars();
        } else {
            if (app.getDiseases().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        startActivityWithJson(null, ChooseDiseaseActivity.class);
                    }
                });
            }
            hideProgressBar();
        }
        super.onResume();
        Log.d(TAG, "onResume_p");
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * 初始化空间以及数据
     */
    @Override
    public void initData() {
        // 初始化顶部信息
        loadHotBars();
        // 获得推送的对象
        pushManager = new PushManager(getApplicationContext());
        // 设置页面样式；
        this.addContentLayout(R.layout.activity_posts);
        // 注册收到推送帖子的广播
        registerPushReceiver();
        getIntent();
        // 返回主页面的标志位
        returnToHome = false;

        // The hot-bar request is already under way at this point; its reply uses hotPostFragment,
        // created just below, and the container found here.
        emptyView = (LinearLayout) findContentView(R.id.posts_havenone_message);
        gridView = (MyGridView) findContentView(R.id.posts_pullToRefreshListView);
        // 热帖显示页面
        hotPostFragment = new HotPostFragment(this);
        // 热帖显示显示布局
        hotPostContainer = (FrameLayout) findContentView(R.id.f_hotpost_list_frameLayout);
        // 组件的监听器;
        postBarTab = (TextView) findContentView(R.id.postlist_postbar);
        publicPostTab = (TextView) findContentView(R.id.postlist_publicpost);
        publicPostTab.setOnClickListener(this);
        postBarTab.setOnClickListener(this);
        // The adapter shows this same list object, so loadPostBars refills it in place and calls
        // notifyDataSetChanged instead of replacing it.
        postBars = new ArrayList<PostBar>();
        adapter = new PostBarAdapter(this, postBars, R.layout.adapter_postbar);
        gridView.setAdapter(adapter);
        adapter.setPushManager(pushManager);
        app = (PKMApplication) getApplication();
        getTopBar().getRight1TextView().setText("权威");
        // 恢复时若之前在交流广场，则重新显示交流广场
        if (crashed) {
            // Restored with the public square active: put in a new PublicpostFragment and restore
            // that tab's highlight, top-bar buttons and currentTab 0.
            createPublicPostFragment();
            postBarTab.setBackgroundResource(R.drawable.no_picture);
            publicPostTab.setBackgroundResource(R.drawable.collect_tab_background);
            // 修改导航栏按钮
            getTopBar().getRight2TextView().setText("添加");
            getTopBar().getRight1TextView().setVisibility(View.VISIBLE);
            hotPostContainer.setVisibility(View.INVISIBLE);
            currentTab = 0;
            showAll = false;
        } else {
            // Default case: the post-bar tab is active and the add-disease button is shown.
            publicPostTab.setBackgroundResource(R.drawable.no_picture);
            postBarTab.setBackgroundResource(R.drawable.collect_tab_background);
            getTopBar().getRight2TextView().setText("添加病种");
            getTopBar().getRight1TextView().setVisibility(View.INVISIBLE);
            // 恢复时系统重建的交流广场不保留隐藏状态，需重新隐藏
            publicPostFragment = (PublicpostFragment) getSupportFragmentManager().findFragmentById(R.id.postlist_looklook);
            // Null on a fresh start, since nothing has been added to postlist_looklook yet.
            if (publicPostFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(publicPostFragment).commit();
            }
        }
        // Stays visible until loadPostBars answers or onResume finds the counts already equal.
        showProgressBar();
    }

    /**
     * Posts the current user id to the bar-list endpoint; the request sits in the pending set
     * until either callback removes it.
     */
    private void loadPostBars() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", new StringBuilder(
                String.valueOf(PKMApplication.getCurrentUserId())).toString()));
        request = new ResultService(new ServiceCallback()
        {
            @Override
            public void onError() {
                hideProgressBar();
                getPendingRequests().remove(request);
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }

            @Override
            public void onSuccess(Object obj) {
                getPendingRequests().remove(request);
                hideProgressBar();
                ResultDataBean resultData = (ResultDataBean) obj;
                // Return code 0 means success; any other code shows the server's message and
                // leaves the current bars untouched.
                if (resultData.getReturn_code() == 0) {
                    postBars.clear();
                    if (resultData.getPostBarList() != null) {
                        // The bar with id 7892 is moved to the front; see sortPostBars.
                        List<PostBar> bars =
                                sortPostBars(resultData.getPostBarList());
                        postBars.addAll(bars);
                    }
                    // Tags are built from postBars, so the alias message is sent only after the
                    // list has been refilled.
                    aliasHandler.sendEmptyMessage(MSG_SET_ALIAS);
                    adapter.notifyDataSetChanged();
                    // With no bars the hint is shown, and tapping it opens ChooseDiseaseActivity.
                    if (postBars.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) {
                                startActivityWithJson(null,
                                        ChooseDiseaseActivity.class);
                            }
                        });
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    // 处理成功的情况
                } else {
                    PKMApplication.showMessage(PostsActivity.this, resultData.getReturn_message());
                }
            }
        }, "/post/post_getPostBarList", HttpMethod.POST, params);
        request.execute();
        // Added after execute; each callback removes it again.
        getPendingRequests().add(request);
    }

    /**
     * Always builds a new fragment and replaces whatever sits in postlist_looklook, so the
     * previously held fragment is discarded.
     */
    private void createPublicPostFragment() {
        publicPostFragment = new PublicpostFragment();
        LogUtil.debug(TAG, "Fragment重新创建！");
        // 添加到布局文件
        FragmentTransaction trans =
                this.getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.postlist_looklook, publicPostFragment);
        trans.commit();
    }

    @Override
    public void onRight2Click() {
        super.onRight2Click();
        // On the post-bar tab the button adds diseases; on the public square it opens
        // AddDiaryActivity in post-creation mode with postBarId 7891, and the result comes back
        // under REQUEST_CREATE_POST.
        if (currentTab == 1) {
            startActivityWithJson(null, ChooseDiseaseActivity.class);
        } else {
            // 点击发表新帖
            Intent intent = new Intent();
            intent.putExtra("is_createpost", true);
            intent.putExtra("postBarId", 7891);
            intent.setClass(this, AddDiaryActivity.class);
            startActivityForResult(intent, REQUEST_CREATE_POST);
        }
    }

    // 用来处理发帖和更具个人发帖量修改UI的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 修改发帖后返回至该页面 背景颜色
                case 1038:
                    Log.d(TAG, "从帖子列表返回");
                    break;
                case 10035:
                    // 10035 results are for the public square and are dropped while no fragment
                    // exists.
                    if (publicPostFragment != null) {
                        // 获得赞和回复的数量标志
                        int zanNumber = data.getIntExtra("zancout_flag", 0);
                        int replayNumber = data.getIntExtra("replaycount_flag", 0);
                        int postId = data.getIntExtra("post_id", -1);
                        // A post_id extra other than the default -1 removes that post from the
                        // fragment's list; otherwise the result is forwarded only if the screen
                        // was not restored with the public square active.
                        if (postId != -1) {
                            // 在帖子详情里面本身，则不需要刷新数据
                            publicPostFragment.removePost(postId);
                        } else {
                            LogUtil.debug(TAG, "zannumber=" + zanNumber
                                    + " " + "replynumber =" + replayNumber);
                            if (!crashed) {
                                publicPostFragment.onActivityResult(requestCode,
                                        resultCode, data);
                            }
                        }
                    }
                    break;
                case REQUEST_CREATE_POST:
                    // Hands the created Post to the fragment, then continues into default, which
                    // only breaks.
                    Post post = (Post) data.getSerializableExtra("postinfo_flag");
                    publicPostFragment.onPostChanged(post);
                default:
                    break;
            }
        }
    }

    /**
     * tab点击后的内容切换
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // One transaction serves both tabs; it is committed only when a show or hide has been
        // queued on it.
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            // Post-bar tab: show hot topics, hide the public square if it exists, and switch the
            // top bar to the add-disease button.
            case R.id.postlist_postbar:
                LogUtil.debug(TAG, "与我相关");
                hotPostContainer.setVisibility(View.VISIBLE);
                publicPostTab.setBackgroundResource(R.drawable.no_picture);
                postBarTab.setBackgroundResource(R.drawable.collect_tab_background);
                if (publicPostFragment != null) {
                    trans.hide(publicPostFragment);
                    trans.commit();
                }
                currentTab = 1;
                getTopBar().getRight2TextView().setText("添加病种");
                getTopBar().getRight1TextView().setVisibility(View.INVISIBLE);
                break;
            case R.id.postlist_publicpost:
                LogUtil.debug(TAG, "交流广场");
                hotPostContainer.setVisibility(View.INVISIBLE);
                postBarTab.setBackgroundResource(R.drawable.no_picture);
                publicPostTab.setBackgroundResource(R.drawable.collect_tab_background);

                // If the list had been switched to all posts, a fresh fragment replaces it;
                // otherwise the existing one is shown again or created on first use. Either way
                // showAll ends false and the label resets to 权威.
                if (showAll) {
                    createPublicPostFragment();
                } else {
                    if (publicPostFragment == null) {
                        createPublicPostFragment();
                    } else {
                        trans.show(publicPostFragment);
                        trans.commit();
                    }
                }
                currentTab = 0;
                showAll = false;
                getTopBar().getRight1TextView().setText("权威");
                getTopBar().getRight2TextView().setText("添加");
                getTopBar().getRight1TextView().setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * 点击权威，显示全部人帖子
     * 
     * @see com.welrenia.baseactivity.BaseActivity#onRight1Click()
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Toggles showAll and its label: 全部 while showAll is true, 权威 while false. Expects
        // publicPostFragment to be set; the button is made visible only on paths that create or
        // show that fragment.
        if (!showAll) {
            getTopBar().getRight1TextView().setText("全部");
            showAll = true;
        } else {
            getTopBar().getRight1TextView().setText("权威");
            showAll = false;
        }
        // 加载显示
        BaseActivity.showLoading(this);
        // 更新列表
        publicPostFragment.reloadPosts(showAll);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores true only when the public square is the active tab; onCreate reads it back into
        // crashed.
        outState.putBoolean(KEY_RESTORE_FLAG, currentTab == 0);
        super.onSaveInstanceState(outState);
    }

    /**
     * 热门话题
     */
    public void loadHotBars() {
        // params stays empty: the hot-bar request is a GET with no arguments.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        fragmentTransaction =
                this.getSupportFragmentManager().beginTransaction();
        args = new Bundle();
        // 获得热帖的服务
        final ResultService[] request = new ResultService[1];
        request[0] = new ResultService(new ServiceCallback()
        {
            @Override
            public void onError() {
                getPendingRequests().remove(request[0]);
                LogUtil.debug(TAG, "加载失败！");
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }

            @Override
            public void onSuccess(Object obj) {
                getPendingRequests().remove(request[0]);
                ResultDataBean resultDataBean = (ResultDataBean) obj;
                ArrayList<HotBars> hotPosts = new ArrayList<HotBars>();
                List<HotBars> hotBars = resultDataBean.getHotBars();
                if (hotBars != null && hotBars.size() > 0) {
                    hotPosts.addAll(hotBars);
                    LogUtil.debug(TAG, "加载成功！");
                } else {
                    LogUtil.debug(TAG, "没有热帖");
                }

                // The fragment receives either the list under HOT_BARS_KEY or, when the server
                // sent none, a true NO_BARS_KEY flag.
                if (hotPosts != null && hotPosts.size() > 0) {
                    // 传输热帖的对象
                    args.putParcelableArrayList(HotPostFragment.HOT_BARS_KEY,
                            hotPosts);
                } else {
                    // 没有数据时放入标志位
                    args.putBoolean(HotPostFragment.NO_BARS_KEY, true);
                }

                hotPostFragment.setArguments(args);
                fragmentTransaction.replace(R.id.f_hotpost_list_frameLayout,
                        hotPostFragment);
                // commitAllowingStateLoss lets the replace go through even if the reply arrives
                // after the activity state was saved, where a plain commit would throw.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }, "post/post_getHotBars", HttpMethod.GET, params);
        request[0].execute();
        // Pending until answered, so a reply after onDestroy is cancelled with the others.
        getPendingRequests().add(request[0]);
    }

    /**
     * 注册收到推送后点击进入tabpostbar activity的receier
     */
    private void registerPushReceiver() {
        // Registered from initData and unregistered in onDestroy; the high priority places it
        // ahead of lower-priority receivers for ordered ACTION_POST broadcasts.
        postReceiver = new PostActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(ACTION_POST);
        registerReceiver(postReceiver, intentFilter);
    }

    // 接受推送的receiver
    class PostActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only redraws the grid from the current list; nothing is refetched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tag retry so the handler does not read postBars after destruction.
        aliasHandler.removeMessages(MSG_SET_ALIAS);
        unregisterReceiver(postReceiver);
    }

    @Override
    public void onLeaveScreen() {
        // Finishes with RESULT_OK only while returnToHome is set.
        if (returnToHome) {
            Intent intent = new Intent();
            intent.putExtra("吧主努力工作中,暂无活动!", false);
            Log.d(TAG, "返回主页面long");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause_p");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Stable partition: bars whose id equals 7892 come first, then all others, each group keeping
     * its input order. For example, ids [3, 7892, 5, 7892] become [7892, 7892, 3, 5].
     */
    private List<PostBar> sortPostBars(List<PostBar> postbar) {
        int pid = Integer.parseInt("7892");
        List<PostBar> result = new ArrayList<PostBar>();
        for (PostBar one : postbar) {
            if (one.getPostBarId() == pid) {
                result.add(one);
            }
        }
        for (PostBar one : postbar) {
            if (one.getPostBarId() != pid) {
                result.add(one);
            }
        }
        return result;
    }

    private final TagAliasCallback aliasCallback = new TagAliasCallback()
    {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 0 is success; 6002 is a timeout, retried after 60 seconds only if the network
            // is up; any other code is only logged.
            switch (code) {
                case 0:
                    // 建立成功
                    LogUtil.info(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    // 建立失败,进行重连
                    LogUtil.info(TAG, "Failed to set alias and tags due to timeout. "
                            + "Try again after 60s.");
                    if (PatUtils.isNetworkConnected(getApplicationContext())) {
                        // The retry carries the old tag set, but handleMessage does not read
                        // msg.obj and rebuilds the tags from the current postBars.
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, tags), 1000 * 60);
                    } else {
                        LogUtil.info(TAG, "No network");
                    }
                    break;
                default:
                    // 其他异常
                    String logs = "Failed with errorCode = " + code;
                    LogUtil.error(TAG, logs);
            }
        }

    };

    private Handler aliasHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Each non-zero bar id becomes one tag string; the LinkedHashSet drops
                    // duplicates and keeps bar order.
                    Set<String> tagSet = new LinkedHashSet<String>();
                    for (PostBar postBar : postBars) {
                        if (postBar.getPostBarId() != 0) {
                            tagSet.add(String.valueOf(postBar.getPostBarId()));
                        }
                    }
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet, aliasCallback);
                    break;
                default:
                    break;
            }
        }
    };

}
