// Stand-in for the Rong IM SDK: shows a picture full size, from a local URI or downloaded over HTTP, zoomed with two fingers.
package io.rong.imkit.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PhotoFragment extends Fragment {

	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}

	private ImageView imageView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ZoomView(getActivity());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	/** Zooms with two fingers, 1x to 4x around them; a double tap shows the whole picture again. */
	static class ZoomView extends ImageView {
		private final Matrix matrix = new Matrix();
		private float scale = 1f;
		private final ScaleGestureDetector scaleDetector;
		private final GestureDetector tapDetector;

		ZoomView(Context context) {
			super(context);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 4f / scale));
					if (getScaleType() != ScaleType.MATRIX) {
						matrix.set(getImageMatrix());
						setScaleType(ScaleType.MATRIX);
					}
					scale *= factor;
					matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
					return true;
				}
			});
			tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {
					scale = 1f;
					setScaleType(ScaleType.FIT_CENTER);
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			tapDetector.onTouchEvent(event);
			return true;
		}
	}

	public void initPhoto(final Uri photo, Uri thumbnail, final PhotoDownloadListener listener) {
		if (thumbnail != null && !isRemote(thumbnail)) {
			imageView.setImageURI(thumbnail);
		}
		if (!isRemote(photo)) {
			imageView.setImageURI(photo);
			listener.onDownloaded(photo);
			return;
		}
		// This stub downloads the picture again on each call and keeps it only in memory, and the
		// listener gets the original web URI. The kit caches the picture on disk.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = download(photo);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap == null) {
							listener.onDownloadError();
						} else {
							imageView.setImageBitmap(bitmap);
							listener.onDownloaded(photo);
						}
					}
				});
			}
		}.start();
	}

	private static boolean isRemote(Uri uri) {
		return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
	}

	private static Bitmap download(Uri uri) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
