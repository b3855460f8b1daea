/*
 * A flow layout that places visible children left to right and wraps to a new row when the next
 * child would reach the right padding. onMeasure measures every non-GONE child at its natural
 * size, computes its rectangle and stores it in childBounds keyed by the child view. onLayout then
 * only copies those stored rectangles onto the children, so it relies on a measure pass having run
 * first. The measured height is the lowest child bottom plus the bottom padding, and the width is
 * whatever the parent offered.
 */
package com.welrenia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welrenia.util.LogUtil;

import java.util.Hashtable;

/**
 * 自动换行的流式布局
 */
public class StandardPredicateLayout extends LinearLayout {

	/**
	 * 行间通用间距
	 */
	private final static int rowSpacing = 10;

	/**
	 * 项间通用间距
	 */
	private final static int itemSpacing = 5;

	/**
	 * 边界通用间距
	 */
	private final static int edgeSpacing = 5;
	
	private Context context;

	int cursorLeft;
	int cursorRight;
	int rowTop;
	int rowBottom;
	int rowHeight;

	private class ChildBounds {
		int left, top, right, bottom;
	}

	/**
	 * This is filled by onMeasure and read by onLayout. Entries are overwritten on each measure
	 * for the children measured in that pass.
	 */
	Hashtable<View, ChildBounds> childBounds = new Hashtable<View, ChildBounds>();
	
	public StandardPredicateLayout(Context context) {
		super(context);
		this.context = context;
		
	}
	
	/**
	 * The two int arguments are ignored. This behaves like the one-argument constructor.
	 */
	public StandardPredicateLayout(Context context, int i, int j) {
		super(context);
		this.context = context;
	}
	
	public StandardPredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}



	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int childCount = this.getChildCount();

		cursorLeft = 0;
		cursorRight = 0;
		// The first row starts edgeSpacing pixels from the top. The top padding is not added.
		rowTop = edgeSpacing;
		rowBottom = 0;
		rowHeight = 0;

		// 当前行第一个子控件的下标
		int rowStartIndex = 0;

		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != View.GONE) {

				// A spec of 0 is UNSPECIFIED with size 0, so each child reports the size it wants
				// regardless of this layout's width.
				child.measure(0, 0);
				int cw = child.getMeasuredWidth();
				int ch = child.getMeasuredHeight();

				cursorRight += cw;
				ChildBounds cb = new ChildBounds();

				// This sums the earlier children in the current row plus left padding. For
				// example, with padding 0 and prior children 50 and 60 wide, it gives 50+5+60+5 =
				// 120.
				cursorLeft = measureWidthBefore(i - rowStartIndex, i);
				cursorRight = cursorLeft + child.getMeasuredWidth();
				// The test uses >=, so a child ending exactly at the right padding line also
				// wraps. A child wider than the row still wraps and is placed at the left padding,
				// overflowing the row.
				if (cursorRight >= widthSize - getPaddingRight()) {
					// 一行已到边沿情况----换行折返
					cursorLeft = getPaddingLeft();
					cursorRight = cursorLeft + child.getMeasuredWidth();
					// rowHeight holds the largest bottom coordinate so far, not a single row's
					// height. E.g. rowTop 5, child height 40 gives 45, so the next rowTop is
					// 45 + 10 = 55.
					rowTop = rowHeight + rowSpacing;
					// After a wrap, this child is the first of the new row, so the next child's
					// offset counts back only to here.
					rowStartIndex = i;
				}
				rowBottom = rowTop + ch;
				rowHeight = rowBottom > rowHeight ? rowBottom : rowHeight;
				cb.left = cursorLeft;
				cb.top = rowTop;
				cb.right = cursorRight;
				cb.bottom = rowBottom;
				childBounds.put(child, cb);
			}
		}
		setMeasuredDimension(widthSize, rowHeight + getPaddingBottom());
	}

	@Override
	protected android.widget.LinearLayout.LayoutParams generateDefaultLayoutParams() {
		// Children added without their own params get 1×1 px params. onMeasure ignores them
		// anyway, because it measures with UNSPECIFIED.
		return new LinearLayout.LayoutParams(1, 1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			ChildBounds cb = childBounds.get(child);
			// A child with no stored bounds, for example one that has been GONE since it was
			// added, is left unpositioned and only logged.
			if (cb != null) {
				child.layout(cb.left, cb.top, cb.right, cb.bottom);
			} else {
				LogUtil.info("MyLayout", "error");
			}
		}
	}

	// 计算index之前n个子控件所占的宽度(含项间距)，再加上左内边距
	public int measureWidthBefore(int n, int index) {
		// The recursion goes n levels deep, one per earlier child in the row. Children that are
		// not VISIBLE add no width or spacing.
		if (n > 0) {
			return (getChildAt(index - 1).getVisibility() == View.VISIBLE ? getChildAt(index - 1)
					.getMeasuredWidth() + itemSpacing : 0)
					+ measureWidthBefore(n - 1, index - 1);
		} else {
			return getPaddingLeft();
		}
	}

}
