/*
 * Shows a paged list of questions from the "ask/ask_getAsks" service in a pull-to-refresh list,
 * with a search bar header, an add-question button and a popup that filters by the user's
 * diseases. onActivityCreated wires the views and requests the first 20 items. loadQuestions posts
 * start, limit, diseaseId and userId, and its callback appends each page to the shared questions
 * list that the adapter renders. Pulling down clears the list and reloads from 0, while pulling up
 * or reaching the last row loads from questions.size(). The diseaseId field carries the current
 * filter across every reload, and hasDiseases decides whether the filter choices and the
 * edit-diseases link are offered.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.MyDiseaseActivity;
import com.welrenia.activity.NewsDetailActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchActivity;
import com.welrenia.adapter.MyDiseaseAdapter;
import com.welrenia.adapter.QuestionAnswerAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.Disease;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.db.UserInfoDao;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @ClassName: QAFragment.java
 * @Description: 问答fragment
 */

public class QAFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The value is the adapter class's simple name; EXTRA_KEY reuses it as the key for a clicked
     * question passed to the detail screen, and the search intent uses TAG as its extra key.
     */
    public static final String TAG = QuestionAnswerAdapter.class.getSimpleName(); // fragment的TAG
    public final static String EXTRA_KEY = TAG; // 参数key值
    private ResultService questionRequest; //查询问题列表的请求
    /**
     * Created lazily by getInstance and replaced by reload when the list views do not exist yet.
     */
    private static QAFragment instance; // 单例
    private TopBar topBar; // 头部控件
    private PullToRefreshListView pullToRefreshListView; // 下拉刷新列表控件
    private QuestionAnswerAdapter adapter; // 问题pullToRefreshListView的适配器
    private Activity activity; // 所在的activity
    /**
     * Shared by the adapter and the load callback: a fresh load empties it, each page is appended,
     * and its size is the start offset of the next page.
     */
    private List<QuestionAnswer> questions = new ArrayList<QuestionAnswer>(); // 数据源
    /**
     * Reset to false by any load that starts at 0, and set to true when a response has no
     * questions; while it is true the last-item listener triggers no further loads.
     */
    private boolean isLastPage; // 本数据源的回答是否已是最后一页
    /**
     * 0 means no filter; the popup sets it, and onResume resets it to 0 when queryByUserId(0)
     * returns rows.
     */
    private int diseaseId = 0; // 根据疾病筛选回答
    /**
     * Requests still in flight: each is added after execute and removed in either callback, and an
     * error cancels the ones that remain.
     */
    private List<ResultService> requests = new ArrayList<ResultService>();// 请求列表
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static QAFragment getInstance() {
        if (instance == null) {
            instance = new QAFragment();
        }
        return instance;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflter, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container; app comes from the activity stored in onAttach,
        // so onAttach must have run first.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.qafragmentlayout, null);
        app = (PKMApplication) activity.getApplication();
        return view;
    }
    
    private PopupWindow popupWindow; // 自定义的popWindow
    private List<Disease> userDiseases; // 用户的自定义的疾病
    private boolean hasDiseases; // 用户的自定义标志
    private Drawable backgroundDrawable; // 背景的drawable
    private List<Disease> filterDiseases; // 数据源

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        localStore = UserInfoDao.getInstance(activity);
        // onResume runs after this and sets hasDiseases again from the stored user records.
        hasDiseases = PKMApplication.isDeveloperMode(); // 疾病标志
        topBar = (TopBar) getView().findViewById(R.id.qafragment_topbar); // 获取头部控件
        topBar.getTitleTextView().setText("问答");
        topBar.setright2Backgroud(R.drawable.qa_right1_mark);
        topBar.getRight2layoutView().setOnClickListener(showPopupListener); // 设置筛选popWindow的监听
        ImageView addQuestionImageView = (ImageView) getView().findViewById(R.id.iv_qa_ask_add_imageview);
        addQuestionImageView.setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.pulltorefress_qa_pulltorefreshlistiview);
        // The search bar becomes the first header row of the list, which shifts item positions in
        // questionClickListener.
        View headView = LayoutInflater.from(activity).inflate(R.layout.searchbar, null);
        headView.setOnClickListener(searchClickListener);
        ((ListView) pullToRefreshListView.getRefreshableView()).addHeaderView(headView);
        
        adapter = new QuestionAnswerAdapter(activity, questions, R.layout.topitem_qa);
        pullToRefreshListView.setAdapter(adapter);
        // Starts in manual refresh mode and disabled; each load callback switches the mode to
        // PULL_FROM_START once a response arrives.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        pullToRefreshListView.setEnabled(false);
        pullToRefreshListView.setOnItemClickListener(questionClickListener);
        setupPullToRefresh();
        // First page: no user, offset 0, 20 items, current disease filter.
        loadQuestions(0, 0, 20, diseaseId); // 加载回答
        super.onActivityCreated(savedInstanceState);
    }
    
    private boolean firstLoad = true;

    /**
     * 设置下拉刷新模式及监听器
     */
    private void setupPullToRefresh() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means a pull-down, so the rows are cleared and the first page
                // is reloaded; a visible footer means a pull-up, so the next page starts at
                // questions.size(), e.g. 40 after two pages of 20.
                if (pullToRefreshListView.isHeaderShown()) {
                    // 下拉刷新
                    questions.clear();
                    // Notifying here empties the visible list at once instead of leaving stale
                    // rows until the response arrives.
                    adapter.notifyDataSetChanged();
                    loadQuestions(0, 0, 20, diseaseId);
                } else if (pullToRefreshListView.isFooterShown()) {
                    // 上拉加载更多
                    loadQuestions(0, questions.size(), 20, diseaseId);
                }
            }

        });
        // 自动刷新
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // When the last row shows and more pages may exist, the list is put into its
                // refreshing state so the refresh listener can request the next page.
                if (!isLastPage) {
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                    pullToRefreshListView.setRefreshing();
                }
            }
        });
    }

    private AdapterView.OnItemClickListener questionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracts two to skip the header rows that come before the questions, one of them
            // the search bar added in onActivityCreated.
            QuestionAnswer question = questions.get(position - 2);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_KEY, question);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * 跳转到搜索页面
     */
    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // 跳转到搜索页面
            Intent intent = new Intent();
            // The search screen receives 1006 under TAG.
            intent.putExtra(TAG, 1006);
            intent.setClass(activity, SearchActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void initViews() {
        
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // 问答提问添加
            case R.id.iv_qa_ask_add_imageview:
                // Both flags mark the new post as a question; request code 1002 is the one
                // onActivityResult handles by reloading the first page.
                Intent intent = new Intent();
                intent.setClass(activity, AddDiaryActivity.class);
                intent.putExtra("is_createpost", true);
                intent.putExtra("isquestion", true);
                ((MainActivity) activity).startActivityForResult(intent, 1002);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and super is called only in that case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // The rows are dropped here; the adapter is notified when the callback adds
                    // the new page.
                    questions.clear();
                    loadQuestions(0, 0, 20, diseaseId);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private PKMApplication app;
    private UserInfoDao localStore;

    /**
     * 显示疾病筛选
     */
    private void showDiseaseFilter() {
        // Builds the popup: a header row with the edit-diseases link, then a list of filter
        // choices.
        backgroundDrawable = getResources().getDrawable(R.drawable.transparent_bg);
        View parent = LayoutInflater.from(activity).inflate(R.layout.qa_pop_linearlayout, null);

        LinearLayout qaService = (LinearLayout) parent.findViewById(R.id.ll_qa_pop_linearlayout);
        View headView = LayoutInflater.from(activity).inflate(R.layout.qalistheadviewitem, null);
        qaService.addView(headView);

        RelativeLayout modifyDiseaseRelativeLayout = (RelativeLayout) headView.findViewById(R.id.rl_modify_disease_relativelayout);
        modifyDiseaseRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With diseases enabled this opens disease management; otherwise it prompts a
                // login. Either way the popup closes.
                if (hasDiseases) {
                    Intent intent = new Intent();
                    intent.setClass(activity, MyDiseaseActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                popupWindow.dismiss();
            }
        });

        View view = new View(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.qalistview, null);
        qaService.addView(view);

        ListView listView = (ListView) view.findViewById(R.id.pullToRefreshListView);
        filterDiseases = new ArrayList<Disease>();
        userDiseases = app.getDiseases();
        // User diseases go first, and only when hasDiseases is set and the list is non-empty. "全部"
        // with id 0 is appended last, so its position equals the number of user diseases: with 3
        // diseases, positions 0 to 2 are diseases and position 3 is all.
        if (userDiseases != null && hasDiseases && userDiseases.size() > 0) {
            filterDiseases.addAll(userDiseases);
        }
        Disease all = new Disease();
        all.setDiseaseName("全部");
        all.setDiseaseId(0);
        filterDiseases.add(all);
        firstLoad = false;
        listView.setAdapter(new MyDiseaseAdapter(activity, filterDiseases, R.layout.qalistitem));
        listView.setOnItemClickListener(diseaseFilterListener);

        // The width comes from a dimension and the height wraps the content; focusable plus
        // outside-touchable with a background lets a touch outside the popup dismiss it.
        popupWindow = new PopupWindow(qaService, (int) getResources().getDimension(R.dimen.qa_list_item_width), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        float add_x = topBar.getRight1TextView().getX() - 50;
        // Anchored under the filter button, offset 30 px right and 100 px down.
        popupWindow.showAsDropDown(topBar.getRight2layoutView(), 30, 100);
    }

    /**
     * 加载回答列表
     * 
     * @param userId 查看指定用户的回答
     * @param start 起始位置
     * @param limit 查询条数
     * @param diseaseId 疾病id
     */
    private void loadQuestions(int userId, int start, int limit, int diseaseId) {
        // 相当于初始化参数
        List<BasicNameValuePair> parameter = new ArrayList<BasicNameValuePair>();
        // Sent as form pairs; a start of 0 marks a fresh list, so isLastPage is reset.
        parameter.add(new BasicNameValuePair("start", String.valueOf(start)));
        parameter.add(new BasicNameValuePair("limit", String.valueOf(limit)));
        parameter.add(new BasicNameValuePair("diseaseId", String.valueOf(diseaseId)));
        parameter.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        if (start == 0) {
            isLastPage = false;
        }
        // The one-element array lets the callback, which is built before the request object
        // exists, refer to its own request and remove it from requests.
        final ResultService[] request = new ResultService[1];
        questionRequest = request[0] = new ResultService(new BaseService.ServiceCallback() {

            @Override
            public void onSuccess(Object result) {
                // Ends the refresh animation and enables pull-down from the start once any
                // response arrives.
                if (pullToRefreshListView != null) {
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                requests.remove(request[0]);
                ResultDataBean resultBean = (ResultDataBean) result;
                // A return code of 0 is success. A null or empty list marks the last page, and any
                // other code only shows a toast, leaving the list as it is.
                if (resultBean.getReturn_code() == 0) {
                    if (resultBean.getQuestionList() != null) {
                        if (resultBean.getQuestionList().size() > 0) {
                            questions.addAll(resultBean.getQuestionList());
                        } else {
                            isLastPage = true;
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        isLastPage = true;
                    }
                } else {
                    PKMApplication.showToast("服务器连接异常！", activity);
                }
            }

            @Override
            public void onError() {
                // On failure this hides the loading dialog, ends the refresh and drops this
                // request, then cancels every other pending request through the network manager
                // using its response data.
                BaseActivity.dismissLoading();
                pullToRefreshListView.onRefreshComplete();
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                requests.remove(request[0]);
                for (int i = 0; i < requests.size(); i++) {
                    NetworkRequestManager.requireInstance().cancelRequest(requests.get(i).getResponseData());
                }
            }
        }, "ask/ask_getAsks", NetworkRequest.HttpMethod.POST, parameter);
        questionRequest.execute();
        requests.add(questionRequest);
    }

    private View.OnClickListener showPopupListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            showDiseaseFilter();
        }
    };

    /**
     * 根据用户疾病进行过滤回答的popWindow列表的监听器
     */
    private AdapterView.OnItemClickListener diseaseFilterListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions are checked against app.getDiseases(), the list the popup was built from.
            // With 3 diseases, position 1 filters by the second disease's id, while position 3
            // ("全部") resets the filter to 0, reloads and scrolls to the top. Without diseases the
            // filter is reset and the list scrolled to the top, with no reload.
            if (hasDiseases) {
                questions.clear();
                List<Disease> diseases = app.getDiseases();
                if (diseases != null) {
                    if (position < diseases.size()) {
                        Disease disease = diseases.get(position);
                        diseaseId = disease.getDiseaseId();
                    }
                    if (position < diseases.size()) { // 位置在有限的疾病之间时，进行筛选
                        loadQuestions(0, 0, 20, diseaseId);
                    } else {// 位置在全部时
                        diseaseId = 0;
                        loadQuestions(0, 0, 20, 0);
                        ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
                    }
                } else {
                    diseaseId = 0;
                    loadQuestions(0, 0, 20, 0);
                    ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
                }
            } else {
                diseaseId = 0;
                ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
            }
            popupWindow.dismiss();
        }

    };


    @Override
    public void onResume() {
        super.onResume();
        // Starts from developer mode, then is overwritten: when records for user id 0 exist,
        // filtering is turned off and diseaseId is reset; otherwise filtering is turned on.
        hasDiseases = PKMApplication.isDeveloperMode();
        if (UserInfoDao.getInstance(activity).queryByUserId(0).size() > 0){
            hasDiseases = false;
            diseaseId = 0;
        }else {
            hasDiseases = true;
        }
    }

    public void scrollToTop() {
        // The list exists only after onActivityCreated, so calls made before that do nothing.
        if (pullToRefreshListView != null) {
            ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

    /**
     * If the views were never built (adapter is null), the shared instance is replaced; otherwise
     * the first page is reloaded with the current filter.
     */
    public void reload() {
        questions.clear();
        if (adapter == null) {
            instance = new QAFragment();
        } else {
            loadQuestions(0, 0, 20, diseaseId);
        }
    }

    /**
     * The dialog's confirm button opens the login screen; the cancel listener does nothing.
     */
    public DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            startActivity(intent);
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {
        }
    };

    public void showLoginDialog() {
        // Passes the message, the title and the "登录" and "再看看" button labels together with their
        // listeners.
        PKMApplication.showConfirmDialog(activity, "现在是非登录状态，登陆后会有更多帮助！", cancelListener, loginListener, "提示:", "登录", "再看看");
    }
}
