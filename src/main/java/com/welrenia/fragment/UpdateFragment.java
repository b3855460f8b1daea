/*
 * Runs the last step of a certificate flow. Tapping the title view reads two picture URLs from
 * shared preferences and re-uploads through PicManager whichever is missing, then posts both URLs
 * with the user id and applicant type to /system/system_confirmIdentify. PicManager reports back
 * through onUploadSuccess or onUploadFailure, and success re-reads the preferences and submits
 * once both URLs are present. A successful submission stores an auditing flag and the applicant
 * type, so a later onActivityCreated shows the waiting text and no longer listens on the title
 * view. The other two title bars swap in the first or second step fragment.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.util.PicManager;
import com.welrenia.util.PreferenceHelper;
import com.welrenia.view.LoadingDialog;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Description: 上传相关信息Fragment
 */
public class UpdateFragment extends Fragment implements View.OnClickListener,
		PicManager.UploadCallback {
	private String tag = UpdateFragment.class.getSimpleName();
	private Context context;
	private Activity activity;

	private FragmentTransaction fragmentTransaction;
	private String idPicUrl;
	private String certiPicUrl;
	/**
	 * Each key is passed to PicManager with its restore, and onUploadSuccess re-reads the URL from
	 * preferences under the same key.
	 */
	private String idPicUrlKey = "Id_PicUrl";
	private String certiPicUrlKey = "Certi_PicUrl";
	private PicManager picManager;
	private PreferenceHelper prefsManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private RelativeLayout titleThreeLayout;
	private RelativeLayout titleSecondLayout;
	private RelativeLayout titleFirstLayout;
	private TextView titleView;
	/**
	 * Both ids default to -1 when absent from preferences; onActivityCreated compares them to
	 * decide whether this applicant type is already under audit.
	 */
	private int specialApplyId;
	private int auditedPersonId;
	private LoadingDialog loadingDialog;
	private List<String> imagePaths;
	private int drType;

	public UpdateFragment() {
	}

	/**
	 * When the no-argument constructor is used, context stays null until onAttach copies the
	 * activity into it, which happens before onCreate builds PicManager and the preference
	 * objects.
	 */
	public UpdateFragment(Context context) {
		this.context = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		if (context == null) {
			context = activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picManager = new PicManager(context);
		prefsManager = PreferenceHelper.getInstance(context);
		prefs = prefsManager.getPreferences();
		prefsEditor = prefsManager.getEditor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_certificate_complet, null);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView works here because onCreateView has already returned the inflated layout.
		View titlesInclude = getView().findViewById(
				R.id.certificate_threetitleInclude);
		titleFirstLayout = (RelativeLayout) titlesInclude
				.findViewById(R.id.certificate_title_first);
		titleFirstLayout.setBackgroundColor(getResources().getColor(
				R.color.white));
		titleThreeLayout = (RelativeLayout) titlesInclude
				.findViewById(R.id.certificate_title_three);
		// 第三个标题获取焦点
		titleThreeLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.collect_tab_background));
		titleSecondLayout = (RelativeLayout) titlesInclude
				.findViewById(R.id.certificate_title_second);
		titleView = (TextView) getView().findViewById(R.id.ShowTitle);
		// The waiting state needs both the flag and matching ids. For example, after submitting as
		// type 2, a stored "特殊申请" of 2 shows the waiting text, while a later value of 3 leaves the
		// title clickable for a new submission.
		final boolean isAuditting = prefs.getBoolean(
				"Auditting", false);
		specialApplyId = prefs.getInt("特殊申请", -1);
		auditedPersonId = prefs.getInt("Auditted_person", -1);
		loadingDialog = new LoadingDialog(context, "图片上传中...");
		if (isAuditting && specialApplyId == auditedPersonId) {
			titleView.setText("图片已经上传成功,等待审核中...");
			titleView.setTextColor(Color.BLACK);
			titleView.setBackgroundColor(0);
			titleView.setClickable(false);
			// 监听其他标题事件
			titleFirstLayout.setOnClickListener(this);
			titleSecondLayout.setOnClickListener(this);
		} else {
			titleView.setOnClickListener(this);
			titleFirstLayout.setOnClickListener(this);
			titleSecondLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click, but only the two title-bar cases commit it.
		fragmentTransaction = getFragmentManager().beginTransaction();
		switch (v.getId()) {
			case R.id.ShowTitle:
				// 判断医生资质与身份证是否全部选择好
				loadingDialog.show();
				PKMApplication.showMessage("开始上传", context);
				idPicUrl = prefs.getString(idPicUrlKey, null);
				certiPicUrl = prefs.getString(certiPicUrlKey, null);
				// The applicant type is read at click time, and the success callback later saves
				// that same value as Auditted_person.
				drType = prefs.getInt("特殊申请", -1);
				// 先恢复图片,再上传

				if (TextUtils.isEmpty(idPicUrl) && !TextUtils.isEmpty(certiPicUrl)) {
					// 恢复身份证图片
					restoreIdPicture();
				} else if (TextUtils.isEmpty(certiPicUrl) && !TextUtils.isEmpty(idPicUrl)) {
					// 恢复证书图片
					restoreCertiPicture();
				} else if (TextUtils.isEmpty(idPicUrl) && TextUtils.isEmpty(certiPicUrl)) {
					// 恢复身份证图片
					restoreIdPicture();
					// 恢复证书图片
					restoreCertiPicture();
				}
				// A restored picture is submitted when its upload ends (onUploadSuccess).
				if (!TextUtils.isEmpty(idPicUrl) && !TextUtils.isEmpty(certiPicUrl)) {
					// When both URLs are already stored, no restore runs and the submission goes
					// out at once.
					submitPictures();
				}
				break;
			case R.id.certificate_title_first:
				fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,
						new IdentifitionFragment(context));
				fragmentTransaction.commit();
				break;

			case R.id.certificate_title_second:
				fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,
						new CertificatesFragment(context));
				fragmentTransaction.commit();
				break;
			default:
				break;
		}
	}

	/** Sends both uploaded pictures with the applicant type. */
	private void submitPictures() {
		// The list always holds the identity URL first and the certificate URL second, which sets
		// the order of the filePath parameters.
		imagePaths = new ArrayList<String>();
		imagePaths.add(idPicUrl);
		imagePaths.add(certiPicUrl);
		uploadPictures(imagePaths, PKMApplication.getCurrentUserId(), drType);
	}

	private void uploadPictures(List<String> imagePaths, int personId,
			final int drType) {
		// Every path is checked before any request is built, and a single empty one dismisses the
		// dialog and stops the submission.
		for (String imagePath : imagePaths) {
			if (!TextUtils.isEmpty(imagePath)) {
				continue;
			} else {
				// 如果有图片没选择
				loadingDialog.dismiss();
				Toast.makeText(context, "图片上传失败", 200).show();
				return;
			}
		}
		// The request carries one userId, one filePath entry per image under the same repeated
		// name, and one drType.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", String.valueOf(personId)));
		for (String imagePath : imagePaths) {
			params.add(new BasicNameValuePair("filePath", imagePath));
		}
		params.add(new BasicNameValuePair("drType", String.valueOf(drType)));
		// The anonymous callback closes over the dialog, title view and editor, so its results act
		// on this fragment's views and preferences.
		new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				loadingDialog.dismiss();
				PKMApplication.showMessage("网咯连接异常！", activity);
			}

			@Override
			public void onSuccess(Object entity) {
				ResultDataBean resultBean = (ResultDataBean) entity;
				int returnCode = resultBean.getReturn_code();
				loadingDialog.dismiss();
				// Only return code 0 counts as success. Any other code just dismisses the dialog
				// and leaves the title clickable for a retry.
				if (returnCode == 0) {
					MobclickAgent.onEvent(context, "SpecialApply");
					titleView.setText("图片已经上传成功,等待审核中...");
					// 设置图片上传标志
					prefsEditor.putBoolean("Auditting", true);
					// 设置正在审核人员是同一个
					prefsEditor.putInt("Auditted_person", drType);
					// Committing both keys together lets the next onActivityCreated read a
					// consistent flag and applicant type.
					prefsEditor.commit();
					titleView.setTextColor(Color.BLACK);
					titleView.setBackgroundColor(0);
					titleView.setClickable(false);
				}
			}
		}, "/system/system_confirmIdentify", NetworkRequest.HttpMethod.POST, params).execute();
	}

	/** 恢复身份证图片 */
	public void restoreIdPicture() {
		// The local path comes from the "picUrl_identificate" preference and is passed on
		// unchanged, even when it is null.
		String imagePath_id = prefs.getString("picUrl_identificate", null);
		Log.d(tag, "imagepath_id的值是：" + imagePath_id);
		picManager.uploadPicture(idPicUrlKey, imagePath_id,
				this);
	}

	/** 恢复证书图片 */
	public void restoreCertiPicture() {
		// This mirrors restoreIdPicture, using the "picUrl_certificate" path and the certificate
		// key.
		String imagePath_cer = prefs.getString("picUrl_certificate", null);
		Log.d(tag, "imagepath_cer的值是：" + imagePath_cer);
		picManager.uploadPicture(
				certiPicUrlKey, imagePath_cer, this);
	}

	/**
	 * This runs once per finished restore. When both pictures were restored and only one URL is
	 * stored so far, nothing is sent, and the later callback does the submission.
	 */
	@Override
	public void onUploadSuccess() {
		// 图片恢复成功
		Log.d(tag, "UP上传成功！");
		// PicManager stored the restored URL under its key; once both are there they are sent.
		idPicUrl = prefs.getString(idPicUrlKey, null);
		certiPicUrl = prefs.getString(certiPicUrlKey, null);
		if (!TextUtils.isEmpty(idPicUrl) && !TextUtils.isEmpty(certiPicUrl)) {
			submitPictures();
		}
	}

	@Override
	public void onUploadFailure() {
		// 图片恢复失败
		Log.d(tag, "UP上传失败！");
		// A failed restore ends the attempt: the dialog closes and no submission is made, even if
		// the other picture succeeds.
		loadingDialog.dismiss();
		Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same tag, so each visible
		// period is counted as one page view.
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
}
