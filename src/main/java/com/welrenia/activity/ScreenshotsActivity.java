/*
 * Lets the user pan and pinch-zoom an image, loaded from the path in the "mPath" extra, beneath a
 * fixed overlay view. It then crops the image area under that overlay and returns it as a saved
 * JPEG. A touch listener keeps two matrices in step, the one saved at gesture start and the one
 * being built, and applies the result to the ImageView only while the mapped image area stays
 * within bounds. The first touch or first OK press freezes the overlay size and the mapped image
 * rectangle. cropCircle then rescales the source bitmap to its on-screen size and cuts out the
 * overlay's region, and saveBitmap writes it so its path can go back to the caller as "iconPath".
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.application.PKMApplication;
import com.welrenia.util.AppConstants;
import com.welrenia.util.DrawableUtils;
import com.welrenia.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

//Screenshots activity.
public class ScreenshotsActivity extends Activity implements View.OnClickListener {
	private final String logTag = ScreenshotsActivity.class.getSimpleName();
	/**
	 * Matrix being built during the current gesture. It is reloaded from the ImageView on each
	 * ACTION_DOWN, and while dragging or zooming it is rebuilt from mSavedMatrix on every move so
	 * steps do not compound.
	 */
	private Matrix mCurrentMatrix = new Matrix();
	private Bitmap sourceBitmap;
	/**
	 * Matrix at the start of a drag or zoom; each ACTION_MOVE starts from it, so the applied
	 * translation or scale is relative to where the gesture began.
	 */
	private Matrix mSavedMatrix = new Matrix();
	private String imagePath;
	/**
	 * Accumulated zoom: reset to 1 by toggleCapture, multiplied by each finished pinch's last
	 * ratio, and overwritten in cropCircle with the on-screen to intrinsic width ratio.
	 */
	private float mScale;
	/**
	 * Last pinch ratio seen in ACTION_MOVE, folded into mScale when the fingers lift.
	 */
	private float mLastScale = 1.0f;
	/**
	 * Running totals of finished drags, added from mDeltaX and mDeltaY on lift when the gesture
	 * was not a zoom.
	 */
	private float mTranslateX;
	private float mTranslateY;
	private float mDeltaX = 0;
	private float mDeltaY = 0;
	private ImageView bitmapView;
	private TextView circleView;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Overlay size captured when the state first freezes; until then both are 0, so the lower area
	 * bound in the touch listener accepts any non-empty image.
	 */
	private int circleWidth;
	private int circleHeight;
	
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger distance when the second pointer went down; it is the divisor for the pinch ratio.
	 */
	private float startSpacing = 1f;
	private int touchMode = MODE_NONE;
	/**
	 * Image bounds in ImageView coordinates, from the intrinsic drawable size mapped through
	 * mCurrentMatrix; updated only when a transform passes the area check.
	 */
	private RectF imageRect = new RectF();
	/**
	 * Flips to true on the first touch or OK press and is never cleared here, so the capture setup
	 * runs only once.
	 */
	private boolean frozen = false;
	@Override
	protected void onStart() {
		((PKMApplication)getApplication()).addActivity(this);
		super.onStart();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshots);
		
		// Without this extra no bitmap is decoded or shown.
		imagePath = getIntent().getStringExtra("mPath");
		bitmapView = (ImageView) findViewById(R.id.screenshots_bitmap_IV);
		circleView = (TextView) findViewById(R.id.screenshots_circle_TV);
		okButton = (Button)findViewById(R.id.screenshots_ok_B);
		okButton.setOnClickListener(this);
		cancelButton = (Button)findViewById(R.id.screenshots_cancel_B);
		cancelButton.setOnClickListener(this);
		
		circleView.bringToFront();
		circleView.setFocusable(false);
		
		if (imagePath != null) {
			sourceBitmap = BitmapFactory.decodeFile(imagePath);
			bitmapView.setImageBitmap(sourceBitmap);
		}
		
		bitmapView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")  @Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView imageView = (ImageView)v;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				//pressed.
				case MotionEvent.ACTION_DOWN:
					// Start every gesture from the matrix the view is actually displaying, which
					// also discards any transform the area check rejected earlier.
					mCurrentMatrix.set(imageView.getImageMatrix());
					mSavedMatrix.set(mCurrentMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = MODE_DRAG;
					if (!frozen) {
						imageRect = computeImageRect();
						toggleCapture();
						circleWidth = circleView.getWidth();
						circleHeight = circleView.getHeight();
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger starts a zoom only if the fingers are more than 10 px apart,
					// which keeps the later ratio from dividing by a near-zero spacing.
					startSpacing = getFingerSpacing(event);
					if(startSpacing > 10f) {
						mSavedMatrix.set(mCurrentMatrix);
						computeMidPoint(midPoint, event);
						touchMode = MODE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == MODE_DRAG) {
						mCurrentMatrix.set(mSavedMatrix);
						mCurrentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						mDeltaX = event.getX() - startPoint.x;
						mDeltaY = event.getY() - startPoint.y;
					} else if (touchMode == MODE_ZOOM) {
						float fingerSpacing = getFingerSpacing(event);
						if (fingerSpacing > 10f) {
							mCurrentMatrix.set(mSavedMatrix);
							// Ratio against the spacing at pinch start, applied around the
							// midpoint between the fingers: 100 px growing to 150 px gives 1.5.
							float scale = fingerSpacing / startSpacing;
							mCurrentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
							if (scale != 0) {
								mLastScale = scale;
							}
						}
					}
					break;
				// Both a full lift and a pointer lift end the gesture. A pinch folds its last
				// ratio into mScale; anything else adds the drag offset to the translation totals.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (touchMode == MODE_ZOOM) {
						mScale *= mLastScale;
					} else {
						mTranslateX += mDeltaX;
						mTranslateY += mDeltaY;
					}
					touchMode = MODE_NONE;
					break;
				default:
					break;
				}
				
				// Accept the new matrix only while the mapped image area is under 3000 x 4000 =
				// 12,000,000 px² and larger than the overlay area. Otherwise the view keeps its
				// last accepted matrix and imageRect.
				RectF mappedRect = computeImageRect();
				if (mappedRect.width() * mappedRect.height() <3000 * 4000 && (mappedRect.width() * mappedRect.height() > circleWidth * circleHeight)) {
					imageView.setImageMatrix(mCurrentMatrix);
					imageRect = mappedRect;
				}
				return true;
			}
		});
	}
	
	@SuppressLint("FloatMath") 
	private float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the average of the first two pointer positions into the given point, reusing it
	 * rather than allocating.
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Resets the zoom total to 1 and flips frozen. Callers invoke it only while frozen is false,
	 * so it always sets frozen to true.
	 */
	private void toggleCapture() {
		int screenWidth = bitmapView.getWidth();
		int bitmapWidth = DrawableUtils.drawableToBitmap(bitmapView.getDrawable()).getWidth();
		mScale = 1.0f;
		frozen = !frozen;
	}
	/**
	 * Returns the part of the displayed image under the overlay, scaled to on-screen size, or null
	 * after a toast when the image is too large or the overlay is not fully inside it. The source
	 * is scaled by imageRect width over intrinsic width, and the crop offset is the overlay
	 * position minus the image's mapped left and top. With intrinsic width 1000 px shown 500 px
	 * wide, the scale is 0.5; an overlay 120 px from the view's left over an image whose left is
	 * 20 px crops from x = 100.
	 */
	@SuppressLint({ "NewApi", "ShowToast" }) 
	private Bitmap cropCircle() {
		
		int circleWidth = circleView.getWidth();
		int circleHeight = circleView.getHeight();
		float circleLeft = circleView.getX();
		float circleTop = circleView.getY();
		float imageLeft = bitmapView.getX();
		float imageTop = bitmapView.getY();
		int intrinsicWidth = bitmapView.getDrawable().getIntrinsicWidth();
		int intrinsicHeight = bitmapView.getDrawable().getIntrinsicHeight();
		Bitmap bitmap;
		// When the overlay's top-left is not below and to the right of the ImageView's, no crop is
		// done and the unscaled source bitmap is returned.
		if (circleLeft > imageLeft && circleTop > imageTop) {
			// Convert the overlay position to ImageView coordinates, the same space as imageRect.
			circleLeft -= imageLeft;
			circleTop -= imageTop;
			if (imageRect.width() * imageRect.height() > 3000 * 4000) {
				Toast.makeText(this, "图片显示过大，内存不足，请缩小", Toast.LENGTH_LONG).show();
				bitmap = null;
			} else {
				Bitmap source = DrawableUtils.drawableToBitmap(bitmapView.getDrawable());
				LogUtil.info(logTag, "bitmap.width = " + source.getWidth() + "\nbitmap.height = " + source.getHeight());
				LogUtil.info(logTag, "mScale = " + mScale);
				LogUtil.info(logTag, "circleWidth = " + circleWidth);
				LogUtil.info(logTag, "circleHeight = " + circleHeight);
				if (mTranslateX < 0) {
				}
				LogUtil.info(logTag, "mRectf.left = " + imageRect.left);
				LogUtil.info(logTag, "mRectf.top = " + imageRect.top);
				Matrix matrix = new Matrix();
				mScale = imageRect.width() / intrinsicWidth;
				matrix.postScale(mScale, mScale);
				Bitmap newBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, intrinsicWidth, intrinsicHeight,matrix, true);
				LogUtil.info(logTag, "newBitmap.width = " + newBitmap.getWidth());
				LogUtil.info(logTag, "newBitmap.height = " + newBitmap.getHeight());
				LogUtil.info(logTag, "mRectf.left = " + imageRect.left);
				LogUtil.info(logTag, "mRectf.top = " + imageRect.top);
				LogUtil.info(logTag, "mRectf.width = " + imageRect.width());
				LogUtil.info(logTag, "mRectf.height = " + imageRect.height());
				LogUtil.info(logTag, "circle.x = " + (circleLeft - imageRect.left));
				LogUtil.info(logTag, "circle.y = " + (circleTop - imageRect.top));
				LogUtil.info(logTag, "circle.width = " + (circleLeft - imageRect.left + circleWidth));
				LogUtil.info(logTag, "circle.height = " + (circleTop - imageRect.top + circleHeight));
				// Crop only when the overlay lies strictly inside the scaled image on all four
				// sides, so createBitmap reads only inside newBitmap.
				if (circleLeft - imageRect.left > 0 && circleTop - imageRect.top > 0
						&& circleLeft - imageRect.left + circleWidth < imageRect.width() 
						&& circleTop - imageRect.top + circleHeight < imageRect.height()) {
					
					bitmap = Bitmap.createBitmap(newBitmap, (int)(circleLeft - imageRect.left), (int)(circleTop - imageRect.top), circleWidth, circleHeight);
					// Free the scaled intermediate's pixels once the crop has been taken.
					newBitmap.recycle();
				} else {
					Toast.makeText(this, "请将截图边界滑到有效的图片内", Toast.LENGTH_LONG).show();
					bitmap = null;
				}
				
			}
			
		} else {
			bitmap = sourceBitmap;
			LogUtil.info(logTag, "no create");
		}
		
		return bitmap;
	}
	
	/**
	 * Maps the drawable's intrinsic bounds through mCurrentMatrix, giving where the image sits
	 * inside the ImageView; returns an empty rectangle when there is no drawable.
	 */
	private RectF computeImageRect() {
		Matrix m = mCurrentMatrix;
		
		RectF dispRect = new RectF();
		Drawable drawable = bitmapView.getDrawable();
		if (drawable != null) {
			dispRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			m.mapRect(dispRect);
		}
		return dispRect;
	}
	/**
	 * Crops the bitmap to a centred square on its shorter side and masks it to a circle. A rounded
	 * rectangle with radius half the side is drawn, then SRC_IN keeps bitmap pixels only where
	 * that shape was drawn. A 300 x 200 bitmap gives clip 50, source columns 50 to 250, and a 200
	 * x 200 output with radius 100.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
        	roundPx = height / 2;
            // The division is done in integers before widening, so an odd difference loses half a
            // pixel: 301 x 200 gives clip 50.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }
         
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
         
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
        final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        final RectF rectF = new RectF(dst);
         
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // 以下有一种可以绘制出圆形的方法
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // Set after the mask is drawn, so the bitmap shows only where the mask already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG named icon.jpg in the external data directory,
	 * replacing any earlier file. It returns the path string, or null when opening or writing
	 * fails.
	 */
	private String saveBitmap(Bitmap bitmap) {
		File file = new File(AppConstants.EXTERNAL_DATA_DIR, "icon.jpg");
		if (file.exists()) {
			file.delete();
		}
		
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			if (outStream != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			}
			return AppConstants.EXTERNAL_DATA_DIR + "icon.jpg";
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) { 
		//press ok button and crop the area in circleView.
		case R.id.screenshots_ok_B:
			// Pressing OK without ever touching the image still captures the overlay size and
			// image bounds that cropCircle needs.
			if (!frozen) {
				imageRect = computeImageRect();
				toggleCapture();
				circleWidth = circleView.getWidth();
				circleHeight = circleView.getHeight();
			}
			Bitmap iconBitmap = cropCircle();
			// The activity closes with RESULT_OK only when both the crop and the save succeed;
			// otherwise it stays open.
			if (iconBitmap != null) {
				imagePath = saveBitmap(iconBitmap);
				if (imagePath != null) {
					Intent result = new Intent();
					result.putExtra("iconPath", imagePath);
					setResult(RESULT_OK, result);
					finish();
				}
				
			}
			break;
		//press cancel button to stop this activity.
		case R.id.screenshots_cancel_B:
			onBackPressed();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page-level analytics: the start here pairs with the end in onPause, both keyed by the
		// class name.
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}
}
