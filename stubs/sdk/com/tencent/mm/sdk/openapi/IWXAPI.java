// Stand-in for the WeChat SDK: the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	/** Hands the request to WeChat; true when it was sent. */
	boolean sendReq(BaseReq req);
}
