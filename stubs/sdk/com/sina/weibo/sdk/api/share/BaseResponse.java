// Stand-in for the Sina Weibo SDK: Weibo's answer to a request (result code, message, transaction).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
	public String transaction;
}
