/*
 * Shows one user's diaries of type "1" in a pull-to-refresh list that is paged from the server.
 * The loaded rows form a window of the server's list: from offset up to, but not including,
 * nextOffset. Pulling from the header fetches up to 20 earlier rows and puts them in front.
 * Reaching the last row fetches the next 20 and adds them at the end. reload resets the window and
 * fetches the first page, and handleDateResult swaps the list for a page around a chosen date.
 * Both need the adapter made in onActivityCreated, so they must run after it.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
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
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 自己病历夹以及主页病历夹
 *
 */
public class DossierContentFragment extends Fragment implements OnClickListener{
	private String TAG = DossierContentFragment.class.getSimpleName();
	private MainActivity activity;
	private int userId;
	private TopBar topBar;
	private PullToRefreshListView listView;
	private DiaryAdapter adapter;
	/**
	 * Start of the loaded window in the server's list; a header pull loads rows above it.
	 */
	private int offset = 0;
	/**
	 * Server index just past the last loaded row; footer loads start here.
	 */
	private int nextOffset = 0;
	/**
	 * Row count reported by the server; footer loads stop once nextOffset reaches it.
	 */
	private int totalCount;
	private ResultService requestTask;
	private ResultService dateRequestTask;
	private ArrayList<Diary> diaries = new ArrayList<Diary>();
	/**
	 * Shared by getInstance and cleared in onDestroy, so all callers between those points reach
	 * the same list and offsets.
	 */
	private static DossierContentFragment instance;
	private RelativeLayout emptyView = null;
	/** 标记已开始加载 */
	private boolean loaded = false;
	private ImageView backgroundImage;
	private TextView hintText;
	private RelativeLayout progressBar;
	private RelativeLayout progressView;//进度条
	/**
	 * One shared instance is created on the first call and reused until it is destroyed, so the
	 * list contents and offsets stay on it between uses.
	 */
	public static DossierContentFragment getInstance() {
		if (instance == null) {
			instance = new DossierContentFragment();
		}
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity=(MainActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_diary_and_dossier_layout, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the application before the list is set up; reload reads it again.
		userId = PKMApplication.getCurrentUserId();
			listView = (PullToRefreshListView) getView().findViewById(R.id.diary_listView);
			listView.setVisibility(View.VISIBLE);
			emptyView = (RelativeLayout) getView().findViewById(R.id.diary_havenone_msg);
			backgroundImage = (ImageView) getView().findViewById(R.id.iv_diary_pic_imageview);
			hintText = (TextView) getView().findViewById(R.id.tv_nomessage_text_textview);	
			backgroundImage.setOnClickListener(this);
			backgroundImage.setBackgroundResource(R.drawable.dossier);
			//显示 点击病历夹开始书写
			hintText.append("点击病历夹开始");
			// The hint is plain text followed by a coloured span from getStyledText, so only the
			// second part is tinted.
			hintText.append(getStyledText("书写"));
			//加载视图对象
			progressBar = (RelativeLayout)getView().findViewById(R.id.fragment_progressbar);			
		if (diaries == null) {
			diaries = new ArrayList<Diary>();
		}
		//添加刷新与下拉加载的监听
		initListeners();
		if(userId!=PKMApplication.getCurrentUserId()){
			//查看他人的病历夹时隐藏顶栏按钮
			topBar.getLeftTextView().setVisibility(View.INVISIBLE);
			topBar.getRight2TextView().setVisibility(View.INVISIBLE);
			adapter = new DiaryAdapter(activity, diaries, R.layout.adapter_diary, false);
		}else{
			adapter = new DiaryAdapter(activity, diaries, R.layout.adapter_diary, true);		
		}
		listView.setAdapter(adapter);
		// The adapter gets the empty view and list so it can switch between them itself.
		adapter.setEmptyView(emptyView);
		adapter.setListView(listView);
		//加载
		reload();
	}
	
	/**
	 * 加载病历夹的监听
	 */
	private void initListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			private int count;
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Header and footer refreshes share this callback; the shown indicator decides
				// which way to page.
				if (listView.isHeaderShown()) {
					emptyView.setVisibility(RelativeLayout.INVISIBLE);
					count = DossierContentFragment.this.offset;
					int offset;
					// Loads up to 20 rows above the window start: a start of 35 gives offset 15 and
					// length 20, and a start of 12 gives offset 0 and length 12.
					int length = 20;//Max 20
					// If fewer than 20 rows lie above the window, everything above it is fetched.
					if (count <= length) {
						offset = 0;
						length = count;
					} else {
						offset = count - 20;
					}
					// Both are zero only when the window already starts at 0. Then nothing lies
					// above it, so the list is cleared and the first page is fetched again as a
					// forward load.
					if (offset == 0 && length == 0) { 
						// 表明初次加载
						diaries.clear();
						adapter.notifyDataSetChanged();
						loadDiaries(0, 20, true);
					} else {
						loadDiaries(offset, length, false);
					}
				} else if (listView.isFooterShown()) { 
					//加载下一页
					loadDiaries(nextOffset,20, true);
				}
			}
		});
		// Footer loading starts without a pull gesture, but only while the server still has rows
		// past nextOffset.
		listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (totalCount > nextOffset) {
					// Switches to manual mode so that setRefreshing can start the load; both
					// request callbacks set PULL_FROM_START again.
					listView.setMode(Mode.MANUAL_REFRESH_ONLY);
					listView.setRefreshing();
				}
			}
		});
	}

	/**
	 * 病历列表请求服务器
	 * 
	 * @param length
	 *            加载条数
	 * @param reverse
	 *            代表上滑或者下滑
	 */
	private void loadDiaries(final int  offset, int length, final boolean reverse) {
		// userId picks whose diaries are listed, and visitId is always the signed-in user.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", userId+""));
		params.add(new BasicNameValuePair("start", offset + ""));
		params.add(new BasicNameValuePair("limit",length + ""));
		params.add(new BasicNameValuePair("diaryType", "1"));
		params.add(new BasicNameValuePair("visitId", PKMApplication.getCurrentUserId()+""));

		requestTask = new ResultService( new ServiceCallback() {
				@Override
				public void onError() {
					LogUtil.debug(TAG, "error");
					// The refresh indicator, the mode, the loading dialog and the progress bar are
					// all reset on error as well, so the list never stays stuck refreshing.
					listView.onRefreshComplete();
					listView.setMode(Mode.PULL_FROM_START);
					BaseActivity.dismissLoading();
					hideProgress();
					// Shows the empty state only if no rows were loaded before the failure.
					emptyView.setVisibility(diaries.isEmpty() ? RelativeLayout.VISIBLE : RelativeLayout.INVISIBLE);
					PKMApplication.showToast("网络连接异常！",activity);
				}
				@Override
				public void onSuccess(Object object) {
					LogUtil.debug(TAG, "success");
					BaseActivity.dismissLoading();
					hideProgress();
					listView.onRefreshComplete();
					listView.setMode(Mode.PULL_FROM_START);
					ResultDataBean result = (ResultDataBean) object;
					if (result.getReturn_code() == 0) {
						// 成功
						totalCount = result.getCount();
						if (result.getDiaryList() != null) {
							if (reverse) { // 加载下一页
								// Forward load: the window end moves by the rows received. For
								// example, offset 20 and 20 rows give nextOffset 40.
								nextOffset = offset  + result.getDiaryList().size();
								diaries.addAll(result.getDiaryList());
								adapter.notifyDataSetChanged();
							} else {
								// Backward load: the window start moves to the requested offset,
								// and nextOffset stays the same.
								DossierContentFragment.this.offset = offset;
								List<Diary> dis = result.getDiaryList();
								// Inserting at index 0 from the last row to the first keeps server
								// order. For rows [a,b,c], the list ends as a,b,c in front of the
								// old rows.
								for (int i = 0; i < dis.size(); i++) {
									diaries.add(0,dis.get(dis.size() - i - 1));
								}
								adapter.notifyDataSetChanged();
								// Rows that were in view have moved down by the number added.
								// Selecting that index keeps the old first row on screen, so 20
								// added rows put it at 20.
								int selection = dis.size();
								LogUtil.debug(TAG, selection + "");
								((ListView) listView.getRefreshableView())
										.setSelection(selection);
							}
						}
						// The empty state follows the server's total, not the local list size.
						if (totalCount == 0) {
						    //显示一个背景高亮的边框 并且说明文字为 点击病历夹 就可以开始记录了
							emptyView.setVisibility(0);
						} else {
							emptyView.setVisibility(4);
						}
					} else {
						// A non-zero code leaves the list and window as they were and shows the
						// server's message.
						PKMApplication.showErrorDialog(activity, result.getReturn_message());
					}
				}
			}, "/diary/diary_getDiaryList",
				NetworkRequest.HttpMethod.POST, params);
		requestTask.execute();
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProgress() {
		// The progress view is looked up once on first use and then cached for showProgress and
		// hideProgress.
		if(progressView==null){
			progressView = (RelativeLayout) progressBar.findViewById(R.id.fragment_progressbar);
		}
		progressView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgress() {
		if(progressView==null){
			progressView = (RelativeLayout) progressBar.findViewById(R.id.fragment_progressbar);
		}
		progressView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 重新加载列表
	 * 默认是获取最新的病历夹
	 */
	public void reload() {
		LogUtil.debug(TAG, TAG + " addDiary");
		showProgress();	
		userId = PKMApplication.getCurrentUserId();
		// Empties the list, resets both window bounds and fetches the first 20 rows. Needs
		// adapter, so it may only be called after onActivityCreated.
		diaries.clear();
		adapter.notifyDataSetChanged();
		offset = nextOffset = 0;
		loaded = true;
		loadDiaries(0, 20, true);
	}

	/**
	 * 处理选择日期后返回的结果
	 * */

	public void handleDateResult(Intent data) {
		// Reads the date and type from the picker's result. The loading dialog opened here is
		// closed by either callback of the date request.
		String date = data.getStringExtra("selected_date");
		BaseActivity.showLoading(activity);	
		loadDiariesByDate(20,date,data.getStringExtra("diaryType"));
	}

	/**
	 * 根据日期加载病历夹
	 */
	private void loadDiariesByDate(int count ,String str,String diaryType) {
		// Unlike loadDiaries, this request always uses the signed-in user and sends a count
		// instead of a start and limit.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId()+ ""));
		params.add(new BasicNameValuePair("count", count + ""));
		params.add(new BasicNameValuePair("dateTime", str + ""));
		params.add(new BasicNameValuePair("diaryType", diaryType));
		dateRequestTask = new ResultService(new ServiceCallback() {
				@Override
				public void onError() {
					LogUtil.debug(TAG, "error");
					listView.onRefreshComplete();
					listView.setMode(Mode.PULL_FROM_START);
					BaseActivity.dismissLoading();
					hideProgress();
					PKMApplication.showToast("网络连接异常！", activity); 
				}
				@Override
				public void onSuccess(Object object) {
					LogUtil.debug(TAG, "success");
					BaseActivity.dismissLoading();
					hideProgress();
					listView.onRefreshComplete();
					listView.setMode(Mode.PULL_FROM_START);
					ResultDataBean result = (ResultDataBean) object;
					if (result.getReturn_code() == 0) {
						// 成功
						if (result.getDiaryList() != null) {
							// The whole list is replaced. The window comes from the server's
							// offset: offset 40 with 20 rows gives nextOffset 60. The list then
							// scrolls to the top.
							diaries.clear();
							adapter.notifyDataSetChanged();
							offset = result.getOffset();
							nextOffset = result.getOffset() +result.getDiaryList().size();
							diaries.addAll(result.getDiaryList());
							adapter.notifyDataSetChanged();
							int selection = 0;
							((ListView) listView.getRefreshableView()).setSelection(selection);
						} else {
							// If the server returns no list, the current rows and window stay as
							// they were.
							PKMApplication.showToast(
									"该月份的记录不存在",
									activity);
						}
					} else {
						adapter.notifyDataSetChanged();
						PKMApplication.showErrorDialog(activity,result.getReturn_message());
					}
				}
		}, "/diary/diary_getDiaryListByDate",
			NetworkRequest.HttpMethod.POST, params);
		dateRequestTask.execute();
	}

@Override
public void onResume() {
	super.onResume();
	// Page analytics are started here and ended in onPause.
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
	// Clears the shared instance only if it is this fragment, so the next getInstance makes a new
	// one.
	if (instance == this) {
		instance = null;
	}
}
	
@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_diary_pic_imageview:
		Intent intent = new Intent();
		intent.putExtra("diaryType","1");//病历为1
		intent.setClass(activity,AddDiaryActivity.class);
		// Started from the host activity with request code 1011, so the result goes to that
		// activity rather than to this fragment.
		activity.startActivityForResult(intent, 1011);
		break;
	default:
		break;
	}
}
/**
 * Colours the text with the dossier hint colour for use in the empty-state hint.
 */
public Spannable getStyledText(String text) {
	 return PatUtils.colorizeText(activity,text,R.color.dossier_nomessage_text_color);	   
}
}
