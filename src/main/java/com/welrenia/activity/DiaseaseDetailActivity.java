/*
 * Displays the fields of one Disease that another screen passes in as a serialized intent extra.
 * initData inflates the detail layout, looks up the name view and seven content views, reads the
 * extra, and fills each view; the name falls back to "" and every other field goes through
 * cleanText. onStart registers the activity with the application object, and onResume/onPause
 * bracket the screen as an analytics page under the class's simple name.
 */
package com.welrenia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows one Disease passed in the intent extra "disease", with "&nbsp;" entities stripped from
 * each text field.
 */
public class DiaseaseDetailActivity extends BaseActivity {
	
	/**
	 * Used as the analytics page name, so onPageStart and onPageEnd both report the same string.
	 */
	private final String tag = DiaseaseDetailActivity.class.getSimpleName();
	
	private String diseaseName;
	private Disease disease;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		((PKMApplication) this.getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_disease_detail);
		TextView tv_content = (TextView) findViewById(R.id.tv_diaseasecontent_textview);
		TextView tv_name = (TextView) findViewById(R.id.tv_diaseaseName_textview);
		
		TextView tv_identity = (TextView) findViewById(R.id.tv_diaseaseIdentity_textview);
		TextView tv_reason = (TextView) findViewById(R.id.tv_diaseaseReason_textview);
		TextView tv_symptom = (TextView) findViewById(R.id.tv_CommonSymptoms_textview);
		TextView tv_check = (TextView) findViewById(R.id.tv_needCheck_textview);
		TextView tv_prevent = (TextView) findViewById(R.id.tv_sicknessPrevention_textview);
		TextView tv_Syndrome = (TextView) findViewById(R.id.tv_complication_textview);
		// The key "disease" must match the key the sending screen used with putExtra, and the
		// stored object must be a Disease or this cast fails.
		disease = (Disease) getIntent().getSerializableExtra("disease");
		getTopBar().getTitleTextView().setText("疾病详情");
		diseaseName = disease.getDiseaseName();
		// TextUtils.isEmpty is true for both null and a zero-length string, so a null name is
		// shown as an empty label.
		if(TextUtils.isEmpty(diseaseName)){
			diseaseName = "";
		}
		tv_name.setText(diseaseName);
		// Each content field goes through cleanText, so a missing field shows as an empty view
		// instead of the text "null".
		tv_content.setText(cleanText(disease.getDiseaseContent()));
		tv_identity.setText(cleanText(disease.getDiseaseIdentify()));
		tv_reason.setText(cleanText(disease.getDiseaseCause()));
		tv_symptom.setText(cleanText(disease.getDiseaseSymptom()));
		tv_check.setText(cleanText(disease.getDiseaseCheckup()));
		tv_prevent.setText(cleanText(disease.getDiseasePrevent()));
		tv_Syndrome.setText(cleanText(disease.getDiseaseSyndrome()));
	}
	
	/**
	 * Null or empty input gives "". Otherwise every "&nbsp;" is removed, not turned into a space,
	 * so "a&nbsp;b" becomes "ab". The pattern has no regex metacharacters, so replaceAll matches
	 * it literally.
	 */
	public String cleanText(String srcText){
		if(TextUtils.isEmpty(srcText)){
			return "";
		}else{
			srcText = srcText.replaceAll("&nbsp;", "");
			return srcText;
		}
		
	}

	@Override
	public void onLeaveScreen() {

	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page started in onResume; the two calls must stay paired and use the same tag.
		MobclickAgent.onPageEnd(tag); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag); 
		MobclickAgent.onResume(this);
	}
}
