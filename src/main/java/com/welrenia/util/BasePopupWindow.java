package com.welrenia.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup showing a list of items in contentView. A touch outside it closes it. Subclasses build
 * their views in initView, fill them in initData and attach listeners in initListener; the
 * constructor calls the three in that order.
 */
public abstract class BasePopupWindow<T> extends PopupWindow {

	protected Context context;
	protected List<T> items;

	public BasePopupWindow(View contentView, int width, int height, boolean focusable, List<T> items) {
		super(contentView, width, height, focusable);
		this.context = contentView.getContext();
		this.items = items;
		// A background is needed for touches outside the popup to reach it.
		setBackgroundDrawable(new ColorDrawable(0));
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		initView();
		initData();
		initListener();
	}

	protected View findView(int id) {
		return getContentView().findViewById(id);
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	/** Extra values a subclass may take before it is shown. */
	protected abstract void setArguments(Object... args);
}
