// Stand-in for the Sina Weibo SDK: the receiver of Weibo's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
