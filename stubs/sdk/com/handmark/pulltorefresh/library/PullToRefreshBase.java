// Stand-in for the PullToRefresh library: a small working replacement that wraps a scrolling view, starts refreshes from a pull or from setRefreshing(), and tells whether the header (pull from the start) or the footer (refresh at the end) is showing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		/** No pull starts a refresh. */
		DISABLED,
		/** Pulling down at the top of the list starts a refresh with the header shown. */
		PULL_FROM_START,
		/** Only setRefreshing() starts a refresh, shown at the end of the list (footer). */
		MANUAL_REFRESH_ONLY
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean refreshingFromEnd;

	private final int pullThreshold;
	private float downY;
	private boolean pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pullThreshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the wrapped view is scrolled to its very start, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.onRefreshListener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** True while a refresh started from the start (a pull down, or setRefreshing() outside MANUAL_REFRESH_ONLY) runs. */
	public boolean isHeaderShown() {
		return refreshing && !refreshingFromEnd;
	}

	/** True while a refresh started at the end (setRefreshing() in MANUAL_REFRESH_ONLY) runs. */
	public boolean isFooterShown() {
		return refreshing && refreshingFromEnd;
	}

	/**
	 * Starts a refresh as a pull would. In MANUAL_REFRESH_ONLY it runs at the end of the list
	 * (footer), otherwise at the start (header). The listener is called from the main looper,
	 * after the caller returns, as after a user's pull.
	 */
	public final void setRefreshing() {
		startRefresh(mode == Mode.MANUAL_REFRESH_ONLY);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		refreshingFromEnd = false;
		onRefreshingChanged(false, false);
	}

	/** Shows or hides the loading row at the start (header) or the end (footer). */
	protected void onRefreshingChanged(boolean refreshing, boolean fromEnd) {
	}

	private void startRefresh(boolean fromEnd) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		refreshingFromEnd = fromEnd;
		onRefreshingChanged(true, fromEnd);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (refreshing && onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode != Mode.PULL_FROM_START || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isReadyForPullStart() && event.getY() - downY > pullThreshold / 4) {
				pulling = true;
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			pulling = false;
			if (event.getY() - downY >= pullThreshold && mode == Mode.PULL_FROM_START) {
				startRefresh(false);
			}
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pulling = false;
		}
		return true;
	}
}
