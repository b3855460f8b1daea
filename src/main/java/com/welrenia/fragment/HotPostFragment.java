/*
 * Shows up to nine hot bar names in ten circle views, with the tenth kept as a "more" entry, and
 * opens the chosen bar's post list. onAttach copies the bars from the fragment arguments unless
 * NO_BARS_KEY is true. onActivityCreated binds the circles, scales their text by screen density
 * and sets titles and listeners. onClick maps each circle id to an index for openBar. The tenth
 * circle casts context to PostsActivity, so the host must be that activity.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenia.activity.ChooseDiseaseActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.baseactivity.BaseFragment;
import com.welrenia.bean.HotBars;
import com.welrenia.util.PatUtils;
import com.welrenia.view.CircleAndColorView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HotPostFragment extends BaseFragment implements View.OnClickListener {
	private static String TAG = HotPostFragment.class.getSimpleName();
	/**
	 * Both argument keys derive from the class's simple name, so the bars list sits under
	 * "HotPostFragment" and the skip flag under "NOHotPostFragment".
	 */
	public static final String HOT_BARS_KEY = TAG;
	public static final String NO_BARS_KEY = "NO" + TAG;
	private Activity activity;
	private CircleAndColorView circleView1;
	private CircleAndColorView circleView2;
	private CircleAndColorView circleView3;
	private CircleAndColorView circleView4;
	private CircleAndColorView circleView5;
	private CircleAndColorView circleView6;
	private CircleAndColorView circleView7;
	private CircleAndColorView circleView8;
	private CircleAndColorView circleView9;
	private CircleAndColorView circleView10;
	private List<CircleAndColorView> circleViews;
	private Bundle arguments;
	private ArrayList barsList;
	/**
	 * Filled once from the arguments in onAttach; openBar and the title loop index into it.
	 */
	private List<HotBars> hotBars = new ArrayList<HotBars>();
	private Context context ;

	/**
	 * When this constructor is not used, onAttach falls back to the attaching activity as the
	 * context.
	 */
	public HotPostFragment(Context context) {
		this.context = context;
	}

	public HotPostFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (context == null) {
			context = activity;
		}
		// addAll appends to hotBars rather than replacing its contents.
		arguments = this.getArguments();
		if (arguments != null) {
			if (!arguments.getBoolean(NO_BARS_KEY, false)) {
				barsList = arguments.getParcelableArrayList(HOT_BARS_KEY);
				hotBars.addAll(barsList);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root.
		return inflater.inflate(R.layout.fragment_hotpost, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is kept across view rebuilds but cleared, so it always holds exactly the ten
		// circles of the current view.
		if (circleViews == null) {
			circleViews = new ArrayList<CircleAndColorView>();
		}
		circleViews.clear();
		circleView1 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_1);
		circleView2 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_2);
		circleView3 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_3);
		circleView4 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_4);
		circleView5 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_5);
		circleView6 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_6);
		circleView7 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_7);
		circleView8 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_8);
		circleView9 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_9);
		circleView10 = (CircleAndColorView) getView().findViewById(
				R.id.cc_circle_10);
		circleViews.add(circleView1);
		circleViews.add(circleView2);
		circleViews.add(circleView3);
		circleViews.add(circleView4);
		circleViews.add(circleView5);
		circleViews.add(circleView6);
		circleViews.add(circleView7);
		circleViews.add(circleView8);
		circleViews.add(circleView9);
		circleViews.add(circleView10);
		// The tenth circle gets its "more" title and listener here, so it is clickable even when
		// no bars were passed in.
		circleView10.setCircleTitle(getResources().getString(R.string.moreContent));
		circleView10.setOnClickListener(this);
		
		// Called after circleViews is filled, because adjustAllTextSize walks that list.
		adjustTextSize();
		
		// If there are no bars, this loop changes nothing. Otherwise, circles 1 to 9 whose index
		// falls inside the list get a bar name, and the rest show "more". With 4 bars, circles 1–4
		// are named and 5–10 show "more"; clicking circle 6 calls openBar(5), which does nothing
		// because 4 is not greater than 5.
		for (int i = 0; i < circleViews.size(); i++) {
			if (hotBars != null && hotBars.size() > 0) {
				if (hotBars.size() > i && i < 9) {
					circleViews.get(i).setCircleTitle(
							hotBars.get(i).getT_bar_name());
					circleViews.get(i).setOnClickListener(this);
				} else {
					circleViews.get(i).setCircleTitle(
							getResources().getString(R.string.moreContent));
					circleViews.get(i).setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cc_circle_1:
			openBar(0);
			break;
		case R.id.cc_circle_2:
			openBar(1);
			break;
		case R.id.cc_circle_3:
			openBar(2);
			break;
		case R.id.cc_circle_4:
			openBar(3);
			break;
		case R.id.cc_circle_5:
			openBar(4);
			break;
		case R.id.cc_circle_6:
			openBar(5);
			break;
		case R.id.cc_circle_7:
			openBar(6);
			break;
		case R.id.cc_circle_8:
			openBar(7);
			break;
		case R.id.cc_circle_9:
			openBar(8);
			break;
		case R.id.cc_circle_10:
			((PostsActivity)context).startActivityWithJson((String) null, ChooseDiseaseActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void lazyLoad() {

	}

	// 根据手机屏幕密度的不同，调整圆圈文字大小
	public void adjustTextSize() {

		// High density adds 5 to every circle's text size, extra-high adds 3, and extra-extra-high
		// shrinks only circle 5 by 1 and circle 2 by 2. Low and medium stay unchanged, and any
		// other density (for example 400) shrinks every circle by 2.
		switch (getDensityDpi()) {
		case DisplayMetrics.DENSITY_HIGH:
			Log.d(TAG, "我是240");
			adjustAllTextSize(5);
			break;
		case DisplayMetrics.DENSITY_LOW:
			Log.d(TAG, "我是120");

			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			Log.d(TAG, "我是160");

			break;
		case DisplayMetrics.DENSITY_XHIGH:
			Log.d(TAG, "我是320");
			adjustAllTextSize(3);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			Log.d(TAG, "我是480");
			adjustCircleTextSize(circleView5, -1);
			adjustCircleTextSize(circleView2, -2);
			break;

		default:
			adjustAllTextSize(-2);
			break;
		}

	}

	/**
	 * Reads densityDpi from the default display of the activity stored in onAttach, so it needs
	 * the fragment to be attached.
	 */
	public int getDensityDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDPI = dm.densityDpi;
		System.out.println("densityDPI =" + densityDPI);
		return densityDPI;
	}

	public void adjustCircleTextSize(CircleAndColorView circle, int n) {
		// Adds n to the circle's current size, so calling it twice adds 2n; negative values shrink
		// the text.
		circle.setCircleTextSize(circle.getCircleTextSize() + n);
	}

	public void adjustAllTextSize(int n) {
		for (CircleAndColorView circle : circleViews) {
			circle.setCircleTextSize(circle.getCircleTextSize() + n);
		}
	}

	/**
	 * The size check keeps taps on "more" circles past the end of the list from indexing out of
	 * range.
	 */
	public void openBar(int barIndex) {
		if (hotBars != null && hotBars.size() > 0
				&& hotBars.size() > barIndex) {
			int curBarId = hotBars.get(barIndex).getT_bar_id();
			PatUtils.openPostListActivity(context, curBarId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page that onPause ends.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
