/*
 * A started service that cannot be bound and restarts itself: onDestroy logs and sends a start
 * request for this same class, while onStart and onStartCommand defer to the base implementation.
 */
package com.welrenia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 开启服务
 */
public class MyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		Log.d("=====", "服务被销毁了----------------------");
		Intent intent = new Intent();
		intent.setClass(MyService.this,MyService.class);
		startService(intent);
	}
}
