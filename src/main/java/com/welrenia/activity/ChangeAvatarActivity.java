/*
 * Lets the user pick a gallery image, crop it to a 200×200 square, preview it and make it their
 * avatar. Tapping the avatar opens the picker in openPhones. onActivityResult sends the picked
 * file to startPhotoZoom, and the crop result is stored in mPostBarIcon and written to a temp
 * file. Tapping the change button uploads that file with upLoadFile, and the returned path goes to
 * callchangeAvatarAPI. On success, that call updates the shared bitmap, the local user row and the
 * Rong user cache, then finishes. haschange and mImageUrl are the shared state that decides
 * whether the button uploads, only calls the API, or does nothing.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.Constants;
import com.welrenia.util.Log;
import com.welrenia.util.PicManager;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类功能描述：  更改头像  
 */
public class ChangeAvatarActivity extends BaseActivity implements DialogInterface.OnDismissListener  {
	
	private final String TAG = "ChangeAvatarActivity";
	private final String TOPBARTITLE       = "修改头像";
	private final String TOPBARLEFT        = "返回";
	
	private static final int IMAGE_REQUEST_KITCODE = 1011;
	private static final int IMAGE_REQUEST_CODE = 1012;
	/**
	 * The crop request code is kept apart from the picker codes 0 and 1, so onActivityResult can
	 * tell a crop result from a pick result.
	 */
	private static final int RESULT_REQUEST_CODE = 1013;		//裁剪透传标记
	/**
	 * Joined to Constants.SRCFILEPATH both when the cropped image is written and when it is
	 * uploaded, so both steps use the same file.
	 */
	private static final String IMAGE_FILE_NAME = "userheadimagetemp.jpg";
	
	private ImageView mAvatarImageView;
	private TextView  mChooseAvatarTextView;
	private TextView  mChangeTextView;
	
	private PKMApplication mPKMapp;
	
	/**
	 * Holds the latest cropped bitmap; it becomes PKMApplication.sUserheadBitMap only after the
	 * server accepts the new avatar.
	 */
	private Bitmap    mPostBarIcon = null;
	
	private AsyncHttpClient mhttpClient = null;
	
	/**
	 * The server path returned by the upload. Null means the current crop has not been uploaded
	 * yet; every new crop resets it to null.
	 */
	private String    mImageUrl = null;
	
	/**
	 * Kept in a field so the callback can remove this same request from the pending list.
	 */
	private ResultService mWebservice = null;
	
	/**
	 * Set once a crop has been saved to the temp file. While it is false the change button does
	 * nothing; a failed write or a successful update clears it.
	 */
	private boolean   haschange = false;
	
	// 相册选择请求码 (API 19 及以上 / 以下)
	private final int SELECT_PIC_KITKAT = 0;
	/**
	 * onActivityResult matches these two values with the literal case labels 0 and 1.
	 */
	private final int SELECT_PIC = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// The content layout has to be added before any findContentView lookup, or the views are
		// not found.
		addContentLayout(R.layout.activity_change_avatar);
		mPKMapp     = (PKMApplication)getApplication();
		
		mAvatarImageView = (ImageView)findContentView(R.id.changeavatar_avatarTextView);
		mAvatarImageView.setOnClickListener(this);
		
		mChooseAvatarTextView = (TextView)findContentView(R.id.changeavatar_chooseAvatarTextView);
		mChangeTextView       = (TextView)findContentView(R.id.changeavatar_changeTextView);
		
		mChooseAvatarTextView.setOnClickListener(this);
		mChangeTextView.setOnClickListener(this);
		
		// Only the title and the back label get text; the remaining slots get null text and
		// View.GONE.
		configureTopBar(TOPBARTITLE, getTopBarTitleColor(), 0, 0, TOPBARLEFT, getTopBarLeftRightColor(), 
				0, View.GONE, null, 0, 0, View.GONE, null, 0, 0);
		
		// 设置用户头像
		if (PKMApplication.sUserheadBitMap != null) {
			mAvatarImageView.setImageBitmap(PKMApplication.sUserheadBitMap);
		}
	}
     
	/**
	 * 
	 * @Title: onClick
	 * @Description: 重写OnClick事件
	 * @param @param v
	 * @return void 返回类型
	 */
	@Override 
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.changeavatar_avatarTextView :
			openPhones();
			break;
			
		case R.id.changeavatar_changeTextView:
			if (haschange) {
				// The activity implements OnDismissListener and passes itself here, so dismissing
				// the loading dialog runs onDismiss and cancels the work in flight.
				showLoadingWithListener(this, this, true);
				// If an earlier attempt uploaded the file but the avatar call failed, mImageUrl is
				// still set, so a retry skips the upload and calls the API directly.
				if (mImageUrl == null) {
					String request_url = "http://" + ServerConfig.host() + "/patonline//file/file_uploadFile";
					upLoadFile(request_url, Constants.SRCFILEPATH+IMAGE_FILE_NAME);
				} else {
					callchangeAvatarAPI();
				}
			} 
			break;
			
		default :
			break;
		}
	}
	
	/**
	 * 
	 * @Title: openPhones
	 * @Description: 打开手机相册
	 * @param 
	 * @return void 返回类型
	 */
	private void openPhones() {
		Intent  intent1 = new Intent(Intent.ACTION_GET_CONTENT);
		intent1.addCategory(Intent.CATEGORY_OPENABLE);
		intent1.setType("image/*");
	    // The request code picks the path resolver used later: getPathFromUri for SDK 19 and up,
	    // getPathFromIntent below that.
	    if(Build.VERSION.SDK_INT >= 19){ 
	      startActivityForResult(intent1, SELECT_PIC_KITKAT); 
	    } else { 
	        startActivityForResult(intent1, SELECT_PIC); 
	    } 
	}
	
	@SuppressLint("NewApi") 
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    // Every result other than a cancel is processed, including the crop result.
	    if (resultCode != RESULT_CANCELED) {
	    	String mAlbumPicturePath;
	    	Uri uri;
		    switch (requestCode) { 
		        case 0: 
		        	uri = data.getData(); 
		        	mAlbumPicturePath = PicManager.getPathFromUri(this.getApplicationContext(), uri); 
		        	// If no file path can be resolved, the pick is dropped silently and the avatar
		        	// stays unchanged.
		        	if (mAlbumPicturePath == null) {
		        		break;
		        	}
		        	Uri pickedImage = Uri.fromFile(new File(mAlbumPicturePath));
		        	startPhotoZoom(pickedImage);
		        	break; 
		        case 1:
		        	mAlbumPicturePath = PicManager.getPathFromIntent(getApplicationContext(), data); 
		        	if (mAlbumPicturePath == null) {
		        		break;
		        	}
		        	Uri pickedImage1 = Uri.fromFile(new File(mAlbumPicturePath));		
		        	startPhotoZoom(pickedImage1);
		        	break;
		        case RESULT_REQUEST_CODE:     //捕获裁剪后图片
		        	if (data != null)
					{
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							// startPhotoZoom sets return-data to true, so the cropped bitmap comes
							// back inline under the extra named data.
							Bitmap photo = (Bitmap) bundle.getParcelable("data");
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
							     
			    	        mPostBarIcon = photo;
			    	        mAvatarImageView.setImageBitmap(mPostBarIcon);
			    	        mAvatarImageView.setBackgroundResource(R.drawable.transparent_bg);
			    	        
			    	        haschange    = true;
			    	        // A new crop makes any earlier upload path stale; clearing it forces
			    	        // the next save to upload again.
			    	        mImageUrl    = null;
			    	        
	        	        // The temp file is created if missing and then overwritten with the bitmap
	        	        // encoded as PNG at quality 100.
	        	        try {
							File f = new File(Constants.SRCFILEPATH+IMAGE_FILE_NAME);
							if (!f.exists()) {
								f.createNewFile();
							} 
		            		FileOutputStream fOut = new FileOutputStream(f);
		            		try {
		            			photo.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		            			fOut.flush();
		            		} finally {
		            			fOut.close();
		            		}
				        } catch (IOException e) {
				            e.printStackTrace();
				            // Clearing the flag stops the change button from uploading a missing
				            // or partial file, while the preview still shows the new crop.
				            haschange = false;
				            PKMApplication.showToast("保存失败", ChangeAvatarActivity.this);
				        }
					}
				}
	        	break;
		    } 
	    }
	}
	
	/**
	 * 
	 * @Title: startPhotoZoom
	 * @Description: 图片的裁剪
	 * @param @param uri
	 * @return void 返回类型
	 */
	public void startPhotoZoom(Uri uri) {
		// The crop action is handled by whatever installed app answers it; its result returns
		// under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//crop为true是设置在开启的intent中设置显示的view可以剪切
		intent.putExtra("crop", "true");
		// aspectX,aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 aspect ratio together with outputX and outputY of 200 gives a 200×200 square.
		intent.putExtra("aspectY", 1);

		// 裁剪后图片的大小
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		//裁剪完成了直接返回bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * 
	 * @Title: 上传文件到指定路径
	 * @Description: 
	 * @param @param url
	 *            服务器路径
	 * @param @param path
	 *            目标文件路径
	 * @return void 返回类型
	 */
	public void upLoadFile(String url, String path) {
		if (null == path) {
			return;
		}
		// One client is created lazily with a 10000 ms timeout and reused for later uploads.
		if (null == mhttpClient) {
			mhttpClient = new AsyncHttpClient();
			mhttpClient.setTimeout(10000);
		}
		RequestParams params = new RequestParams();
		try {
			File file = new File(path);
			if (file.exists()) {
				// 文件存在
				String[] strings = path.split(File.separator);
				// The file name is the last path segment; for example, a path ending in
				// /userheadimagetemp.jpg gives userheadimagetemp.jpg.
				String fileName = strings[strings.length - 1];
				params.put("file", file);
				params.put("fileName", fileName);

				// Posting with this activity as the context lets cancelRequests(this, true) in
				// onDismiss cancel the upload.
				mhttpClient.post(this, url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						Log.d("ChangeAvatarActivity", "开始上传");
					}

					@Deprecated
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.d("ChangeAvatarActivity", "上传成功");

						Gson gson = new Gson();
						com.welrenia.web.webservice.response.ResultDataBean data = gson.fromJson(content, 
								com.welrenia.web.webservice.response.ResultDataBean.class);

						// A return_code of 0 stores the file path and chains into the avatar API
						// with the loading dialog still open; any other code shows the server's
						// message.
						if (data.getReturn_code() == 0) {
							mImageUrl = data.getFilePath();
							callchangeAvatarAPI();
						} else {
							dismissLoading();
							PKMApplication.showAlertDialog(ChangeAvatarActivity.this, data.getReturn_message());
						}
					}

					@Deprecated
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						Log.d("ChangeAvatarActivity", "上传失败");
						dismissLoading();
						PKMApplication.showAlertDialog(ChangeAvatarActivity.this, "网络不给力");
					}
				});
			} else {
				// A missing temp file, or any exception below, closes the loading dialog and shows
				// an upload failure.
				dismissLoading();
				PKMApplication.showAlertDialog(ChangeAvatarActivity.this, "上传失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
			PKMApplication.showAlertDialog(ChangeAvatarActivity.this, "上传失败");
		}
	}
	
	@Override
	public void onDismiss(DialogInterface arg0) {
		Log.d(TAG, "Dismiss");
		if (mhttpClient != null) {
			// Cancels the upload tied to this context, then cancelRequests handles the other
			// outstanding requests.
			mhttpClient.cancelRequests(this, true);
		}
		
		cancelRequests();
	}

	/**
	 * 
	 * @Title: callchangeAvatarAPI
	 * @Description: 调用更改用户头像API 
	 * @param 
	 * @return void 返回类型
	 */
	private void callchangeAvatarAPI(){
		// Sends the current user id and the uploaded image path to /user/user_uploadHeadPic.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	     
        params.add(new BasicNameValuePair("userId", PKMApplication.getsUserId() + ""));
        params.add(new BasicNameValuePair("imageURL", mImageUrl));
        
        mWebservice = new ResultService(new BaseService.ServiceCallback() {
        	
			@Override
			public void onError() {
                dismissLoading(); 
				// Both callbacks remove this request from the pending list so it is not cancelled
				// again later.
				getPendingRequests().remove(mWebservice);
			}
			
			@Override
			public void onSuccess(Object data) {
				getPendingRequests().remove(mWebservice);
				dismissLoading(); 
		       
		        ResultDataBean reuslt = (ResultDataBean)data;
		        if (reuslt.getReturn_code() == 0) {
		        	// 替换上一次的头像
		        	PKMApplication.sUserheadBitMap  = mPostBarIcon;
		        	
		        	// 弹出提示
		        	PKMApplication.showToast("保存成功", ChangeAvatarActivity.this);
		        	
		        	haschange = false;
		        	
		        	// 更新本地数据库
		        	UserInfoDao userInfoTableHelper = UserInfoDao.getInstance(getApplicationContext());
		        	List<UserInfoModel> list = userInfoTableHelper.queryByUserId(PKMApplication.getsUserId());
					// Takes the first row returned for the user id, stores the new image path in
					// it and writes the row back.
					UserInfoModel userInfoModel = list.get(0);
					userInfoModel.setmUserIcon(mImageUrl);
					Log.d(TAG, "mImageUrl=" + mImageUrl);
					userInfoTableHelper.updateByUserId(userInfoModel, PKMApplication.getsUserId()); // 更新数据库中该字段
		        	
		        	// 更新KIT里面的缓存数据
					if (RongContext.getInstance() != null) {
						String userid = String.valueOf(PKMApplication.getsUserId());
						UserInfo userInfo = new UserInfo(userid, list.get(0).getmUserName(), Uri.parse(mImageUrl));
						RongContext.getInstance().getUserInfoCache().put(userid, userInfo);
						RongContext.init(ChangeAvatarActivity.this.getApplicationContext());
					}
					
		        } else {
		        	PKMApplication.showAlertDialog(ChangeAvatarActivity.this, reuslt.getReturn_message());
		        	// Returning here keeps the screen open; haschange and mImageUrl stay set, so
		        	// tapping the button again retries the API call without uploading again.
		        	return;
		        }
		        finish();
			} 
		}, "/user/user_uploadHeadPic", NetworkRequest.HttpMethod.POST, params);
		
		mWebservice.execute();
		// Registered after execute so that dismissing the loading dialog can cancel it.
		getPendingRequests().add(mWebservice);
	}
}
