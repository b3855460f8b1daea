/*
 * Second step of the certification flow: the user picks a certificate picture from the gallery or
 * camera, it is previewed, and the next-step button sends this path plus the ID picture path from
 * CertificationActivity on to CertificateCompletActivity. onCreate restores paths and the preview
 * from intent extras, depending on which page opened it. showDialog starts the pickers, and
 * onActivityResult with SetBitmap turn a result into imagepath and the preview. imagepath and
 * idImage are carried by every navigation, and from3To2To1 is handed back to the first page so it
 * resends the certificate path.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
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

import com.loopj.android.http.AsyncHttpClient;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.HaveSdCard;
import com.welrenia.util.PicManager;
import com.welrenia.util.SharedPreferencesUtil;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.TopBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 专业认证：上传证书图片页面
 * 
 */

@SuppressLint("UseSparseArrays")
public class CertificatePaperActivity extends BaseActivity {
	private String TAG = "CertificatePaperActivity";
	private Bitmap photo;
	private ImageView imageView;
	/**
	 * Camera output directory, built once when the class loads from the external storage root; the
	 * trailing slash lets openCamera append a file name directly.
	 */
	private static final String filepath = Environment.getExternalStorageDirectory() + "/Android/data/com.welrenia.android/";
	private final static String IMAGE_FILE_NAME_TEMP = "temp.jpg";
	/**
	 * Kept apart from the gallery codes 0 and 1 so onActivityResult can tell a camera result from
	 * a gallery result.
	 */
	private final static int CAMERA_REQUEST_CODE = 3023;
	/**
	 * Scaled height from the last SetBitmap call; it keeps its previous value (0 at first) when
	 * the image bounds cannot be read.
	 */
	private int height;
	private SelectPhotoDialog mDialog;
	/**
	 * Gallery request codes: showDialog picks one by SDK level, and the code decides how
	 * onActivityResult turns the returned data into a file path.
	 */
	private final int SELECT_PIC_KITKAT = 0, SELECT_PIC = 1;
	private TextView nextStep;
	/**
	 * Path of the certificate picture now shown; it changes only after a picture actually decodes
	 * or the camera file exists, and both navigation buttons send it on.
	 */
	private String imagepath;
	/**
	 * Output file of the pending camera shot, or null when no output path was requested.
	 */
	private String cameraPath;
	private List<String> mImageUrlList = new ArrayList<String>();
	private List<String> list = new ArrayList<String>();
	private TopBar topBar;
	private AsyncHttpClient mhttpClient;
	/**
	 * Path of the ID picture received from CertificationActivity; this page never changes it, only
	 * passes it along.
	 */
	private String idImage;
	private final int SUCCESS = 1;
	private boolean from3To2To1 = false;//是不是从第三个页面返回到第一个页面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// imageView and nextStep are assigned only in initData, so the restore below depends on
		// initData having already run.
		boolean isFromThree = intent.getBooleanExtra("isFromThree", false);
		// If both extras are set, the isFromFirst block runs second and its idImage and
		// from3To2To1 values win.
		boolean isFromFirst = intent.getBooleanExtra("isFromFirst",false);
		//从下一个页面返回：恢复证书图片和证件图片
		if (isFromThree) {
			// When isFromThree is set, the ID path comes under the lower-case key idImage and the
			// certificate path under certification; the button is enabled at once because a
			// certificate already exists.
			idImage = intent.getStringExtra("idImage");
			imagepath = intent.getStringExtra("certification");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and half height, so a 4000x3000 file
			// becomes a 2000x1500 bitmap with a quarter of the pixels.
			options.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
			imageView.setImageBitmap(bitmap);
			nextStep.setVisibility(View.VISIBLE);
			nextStep.setOnClickListener(this);
			// Remembered so that going back through the first title tells CertificationActivity to
			// forward the certificate path when it returns here.
			from3To2To1 = true;
		}
		//从第一个页面来
		if (isFromFirst) {
			//如果传递了证书图片，就显示它
			boolean flag = intent.getBooleanExtra("flag", false);
			// The flag comes back in the extra too, so it survives a round trip to the first page;
			// the ID path in this branch is read under the upper-case key IDImage, which
			// CertificationActivity's next step sends.
			from3To2To1 = intent.getBooleanExtra("from3To2To1", false);
			// A certificate path is expected only when CertificationActivity set flag or
			// from3To2To1; otherwise the placeholder image and hidden button from initData remain.
			if (flag||from3To2To1) {
				imagepath = intent.getStringExtra("certification");
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bitmap = BitmapFactory.decodeFile(imagepath, options);
				imageView.setImageBitmap(bitmap);
				nextStep.setVisibility(View.VISIBLE);
				nextStep.setOnClickListener(this);
			}
			//得到第一个页面传递过来的证件图片
			idImage = intent.getStringExtra("IDImage");

		}
	};
	
	@Override
	public void initData() {
		// The content layout is added first because every findContentView lookup below resolves
		// against it.
		addContentLayout(R.layout.activity_certification);
		imageView = (ImageView) findContentView(R.id.certificatepicture_ID_imageView);
		topBar = getTopBar();
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.initInstance(getApplicationContext());
		// The title comes from the certification preference, falling back to the given default
		// text when none was stored.
		String topbarTitle = sp.getSharedPreferences().getString("certification", "特殊申请");
		topBar.getTitleTextView().setText(topbarTitle);
		View titleView = findContentView(R.id.certificate_threetitleInclude);
		RelativeLayout firstTitle = (RelativeLayout) titleView.findViewById(R.id.certificate_title_first);
		firstTitle.setBackgroundColor(getResources().getColor(R.color.white));
		firstTitle.setOnClickListener(this);
		RelativeLayout secondTitle = (RelativeLayout) titleView.findViewById(R.id.certificate_title_second);
		secondTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.collect_tab_background));
		secondTitle.setOnClickListener(this);
		RelativeLayout layout=(RelativeLayout)titleView.findViewById(R.id.certificate_title_three);
		imageView.setImageResource(R.drawable.addphoto_icon);
		nextStep=(TextView)findContentView(R.id.id_certificate_nextStep);
		nextStep.setOnClickListener(this);
		// The button starts hidden and becomes visible only once a picture is shown, either
		// restored in onCreate or chosen in onActivityResult.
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
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			// Array order is fixed: ID picture path first, certificate path second; idImage is
			// null when the opening intent lacked its extra.
			bundle.putStringArray("imageurl", new String[]{idImage,imagepath});
			intent.putExtras(bundle);
			intent.setClass(CertificatePaperActivity.this, CertificateCompletActivity.class);
			startActivity(intent);
			break;
		case R.id.certificate_title_first:
			Intent intent2 = new Intent();
			// Re-opens CertificationActivity with both paths so its isFromSecond branch restores
			// the ID preview, and from3To2To1 makes it forward the certificate again on its next
			// step.
			intent2.setClass(CertificatePaperActivity.this,
					CertificationActivity.class);
			intent2.putExtra("isFromSecond", true);
			intent2.putExtra("from3To2To1", from3To2To1);
			intent2.putExtra("certification", imagepath);//证书图片
			intent2.putExtra("idImage", idImage);//证件图片
			startActivity(intent2);
			break;
		}
	}
	
	private void showDialog() {
		// The dialog is created once and reused, but its three listeners are bound again on every
		// show.
		if (null == mDialog) {
			mDialog = new SelectPhotoDialog(this);
		}
		mDialog.show();
		mDialog.getCancelButton()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mDialog.dismiss();
					}
				});
		mDialog.getOpenCameraButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						openCamera();
						mDialog.dismiss();
					}
				});
		mDialog.getOpenPhonesButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						// Only JPEG content is requested; the KITKAT (API 19) check changes just
						// the request code, not the intent.
						intent.setType("image/jpeg");
						Log.d("sdk_int", "sdk_int========" + Build.VERSION.SDK_INT);
						Log.d("kitkat", "kitkat======" + Build.VERSION_CODES.KITKAT);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							startActivityForResult(intent, SELECT_PIC_KITKAT);
						} else {
							startActivityForResult(intent, SELECT_PIC);
						}
						mDialog.dismiss();
					}
				});

	}

	private String openCamera() {
		// 调用手机自带相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The shot's path is kept apart from imagepath until the camera reports success; without
		// an SD card no output file is set, and the earlier imagepath is returned.
		cameraPath = null;
		if (HaveSdCard.hasSdcard()) {
			File file = new File(filepath);
			if (!file.exists()) {

				file.mkdirs();
			}
			// Example: a clock reading of 1234567890123 ms gives filepath +
			// "1234567890123temp.jpg", so each shot gets its own file name.
			long currentTime = System.currentTimeMillis();
			// 指定相片保存路径（SD卡），文件名带时间戳
			cameraPath=filepath + currentTime + IMAGE_FILE_NAME_TEMP;
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(cameraPath)));
		}
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
		// The value returned is the current imagepath, not the new shot; the caller here ignores
		// it, and imagepath changes only in the camera result.
		return imagepath;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving the previous picture, imagepath and
		// button state as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC:
				//4.4之前调用图库方便，返回的URL是你选择图片的地址
				String path = PicManager.getPathFromIntent(getApplicationContext(),data);
				// A null or empty path from PicManager leaves everything unchanged; SetBitmap then
				// decides whether the picture is accepted.
				if (!TextUtils.isEmpty(path)) {
					SetBitmap(path);
				}
				break;
			case SELECT_PIC_KITKAT:
				//4.4版本之后调用图库，返回的是content://的URI，例如：content://com.android.providers.media.documents/document/image:173
				Uri uri = data.getData();
			    // The content URI is mapped to a file path because SetBitmap decodes from a file.
			    String uriPath=PicManager.getPathFromUri(getApplicationContext(), uri);
				if (!TextUtils.isEmpty(uriPath)) {
					SetBitmap(uriPath);
				}
				break;
			case CAMERA_REQUEST_CODE:
			    // Success is judged by a file existing at the camera output path, not by the returned intent.
			    File file2 = cameraPath == null ? null : new File(cameraPath);
				if (file2 != null) {
					if (file2.exists()) {
						// imagepath is replaced only after the file check, so a shot that never
						// wrote its file leaves the earlier certificate in place.
						imagepath = cameraPath;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						photo = BitmapFactory.decodeFile(file2.getPath(), options);
						imageView.setImageBitmap(photo);
						nextStep.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	}

	/**
	 * Decodes in two passes: a bounds-only pass reads the size, then a real decode builds the
	 * bitmap. Only a non-empty bitmap replaces imagepath and the preview; otherwise a toast is
	 * shown. The parameter shadows the field, hence this.imagepath below.
	 */
	public void SetBitmap(String imagepath){
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		if (options.outWidth != 0)// outWidth即为原图宽
			height = (400 * options.outHeight / options.outWidth);// 图片宽固定为400像素，按比例计算出对应高
		options.outWidth = 400;// 未压缩宽
		options.outHeight = height;// 未压缩高
		options.inJustDecodeBounds = false;// 必须将inJustDecodeBounds置为false才能加载图片

		// outWidth was just set to 400, so this is always 400 / 200 = 2 and the decode is at half
		// size, e.g. 3000x4000 becomes 1500x2000.
		options.inSampleSize = (options.outWidth / 200);// 计算压缩比

		options.inPreferredConfig = null;// 使用默认配置
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		photo = BitmapFactory.decodeFile(imagepath, options);
		
		// A null bitmap from an unreadable or non-image file, or a zero dimension, counts as
		// failure and changes no state.
		if (photo == null||photo.getHeight()==0||photo.getWidth()==0) {
			PKMApplication.showToast("选择的图片无法加载",getApplicationContext());
		} else {
			Log.d("CertificationActivity", "photo is null");
			this.imagepath = imagepath;
			imageView.setImageBitmap(photo);
			nextStep.setVisibility(View.VISIBLE);	
		}
	}
}
