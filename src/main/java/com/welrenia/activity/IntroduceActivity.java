/*
 * Shows a five-page swipeable introduction on first access and otherwise goes straight to
 * LoadingActivity. onCreate sets up Umeng and Tencent MTA analytics, asks UserPreferences whether
 * this is the first access, and either builds the pager or calls openLoading. The pager, dot
 * indicators and enjoy button exist only on the first-access path. onPageSelected moves the
 * highlighted dot and reveals the button on the last page, and that button's click also leads to
 * openLoading.
 */
package com.welrenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.welrenia.application.PKMApplication;
import com.welrenia.util.UserPreferences;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final String tag = IntroduceActivity.class.getSimpleName();
    /**
     * One indicator per page, in page order; these are assigned only on the first-access path.
     */
    private TextView firstDot;
    private TextView secondDot;
    private TextView thirdDot;
    private TextView fourthDot;
    private TextView fifthDot;
    private TextView enjoyNowButton;
    /**
     * Holds five views whose index matches both the pager position and the cases in
     * onPageSelected.
     */
    private List<View> pageViews = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.enableEncrypt(true);
        StatConfig.setAppKey(this, "YOUR_MTA_APP_KEY");
        StatConfig.setDebugEnable(true);
        StatService.trackCustomEvent(this, "onCreate", "");
        // The returned flag picks the branch below; the same preference call with 1 runs after the
        // branch on both paths.
        boolean accessFirstTime = UserPreferences.getInstance(IntroduceActivity.this).accessFirstTime(false, 0);
        if (accessFirstTime) {
            setContentView(R.layout.activity_indroduce);
            ViewPager viewPager = (ViewPager) findViewById(R.id.activity_indroduce_ViewPager);
            firstDot = (TextView) findViewById(R.id.indroduce_firstview_TextView);
            secondDot = (TextView) findViewById(R.id.indroduce_secondview_TextView);
            thirdDot = (TextView) findViewById(R.id.indroduce_thirdview_TextView);
            fourthDot = (TextView) findViewById(R.id.indroduce_fourthview_TextView);
            fifthDot = (TextView) findViewById(R.id.indroduce_fifthview_TextView);
            enjoyNowButton = (TextView) findViewById(R.id.introduce_enjoynow);
            enjoyNowButton.setOnClickListener(this);
            // Every page inflates the same layout and differs only by its background drawable.
            View viewOne = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.viewpager_introduce_content, null);
            viewOne.setBackgroundResource(R.drawable.introduce_firsticon);
            View viewTwo = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.viewpager_introduce_content, null);
            viewTwo.setBackgroundResource(R.drawable.introduce_secondicon);
            View viewThird = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.viewpager_introduce_content, null);
            viewThird.setBackgroundResource(R.drawable.introduce_thridicon);
            View viewFourth = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.viewpager_introduce_content, null);
            viewFourth.setBackgroundResource(R.drawable.introduce_fourth);
            View viewFifth = LayoutInflater.from(IntroduceActivity.this).inflate(R.layout.viewpager_introduce_content, null);
            viewFifth.setBackgroundResource(R.drawable.introduce_fifth);
            pageViews.add(viewOne);
            pageViews.add(viewTwo);
            pageViews.add(viewThird);
            pageViews.add(viewFourth);
            pageViews.add(viewFifth);

            // 向viewPager中加入view关键方法


            viewPager.setAdapter(new PagerAdapter() {

                // Pages are keyed by their own view, so the match is an identity check.
                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {

                    return arg0 == arg1;
                }

                @Override
                public int getCount() {

                    return pageViews.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Inserts the page at child index 0 and returns the view as its key.
                    container.addView(pageViews.get(position), 0);

                    return pageViews.get(position);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(pageViews.get(position));
                }
            });
            // Page changes are routed to this activity's onPageSelected, which updates the dots.
            viewPager.setOnPageChangeListener(this);
        } else {
            openLoading();
        }
        // This also runs on the non-first path, because finish() inside openLoading does not stop
        // this method.
        UserPreferences.getInstance(IntroduceActivity.this).accessFirstTime(false, 1);
    }

    @Override
    protected void onStart() {
        // Registers this activity with the application object before the framework's onStart runs.
        PKMApplication app = (PKMApplication) getApplication();
        app.addActivity(this);
        super.onStart();
    }


    /**
     * finish() takes this screen off the back stack, so pressing back from LoadingActivity does
     * not return to the introduction.
     */
    private void openLoading() {
        Intent intent = new Intent();
        intent.setClass(IntroduceActivity.this, LoadingActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // All five dots are reset first and then only the selected one is highlighted, leaving
        // exactly one marked; selecting page 2 marks thirdDot.
        firstDot.setBackgroundResource(R.drawable.viewpager_unselectedviewicon);
        secondDot.setBackgroundResource(R.drawable.viewpager_unselectedviewicon);
        thirdDot.setBackgroundResource(R.drawable.viewpager_unselectedviewicon);
        fourthDot.setBackgroundResource(R.drawable.viewpager_unselectedviewicon);
        fifthDot.setBackgroundResource(R.drawable.viewpager_unselectedviewicon);
        switch (arg0) {
            case 0:
                firstDot.setBackgroundResource(R.drawable.viewpager_selectedviewicon);
                break;
            case 1:
                secondDot.setBackgroundResource(R.drawable.viewpager_selectedviewicon);
                break;
            case 2:
                thirdDot.setBackgroundResource(R.drawable.viewpager_selectedviewicon);
                break;
            case 3:
                fourthDot.setBackgroundResource(R.drawable.viewpager_selectedviewicon);
                break;
            case 4:
                fifthDot.setBackgroundResource(R.drawable.viewpager_selectedviewicon);
                // The button is only ever made visible here, so it stays visible after swiping
                // back to earlier pages.
                enjoyNowButton.setVisibility(View.VISIBLE);
                break;
            // Any position outside 0 to 4 leaves all dots unselected.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the enjoy button registers this listener, so that id is the only case that acts.
        switch (v.getId()) {
            case R.id.introduce_enjoynow:
                openLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume call here has a matching pause call in onPause, in the same order.
        JPushInterface.onResume(this);
        StatService.onResume(this);
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        StatService.onPause(this);
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }

}
