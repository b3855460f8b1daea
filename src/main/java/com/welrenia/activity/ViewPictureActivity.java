/*
 * Shows one image full screen through the chat SDK's PhotoFragment. initViews picks the source
 * from Intent extras: with "FromConversation" set, it loads the "photo" and "thumbnail" Uris;
 * otherwise, unless "isBitmapBytes" is set, it loads the "UserIcon" URL with no thumbnail.
 * loadPhoto hands the Uris to the fragment with download callbacks that do nothing.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.view.ZoomImageView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.tools.PhotoFragment;
import io.rong.message.ImageMessage;

public class ViewPictureActivity extends BaseActivity {
	private final String tag = ViewPictureActivity.class.getSimpleName();
	private PhotoFragment photoFragment;
	private final String previewTitle = "图片预览"; // 标题
	private final String backLabel = "返回"; // 左侧标题
	private final String editLabel = "编辑"; // 右侧标题
	private ImageMessage imageMessage;
	private String iconUrl;
	private Uri iconUri;
	@SuppressWarnings("unused")
	private ZoomImageView zoomImageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this); //添加当前活动到Activity栈
		super.onStart();
	}

	@Override
	public void initViews() {
		addContentLayout(R.layout.activity_view_picture);

		hideBottomBars();
		// The fragment is found by id in the layout added just above.
		photoFragment = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.photo_fragment);
		Intent intent = getIntent();

		boolean isBitmapBytes = intent.getBooleanExtra("isBitmapBytes", false);
		boolean isFromConversation = intent.getBooleanExtra("FromConversation", false);
		if (isFromConversation) { // 如果是会话点击图片，就立即加载图片原图
			Log.d(tag, "来自会话点击放大");
			loadPhoto((Uri) intent.getParcelableExtra("photo"), (Uri) intent.getParcelableExtra("thumbnail"));
		} else {
			if (isBitmapBytes) { // 传入的是图片流
				Log.d(tag, "通过流传输过来的");
			} else { // 点击头像进入,加载头像大图
				Log.d(tag, "点击头像过来的");
				iconUrl = intent.getStringExtra("UserIcon");
				Log.i(tag, "头像==" + iconUrl);
				// A null or empty icon URL loads nothing, so the fragment stays empty.
				if (iconUrl != null && !TextUtils.isEmpty(iconUrl))
					loadPhoto(Uri.parse(iconUrl), null);
			}
		}
	}

	/**
	 * 加载原图或者显示大图
	 * 
	 * @param photo 原图地址
	 * @param thumbnail 缩略图地址
	 */
	public void loadPhoto(Uri photo, Uri thumbnail) {
		// A null photo skips initPhoto entirely, even when a thumbnail is given.
		if (photo != null) {
			photoFragment.initPhoto(photo, thumbnail, new PhotoFragment.PhotoDownloadListener() {
				@Override
				public void onDownloaded(Uri uri) {
				}

				@Override
				public void onDownloadError() {
				}
			});
		}
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
		MobclickAgent.onPause(this); 
	}
	
}
