/*
 * Shows the user's saved diseases in a grid, plus a block of hot topic tags fetched from the
 * server, and keeps both in step with the screens it opens. The grid is backed by addedDiseases, a
 * separate copy of the application's disease list. Tapping a grid item fetches its details and
 * opens the content screen with a delete flag. Long press deletes through the server and prunes
 * both lists. The add button opens a search screen, and tapping a hot tag opens the content screen
 * directly. onActivityResult reconciles the grid from request codes 1001, 1008 and 2011.
 */
package com.welrenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrenia.adapter.DiseaseNameAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.HotBars;
import com.welrenia.util.LogUtil;
import com.welrenia.view.MyGridView;
import com.welrenia.view.PredicateLayout;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

public class MyDiseaseActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Extra key set to true when the content screen is opened from a saved disease, as opposed to
	 * from a hot tag.
	 */
	public static final String DELETE_EXTRA = "delete";
	public static String TAG = MyDiseaseActivity.class.getSimpleName();
	private PredicateLayout diseaseLayout;
	
	/**
	 * Layout sizes in pixels, read from dimension resources by computeItemSize; they must be set
	 * before the layout is configured or any tag view is built.
	 */
	private float margin, itemHeight;
	private int itemWidth;
	private PKMApplication application;
	private List<Disease> diseases;
	private TextView hotBarView;
	private DiseaseNameAdapter diseaseAdapter;
	private Disease selectedDisease;
	private LinearLayout headerLayout;
	private final int addButtonId = 1;
	/**
	 * Grid adapter's list. It is refilled in place with clear and addAll instead of being
	 * reassigned, so the adapter keeps the same list object.
	 */
	private List<Disease> addedDiseases = new ArrayList<Disease>();
	/**
	 * Replaced by the server result in loadHotBars; each tag view's id is its index in this list,
	 * which the tag's click handler uses.
	 */
	private List<HotBars> hotBars = new ArrayList<HotBars>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_my_disease);
		getTopBar().setVisibility(View.GONE);
		getTopLineView().setBackgroundColor(getResources().getColor(R.color.eyeiconblue));
		// The base top bar is hidden, and this layout's own bar supplies back and add buttons.
		TopBar topBar = (TopBar) findViewById(R.id.mydisease_topbar);
		topBar.getTitleTextView().setText("病种");
		topBar.getLeftTextView().setBackgroundResource(R.drawable.mydisease_return);
		topBar.getLeftTextView().setOnClickListener(backListener);
		topBar.getRight2TextView().setBackgroundResource(R.drawable.mydisease_add);
		topBar.getRight2TextView().setOnClickListener(addListener);
		application = (PKMApplication) getApplication();
		MyGridView addGV = (MyGridView)findViewById(R.id.mg_disease_add_mygridview);
		diseaseAdapter = new DiseaseNameAdapter(this,addedDiseases,R.layout.mydiseaseaddlayout);
		addGV.setAdapter(diseaseAdapter);
		addGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Disease diseaseDetail = addedDiseases.get(position);
				loadDiseaseDetail(diseaseDetail);
				
			}
		});
		addGV.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is read now, so the dialog's confirm handler deletes the disease that was
				// long-pressed even though it runs later.
				final int diseaseid = addedDiseases.get(position).getDiseaseId();
				PKMApplication.showTitledDialogWithListener(MyDiseaseActivity.this, "删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDisease(diseaseid, PKMApplication.getCurrentUserId());
					}
					
				}, "设置");
				return true;
			}
			
		});
		// Sizes are computed first because the layout setters below and addHotBarView read them.
		computeItemSize();
		diseaseLayout = (PredicateLayout) findViewById(R.id.personalinformation_predicateLayout);
		diseaseLayout.setMdivider_col((int) margin);
		diseaseLayout.setmHeight((int) itemHeight);
		diseaseLayout.setmWidth((int) itemWidth);
		diseaseLayout.setDIVIDER_LINE((int) margin);
		diseaseLayout.removeAllViews();// 先清空控件，避免多次加载的时候，数据重复了
		showMyDiseases();
		loadHotBars();

	}
	private OnClickListener backListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			MyDiseaseActivity.this.finish();
		}
		
	};
	private OnClickListener addListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyDiseaseActivity.this, SearchDiseaseActivity.class);
			// Request 1001: on RESULT_OK the grid is reloaded from the application's disease list.
			MyDiseaseActivity.this.startActivityForResult(intent, 1001);
		}
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// addButtonId is a constant 1, so this branch applies to a view whose id is 1; every click
		// is then passed on to the base class.
		case addButtonId:
			startActivityWithJson((String) null, ChooseDiseaseActivity.class);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Copies the application's diseases into the grid list and refreshes the adapter.
	 */
	private void showMyDiseases() {
		diseases = application.getDiseases();
		addedDiseases.clear();
		addedDiseases.addAll(diseases);
		diseaseAdapter.notifyDataSetChanged();
	}

	private void computeItemSize() {
		float leftRightMargin = getResources().getDimension(
				R.dimen.margin_normal);
		margin = getResources().getDimension(R.dimen.margin_small);
		itemHeight = getResources().getDimension(
				R.dimen.Personalinformation_disease_textview_height);
		// Fits three items and two gaps in the width left after both side margins. For example,
		// width 1080, margin_normal 16 and margin_small 8 give (1080-32-16)/3 = 344, minus 1 =
		// 343.
		itemWidth = (int) ((application.getScreenWidth() - leftRightMargin * 2 - margin * 2) / 3) - 1;

	}

	public void removeHotBarView() {
		diseaseLayout.removeView(hotBarView);
	}
	
	/**
	 * Builds one tag cell of the computed size with a random text color and appends it to the
	 * layout. id must be the tag's index in hotBars, because the click handler looks the disease
	 * id up there.
	 */
	public void addHotBarView(final int id, final String text){
		TextView textView = new TextView(MyDiseaseActivity.this);
		textView.setId(id);
		textView.setTextColor(Color.parseColor(randomHotBarColor()));
		textView.setGravity(Gravity.CENTER);
		textView.setWidth(itemWidth);
		textView.setPadding((int)margin, 0, (int)margin, 0);
		textView.setHeight((int) itemHeight);
		textView.setText(text);
		textView.setBackgroundResource(R.drawable.hotbarborder);
		diseaseLayout.addView(textView);
		textView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// One Disease object is reused across clicks; name and id are overwritten each
				// time before it is passed on.
				if (selectedDisease == null) {
					selectedDisease = new Disease();
				}
				selectedDisease.setDiseaseName(text);
				selectedDisease.setDiseaseId(Integer.parseInt(hotBars.get(id).getT_disease_id()));
				Intent intent = new Intent(MyDiseaseActivity.this,DiseaseContentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("diseaseContent", selectedDisease);
				intent.putExtras(bundle);
				// Extra value 1007 under this class's TAG; the result comes back as request 1008
				// and is added to the grid.
				intent.putExtra(TAG, 1007);
				MyDiseaseActivity.this.startActivityForResult(intent, 1008);
			}
			
		});
	}
	
	/**
	 * Deletes a disease for a user on the server. On return code 0 it removes matching entries
	 * both from the grid list and from the application's list, since the two are separate lists.
	 */
	public void deleteDisease(final int diseaseId, int userId){
		List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
		parames.add(new BasicNameValuePair("diseaseId",String.valueOf(diseaseId)));
		parames.add(new BasicNameValuePair("userId",String.valueOf(userId)));
		
		new ResultService(new ServiceCallback() {
			
			@Override
			public void onError() {
				PKMApplication.showToast("网络连接异常！", MyDiseaseActivity.this);
				LogUtil.error("PersonalInformationActivity", "error");
			}
	
			@Override
			public void onSuccess(Object object) {
				ResultDataBean dataBean = (ResultDataBean) object;
				if (dataBean.getReturn_code() == 0) {
					for (int i = 0; i < addedDiseases.size(); i++) {
						if(addedDiseases.get(i).getDiseaseId() == diseaseId){
							addedDiseases.remove(i);
						}
					}
					diseaseAdapter.notifyDataSetChanged();
					PKMApplication.showToast("删除成功!", getApplicationContext());
					// The application's list is pruned and set back so later reads of it, such as
					// showMyDiseases and request 1001, no longer include the deleted disease.
					List<Disease> diseases = application.getDiseases();
					for (int i = 0; i < diseases.size(); i++) {
						if (diseases.get(i).getDiseaseId() == diseaseId) {
							diseases.remove(i);
						}
					}
					application.setDiseases(diseases);
				} else {
					PKMApplication.showErrorDialog(MyDiseaseActivity.this, dataBean.getReturn_message());
				}
			}
		}, "/user/user_delDisease", HttpMethod.POST,parames).execute();
	}
	
	@Override
	public void onLeaveScreen() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				diseases = application.getDiseases();
				addedDiseases.clear();
				addedDiseases.addAll(diseases);
				diseaseAdapter.notifyDataSetChanged();
				break;
			case 1008:
				// Request 1008 appends the disease returned under DiseaseContentActivity.TAG
				// without checking whether it is already listed.
				Bundle bundle = data.getExtras();
				Disease disease = (Disease) bundle.getSerializable(DiseaseContentActivity.TAG);
				addedDiseases.add(disease);
				diseaseAdapter.notifyDataSetChanged();
				break;
			case 2011:
				// Request 2011 removes grid entries whose id matches the returned extra; a missing
				// extra gives -1.
				int diseaseid = data.getIntExtra("diseaseid", -1);
				for (int i = 0; i < addedDiseases.size();i++) {
					if (addedDiseases.get(i).getDiseaseId() == diseaseid) {
						addedDiseases.remove(i);
					}
				}
				diseaseAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Picks one of ten color strings uniformly at random for a tag's text.
	 */
	public static String randomHotBarColor() {
		String[] text_p = { "#33b9a4", "#e8723e", "#49add6",
				"#52a918", "#a95757", "#9157a9", "#cfbf10", "#786FF4", "#D564BC",
				"#FF9E05" };
		Random random = new Random();
		int i = random.nextInt(text_p.length);
		String text_middle = text_p[i];
		return text_middle;
	}

	/**
	 * Fetches hot topics with a GET and no parameters, then adds one tag view per entry. A nonzero
	 * return code or a network error only logs.
	 */
	public void loadHotBars() {
		List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
		new ResultService(new ServiceCallback() {

			@Override
			public void onError() {
				LogUtil.debug(TAG, "加载失败！");
			}

			@Override
			public void onSuccess(Object object) {
				ResultDataBean resultBean = (ResultDataBean) object;
				if(resultBean.getReturn_code() == 0){
					// The field now holds the server's list, so tag clicks index into this result.
					hotBars  = resultBean.getHotBars();
					if (hotBars != null && hotBars.size() > 0) {
						if (hotBars != null) {
							for (int i = 0; i < hotBars.size(); i++) {
								addHotBarView(i, hotBars.get(i).getT_bar_name());
							}
						}
						LogUtil.debug(TAG, "加载成功！");
					} else {
						LogUtil.debug(TAG, "没有热帖");
					}
				}
			}

		}, "post/post_getHotBars", HttpMethod.GET, parames).execute();
	}
	
	/**
	 * Fetches full details by disease id, then opens the content screen with the delete flag as
	 * request 2011, so a removal there can be reflected in the grid.
	 */
	private void loadDiseaseDetail(final Disease disease) {
		List<BasicNameValuePair> parames = new ArrayList<BasicNameValuePair>();
		parames.add(new BasicNameValuePair("diseaseId", String.valueOf(disease
				.getDiseaseId())));
		new ResultService(new ServiceCallback() {

			@Override
			public void onError() {
				hideProgressBar();
			}

			@Override
			public void onSuccess(Object object) {
				hideProgressBar();
				ResultDataBean resultBean = (ResultDataBean) object;
				if (resultBean.getReturn_code() == 0 ) {
					selectedDisease = resultBean.getDisease();
					Intent intent = new Intent(MyDiseaseActivity.this,DiseaseContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("diseaseContent", selectedDisease);
					intent.putExtras(bundle);
					intent.putExtra(TAG, 1007);
					intent.putExtra(DELETE_EXTRA, true);
				MyDiseaseActivity.this.startActivityForResult(intent, 2011);
				}
			}

		}, "disease/disease_getDiseaseById", HttpMethod.POST, parames)
				.execute();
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
