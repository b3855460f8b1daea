/*
 * Shows the current user's own questions in a pull-to-refresh list, loaded from the server twenty
 * at a time, and lets the user open or delete one. initData builds a two-page pager that does not
 * swipe, wires the first page's list through collapseView, then requests the first page.
 * loadQuestions appends results to the shared questions list that the adapter renders. Pulling
 * from the top clears the list and reloads from offset zero, while reaching the last row requests
 * the next page until an empty or missing result sets noMoreData. A long press records the row so
 * the confirmation dialog's listener knows what deleteQuestion should remove.
 */
package com.welrenia.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.adapter.QuestionAnswerAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Infos;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.fragment.QAFragment;
import com.welrenia.view.NoScrollViewPager;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyAskActivity extends BaseActivity  implements OnTouchListener{
	private List<Infos> infos;
	/**
	 * Backing list shared with the adapter. It is created in collapseView, appended by
	 * loadQuestions, cleared by a header refresh and pruned by deleteQuestion; its size is the
	 * offset of the next page.
	 */
	private ArrayList<QuestionAnswer> questions;
	private final String TAG = MyAskActivity.class.getSimpleName();
	private NoScrollViewPager viewPager;// 页卡内容
	private final String title = "我的提问";
	private final String backLabel = "返回";
	private QuestionAnswerAdapter adapter;
	private PullToRefreshListView listView;
	/**
	 * Set once the server returns an empty or null page, and reset only by a header refresh. While
	 * true, reaching the last row no longer triggers a load.
	 */
	private boolean noMoreData;
	private  PKMApplication application;
	/**
	 * Written by the long-click handler just before the dialog is shown, and read by
	 * deleteListener when the user confirms.
	 */
	private QuestionAnswer selectedQuestion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onStart() {
		// Registers this activity with the application object on every start, not only the first.
		PKMApplication application = (PKMApplication) this.getApplication();	
	    application.addActivity(this);
		super.onStart();
	}


	@Override
	public boolean onTouch(View v, MotionEvent arg1) {
		// Returning false leaves the event unconsumed, so the list's own scrolling, clicks and
		// pull gestures still receive it.
		return false;
		
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_collect);
		configureTopBar(title,getTopBarTitleColor(), 0, 0, backLabel,
				getTopBarLeftRightColor(), 0, 8, null, 0, 0, 8, null, 0, 0);
		viewPager = (NoScrollViewPager) findContentView(R.id.collect_viewpager);
		application = (PKMApplication) getApplication(); 
		// 装载viewpager要展示的view
		List<View> listViews = new ArrayList<View>();
		LayoutInflater flater = LayoutInflater.from(this);
		View view = flater.inflate(R.layout.listview, null);
		View view1 = flater.inflate(R.layout.listview, null);
		listViews.add(view);
		listViews.add(view1);
		showProgressBar();
		// Must run before the lines that follow: it assigns listView, questions and adapter, which
		// stay null until then.
		collapseView(view);
		// Only the first inflated page is wired to data; the second page holds an unbound list
		// layout.
		viewPager.setAdapter(new MyPagerAdapter(listViews));
		listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getRootView().setOnTouchListener(this);
		listView.getRefreshableView().setOnTouchListener(this);
		// First page: offset 0, up to 20 rows. The progress bar shown above is hidden by either
		// callback.
		loadQuestions(0, 20);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The list reports one leading row ahead of the data, so position 1 maps to
				// questions index 0.
				QuestionAnswer questionAnswer = questions.get(position - 1);
				Intent intent = new Intent(MyAskActivity.this,NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(QAFragment.EXTRA_KEY, questionAnswer);
				intent.putExtras(bundle);
				MyAskActivity.this.startActivity(intent);
				
			}
			
		});
		listView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same one-row offset as the click handler. The chosen question is kept for
				// deleteListener, which runs later when the dialog is confirmed.
				selectedQuestion = questions.get(position - 1);
				PKMApplication.showTitledDialogWithListener(MyAskActivity.this,
						"删除后将不会在此列表出现，确定要删除提问吗？",
						deleteListener, "提醒");
				return true;
			}
			
		});
		
	}
	
	/**
	 * Asks the server to delete one question by id. Only a return code of 0 removes it locally, so
	 * the list stays unchanged on failure or network error.
	 */
	private void deleteQuestion(final QuestionAnswer question) {
		showProgressBar();

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("questionId", String.valueOf(question.getQuestionId())));
		new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
			}

			@Override
			public void onSuccess(Object object) {
				hideProgressBar();
				ResultDataBean resultBean = (ResultDataBean) object;
				if (resultBean.getReturn_code() == 0) {
					// Removes every entry with the same id. i-- rechecks the slot that the removal
					// shifted: with ids [5,5,7] and target 5, both 5s go and i ends past 7.
					for (int i = 0; i < questions.size(); i++) {
						if(questions.get(i).getQuestionId() == question.getQuestionId()){
							questions.remove(i);
							i--;
						}
					}
					adapter.notifyDataSetChanged();
					PKMApplication.showToast("删除提问成功", getApplicationContext());
				} else {
					PKMApplication.showToast("删除提问失败", getApplicationContext());
				}
			}


		}, "ask/ask_deleteAsk", HttpMethod.POST, params).execute();
	}



	/**
	 * Requests up to limit questions starting at offset start for the current user, with the
	 * disease filter fixed at 0. Results are appended, never replacing what is already listed, so
	 * a header refresh clears first.
	 */
	private void loadQuestions(int start, int limit) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("start", String.valueOf(start)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		params.add(new BasicNameValuePair("diseaseId", String.valueOf(0)));
		params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication.getCurrentUserId())));
		new ResultService(new ServiceCallback() {
			@Override
			public void onError() {
				hideProgressBar();
				dismissLoading();
				// onLastItemVisible switches to MANUAL_REFRESH_ONLY to start a load; both
				// callbacks restore PULL_FROM_START so the user can pull down again.
				listView.onRefreshComplete();
				listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
			}

			@Override
			public void onSuccess(Object object) {
				hideProgressBar();
				listView.onRefreshComplete();
				listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
				dismissLoading();
				ResultDataBean resultBean = (ResultDataBean) object;
				if (resultBean.getReturn_code() == 0) {
					if (resultBean.getQuestionList() !=null) {
						if (resultBean.getQuestionList().size() > 0) {
							// A non-empty page is appended. An empty or null list marks the end so
							// later last-row events stop loading.
							questions.addAll(resultBean.getQuestionList());
						} else {
							noMoreData = true;
						}
						adapter.notifyDataSetChanged();
					} else {
						noMoreData = true;
					}
				} else {
					// A nonzero return code shows the server's message and leaves noMoreData
					// untouched, so scrolling to the end can retry.
					PKMApplication.showErrorDialog(MyAskActivity.this, resultBean.getReturn_message());
				}
			}


		}, "ask/ask_getAsks", HttpMethod.POST, params).execute();
	} 

	@Override
	public void onLeaveScreen() {
		
	}
	
	/** 滑动切换的页卡适配器 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Fixed set of page views; getCount and the add/remove calls index into it by page
		 * position.
		 */
		public List<View> views;

		public MyPagerAdapter(List<View> list) {
			views = list;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the stored view at the container's front and returns the view itself as the page
		 * key, which is what isViewFromObject compares.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check: a page matches only the exact view returned from instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
	/**
	 * Dialog confirmation handler; it depends on selectedQuestion having been set by the long
	 * click that opened the dialog.
	 */
	private OnClickListener deleteListener = new OnClickListener(){

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			deleteQuestion(selectedQuestion);
		}
		
	};
	/**
	 * Binds the page's pull-to-refresh list to a new questions list and adapter, then installs the
	 * paging listeners. It replaces any earlier list and adapter instance.
	 */
	private void collapseView(View view){
		listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
		questions = new ArrayList<QuestionAnswer>();
		adapter = new QuestionAnswerAdapter( this, questions, R.layout.topitem_qa);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header pull restarts from offset 0 after clearing. Footer refresh continues from
				// the current size: with 40 rows loaded, it asks for offset 40, limit 20.
				if (listView.isHeaderShown()) {
					noMoreData = false;
					questions.clear();
					adapter.notifyDataSetChanged();
					loadQuestions(0, 20);
				} else if (listView.isFooterShown()) {
					loadQuestions(questions.size(), 20);
				}
			}
			
		});
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Switching to manual mode and calling setRefreshing starts the load in code
				// instead of waiting for a pull; the callbacks restore the normal mode when it
				// ends.
				if (!noMoreData) {
					listView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
					listView.setRefreshing();
				}
			}
		});
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(TAG); 
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd(TAG); 
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	
	
}
