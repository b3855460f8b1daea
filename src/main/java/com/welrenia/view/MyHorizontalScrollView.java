/*
 * A swipe-to-reveal row. It holds one LinearLayout whose first child is the content and whose
 * second child is a delete area. On the first measure the content is sized to the screen width
 * minus both margins and the delete area to deleteWidth. When the finger lifts, the row snaps
 * fully open or closed depending on how far it was dragged, and the listener is told the new
 * state.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welrenia.activity.R;

/**
 * 自定义左右水平滑动
 *
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Must be child 0 and hold at least two ViewGroup children; onMeasure casts without checks.
	 */
	private LinearLayout contentLayout;// 子布局
	private ViewGroup leftView;
	private ViewGroup rightView;

	/**
	 * Makes the width setup in onMeasure run once per view instance.
	 */
	private boolean initialized = false;// 是否初始化过的标识，初始化过的话不会再初始化
	private float marginLeft; // 左边余出来的长度
	private float marginRight;// 右边余出来的长度
	private float deleteWidth;// 删除按钮
	private boolean inDeleteState = false;// 是否处于删除状态(指删除按钮显示)
	private int screenWidth;
	private DeleteStateListener deleteStateListener = null;//删除状态监听器

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	@SuppressLint("Recycle") 
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the attributes; the others leave the margins, the delete
		// width and screenWidth at 0.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.MyHorizontalScrollView);
		// The attributes are read by index 0, 1 and 2 of the styleable, and each defaults to 0
		// when absent.
		marginLeft = arr.getDimension(0, 0f);
		marginRight = arr.getDimension(1, 0f);
		deleteWidth = arr.getDimension(2, 0f);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// In the layout editor the display is not queried, so screenWidth stays 0.
		if (!this.isInEditMode()) {
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		Log.e("123", "mScreenWidth=" + screenWidth);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!initialized) {
			contentLayout = (LinearLayout) this.getChildAt(0);
			leftView = (ViewGroup) contentLayout.getChildAt(0);
			rightView = (ViewGroup) contentLayout.getChildAt(1);

			Log.e("123", "marginLeft=" + marginLeft);
			Log.e("123", "marginRight=" + marginRight);

			// The widths are written into the children's existing LayoutParams. Example:
			// screenWidth 1080 with both margins at 20 gives a content width of 1040.
			leftView.getLayoutParams().width = (int) (screenWidth - marginLeft - marginRight);
			rightView.getLayoutParams().width = (int) deleteWidth;
			initialized = true;// 设置已经初始化
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		boolean condition = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP: {
			int x2 = getScrollX();// 获取当前滑动距离
			// Snaps at half the delete width. With deleteWidth 200, a scroll of 100 or more opens
			// the row and 99 closes it. The superclass never sees ACTION_UP, so its fling does not
			// start.
			if (x2 >= (deleteWidth / 2)) {
				slideOpen();
			} else {
				slideClose();
			}
			condition = true;// 表示事件已经被处理
			break;
		}
		default:
			// All other actions go to HorizontalScrollView, which handles the normal drag
			// scrolling.
			condition = super.onTouchEvent(ev);
		}
		return condition;
	}

	/**
	 * 处于删除状态下回调Activity的打开删除状态的方法
	 */
	public void slideOpen() {
		// scrollTo jumps at once with no animation. The listener is called even if the row was
		// already open.
		scrollTo((int) deleteWidth, 0);
		inDeleteState = true;
		if (deleteStateListener != null)
			deleteStateListener.onDeleteStateChanged(true);
	}

	/**
	 * 关闭删除状态
	 */
	public void slideClose() {
		this.scrollTo(0, 0);
		inDeleteState = false;
		if (deleteStateListener != null)
			deleteStateListener.onDeleteStateChanged(false);
	}

	/**
	 * dp单位转换为px
	 * 
	 * @param context
	 *            android定义的上下文
	 * @param dp
	 *            dp单位
	 * @return px单位
	 */
	private int dpToPx(Context context, float dp) {
		// Uses the display density; the result is truncated toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * 调用者回调的方法
	 * 
	 * @param listener
	 */
	public void setDeleteButtonstateChange(DeleteStateListener listener) {
		deleteStateListener = listener;
	}

	/**
	 * Item是否处于删除状态
	 * 
	 * @return inDeleteState
	 */
	public boolean isInDeleteState() {
		return inDeleteState;
	}

	/**
	 * 设置Item是否处于删除状态
	 */
	public void setIsindeletestate(boolean inDeleteState) {
		// Only sets the flag; it neither scrolls the row nor calls the listener.
		this.inDeleteState = inDeleteState;
	}

	/**
	 * 删除按钮状态监听接口.
	 */
	public interface DeleteStateListener {
		// 通知删除
		public void onDeleteStateChanged(boolean inDeleteState);
	}
}
