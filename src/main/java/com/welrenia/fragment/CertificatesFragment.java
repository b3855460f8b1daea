/*
 * Lets the user pick or shoot a certificate photo, preview it scaled down, upload it through
 * PicManager, and then move on to the update step. onCreate restores the last saved path from
 * preferences. onActivityCreated either previews that path or shows the placeholder, and wires
 * clicks according to the "Auditting" flag. A photo click opens the dialog, which starts a gallery
 * or camera activity; onActivityResult resolves the file, shows the loading indicator and uploads.
 * The upload callbacks post to uploadHandler, which shows or hides the next-step button, and next
 * step saves the path and swaps in UpdateFragment.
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

/**
 * The fragment is both the click listener for its views and the UploadCallback that PicManager
 * reports to.
 */
public class CertificatesFragment extends Fragment implements OnClickListener,UploadCallback  {
	private  ImageView photoView;
	private static final String TEMP_FILE_NAME = "temp.jpg";
	/**
	 * Kept apart from the gallery codes 0 and 1 so that onActivityResult can tell a camera result
	 * from a pick.
	 */
	private static final int REQUEST_CAPTURE = 3023;/* 用来标识请求照相功能的activity */
	private static final int REQUEST_PICK = 3024;
	/**
	 * Built once when the class loads; camera shots are written here under a timestamp prefix.
	 */
	private static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.welrenia.android/";
	private static final String TAG = CertificatesFragment.class.getSimpleName();
	private TextView nextStepView;
	private SelectPhotoDialog photoDialog;
	private Bitmap bitmap;
	private String picturePath;
	private String cameraPath;
	private int imageHeight;
	private PicManager picManager;
	private PreferenceHelper prefsManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private boolean pendingFlag;
	private String uploadedUrl;
	private String unusedUrl;
	private boolean isAuditing;
	private RelativeLayout titleThreeLayout;
	private final int initialState = 0;
	private final int activeState = 1;
	/**
	 * Passed to every uploadPicture call from this fragment, so the certificate upload is stored
	 * under its own key.
	 */
	private String picUrlKey ="Certi_PicUrl";
	private Context context;
	public  CertificatesFragment(){
		
	}
	/**
	 * Every lifecycle method here reads this context. When the empty constructor is used, onCreate
	 * takes it from the hosting activity.
	 */
	public CertificatesFragment(Context context){
		this.context = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before PicManager and PreferenceHelper are built below, since both take
		// the context.
		if (context == null) {
			context = getActivity();
		}
		picManager = new PicManager(context);

		prefsManager = PreferenceHelper.getInstance(context);
		prefs = prefsManager.getPreferences();
		prefsEditor = prefsManager.getEditor();
		// This is the path the next-step button persisted on an earlier visit, or null if it never
		// ran; onActivityCreated treats null or empty as no photo yet.
		picturePath = prefs.getString("picUrl_certificate",null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		return inflater.inflate(R.layout.activity_certification,null);
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// While auditing, the photo cannot be replaced: only the third tab gets a listener.
		// Otherwise only the photo does.
		isAuditing = prefs.getBoolean("Auditting", false);
		View threeTitleLayout = getView().findViewById(R.id.certificate_threetitleInclude);
		RelativeLayout titleFirstLayout = (RelativeLayout) threeTitleLayout.findViewById(R.id.certificate_title_first);
		titleFirstLayout.setBackgroundColor(getResources().getColor(R.color.white));
		RelativeLayout titleSecondLayout = (RelativeLayout) threeTitleLayout.findViewById(R.id.certificate_title_second);
		titleThreeLayout = (RelativeLayout) threeTitleLayout.findViewById(R.id.certificate_title_three);
		titleSecondLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_tab_background));
		photoView = (ImageView) getView().findViewById(R.id.certificatepicture_ID_imageView);
		photoView.setImageResource(R.drawable.addphoto_icon);
		nextStepView = (TextView) getView().findViewById(R.id.id_certificate_nextStep);
		// With no saved photo the next step stays hidden until an upload succeeds. With a saved
		// photo the button keeps the visibility the layout gives it.
		if(TextUtils.isEmpty(picturePath)){
			photoView.setImageResource(R.drawable.addphoto_icon);
			nextStepView.setVisibility(View.INVISIBLE);
		}else{
			showPicture(picturePath);
		}
		if(isAuditing){
			titleThreeLayout.setOnClickListener(this);
		}else{
			photoView.setOnClickListener(this);
		}
		// The first tab and next step are wired in both audit states, so the user can always
		// return to the identity step.
		titleFirstLayout.setOnClickListener(this);
		nextStepView.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// A transaction is begun on every click but committed only in the three navigation cases.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		switch (view.getId()) {
		case R.id.certificatepicture_ID_imageView:
			showPhotoDialog();
			
			break;
		case R.id.id_certificate_nextStep:
			// The local path, not this URL, is what gets written to preferences for the next
			// visit.
			uploadedUrl = picManager.getPicUrl();
			prefsEditor.putString("picUrl_certificate", picturePath);
			// commit() writes synchronously, so the path is stored before this fragment is
			// replaced.
			prefsEditor.commit();
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new UpdateFragment(context));
			fragmentTransaction.commit();
			break;
		case R.id.certificate_title_first:
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new IdentifitionFragment(context));
			fragmentTransaction.commit();
			break;
		case R.id.certificate_title_three:
			fragmentTransaction.replace(R.id.ll_certificate_LinearLayout,new UpdateFragment(context));
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 弹出选取照片对话框
	 */
	private void showPhotoDialog() {
		// One dialog is reused; its button listeners are set again on each show, replacing the
		// earlier ones.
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
							// Results for code 0 go through getPathFromUri with the returned URI;
							// results for code 1 go through getPathFromIntent with the whole
							// intent.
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
	private String takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Reset so that a path from an earlier shot is not reused when storage is not mounted.
		cameraPath = null;

		if (StorageUtil.isExternalStorageMounted()) {
			File dir = new File(PHOTO_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			long timeInMillis = System.currentTimeMillis();
			// For example, a millisecond time of 123456 gives PHOTO_DIR + "123456temp.jpg", so
			// each shot gets a new file.
			cameraPath = PHOTO_DIR + timeInMillis
					+ TEMP_FILE_NAME;// 保存照片到实例变量中
			File file = new File(cameraPath);
			Uri imageUri = Uri.fromFile(file);// 同时把文件地址保存到一个Uri中
			// "output" is the EXTRA_OUTPUT key, which asks the camera app to write the full-size
			// image to this file.
			intent.putExtra("output", imageUri);
		}
		// Without an SD card no output file is requested and cameraPath stays null, so the capture
		// result is ignored.
		startActivityForResult(intent, REQUEST_CAPTURE);

		// This returns the previous picturePath, not the new cameraPath; the caller in
		// showPhotoDialog ignores it.
		return picturePath;

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The cast throws ClassCastException if the context is not an Activity.
		Activity activity= (Activity) context;
		// Cancelled or failed picks change nothing, so the previous picture and button state
		// remain.
		if (resultCode == activity.RESULT_OK) {
			Uri imageUri = null;
			switch (requestCode) {
			case 0:
				imageUri = data.getData();
				// The loading indicator is dismissed only by onUploadSuccess or onUploadFailure.
				BaseActivity.showLoading(context);
				picturePath = PicManager.getPathFromUri(context, imageUri);
				// The preview below is skipped for an empty path, but the upload call is made
				// either way; its outcome arrives through the callbacks.
				picManager.uploadPicture(picUrlKey, picturePath, this);
				if (!TextUtils.isEmpty(picturePath)) {
					showPicture(picturePath);
				}
				break;
			case 1:
				picturePath = PicManager.getPathFromIntent(context, data);
				BaseActivity.showLoading(context);
				picManager.uploadPicture(picUrlKey, picturePath, this);
				if (!TextUtils.isEmpty(picturePath)) {
					showPicture(picturePath);
				}
				break;
			// cameraPath was set by takePhoto before the camera opened and becomes picturePath only
			// once the shot exists; this branch does not read a path from the result intent.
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
					// A sample size of 2 halves both sides: a 4000x3000 shot decodes to 2000x1500.
					options.inSampleSize = 2;
					bitmap = BitmapFactory.decodeFile(picture.getPath(),
							options);
					photoView.setImageBitmap(bitmap);
					// The camera path shows next step at once, while the gallery paths wait for
					// the handler's success message.
					nextStepView.setVisibility(View.VISIBLE);//完成
				}
				break;

			default:
				break;
			}
		}

	}
	/**
	 * First pass decodes bounds only to read the size. For example, 3000x4000 gives imageHeight =
	 * 400 * 4000 / 3000 = 533. outWidth and outHeight are outputs that the second decode
	 * overwrites, so the sample size works out to 400 / 200 = 2.
	 */
	public void showPicture(String picturePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(picturePath, options);
		if (options.outWidth != 0) {
			// Integer math; when bounds cannot be read, outWidth is 0 and imageHeight keeps its
			// previous value.
			imageHeight = 400 * options.outHeight / options.outWidth;
		}
		options.outWidth = 400;
		options.outHeight = imageHeight;
		options.inJustDecodeBounds = false;
		options.inSampleSize = options.outWidth / 200;
		// A null config lets the decoder choose the pixel format.
		options.inPreferredConfig = null;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		bitmap = BitmapFactory.decodeFile(picturePath, options);
		// On failure the toast shows and the ImageView keeps its current image.
		if (bitmap != null && bitmap.getHeight() != 0 && bitmap.getWidth() != 0) {
			Log.d("CertificationActivity", "photo is null");
			photoView.setImageBitmap(bitmap);

		} else {
			PKMApplication.showToast("选择的图片无法加载", context);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so UI
	 * updates run there whatever thread the callbacks use.
	 */
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 comes from onUploadSuccess and -1 from onUploadFailure.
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
		Log.d(TAG, "CE上传成功！");
		BaseActivity.dismissLoading();
		uploadHandler.sendEmptyMessage(1);
	}
	@Override
	public void onUploadFailure() {
		Log.d(TAG, "CE上传失败！");
		BaseActivity.dismissLoading();
		nextStepView.setVisibility(View.INVISIBLE);
		uploadHandler.sendEmptyMessage(-1);

	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must pair with the same TAG for the analytics
		// page timing.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
