/*
 * Lets the user pick or shoot an identity photo, preview it, upload it through PicManager, and
 * then continue to the certificate step. onAttach supplies the context when none was passed in,
 * and onCreate uses it to build PicManager and read the saved path. onActivityCreated previews
 * that path or shows the placeholder, and wires either the photo or the second and third tabs
 * depending on the "Auditting" flag. Results from the gallery or camera are uploaded in
 * onActivityResult; the upload callbacks post to uploadHandler, which toggles the next-step
 * button. Next step saves the path and replaces the container with CertificatesFragment.
 */
package com.welrenia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.PicManager;
import com.welrenia.util.PicManager.UploadCallback;
import com.welrenia.util.StorageUtil;
import com.welrenia.util.PreferenceHelper;
import com.welrenia.view.SelectPhotoDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class IdentifitionFragment extends Fragment implements OnClickListener,UploadCallback {
	/**
	 * Used both as the log tag and as the analytics page name.
	 */
	private String TAG = IdentifitionFragment.class.getSimpleName();
	 private  ImageView photoView;
	 private  TextView nextStepView;
	 private static final String TEMP_FILE_NAME = "temp.jpg";
	 private static final int REQUEST_CAPTURE = 3023;/* 用来标识请求照相功能的activity */
	 private static final int REQUEST_PICK = 3024;
	 private static final String PHOTO_DIR = Environment
				.getExternalStorageDirectory()
				+ "/Android/data/com.welrenia.android/";
	private SelectPhotoDialog photoDialog;
	private Activity activity;
	private String picturePath;
	private String cameraPath;
	private Bitmap bitmap;
	private int imageHeight;
	private PicManager picManager;
	private PreferenceHelper prefsManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private boolean pendingFlag;
	private String uploadedUrl;
	private String unusedUrl;
	private boolean isAuditing;
	private RelativeLayout titleTwoLayout;
	private RelativeLayout titleThreeLayout;
	private final int initialState = 0;
	private final int activeState = 1;
	/**
	 * The upload key for identity photos, separate from the certificate fragment's key.
	 */
	private String picUrlKey = "Id_PicUrl";
	private Context context;
	
	public  IdentifitionFragment() {
	}
	/**
	 * All lifecycle methods read this context. The empty one leaves it null until onAttach
	 * supplies the activity.
	 */
	public IdentifitionFragment(Context context){
		this.context = context;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// onAttach runs before onCreate, so the context is set before PicManager and
		// PreferenceHelper need it.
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
		// Stored by next step on an earlier visit; null means no identity photo has been saved
		// yet.
		picturePath = prefs.getString("picUrl_identificate",null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// This is the same layout the certificate fragment uses; the tabs behave differently only
		// through the listeners set below.
		return inflater.inflate(R.layout.activity_certification,null);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		 photoView = (ImageView) getView().findViewById(R.id.certificatepicture_ID_imageView);
		 photoView.setImageResource(R.drawable.addphoto_icon);
		 nextStepView = (TextView) getView().findViewById(R.id.id_certificate_nextStep);
		 View threeTitleLayout = getView().findViewById(R.id.certificate_threetitleInclude);
		 titleTwoLayout = (RelativeLayout) threeTitleLayout.findViewById(R.id.certificate_title_second);
		 titleThreeLayout= (RelativeLayout) threeTitleLayout.findViewById(R.id.certificate_title_three);
		// While auditing, the photo is not clickable and only the second and third tabs navigate.
		// No listener is ever set on the first tab here.
		isAuditing = prefs.getBoolean("Auditting", false);
		// With no saved photo the next step stays hidden until an upload succeeds.
		if(TextUtils.isEmpty(picturePath)){
			photoView.setImageResource(R.drawable.addphoto_icon);
			nextStepView.setVisibility(View.INVISIBLE);
		}else{
			showPicture(picturePath);
		}
		if(!isAuditing){
			photoView.setOnClickListener(this);
		}else{
			titleTwoLayout.setOnClickListener(this);
			titleThreeLayout.setOnClickListener(this);
		}
		nextStepView.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The one commit after the switch runs for every click, so the photo click commits a
		// transaction with no operations.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.certificate_title_second:
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new CertificatesFragment(context));
			break;
		case R.id.certificate_title_three:
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new UpdateFragment(context));
			break;
		case R.id.certificatepicture_ID_imageView:
			showPhotoDialog();
			
			break;
		// This is the last case, so with no break it falls through to the commit below.
		case R.id.id_certificate_nextStep:
			uploadedUrl = picManager.getPicUrl();
			prefsEditor.putString("picUrl_identificate", picturePath);
			// commit() stores the path synchronously before navigation.
			prefsEditor.commit();
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new CertificatesFragment(context));
		}
		fragmentTransaction.commit();
	}
	/**
	 * 弹出选取照片对话框
	 */
	private void showPhotoDialog() {
		// One dialog is kept; each show reassigns its three button listeners.
		if (photoDialog == null) {
			photoDialog = new SelectPhotoDialog(context);
		}
		photoDialog.show();
		photoDialog.getCancelButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						photoDialog.dismiss();
					}
				});
		photoDialog.getOpenCameraButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						takePhoto();
						photoDialog.dismiss();
					}
				});
		photoDialog.getOpenPhonesButton().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// Only JPEG content is offered by the picker.
						intent.setType("image/jpeg");
						Log.d("sdk_int","sdk_int========"+android.os.Build.VERSION.SDK_INT);
						Log.d("kitkat","kitkat======"+android.os.Build.VERSION_CODES.KITKAT);
						// 0: KitKat and newer, 1: older versions
						if (Build.VERSION.SDK_INT >= 19) {
							startActivityForResult(intent,
									0);
						} else {
							startActivityForResult(intent,
									1);
						}
						photoDialog.dismiss();
					}
				});


	}
	/**
	 * 使用照相机拍照获取图片
	 */
	private String takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Cleared so that a missing SD card leaves the capture result ignored rather than reusing
		// an older file.
		cameraPath = null;

		if (StorageUtil.isExternalStorageMounted()) {
			File dir = new File(PHOTO_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			long timeInMillis = System.currentTimeMillis();
			// For example, a millisecond time of 987654 gives PHOTO_DIR + "987654temp.jpg".
			cameraPath = PHOTO_DIR + timeInMillis
					+ TEMP_FILE_NAME;// 保存照片到实例变量中
			File file = new File(cameraPath);
			Uri imageUri = Uri.fromFile(file);// 同时把文件地址保存到一个Uri中
			// "output" is the camera intent's EXTRA_OUTPUT key, the file the camera app writes to.
			intent.putExtra("output", imageUri);
		}
		// Without an SD card no output extra is set, and cameraPath stays null, so the capture
		// case is ignored.
		startActivityForResult(intent, REQUEST_CAPTURE);//跳转到照相功能模块

		// The previous picturePath is returned; the dialog's camera listener ignores it.
		return picturePath;

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cast throws ClassCastException if the context is not an Activity.
		Activity activity = (Activity) context;
		if (resultCode == activity.RESULT_OK) {
			Uri imageUri = null;
			switch (requestCode) {
			case 0:
				imageUri = data.getData();
				BaseActivity.showLoading(context);
				picturePath = PicManager.getPathFromUri(context, imageUri);
				picManager.uploadPicture(picUrlKey, picturePath, this);
				if (!TextUtils.isEmpty(picturePath)) {
					showPicture(picturePath);
				}
				break;
			case 1:
				// The loading indicator stays up until onUploadSuccess or onUploadFailure
				// dismisses it.
				BaseActivity.showLoading(context);
				picturePath = PicManager.getPathFromIntent(context, data);
				// The upload runs even for an empty path; only the preview is guarded.
				picManager.uploadPicture(picUrlKey, picturePath, this);
				if (!TextUtils.isEmpty(picturePath)) {
					showPicture(picturePath);
				}
				break;
			// Relies on cameraPath set in takePhoto, copied to picturePath only once the shot
			// exists; this branch does not read a path from the result intent.
			case REQUEST_CAPTURE:
				if (cameraPath == null || !new File(cameraPath).exists()) {
					break;
				}
				picturePath = cameraPath;
				File picture = new File(picturePath);
				BaseActivity.showLoading(context);
				picManager.uploadPicture(picUrlKey, picturePath, this);
				if (picture != null && picture.exists()) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Halves each side, so 4000x3000 decodes to 2000x1500.
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(picture.getPath(),
							options);
					photoView.setImageBitmap(bitmap);
					// Next step is shown at once here, before the upload result arrives.
					nextStepView.setVisibility(View.VISIBLE);//完成
				}
				break;

			default:
				break;
			}
		}

	}
	/**
	 * 判断手机中是否存在存照片文件，存在则显示出来
	 * 
	 * @param picturePath
	 */
	public void showPicture(String picturePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picturePath, options);
		if (options.outWidth != 0) {
			// With integer math, 1080x1920 gives 400 * 1920 / 1080 = 711. If bounds cannot be
			// read, outWidth is 0 and imageHeight keeps its last value.
			imageHeight = 400 * options.outHeight / options.outWidth;
		}
		options.outWidth = 400;
		options.outHeight = imageHeight;
		options.inJustDecodeBounds = false;
		// The second decode overwrites outWidth, so this always computes 400 / 200 = 2.
		options.inSampleSize = options.outWidth / 200;
		options.inPreferredConfig = null;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		bitmap = BitmapFactory.decodeFile(picturePath, options);
		// On failure a toast appears and the ImageView keeps its current image.
		if (bitmap != null && bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
			Log.d("CertificationActivity", "photo is null");
			photoView.setImageBitmap(bitmap);

		} else {
			PKMApplication.showToast("选择的图片无法加载", context);
		}
	}
	/**
	 * Bound to the constructing thread's Looper, so the toasts and visibility changes run there.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show();
				nextStepView.setVisibility(View.VISIBLE);
				break;
			case -1:
				Toast.makeText(context, "图片上传失败，请从新上传！", Toast.LENGTH_SHORT).show();
				nextStepView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}

		}
	};
	@Override
	public void onUploadSuccess() {
		Log.d(TAG, "ID上传成功！");
		BaseActivity.dismissLoading();
		uploadHandler.sendEmptyMessage(1);
	}
	@Override
	public void onUploadFailure() {
		Log.d(TAG, "ID上传失败！");
		BaseActivity.dismissLoading();
		// In this fragment, failure hides next step only through the handler's -1 case.
		uploadHandler.sendEmptyMessage(-1);	
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
