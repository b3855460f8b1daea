/*
 * Shows the home page: a pull-to-refresh news list with a search bar header, a row of up to three
 * ads, a shortcut for asking a question and a scan button in the top bar. Once the views are
 * built, onActivityCreated calls loadNews for the first page. Later pages are loaded through the
 * list's refresh and last-item listeners. Every response appends to infoList, which the adapter
 * displays. The same response can refill the ad images, whose click listeners read the shared
 * advertisements list. The noMoreData flag stops automatic paging once the server returns an empty
 * page, and a pull from the top clears it again. Results from the activities this page starts
 * (question editor, scanner) arrive back in onActivityResult.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.CaptureActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchActivity;
import com.welrenia.activity.URLActivity;
import com.welrenia.activity.infosDetailActivity;
import com.welrenia.adapter.InfosAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.Advertisement;
import com.welrenia.bean.Infos;
import com.welrenia.db.UserInfoDao;
import com.welrenia.util.LogUtil;
import com.welrenia.view.TCircleIcon;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 首页
 */

public class TopFragment extends BaseFragment implements OnClickListener {

    public static final String TAG = TopFragment.class.getSimpleName();
    public static final String INFO_EXTRA_KEY = "info";

    /**
     * The single shared instance handed out by getInstance.
     */
    private static TopFragment instance = null;
    private PKMApplication app;

    private Activity activity;
    private View rootView;

    /**
     * Set by loadDimensions from dimension resources.
     */
    private float diseaseTextHeight;
    private float marginSmall;
    private int itemWidth;

    // View
    private TopBar topBar;

    private PullToRefreshListView listView;

    private InfosAdapter adapter;

    /**
     * Index into infoList of the last tapped news item, already shifted past the list headers.
     */
    private int selectedPosition;

    private LinearLayout html5Layout;

    private NetworkImageView adImage1;

    private NetworkImageView adImage2;

    private NetworkImageView adImage3;

    private View pushAskView;

    private TCircleIcon askIcon;

    private TextView askNameView;

    private TextView askContentView;

    private final String seekFriendLabel = "寻友";

    private final String shareLabel = "医享";

    private boolean showScanButton;

    /**
     * Not assigned anywhere in this class, so it stays null.
     */
    private Thread workerThread = null;

    private List<Infos> infoList = new ArrayList<Infos>();

    /**
     * The ad list from the most recent response that carried one; the three ad click listeners
     * index into it.
     */
    private List<Advertisement> advertisements;

    /**
     * Set when a response brings an empty or null news list. While true, reaching the last item no
     * longer triggers a load; a refresh from the top resets it.
     */
    private boolean noMoreData = false;

    // Image Loader
    private ImageLoader imageLoader = NetworkRequestManager.requireInstance()
            .getImageLoader();

    /**
     * 扫描点击
     */
    OnClickListener scanClickListener = new OnClickListener() {

        // Opens the scanner for a result; request code 2014 is the case onActivityResult reads the
        // "result" extra for.
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(activity, CaptureActivity.class);
            startActivityForResult(intent, 2014);
        }
    };

    // 首页广告点击事件
    public OnClickListener adClickListener1 = new OnClickListener() {

        // Opens the first ad in URLActivity, passing the Advertisement under the TAG key. This
        // listener is attached only when the response held at least one ad, so index 0 exists at
        // that time.
        @Override
        public void onClick(View v) {
            Intent intent2Url = new Intent();
            Bundle bundle2Url = new Bundle();
            Advertisement ad = advertisements.get(0);
            bundle2Url.putSerializable(TAG, ad);
            intent2Url.putExtras(bundle2Url);
            intent2Url.setClass(activity, URLActivity.class);
            startActivity(intent2Url);
        }
    };

    public OnClickListener adClickListener2 = new OnClickListener() {

        // Same as the first ad listener but for index 1; it is attached only in the two- and
        // three-ad cases.
        @Override
        public void onClick(View v) {
            Intent intent2Url = new Intent();
            Bundle bundle2Url = new Bundle();
            Advertisement ad = advertisements.get(1);
            bundle2Url.putSerializable(TAG, ad);
            intent2Url.putExtras(bundle2Url);
            intent2Url.setClass(activity, URLActivity.class);
            startActivity(intent2Url);
        }
    };

    public OnClickListener adClickListener3 = new OnClickListener() {

        // Same as the first ad listener but for index 2; it is attached only in the three-ad case.
        @Override
        public void onClick(View v) {
            Intent intent2Url = new Intent();
            Bundle bundle2Url = new Bundle();
            Advertisement ad = advertisements.get(2);
            bundle2Url.putSerializable(TAG, ad);
            intent2Url.putExtras(bundle2Url);
            intent2Url.setClass(activity, URLActivity.class);
            startActivity(intent2Url);
        }
    };

    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static TopFragment getInstance() {
        if (instance == null) {
            instance = new TopFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for building intents, the loading dialog and the DAO; every later lifecycle
        // method depends on this reference.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_top, container, false);
        // loadDimensions reads the screen width from app, so this assignment must come before that
        // call.
        app = (PKMApplication) activity.getApplication();
        topBar = (TopBar) findView(rootView, R.id.topfragment_topbar);

        loadDimensions();
        topBar.setTitleBackgroud(R.drawable.topfragment_app_logo);
        showScanButton = PKMApplication.shouldShowScan();

        // The scan button shows only when no UserInfoDao record exists for user id 0; otherwise
        // its slot is hidden but still takes up space. onResume runs the same check each time the
        // page comes back.
        if (UserInfoDao.getInstance(activity).queryByUserId(0).size() != 0) {
            topBar.getRight2layoutView().setVisibility(View.INVISIBLE);
        } else {
            topBar.setright2Backgroud(R.drawable.topfragment_scan);
            topBar.getRight2layoutView().setOnClickListener(scanClickListener);
            topBar.getRight2layoutView().setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list lives in the layout returned by onCreateView, so it can only be looked up from
        // here on, once getView() is non-null.
        listView = (PullToRefreshListView) getView().findViewById(
                R.id.ptrl_topfragment_info_pulltorefreshlistview);
        adapter = new InfosAdapter(infoList, activity);
        listView.setAdapter(adapter);

        // The list starts in pull-from-top mode. The last-item listener switches it to manual mode
        // for one load, and both load callbacks switch it back.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setEnabled(false);

        listView.setOnItemClickListener(itemClickListener);

        // Add Header view to ListView.
        View headerView = LayoutInflater.from(activity).inflate(
                R.layout.searchbar, null);
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);

        // Init Advertisement views.
        adImage1 = (NetworkImageView) getView().findViewById(
                R.id.iv_ad_1imageview);
        adImage2 = (NetworkImageView) getView().findViewById(
                R.id.iv_ad_2_imageview);
        adImage3 = (NetworkImageView) getView().findViewById(
                R.id.iv_ad_3_imageview);

        // Empties the list and the end-of-data flag before the first page, so a second call to
        // onActivityCreated starts from an empty list.
        infoList.clear();
        noMoreData = false;
        adapter.notifyDataSetChanged();
        // The loading dialog shown here is closed by dismissLoading in both the success and the
        // error callback of loadNews.
        BaseActivity.showLoading(activity);
        // Loads 20 items from offset 0 with needAd "2". That value marks the first load: on this
        // load only, a network error or an ad-free reply hides the ad row.
        loadNews(0, 20, "2");

        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(TAG, 1005);
                intent.setClass(activity, SearchActivity.class);
                startActivity(intent);
            }
        });

        pushAskView = getView().findViewById(
                R.id.include_top_push_ask_content_include);

        askIcon = (TCircleIcon) pushAskView
                .findViewById(R.id.tci_push_ask_icon_tcircleicon);
        askNameView = (TextView) pushAskView
                .findViewById(R.id.tv_push_ask_name_textview);
        askContentView = (TextView) pushAskView
                .findViewById(R.id.tv_push_ask_content_textview);

        // The ad row container; loadNews shows or hides it according to how many ads come back.
        html5Layout = (LinearLayout) getView().findViewById(
                R.id.ll_html5_3_linearlayout);

        // The ask shortcut is handled by this fragment's own onClick.
        getView().findViewById(R.id.include_ask_view).setOnClickListener(this);

        setupListeners();

        super.onActivityCreated(savedInstanceState);

    }

    private void setupListeners() {
        // Which end of the list is being refreshed decides the request. A pull from the top clears
        // the list and reloads from offset 0. A footer refresh uses the current item count as the
        // offset: with 40 items shown it asks for start 40, limit 20.
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listView.isHeaderShown()) {    //首次加载刷新
                    noMoreData = false;
                    infoList.clear();
                    adapter.notifyDataSetChanged();
                    loadNews(0, 20, "1");
                } else if (listView.isFooterShown()) {   //加载更多刷新
                    loadNews(infoList.size(), 20, "1");
                }
            }
        });

        // 为Listview注册最后一条可见监听器
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Starts a footer load from code by switching to manual-refresh mode and calling
                // setRefreshing, which fires the onRefresh above with the footer shown. It does
                // nothing once noMoreData is set.
                if (!noMoreData) {
                    listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    listView.setRefreshing();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
        // Opens the post editor in question mode. Request code 1021 is handled in
        // onActivityResult, which switches MainActivity's page.
        case R.id.include_ask_view:
            intent = new Intent();
            intent.setClass(activity, AddDiaryActivity.class);
            intent.putExtra("is_createpost", true);
            intent.putExtra("isquestion", true);
            startActivityForResult(intent, 1021);
            break;
        default:
            break;
        }
    }

    @Override
    protected void lazyLoad() {
        // Only logs. This page loads its data in onActivityCreated instead.
        Log.d(TAG, TAG + "lazyLoad");
       
    }

    /**
     * 点击Item加载的页面
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Positions are shifted by the two list headers.
            Infos info = (Infos) adapter.getItem(position - 2);
            // The list reports positions that include the header rows, so the same offset is
            // subtracted for the stored index as for the adapter lookup.
            selectedPosition = position - 2;
            Bundle mbundle = new Bundle();
            mbundle.putSerializable(INFO_EXTRA_KEY, info);
            Intent intent = new Intent();
            intent.setClass(activity, infosDetailActivity.class);
            intent.putExtras(mbundle);
            // Request code 1003 has no case in onActivityResult below, so a result from the detail
            // page leads to no further action here.
            startActivityForResult(intent, 1003);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, and the super call is made only inside this
        // branch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1021:
                // After a question is posted, the host must be a MainActivity: the casts below
                // fail for any other host. They switch its page, refresh its tab icons and reload
                // its question list.
                LogUtil.debug(TAG, "首页发表提问1111"+requestCode);
                ((MainActivity) activity).selectPage(5);
                ((MainActivity) activity).updateBottomTabIcons();
                ((MainActivity) activity).reloadQuestions();
                break;
            case 2014:
                // The scanner's text comes back in the "result" extra and is only logged.
                String result = data.getStringExtra("result");
                Log.d(TAG, "添加好友" + result);
                break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*加载新闻*/
    private void loadNews(int start, int limit, final String needAd) {
        
        // Request body for news/news_getNews: offset, page size, current user id and the needAd
        // flag, sent by POST.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("start", String.valueOf(start)));
        params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        
        params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
        params.add(new BasicNameValuePair("needAd", needAd));
        ResultService service = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onSuccess(Object result) {
               
                // The dialog from onActivityCreated is closed here. This happens even for
                // pull-to-refresh loads, where none was shown.
                BaseActivity.dismissLoading();
                ResultDataBean resultBean = (ResultDataBean) result;
                // Stop the pull refresh view.
                listView.onRefreshComplete();
                // Restores pull-from-top mode after a footer load had switched to manual mode, so
                // the next bottom load can be triggered again.
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // Only return code 0 changes the list or the ads. Any other code shows the
                // server's message in a dialog and leaves both as they were.
                if (resultBean.getReturn_code() == 0) {
                    if (resultBean.getInfoList() != null) {
                        if (resultBean.getInfoList().size() > 0) {

                            // Items are always appended. A full reload works because the header
                            // refresh cleared infoList before the request went out.
                            infoList.addAll(resultBean.getInfoList());
                        } else {
                            noMoreData = true;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        LogUtil.debug(TAG, "底层没有内容了");
                        noMoreData = true;
                    }

                    // A non-null ad list replaces the stored one and shows the row. Sizes 0 to 3
                    // are then handled case by case; a longer list matches no case, so the row
                    // stays visible without new images or listeners.
                    if (resultBean.getAdvertisementList() != null) {
                        advertisements = resultBean.getAdvertisementList();
                        html5Layout.setVisibility(View.VISIBLE);

                        Log.d(TAG, "list.size===" + advertisements.size());
                        switch (advertisements.size()) {

                        case 0:
                            html5Layout.setVisibility(View.GONE);
                            break;
                        case 1:
                            // Image URLs from the server are relative: each is prefixed with
                            // ServerConfig.httpBaseUrl and loaded through the shared Volley
                            // ImageLoader.
                            adImage1.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(0)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage1.setOnClickListener(adClickListener1);
                            adImage2.setVisibility(View.GONE);
                            adImage3.setVisibility(View.GONE);
                            break;
                        case 2:
                            adImage1.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(0)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage1.setOnClickListener(adClickListener1);
                            adImage2.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(1)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage2.setOnClickListener(adClickListener2);
                            adImage3.setVisibility(View.GONE);
                            break;
                        case 3:
                            adImage1.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(0)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage1.setOnClickListener(adClickListener1);
                            adImage2.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(1)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage2.setOnClickListener(adClickListener2);
                            adImage3.setImageUrl(ServerConfig.httpBaseUrl
                                    + advertisements.get(2)
                                            .getAdvertisementImageUrl(),
                                    imageLoader);
                            adImage3.setOnClickListener(adClickListener3);
                            break;
                        }

                    } else {
                        Log.d(TAG, "没有广告");
                        // With no ad list in the reply, the row is hidden only on the first load;
                        // on refreshes, whatever ads were shown stay.
                        if (needAd.equals("2")) {
                            html5Layout.setVisibility(View.GONE);

                        }
                    }
                } else {
                    PKMApplication.showErrorDialog(activity,
                            resultBean.getReturn_message());
                }

            }

            @Override
            public void onError() {
              
                BaseActivity.dismissLoading();
                // The error path never touches infoList or noMoreData, so a failed page can be
                // retried by scrolling to the end again.
                PKMApplication.showToast("网络连接异常！", activity);
                listView.onRefreshComplete();

                // A network error hides the ad row only on the first load; a refresh carries no
                // ads, so the ones shown stay.
                if (needAd.equals("2")) {
                    html5Layout.setVisibility(View.GONE);
                }

                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }, "news/news_getNews", NetworkRequest.HttpMethod.POST, params);
        service.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This value is overwritten just below, so only the UserInfoDao check decides the button.
        showScanButton = PKMApplication.shouldShowScan();

        // Same rule as in onCreateView: a record for user id 0 hides the scan slot, otherwise the
        // scan icon and its listener are set again.
        if (UserInfoDao.getInstance(activity).queryByUserId(0).size() > 0) {
            showScanButton = false;
        } else {
            showScanButton = true;
        }

        if (!showScanButton) {
            topBar.getRight2layoutView().setVisibility(View.INVISIBLE);
        } else {
            topBar.setright2Backgroud(R.drawable.topfragment_scan);
            topBar.getRight2layoutView().setOnClickListener(scanClickListener);
            topBar.getRight2layoutView().setVisibility(View.VISIBLE);
        }
        // Umeng 统计信息
        MobclickAgent.onPageStart(TAG);
    }

    // Umeng 统计信息
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Works out a width for three items side by side, from the screen width minus two normal and
     * two small margins. For a 1080 px screen, a 16 px normal margin and an 8 px small margin:
     * (1080 - 32 - 16) / 3 = 344, minus 1 gives itemWidth 343.
     */
    private void loadDimensions() {
        float marginNormal = getResources().getDimension(R.dimen.margin_normal);
        marginSmall = getResources().getDimension(R.dimen.margin_small);
        diseaseTextHeight = getResources().getDimension(
                R.dimen.Personalinformation_disease_textview_height);
        int w = (int) ((app.getScreenWidth() - marginNormal * 2 - marginSmall * 2) / 3);
        itemWidth = w - 1;
    }

}
