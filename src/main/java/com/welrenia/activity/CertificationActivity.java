/*
 * First step of the certification flow: the user picks an ID picture from the gallery or camera,
 * it is previewed, and the next-step button opens CertificatePaperActivity with its path under
 * IDImage and isFromFirst set. When the activity is reopened from later pages, onCreate restores
 * the ID path and stores the certificate path in certificationString. That string is forwarded
 * only when flag or from3To2To1 is set, so the next page can show the earlier certificate again.
 * Picking runs through showDialog, openCamera and onActivityResult, and SetBitmap accepts a
 * gallery picture only if it decodes.
 */
package com.welrenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.HaveSdCard;
import com.welrenia.util.PicManager;
import com.welrenia.util.SharedPreferencesUtil;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.TopBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 专业认证：上传证件图片页面
 * 
 */

public class CertificationActivity extends BaseActivity {
	private ImageView imageView;
	private int height;
	private SelectPhotoDialog mDialog;
	private final int SELECT_PIC_KITKAT = 0, SELECT_PIC = 1;
	/**
	 * Camera output directory, built once when the class loads; the trailing slash lets openCamera
	 * append a file name directly.
	 */
	private static final String filepath = Environment.getExternalStorageDirectory() + "/Android/data/com.welrenia.android/";
	private final static String IMAGE_FILE_NAME_TEMP = "temp.jpg";
	/**
	 * Distinct from the gallery codes 0 and 1 so onActivityResult can tell the result sources
	 * apart.
	 */
	private final static int CAMERA_REQUEST_CODE = 3023;
	private final static int PHOTO_REQUEST_CODE = 3024;
	/**
	 * Path of the ID picture now shown; it is sent to CertificatePaperActivity as IDImage.
	 */
	private String imagepath;
	private Bitmap photo;
	private TextView nextStep;
	private RelativeLayout firstTitle;
	private RelativeLayout secondTitle;
	private RelativeLayout threeTitle;
	private TextView update;
	private Map<Integer, String> map = new HashMap<Integer, String>();
	private TopBar topBar;
	private String topbarTitle;
	/**
	 * Holds openCamera's return value for the pending shot, which onActivityResult then checks on
	 * disk.
	 */
	private String cameraimagepath;
	private boolean isFromSecond;
	private boolean isFromThree;
	/**
	 * Certificate path received from a later page; this page never shows it and only carries it
	 * forward.
	 */
	private String certificationString;
	/**
	 * flag is set only when the activity is opened with isFromThree; together with from3To2To1 it
	 * decides whether certificationString is forwarded.
	 */
	private boolean secondButton=false,flag=false;
	private boolean from3To2To1=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// imageView and nextStep are assigned only in initData, so the restore below depends on
		// initData having already run.
		Intent intent = getIntent();
		isFromThree = intent.getBooleanExtra("isFromThree",false);
		isFromSecond = intent.getBooleanExtra("isFromSecond",false);
		// Set by CertificatePaperActivity's first-title button; when true, the certificate path
		// goes back with the next step.
		from3To2To1=intent.getBooleanExtra("from3To2To1", false);
		// When isFromSecond is set, the ID path arrives under lower-case idImage, not IDImage, and
		// is previewed at half size with the button enabled; flag stays false here.
		if (isFromSecond) {
			imagepath = intent.getStringExtra("idImage");
			certificationString = intent.getStringExtra("certification");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
			imageView.setImageBitmap(bitmap);
			nextStep.setVisibility(View.VISIBLE);
			nextStep.setOnClickListener(this);
		}
		boolean isFromThree = intent
				.getBooleanExtra("isFromThree", false);
		// Runs the same restore and also sets flag; if isFromSecond was set too, this block runs
		// second and reassigns the same fields from the same extras.
		if (isFromThree) {
			imagepath = intent.getStringExtra("idImage");
			certificationString = intent.getStringExtra("certification");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
			imageView.setImageBitmap(bitmap);
			nextStep.setVisibility(View.VISIBLE);
			nextStep.setOnClickListener(this);
			flag=true;
		}
	}
	@Override
	public void initData() {
		topBar = getTopBar();
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.initInstance(getApplicationContext());
		String topbarTitle = sp.getSharedPreferences().getString("certification", "特殊申请");
		topBar.getTitleTextView().setText(topbarTitle);
		// addContentLayout has to come before each findContentView lookup below.
		addContentLayout(R.layout.activity_certification);
		View titleView = findContentView(R.id.certificate_threetitleInclude);
		firstTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_first);
		secondTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_second);
		secondTitle.setOnClickListener(this);
		threeTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_three);
		imageView = (ImageView) findContentView(R.id.certificatepicture_ID_imageView);
		imageView.setImageResource(R.drawable.addphoto_icon);
		nextStep = (TextView) findContentView(R.id.id_certificate_nextStep);
		nextStep.setOnClickListener(this);
		// The button stays hidden until a picture is shown, either restored in onCreate or chosen
		// in onActivityResult.
		nextStep.setVisibility(View.INVISIBLE);
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.certificatepicture_ID_imageView:
			showDialog();
			break;
		case R.id.id_certificate_nextStep:
			Intent intent = new Intent();
			intent.setClass(CertificationActivity.this,
					CertificatePaperActivity.class);
			// Upper-case IDImage is the key CertificatePaperActivity reads in its isFromFirst
			// branch.
			intent.putExtra("IDImage", imagepath);
			// Trace: opened with isFromThree, flag is true, so the certificate path goes along and
			// the next page restores it; opened with isFromSecond and from3To2To1 false, neither
			// block runs and the next page shows its placeholder.
			if (flag) {
				intent.putExtra("flag", flag);
				intent.putExtra("certification", certificationString);
			}
			if(from3To2To1){
				intent.putExtra("from3To2To1", from3To2To1);
				intent.putExtra("certification", certificationString);
			}
			// isFromFirst is always set, so CertificatePaperActivity always takes its isFromFirst
			// branch when opened from here.
			intent.putExtra("isFromFirst",true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示获取照片弹出框
	 */
	private void showDialog() {
		// The dialog is created once and reused, but its listeners are bound again on every show.
		if (null == mDialog) {
			mDialog = new SelectPhotoDialog(this);
		}
		mDialog.show();
		mDialog.getCancelButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});
		mDialog.getOpenCameraButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The returned path is kept so the camera result can later be checked
						// against it.
						cameraimagepath = openCamera();
						mDialog.dismiss();
					}
				});
		mDialog.getOpenPhonesButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/jpeg");
						Log.d("sdk_int", "sdk_int========" + Build.VERSION.SDK_INT);
						Log.d("kitkat", "kitkat======" + Build.VERSION_CODES.KITKAT);
						// The KITKAT (API 19) check changes only the request code, which picks the
						// path resolution in onActivityResult.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							startActivityForResult(intent, SELECT_PIC_KITKAT);
						} else {
							startActivityForResult(intent, SELECT_PIC);
						}
						mDialog.dismiss();
					}
				});

	}

	/**
	 * 打开照相页面
	 */
	private String openCamera() {
		// 调用手机自带相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A new path is chosen only when the SD card check passes; otherwise no output file is
		// set, and the earlier imagepath is returned.
		String path = imagepath;
		if (HaveSdCard.hasSdcard()) {
			File file = new File(filepath);
			if (!file.exists()) {

				file.mkdirs();
			}
			// Example: a clock reading of 1234567890123 ms gives filepath +
			// "1234567890123temp.jpg", so each shot gets its own file.
			long currentTime = System.currentTimeMillis();
			// 指定相片保存路径（SD卡），文件名带时间戳
			path = filepath + currentTime + IMAGE_FILE_NAME_TEMP;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path)));

		}
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
		return path;
	}

	// 选择相册图片或拍照后回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the previous picture and imagepath stay.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC:
				// 4.4之前调用图库方便，返回的URL是你选择图片的地址
				String pickedPath = PicManager.getPathFromIntent(getApplicationContext(),
						data);
				// A null or empty path leaves everything unchanged; SetBitmap then decides whether
				// the picture is accepted.
				if (!TextUtils.isEmpty(pickedPath)) {
					SetBitmap(pickedPath);
				}
				break;
			case SELECT_PIC_KITKAT:
				// 4.4版本之后调用图库，返回的是content://的URI，例如：content://com.android.providers.media.documents/document/image:173
				Uri uri = data.getData();
				String kitkatPath = PicManager
						.getPathFromUri(getApplicationContext(), uri);
				if (!TextUtils.isEmpty(kitkatPath)) {
					SetBitmap(kitkatPath);
				}
				// secondButton is set for every KITKAT gallery result, even when no path could be
				// resolved.
				secondButton=true;
				break;
			case CAMERA_REQUEST_CODE:
				// Success is judged by a file existing at cameraimagepath, not by the returned intent.
				File file2 = cameraimagepath == null ? null : new File(cameraimagepath);
				if (file2 != null) {
					if (file2.exists()) {
						// imagepath changes only when the shot's file exists, so an unwritten shot
						// keeps the earlier ID picture.
						imagepath = cameraimagepath;
						// The arrival flags are cleared once a new shot replaces the picture.
						isFromSecond=false;
						isFromThree=false;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						photo = BitmapFactory.decodeFile(file2.getPath(),
								options);
						imageView.setImageBitmap(photo);
						nextStep.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Two passes: a bounds-only decode reads the size, then a real decode builds the bitmap. Only
	 * a non-empty bitmap replaces imagepath and the preview; otherwise a toast is shown. The
	 * parameter shadows the field, hence this.imagepath.
	 */
	public void SetBitmap(String imagepath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		if (options.outWidth != 0)// outWidth即为原图宽
			height = (400 * options.outHeight / options.outWidth);// 图片宽固定为400像素，按比例计算出对应高
		options.outWidth = 400;// 未压缩宽
		options.outHeight = height;// 未压缩高
		options.inJustDecodeBounds = false;// 必须将inJustDecodeBounds置为false才能加载图片

		// With outWidth just set to 400 this is always 2, so the bitmap is decoded at half width
		// and height.
		options.inSampleSize = (options.outWidth / 200);// 计算压缩比

		options.inPreferredConfig = null;// 使用默认配置
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		photo = BitmapFactory.decodeFile(imagepath, options);

		// A null bitmap or a zero dimension counts as failure and leaves imagepath and the preview
		// unchanged.
		if (photo == null || photo.getHeight() == 0 || photo.getWidth() == 0) {
			PKMApplication.showToast("选择的图片无法加载", getApplicationContext());
		} else {
			Log.d("CertificationActivity", "photo is null");
			this.imagepath = imagepath;
			imageView.setImageBitmap(photo);
			nextStep.setVisibility(View.VISIBLE);
		}
	}
}
