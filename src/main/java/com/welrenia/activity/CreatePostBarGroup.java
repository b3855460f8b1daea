/*
 * Lets the user create a group under a post bar: they pick an image, crop it to a square icon and
 * save it to a file, and may choose friends to invite. Tapping the top-bar complete button checks
 * the form and uploads the icon file. The upload's success callback then sends the create-group
 * request with the server's icon path. A successful create stores the group in two local tables
 * and finishes with RESULT_OK. iconBitmap, iconPath, invitedFriendIds and group are shared across
 * these steps, so the upload must finish before createGroup runs, and closing the loading dialog
 * cancels the upload and pending requests.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Group;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.model.BarGroupInfoModel;
import com.welrenia.db.model.JoinedBarGroupModel;
import com.welrenia.util.AppConstants;
import com.welrenia.util.FileUtils;
import com.welrenia.util.LogUtil;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreatePostBarGroup extends BaseActivity implements DialogInterface.OnDismissListener, Handler.Callback,
		View.OnClickListener {

	private static final float defaultRatio = 5.55f;
	/**
	 * Request codes come from one base so they stay distinct: 1011 opens a document, 1012 picks
	 * content, 1013 crops and 1014 returns invited friends, and onActivityResult switches on these
	 * values.
	 */
	private static final int REQUEST_OPEN_DOCUMENT = 1011;
	private static final int REQUEST_PICK_IMAGE = REQUEST_OPEN_DOCUMENT + 1;
	private static final int REQUEST_CROP_IMAGE = REQUEST_OPEN_DOCUMENT + 2;
	private static final int REQUEST_INVITE_FRIENDS = REQUEST_OPEN_DOCUMENT + 3;

	/**
	 * Name of the cropped icon file under AppConstants.EXTERNAL_DATA_DIR; the crop result writes
	 * it and onRight2Click uploads the same path, so both must use this constant.
	 */
	private static final String IMAGE_FILE_NAME = "postbargroup.jpg";

	private final String logTag = CreatePostBarGroup.class.getSimpleName();

	private LinearLayout addPeopleLayout;
	private ImageView iconView = null;
	/**
	 * Server-side path of the uploaded icon, set by a successful upload response or by
	 * setIconPath; createGroup sends it as head and stores it in the group.
	 */
	private String iconPath = null;
	/**
	 * Set once a crop has produced a bitmap; onRight2Click treats null as no icon chosen, and a
	 * failed save to disk resets it to null.
	 */
	private Bitmap iconBitmap = null;

	private TextView peopleCountView = null;

	/**
	 * Post bar the new group belongs to, read from the launching intent; -1 when the extra is
	 * absent, and sent unchanged as barid.
	 */
	private int postBarId;

	private Handler handler;

	/**
	 * Created lazily on the first upload with a 20-second timeout and then reused; onDismiss
	 * cancels its requests tied to this activity.
	 */
	private AsyncHttpClient uploadClient = null;

	private EditText groupNameInput = null;
	private EditText introInput = null;

	/**
	 * Friend ids returned by InviteFriendActivity; null until that screen returns, and passed back
	 * to it so the earlier choice is shown again.
	 */
	private List<Integer> invitedFriendIds = null;

	private ResultService uploadRequest = null;
	/**
	 * Kept in a field so the callbacks can remove this same request from the pending list on
	 * success or error.
	 */
	private ResultService createGroupRequest;

	private Group group = new Group();

	private PKMApplication app = null;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Registers the activity with the application each time it starts.
	 */
	@Override
	protected void onStart() {
		((PKMApplication) getApplication()).addActivity(this);
		super.onStart();
	}

	@Override
	public void onLeaveScreen() {
	}

	@Override
	public void initData() {
		postBarId = getIntent().getIntExtra("postBarId", -1);

		app = (PKMApplication) getApplication();

		// The layout must be added before the findContentView calls below, which look up views
		// inside it.
		addContentLayout(R.layout.activity_createbargroup);
		addPeopleLayout = (LinearLayout) findContentView(R.id.createbargroup_addpeople_layout);
		groupNameInput = (EditText) findContentView(R.id.createbargroup_groupname_EditText);
		introInput = (EditText) findContentView(R.id.createbargroup_introduction_EditText);
		iconView = (ImageView) findContentView(R.id.createbargroup_icon);
		peopleCountView = (TextView) findContentView(R.id.createbargroup_number);

		// The second right-hand top-bar text acts as the submit button; its tap arrives in
		// onRight2Click.
		getTopBar().getRight2TextView().setText(R.string.text_complete);
		getTopBar().getRight2TextView().setBackgroundResource(R.color.eyeiconblue);
		getTopBar().getRight2TextView().setTextColor(Color.WHITE);
		addPeopleLayout.setOnClickListener(this);
		iconView.setOnClickListener(this);

		// The handler uses this activity as its Callback, so codes posted from the upload
		// callbacks are handled in handleMessage.
		handler = new Handler(this);
	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		// Checks the icon first, then the name; the intro may be empty, and the request starts
		// only when both checks pass.
		String groupName = groupNameInput.getText().toString();
		String intro = introInput.getText().toString();

		if (iconBitmap == null) {
			PKMApplication.showToast("请为你的小圈加个头像吧", this);
		} else if (groupName.equals("")) {
			PKMApplication.showToast("请为你的取个名字吧", this);
		} else {
			// The loading dialog gets this activity as its dismiss listener, so closing it runs
			// onDismiss and cancels the upload.
			showLoadingWithListener(this, this, true);
			// The icon must be uploaded before the group is created, because the create request
			// sends the server-side path of the icon as "head". A successful upload calls
			// createGroup; a failed one posts 1366 or 1377 to the handler.
			uploadFile(ServerConfig.httpBaseUrl + "/file/file_uploadFile", AppConstants.EXTERNAL_DATA_DIR
					+ IMAGE_FILE_NAME);
		}

	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// Tapping the icon starts the pick-then-crop chain; the add-people row opens
		// InviteFriendActivity with the current selection, which may be null.
		switch (arg0.getId()) {
		case R.id.createbargroup_icon:
			pickImage();
			break;
		case R.id.createbargroup_addpeople_layout:
			Intent intent = new Intent();
			intent.setClass(this, InviteFriendActivity.class);
			intent.putExtra("user_friendsid", (Serializable) invitedFriendIds);
			startActivityForResult(intent, REQUEST_INVITE_FRIENDS);
			break;

		}
	}

	private void pickImage() {
		// The branches use different request codes because their results differ: a document Uri is
		// first resolved to a file path, while a content Uri goes to the cropper as it is.
		if (Build.VERSION.SDK_INT >= 19) {
			// Use the new Document API for Android Kitkat and above
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_OPEN_DOCUMENT);
		} else {
			// Use the old method before Android Kitkat
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is handled; a pick result starts the crop, whose result
		// comes back here as REQUEST_CROP_IMAGE.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_OPEN_DOCUMENT:
				// FileUtils.getPath turns the document Uri into a file path; when it yields null
				// the pick is dropped and no crop starts.
				String picPath = FileUtils.getPath(this, data.getData());
				if (picPath == null) {
					break;
				}
				cropImage(Uri.fromFile(new File(picPath)));
				break;
			case REQUEST_PICK_IMAGE:
				cropImage(data.getData());
				break;
			case REQUEST_CROP_IMAGE:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// Because cropImage sets return-data, the cropper returns the bitmap
						// itself under the data extra.
						Bitmap photo = extras.getParcelable("data");
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

						// The bitmap is shown before it is written; if writing fails, iconBitmap
						// is cleared so submitting asks for an icon again, though the view keeps
						// the picture.
						iconBitmap = photo;
						iconView.setImageBitmap(photo);
						try {
							// The same file is overwritten on every crop, so only the latest crop
							// is uploaded.
							File jpegFile = new File(AppConstants.EXTERNAL_DATA_DIR + IMAGE_FILE_NAME);
							if (!jpegFile.exists()) {
								jpegFile.createNewFile();
							}
							FileOutputStream fout = new FileOutputStream(jpegFile);
							try {
								photo.compress(Bitmap.CompressFormat.PNG, 100, fout);
								fout.flush();
							} finally {
								// Closing in finally releases the stream even when compress or
								// flush throws; that IOException then reaches the catch below.
								fout.close();
							}

						} catch (IOException e) {
							e.printStackTrace();
							iconBitmap = null;
							PKMApplication.showToast("头像保存失败", getApplicationContext());
						}
					}
				}
				break;
			case REQUEST_INVITE_FRIENDS:
				// The label shows the count in brackets, so three friends give the label text
				// followed by (3); an empty list shows the label alone.
				invitedFriendIds = (List<Integer>) data.getSerializableExtra("user_friendsid");
				if (invitedFriendIds.size() > 0) {
					peopleCountView.setText(getResources().getString(R.string.addbargroup_addpeople) + " ("
							+ invitedFriendIds.size() + ")");
				} else {
					peopleCountView.setText(getResources().getString(R.string.addbargroup_addpeople));
				}
				break;
			}
		}
	}

	/**
	 * Asks the system crop action for a 1:1 crop scaled to 200 by 200 pixels and returned inline
	 * as a bitmap; the result arrives with REQUEST_CROP_IMAGE.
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
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Builds the request from the form, the invited ids and iconPath, so it runs only after the
	 * upload has set iconPath; it also fills group for local storage.
	 */
	private void createGroup() {

		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
		// The count includes the creator: no invitees give 1 and three invitees give 4. The
		// creator is also added as a users entry after the invitees, so each member gets one users
		// pair.
		int memberCount = 1;
		if (invitedFriendIds != null) {
			for (int i = 0; i < invitedFriendIds.size(); i++) {
				requestParams.add(new BasicNameValuePair("users", invitedFriendIds.get(i) + ""));
			}
			memberCount = 1 + invitedFriendIds.size();
		}
		requestParams.add(new BasicNameValuePair("users", PKMApplication.getCurrentUserId() + ""));
		requestParams.add(new BasicNameValuePair("createUserId", PKMApplication.getCurrentUserId() + ""));
		requestParams.add(new BasicNameValuePair("groupType", "1"));
		requestParams.add(new BasicNameValuePair("barid", postBarId + ""));
		requestParams.add(new BasicNameValuePair("head", iconPath));
		requestParams.add(new BasicNameValuePair("groupName", groupNameInput.getText().toString()));
		// desc is sent, and the group intro set, only for a non-empty intro.
		if (!introInput.getText().toString().equals("")) {
			requestParams.add(new BasicNameValuePair("desc", introInput.getText().toString()));
			group.setGroupIntroduction(introInput.getText().toString());
		}

		group.setGroupIcon(iconPath);
		group.setGroupName(groupNameInput.getText().toString());
		group.setGroupOwner(PKMApplication.getCurrentUserId());
		group.setCurrentCount(memberCount);
		group.setGroupType(1);
		group.setPostBarId(postBarId);
		group.setGroupOwnerName(app.getUserName());
		// Both callbacks remove this request and close the loading dialog. A return_code of 0 adds
		// the server's group id to the group and saves it locally before finishing with RESULT_OK;
		// any other code shows the server's message and keeps the screen open.
		createGroupRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				dismissLoading();
				getPendingRequests().remove(createGroupRequest);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}

			@Override
			public void onSuccess(Object object) {
				getPendingRequests().remove(createGroupRequest);
				dismissLoading();
				ResultDataBean bean = (ResultDataBean) object;
				if (bean.getReturn_code() == 0) {
					group.setGroupId(bean.getGroupId());
					saveGroupLocally(group);
					CreatePostBarGroup.this.setResult(RESULT_OK);
					CreatePostBarGroup.this.finish();
				} else {
					PKMApplication.showErrorDialog(CreatePostBarGroup.this, bean.getReturn_message());
				}

			}
		}, "/link/link_createGroup", NetworkRequest.HttpMethod.POST, requestParams);
		createGroupRequest.execute();
		// Tracked as pending while in flight; each callback removes it again.
		getPendingRequests().add(createGroupRequest);

	}

	/**
	 * Records the current user's membership in BarGroupListTable, then replaces any cached info
	 * row for the same group id so that id keeps one row. Null input does nothing.
	 */
	private void saveGroupLocally(Group group) {
		if (group != null) {
			BarGroupListTable table = BarGroupListTable.getInstance(CreatePostBarGroup.this);
			BarGroupInfoDao bargroupinfodao = BarGroupInfoDao.getInstance(CreatePostBarGroup.this);
			JoinedBarGroupModel joinedbargroupmodel = new JoinedBarGroupModel();
			joinedbargroupmodel.setMuserid(PKMApplication.getCurrentUserId());
			joinedbargroupmodel.setMbargroupid(group.getGroupId());
			joinedbargroupmodel.setMgrouptype(1);
			table.insert(joinedbargroupmodel);
			if (bargroupinfodao.queryByGroupId(group.getGroupId()).size() > 0) {
				bargroupinfodao.deleteByGroupId(group.getGroupId());
			}
			BarGroupInfoModel barinfomodel = new BarGroupInfoModel();
			barinfomodel.setMbargroupid(group.getGroupId());
			barinfomodel.setmCreateTime(group.getCreateTime());
			barinfomodel.setmCurrentCount(group.getCurrentCount());
			barinfomodel.setmGroupIcon(group.getGroupIcon());
			barinfomodel.setmGroupName(group.getGroupName());
			barinfomodel.setmGroupOwner(group.getGroupOwner());
			barinfomodel.setmMaxCount(group.getMaxCount());
			barinfomodel.setmPostBarId(group.getPostBarId());
			bargroupinfodao.save(barinfomodel);

		}
	}

	/**
	 * Sends the file and its name as multipart form fields; on return_code 0 the response's path
	 * goes into iconPath and createGroup runs from this callback.
	 */
	public void uploadFile(String uploadUrl, String filePath) {
		// A null path sends nothing; a missing file posts 1366 so the loading dialog closes.
		if (filePath != null) {
			if (uploadClient == null) {
				uploadClient = new AsyncHttpClient();
				uploadClient.setTimeout(20000);
			}

			RequestParams requestParams = new RequestParams();

			try {
				File uploadFile = new File(filePath);
				if (uploadFile.exists()) {
					// Uses the last path segment as the file name, so a path ending in
					// /postbargroup.jpg gives postbargroup.jpg.
					String[] pathDirs = filePath.split(File.separator);
					String fileName = pathDirs[pathDirs.length - 1];

					requestParams.put("file", uploadFile);
					requestParams.put("fileName", fileName);

					// Passing this activity as the context lets onDismiss cancel just this
					// activity's requests.
					uploadClient.post(this, uploadUrl, requestParams, new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							LogUtil.debug(logTag, "开始上传");
						}

						@Override
						@Deprecated
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							LogUtil.debug(logTag, "上传成功");

							Gson gson = new Gson();
							ResultDataBean bean = gson.fromJson(arg0, ResultDataBean.class);
							if (bean.getReturn_code() == 0) {
								iconPath = bean.getFilePath();
								createGroup();
							} else {
								handler.obtainMessage(1366).sendToTarget();
							}
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							super.onFailure(error);
							LogUtil.debug(logTag, "上传失败");
							handler.obtainMessage(1377).sendToTarget();

						}

					});
				} else {
					handler.obtainMessage(1366).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.obtainMessage(1366).sendToTarget();
			}
		}
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	/**
	 * Runs when the loading dialog closes; true lets the client interrupt uploads already running,
	 * and cancelRequests then handles the base class's requests.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		LogUtil.debug(logTag, "Dismiss");
		if (uploadClient != null) {
			uploadClient.cancelRequests(this, true);
		}
		cancelRequests();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1365) {

		} else if (msg.what == 1366) {
			dismissLoading();
			PKMApplication.showErrorDialog(this, "上传失败");
		} else if (msg.what == 1377) {
			dismissLoading();
			PKMApplication.showErrorDialog(this, "网络不给力");
		}
		return false;
	}

	/**
	 * Analytics page tracking uses the class name as the page name, and onPageEnd here must pair
	 * with onPageStart in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(logTag);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(logTag);
		MobclickAgent.onResume(this);
	}
}
