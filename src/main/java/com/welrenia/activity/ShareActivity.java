/*
 * Pass-through screen that shares a title, description, link and bundled thumbnail to Sina Weibo,
 * then closes. initBundle creates and registers weiboApi, and initData and onNewIntent both use
 * it, so initBundle has to run first. initData reads title, desc and url from the launching intent
 * and hands them to WeiboShareHelper. Weibo results can arrive through the launching intent,
 * onNewIntent, or a recreate. onResponse turns each handled result code into a toast and closes
 * the screen.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.WeiboShareHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

/**
 * 分享到新浪微博
 * 
 */
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

	private PKMApplication app;
	private String TAG = ShareActivity.class.getSimpleName();
	/** 微博分享接口实例 */
	private IWeiboShareAPI weiboApi;
	private Bitmap thumbnail;

	/**
	 * Saved-state key for breakup. onSaveInstanceState always writes true under it.
	 */
	private String STATE_BREAKUP = "isbreakup";
	/**
	 * 是否从被销毁的状态恢复
	 */
	private boolean breakup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Registers this activity with the application in every onStart.
		app = (PKMApplication) getApplication();
		app.addActivity(this);
		super.onStart();
	}

	@Override
	public void initBundle(Bundle bundle) {
		// 创建微博分享接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(ShareActivity.this,
				"YOUR_WEIBO_APP_KEY");
		// 注册到新浪微博
		weiboApi.registerApp();

		if (bundle != null) {
			Log.d(TAG, "Activity被销毁了");
			// A non-null bundle means the activity is being recreated from saved state, and the
			// stored value is then always true. The Weibo result is re-read from the intent here
			// because the earlier handling was lost with the old instance.
			breakup = bundle.getBoolean(STATE_BREAKUP, false);
			// 恢复时手动处理微博回调
			weiboApi.handleWeiboResponse(this.getIntent(), this);
		}
	}

	@Override
	public void initData() {
		weiboApi.handleWeiboResponse(this.getIntent(), this);
		// 微博分享缩略图
		thumbnail = BitmapFactory.decodeResource(getResources(),
				R.drawable.patonline);
		addContentLayout(R.layout.activity_share);
		Bundle bundle = getIntent().getExtras();
		// The defaults apply only when the extras have no value for the key. url has no default,
		// so a missing url reaches the helper as null.
		String title = bundle.getString("title", "同病相怜");
		String desc = bundle.getString("desc", "为健康，手拉手");
		String url = bundle.getString("url");
		WeiboShareHelper.shareToWeibo(title, url, desc,weiboApi,this,thumbnail);
		Log.d(TAG, "url==" + url);
		finish();
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		// Only OK, cancel and fail are handled; any other error code shows nothing and leaves the
		// activity open.
		switch (baseResponse.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			// The social event records the current user id as its uid, with a fixed gender of MALE
			// and a fixed name of SinaWB.
			UMPlatformData event = new UMPlatformData(UMPlatformData.UMedia.SINA_WEIBO,
					String.valueOf(PKMApplication.getCurrentUserId()));
			event.setGender(UMPlatformData.GENDER.MALE);
			event.setName("SinaWB");
			//进行事件的统计
			MobclickAgent.onSocialEvent(this, event);
			PKMApplication.showToast("分享成功", this);
			finish();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			PKMApplication.showToast("分享取消", this);
			finish();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			PKMApplication.showToast("分享失败", this);
			finish();
			break;
		}
	}

	// 当应用程序前处于活动状态时，从微博客户端返回数据时回掉
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Results delivered while this activity is already running come in as a new intent rather
		// than through initData.
		weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_BREAKUP, true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onLeaveScreen() {

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}
}
