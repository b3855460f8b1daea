/*
 * A camera scanning overlay that redraws itself as an animation. Each onDraw reads the framing
 * rectangle from CameraManager and shades everything outside it. While a result bitmap is set, it
 * draws that bitmap in the frame. Otherwise it draws green corner brackets, a scan line that moves
 * down, a hint text, and candidate points, then schedules another redraw of the frame area after
 * 10 ms. Points added through addPossibleResultPoint collect between frames. Each frame draws the
 * newest set as large dots and the previous frame's set as small dots, then moves the sets along
 * so a point fades out after two frames.
 */
package com.welrenia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.welrenia.camera.CameraManager;
import com.welrenia.activity.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * 二维码扫描界面UI
 */
public final class ViewFinderView1 extends View {

	private static final String LOG_TAG = "log";
	/**
	 * This is the delay between animation frames. It is only a request to postInvalidateDelayed,
	 * so the actual frame rate can be lower.
	 */
	private static final long ANIMATION_DELAY_MS = 10L;
	
	private static final int OPAQUE_ALPHA = 0xFF;    //绘画时透明度
	private static final int CORNER_THICKNESS = 10;  //边角直线的厚度
	private static final int POINT_RADIUS_LARGE = 6; //点的半径
	private static final int SCAN_STEP = 5;          //扫描线每次移动的像素
	private static final int SCAN_MARGIN = 5;        //扫描线的左右边Margin
	/**
	 * The field is static, so every construction overwrites it for all instances, and the value
	 * from the most recently built view applies.
	 */
	private static float density; // 当前屏幕密度
	private static final int TEXT_SIZE_DP = 16;//提示文字的大小
	private static final int TEXT_OFFSET_DP = 30;//提示文字到扫描框底部的距离

	private Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	private int scanLineY;        	     // 动态记录保存当前扫描线的Y坐标
	private int cornerLength;
	private int frameBottom;
	private Collection<ResultPoint> previousPoints;
	private Collection<ResultPoint> possibleResultPoints;	
	private Bitmap resultBitmap;
	/**
	 * On the first draw that has a frame, this flag lets the scan line start from the top of the
	 * frame. Later draws keep moving the line from wherever it is.
	 */
	boolean initialized = false;
			
	/**
	 * 构造方法，初始化画笔参数
	 */
	public ViewFinderView1(Context context, AttributeSet attrs) {
		super(context, attrs);

		//初始化屏幕属性
		density = context.getResources().getDisplayMetrics().density;
		
		//四个绿色边角对应的长度
		cornerLength = (int) (20.0f * density);
		
		//初始化画笔
		paint = new Paint();
		Resources resources = getResources();
		//设置绘制颜色
		maskColor   		= resources.getColor(R.color.viewfinder_mask);            //四边阴影颜色
		resultColor 		= resources.getColor(R.color.result_view);                //result pixels
		resultPointColor	= resources.getColor(R.color.possible_result_points);     //特征点的颜色
		//特征点的缓存列表
		possibleResultPoints = new HashSet<ResultPoint>(5);

	}

	/**
	 * 代码绘画当前边角框和阴影布局扫描线
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		//产生马赛克四边的一个屏幕中间的框子
		Rect frame = CameraManager.get().getFramingRect();
		// With no frame, the draw returns without scheduling another one. The animation resumes
		// only when something else invalidates the view.
		if (frame == null) {
			return;
		}
		if (!initialized) {
			initialized = true;
			scanLineY = frame.top;
			frameBottom = frame.bottom;
		}
		// 视频流宽度
		int width = canvas.getWidth();
		// 视频流高度
		int height = canvas.getHeight();
		
		//依次绘制顶部阴影，左边阴影，右边阴影，底部阴影
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		//画顶部阴影
		canvas.drawRect(0,0,width, frame.top, paint);
		//画左边阴影
		canvas.drawRect(0, frame.top, frame.left,
				frame.bottom+1,                         paint);
		//画右边阴影
		canvas.drawRect(frame.right+1, frame.top, width,
				frame.bottom+1,                         paint);
		//画底部阴影
		canvas.drawRect(0, frame.bottom+1, width, height, paint);

		if(resultBitmap != null)
		{
			//使颜色恢复不透明
			paint.setAlpha(OPAQUE_ALPHA);
			//绘制位图，参数为位图，l,t   指定绘制bitmap的左上角坐标
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		}
		//没有结果位图
		else
		{
			paint.setColor(Color.GREEN);
			//绘制二维码扫描区域的四个角
			canvas.drawRect(frame.left, frame.top,
					                     frame.left+cornerLength, frame.top+CORNER_THICKNESS, paint);
			canvas.drawRect(frame.left, frame.top, 
					                     frame.left+CORNER_THICKNESS, frame.top+cornerLength, paint);
			
			canvas.drawRect(frame.right - cornerLength, frame.top,
					                     frame.right, frame.top + CORNER_THICKNESS, paint);
			canvas.drawRect(frame.right - CORNER_THICKNESS,frame.top, 
					                     frame.right, frame.top+cornerLength, paint);
			
			canvas.drawRect(frame.left, frame.bottom-CORNER_THICKNESS, 
					                     frame.left+cornerLength,       frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom-cornerLength, 
					                     frame.left+CORNER_THICKNESS, frame.bottom, paint);
			
			canvas.drawRect(frame.right-cornerLength, frame.bottom-CORNER_THICKNESS, 
					frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right-CORNER_THICKNESS, frame.bottom-cornerLength, 
					frame.right, frame.bottom, paint);
			
			// 记录当前扫描线位置 (每次重绘都会刷新位置)
			scanLineY += SCAN_STEP;//每刷新一次向下移动5以实现移动效果
			//如果扫描线超出扫描框
			if (scanLineY >= frame.bottom) {
				scanLineY = frame.top;//将起始位置变成边框顶线的Y轴坐标
			}
			
			//开始画当前扫描线          frame.left+SCAN_MARGIN      scanLineY-3  frame.right-SCAN_MARGIN  scanLineY+3
			canvas.drawRect(frame.left+SCAN_MARGIN, scanLineY-3,            //画一个6px高的矩形作为扫描线
					frame.right-SCAN_MARGIN, scanLineY+3, paint);
			
			//绘制提示文字
			paint.setColor(Color.WHITE);
			paint.setTextSize(density * TEXT_SIZE_DP);//设置字体大小为 屏幕密度*16
			// This call must come after setColor, because setColor would replace this alpha.
			paint.setAlpha(0x40); //透明度，取值范围[0,255]
			paint.setTypeface(Typeface.create("System", Typeface.BOLD));
			String text = getResources().getString(R.string.scan_text);
			//文字水平居中(按12个字宽计算)，位于扫描框底部下方30dp
			canvas.drawText(text, (width-(density*TEXT_SIZE_DP*12))/2.0f, frame.bottom+(density*TEXT_OFFSET_DP), paint);//开始绘制文字
			
			//现在和之前可能的特征点集合  
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = previousPoints;
			
			// When no new points arrived, the previous set is dropped, so the old dots appear for
			// at most one more frame.
			if (currentPossible.isEmpty()) {
				previousPoints = null;
			} else {
				//如果当前集合里有东西
				// 新建一个缓存集合 
			    possibleResultPoints = new HashSet<ResultPoint>(5);
			    previousPoints = currentPossible;
			    
			    paint.setAlpha(OPAQUE_ALPHA);//不透明
			    paint.setColor(resultPointColor);
			    for (ResultPoint point : currentPossible) {
			      // Point coordinates are offset from the frame's top-left corner, not taken as
			      // screen coordinates.
			      canvas.drawCircle(frame.left + point.getX(), 
			    		  frame.top + point.getY(),//圆心坐标
			                                       POINT_RADIUS_LARGE, paint);//半径
			      
				}
			}
			if (currentLast != null) {
				//再次画上小一点的半透明点
			    paint.setAlpha(OPAQUE_ALPHA / 2);
			    paint.setColor(resultPointColor);
			    for (ResultPoint point : currentLast) {
			      canvas.drawCircle(frame.left + point.getX(), 
			    		  frame.top + point.getY(), //同上 圆心
			                                       POINT_RADIUS_LARGE / 2.0f, paint);
			    }
			}
			
			// Request another update at the animation interval, but only 
			// repaint the scan area, not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY_MS, //delay of time     10ms
					frame.left,                       //left top right bottom
					frame.top, 
					frame.right, 
					frame.bottom);//指定局部更新，参数为需要更新的区域
		}
	}
	/**
	 * 清除位图
	 */
	public void clearResultBitmap() {
	    resultBitmap = null;
	    // invalidate triggers a full redraw, which goes back to the scanning branch and resumes
	    // the scheduled frames.
	    invalidate();
	}
	
	/**
	 * Draw a bitmap with the result points highlighted instead of the live scanning display.
	 *
	 * @param barcode An image of the decoded barcode.
	 */
	public void setResultBitmap(Bitmap barcode) {
	    this.resultBitmap = barcode;
	    invalidate();
	}
	/**
	 * 加入点到特征点缓存集合
	 * @param point
	 */
	public void addPossibleResultPoint(ResultPoint point) {
	    // The collection is a HashSet, so points that are equal under ResultPoint's equals are
	    // kept only once per frame.
	    possibleResultPoints.add(point);
	}
}
