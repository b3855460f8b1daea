/*
 * Each touch goes to a pinch detector and a double-tap detector, then is used for panning. The
 * field scale holds the total zoom over the fitted image. The field matrix is copied from the
 * fitted view on the first pinch, and later pinches and pans build on it. A double tap resets
 * scale and returns to FIT_CENTER, so the next pinch copies afresh.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view that zooms with two fingers (1x to 4x), pans with one while zoomed, and goes back
 * to the fitted image on a double tap.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so the total stays from 1 to 4. At scale 3, a detector factor of
				// 2 is cut to 4/3, giving 4. At scale 1, a factor of 0.5 is raised to 1, so
				// zooming out below the fit does nothing.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				scale *= factor;
				// Runs before postScale so the step applies on top of the fitted matrix, not an
				// identity one.
				startZooming();
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				scale = 1f;
				setScaleType(ScaleType.FIT_CENTER);
				return true;
			}
		});
	}

	/** The first zoom takes over the fitted image's matrix, so zooming starts from what is shown. */
	private void startZooming() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Pans only while zoomed in, with one finger and no pinch running; last still updates
			// so the next delta starts here.
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays becomes last, so a pan after a pinch doesn't jump by the gap
			// between the two fingers.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		default:
			break;
		}
		return true;
	}
}
