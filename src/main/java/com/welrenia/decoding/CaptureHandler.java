package com.welrenia.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welrenia.activity.CaptureActivity;
import com.welrenia.camera.CameraManager;
import com.welrenia.view.ViewFinderPointCallback;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the scan on CaptureActivity's thread: starts the preview, sends preview frames one at a
 * time to a decoding thread (zxing's MultiFormatReader), asks for the next frame while nothing is
 * found, and hands the first result to CaptureActivity.handleDecode.
 */
public final class CaptureHandler extends Handler {

	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean scanning;

	/**
	 * decodeFormats limits the barcode formats (null or empty: all that zxing reads); characterSet
	 * is the text encoding to assume, or null.
	 */
	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (activity.getViewFinder() != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewFinderPointCallback(activity.getViewFinder()));
		}
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		scanning = true;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			if (scanning) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			scanning = false;
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			break;
		case DECODE_FAILED:
			if (scanning) {
				CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			}
			break;
		default:
			break;
		}
	}

	/** Stops the preview and the decoding thread, and drops any result still queued. */
	public void quitSynchronously() {
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
		activity.drawViewfinder();
	}

	/** Runs on the decoding thread; answers DECODE_SUCCEEDED with {result, frame bitmap} or DECODE_FAILED. */
	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
				false);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no barcode in this frame
		} finally {
			reader.reset();
		}
		if (result != null) {
			int[] pixels = source.renderThumbnail();
			Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[] { result, bitmap }).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}
}
