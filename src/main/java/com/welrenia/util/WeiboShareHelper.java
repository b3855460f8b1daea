/*
 * Builds a Weibo multi-message holding a text object and a webpage card, then sends it through the
 * supplied IWeiboShareAPI for the given activity. The text doubles as the card title, intro
 * becomes its description, imageUrl its action link, and thumbBmp its thumbnail.
 */
package com.welrenia.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShareHelper {
	private static String logTag = WeiboShareHelper.class.getSimpleName();
	/**
	 * Static, so setShareText called on any instance changes the text every caller of getShareText
	 * sees.
	 */
	private static String shareText;

	public static void shareToWeibo(String text, String imageUrl, String intro, IWeiboShareAPI weiboShareAPI,
			Activity activity, Bitmap thumbBmp) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;
		WebpageObject webpage = createWebpageObject(text, intro, imageUrl, thumbBmp);
		weiboMessage.mediaObject = webpage;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Current time in milliseconds serves as the transaction id of this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		LogUtil.debug(logTag,"开始调用！");
		weiboShareAPI.sendRequest(activity, request);

	}

	private static TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = getShareText();
		return textObject;
	}

	public static String getShareText() {
		return shareText;
	}

	public void setShareText(String text) {
		shareText = text;
	}

	private static WebpageObject createWebpageObject(String title, String am, String url, Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID on each call gives every shared card its own identifier.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = am;
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		return mediaObject;
	}
}
