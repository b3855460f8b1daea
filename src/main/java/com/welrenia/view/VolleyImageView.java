/*
 * Network image view that paints its bitmap clipped to a rounded rectangle, with an optional
 * one-pixel outline. draw scales the bitmap into the view through a matrix on a clamped shader. It
 * does not call the superclass draw, so only the rounded image and the outline are painted.
 */
package com.welrenia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.activity.R;

public class VolleyImageView extends NetworkImageView {

	private String logTag = VolleyImageView.class.getSimpleName();
	private Paint paint;
	/**
	 * Corner radius in canvas pixels, used for both the image and the outline.
	 */
	private float radius = 20;
	private Rect bounds;
	private BitmapDrawable drawable;
	private RectF rect;
	private Bitmap bitmap;
	BitmapShader shader;
	private PorterDuffXfermode xfermode;
	private boolean border = false;

	public VolleyImageView(Context context) {
		super(context);
		initPaints();
	}

	public VolleyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public VolleyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	private void initPaints() {
		paint = new Paint();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		rect = new RectF(0, 0, this.getWidth(), this.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getDrawable();
		// Nothing is drawn before an image arrives or before layout gives the view a size.
		if (d == null || this.getWidth() == 0 || this.getHeight() == 0)
			return;
		if (d != null) {
			// Expects a BitmapDrawable; any other drawable type makes this cast throw.
			bitmap = ((BitmapDrawable) d).getBitmap();
			if (bitmap != null)
				shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
			if (bitmap == null)
				return;
		}

		RectF viewRect = new RectF(0, 0, this.getWidth(), this.getHeight());
		int bitwit = bitmap.getWidth();
		int bithei = bitmap.getHeight();
		RectF bitRect = new RectF(0, 0, bitwit, bithei);
		// 矩形之间的转变
		Matrix m = new Matrix();
		// CENTER keeps the aspect ratio: a 200 by 100 bitmap in a 300 by 300 view is scaled by 1.5
		// to 300 by 150 and shifted 75 down.
		m.setRectToRect(bitRect, viewRect, Matrix.ScaleToFit.CENTER);

		// The shader maps the bitmap through m, and CLAMP repeats its edge pixels into any strip
		// the bitmap leaves uncovered, so the rounded rectangle is filled to the view edges.
		shader.setLocalMatrix(m);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setShader(shader);
		canvas.drawRoundRect(viewRect, radius, radius, p);
		// The outline goes over the image on the same rounded rectangle, in a color taken from
		// resources.
		if (border) {
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(1);
			border.setColor(getResources().getColor(
					R.color.textcolor_reply_string));
			canvas.drawRoundRect(viewRect, radius, radius, border);
		}
	}

	/**
	 * Read on each draw, so the change shows the next time the view draws.
	 */
	public void setIsBorder(boolean b) {
		this.border = b;
	}
}
