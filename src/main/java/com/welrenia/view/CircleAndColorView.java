/*
 * Draws a filled circle in a chosen color with a white title centered inside it, breaking the
 * title over one, two or three lines by its length. Color, title and text size come from the
 * circleview styled attributes or from the setters. onDraw records the view size the first time it
 * is nonzero, then draws the circle and the title on top. Text sizes are in dip and are turned
 * into pixels through PicManager.dipToPx.
 */
package com.welrenia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.welrenia.activity.R;
import com.welrenia.util.PicManager;

/**
 * UI控件 带颜色的圆
 */
@SuppressWarnings("deprecation")
public class CircleAndColorView extends ImageView {
	private Context context = null;
	private String circleTitle = null;	// 圆内的标题
	private float circleTextSize;// 字体的大小
	private int circleColor;	// 圆颜色
	/**
	 * These are filled in onDraw from the laid-out size only while still zero, so later size
	 * changes are not picked up.
	 */
	private int viewWidth;	// 默认宽
	private int viewHeight;	// 默认高

	private int defaultColor = Color.WHITE;	// 视图默认的颜色
	private String TAG = CircleAndColorView.class.getSimpleName();

	
	public CircleAndColorView(Context context) {
		super(context);	
		this.context = context;
	}

	public CircleAndColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initAttributes(attrs);
	}

	public CircleAndColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(attrs);
	}

	// 初始化属性
	private void initAttributes(AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.circleview);
        // Indexes 0, 1 and 2 of the circleview styleable hold the color, title and text size. A
        // missing color falls back to white and a missing size to 10.
        circleColor = array.getColor(0, defaultColor);
        circleTextSize = array.getDimension(2, 10);
        circleTitle = array.getString(1);
		array.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		/** 视图控件的宽高设置 */
		if (viewHeight == 0) {
			viewHeight = getHeight();
		}
		if (viewWidth == 0) {
			viewWidth = getWidth();
		}
		measure(0, 0);
		/** 画圆 */
		drawCircle(canvas, circleColor);
		/** 画标题 */
		drawTitle(canvas, circleTitle);
	}

	private void drawTitle(Canvas canvas, String title) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.WHITE);	
		// 标题不超过4个字符，单行显示在视图中央
		if (title.length() <= 4) {
			
			if(title.length() == 4 && viewWidth < 80) {
				
				// A four-character title in a view narrower than 80 px is drawn one dip smaller so
				// it fits.
				p.setTextSize(toPixels(circleTextSize - 1));
			}else {
				p.setTextSize(toPixels(circleTextSize));
			}
			
			// The baseline sits a third of the text size below center, which roughly centers the
			// glyphs vertically; 10 dip at density 2 is 20 px, so the baseline is about 6.67 px
			// below center.
			canvas.drawText(title, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 3, p);			
		} else if (title.length() > 4 && title.length() <= 9) {
		// 标题为5到9个字符，分两行显示在视图中央
			Log.d(TAG, "middle");
			p.setTextSize(PicManager.dipToPx(context, circleTextSize));
			int x = title.length();
			// Split points by length: 5 gives 2 then 3 characters, 6 and 7 give 3 then the rest,
			// and 8 and 9 give 4 then the rest. The two lines sit half a text size above and below
			// center.
			switch (x) {
			case 5:
				canvas.drawText(title.subSequence(0, 2).toString(), viewWidth / 2, viewHeight / 2 - toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);
				canvas.drawText(title.subSequence(2, 5).toString(), viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);
				break;		
			case 6:
			case 7:
				canvas.drawText(title.subSequence(0, 3).toString(), viewWidth / 2, viewHeight / 2 - toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);
				canvas.drawText(title.subSequence(3, title.length()).toString(), viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);
				break;
			default:
				String s1 = title.subSequence(0, 4).toString();
				String s2 = title.subSequence(4, title.length()).toString();
				canvas.drawText(s1, viewWidth / 2, viewHeight / 2 - toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);
				canvas.drawText(s2, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 2 + toPixels(circleTextSize) / 3, p);		
				break;	
			}	
		} else if (title.length() <= 13) {
			// 标题为10到13个字符，分三行显示在视图中央
			Log.d(TAG, "high");
			// Views wider than 80 px shrink the font by one dip, and others by two, so three lines
			// fit.
			if(viewWidth > 80) {
				p.setTextSize(PicManager.dipToPx(context, circleTextSize - 1));
			}else {
				p.setTextSize(PicManager.dipToPx(context, circleTextSize - 2));
			}			
			// The lines take characters 0 to 3, 4 to 8 and the rest; an 11-character title, for
			// example, splits 4, 5 and 2.
			String s1 = title.subSequence(0, 4).toString();
			String s2 = title.subSequence(4, 9).toString();
			String s3 = title.subSequence(9, title.length()).toString();				
			canvas.drawText(s1, viewWidth / 2, viewHeight / 2 - toPixels(circleTextSize) + toPixels(circleTextSize) / 3, p);
			canvas.drawText(s2, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 3, p);	
			canvas.drawText(s3, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) + toPixels(circleTextSize) / 3, p);
		} else {
			// 标题超过13个字符，截取前13个字符分三行显示，并画省略号
			Log.d(TAG, "high");
			p.setTextSize(PicManager.dipToPx(context, circleTextSize - 1));			
			String s1 = title.subSequence(0, 4).toString();
			String s2 = title.subSequence(4, 9).toString();
			String s3 = title.subSequence(9, 13).toString();
			canvas.drawText(s1, viewWidth / 2, viewHeight / 2 - toPixels(circleTextSize) + toPixels(circleTextSize) / 3, p);
			canvas.drawText(s2, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) / 3, p);	
			canvas.drawText(s3, viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) + toPixels(circleTextSize) / 3, p);
			if(title.length() > 13) {
				// The ellipsis goes one text size below the third line.
				canvas.drawText("...", viewWidth / 2, viewHeight / 2 + toPixels(circleTextSize) + toPixels(circleTextSize) / 3 + toPixels(circleTextSize), p);
			}		
				
		}
	}

	/**
	 * 
	 * 绘制圆
	 * 
	 */
	public void drawCircle(Canvas canvas, int circleColor) {
		// 创建画笔
		Paint p = new Paint();
		p.setAntiAlias(true);// 设置去除锯齿
		p.setFilterBitmap(true);// 设置位图滤波
		p.setColor(circleColor);
		p.setDither(true);// 设置防抖动
		p.setStyle(Paint.Style.FILL);// 设置样式为填充
		// The radius is half the height, so the circle fits vertically and is centered
		// horizontally; a width smaller than the height would clip its sides.
		canvas.drawCircle(viewWidth / 2, viewHeight/2, viewHeight / 2, p);// 最后一个参数是画笔
	}

	public void setCircleTitle(String circleTitle) {
		this.circleTitle = circleTitle;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setCircleTextSize(float circleTextSize) {
		this.circleTextSize = circleTextSize;
	}

	/**
	 * 尺寸值转换为 px
	 */
	public float toPixels(float dipValue) {
        return PicManager.dipToPx(context, dipValue);
	}

	public float getCircleTextSize() {
		return circleTextSize;
	}
	public float getDefaultWidth() {
		return viewWidth;
	}
	


}
