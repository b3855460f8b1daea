/*
 * Entry activity whose callback handling comes entirely from WXCallbackActivity; onCreate only
 * passes the saved state to its superclass.
 */
package com.welrenia.activity.wxapi;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
