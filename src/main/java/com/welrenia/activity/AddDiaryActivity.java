/*
 * Lets the user compose a diary entry, a forum post or a question in a rich editor that holds
 * text, images and at most one voice clip, and then sends it to the server. The top bar's right
 * button checks the input, opens whatever choice dialog the mode needs, shows the loading dialog
 * and starts uploadMedia. uploadMedia writes a compressed copy of every image, and uploadFile then
 * sends those copies and the voice file one at a time. Each returned server path goes into
 * imageUrls or voiceUrls, and once both queues are empty the form is submitted as a diary, post or
 * question. Dismissing the loading dialog clears isUploading, which stops the upload chain,
 * deletes the compressed files and cancels the HTTP requests.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.Post;
import com.welrenia.db.UserInfoDao;
import com.welrenia.util.AudioRecorder;
import com.welrenia.util.BitmapUtil;
import com.welrenia.util.LogUtil;
import com.welrenia.util.StorageUtil;
import com.welrenia.view.ChooseDiseaseDialog;
import com.welrenia.view.ImageViewforEditText;
import com.welrenia.view.ProgressMessageDialog;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.RichEdit;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.SelectPostTypeDialog;
import com.welrenia.view.SelectablePhotoAdapter;
import com.welrenia.view.TopBar;
import com.welrenia.view.VoiceDialog;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AddDiaryActivity extends BaseActivity implements
		DialogInterface.OnDismissListener, Handler.Callback {

	/**
	 * Used as the log tag and as the page name in the analytics page-start and page-end calls.
	 */
	private String tag = AddDiaryActivity.class.getSimpleName();

	private TextView addPhotoView = null;
	private TextView addAudioView = null;
	private PKMApplication application = null;
	/**
	 * Side length of an image thumbnail, computed in initData as a quarter of the width left after
	 * the margins.
	 */
	private int imageWidth = 0;
	private SelectPhotoDialog selectPhotoDialog;
	private int diaryMaxLength = 0;
	private String tempImagePath = null;
	private VoiceDialog voiceDialog = null;
	private MediaPlayer mediaPlayer;

	private LinearLayout authorityLayout = null;
	private int authority = 0;

	/**
	 * ResultService requests made by submitQuestion; when one fails, its onError cancels the
	 * others still in this list.
	 */
	private List<ResultService> requests = new ArrayList<ResultService>();
	private String[] authorityTitles = null;
	private TextView authorityText = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	private static final int requestCaptureImage = 3023;
	private static final int requestSelectPhoto = 3024;
	private static final int requestSelectAuthority = 3025;
	/**
	 * Queue of voice recorders still waiting to upload. uploadMedia fills it and uploadFile
	 * removes the head after each successful voice upload.
	 */
	private List<AudioRecorder> audioItems = new ArrayList<AudioRecorder>();
	private boolean isCreatePost = false;
	private EditText titleEdit = null;
	/**
	 * Compressed image copies still waiting to upload, uploaded from index 0. uploadFile moves
	 * each finished one into smallImagePaths.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Compressed copies already uploaded. They are deleted once every file has uploaded, or when
	 * the loading dialog is dismissed.
	 */
	private List<String> smallImagePaths = new ArrayList<String>();
	/**
	 * Server paths returned by the upload endpoint, in upload order. The diary, post and question
	 * submitters send these.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private List<String> voiceUrls = new ArrayList<String>();
	private AsyncHttpClient uploadClient = null;
	private boolean isAuthorityPost = false;
	private ProgressMessageDialog loadingDialog = null;
	private ResultService pendingRequest = null;
	private ResultService postRequest = null;
	private boolean isQuestion;
	private ChooseDiseaseDialog chooseDiseaseDialog;
	private int postBarId;
	private String diaryType;
	private Disease disease;
	/**
	 * True from the start of uploadMedia until the loading dialog is dismissed. Every upload step
	 * and callback checks it, so later steps stop once the user dismisses the dialog.
	 */
	private boolean isUploading = false;
	private int authorityValue = 0;
	private boolean isLoggedIn;
	private List<Disease> diseaseList;
	private ResultService askRequest;
	private RichEdit richEdit;
	private ScrollView contentScroll = null;
	private int themeColor;
	private TextView textSizeView;
	private TextView maxTextSizeView;
	/**
	 * Folder that holds camera captures and the small_ image copies. It is built from the external
	 * storage root, so it is only usable while storage is mounted.
	 */
	public static final String diaryImageDirectory = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.welrenia.android/";
	private static final String tempImageName = "temp.jpg";
	/**
	 * Intent extra keys: the caller's diary count, and whether this screen was opened from the
	 * user detail page.
	 */
	public static String allDiaryNum = "allDiaryNum";
	public static String isFromUserDetailCreateDiary = "isFromUserDetailCreateDiary";
	private boolean fromUserDetail;
	private int diaryCount;

	private Handler uploadHandler = null;

	private TopBar topBar;
	/**
	 * Runs on the main thread, so the background submit threads report results here and the toasts
	 * and dismiss calls happen on the UI thread. Codes: 0 and 1 mean the diary failed or
	 * succeeded, -1 means empty diary, 6 and 7 mean empty post content or title, 8 means the post
	 * or question succeeded, and 9 means the post failed.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				PKMApplication.showToast("添加失败", AddDiaryActivity.this);
				loadingDialog.dismiss();
				break;
			case 1:
				PKMApplication.showToast("添加成功", AddDiaryActivity.this);
				loadingDialog.dismiss();
				break;
			case -1:
				richEdit.requestFocus();
				PKMApplication.showToast("内容不能为空", AddDiaryActivity.this);
				break;
			case 6:
				PKMApplication.showToast("贴子内容不能为空",
						AddDiaryActivity.this);
				break;
			case 7:
				PKMApplication.showToast("贴子标题不能为空",
						AddDiaryActivity.this);
				break;
			case 8:
				// Code 8 is shared by submitQuestion and submitPostThread, so the question flag
				// picks the wording.
				if (isQuestion) {
					PKMApplication.showToast("提问成功", AddDiaryActivity.this);
					loadingDialog.dismiss();
				} else {
					PKMApplication.showToast("发帖成功", AddDiaryActivity.this);
					loadingDialog.dismiss();
				}
				break;
			case 9:
				PKMApplication.showToast("发帖失败", AddDiaryActivity.this);
				loadingDialog.dismiss();
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}

	};
	/**
	 * Positive choice in the question confirm dialogs: the question goes out without a chosen
	 * disease. The fixed id 10000 is set on the disease, and a new Disease is created first if
	 * none was picked, so submitQuestion can read its id.
	 */
	public DialogInterface.OnClickListener uploadClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (disease == null) {
				disease = new Disease();
			}
			disease.setDiseaseId(Integer.parseInt("10000"));
			loadingDialog.show();
			uploadMedia();
		}
	};
	/**
	 * Other choice in the not-logged-in dialog; it opens the login screen and leaves this screen
	 * and its content in place.
	 */
	public DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent();
			intent.setClass(AddDiaryActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Registers this activity with the application on every start.
		PKMApplication app = (PKMApplication) this.getApplication();
		app.addActivity(this);
		super.onStart();
	}

	private void loadResources() {
		// Both values come from resources. authorityTitles must be loaded before initData indexes
		// it with authority.
		diaryMaxLength = this.getResources().getInteger(
				R.integer.diary_maxlength);
		authorityTitles = this.getResources().getStringArray(
				R.array.watchauthority_title);
	}

	@Override
	public void initData() {
		// Reads the launch extras, inflates the layout into the base content area and sets the top
		// bar for the mode. is_createpost selects post mode, which shows the title field and hides
		// the visibility picker; otherwise diary mode uses diaryType. Missing extras default to
		// false, and to -1 for postBarId and the diary count.
		hideBottomBars();
		loadResources();
		Intent intent = getIntent();
		isCreatePost = intent.getBooleanExtra("is_createpost", false);
		fromUserDetail = intent.getBooleanExtra(isFromUserDetailCreateDiary, false);
		isQuestion = intent.getBooleanExtra("isquestion", false);
		if (isCreatePost) {
			postBarId = intent.getIntExtra("postBarId", -1);
		} else {
			diaryType = intent.getStringExtra("diaryType");
		}
		diaryCount = intent.getIntExtra(allDiaryNum, -1);
		application = (PKMApplication) this.getApplication();
		addContentLayout(R.layout.activity_adddialy);
		richEdit = (RichEdit) findContentView(R.id.adddiary_edittext);
		textSizeView = (TextView)findContentView(R.id.adddiary_textsize);
		maxTextSizeView = (TextView)findContentView(R.id.adddiary_textmaxsize);
		titleEdit = (EditText) findContentView(R.id.adddiary_titleedittext);
		contentScroll = (ScrollView) findContentView(R.id.postanddiary_content);
		topBar = getTopBar();
		topBar.getRight1TextView().setVisibility(View.INVISIBLE);
		topBar.getRight2TextView().setText(R.string.text_complete);
		topBar.getRight2TextView().setBackgroundResource(R.color.eyeiconblue);
		topBar.getRight2TextView().setTextColor(Color.WHITE);
		topBar.getTitleTextView().setText(R.string.topbartitle_adddiary);
		themeColor = getResources().getColor(R.color.eyeiconblue);
		topBar.getTitleTextView().setTextColor(themeColor);

		addPhotoView = (TextView) findContentView(R.id.adddiary_addphoto);
		addAudioView = (TextView) findContentView(R.id.adddiary_addaudio);

		// Despite its name, screenWidth holds the normal margin dimension; it is subtracted twice
		// for the two side margins.
		float screenWidth = this.getResources().getDimension(
				R.dimen.margin_normal);
		float imageMargin = this.getResources().getDimension(
				R.dimen.margin_small);
		// Width minus two side margins and three gaps, divided by four columns. For example, a
		// 1080 px screen with 32 px margins and 16 px gaps gives (1080 - 64 - 48) / 4 = 242.
		imageWidth = (int) ((application.getScreenWidth() - screenWidth * 2 - imageMargin * 3) / 4);
		// Uses this activity as its Handler.Callback, so upload errors posted from worker threads
		// or HTTP callbacks reach handleMessage below on the main thread.
		uploadHandler = new Handler(AddDiaryActivity.this);
		authorityLayout = (LinearLayout) findContentView(R.id.authority_layout);
		authorityText = (TextView) findContentView(R.id.authority_text);
		// authority starts at 0, so the first title is shown until the user picks another
		// visibility.
		authorityText.setText(authorityTitles[authority]);
		if (isCreatePost) {
			titleEdit.setVisibility(View.VISIBLE);
			titleEdit.requestFocus();
			authorityLayout.setVisibility(View.GONE);
			if (isQuestion) {
				topBar.getTitleTextView().setText("问答");
			} else {
				topBar.getTitleTextView().setText(
						R.string.topbartitle_createpost);
			}

		} else {
			titleEdit.setVisibility(View.GONE);
			authorityLayout.setVisibility(View.VISIBLE);
		}
		/***************************** 菊花 ***********************************/
		loadingDialog = new ProgressMessageDialog(this, "Loading...", true);
		// Dismissing the loading dialog, whether from code or by the user, runs onDismiss, which
		// stops and cancels any upload or submit in progress.
		loadingDialog.setOnDismissListener(this);
		loadingDialog.setCanceledOnTouchOutside(false);

		setListeners();
	}

	private void setListeners() {
		addPhotoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotoDialog();
			}
		});
		authorityLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current choice is passed in under the same key that onActivityResult later
				// reads back.
				Intent intent = new Intent(AddDiaryActivity.this,
						SelectAuthorityActivity.class);
				intent.putExtra("authorityforres", authority);
				startActivityForResult(intent, requestSelectAuthority);

			}
		});
		addAudioView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one voice clip is allowed, so the recorder opens only while the editor has
				// no voice item.
				if (richEdit.getVoiceItem().size() == 1) {
					PKMApplication.showToast("最多只能加1条语音",
							AddDiaryActivity.this);
				} else {
					showVoiceDialog();
				}
			}
		});

	}

	private void showVoiceDialog() {
		// The dialog and its listener are created once and reused for later recordings.
		if (voiceDialog == null) {
			voiceDialog = new VoiceDialog(this);
			voiceDialog
					.setListener(new VoiceDialog.RecordCompleteListener() {

						@Override
						public void onRecordComplete(AudioRecorder mAudioutil,
								long recordTime) {
							// The recording is added to the editor only when the recorder returns
							// a file path; either way the dialog is closed first.
							String voiceUrl = mAudioutil
									.getFilePath(2);
							voiceDialog.dismiss();
							if (voiceUrl != null) {
								RecordPlayRelativeLayout audioItem = new RecordPlayRelativeLayout(
										AddDiaryActivity.this, richEdit);
								audioItem.setmAudioutil(mAudioutil);
								richEdit.insertView(audioItem);
								// Converts the length to whole seconds and never shows 0. For
								// example, 2500 ms shows 2'' and 400 ms shows 1''.
								long millisecond = recordTime / 1000;
								if (millisecond == 0) {
									millisecond = 1;
								}
								audioItem
										.getmRecordlengthTextView()
										.setText(new StringBuilder(String
												.valueOf(millisecond))
												.append("\'\'").toString());
							}
						}
					});
		}
		voiceDialog.show();
	}

	/**
	 * Makes the view square at the given size, creating LinearLayout params when the view has
	 * none. The cast assumes any existing params are LinearLayout params.
	 */
	private void setViewSize(View view, int width) {
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(width, width);
		} else {
			params.width = width;
			params.height = width;
		}
		view.setLayoutParams(params);
	}

	private void showPhotoDialog() {
		hideBottomBars();
		if (selectPhotoDialog == null) {
			selectPhotoDialog = new SelectPhotoDialog(this);
		}
		selectPhotoDialog.show();
		// Listeners are set again on each show because the dialog instance is reused.
		selectPhotoDialog.getCancelButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectPhotoDialog.dismiss();
					}
				});
		selectPhotoDialog.getOpenCameraButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						tempImagePath = captureImage();
						selectPhotoDialog.dismiss();

					}
				});
		selectPhotoDialog.getOpenPhonesButton().setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The photo picker reads and writes these static fields. The selection is
						// reset, and the picker is told how many images the editor already holds
						// so it can limit the total.
						SelectablePhotoAdapter.selectedPaths.clear();
						SelectablePhotoAdapter.alreadyAddedCount = richEdit
								.getImageItems().size();
						Intent intent = new Intent(AddDiaryActivity.this,
								SelectPhotoActivity.class);
						startActivityForResult(intent, requestSelectPhoto);
						selectPhotoDialog.dismiss();

					}
				});
	}

	/**
	 * Returns the file path the camera should write to, or null when the 10-image limit is reached
	 * or external storage is not mounted. With no storage the camera still opens, but without
	 * EXTRA_OUTPUT, so the null path makes the result handler show the damaged-image toast.
	 */
	private String captureImage() {
		String imagePath = null;
		if (richEdit.getImageItems().size() >= 10) {
			Toast.makeText(this, "最多只能添加10张图片", Toast.LENGTH_SHORT).show();
		} else {
			Intent captureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (StorageUtil.isExternalStorageMounted()) {
				File directory = new File(diaryImageDirectory);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				long time = System.currentTimeMillis();
				// Adding a millisecond prefix gives each capture its own file, for example
				// <dir>/1700000000000temp.jpg.
				imagePath = new StringBuilder(diaryImageDirectory).
						append(time).append(tempImageName).toString();
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(imagePath)));
			}
			startActivityForResult(captureIntent, requestCaptureImage);
		}
		return imagePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled camera or picker, is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case requestCaptureImage:// 拍照
				if (tempImagePath != null && new File(tempImagePath).exists()) {
					ImageViewforEditText imageItem = new ImageViewforEditText(
							this, richEdit);
					imageItem.setImageUrl(tempImagePath);
					richEdit.insertView(imageItem);
				} else {
					PKMApplication.showToast("图片损坏", AddDiaryActivity.this);
				}
				break;
			case requestSelectPhoto:
				// The picker returns its choices in the static selectedPaths list, not in the
				// result Intent.
				for (int i = 0; i < SelectablePhotoAdapter.selectedPaths
						.size(); i++) {
					String imageUrl = SelectablePhotoAdapter.selectedPaths
							.get(i);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Decodes only the image header. A width or height of -1 means the file could
					// not be decoded, and the toast reports its position counting from 1.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageUrl, options);
					if (options.outWidth == -1 || options.outHeight == -1) {
						PKMApplication.showToast("第" + (i + 1) + "张图片已损坏",
								AddDiaryActivity.this);
					} else {
						LogUtil.debug("ImageUrl",
								SelectablePhotoAdapter.selectedPaths.get(i));
						ImageViewforEditText imageItem = new ImageViewforEditText(
								this, richEdit);
						imageItem.setImageUrl(SelectablePhotoAdapter.selectedPaths
								.get(i));
						richEdit.insertView(imageItem);
					}
				}
				BaseActivity.dismissLoading();
				break;
			case requestSelectAuthority:
				if (data != null) {
					authority = data.getIntExtra("authorityforres", 0);
					// Maps the returned code to a title index: 0 to 0, 1 to 3, 3 to 2, and any
					// other code to 1. The raw code stays in authority and is sent as
					// diaryPermission.
					switch (authority) {
					case 0:
						authorityText.setText(authorityTitles[0]);
						break;
					case 1:
						authorityText.setText(authorityTitles[3]);
						break;
					case 3:
						authorityText.setText(authorityTitles[2]);
						break;

					default:
						authorityText.setText(authorityTitles[1]);
						break;
					}
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onLeaveScreen() {

	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		if (richEdit.getText().length() > 5000) {
			richEdit.requestFocus();
			if (isCreatePost) {
				PKMApplication.showToast("帖子长度不能超过5000",
						AddDiaryActivity.this);
			}
			PKMApplication.showToast("内容长度不能超过5000", AddDiaryActivity.this);
		} else {
			if (isCreatePost) {
				if (("").equals(richEdit.getText().toString())) {
					richEdit.requestFocus();
					PKMApplication.showToast("贴子内容不能为空",
							AddDiaryActivity.this);
				} else if (("").equals(titleEdit.getText().toString())) {
					titleEdit.requestFocus();
					PKMApplication.showToast("贴子标题不能为空",
							AddDiaryActivity.this);
				} else {
					if (isQuestion) {
						// Here isLoggedIn is taken from the developer-mode flag, overriding the
						// value onResume set, and submitQuestion later reads it to choose the
						// userId it sends.
						isLoggedIn = PKMApplication.isDeveloperMode();
						diseaseList = application.getDiseases();
						// Logged in with diseases: the user picks one and the upload starts from
						// the item click. Not logged in: offer login or posting anyway. No
						// diseases: offer disease search or posting anyway.
						if (isLoggedIn && diseaseList.size() > 0) {
							chooseDiseaseDialog = new ChooseDiseaseDialog(this);
							chooseDiseaseDialog.updateDiseases(diseaseList);
							chooseDiseaseDialog.show();
							chooseDiseaseDialog.getListView()
									.setOnItemClickListener(
											new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													disease = (Disease) chooseDiseaseDialog
															.getAdapter()
															.getItem(position);
													chooseDiseaseDialog
															.dismiss();
													LogUtil.debug(
															tag,
															"疾病名称："
																	+ disease.getDiseaseName());
													loadingDialog.show();
													uploadMedia();
												}
											});
						} else if (!isLoggedIn) {
							PKMApplication.showConfirmDialog(this,
									"现在是非登录状态，登陆后会有更多帮助！", uploadClickListener,
									loginClickListener, "提示:", "登录", "发表");
						} else if (diseaseList.size() == 0) {
							PKMApplication.showConfirmDialog(this,
									"现在还未添加病种，添加病种会更快获得帮助！",
									uploadClickListener, searchDiseaseListener,
									"提示:", "添加病种", "发表");
						}
					} else {
						// The chosen type is stored in isAuthorityPost so submitPostThread can
						// read it after all uploads finish.
						final SelectPostTypeDialog selectPostTypeDialog = new SelectPostTypeDialog(
								this);
						selectPostTypeDialog
								.setListener(new SelectPostTypeDialog.PostTypeListener() {
									@Override
									public void onNormalClick() {// 发布普通贴子
										isAuthorityPost = false;
										loadingDialog.show();
										uploadMedia();
									}

									@Override
									public void onAuthorityClick() {
										isAuthorityPost = true;
										loadingDialog.show();
										uploadMedia();
									}
								});
						selectPostTypeDialog.show();
					}
				}
			} else {
				if (("").equals(richEdit.getText().toString())) {
					richEdit.requestFocus();
					PKMApplication.showToast("内容不能为空", AddDiaryActivity.this);
				} else {
					loadingDialog.show();
					uploadMedia();
				}

			}
		}

	}

	/**
	 * Sends the diary as a URL-encoded form POST on a new thread, since DefaultHttpClient blocks,
	 * and reports the result through messageHandler. It runs only after uploadMedia has filled
	 * imageUrls and voiceUrls.
	 */
	private void submitDiary() {
		if (richEdit.getText().toString().length() > 5000) {
			PKMApplication.showToast("字数不能大于5000", AddDiaryActivity.this);
		} else {
			new Thread() {
				@Override
				public void run() {
					String httpUrl = ServerConfig.httpBaseUrl
							+ "/diary/diary_addDiary";
					String diaryContentText = richEdit.getText().toString();
					String diaryContentBegin = richEdit.getText().toString();

					if (!("").equals(diaryContentText)) {
						String diaryText = richEdit.getContent();
						// diaryBegin is a preview of the first 20 characters. For example, 35
						// characters are cut to 20, while 12 are sent whole.
						if (diaryContentText.length() >= 20) {
							diaryContentBegin = diaryContentBegin.substring(0,
									20);
						}
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("diaryUserId",
								new StringBuilder().append(
										PKMApplication.getCurrentUserId())
										.toString()));
						params.add(new BasicNameValuePair("diaryType",
								diaryType));
						params.add(new BasicNameValuePair("diaryContent",
								diaryText));
						params.add(new BasicNameValuePair("diaryPermission",
								new StringBuilder(String.valueOf(authority))
										.toString()));

						params.add(new BasicNameValuePair("diaryBegin",
								diaryContentBegin));
						// Repeated keys send each voice and image path as its own form field with
						// the same name.
						if (voiceUrls != null) {
							for (String url : voiceUrls) {
								params.add(new BasicNameValuePair("voiceUrl",
										url));
							}
						}
						for (int i = 0; i < imageUrls.size(); i++) {
							params.add(new BasicNameValuePair("imageUrls",
									imageUrls.get(i)));
						}

						Log.d(tag, "httpUrl===" + httpUrl);
						HttpPost httpRequest = new HttpPost(httpUrl);
						HttpClient httpclient = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									params, "utf-8"));
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);

							int serverCode = httpResponse.getStatusLine()
									.getStatusCode();
							if (serverCode == 200) {
								// 判断是日记还是病历，通知友盟
								if (diaryType.equals("0")) {
									MobclickAgent
											.onEvent(
													getApplicationContext(),
													"MakeDiary");
								} else {
									MobclickAgent
											.onEvent(
													getApplicationContext(),
													"MakeDossier");
								}
								Intent intent = new Intent();
								// When opened from the user detail page, the caller gets back its
								// count plus one.
								if (fromUserDetail) {
									diaryCount++;
									intent.putExtra(
											UserDetailInfoActivtiy.allDiaryNum,
											diaryCount);
								}
								AddDiaryActivity.this.setResult(RESULT_OK,
										intent);
								// cleanUp(3) is called on each recorder once the diary has been
								// stored.
								for (RecordPlayRelativeLayout audioItem : richEdit
										.getVoiceItem()) {
									audioItem.getmAudioutil()
											.cleanUp(3);
								}
								AddDiaryActivity.this.finish();
								android.os.Message msg = new android.os.Message();
								msg.what = 1;
								messageHandler.sendMessage(msg);
							} else {
								android.os.Message msg = new android.os.Message();
								msg.what = 0;
								messageHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							android.os.Message msg = new android.os.Message();
							msg.what = 0;
							messageHandler.sendMessage(msg);
						} finally {
							// Runs on success, failure and exception alike, so each submit
							// releases the connections of its own client.
							httpclient.getConnectionManager().shutdown();
						}
					} else {
						android.os.Message msg = new android.os.Message();
						msg.what = -1;
						messageHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * Builds the question form and sends it through ResultService. The request is added to
	 * requests after execute so that a failing request can cancel the others. The user id is 0
	 * when isLoggedIn is false, and the disease id comes from the list pick or from
	 * uploadClickListener.
	 */
	private void submitQuestion() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		String title = titleEdit.getText().toString().trim();
		String content = richEdit.getContent();
		params.add(new BasicNameValuePair("askTitle", title));
		params.add(new BasicNameValuePair("askContent", content));
		if (isLoggedIn) {
			params.add(new BasicNameValuePair("userId", String.valueOf(PKMApplication
					.getCurrentUserId())));
		} else {
			params.add(new BasicNameValuePair("userId", String.valueOf("0")));
		}
		// Joins the voice paths and then the image paths with '#' and removes the trailing
		// separator. For example, voice v and images a and b give "v#a#b#", which is sent as
		// "v#a#b"; with no media an empty string is sent.
		StringBuilder imgOrVoices = new StringBuilder();
		if (voiceUrls != null) {
			for (String voieUrl : voiceUrls) {
				imgOrVoices.append(voieUrl);
				imgOrVoices.append("#");
			}
		}
		if (imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				imgOrVoices.append(imageUrls.get(i));
				imgOrVoices.append("#");
			}
		}
		// The check is on length greater than 1, so a single '#' left by one empty path is sent
		// unchanged.
		if (imgOrVoices.length() > 1) {
			params.add(new BasicNameValuePair("askImgOrVoice", imgOrVoices
					.substring(0, imgOrVoices.length() - 1)));
		} else {
			params.add(new BasicNameValuePair("askImgOrVoice", imgOrVoices
					.toString()));
		}
		params.add(new BasicNameValuePair("diseaseId", String.valueOf(disease
				.getDiseaseId())));

		askRequest = new ResultService(new BaseService.ServiceCallback() {

			@Override
			public void onError() {
				BaseActivity.dismissLoading();
				// This request is removed first, so only the other outstanding requests are
				// cancelled.
				requests.remove(askRequest);
				for (int i = 0; i < requests.size(); i++) {
					NetworkRequestManager.requireInstance().cancelRequest(
							requests.get(i).getResponseData());
				}
			}

			@Override
			public void onSuccess(Object result) {

				ResultDataBean bean = (ResultDataBean) result;
				BaseActivity.dismissLoading();
				Log.d(tag, "返回码：" + bean.getReturn_code());
				// Only return code 0 counts as success. For any other code the loading view is
				// dismissed and the screen stays open with no message.
				if (bean.getReturn_code() == 0) {
					android.os.Message msg = new android.os.Message();
					msg.what = 8;
					messageHandler.sendMessage(msg);
					AddDiaryActivity.this.setResult(RESULT_OK);
					AddDiaryActivity.this.finish();
				}
			}
		}, "ask/ask_addAsk", NetworkRequest.HttpMethod.POST, params);
		askRequest.execute();
		requests.add(askRequest);

	}

	/**
	 * Thread-based post submit. It reports through messageHandler codes 6, 7, 8 and 9 instead of
	 * toasting directly.
	 */
	private void submitPostThread(final boolean isAuthorityPost) {
		// The length check runs on the caller's thread; the form is built and sent on a new
		// thread.
		if (richEdit.getText().toString().length() > 5000) {
			PKMApplication.showToast("字数不能大于5000", AddDiaryActivity.this);
		} else {
			new Thread() {
				@Override
				public void run() {

					String httpUrl = ServerConfig.httpBaseUrl
							+ "/post/post_addPost";
					String postTitle = titleEdit.getText().toString();
					String postContent = richEdit.getContent();
					String postBegin = richEdit.getText().toString();
					// postBegin is computed the same way as the diary preview, but it is never put
					// in the form.
					if (richEdit.getText().toString().length() >= 20) {
						postBegin = postBegin.substring(0, 20);
					}
					if (postContent.equals("")) {
						richEdit.requestFocus();
						android.os.Message msg = new android.os.Message();
						msg.what = 6;
						messageHandler.sendMessage(msg);
					} else {
						if (!postTitle.equals("")) {
							// The form sends isAuthority as 1 for an authority post and 0 for a
							// normal one.
							if (!isAuthorityPost) {
								authorityValue = 0;

							} else {
								authorityValue = 1;
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("postUserId",
									new StringBuilder().append(
											PKMApplication.getCurrentUserId())
											.toString()));
							params.add(new BasicNameValuePair("postContent",
									postContent));
							params.add(new BasicNameValuePair("postTitle",
									postTitle));
							params.add(new BasicNameValuePair("postBarId",
									new StringBuilder().append(postBarId)
											.toString()));
							params.add(new BasicNameValuePair("isAuthority",
									new StringBuilder().append(authorityValue)
											.toString()));
							for (int i = 0; i < imageUrls.size(); i++) {
								params.add(new BasicNameValuePair("imageUrls",
										imageUrls.get(i)));
							}
							if (voiceUrls != null) {
								for (String url : voiceUrls) {
									params.add(new BasicNameValuePair(
											"voiceurl", url));
								}
							}

							HttpPost httpRequest = new HttpPost(httpUrl);
							LogUtil.debug(tag, "httpUrl==" + httpUrl);
							HttpClient httpclient = new DefaultHttpClient();
							try {
								httpRequest.setEntity(new UrlEncodedFormEntity(
										params, "utf-8"));
								HttpResponse httpResponse = httpclient
										.execute(httpRequest);

								int serverCode = httpResponse.getStatusLine()
										.getStatusCode();
								if (serverCode == 200) {
									MobclickAgent.onEvent(
											getApplicationContext(), "MakePost");
									for (RecordPlayRelativeLayout audioItem : richEdit
											.getVoiceItem()) {
										audioItem.getmAudioutil().cleanUp(3);
									}
									// Only a normal post returns the built Post to the caller in
									// the result Intent under "postinfo_flag". An authority post
									// finishes with no result set here.
									if (!isAuthorityPost) {
										Post postInfo = new Post();
										postInfo.setUserId(PKMApplication
												.getCurrentUserId());
										postInfo.setPostContent(postContent);
										postInfo.setPostTitle(postTitle);
										postInfo.setPostsBarId(postBarId);
										postInfo.setIsAuthority(authorityValue);
										postInfo.setImageUrls(imageUrls);
										if (voiceUrls != null
												&& voiceUrls.size() > 0) {
											postInfo.setVoiceUrl(voiceUrls.get(0));
										}
										Intent intent = new Intent();
										intent.putExtra(
												"postinfo_flag",
												postInfo);
										AddDiaryActivity.this.setResult(
												RESULT_OK, intent);
									}
									android.os.Message msg = new android.os.Message();
									msg.what = 8;
									messageHandler.sendMessage(msg);
									AddDiaryActivity.this.finish();
								} else {
									android.os.Message msg = new android.os.Message();
									msg.what = 9;
									messageHandler.sendMessage(msg);

								}
							} catch (Exception e) {
								android.os.Message msg = new android.os.Message();
								msg.what = 9;
								messageHandler.sendMessage(msg);
							} finally {
								httpclient.getConnectionManager().shutdown();
							}
						} else {
							titleEdit.requestFocus();
							richEdit.requestFocus();
							android.os.Message msg = new android.os.Message();
							msg.what = 7;
							messageHandler.sendMessage(msg);
						}
					}

				};
			}.start();
		}

	}

	/**
	 * Main-thread variant of the post submit. It checks content and then title, sends the same
	 * fields through ResultService, and tracks the request in the base class's pending list so a
	 * dismiss can cancel it. The entry is removed again on both success and error.
	 */
	public void submitPostRequest(final boolean isAuthorityPost) {
		final String postTitle = titleEdit.getText().toString();
		final String postContent = richEdit.getContent();
		if (postContent.equals("")) {
			richEdit.requestFocus();
			PKMApplication.showToast("贴子内容不能为空", AddDiaryActivity.this);
		} else {
			if (!postTitle.equals("")) {
				if (!isAuthorityPost) {
					authorityValue = 0;
				} else {
					authorityValue = 1;
				}
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("postUserId", String.valueOf(PKMApplication
						.getCurrentUserId())));
				params.add(new BasicNameValuePair("postContent", postContent));
				params.add(new BasicNameValuePair("postTitle", postTitle));
				params.add(new BasicNameValuePair("postBarId", String
						.valueOf(postBarId)));
				params.add(new BasicNameValuePair("isAuthority", String
						.valueOf(authorityValue)));
				for (int i = 0; i < imageUrls.size(); i++) {
					params.add(new BasicNameValuePair("imageUrls", imageUrls
							.get(i)));
				}
				if (voiceUrls != null) {
					for (String url : voiceUrls) {
						params.add(new BasicNameValuePair("voiceurl", url));
					}
				}

				postRequest = new ResultService(new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						loadingDialog.dismiss();
						getPendingRequests().remove(postRequest);

					}

					@Override
					public void onSuccess(Object result) {
						getPendingRequests().remove(postRequest);
						ResultDataBean bean = (ResultDataBean) result;
						// A non-zero return code shows the server's message in an error dialog and
						// keeps the screen open. In both cases the loading dialog is then
						// dismissed.
						if (bean.getReturn_code() == 0) {
							for (RecordPlayRelativeLayout audioItem : richEdit
									.getVoiceItem()) {
								audioItem.getmAudioutil().cleanUp(3);
							}
							if (!isAuthorityPost) {
								Post postInfo = new Post();
								postInfo.setUserId(PKMApplication
										.getCurrentUserId());
								postInfo.setPostContent(postContent);
								postInfo.setPostTitle(postTitle);
								postInfo.setPostsBarId(postBarId);
								postInfo.setIsAuthority(authorityValue);
								postInfo.setImageUrls(imageUrls);
								if (voiceUrls != null && voiceUrls.size() > 0) {
									postInfo.setVoiceUrl(voiceUrls.get(0));
								}
								Intent intent = new Intent();
								intent.putExtra(
										"postinfo_flag",
										postInfo);
								AddDiaryActivity.this.setResult(RESULT_OK,
										intent);
							}
							AddDiaryActivity.this.finish();
						} else {
							PKMApplication.showErrorDialog(
									AddDiaryActivity.this,
									bean.getReturn_message());
						}
						loadingDialog.dismiss();
					}
				}, "/post/post_addPost", NetworkRequest.HttpMethod.POST, params);
				postRequest.execute();
				getPendingRequests().add(postRequest);
			} else {
				titleEdit.requestFocus();
				PKMApplication.showToast("贴子标题不能为空", AddDiaryActivity.this);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the player shared by RecordPlayRelativeLayout. It is looked up on the first stop
		// and kept for later stops.
		if (mediaPlayer == null) {
			mediaPlayer = RecordPlayRelativeLayout.getMediaPlayer();
		}
		mediaPlayer.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes the compressed copies still on disk and recycles the editor's image bitmaps,
		// skipping any that are already recycled.
		for (int i = 0; i < imagePaths.size(); i++) {
			deleteImageFile(imagePaths.get(i));
		}
		List<ImageViewforEditText> imageViews = richEdit.getImageItems();
		for (int i = 0; i < imageViews.size(); i++) {
			if (imageViews.get(i).getMbitmap() != null
					&& !imageViews.get(i).getMbitmap().isRecycled()) {
				imageViews.get(i).getMbitmap().recycle();
			}
		}
	}

	/**
	 * Prepares and starts the upload chain on a background thread. It clears the server path
	 * lists, deletes compressed copies left from an earlier try, and writes a new small_ copy of
	 * each editor image. It then queues the voice recorders and uploads the first file; with no
	 * media it submits at once. Any compression failure posts 1366 and stops.
	 */
	private void uploadMedia() {
		imageUrls.clear();
		voiceUrls.clear();
		isUploading = true;
		new Thread(new Runnable() {
			private int count;

			@Override
			public void run() {
				for (int i = 0; i < imagePaths.size(); i++) {
					deleteImageFile(imagePaths.get(i));
					if (!isUploading) {
						return;
					}
				}
				// audioItems is cleared and refilled on each attempt, so a retry after a failure
				// starts from the full list of editor items.
				imagePaths.clear();
				audioItems.clear();
				new File(diaryImageDirectory).mkdirs();
				List<ImageViewforEditText> imageViews = richEdit
						.getImageItems();
				for (int i = 0; i < imageViews.size(); i++) {
					if (!isUploading) {
						return;
					}
					String path = imageViews.get(i).getmImageUrl();
					try {
						Bitmap smallBitmap = BitmapUtil.getSmallBitmap(path);
						// The copy takes the last path segment with a small_ prefix, written into
						// diaryImageDirectory. For example, /sdcard/DCIM/a.jpg becomes
						// <dir>/small_a.jpg.
						String split[] = path.split(File.separator);
						split[split.length - 1] = "small_"+split[split.length - 1];
						FileOutputStream fos = new FileOutputStream(new File(
								diaryImageDirectory,
								split[split.length - 1]));
						try {
							// A false return from compress is turned into an IOException so it
							// takes the same 1366 path as a write error.
							if (!smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									fos)) {
								throw new IOException("compress");
							}
						} finally {
							fos.close();
						}
						String samll_path = new StringBuilder(diaryImageDirectory)
								.append(split[split.length - 1]).toString();
						LogUtil.debug(tag, "samll_path="+samll_path);
						imagePaths.add(samll_path);
						smallBitmap.recycle();
					} catch (IOException e) {
						e.printStackTrace();
						uploadHandler.obtainMessage(1366).sendToTarget();
						return;
					}

				}

				for (RecordPlayRelativeLayout audioItem : richEdit
						.getVoiceItem()) {
					audioItems.add(audioItem.getmAudioutil());
				}
				String url;
				// Questions use a different upload endpoint. Only this URL starts with a slash
				// after the base URL.
				if (!isQuestion) {
					url = ServerConfig.httpBaseUrl + "file/file_doUpload";
				} else {
					url = ServerConfig.httpBaseUrl + "/file/file_uploadFile";
				}

				// Images are uploaded before the voice clip. uploadFile moves on to the next item
				// itself after each success.
				if (imagePaths.size() > 0) {
					uploadFile(url, imagePaths.get(0), true);
				} else if (audioItems != null && audioItems.size() > 0) {
					uploadFile(url, audioItems.get(0).getFilePath(2),
							false);
				} else {
					if (isCreatePost) {
						if (isQuestion) {
							submitQuestion();
						} else {
							submitPostThread(isAuthorityPost);
						}
					} else {
						submitDiary();
					}
				}
			};
		}).start();
	}

	/**
	 * Uploads one file as multipart "file" plus its "fileName", the last path segment. On success
	 * it records the returned server path, removes the head of the right queue and calls itself
	 * for the next item, so uploads run one after another. For example, two images and a voice
	 * clip go image 1, image 2, voice, then the submit. A null path returns with no message, and a
	 * missing file or any exception posts 1366.
	 */
	public void uploadFile(final String url, String actualPath, final boolean isImage) {

		LogUtil.debug(tag, url);
		String path = null;
		if (actualPath != null) {
			path = new StringBuilder(actualPath).toString();
		} else {
			return;
		}
		LogUtil.debug(tag, path);
		// A single client is reused with a 20000 ms timeout. Requests are tagged with this
		// activity so onDismiss can cancel them together.
		if (uploadClient == null) {
			uploadClient = new AsyncHttpClient();
			uploadClient.setTimeout(20000);
		}
		RequestParams params = new RequestParams();
		try {
			File file = new File(path);
			if (file.exists()) {
				String split[] = path.split(File.separator);
				String name = split[split.length - 1];
				params.put("file", file);
				params.put("fileName", name);
				uploadClient.post(this, url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						// Each callback does nothing once isUploading is false, so responses that
						// arrive after the dialog is dismissed neither continue the chain nor show
						// errors.
						if (isUploading) {
							super.onStart();
							LogUtil.debug(tag, "开始上传");
						}
					}

					@Override
					@Deprecated
					public void onSuccess(String response) {
						if (isUploading) {
							super.onSuccess(response);
							LogUtil.debug(tag, "上传成功");
							Gson gson = new Gson();
							ResultDataBean bean = gson.fromJson(response,
									ResultDataBean.class);
							// isImage decides which queue lost its head. Image uploads always take
							// the first entry, so imageUrls keeps the order of the editor images.
							if (bean.getReturn_code() == 0) {
								if (isImage) {
									imageUrls.add(bean.getFilePath());
									smallImagePaths.add(imagePaths.get(0));
									imagePaths.remove(0);
								} else {
									voiceUrls.add(bean.getFilePath());
									audioItems.remove(0);
								}
								if (imagePaths.size() > 0) {
									uploadFile(url, imagePaths.get(0), true);
								} else if (audioItems != null
										&& audioItems.size() > 0) {
									uploadFile(
											url,
											audioItems.get(0).getFilePath(2),
											false);
								} else {
									// After the last upload the compressed copies are deleted and
									// the form is submitted in the mode chosen when the screen
									// opened.
									for (int i = 0; i < smallImagePaths
											.size(); i++) {
										deleteImageFile(smallImagePaths.get(i));
									}
									smallImagePaths.clear();
									if (isUploading) {
										if (isCreatePost) {
											if (isQuestion) {
												submitQuestion();
											} else {
												submitPostThread(isAuthorityPost);
											}
										} else {
											submitDiary();
										}
									}
								}
							} else {
								// 1366 means the file could not be written or the server rejected it. It is handled in
								// handleMessage on the main thread.
								uploadHandler.obtainMessage(1366)
										.sendToTarget();
							}
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						if (isUploading) {
							super.onFailure(error);
							LogUtil.debug(tag, "上传失败");
							// 1377 marks a transport failure and shows the network message, while
							// 1366 shows the upload-failed message.
							uploadHandler.obtainMessage(1377).sendToTarget();
						}
					}

				});

			} else {
				uploadHandler.obtainMessage(1366).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			uploadHandler.obtainMessage(1366).sendToTarget();
		}
	}

	@SuppressLint("NewApi")
	public int getBitmapByteCount(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= 19) {
			return bitmap.getAllocationByteCount();
		} else if (Build.VERSION.SDK_INT >= 12) {
			return bitmap.getByteCount();
		} else {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	}

	/**
	 * Deletes the file only if it exists and ignores the result of delete.
	 */
	private void deleteImageFile(String deleteImagePath) {
		LogUtil.debug(tag, "deleteImagePath=" + deleteImagePath);
		File deleteFile = new File(deleteImagePath);
		if (deleteFile.exists()) {
			LogUtil.debug(tag, "file.delete");
			deleteFile.delete();
		}
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		LogUtil.debug(tag, "Dismiss");
		isUploading = false;
		for (int i = 0; i < smallImagePaths.size(); i++) {
			deleteImageFile(smallImagePaths.get(i));
		}
		smallImagePaths.clear();
		if (uploadClient != null) {
			uploadClient.cancelRequests(this, true);
		}
		cancelRequests();

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Gives the window first chance at every touch and falls back to the normal dispatch only
		// when the window does not consume it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);

	}

	public TextView getTextSizeView() {
		return textSizeView;
	}

	public void setTextSizeView(TextView textSizeView) {
		this.textSizeView = textSizeView;
	}

	public TextView getMaxTextSizeView() {
		return maxTextSizeView;
	}

	public void setMaxTextSizeView(TextView maxTextSizeView) {
		this.maxTextSizeView = maxTextSizeView;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.postanddiary_content:
			LogUtil.debug(tag, "postanddiary_content onclick");
			int index = richEdit.getChildCount();

			if (index > 0
					&& !(richEdit.getChildAt(index - 1) instanceof EditText)) {
				EditText editText = new EditText(this);
				richEdit.addEditText(editText);

			} else if (index > 0) {
				EditText editText = (EditText) richEdit.getChildAt(index - 1);
				editText.setSelection(editText.length());
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1366) {
			loadingDialog.dismiss();
			PKMApplication.showErrorDialog(AddDiaryActivity.this, "上传失败");
		} else if (msg.what == 1377) {
			loadingDialog.dismiss();
			PKMApplication.showErrorDialog(AddDiaryActivity.this, "网络不给力");
		}
		return false;
	}
	/**
	 * Other choice in the no-disease dialog; it opens disease search and leaves this screen in
	 * place.
	 */
	public DialogInterface.OnClickListener searchDiseaseListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent();
			intent.setClass(AddDiaryActivity.this, SearchDiseaseActivity.class);
			startActivity(intent);
		}
	};
	
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(tag);
        MobclickAgent.onResume(this);
        // Any stored user row with id 0 counts as not logged in. This value is checked again on
        // every resume.
        if (UserInfoDao.getInstance(this.getApplicationContext())
				.queryByUserId(0).size() > 0) {
			isLoggedIn = false;
		} else {
			isLoggedIn = true;
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tag);
        MobclickAgent.onPause(this);
    }
}
