/*
 * Shows the disclaimer screen and records whether the current user accepted it. initData looks up
 * the commit view and asks the server for the stored state; the reply's disclaimer flag becomes
 * the what of a Message handled on the main thread. Flag 0 wires the commit view to onClick, flag
 * 1 greys it out as accepted, and any other value leaves it unchanged. A tap posts flag 1 to the
 * server and greys the view at once, without waiting for the reply. Both requests share the
 * loading indicator, the webRequest field and the base class's pending-request list.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.web.network.NetworkRequest.HttpMethod;
import com.welrenia.web.webservice.BaseService.ServiceCallback;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 免责声明
 */
@SuppressLint("ResourceAsColor")
public class DisclaimerActivity extends BaseActivity implements View.OnClickListener {
	private final String tag = DisclaimerActivity.class.getSimpleName();
	private final String title = "免责声明";
	private final String backLabel = "返回";
	private TextView commitTextView;
	/**
	 * Holds whichever request was created last. The callbacks read this field when they run, so
	 * they remove the request it holds at that moment from the pending list.
	 */
	private ResultService webRequest;
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and can touch commitTextView.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://恢复按钮可用
				// Setting the click listener here is what sends taps on the commit view to
				// onClick, and it happens only after the server reports flag 0.
				commitTextView.setOnClickListener(DisclaimerActivity.this);
				break;
			case 1://取消点击，变灰显示
				showAccepted();
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_disclaimer);
		// Must be assigned before loadDisclaimerState runs, since the handler uses it.
		commitTextView = (TextView) findViewById(R.id.disclaimer_commitTextView);
		configureTopBar(title, getTopBarTitleColor(), 0, 0, backLabel, getTopBarLeftRightColor(),
				0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
		loadDisclaimerState();
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.disclaimer_commitTextView:
			// The view is greyed out and made unclickable right away, so a second tap cannot post
			// again even while this request is still running.
			postDisclaimer(1);//接受免责声明
			showAccepted();
			commitTextView.setClickable(false);
			break;
		}
		
	}
	
	/**
	 * Used both for a server reply of flag 1 and for a local acceptance, so the two paths look the
	 * same.
	 */
	private void showAccepted() {
		commitTextView.setBackgroundColor(getResources().getColor(R.color.gray));
		commitTextView.setText("已同意免责声明");
	}
	
	/**
	 * 提交是否接受免责声明，1：接受
	 * @param flag
	 */
	private void postDisclaimer(int flag){
		// The loading indicator is dismissed in both callbacks. A return_code of 0 shows a toast,
		// any other code shows an error dialog, and a transport failure shows a network toast.
		showLoading(DisclaimerActivity.this);
		
		//添加参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", ""
				+ PKMApplication.getCurrentUserId()));
		params.add(new BasicNameValuePair("disclaimer", ""+flag));
		webRequest = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				getPendingRequests().remove(webRequest);
				dismissLoading();
				ResultDataBean userBean = (ResultDataBean) object;
				if (userBean.getReturn_code() == 0) {
					Toast.makeText(getApplicationContext(), "您接受了免责声明", Toast.LENGTH_LONG).show();
				} else {

					PKMApplication.showErrorDialog(DisclaimerActivity.this,
							"网络连接错误");

				}

			}

			@Override
			public void onError() {
				dismissLoading();
				getPendingRequests().remove(webRequest);
				PKMApplication.showToast("网络连接异常！",getApplicationContext());
			}
		}, "/user/user_updateDisclaimer", HttpMethod.POST, params);

		webRequest.execute();
		// The request is added after execute starts it, and each callback removes it again.
		getPendingRequests().add(webRequest);
		
	}
	
	private void loadDisclaimerState(){
		showLoading(DisclaimerActivity.this);
		
		//添加参数
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", ""
				+ PKMApplication.getCurrentUserId()));
		webRequest = new ResultService(new ServiceCallback() {
			@Override
			public void onSuccess(Object object) {
				getPendingRequests().remove(webRequest);
				dismissLoading();
				ResultDataBean userBean = (ResultDataBean) object;
				if (userBean.getReturn_code() == 0) {
					// The raw server flag becomes message.what and is sent to the handler, which
					// acts only on 0 and 1.
					int flag = userBean.getDisclaimer();
					Message message = new Message();
					message.what = flag;
					handler.sendMessage(message);
				} else {
					PKMApplication.showErrorDialog(DisclaimerActivity.this,
							"网络连接错误");
				}

			}

			@Override
			public void onError() {
				dismissLoading();
				getPendingRequests().remove(webRequest);
				PKMApplication.showToast("网络连接异常！",getApplicationContext());
			}
		}, "/user/user_isAcceptDisclaimer", HttpMethod.POST, params);

		webRequest.execute();
		getPendingRequests().add(webRequest);
		
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); 
		MobclickAgent.onResume(this);
	}
}
