package com.welrenia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as equal cells of mWidth x mHeight, left to right, wrapping to a new row
 * when the next cell would pass the right edge. Cells are mdivider_col apart in a row and rows
 * are DIVIDER_LINE apart.
 */
public class PredicateLayout extends ViewGroup {

	private int mWidth;
	private int mHeight;
	private int mdivider_col;
	private int DIVIDER_LINE;

	public PredicateLayout(Context context) {
		super(context);
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
		requestLayout();
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
		requestLayout();
	}

	public void setMdivider_col(int mdivider_col) {
		this.mdivider_col = mdivider_col;
		requestLayout();
	}

	public void setDIVIDER_LINE(int DIVIDER_LINE) {
		this.DIVIDER_LINE = DIVIDER_LINE;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cellWidth = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
		int cellHeight = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
		int visible = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(cellWidth, cellHeight);
				visible++;
			}
		}
		int rows = visible == 0 ? 0 : (visible + columns(width) - 1) / columns(width);
		int height = getPaddingTop() + getPaddingBottom() + (rows == 0 ? 0 : rows * mHeight + (rows - 1) * DIVIDER_LINE);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns(r - l);
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int left = getPaddingLeft() + (index % columns) * (mWidth + mdivider_col);
			int top = getPaddingTop() + (index / columns) * (mHeight + DIVIDER_LINE);
			child.layout(left, top, left + mWidth, top + mHeight);
			index++;
		}
	}

	/** Cells that fit in one row of the given width, at least one. */
	private int columns(int width) {
		int inner = width - getPaddingLeft() - getPaddingRight();
		return Math.max(1, (inner + mdivider_col) / Math.max(1, mWidth + mdivider_col));
	}
}
