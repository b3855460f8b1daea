/*
 * Runs a camera preview for scanning codes, and turns decoded text into a friend-add request when
 * it is a plain decimal number. The camera opens only once a preview surface exists: onResume
 * opens it at once or waits for surfaceCreated. initCamera then creates the CaptureHandler, which
 * drives decoding and calls handleDecode. onPause quits the handler and closes the camera, so
 * every resume starts fresh. The beep player and the inactivity timer last until onDestroy.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welrenia.camera.CameraManager;
import com.welrenia.application.PKMApplication;
import com.welrenia.decoding.CaptureHandler;
import com.welrenia.decoding.InactivityTimer;
import com.welrenia.bean.ScanResult;
import com.welrenia.util.FriendScanHandler;
import com.welrenia.view.ViewFinderView1;

import java.io.IOException;
import java.util.Vector;

/**
 * 本Activity处理扫描结果,调用摄像头,显示扫描窗口
 * 
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();

	/**
	 * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
	 * camera right away.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private CaptureHandler captureHandler;
	private ViewFinderView1 viewFinderView;
	private boolean playBeep;
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	// 二维码、条码的格式
	private Vector<BarcodeFormat> decodeFormats;
	/**
	 * Reset to null on each resume and passed unchanged to the CaptureHandler, as are the formats
	 * above.
	 */
	private String characterSet;
	// 取消扫描按钮
	private ImageView cancelButton;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		CameraManager.init(getApplication());
		viewFinderView = (ViewFinderView1) findViewById(R.id.viewfinder_view);

		cancelButton = (ImageView) findViewById(R.id.btn_cancel_scan);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onPageStart(TAG);
		com.umeng.analytics.MobclickAgent.onResume(this);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore surfaceCreated() won't be called, so init the
			// camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Camera preview on older Android versions needs push buffers; newer versions ignore
			// this setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		// The beep is turned off whenever the ringer is silent or on vibrate. Vibration stays on
		// either way.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// A player built on an earlier resume is kept. playBeepAndVibrate still checks playBeep,
		// so a silenced ringer stops the sound.
		initBeepSound();
		vibrate = true;
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes, so decoding ends before the camera is
		// released. Nulling it makes initCamera build a new one.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
		com.umeng.analytics.MobclickAgent.onPageEnd(TAG);

		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(Result obj, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		String result = obj.getText();
		Intent intent = new Intent();


		// An empty text shows a failure toast, and the activity finishes without setting a result.
		if (result.equals("")) {
			Toast.makeText(this, "扫描失败!", Toast.LENGTH_SHORT).show();
		} else {
			
			// Only "0" or a decimal number with no leading zero counts as a friend code. For
			// example, "1024" passes, while "0123" and "abc" do not. A matching text is handed to
			// a new FriendScanHandler with scan type "1".
			if (result.matches("^(0|[1-9][0-9]*)$")) {
				ScanResult sResult = new ScanResult();
				sResult.setScanUrl(result);
				sResult.setScanType("1");
				new FriendScanHandler(sResult, getApplicationContext());
			} else {			
				PKMApplication.showToast("该好友已存在或非好友二维码，不能添加！", getApplicationContext());	
			}

			// The text is returned with RESULT_OK whether or not it was a friend code.
			intent.putExtra("result", result);
			// 设置返回标志
			setResult(RESULT_OK, intent);
			
		}
		finish();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// A failure to open the camera is swallowed. No handler is created, so nothing gets
		// decoded.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// An existing handler is reused. onPause nulls it, so each resume after a pause creates a
		// fresh one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera at once.
		hasSurface = false;

	}

	public ViewFinderView1 getViewFinder() {
		return viewFinderView;
	}

	/**
	 * Returns null while no handler exists, that is, before the camera opens or after a pause.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewFinderView.clearResultBitmap();
	}

	/**
	 * 初始化扫描成功的提示音
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading the sound fails, the player is dropped and playBeepAndVibrate skips
				// the beep.
				mediaPlayer = null;
			}
		}
	}

	private static final long VIBRATE_DURATION = 200L;

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Rewinding after each play lets the next start() replay from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Volume applied to both channels, as a fraction of full volume.
	 */
	private static final float BEEP_VOLUME = 0.10f;

}
