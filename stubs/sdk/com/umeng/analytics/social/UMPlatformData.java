// Stand-in for Umeng social analytics: the platform record the app passes to MobclickAgent.onSocialEvent.
package com.umeng.analytics.social;

public class UMPlatformData {

	public enum UMedia {
		SINA_WEIBO, TENCENT_QQ, TENCENT_QZONE, WEIXIN_FRIENDS, WEIXIN_CIRCLE
	}

	public enum GENDER {
		MALE, FEMALE
	}

	private final UMedia media;
	private final String userId;
	private GENDER gender;
	private String name;

	public UMPlatformData(UMedia media, String userId) {
		this.media = media;
		this.userId = userId;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}
}
