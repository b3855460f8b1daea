/*
 * Shows the certification application screen and picks which fragment fills its content area from
 * values stored in the shared preferences. onCreate caches the preference helper. initViews reads
 * the title, the auditing flag and two stored integers, then puts either the application form or
 * the under-review fragment into the container. onStart registers this screen as the application's
 * current activity, and onPause and onResume report it to the analytics agent.
 */
package com.welrenia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.fragment.CertificatesFragment;
import com.welrenia.fragment.IdentifitionFragment;
import com.welrenia.fragment.UpdateFragment;
import com.welrenia.util.PreferenceHelper;
import com.welrenia.view.TopBar;

/**
 * 认证申请页面
 */
public class CertificatesActivity extends BaseActivity {

    private final String logTag = CertificatesFragment.class.getSimpleName();
	private PreferenceHelper prefManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private TopBar topBar;
	private IdentifitionFragment identifitionFragment;
	private CertificatesFragment certificatesFragment;
    /**
     * Read in initViews from the "特殊申请" preference key; -1 means nothing was stored there.
     */
    private int specialApplyStatus;
	private int auditedPersonId;

    private String certiPicUrl = "Certi_PicUrl";
    private String idPicUrl = "Id_PicUrl";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefManager= PreferenceHelper.getInstance(getApplicationContext());
		prefs = prefManager.getPreferences();
		prefsEditor = prefManager.getEditor();
	}

    @Override
	protected void onStart(){
        ((PKMApplication)getApplication()).setCurrentActivity(this);   /*this 某一个被调用界面*/
        super.onStart();
    }

	@Override
	public void initViews() {
		addContentLayout(R.layout.activity_certificates);
		topBar=getTopBar();
		// Value 4 is View.INVISIBLE, so both right-hand top bar texts keep their space but are not
		// drawn.
		topBar.getRight1TextView().setVisibility(4);
		topBar.getRight2TextView().setVisibility(4);

		SharedPreferences prefs=PreferenceHelper.getInstance(getApplicationContext()).getPreferences();
		String state1="特殊申请";
		// When no "certification" string is stored, the title falls back to state1.
		String state2=prefs.getString("certification",state1);
		boolean audit = prefs.getBoolean("Auditting", false);
        specialApplyStatus = prefs.getInt("特殊申请", -1);
		auditedPersonId=prefs.getInt("Auditted_person", -1);
		topBar.getTitleTextView().setText(state2);

		FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
		UpdateFragment auditingFragment = new UpdateFragment(this);//审核中界面
		identifitionFragment = new IdentifitionFragment(this);//申请特殊身份界面


        // The auditing flag defaults to false, so a user with no stored flag sees the application
        // form, while true shows the under-review fragment.
        if (!audit) {
            manager.replace(R.id.ll_certificate_LinearLayout, identifitionFragment);/*默认显示申请界面*/
        } else {
            manager.replace(R.id.ll_certificate_LinearLayout, auditingFragment);
        }
        // Only one replace is queued, so committing leaves exactly one of the two fragments in
        // ll_certificate_LinearLayout.
        manager.commit();
	}

	@Override
	public void initData() {
		
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(logTag, "onPause_c");
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(logTag, "onResume_c");
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

}
