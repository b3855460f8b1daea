/*
 * Shows the last certification step for two local image paths passed in the "imageurl" extra, and
 * lets the user jump back to the earlier steps with those paths. Tapping ShowTitle starts a
 * background thread that queues each image in mImageUrlList, replacing large ones with reduced
 * "small_" copies under filepath. upLoadFile posts the queue one file at a time; each success
 * stores the server path in imageList and posts SUCCESS to the handler. Once imageList holds two
 * paths, the handler calls CallSpecialApplyAPI, whose success sets "Audit" to true and locks the
 * button. A FAILURE message shows a toast and re-enables the button.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.util.PictureUtil;
import com.welrenia.util.SharedPreferencesUtil;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CertificateCompletActivity extends BaseActivity {
	private String TAG = CertificateCompletActivity.class.getSimpleName();
	private static final String filepath = Environment
			.getExternalStorageDirectory() + "/Android/data/"
			+ "com.welrenia.android" + "/";
	private Bitmap photo;
	private TopBar topBar;
	private TextView beginUpdateTextView;
	private String idImage;
	private String[] imageurls;
	private int drType;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	private String imagepath;
	private AsyncHttpClient mhttpClient;
	private List<String> mImageUrlList = new ArrayList<String>();
	private final int SUCCESS = 1;
	private final int FAILURE = 2;

	private List<String> imageList = new ArrayList<String>();

	/**
	 * The handler is created with the activity, so its messages run on the main thread. SUCCESS
	 * arrives after every uploaded file, but submission waits until both server paths are in
	 * imageList, matching the two entries of list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				if (imageList.size() == 2) {
					CallSpecialApplyAPI(imageList, PKMApplication.getsUserId(),
							sharedPreferences.getInt("特殊申请", -1));
					Log.d("tupian1=========>", list.get(0));
					Log.d("tupian2=========>", list.get(1));
				}

				break;
			case FAILURE:
				Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
				beginUpdateTextView.setClickable(true);
				break;

			default:
				break;
			}

		};
	};
	/**
	 * The two local paths from the intent. They feed the uploads and the navigation extras, and
	 * the upload callback uses them to tell original pictures from reduced copies.
	 */
	private List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_certificate_complet);
		topBar = getTopBar();
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);
		SharedPreferencesUtil sp = SharedPreferencesUtil
				.initInstance(getApplicationContext());

		sharedPreferences = sp.getSharedPreferences();
		// True only after a previous submission succeeded here, or if another screen wrote it; the
		// button then shows the waiting text and gets no click listener.
		boolean Auditing = sharedPreferences.getBoolean("Audit", false);

		editor = sp.getEditor();
		String topbarTitle = sharedPreferences.getString("certification",
				"特殊申请");
		drType = sharedPreferences.getInt("特殊申请", -1);
		topBar.getTitleTextView().setText(topbarTitle);
		Intent intent = getIntent();
		// Requires a String array with at least two entries under "imageurl"; with missing extras
		// or fewer entries the calls below throw.
		imageurls = intent.getExtras().getStringArray("imageurl");

		list = new ArrayList<String>();
		list.add(imageurls[0]);
		list.add(imageurls[1]);

		Log.d("tupian1", list.get(0));
		Log.d("tupian2", list.get(1));

		View titleView = findContentView(R.id.certificate_threetitleInclude);
		RelativeLayout firstTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_first);
		firstTitle.setBackgroundColor(getResources().getColor(R.color.white));
		firstTitle.setOnClickListener(this);
		RelativeLayout secondTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_second);
		secondTitle.setOnClickListener(this);
		secondTitle
				.setBackgroundColor(getResources().getColor(R.color.white));
		RelativeLayout threeTitle = (RelativeLayout) titleView
				.findViewById(R.id.certificate_title_three);
		threeTitle.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.collect_tab_background));
		beginUpdateTextView = (TextView) findContentView(R.id.ShowTitle);
		if (Auditing) {
			beginUpdateTextView.setText("图片已经上传成功,等待审核中...");
			// 0 is a fully transparent background, and -0x1000000 is 0xFF000000, opaque black
			// text.
			beginUpdateTextView.setBackgroundColor(0);
			beginUpdateTextView.setClickable(false);
			beginUpdateTextView.setTextColor(-0x1000000);
		} else {
			beginUpdateTextView.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ShowTitle:
			// 停用按钮
			beginUpdateTextView.setClickable(false);
			imageList.clear();
			mImageUrlList.clear();

			calluploadfileAPI();
			break;
		case R.id.certificate_title_first:
			Intent intent2 = new Intent();
			intent2.setClass(this, CertificationActivity.class);
			intent2.putExtra("isFromThree", true);

			Log.d("tupian1+++++=++>", list.get(0));
			Log.d("tupian2+++++++++>", list.get(1));

			intent2.putExtra("idImage", list.get(0));
			intent2.putExtra("certification", list.get(1));
			startActivity(intent2);
			break;
		case R.id.certificate_title_second:
			Intent intent1 = new Intent();
			intent1.setClass(this, CertificatePaperActivity.class);
			intent1.putExtra("isFromThree", true);
			Log.d("tupian1+++++=++>", list.get(0));
			Log.d("tupian2+++++++++>", list.get(1));
			intent1.putExtra("idImage", list.get(0));
			intent1.putExtra("certification", list.get(1));
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends userId, one repeated "filePath" pair per server path, and drType, which is -1 if no
	 * type was ever stored. A return_code of 0 marks the request as under review; any other code
	 * or an error posts FAILURE.
	 */
	private void CallSpecialApplyAPI(List<String> imageList, int getsUserId,
			int drType) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// userId ----->系统登陆用户id
		params.add(new BasicNameValuePair("userId", String
				.valueOf(getsUserId)));
		for (String imageString : imageList) {
			params.add(new BasicNameValuePair("filePath", imageString));
		}
		// drType -------> 用户认证类型
		params.add(new BasicNameValuePair("drType", String.valueOf(drType)));

		ResultService webserviceGeneral = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						handler.sendEmptyMessage(FAILURE);
					}

					@Override
					public void onSuccess(Object data) {
						ResultDataBean answardata = (ResultDataBean) data;
						if (answardata.getReturn_code() == 0) {
							Toast.makeText(getApplicationContext(), "图片上传成功",
									200).show();

							beginUpdateTextView.setText("图片已经上传成功,等待审核中...");
							beginUpdateTextView.setTextColor(-0x1000000);
							beginUpdateTextView.setBackgroundColor(0);
							beginUpdateTextView.setClickable(false);
							editor.putBoolean("Audit", true);
							editor.commit();
						} else {
							handler.sendEmptyMessage(FAILURE);
						}
					}

				}, "/system/system_confirmIdentify",
				NetworkRequest.HttpMethod.POST, params);
		webserviceGeneral.execute();
	}

	/**
	 * Uploads one file as a multipart "file" part plus a "fileName" field. The client is created
	 * once with a 10 second timeout and then reused for the chained uploads. A null path or a
	 * missing file returns without sending anything to the handler.
	 */
	private void upLoadFile(String url, String path) {

		Log.d(TAG, path);
		Log.d(TAG, url);
		if (path == null) {
			return;
		}
		if (mhttpClient == null) {
			mhttpClient = new AsyncHttpClient();
			mhttpClient.setTimeout(10 * 1000);
		}
		RequestParams params = new RequestParams();
		try {
			File file = new File(path);

			if (file.exists()) {
				// For "/a/b/c.jpg" the last segment, "c.jpg", becomes fileName.
				String[] strings = path.split(File.separator);
				String fileName = strings[strings.length - 1];

				params.put("file", file);
				params.put("fileName", fileName);

				mhttpClient.post(url, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								Log.d(TAG, "开始上传");
							}

							@Override
							public void onSuccess(String response) {

								super.onSuccess(response);

								Gson gson = new Gson();
								ResultDataBean data = gson.fromJson(
										response.toString(),
										ResultDataBean.class);
								if (data.getReturn_code() == 0) {
									// Only the reduced copies made here are removed, not the user's pictures.
									if (!list.contains(mImageUrlList.get(0))) {
										deleteImageFile(mImageUrlList.get(0));
									}
									// Removing the head entry before the size check moves the
									// queue forward. With two entries, the first success starts
									// the second upload and the second success finds the queue
									// empty. SUCCESS is posted after the next upload has already
									// been started.
									imageList.add(data.getFilePath());
									mImageUrlList.remove(0);
									if (mImageUrlList.size() > 0) {
										upLoadFile(url, mImageUrlList.get(0));
									}
									Message message = new Message();
									message.what = SUCCESS;
									handler.sendMessage(message);
								} else {
									handler.sendEmptyMessage(FAILURE);
								}

								Log.i(TAG, "response" + response.toString());
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
								handler.sendEmptyMessage(FAILURE);
							}

						});
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 调用uploadAPI
	 */
	private void calluploadfileAPI() {

		// Decoding and compressing run off the main thread. Each path in list adds one entry to
		// mImageUrlList, except when a file cannot be decoded: then FAILURE is posted and nothing
		// is uploaded.
		new Thread(new Runnable() {
			public void run() {
				for (String img_path : list) {

					Bitmap bitmap = BitmapFactory.decodeFile(img_path);
					if (bitmap == null) {
						handler.sendEmptyMessage(FAILURE);
						return;
					}
					int size = getBitmapSize(bitmap);
					bitmap.recycle();
					// The limit is 600*1024*8 = 4,915,200 bytes of decoded bitmap memory. For
					// example, a 1000x1000 ARGB_8888 bitmap uses 4,000,000 bytes and is queued
					// unchanged, while a 2000x1500 one uses 12,000,000 bytes and is reduced.
					if (size < 600 * 1024 * 8) {
						mImageUrlList.add(img_path);
						Log.d(TAG, "图片小于600k");
						continue;
					}
					Bitmap samllbBitmap = PictureUtil.getSmallBitmap(img_path);
					size = getBitmapSize(samllbBitmap);
					Log.d(TAG, "bitmap.size=" + size);

					// "/sdcard/DCIM/p.jpg" becomes "small_p.jpg" under filepath and is written as
					// JPEG at quality 30. If that file cannot be opened, the original path is
					// queued instead.
					String[] strings = img_path.split(File.separator);
					strings[strings.length - 1] = "small_"
							+ strings[strings.length - 1];
					try {
						FileOutputStream fos = new FileOutputStream(new File(
								filepath, strings[strings.length - 1]));
						samllbBitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
						String samll_path = filepath
								+ strings[strings.length - 1];
						mImageUrlList.add(samll_path);
						fos.close();
						samllbBitmap.recycle();

						Log.d(TAG, "samll_path=" + samll_path);

					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						mImageUrlList.add(img_path);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				// Only the head of the queue is uploaded here; later files are started from
				// upLoadFile's success callback.
				String request_url = "http://" + ServerConfig.host() + "/patonline//file/file_uploadFile";
                    if (mImageUrlList.size() > 0) {
                        upLoadFile(request_url, mImageUrlList.get(0));
                    }

				
			}

		}).start();
	}

	/**
	 * Does nothing if the file is already gone; the result of delete is not checked.
	 */
	private void deleteImageFile(String deletePath) {
		Log.d(TAG, "deleteImagePath=" + deletePath);
		File file = new File(deletePath);
		if (file.exists()) {
			Log.d(TAG, "file.delete");
			file.delete();
		}
	}

	@SuppressLint("NewApi")
	public int getBitmapSize(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // API 19
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) { // API
																			// 12
			return bitmap.getByteCount();
		}
		// earlier version
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, MainActivity is opened through BaseActivity's
		// startActivityWithJson with a null first argument.
		startActivityWithJson(null, MainActivity.class);
	}
}
