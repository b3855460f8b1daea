package com.welrenia.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY_MS = 100L;
	private static final int OPAQUE_ALPHA = 0xFF;    //绘画时透明度
	/**
	 * The laser's alpha pulses up and down in 8 steps. At 100 ms per redraw, one pulse takes about
	 * 0.8 s.
	 */
	private static final int[] SCANNER_ALPHAS = new int[]{0, 64, 128, 192, 255, 192, 128, 64};

	private final Paint paint;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;

	private int scanAlphaIndex;

	private Collection<ResultPoint> previousPoints;
	private Collection<ResultPoint> possibleResultPoints;	
	private Bitmap resultBitmap;

	/**
	 * 构造方法，初始化画笔参数
	 */
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		//初始化画笔
		paint = new Paint();
		Resources resources = getResources();
		//设置绘制颜色
		maskColor   		= resources.getColor(R.color.viewfinder_mask);            //四边阴影颜色
		resultColor 		= resources.getColor(R.color.result_view);                //result pixels
		frameColor			= resources.getColor(R.color.viewfinder_frame);           //边框颜色
		laserColor  		= resources.getColor(R.color.viewfinder_laser);           //扫描线颜色
		resultPointColor	= resources.getColor(R.color.possible_result_points);     //特征点的颜色

		scanAlphaIndex = 0;
		//特征点的缓存列表
		possibleResultPoints = new HashSet<ResultPoint>(5);
	}

	/**
	 * 代码绘画当前边框和阴影布局扫描线
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		//产生马赛克四边的一个屏幕中间的框子
		Rect frame = CameraManager.get().getFramingRect();
		// With no framing rect nothing is drawn and no redraw is posted.
		if (frame == null) {
			return;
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
		canvas.drawRect(0, frame.top, frame.left, frame.bottom+1, paint);
		//画右边阴影
		canvas.drawRect(frame.right+1, frame.top, width, frame.bottom+1, paint);
		//画底部阴影
		canvas.drawRect(0, frame.bottom+1, width, height, paint);

		if (resultBitmap != null) {
			paint.setAlpha(OPAQUE_ALPHA);
			//绘制位图，参数为位图，左边坐标，顶部坐标
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			//画边框
			paint.setColor(frameColor);
			//     左          上            右+1                              上+2px
			canvas.drawRect(frame.left, frame.top, frame.right+1, frame.top+2, paint);
			//     左       上+2px        左+2px                       下-1px
			canvas.drawRect(frame.left, frame.top+2, frame.left+2, frame.bottom-1, paint);
			//     右-1            上              右+1               下-1px
			canvas.drawRect(frame.right-1, frame.top, frame.right+1, frame.bottom-1, paint);
			//     左         下-1                    右+1               下+1
			canvas.drawRect(frame.left, frame.bottom-1, frame.right+1, frame.bottom+1, paint);
			// 画扫描线
			paint.setColor(laserColor);
			// setAlpha must follow setColor, since setColor overwrites the alpha.
			paint.setAlpha(SCANNER_ALPHAS[scanAlphaIndex]);//变化透明度在SCANNER_ALPHAS更改，最大不超过255
			// The index wraps 7 -> 0, so it always stays in range.
			scanAlphaIndex = (scanAlphaIndex + 1) % SCANNER_ALPHAS.length; //循环透明
			//取矩形高度一半+ 上边框纵坐标  = 中间扫描线纵坐标
			int middle = frame.height()/2 + frame.top;
			//     左+2px   中间纵坐标-1px          右-1px      中间纵坐标+2px
			canvas.drawRect(frame.left+2, middle-1, frame.right-1, middle+2, paint);
			//现在和之前可能的特征点集合
			Collection<ResultPoint> currentPossible = possibleResultPoints;
			Collection<ResultPoint> currentLast = previousPoints;
			//if possibleResultPoints is empty then set previousPoints is null
			if (currentPossible.isEmpty()) {
				previousPoints = null;
			} else {
				//如果当前集合里有东西就新建一个缓存集合 
				possibleResultPoints = new HashSet<ResultPoint>(5);
				previousPoints = currentPossible;
				paint.setAlpha(OPAQUE_ALPHA);//不透明
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are relative to the frame's top-left corner.
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
							6.0f, paint);
				}
			}
			if (currentLast != null) {
				//再次画上小一点的半透明点
				paint.setAlpha(OPAQUE_ALPHA / 2);
				paint.setColor(resultPointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(),
							3.0f, paint);
				}
			}

			// Request another update at the animation interval, but only
			// repaint the scan area, not the entire viewfinder mask.
			postInvalidateDelayed(ANIMATION_DELAY_MS, //delay of time     100ms
					frame.left,                       //left top right bottom
					frame.top,
					frame.right,
					frame.bottom);
		}
	}

	/**
	 * 清除位图
	 */
	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Draw a bitmap with the result points highlighted instead of the live scanning display.
	 *
	 * @param barcode An image of the decoded barcode.
	 */
	public void setResultBitmap(Bitmap barcode) {
		this.resultBitmap = barcode;
		// A full invalidate repaints the mask, whose colour depends on resultBitmap.
		invalidate();
	}
	/**
	 * 加入点到特征点缓存集合
	 * @param point
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}
}
