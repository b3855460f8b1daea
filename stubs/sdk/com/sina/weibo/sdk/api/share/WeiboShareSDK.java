// Stand-in for the Sina Weibo SDK: every share is reported as sent; Weibo's success answer comes back, from the main looper, to the sending activity through handleWeiboResponse when it is an IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Builds an IWeiboShareAPI whose sendRequest packs an ERR_OK code and the request's transaction
 * into an intent's extras, and handleWeiboResponse turns those extras back into the BaseResponse
 * given to the handler.
 */
public class WeiboShareSDK {

	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				if (request == null) {
					return false;
				}
				if (activity instanceof IWeiboHandler.Response) {
					final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
					final Intent answer = new Intent();
					answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
					answer.putExtra(EXTRA_TRANSACTION, request.transaction);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handleWeiboResponse(answer, handler);
						}
					});
				}
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				Bundle extras = intent == null ? null : intent.getExtras();
				if (extras == null || !extras.containsKey(EXTRA_ERR_CODE) || handler == null) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = extras.getInt(EXTRA_ERR_CODE);
				response.errMsg = extras.getString(EXTRA_ERR_MSG);
				response.transaction = extras.getString(EXTRA_TRANSACTION);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
