/*
 * Shows the current user's diaries as a paged pull-to-refresh list fed by a web service. diaries
 * holds a contiguous block of server records, with startOffset marking its first record and
 * endOffset one past its last, and totalCount is the server's total. reloadDiaries clears the
 * block and fetches 20 from offset 0; pulling down fetches up to 20 records before startOffset and
 * prepends them; pulling up fetches 20 from endOffset and appends them; reaching the last row
 * starts a manual refresh while records remain. onDateSelected replaces the block with the page
 * the server returns for a date and resets both offsets from the server's offset.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.adapter.DiaryAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Diary;
import com.welrenia.util.LogUtil;
import com.welrenia.util.PatUtils;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DiaryContentFragment extends Fragment implements View.OnClickListener {

    /**
     * Cleared in onDestroy only while it still points at the destroyed fragment, so the next
     * getInstance builds a fresh one.
     */
    private static DiaryContentFragment instance;

    private MainActivity mainActivity;
    private TopBar topBar;
    private DiaryAdapter diaryAdapter;
    private RelativeLayout progressBar;
    private RelativeLayout progressLayout;

    /**
     * The same list object is handed to DiaryAdapter, so every change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Diary> diaries = new ArrayList<Diary>();

    private String TAG = DiaryContentFragment.class.getSimpleName();
	private TextView emptyText;
    private ImageView addButton;
    private ResultService dateRequest;
    private boolean loading;
    private ResultService listRequest;
    private int userId;
    /**
     * Server total from the last successful loadDiaries reply; date loads leave it unchanged.
     */
    private int totalCount;

    private int startOffset = 0;//diary的其实便宜位置
    private int endOffset = 0;//diary的结束偏移位置

    private PullToRefreshListView listView;

    private RelativeLayout emptyView = null;

    /**
     * One shared instance until it is destroyed, so diaries, the offsets and totalCount persist
     * across view recreation until reloadDiaries resets them.
     */
    public static DiaryContentFragment getInstance() {
        if (instance == null) {
            instance = new DiaryContentFragment();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diary_and_dossier_layout, null);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        userId = PKMApplication.getCurrentUserId();
        listView = (PullToRefreshListView) getView().findViewById(R.id.diary_listView);
        listView.setVisibility(View.VISIBLE);

        emptyView = (RelativeLayout) getView().findViewById(R.id.diary_havenone_msg);
        progressBar = (RelativeLayout) getView().findViewById(R.id.fragment_progressbar);
        addButton = (ImageView) getView().findViewById(R.id.iv_diary_pic_imageview);
        addButton.setOnClickListener(this);
        emptyText = (TextView) getView().findViewById(R.id.tv_nomessage_text_textview);
        // The empty-state text is plain text followed by one word coloured by highlightText.
        emptyText.append("点击本子开始");
        emptyText.append(highlightText("书写"));

        if (diaries == null) {
            diaries = new ArrayList<Diary>();
        }
        setupListeners();

        if (userId != PKMApplication.getCurrentUserId()) {
            topBar.getLeftTextView().setVisibility(View.INVISIBLE);
            topBar.getRight2TextView().setVisibility(View.INVISIBLE);
            diaryAdapter = new DiaryAdapter(mainActivity, diaries, R.layout.adapter_diary, false);
        } else {
            diaryAdapter = new DiaryAdapter(mainActivity, diaries, R.layout.adapter_diary, true);
        }

        listView.setAdapter(diaryAdapter);
        diaryAdapter.setEmptyView(emptyView);
        diaryAdapter.setListView(listView);

        // reloadDiaries calls notifyDataSetChanged on diaryAdapter, so it must run after the
        // adapter is created above.
        reloadDiaries();
    }


    private void setupListeners() {
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listView.isHeaderShown()) {//下拉刷新
                    emptyView.setVisibility(View.INVISIBLE);
                    LogUtil.debug(TAG, "下拉刷新！");
                    int limit, start;
                    // Worked cases: startOffset 45 gives start 25 and limit 20; startOffset 12
                    // gives start 0 and limit 12; startOffset 0 gives start 0 and limit 0.
                    if (startOffset <= 20) {//如果起始偏移位小于20则，全部刷新。
                        limit = startOffset;
                        start = 0;
                    } else {//否则只取20个记录
                        start = startOffset - 20;
                        limit = 20;
                    }
                    // Both are 0 only when startOffset is 0, so there is nothing before the block;
                    // the list is cleared and refetched from 0 as an append, which also resets
                    // endOffset to the count returned.
                    if (start == 0 && limit == 0) {
                        diaries.clear();
                        diaryAdapter.notifyDataSetChanged();
                        loadDiaries(0, 20, true);
                    } else {
                        // Prepends; on success startOffset moves to start and endOffset stays.
                        loadDiaries(start, limit, false);
                    }
                } else if (listView.isFooterShown()) {//上拉刷新
                    LogUtil.debug(TAG, "上拉刷新！");
                    // Appends the next 20 records, starting one past the last one held.
                    loadDiaries(endOffset, 20, true);
                }
            }

        });


        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                Log.d(TAG, totalCount + "=====>" + String.valueOf(endOffset));
                // Nothing is left to fetch once endOffset reaches totalCount. Otherwise the mode
                // is switched to MANUAL_REFRESH_ONLY before setRefreshing() is called, and both load callbacks
                // put it back to PULL_FROM_START.
                if (totalCount <= endOffset) {
                    return;
                } else {
                    listView.setMode(Mode.MANUAL_REFRESH_ONLY);
                    listView.setRefreshing();

                }
            }
        });
    }



    // 根据Webservice接口获取分页后的日记数据
    private void loadDiaries(final int startOffset, int limit, final boolean fromTail) {
        // The startOffset parameter shadows the field, which is written through
        // DiaryContentFragment.this only on success. userId is the list owner and visitId the
        // current user; diaryType 0 matches the type given to AddDiaryActivity.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userId", userId + ""));
        params.add(new BasicNameValuePair("start", startOffset + ""));
        params.add(new BasicNameValuePair("limit", limit + ""));
        params.add(new BasicNameValuePair("diaryType", "0"));
        params.add(new BasicNameValuePair("visitId", PKMApplication.getCurrentUserId() + ""));

        listRequest = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                LogUtil.debug(TAG, "error");
                listView.onRefreshComplete();// 数据加载完成将 listview 恢复至初始状态。
                listView.setMode(Mode.PULL_FROM_START);
                BaseActivity.dismissLoading();
                hideProgress();
                // A failure leaves the list and offsets as they were, so the empty view appears
                // only if nothing is held yet.
                emptyView.setVisibility(diaries.isEmpty() ? View.VISIBLE : View.INVISIBLE);
                PKMApplication.showToast("网络连接异常！", mainActivity);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.debug(TAG, "success");
                BaseActivity.dismissLoading();
                hideProgress();
                listView.onRefreshComplete();// 数据加载完成将 listview 恢复至初始状态。
                listView.setMode(Mode.PULL_FROM_START);

                ResultDataBean returnResult = (ResultDataBean) data;
                if (returnResult.getReturn_code() == 0) {
                    // totalCount is updated from every successful reply, even one with no diary
                    // list.
                    totalCount = returnResult.getCount();
                    if (returnResult.getDiaryList() != null) {
                        if (!fromTail) {
                            // The new block starts at the requested offset; endOffset is left
                            // alone because the records after it have not changed.
                            DiaryContentFragment.this.startOffset = startOffset;
                            List<Diary> tmpList = returnResult.getDiaryList();
                            for (int i = 0; i < tmpList.size(); i++) {// 倒序插入到列表头部，保持原有顺序
                                // Inserting at 0 from the last item backwards keeps server order:
                                // [a, b, c] goes in as c, b, a and ends up as a, b, c ahead of the
                                // old rows.
                                diaries.add(0, tmpList.get(tmpList.size() - i - 1));
                            }
                            diaryAdapter.notifyDataSetChanged();
                            int lastIndex = tmpList.size();
                            LogUtil.debug(TAG, lastIndex + "");
                            ListView lv = listView.getRefreshableView();
                            lv.setSelection(lastIndex);
                        } else {//尾部偏移
                            // Example: start 20 with 15 diaries returned sets endOffset to 35.
                            DiaryContentFragment.this.endOffset = startOffset + returnResult.getDiaryList().size();
                            diaries.addAll(returnResult.getDiaryList());
                            diaryAdapter.notifyDataSetChanged();
                        }

                    }

                    // The empty view follows the server total, not the size of the list held.
                    if (totalCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // A non-zero return code shows the server message and leaves the list and
                    // offsets unchanged.
                    PKMApplication.showErrorDialog(mainActivity,
                            returnResult.getReturn_message());
                }
            }

        }, "/diary/diary_getDiaryList", NetworkRequest.HttpMethod.POST, params);
        listRequest.execute();
    }

    private void hideProgress() {
        // progressLayout is looked up once inside progressBar and cached; View.findViewById
        // matches a view whose own id is the one asked for, so this finds progressBar itself.
        // progressBar is set in onActivityCreated, which has to run first.
        if (progressLayout == null) {
            progressLayout = (RelativeLayout) progressBar.findViewById(R.id.fragment_progressbar);
        }

        progressLayout.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressLayout == null) {
            progressLayout = (RelativeLayout) progressBar.findViewById(R.id.fragment_progressbar);
        }

        progressLayout.setVisibility(View.VISIBLE);
    }

    // 初始化后，加载数据
    public void reloadDiaries() {
        // Resets the window to empty and refetches the first 20 records, re-reading userId so a
        // change of logged-in user loads that user's diaries.
        LogUtil.debug(TAG, TAG + " addDiary");
        showProgress();
        userId = PKMApplication.getCurrentUserId();

        diaries.clear();
        diaryAdapter.notifyDataSetChanged();
        startOffset = 0;
        endOffset = 0;
        loadDiaries(0, 20, true);
    }

    public void onDateSelected(Intent data) {
        // Reads the date and diaryType extras from the result Intent; the loading dialog shown
        // here is dismissed by either callback of loadDiariesByDate.
        String selected_date = data.getStringExtra("selected_date");
        LogUtil.debug(TAG, selected_date);
        String diaryType = data.getStringExtra("diaryType");
        BaseActivity.showLoading(mainActivity);
        loadDiariesByDate(20, selected_date, diaryType);
    }

    private void loadDiariesByDate(int count, String date, String diaryType) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // Unlike loadDiaries, the owner id comes straight from the current user rather than the
        // userId field, and string concatenation sends a null date as the text "null".
        params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() + ""));
        params.add(new BasicNameValuePair("count", count + ""));
        params.add(new BasicNameValuePair("dateTime", date + ""));
        params.add(new BasicNameValuePair("diaryType", diaryType));

        dateRequest = new ResultService(new BaseService.ServiceCallback() {
            @Override
            public void onError() {
                LogUtil.debug(TAG, "error");
                listView.onRefreshComplete();// 数据加载完成将 listview 恢复至初始状态。
                listView.setMode(Mode.PULL_FROM_START);
                BaseActivity.dismissLoading();
                hideProgress();
                PKMApplication.showToast("网络连接异常！", mainActivity);
            }

            @Override
            public void onSuccess(Object data) {
                LogUtil.debug(TAG, "success");
                BaseActivity.dismissLoading();
                hideProgress();
                listView.onRefreshComplete();// 数据加载完成将 listview 恢复至初始状态。
                listView.setMode(Mode.PULL_FROM_START);
                ResultDataBean returnResult = (ResultDataBean) data;
                if (returnResult.getReturn_code() == 0) {
                    if (returnResult.getDiaryList() != null) {

                        diaries.clear();
                        diaryAdapter.notifyDataSetChanged();//清空adapter

                        // The server picks the page offset: offset 40 with 20 diaries gives a
                        // window of 40 to 60, so a later pull down asks for 20 from 20 and a pull
                        // up asks for 20 from 60.
                        startOffset = returnResult.getOffset();
                        endOffset = returnResult.getOffset() + returnResult.getDiaryList().size();
                        diaries.addAll(returnResult.getDiaryList());
                        diaryAdapter.notifyDataSetChanged();
                        ListView lv = listView.getRefreshableView();
                        lv.setSelection(0);
                    } else {
                        // A reply with no list keeps the current block and offsets.
                        PKMApplication.showToast("该月份的记录不存在", mainActivity);
                    }

                } else {
                    diaryAdapter.notifyDataSetChanged();//当返回码不为0的时候才刷新
                    PKMApplication.showErrorDialog(mainActivity,
                            returnResult.getReturn_message());
                }
            }

        }, "/diary/diary_getDiaryListByDate", NetworkRequest.HttpMethod.POST, params);
        dateRequest.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Comparing with this stops an older fragment's destroy from dropping a newer instance.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_diary_pic_imageview:
                Intent intent = new Intent();
                intent.setClass(mainActivity, AddDiaryActivity.class);
                intent.putExtra("diaryType", "0");
                // Started through the activity, so the result with request code 1010 goes to
                // MainActivity's onActivityResult rather than to this fragment.
                mainActivity.startActivityForResult(intent, 1010);
                break;
            default:
                break;
        }

    }

    public Spannable highlightText(String str) {
        // Uses mainActivity as the context, so onAttach must have run first.
        return PatUtils.colorizeText(mainActivity, str, R.color.diary_nomessage_text_color);
    }
}
