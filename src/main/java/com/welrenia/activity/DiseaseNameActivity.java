/*
 * Shows a searchable, paged list of diseases fetched from the server. A search, from the
 * keyboard's search key or the search text view, clears the list, stores the keyword and requests
 * the first 20 rows. Reaching the last row while fewer rows are loaded than the server's reported
 * count triggers the refresh listener, which asks for the next 20 starting at the current list
 * size. Every request goes through requestDiseaseList, which keeps the newest one as
 * currentRequest so that late replies from older requests are dropped; all requests are also
 * tracked in the pending list from BaseActivity.
 */
package com.welrenia.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseaseAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 疾病名称
 */
public class DiseaseNameActivity extends BaseActivity implements OnEditorActionListener {
    private final String TAG = DiseaseNameActivity.class.getSimpleName();
    private final String title = "病种选择";
    private final String backText = "返回";

    private PullToRefreshListView listView;
    private DiseaseAdapter adapter;
    /**
     * Backing list shared with the adapter; replies append to it in place, so the adapter must be
     * notified after each change.
     */
    private List<Disease> diseases = new ArrayList<Disease>();
    private EditText searchEditText; // 搜索框
    private TextView searchTextView;// 搜索
    /**
     * Newest request issued; callbacks compare their own request against it to ignore replies that
     * a later search has superseded.
     */
    private ResultService currentRequest;
    /**
     * Text of the last submitted search, reused for every following page, so typing in the box
     * without searching does not change paging.
     */
    private String keyword = null;
    /**
     * Row count the server reports for the current search; paging stops once the list holds this
     * many rows.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        PKMApplication application = (PKMApplication) getApplication();
        application.addActivity(this);
        super.onStart();
    }

    @Override
    public void initData() {
        addContentLayout(R.layout.activity_disease_name);
        searchEditText = (EditText) findContentView(R.id.diseasename_searchEditView);
        searchEditText.setOnEditorActionListener(this);
        searchTextView = (TextView) findContentView(R.id.diseasename_searchTextView);
        listView = (PullToRefreshListView) findContentView(R.id.diseasename_pullToRefreshListView);
        adapter = new DiseaseAdapter(this, diseases, R.layout.item_disease);
        listView.setAdapter(adapter);
        setupListView();
        // Pull gestures are disabled, so a load only starts when code calls setRefreshing from the
        // last-item listener.
        listView.setMode(Mode.MANUAL_REFRESH_ONLY);
        configureTopBar(title, getTopBarTitleColor(), 0, 0, backText, getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
        searchTextView.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchDiseases();
        }
        // Returning false leaves the key event to the editor's default handling after the search
        // has started.
        return false;
    }

    /**
     * 请求疾病列表
     */
    private void requestDiseaseList(int start, int limit, String diseaseName) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // Concatenation with "" would turn a null name into the text "null"; in practice paging is
        // reached only after a search has set keyword.
        params.add(new BasicNameValuePair("diseaseName", diseaseName + ""));
        params.add(new BasicNameValuePair("start", start + ""));
        params.add(new BasicNameValuePair("limit", limit + ""));
        // A one-element array lets the anonymous callback refer to its own request, which only
        // exists after the constructor returns; it is filled just before execute.
        final ResultService[] request = new ResultService[1];
        currentRequest = new ResultService(new ServiceCallback() {

            @Override
            public void onSuccess(Object object) {
                // Removal happens before the staleness check, so superseded requests also leave
                // the pending list.
                getPendingRequests().remove(request[0]);
                // A reply from a request replaced by a newer search is discarded; for example, if
                // search "a" is still running when search "ab" starts, the reply for "a" returns
                // here without touching the list.
                if (request[0] != currentRequest) {
                    return;
                }
                dismissLoading();
                listView.onRefreshComplete();
                ResultDataBean resultDataBean = (ResultDataBean) object;
                // A return code of 0 is success. Any other code shows the list as it stands (a new
                // search has emptied it) and a toast.
                if (resultDataBean.getReturn_code() == 0) {
                    totalCount = resultDataBean.getCount();
                    if (resultDataBean.getDiseaseList() != null) {
                        // Results are appended, so pages accumulate. A new search empties the list
                        // beforehand in searchDiseases.
                        diseases.addAll(resultDataBean.getDiseaseList());
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                    PKMApplication.showToast("找不到您要的内容", DiseaseNameActivity.this);
                }
            }

            @Override
            public void onError() {
                getPendingRequests().remove(request[0]);
                if (request[0] != currentRequest) {
                    return;
                }
                listView.onRefreshComplete();
                dismissLoading();
                PKMApplication.showToast("网络连接异常！", getApplicationContext());
            }

        }, "/disease/disease_getDiseaseList", HttpMethod.POST, params);
        request[0] = currentRequest;
        currentRequest.execute();
        getPendingRequests().add(currentRequest);
    }

    /**
     * 设置刷新监听
     */
    private void setupListView() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The start offset is the number of rows already loaded: with 40 rows shown this
                // asks for rows 40 to 59 of the same keyword.
                requestDiseaseList(diseases.size(), 20, keyword);
            }
        });
        // 滑动到底端自动加载签下20个
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // With totalCount 45 and 40 rows loaded, another page is fetched; at 45 rows
                // nothing happens, and before any search both values are 0, so no load starts.
                if (diseases.size() < totalCount) {
                    listView.setRefreshing();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.diseasename_searchTextView:
                searchDiseases();// 进行搜索
                break;
            default:
                break;
        }
    }

    /**
     * 按搜索键时进行的操作
     * 
     */
    private void searchDiseases() {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        LogUtil.debug(TAG, "进行搜索操作");
        // Clearing before the request means the list shows empty until the first page arrives, and
        // stays empty on a non-zero return code.
        diseases.clear();
        keyword = searchEditText.getText().toString();
        showLoading(this);
        requestDiseaseList(0, 20, keyword);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page-end and page-start calls are paired by TAG for Umeng session tracking in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onLeaveScreen() {
    }

}
