/*
 * Forwards each candidate point reported during scanning straight to the ViewFinderView1 given at
 * construction, with no filtering.
 */
package com.welrenia.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 把找到的可能结果点交给ViewFinderView1.
 */
public final class ViewFinderPointCallback implements ResultPointCallback {

	private final ViewFinderView1 viewFinder;

	public ViewFinderPointCallback(ViewFinderView1 viewFinder) {
		this.viewFinder = viewFinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		this.viewFinder.addPossibleResultPoint(point);
	}

}
