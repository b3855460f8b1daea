/*
 * Searches news items (Infos) or question-answer posts by a typed keyword, choosing the list
 * adapter from integer mode extras passed by the calling screen. A search starts from a click on
 * the search text view or from the pull-to-refresh list: a fresh search clears the list and asks
 * for 20 items from offset 0, while reaching the last row requests the next 20 from the current
 * list size. loadInfos and loadQuestions build the same POST parameters for different endpoints
 * and append what comes back. Each callback ends the refresh and restores the pull mode so the
 * next gesture works, and tapping a row opens a detail screen for that item.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.DiseaseAdapter;
import com.welrenia.adapter.InfosAdapter;
import com.welrenia.adapter.QuestionAnswerAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.Infos;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.fragment.QAFragment;
import com.welrenia.fragment.TopFragment;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends BaseActivity implements TextWatcher{
	private static final String logTag = SearchActivity.class.getSimpleName();
	/**
	 * Each mode holds its intent extra, or -1 when absent. 1005, 1006 and 1009 select the news,
	 * question and disease adapters, and only the news and question modes trigger any loading.
	 */
	private int infoMode;
	private int qaMode;
	private int diseaseMode;
	//文本输入框
	private EditText searchEditText; 
	//清除按钮
	private TextView clearTextView; 
	//上拉加载控件
    private PullToRefreshListView listView; 
    //医讯的适配器
	private InfosAdapter infoAdapter;
	//问答的适配器
	private QuestionAnswerAdapter qaAdapter;
	//疾病的适配器
	private DiseaseAdapter diseaseAdapter;
	//疾病数组
	private ArrayList<Disease> diseases;
	//医讯集合
	private List<Infos> infoList = new ArrayList<Infos>(); 
	//问答集合
	private List<QuestionAnswer> qaList = new ArrayList<QuestionAnswer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initData() {
		//内容区加载R.layout.activity_search布局
		addContentLayout(R.layout.activity_search);
		// 8 is View.GONE, so the shared top bar is hidden; this layout supplies its own back
		// button and search field.
		getTopBar().setVisibility(8);
		Intent intent = getIntent();
		//医讯模式跳转过来
		infoMode = intent.getIntExtra(TopFragment.TAG, -1);
		//问答模式跳转过来
		qaMode = intent.getIntExtra(QAFragment.TAG, -1);
		//疾病模式
		diseaseMode = intent.getIntExtra(SearchDiseaseActivity.TAG, -1);
		//后退按钮
		findContentView(R.id.searchpostlist_back).setOnClickListener(this);
		//隐藏底部导航栏
		hideBottomBars();
		//文本输入框的监听
		searchEditText = (EditText)findContentView(R.id.searchpostlist_EditText);
		//addTextChangedListener添加文本输入框的监听事件
		searchEditText.addTextChangedListener(this);
		//清除按钮
		clearTextView = (TextView)findContentView(R.id.searchpostlist_clearTextView);
		//为清除按钮加监听事件，调用onClick方法
		clearTextView.setOnClickListener(this);
		//上拉加载控件
		listView = (PullToRefreshListView)findContentView(R.id.searchpostlist_pulltorefreshlistview);
		//不允许刷新
		listView.setEnabled(false);
		//设置下拉刷新模式
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//搜索下面的那句话
		((TextView) findContentView(R.id.searchpostlist_searchTextView)).setOnClickListener(this);
		//按模式设置适配器
		if(infoMode==1005){
			// The mode checks are independent, so if more than one mode extra is set the list
			// shows the last matching adapter.
			infoAdapter = new InfosAdapter(infoList, this);
			listView.setAdapter(infoAdapter);
			searchEditText.setHint("搜索医讯");
		}if(qaMode==1006){
			qaAdapter = new QuestionAnswerAdapter(this, qaList,R.layout.topitem_qa);
			listView.setAdapter(qaAdapter);
			searchEditText.setHint("搜索问答");
		}if(diseaseMode==1009){
			diseases = new ArrayList<Disease>();
			diseaseAdapter = new DiseaseAdapter(this, diseases, R.layout.item_disease);
			listView.setAdapter(diseaseAdapter);
		}
		setupListView();
		
		listView.setOnItemClickListener(itemClickListener);
		
	}
	@Override
	public void onLeaveScreen() {
		
	}
	
	private void setupListView() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull means a new search: clear the list and refresh the adapter so
				// stale rows vanish at once, then load from offset 0.
				if (listView.isHeaderShown()) {
					if (infoMode==1005) {
						infoList.clear();
						infoAdapter.notifyDataSetChanged();
						loadInfos(0,20);
					} else if (qaMode==1006) {
						qaList.clear();
						qaAdapter.notifyDataSetChanged();
						loadQuestions(0,20);
					}
				} else if (listView.isFooterShown()) {
					if (infoMode==1005) {
						loadInfos(infoList.size(),20);
					} else if (qaMode==1006) {
						loadQuestions(qaList.size(),20);
					}
				}
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the last row switches to manual-only mode and starts a refresh in code.
				// Every load path, including an empty keyword and errors, sets PULL_FROM_START
				// back.
				listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
				listView.setRefreshing();
			}
		});
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//后退，返回上一页面
		case R.id.searchpostlist_back:
			finish();
			break;
		//加载搜索内容
		case R.id.searchpostlist_searchTextView:
			// Drop focus from the list before resetting it for a new search from offset 0.
			listView.clearFocus();
			//医讯
			if(infoMode==1005){
				infoList.clear();
				infoAdapter.notifyDataSetChanged();
				loadInfos(0,20);
			} else if(qaMode==1006){
				qaList.clear();
				qaAdapter.notifyDataSetChanged();
				loadQuestions(0,20);
			}
			break;
		}
		// Every click, including the back button, is also passed to BaseActivity's handler.
		super.onClick(v);
	}
	//问答
	private void loadQuestions(int startIndex, int readCount) {
		// Progress shows before validation, so the empty-keyword path must hide it again, end the
		// refresh and restore the pull mode.
		showProgressBar();
		//查询的内容
		String keyword = searchEditText.getText().toString().trim();
		// Only the trimmed keyword matters: a field of spaces counts as empty and sends no
		// request.
		if (TextUtils.isEmpty(keyword)||"".equals(keyword)||keyword==null) {
			PKMApplication.showToast("搜索内容不能为空", getApplicationContext());
			hideProgressBar();
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		// Request parameters are the start offset, the page size, the keyword as titleName, the
		// current user's id and a fixed diseaseId of 0.
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("start",String.valueOf(startIndex)));
		values.add(new BasicNameValuePair("limit", String.valueOf(readCount)));
		values.add(new BasicNameValuePair("titleName", keyword));//搜索内容
		values.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
		values.add(new BasicNameValuePair("diseaseId", String.valueOf(0)));
		// Both callbacks end the pull-to-refresh state first, so the list is not left spinning
		// whatever the outcome.
		ResultService resultService = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(Object result) {
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean bean = (ResultDataBean) result;
				// Return code 0 is success and results are appended, so paging relies on the
				// header path clearing the list first. Any other code shows the server's message
				// and leaves the list unchanged.
				if (bean.getReturn_code()== 0) {
					List<QuestionAnswer> newList = bean.getQuestionList();
					LogUtil.debug(logTag, "jiazaichenggong");
					if(newList != null) {
						qaList.addAll(newList);
					}
					
					qaAdapter.notifyDataSetChanged();
					if(qaList == null) {
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
					}
					
				} else {
					PKMApplication.showMessage(SearchActivity.this, bean.getReturn_message());
				}
			}
		}, "ask/ask_getAsks", NetworkRequest.HttpMethod.POST, values);
		resultService.execute();
	}
	//医学信息
	private void loadInfos(int startIndex,int readCount) {
		// Follows the same flow as loadQuestions against the news endpoint, except that the list
		// is hidden when no news items have been loaded.
		showProgressBar();
		//查询的内容
		String keyword = searchEditText.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)||"".equals(keyword)||keyword==null) {
			PKMApplication.showToast("搜索内容不能为空", getApplicationContext());
			hideProgressBar();
			listView.onRefreshComplete();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			return;
		}
		List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>();
		values.add(new BasicNameValuePair("start",String.valueOf(startIndex)));
		values.add(new BasicNameValuePair("limit", String.valueOf(readCount)));
		values.add(new BasicNameValuePair("titleName", keyword));//搜索内容
		values.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
		values.add(new BasicNameValuePair("diseaseId", String.valueOf(0)));
		ResultService resultService = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(Object result) {
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				ResultDataBean bean = (ResultDataBean) result;
				if (bean.getReturn_code()== 0) {
					List<Infos> newList = bean.getInfoList();
					LogUtil.debug(logTag, "jiazaichenggong22222222222");
					if(newList != null) {
						infoList.addAll(newList);
					}
					
					infoAdapter.notifyDataSetChanged();
					//如果已经加载过的信息大于0
					if(infoList.size()>0) {
						listView.setVisibility(View.VISIBLE);
					}else {
						listView.setVisibility(View.GONE);
					}
					
				} else {
					PKMApplication.showMessage(SearchActivity.this, bean.getReturn_message());
				}
			}
		}, "news/news_getNews", NetworkRequest.HttpMethod.POST, values);
		resultService.execute();
	}
	/**
	 * Positions are one higher than list indexes because the pull-to-refresh list counts its
	 * header row as position 0: tapping the first result gives 1, which is read as item 0.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int index,
				long arg3) {
			//医学信息
			if(infoMode==1005){
				// News rows are read through the adapter and sent to the detail screen as the
				// serializable extra "info".
				Infos info2 = (Infos) infoAdapter.getItem(index-1);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("info",info2);
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this, infosDetailActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
			//问答
			else if(qaMode==1006){
				// Question rows are read straight from qaList and passed under
				// QAFragment.EXTRA_KEY.
				QuestionAnswer question = qaList.get(index-1);
				Intent intent = new Intent(SearchActivity.this, NewsDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable(QAFragment.EXTRA_KEY,question);
				intent.putExtras(mBundle);
				startActivity(intent);
				
			}
			
			
		}
	};
	/**
	 * Typing triggers nothing; a search runs only on the search text view click or a list refresh.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page start, paired with the page end in onPause under the same class-name key.
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

}
