// Stand-in for the Sina Weibo SDK: the app's handle to Weibo sharing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/** Sends the request to Weibo; true when it was sent. */
	boolean sendRequest(Activity activity, BaseRequest request);

	/** Hands a Weibo answer carried by the intent to the handler; false when the intent carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
