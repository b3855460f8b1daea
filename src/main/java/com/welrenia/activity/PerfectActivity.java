/*
 * Lets the signed-in user edit a profile: a motto behind a fixed coloured label, address,
 * birthday, sex and avatar. The data is loaded from the application object and the local user
 * table, then saved with the top bar's right-hand button. Saving posts the text fields first. Only
 * after that succeeds, and only if a new avatar bitmap exists, the cropped image file is uploaded,
 * and the returned URL is sent in a second request. Avatar changes come from the camera or the
 * gallery and go through the system crop activity before being shown and written to disk. Upload
 * errors come back through the Handler as message codes.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.AppConstants;
import com.welrenia.util.BitmapUtil;
import com.welrenia.util.ContentUtils;
import com.welrenia.util.LogUtil;
import com.welrenia.util.PatUtils;
import com.welrenia.util.PicManager;
import com.welrenia.util.StorageUtil;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.HiddenKeyboardDatePickerDialog;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.TCircleIcon;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own Handler callback for upload errors, its own TextWatcher on the birthday
 * text, and its own Volley image listener for the stored avatar URL.
 */
@SuppressLint("ViewHolder")
public class PerfectActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, Handler.Callback, TextWatcher,
		ImageLoader.ImageListener {

	/**
	 * Also used as the analytics page name in onResume and onPause.
	 */
	private final String logTag = PerfectActivity.class.getSimpleName();

	/**
	 * Role value stored when the application has no sex value yet; roles are the spinner position
	 * plus one.
	 */
	private final int defaultMode = 1;
	private SelectPhotoDialog photoDialog;
	// web service
	private ResultService currentRequest = null;
	/**
	 * The role string as loaded from the application, 1-based ("1" or "2"); it is only read once,
	 * in initData.
	 */
	private String sex;
	private PKMApplication app = null;
	private EditText addressEdit;
	/**
	 * Path resolved from a request-code-4 result; it is passed to ScreenshotsActivity, which is
	 * started with request code 3.
	 */
	private String screenshotPath;
	// progress dialog constant
	private static final int MSG_DISMISS_PROGRESS = 1394;
	public static String SEX_POSITION_KEY = "sexposition";
	private TextView nicknameEdit;
	private EditText mottoEdit;
	private final int sexMaleIndex = 0;
	private final int sexFemaleIndex = 1;
	private int sexIndex;
	private String[] sexLabels;
	private Spinner sexSpinner;
	private TextView birthView;
	private Handler handler;
	private TCircleIcon iconView;
	private LinearLayout birthdayLayout;
	/**
	 * The newest cropped or previewed avatar. When it is non-null after a successful save, an icon
	 * upload is started.
	 */
	private Bitmap iconBitmap = null;
	/**
	 * URL of the already-uploaded avatar. It is reset to null whenever a new bitmap is picked, so
	 * the next save uploads the file again instead of only re-sending the old URL.
	 */
	private String uploadedImageUrl = null;
	private int pendingCount;
	private AsyncHttpClient httpClient = null;
	// 上传头像
	private static final int REQUEST_CAPTURE = 3023;
	/**
	 * Set only when external storage is mounted. The REQUEST_CAPTURE result crops this file only
	 * when it is non-null.
	 */
	private String cameraImagePath;
	private static final String TEMP_IMAGE_NAME = "temp.jpg";
	private static final int REQUEST_CROP = 1013;
	private static final String ICON_FILE_NAME = "icon.jpg";
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	private static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.welrenia.android/";
	private final int requestScreenshot = 3;
	private String diseaseAge;
	private TextView diseaseAgeView;
	/**
	 * Birthday parts picked in the date dialog; month is stored 1-based, ready for display.
	 */
	private int year;
	private int month;
	private int day;
    /**
     * What values 1365/1366/1377 mean is shown only by handleMessage's branches: upload failed on
     * the server side, or the request itself failed.
     */
    private static final int MSG_UPLOAD_SUCCESS = 1365;
	private static final int MSG_UPLOAD_ERROR = 1366;
    private static final int MSG_UPLOAD_ME_ERROR = 1377;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	/**
	 * Initializes the views and loads the user's data
	 */
	@Override
	public void initData() {
		app = (PKMApplication) getApplication();
		// Every findContentView call below depends on this layout having been added first.
		addContentLayout(R.layout.activity_perfect);

		sexLabels = new String[] { "男", "女" };

		iconView = (TCircleIcon) findContentView(R.id.perfect_userIconTextView);
		mottoEdit = (EditText) findContentView(R.id.perfect_userMottoEditText);
		// Keeps the coloured motto label from being erased. The listener runs before the editor
		// handles the key, so it sees the length before the delete.
		mottoEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int count = mottoEdit.getText().length();
				// Example: with 4 characters left, a DEL key event appends a coloured ":" and the
				// editor then deletes one character. The text length stays at about the label
				// size. There is no action check, so both key-down and key-up events trigger this.
				if (keyCode == KeyEvent.KEYCODE_DEL && count <= 4) {
					// 如果用户只是删除，则不能删除”签名“的文字
					mottoEdit.append(createSignSpannable(":"));
				}

				// Returning false lets the EditText still process the key, including the delete
				// itself.
				return false;
			}
		});
		addressEdit = (EditText) findContentView(R.id.perfect_userAddrEditText);
		
		birthView = (TextView)findContentView(R.id.perfect_userBirthTextView);
		diseaseAgeView= (TextView)findContentView(R.id.perfect_userDiseaseAgeText); 
		birthdayLayout = (LinearLayout)findContentView(R.id.ll_user_birthday_click_linearlayout);
		nicknameEdit = (TextView) findContentView(R.id.et_user_nickname_edittext);
		sexSpinner = (Spinner) findContentView(R.id.et_user_sex_edittext);
		SexSpinnerAdapter adapter = new SexSpinnerAdapter();
		sexSpinner.setAdapter(adapter);
		// Read before the selection listener can overwrite the role, so it reflects the stored
		// value.
		sex = app.getUserRole();
		// 加载头像
		if (app.getUserIcon() != null) {
			ImageLoader imageLoader = NetworkRequestManager
					.requireInstance().getImageLoader();
			// Only http(s) URLs are fetched; the result arrives in onResponse, which stores it as
			// the shared default avatar.
			if (app.getUserIcon().startsWith("http")) {
				imageLoader.get(app.getUserIcon(), this);
			}
		}

		sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner position 0 is stored as "1" and position 1 as "2"; this mirrors the
				// minus-one in setSelection below.
				app.setUserRole(String.valueOf(position + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		if (!PatUtils.isNullOrEmpty(sex)) {
			// Example: a stored role of "2" selects position 1, the second label. A non-numeric
			// value would throw NumberFormatException here.
			sexSpinner.setSelection(Integer.parseInt(sex) - 1);
		}
		else{
			// With no stored role, the default "1" is written, which matches the spinner's initial
			// position 0.
			app.setUserRole(String.valueOf(defaultMode));
		}
		// Receives the upload error codes posted from the AsyncHttpClient callbacks in uploadFile.
		handler = new Handler(this);
		iconView.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		initTopBar();
		UserInfoDao userInfoDao = UserInfoDao
				.getInstance(PerfectActivity.this);
		// The first record for the current user supplies the motto. If there is no record, the
		// motto, address and disease-age fields are left empty.
		List<UserInfoModel> models = userInfoDao.queryByUserId(PKMApplication.getCurrentUserId());
		nicknameEdit.setText(app.getUserName());
		// Shows the shared avatar bitmap if one is cached, otherwise the bundled default drawable.
		if(PKMApplication.defaultAvatar != null){
			iconView.getmIconIV().setImageBitmap(PKMApplication.defaultAvatar);
		}else{
			iconView.getmIconIV().setImageDrawable(getResources().getDrawable(R.drawable.postdetail_default_icon));
		}
		String userBirthday = app.getUserBirthday();
		// Without a stored birthday, today's date is shown, so saving without picking a date sends
		// today.
		if (userBirthday!=null && !TextUtils.isEmpty(userBirthday)) {
			birthView.setText(PatUtils.formatDate(app.getUserBirthday()));
		}else{
			
			birthView.setText(PatUtils.formatDate(PatUtils.currentTimestamp()));
		}
		if (models.size() > 0) {
			// The label goes in first. saveUserInfo relies on it sitting at the front and strips
			// the first five characters.
			mottoEdit.append(createSignLabelSpannable());
			StringBuffer sigBuffer = new StringBuffer();
			String motto = models.get(0).getmMotto();

			if (!PatUtils.isNullOrEmpty(motto)) {
				sigBuffer.append(motto);
			} else {
				sigBuffer.append(getResources().getString(
						R.string.userdetailinfo_defualtmoto));
			}
			Log.d(logTag, sigBuffer.toString());
			mottoEdit.append(sigBuffer);
			addressEdit.setText(app.getUserAddress());
			
			
			diseaseAge = app.getDiseaseAge();
			diseaseAgeView.setText(diseaseAge);
			
		}
		// Added after the initial setText calls, so loading data does not trigger onTextChanged;
		// only a later date pick reveals the save button.
		birthView.addTextChangedListener(this);
	}

	private void initTopBar() {
		// The right-hand "完成" text is the save button, handled by onRight2Click.
		configureTopBar("个人信息完善", getTopBarTitleColor(), 0, 0, "返回",
				getTopBarLeftRightColor(), 0, 8, null,
				0, 0, 0, "完成", 0, 0);
		getTopBar().getRight2TextView()
				.setBackgroundResource(R.color.eyeiconblue);
		getTopBar().getRight2TextView().setTextColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.perfect_userIconTextView:
			showPhotoDialog();
			break;
		case R.id.ll_user_birthday_click_linearlayout:
			// Dialog id 1 is built by onCreateDialog as a date picker.
			showDialog(1);
			break;
		}
	}

	@SuppressLint("InlinedApi")
	private void openImagePicker() {
		ContentUtils.openImagePicker(this);
	}

	private void showPhotoDialog() {
		if (photoDialog == null) {
			photoDialog = new SelectPhotoDialog(this);
		}
		photoDialog.show();
		// Listeners are re-attached on every show because the dialog instance is created once and
		// then reused.
		photoDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				photoDialog.dismiss();
			}
		});
		photoDialog.getOpenCameraButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCamera();
				photoDialog.dismiss();
			}
		});
		photoDialog.getOpenPhonesButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/jpeg");
				Log.d("sdk_int", "sdk_int========" + Build.VERSION.SDK_INT);
				Log.d("kitkat", "kitkat======" + Build.VERSION_CODES.KITKAT);
				// SDK 19 and above uses request code 0, resolved with getPathFromUri. Older
				// versions use 1, resolved with getPathFromIntent.
				if (Build.VERSION.SDK_INT >= 19) { // 4.4
					startActivityForResult(intent, 0);
				} else {
					startActivityForResult(intent, 1);
				}

				photoDialog.dismiss();
			}
		});

	}

	/**
	 * Starts the camera, asking it to write into a timestamped file when storage is mounted;
	 * otherwise no output file is given. It returns the current cameraImagePath, which can be a
	 * path from an earlier call.
	 */
	private String startCamera() {
		String imagePath = "";
		Intent intent_back = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (StorageUtil.isExternalStorageMounted()) {
			File dir = new File(PHOTO_DIR);

			if (!dir.exists()) {
				dir.mkdirs();
			}

			long timeStamp = System.currentTimeMillis();
			// Example: a timestamp of 123 gives PHOTO_DIR + "123temp.jpg".
			imagePath = PHOTO_DIR + timeStamp + TEMP_IMAGE_NAME;
			intent_back.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imagePath)));
			this.cameraImagePath = imagePath;
		}
		// The capture activity is started even without mounted storage.
		startActivityForResult(intent_back, REQUEST_CAPTURE);
		return cameraImagePath;
	}

	@SuppressLint("NewApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		LogUtil.debug(logTag, "requestCode = " + requestCode);
		// A cancelled result is ignored for every request code, before any data is read.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		// 如果是调用相机拍照时
		case REQUEST_CAPTURE: {

			// Crops the file the camera was told to write; the Intent data is not used for this
			// request.
			if (cameraImagePath != null) {
				cropImage(Uri.fromFile(new File(cameraImagePath)));
			}

			break;
		}
		// 预览后
		case 3: {
			// Result from ScreenshotsActivity; clearing the URL forces a fresh file upload on the
			// next save.
			uploadedImageUrl = null;
		
			// The preview activity returns the path of the chosen image under the "iconPath"
			// extra, and that file is decoded directly as the new avatar.
			String path4 = data.getStringExtra("iconPath");
			if(iconBitmap != null && iconBitmap.isRecycled()){
				iconBitmap.recycle();
			}
			iconBitmap = BitmapFactory.decodeFile(path4);
			iconView.getmIconIV().setImageBitmap(iconBitmap);
			break;
		}
		// Only a RESULT_OK result here opens the preview screen; its result comes back under code
		// 3.
		case 4: {
			if (resultCode == RESULT_OK) {
				screenshotPath = ContentUtils.getPath(this,
						data.getData());
				Intent data2 = new Intent();
				data2.putExtra("mPath", screenshotPath);
				data2.setClass(this, ScreenshotsActivity.class);
				startActivityForResult(data2, 3);
			}
			break;
		}

			
		// 截取照片后
		case REQUEST_CROP:
			// The crop activity returns the bitmap inline under "data", because cropImage sets
			// return-data to true.
			if (data != null) {
				LogUtil.debug(logTag, "data != null");
				Bundle extras = data.getExtras();
				if (extras != null) {
					LogUtil.debug(logTag, "extras != null");
					Bitmap photo = extras.getParcelable("data");
					if(iconBitmap != null && iconBitmap.isRecycled()){
						iconBitmap.recycle();
					}
					// Converted to the icon form before display; the converted bitmap is the one
					// saved and uploaded.
					iconBitmap = BitmapUtil.toIconBitmap(photo);
					iconView.getmIconIV().setImageBitmap(
							iconBitmap);
					// A new image invalidates any URL from an earlier upload.
					uploadedImageUrl = null;
					try {
						// Always the same file, overwritten on each crop; uploadIcon later uploads
						// this exact path.
						File saveFile = new File(AppConstants.EXTERNAL_DATA_DIR+ICON_FILE_NAME);
						if(!saveFile.exists()){
							saveFile.createNewFile();
						}
						FileOutputStream out = new FileOutputStream(saveFile);
						try {
							iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
						} finally {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// When the file cannot be written, the bitmap is dropped, so a later save
						// does not attempt an icon upload.
						iconBitmap = null;
						PKMApplication.showToast("头像保存失败", getApplicationContext());
					}
				}
			}
			break;
		// 选择相册图片后
		case 0:
			// Gallery result on SDK 19 and above; a path that cannot be resolved aborts without
			// cropping.
			Uri originalUri = data.getData(); // 获得图片的uri
			path = PicManager.getPathFromUri(getApplicationContext(),
					originalUri);
			if (path == null) {
				break;
			}
			cropImage(Uri.fromFile(new File(path)));
			break;
		case 1:
			// Gallery result below SDK 19, resolved from the whole Intent.
			path = PicManager.getPathFromIntent(getApplicationContext(), data);
			if (path == null) {
				break;
			}
			cropImage(Uri.fromFile(new File(path)));
			break;
		}

	}

	/**
	 * Second step of the avatar change: sends the uploaded file's URL for the user. On success it
	 * updates the cached avatar, the local user record, the preference entry and the IM user-info
	 * cache.
	 */
	private void uploadIconUrl() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId() + ""));
		params.add(new BasicNameValuePair("imageURL", uploadedImageUrl));
		currentRequest = new ResultService(
				new BaseService.ServiceCallback() {
					@Override
					public void onError() {
						dismissLoading();
						// The request is removed from the pending list in both callbacks, so
						// cancelRequests no longer targets a finished request.
						getPendingRequests().remove(currentRequest);
						PKMApplication.showToast("网络连接异常！",
								getApplicationContext());
					}

					@Override
					public void onSuccess(Object result) {
						getPendingRequests().remove(currentRequest);
						dismissLoading();
						ResultDataBean resultDatabean = (ResultDataBean) result;
						// A return code of 0 means success; any other code shows the server's
						// message in an error dialog.
						if (0 == resultDatabean.getReturn_code()) {
							if(PKMApplication.defaultAvatar != null && PKMApplication.defaultAvatar.isRecycled()){
								PKMApplication.defaultAvatar.recycle();
							}
							if(iconBitmap != null){
								// The new bitmap becomes the shared avatar used by initData the
								// next time the screen opens.
								PKMApplication.defaultAvatar = iconBitmap;
							}
							UserInfoDao userInfoDao = UserInfoDao
									.getInstance(getApplicationContext());
							List<UserInfoModel> models = userInfoDao
									.queryByUserId(PKMApplication
											.getCurrentUserId());
							// With no local user record, none of the local caches below are
							// updated.
							if (models.isEmpty()) {
								return;
							}
							UserInfoModel model = models.get(0);
							model.setmUserIcon(uploadedImageUrl);
							Log.d(logTag,"mImageUrl="+uploadedImageUrl);
							userInfoDao.updateByUserId(model,
									PKMApplication.getCurrentUserId());

							// 刷新本地文件
							UserPreferences
									.getInstance(PerfectActivity.this)
									.storeOrLoadByKey(
											model.getmUserName(),
											AppConstants.EXTERNAL_DATA_DIR
													+ ICON_FILE_NAME,
											1);

							// Replaces the IM user entry for this id, using the user name from the
							// local record and the new URL, then re-initialises the IM context.
							if (RongContext.getInstance() != null) {
								String userId = PKMApplication
										.getCurrentUserId() + "";
								UserInfo info = new UserInfo(
										userId,
										models.get(0)
												.getmUserName(),
										Uri.parse(uploadedImageUrl));
								RongContext.getInstance()
										.getUserInfoCache()
										.put(userId, info);
								RongContext
										.init(getApplicationContext());
							}
						} else {
							PKMApplication
									.showErrorDialog(PerfectActivity.this,
											resultDatabean.getReturn_message());
						}
					}
				}, "/user/user_uploadHeadPic", NetworkRequest.HttpMethod.POST, params);
		currentRequest.execute();
		// Tracked after execute, so cancelRequests can cancel it if the screen is dismissed.
		getPendingRequests().add(currentRequest);
	}

	@Override
	public void onRight2Click() {
		// The loading indicator is dismissed by whichever callback of saveUserInfo runs.
		showLoading(this);
		saveUserInfo();

	}

	/**
	 * Posts a local file as multipart "file" plus "fileName". On a 0 return code it stores the
	 * returned path and chains into uploadIconUrl. A null path or a file that does not exist
	 * returns without any request or message.
	 */
	public void uploadFile(final String uri, String filePath) {
		if (filePath != null) {
			if (httpClient == null) {
				httpClient = new AsyncHttpClient();
				// Created lazily and kept in a field so onDismiss can cancel the requests it
				// started for this context; the timeout is 20000 ms.
				httpClient.setTimeout(20000);
			}
			RequestParams params = new RequestParams();
			File file;
			try {
				file = new File(filePath);
				if (!file.exists()) {
					return;
				}
				// The last path segment is the file name. Example: ".../icon.jpg" gives
				// "icon.jpg".
				String[] components = filePath
						.split(File.separator);
				String fileName = components[components.length - 1];
				params.put("file", file);
				params.put("fileName", fileName);
				httpClient.post(this, uri, params,
						new AsyncHttpResponseHandler() {
							// 上传之前
							@Override
							public void onStart() {
								super.onStart();
								Log.d(logTag, "开始上传");
							}

							// 上传成功后
							@SuppressWarnings("deprecation")
							@Override
							public void onSuccess(String arg0) {
								super.onSuccess(arg0);
								Log.d(logTag, "上传成功");
								Gson gson = new Gson();
								Log.d("json", arg0);
								ResultDataBean resultDatabean = gson.fromJson(arg0,
										ResultDataBean.class);

								// The server's file path becomes the avatar URL and is also stored
								// in the application before the second request is sent.
								if (0 == resultDatabean.getReturn_code()) {
									// 上传头像的URL成功
									uploadedImageUrl = resultDatabean
											.getFilePath();
									app.setUserIcon(uploadedImageUrl);
									uploadIconUrl();
								} else {
									// Upload returned a non-zero code; handleMessage shows the
									// "上传失败" dialog.
									handler.obtainMessage(MSG_UPLOAD_ERROR)
											.sendToTarget();
								}
							}

							// 上传失败
							@SuppressWarnings("deprecation")
							@Override
							public void onFailure(Throwable arg0) {
								super.onFailure(arg0);
								Log.d(logTag, "上传失败");
								// Transport failure; handleMessage shows the "网络不给力" dialog.
								handler.obtainMessage(MSG_UPLOAD_ME_ERROR)
										.sendToTarget();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks the system crop activity for a square 200×200 crop of the image. The bitmap is returned
	 * inline, so REQUEST_CROP reads it from the extras.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 builds a dialog; any other id returns null.
		Dialog dialog = null;
		switch (id) {
		case 1:
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTime(new Date());

			// The picker always opens on today's date, not on the birthday already shown; these
			// locals shadow the fields.
			final int year = calendar.get(Calendar.YEAR);
			final int month = calendar.get(Calendar.MONTH);
			final int day = calendar.get(Calendar.DAY_OF_MONTH);

			dialog = new HiddenKeyboardDatePickerDialog(this,
					dateSetListener, year, month, day);

		}
		return dialog;
	}

	/**
	 * Formats the picked date as yyyy-MM-dd, padding single digits. Example: year 1990, month 3,
	 * day 7 gives "1990-03-07"; month 10 stays "10".
	 */
	private void updateBirthdayText() {
		String monthStr = month + "";
		String dayStr = day + "";
		monthStr = month <= 9 ? "0" + month : monthStr;
		dayStr = day <= 9 ? "0" + day : dayStr;
		birthView.setText(year + "-" + monthStr + "-" + dayStr);
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int day) {

			PerfectActivity.this.year = year;
			// DatePicker months are zero-based, so one is added before storing and display.
			PerfectActivity.this.month = month + 1;
			PerfectActivity.this.day = day;
			updateBirthdayText();
		}
	};

	private void saveUserInfo() {
		// The first five characters are treated as the label and dropped. Example: "ABCDEhello"
		// sends "hello", and text shorter than five characters sends an empty string.
		final String motto = mottoEdit.getText().toString();
		final String address = addressEdit.getText().toString();
		final String birth = birthView.getText().toString();
		final String diseaseage = diseaseAgeView.getText().toString();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", String
				.valueOf(PKMApplication.getCurrentUserId())));
		// 去掉签名前面的标签文字
		params.add(new BasicNameValuePair("userMotto", motto
				.substring(Math.min(5, motto.length()), motto.length())));
		// The role string kept current by the spinner listener, i.e. position plus one.
		params.add(new BasicNameValuePair("sex", app.getUserRole()));
		params.add(new BasicNameValuePair("userAddress", address));
		params.add(new BasicNameValuePair("userBirthday", birth));
		params.add(new BasicNameValuePair("diseaseAge", diseaseage));
		currentRequest = new ResultService(
				new BaseService.ServiceCallback() {
					@Override
					public void onError() {
						Log.d(logTag, "error");
						dismissLoading();
						getPendingRequests().remove(currentRequest);
						PKMApplication.showToast("网络连接异常！",
								getApplicationContext());
					}

					@Override
					public void onSuccess(Object result) {
						Log.d(logTag, "success");
						getPendingRequests().remove(currentRequest);
						dismissLoading();
						ResultDataBean resultDatabean = (ResultDataBean) result;

						// Only on success are the application fields and the local motto updated,
						// so a failed save leaves the cached values unchanged.
						if (0 == resultDatabean.getReturn_code()) {
							MobclickAgent.onEvent(getApplicationContext(), "UpdateUserInfo");
							// The avatar upload runs only after the profile save succeeds and only
							// when a bitmap was picked or previewed.
							if (iconBitmap != null) {
								uploadIcon();
							}
							PKMApplication.showToast(
									"保存成功",
									PerfectActivity.this);
							app.setUserAddress(address);
							app.setUserMotto(motto
									.substring(Math.min(5, motto.length()), motto
											.length()));
							app.setUserBirthday(birth);
							app.setDiseaseAge(diseaseage);
							UserInfoDao userInfoDao = UserInfoDao
									.getInstance(PerfectActivity.this);
							List<UserInfoModel> models = userInfoDao
									.queryByUserId(PKMApplication
											.getCurrentUserId());
							// Only the motto is written to the local record; the other fields are
							// kept in the application object.
							if (models.size() > 0) {
								UserInfoModel model = models.get(0);
								model.setmMotto(motto.substring(Math.min(5, motto.length()), motto.length()));
								userInfoDao.updateByUserId(model,
										PKMApplication.getCurrentUserId());
							}
						} else {
							PKMApplication
									.showErrorDialog(PerfectActivity.this,
											resultDatabean.getReturn_message());
						}
					}
				}, "/user/user_updateUserInfo", NetworkRequest.HttpMethod.POST, params);
		currentRequest.execute();
		getPendingRequests().add(currentRequest);
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any change to the birthday text, i.e. a date pick, makes the save button visible.
		getTopBar().getRight2TextView().setVisibility(View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.d(logTag, "Dismiss");
		// Cancels the uploads started for this context, interrupting those already running, and
		// then the service requests that BaseActivity tracks.
		if (null != httpClient) {
			// 取消本页面发起的上传请求
			httpClient.cancelRequests(this, true);
		}
		cancelRequests();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The success code has no action; the error codes dismiss the loading indicator and show a
		// message.
		if(msg.what == MSG_UPLOAD_SUCCESS){
			
		}else if (msg.what == MSG_UPLOAD_ERROR) {
			dismissLoading();
			PKMApplication.showErrorDialog(PerfectActivity.this, "上传失败");
		} else if (msg.what == MSG_UPLOAD_ME_ERROR) {
			dismissLoading();
			PKMApplication.showErrorDialog(PerfectActivity.this, "网络不给力");
		} else if (msg.what == MSG_DISMISS_PROGRESS) {

			dismissLoading();
		}
		// Returns false, so the Handler's own handleMessage also runs.
		return false;
	}

	public void uploadIcon() {
		// A null URL means the cropped file has not been uploaded yet, so the two-step upload
		// starts. With a URL already set, only the URL request is re-sent.
		if (uploadedImageUrl == null) {
			// 先要上传图片，取上传后返回的URL
			String uri = ServerConfig.httpBaseUrl + "/file/file_uploadFile";
			uploadFile(uri, AppConstants.EXTERNAL_DATA_DIR+ICON_FILE_NAME);
		} else if (iconBitmap != null) {
			// 图片已经上传，只需提交图片的URL
			uploadIconUrl();
		}
		

	}

	/**
	 * The motto label, coloured like the ":" added by the key listener.
	 */
	public Spannable createSignLabelSpannable() {
		
		return PatUtils.colorizeText(getApplicationContext(), getResources().getString(
				R.string.userdetailinfo_moto), R.color.text_sign_perfect);
	}

	public Spannable createSignSpannable(String txt) {
		return PatUtils.colorizeText(getApplicationContext(), txt,
				R.color.text_sign_perfect);
	}

	public class SexViewHolder {
		TextView sexText;
	}

	/**
	 * Two fixed rows showing sexLabels. The row position equals the sex index, and the role stored
	 * is the position plus one.
	 */
	class SexSpinnerAdapter extends BaseAdapter {
		private View sexItemView;
		private SexViewHolder holder;

		@Override
		public int getCount() {
			// Fixed at two rows to match sexLabels; getItem past index 1 would go out of bounds.
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return sexLabels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			// Reuses convertView through its tagged holder, and inflates only when there is
			// nothing to recycle.
			if (convertView == null) {
				holder = new SexViewHolder();
				sexItemView = inflater.inflate(R.layout.user_sex_item, null);
				holder.sexText = (TextView) sexItemView
						.findViewById(R.id.tv_user_sex_textview);
				sexItemView.setTag(holder);
				convertView = sexItemView;
			} else {
				holder = (SexViewHolder) convertView.getTag();
			}

			if (position == 0) {
				holder.sexText.setText(sexLabels[0]);
			}else {
				holder.sexText.setText(sexLabels[1]);
			}
			return convertView;
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	/**
	 * Stores the fetched bitmap as the shared default avatar; the view itself is not updated here.
	 */
	@Override
	public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
		PKMApplication.defaultAvatar = container.getBitmap();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Starts analytics page tracking under logTag, ended in onPause.
	    MobclickAgent.onPageStart(logTag);
	    MobclickAgent.onResume(this);
	}
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(logTag);
        MobclickAgent.onPause(this);
    }
}
