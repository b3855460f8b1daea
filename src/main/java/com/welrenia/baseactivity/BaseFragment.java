package com.welrenia.baseactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the app's fragments. {@link #initViews()} runs once the fragment's view and activity
 * exist; {@link #lazyLoad()} runs each time a pager shows the fragment to the user, once the
 * fragment is running, so a page loads its data only when it is looked at.
 */
public class BaseFragment extends Fragment {

	/** Set only by a pager, through setUserVisibleHint. */
	private boolean shownByPager = false;
	/** Shown by the pager before the fragment was running: load in onResume. */
	private boolean loadPending = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		shownByPager = isVisibleToUser;
		loadPending = false;
		if (isVisibleToUser) {
			if (isResumed()) {
				lazyLoad();
			} else {
				loadPending = true;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loadPending && shownByPager) {
			loadPending = false;
			lazyLoad();
		}
	}

	/** Sets up the views; the fragment's view and activity exist. */
	protected void initViews() {
	}

	/** Loads what the page shows, each time a pager shows it. */
	protected void lazyLoad() {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(View view, int id) {
		return (T) view.findViewById(id);
	}
}
