/*
 * Shows the viewing-permission choices for a diary as a list and returns the chosen permission
 * code to the caller. Rows come from two string arrays, and the incoming code marks one row: code
 * 0 selects row 0, code 10 row 1, code 3 row 2 and code 1 row 3. applySelectedIndex maps a row
 * back to its code the same way. On the complete button, when no diary id was passed, the code
 * goes straight back as the "authorityforres" result. Otherwise it is first sent to the server as
 * the diary's new permission and returned only after a success reply.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.welrenia.adapter.AuthorityAdapter;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.AuthorityadpterData;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SelectAuthorityActivity extends BaseActivity {
	private final String TAG = SelectAuthorityActivity.class.getSimpleName();
	private ListView listView = null;
	private AuthorityAdapter adapter = null;
	private List<AuthorityadpterData> authorities = new ArrayList<AuthorityadpterData>();
	/**
	 * Permission code being edited; it starts as the intent's value and is replaced on completion
	 * by the code of the selected row.
	 */
	private int authority = 0;
	/**
	 * -1 means no existing diary, so completing only returns a result, without a network call.
	 */
	private int diaryId = -1;
	private ResultService webRequest = null;
	@SuppressLint("InflateParams")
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
		readAuthorityExtra();
		authority = getIntent().getIntExtra("authorityforres", 0);
		diaryId=getIntent().getIntExtra("diary_id",-1);
		addContentLayout(R.layout.activity_selectauthoriy);
		TopBar topBar = getTopBar();
		topBar.getLeftTextView().setText(R.string.text_back);
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setText(R.string.text_complete);
		topBar.getRight2TextView().setBackgroundResource(R.color.eyeiconblue);
		topBar.getRight2TextView().setTextColor(0xFFFFFFFF);
		topBar.getTitleTextView().setText(R.string.title_text_watchauthority);
		topBar.getTitleTextView().setTextColor(
				this.getResources().getColor(R.color.eyeiconblue));

		listView = (ListView) findContentView(R.id.authoriy_listview);
		String intro[] = this.getResources().getStringArray(
				R.array.watchauthority_intoduction);
		String title[] = this.getResources().getStringArray(
				R.array.watchauthority_title);
		// The loop runs over the introduction array, so the title array must have at least as many
		// entries.
		for (int i = 0; i < intro.length; i++) {
			AuthorityadpterData data = new AuthorityadpterData();
			data.setTitle(title[i]);
			data.setIntroduction(intro[i]);
			authorities.add(data);
		}
		Log.d("SelectAuthorityActivity", "AuthorityActivity: "+authority);
		// Any code other than 0, 1, 3 or 10 leaves every row unselected; the cases also need at
		// least four rows.
		switch (authority) {
		case 0:
			authorities.get(0).setIsselected(true);
			break;
		case 1:
			authorities.get(3).setIsselected(true);
			break;
		case 3:
			authorities.get(2).setIsselected(true);
			break;
		case 10:
			authorities.get(1).setIsselected(true);
			break;
		default:
			break;
		}
		adapter = new AuthorityAdapter(this, authorities,
				R.layout.item_watchauthoriy_list);
		listView.setAdapter(adapter);
		// With a diary id the complete button is relabelled, since completing will save to the
		// server.
		if(diaryId!=-1)
		topBar.getRight2TextView().setText(R.string.modify);
		
	}

	private void readAuthorityExtra() {
		authority = getIntent().getIntExtra("authority", 0);
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		if(diaryId==-1){
		for (int i = 0; i < authorities.size(); i++) {
			// The first selected row wins; if none is selected, authority keeps the code the
			// screen was opened with.
			if (authorities.get(i).isIsselected() == true) {
				applySelectedIndex(i);
				break;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("authorityforres", authority);
		// -1 is Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
		}
		else
		{
			for (int i = 0; i < authorities.size(); i++) {
				if (authorities.get(i).isIsselected() == true) {
					applySelectedIndex(i);
					break;
				}
			}
			updateDiaryPermission();
		}
	}
	/**
	 * Sends userId, the chosen code and diaryId by POST. The result reaches the caller only in
	 * onSuccess, and a non-zero return code keeps the screen open with the server's message.
	 */
	private void updateDiaryPermission(){
		showLoading(this);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		
		params.add(new BasicNameValuePair("userId", PKMApplication.getCurrentUserId() +""));
		params.add(new BasicNameValuePair("diaryPermission", authority +""));
		params.add(new BasicNameValuePair("diaryId", diaryId+""));
		
		webRequest = new ResultService(new BaseService.ServiceCallback(){
	
			@Override
			public void onError() {
				dismissLoading();
				getPendingRequests().remove(webRequest);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object result) {
				
				getPendingRequests().remove(webRequest);
				
				dismissLoading();
				ResultDataBean modifyResult = (ResultDataBean) result;
				if (modifyResult.getReturn_code() == 0) {
					Intent intent = new Intent();
					intent.putExtra("authorityforres", authority);
					setResult(-1, intent);
					finish();
				} else {
					PKMApplication.showErrorDialog(SelectAuthorityActivity.this, modifyResult.getReturn_message());
				}
			}}
			, "/diary/diary_updateDiaryPermission"
			, NetworkRequest.HttpMethod.POST, params);
		webRequest.execute();
		getPendingRequests().add(webRequest);
	}

	/**
	 * Inverse of the switch in initData, so row 1 gives code 10 and row 3 gives code 1; an index
	 * above 3 leaves authority unchanged.
	 */
	private void applySelectedIndex(int index) {
		switch (index) {
		case 0:
			authority = 0;
			break;
		case 1:
			authority = 10;
			break;
		case 2:
			authority = 3;
			break;
		case 3:
			authority = 1;
			break;
		}
	}

	@Override
	public void onLeaveScreen() {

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
