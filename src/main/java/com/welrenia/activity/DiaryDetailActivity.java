/*
 * Shows one diary fetched from the server by id, rebuilding its text, images and voice players as
 * views stacked in a vertical layout. It also lets the owner change who may view the diary or
 * republish it as a post in a chosen post bar. initData prepares the views and starts loadDiary,
 * whose success callback stores the diary that the publish, share and player code read afterwards.
 * The diary text carries markers: "##0" marks where a voice player goes and "#n" marks where the
 * n-th image goes. The fields contentParts, currentContent and imageIndex carry the parsing state
 * between that callback and addContentPart, and sharing goes either straight to WeChat or through
 * ShareActivity.
 */
package com.welrenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Diary;
import com.welrenia.bean.PostBar;
import com.welrenia.util.BitmapUtils;
import com.welrenia.util.DateUtils;
import com.welrenia.view.AddTitleDialog;
import com.welrenia.view.ChoosePostBarDialog;
import com.welrenia.view.CustomNetWorkImage;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.ShareDialog;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.network.NetworkRequestManager;
import com.welrenia.web.network.ServerConfig;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DiaryDetailActivity extends BaseActivity implements
		AddTitleDialog.OnConfirmListener, ShareDialog.ShareListener {
	/**
	 * Bundle keys under which onWeiboClick hands the title, link and description to ShareActivity.
	 */
	public static final String URL_EXTRA = "url";
	public static final String TITLE_EXTRA = "title";
	public static final String DESC_EXTRA = "desc";
	private IWXAPI wxApi;
	private IWeiboShareAPI weiboApi;
	private Bitmap logoBitmap;

	private PKMApplication app;
	private RecordPlayRelativeLayout recordLayout;
	/**
	 * Every player added by addRecordPlayer is kept here so onPause can stop each one;
	 * recordLayout only points at the newest.
	 */
	private List<RecordPlayRelativeLayout> recordLayouts = new ArrayList<RecordPlayRelativeLayout>();
	private int diaryId;// 日记ID
	private boolean isOwner;// 标记是否为拥有者
	private TopBar topBar;// 顶部标题栏
	/**
	 * Request code that ties the SelectAuthorityActivity result back to onActivityResult.
	 */
	private final static int REQUEST_SELECT_AUTHORITY = 1003;

	private final String TAG = "DiaryDetailActivity";

	private PostBar selectedPostBar;

	/**
	 * Diary text split at the "##0" voice markers; each part is rendered in turn, with a player
	 * between neighbouring parts.
	 */
	private String[] contentParts;
	private TextView dateTextView = null;
	private LinearLayout photoLayout = null;
	private int imageWidth;
	/**
	 * Text of the current part still waiting to be rendered; addContentPart consumes it piece by
	 * piece and sets it to "" once nothing is left.
	 */
	private String currentContent;

	private ResultService request = null;
	private Diary diary = null;
	/**
	 * Viewing permission code shown by updateAuthorityText; set from the loaded diary and replaced
	 * by the value SelectAuthorityActivity returns.
	 */
	private int diaryPermission = 0;
	private ImageLoader imageLoader;
	private TextView authorityTextView = null;
	private String[] authorityTitles;
	private AddTitleDialog addTitleDialog = null;
	private LinearLayout authorityLayout = null;

	/**
	 * Number of the next image marker to look for. It is not reset between parts, so markers count
	 * up across the whole diary, e.g. "#0" in the first part and "#1" in the second.
	 */
	private int imageIndex = 0;

	private ChoosePostBarDialog postBarDialog;
	/**
	 * Rows of the post bar dialog; the item click reads this list by position, so it must stay in
	 * the same order as the list passed to updatePostBars.
	 */
	private List<PostBar> postBars = new ArrayList<PostBar>();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat API object is created and registered here, before shareWebpage can call
		// sendReq on it.
		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		logoBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.patonline);
	}

	@Override
	protected void onStart() {
		PKMApplication pkmApplication = (PKMApplication) getApplication();
		pkmApplication.addActivity(this);
		super.onStart();
	}

	@Override
	public void initData() {
		addContentLayout(R.layout.activity_diarydetail);
		app = (PKMApplication) getApplication();
		// A missing extra leaves the id at -1, which is still sent to the server as is.
		diaryId = getIntent().getIntExtra("diary_id", -1);

		isOwner = getIntent().getBooleanExtra("is_owner", false);

		topBar = getTopBar();
		topBar.getTitleTextView().setText("");
		topBar.getRight1TextView().setVisibility(View.VISIBLE);
		topBar.getRight1TextView().setText(R.string.share);
		topBar.getRight2TextView().setText(R.string.publish);
		topBar.getRight2TextView().setBackgroundResource(
				R.color.eyeiconblue);
		topBar.getRight2TextView().setTextColor(Color.WHITE);
		// The publish button starts invisible and the permission row gone; only the owner branch
		// below shows them.
		topBar.getRight2TextView().setVisibility(View.INVISIBLE);

		dateTextView = (TextView) findContentView(R.id.diarydetail_date_TextView);
		photoLayout = (LinearLayout) findContentView(R.id.diarydetail_photolayout);
		authorityTextView = (TextView) findContentView(R.id.authority_text);
		authorityTitles = getResources().getStringArray(
				R.array.watchauthority_title);
		authorityLayout = (LinearLayout) findContentView(R.id.diarydetail_setauthority);
		authorityLayout.setVisibility(View.GONE);

		float diaryDetailGrid = getResources().getDimension(
				R.dimen.margin_normal);
		float diaryDetailImage = getResources().getDimension(
				R.dimen.margin_small);

		// Width that lets four images with three small gaps fit between two normal margins; for a
		// 1080 pixel screen with margins of 30 and gaps of 10 this gives (1080 - 60 - 30) / 4 =
		// 247.
		imageWidth = (int) ((app.getScreenWidth() - 2 * diaryDetailGrid - 3 * diaryDetailImage) / 4);

		addTitleDialog = new AddTitleDialog(DiaryDetailActivity.this);
		postBarDialog = new ChoosePostBarDialog(DiaryDetailActivity.this);

		authorityLayout.setOnClickListener(this);

		imageLoader = NetworkRequestManager.requireInstance().getImageLoader();

		if (isOwner) {
			topBar.getRight2TextView().setVisibility(View.VISIBLE);
			authorityLayout.setVisibility(View.VISIBLE);
		}
		// The progress bar stays up until the load callback hides it, on success or on error.
		showProgressBar();
		loadDiary();
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		// The dialog calls back this activity through the ShareListener methods further down.
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.setListener(this);
		shareDialog.show();

	}

	@Override
	public void onRight2Click() {
		super.onRight2Click();
		// The post bar list loads asynchronously, so the dialog may show the previous rows until
		// the callback passes the new ones to updatePostBars.
		loadPostBars(PKMApplication.getCurrentUserId());
		postBarDialog.show();
		// Clears any title typed for an earlier publish before the title dialog can appear again.
		addTitleDialog.getTitleEditText().setText("");
		postBarDialog.getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						postBarDialog.dismiss();
						addTitleDialog.show();

						// position indexes postBars, whose first row is always the fixed entry
						// that loadPostBars puts ahead of the server's list.
						selectedPostBar = postBars.get(position);
					}
				});
		// Confirming the title dialog calls onConfirm, which reads the selectedPostBar set by the
		// item click above.
		addTitleDialog.setListener(this);
	}

	@Override
	public void onConfirm() {
		// Submits the diary as a post. It does nothing until the diary is loaded, and needs a post bar
		// to have been picked, because it is dereferenced before the title check.
		if (diary == null) {
			return;
		}
		String diaryTitle = addTitleDialog.getTitleEditText().getText()
				.toString().trim();
		Log.d("diary的内容:", diary.getDiaryContent());
		Log.d("postbar的名称:", selectedPostBar.getPostBarName());
		Log.d("title的内容:", diaryTitle);
		// The title is trimmed, so one made only of spaces counts as empty; the dialog then stays
		// open and a toast is shown.
		if (!TextUtils.isEmpty(diaryTitle)) {
			addTitleDialog.dismiss();
			addPost(PKMApplication.getCurrentUserId(), diaryTitle,
					diary.getDiaryContent(), selectedPostBar.getPostBarId(), 0,
					diary.getImageUrls(), diary.getVoiceUrl());
		} else {
			PKMApplication.showToast("标题不能为空", getApplicationContext());
		}
	}

	private void loadDiary() {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("diaryId", diaryId + ""));
		nameValuePairs.add(new BasicNameValuePair("userId", PKMApplication
				.getCurrentUserId() + ""));

		request = new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object result) {
				// The finished request is dropped from the pending list that the base activity
				// keeps.
				getPendingRequests().remove(request);
				hideProgressBar();

				ResultDataBean resultBean = (ResultDataBean) result;
				// A return code of 0 means success; any other code shows the server's message in
				// an error dialog.
				if (resultBean.getReturn_code() == 0) {
					diary = resultBean.getDiary();
					postBarDialog.setDiary(diary);

					imageIndex = 0;
					if (diary != null) {
						dateTextView.setText(DateUtils.replaceTimeSeparator(diary
								.getDiaryDate()));
						// Only with a voice file is the text split at "##0"; without one the whole
						// text is a single part and no player is added anywhere.
						if (null != diary.getVoiceUrl())// 有声音字段
						{
							splitContent(diary.getDiaryContent());

						} else {
							contentParts = new String[] { diary.getDiaryContent() };
						}

						List<String> imageUrls = new ArrayList<String>();
						if (diary.getImageUrls() != null) {
							imageUrls = diary.getImageUrls();
						}
						if (null != diary.getVoiceUrl()) {
							Log.d(TAG, "有声音字段！");
							// splitContent drops the empty part before a leading "##0", so the
							// loop never places that player; it is added here first.
							if (diary.getDiaryContent().indexOf("##0") == 0) {
								Log.d(TAG, "第一个加声音的地方！");
								addRecordPlayer(photoLayout);
							}
						}
						// Worked example with a voice file, text "#0hi##0bye#1" and images u0, u1:
						// the parts are "#0hi" and "bye#1"; the first yields image u0 then text
						// "hi", a player follows, and the second yields text "bye" then image u1.
						for (int index = 0; index < contentParts.length; index++) {
							currentContent = contentParts[index];
							// An empty part, as between two adjacent "##0" markers, stops the
							// loop, so no later part is shown.
							if (currentContent.equals(""))
								break;
							Log.d(TAG, "image size" + imageUrls.size());
							// Each pass offers the next image; imageIndexTemp and imageIndex stay
							// equal because addContentPart either raises imageIndex after placing
							// an image or empties the text, and an empty text ends the pass below.
							for (int imageIndexTemp = imageIndex; imageIndexTemp < imageUrls
									.size(); imageIndexTemp++) {
								addContentPart(photoLayout,
										imageUrls.get(imageIndexTemp),
										imageLoader);
								if (currentContent.equals(""))
									break;
							}
							// Text left after the images run out, or all of it when the diary has
							// no images, becomes one text view.
							if (!currentContent.equals("")) {
								Log.d(TAG, "content !content.equals()"
										+ currentContent);
								photoLayout
										.addView(createTextView(currentContent));
							}
							// A player goes between consecutive parts, because each boundary
							// between them was a "##0" marker.
							if (index != contentParts.length - 1) {
								Log.d(TAG, "第二个加声音的地方");
								addRecordPlayer(photoLayout);
							}

						}
						Log.d(TAG, "##0" + diary.getDiaryContent().length());
						// String.split drops trailing empty strings, so a trailing "##0" yields no
						// extra part and gets no player inside the loop. This check compares the
						// last occurrence, so it adds the player whenever a "##0" is at the end
						// and is not the leading one.
						if (diary.getDiaryContent().lastIndexOf("##0") == diary
								.getDiaryContent().length() - 3
								&& diary.getDiaryContent().lastIndexOf("##0") > 0) {
							Log.d(TAG, "第三个加声音的地方");
							Log.d(TAG, "##0");
							if ((diary.getVoiceUrl() != null)) {
								addRecordPlayer(photoLayout);

							}

						}

						diaryPermission = diary.getDiaryPermissdion();
						updateAuthorityText();
					} else {

						// A successful reply without a diary shows an error whose button closes
						// this screen.
						PKMApplication.showErrorDialogWithListener(DiaryDetailActivity.this,
								"日记不存在", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
					}

				} else {
					PKMApplication.showErrorDialog(DiaryDetailActivity.this,
							resultBean.getReturn_message());
				}
			}

			@Override
			public void onError() {
				// On a network failure the spinner is hidden and the request forgotten; the layout
				// stays empty.
				hideProgressBar();
				getPendingRequests().remove(request);
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "/diary/diary_getDiaryById", NetworkRequest.HttpMethod.POST, nameValuePairs);
		request.execute();
		getPendingRequests().add(request);
	}

	private void showImage(final String imageUrl, ImageLoader imageLoader) {
		NetworkImageView imageView = new NetworkImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		imageView.setImageUrl(imageUrl, imageLoader);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DiaryDetailActivity.this,
						ViewPictureActivity.class);
				intent.putExtra("UserIcon", imageUrl);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// recordLayout is non-null once any player was added, and then every player in
		// recordLayouts is stopped.
		if (recordLayout != null)// 当有声音字段时，停止播放录音文件
		{
			for (RecordPlayRelativeLayout layout : recordLayouts) {
				layout.stopPlayback();
			}
		}
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	private NetworkImageView createImageView(ImageLoader imageLoader,
			final String imageUrl) {
		CustomNetWorkImage imageView = new CustomNetWorkImage(this);
		// The explicit get with a no_picture listener and the setImageUrl call below both load the
		// same url into this view.
		ImageLoader.ImageListener defaultParams = ImageLoader.getImageListener(imageView,
				R.drawable.no_picture, R.drawable.no_picture);
		imageLoader.get(imageUrl, defaultParams);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = (int) getResources().getDimension(
				R.dimen.margin_normal);

		imageView.setLayoutParams(layoutParams);
		imageView.setDefaultImageResId(R.drawable.defaultpic);
		imageView.setImageUrl(imageUrl, imageLoader);
		imageView.setErrorImageResId(R.drawable.defaultpic);
		// Tapping an image opens ViewPictureActivity with its url under the "UserIcon" key.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DiaryDetailActivity.this,
						ViewPictureActivity.class);
				intent.putExtra("UserIcon", imageUrl);
				startActivity(intent);
			}
		});
		return imageView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		/* 设置权限的点击事件 */
		case R.id.diarydetail_setauthority: {
			Intent intent = new Intent();
			// SelectAuthorityActivity gets the diary id and the current permission; its answer
			// comes back under the same "authorityforres" key in onActivityResult.
			intent.putExtra("diary_id", diaryId);
			intent.putExtra("authorityforres", diaryPermission);
			Log.d(TAG, diaryPermission + "");
			intent.setClass(DiaryDetailActivity.this,
					SelectAuthorityActivity.class);
			startActivityForResult(intent, REQUEST_SELECT_AUTHORITY);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results other than RESULT_OK leave the permission as it was; an OK result without the
		// extra resets it to 0.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECT_AUTHORITY: {
				diaryPermission = intent.getIntExtra("authorityforres", 0);
				updateAuthorityText();
				break;
			}
			}
		}
	}

	// 更新权限显示
	private void updateAuthorityText() {
		// Permission codes map to entries of the watchauthority_title array out of order: 0 to
		// entry 0, 1 to entry 3, 3 to entry 2, and any other code, such as 2, to entry 1.
		switch (diaryPermission) {
		case 0: {
			authorityTextView
					.setText(authorityTitles[0]);
			break;
		}
		case 1: {
			authorityTextView
					.setText(authorityTitles[3]);
			break;
		}
		case 3: {
			authorityTextView
					.setText(authorityTitles[2]);
			break;
		}
		default: {
			authorityTextView
					.setText(authorityTitles[1]);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	private void loadPostBars(int userId) {
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", String
				.valueOf(userId)));

		new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object result) {
				ResultDataBean resultBean = (ResultDataBean) result;
				if (resultBean.getReturn_code() == 0) {
					List<PostBar> postBarParts = resultBean.getPostBarList();
					// The old rows are cleared only on a successful reply, so a failed load keeps
					// the previous list.
					postBars.clear();
					PostBar postBarTemp = new PostBar();
					// A fixed post bar with this id is always put first, ahead of the bars the
					// server returns.
					postBarTemp.setPostBarId(7891);
					postBarTemp.setPostBarName("交流广场");
					postBars.add(postBarTemp);
					for (PostBar partPostBar : postBarParts)
						postBars.add(partPostBar);

					postBarDialog.updatePostBars(postBars);
				}
			}

			@Override
			public void onError() {
				PKMApplication.showToast("网络连接异常！", getApplicationContext());
			}
		}, "/post/post_getPostBarList", NetworkRequest.HttpMethod.POST, nameValuePairs)
				.execute();
	}

	private void addPost(int userId, String diaryTitle, String diaryContent,
			int postBarId, int isAuthority, List<String> imageUrls,
			String voiceUrl) {
		// The diary's own text, images and voice url are sent unchanged, markers included, so the
		// post carries the same layout codes.
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs
				.add(new BasicNameValuePair("postUserId", String.valueOf(userId)));
		nameValuePairs.add(new BasicNameValuePair("postTitle", diaryTitle));
		nameValuePairs.add(new BasicNameValuePair("postContent", diaryContent));
		nameValuePairs.add(new BasicNameValuePair("postBarId", String
				.valueOf(postBarId)));
		nameValuePairs.add(new BasicNameValuePair("isAuthority", String
				.valueOf(isAuthority)));
		// a diary without images has no image list
		if (imageUrls != null) {
			for (String url : imageUrls) {
				// Each image url is sent as another "imageUrls" field, so the server gets a
				// repeated key rather than one joined value.
				nameValuePairs.add(new BasicNameValuePair("imageUrls", url));
			}
		}
		nameValuePairs.add(new BasicNameValuePair("voiceurl", voiceUrl));
		new ResultService(new BaseService.ServiceCallback() {
			@Override
			public void onSuccess(Object result) {
				ResultDataBean resultBean = (ResultDataBean) result;
				// Both outcomes end in a toast; nothing on this screen changes after publishing.
				if (resultBean.getReturn_code() == 0) {
					PKMApplication.showToast("发表成功!",
							DiaryDetailActivity.this.getApplicationContext());
				} else {
					PKMApplication.showToast(resultBean.getReturn_message(),
							DiaryDetailActivity.this.getApplicationContext());
				}
			}

			@Override
			public void onError() {
				PKMApplication.showToast("网络连接异常！",
						DiaryDetailActivity.this.getApplicationContext());
			}
		}, "/post/post_addPost", NetworkRequest.HttpMethod.POST, nameValuePairs).execute();
	}

	/**
	 * When content starts with "##0", the empty part before that marker is dropped.
	 */
	private void splitContent(String content) {
		// e.g. "##0a##0b" splits into "", "a" and "b", and the copy keeps "a" and "b"; a trailing
		// marker leaves no empty part because split drops trailing empty strings.
		contentParts = content.split("##0");
		if (contentParts.length > 0 && contentParts[0].equals("")) {
			contentParts = Arrays.copyOfRange(contentParts, 1, contentParts.length);

		}
	}

	private void addRecordPlayer(LinearLayout diarypostLinearLayout) {
		// Each call creates a new player for the same voice file, so every "##0" position plays
		// the same recording.
		recordLayout = new RecordPlayRelativeLayout(DiaryDetailActivity.this);
		LayoutParams thelayoutparams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thelayoutparams.bottomMargin = (int) getResources().getDimension(
				R.dimen.margin_normal);
		recordLayout.setLayoutParams(thelayoutparams);
		recordLayout.setMicPath(diary.getVoiceUrl());
		diarypostLinearLayout.addView(recordLayout);
		recordLayouts.add(recordLayout);
	}

	private TextView createTextView(String contentPart) {
		TextView contentTextView = new TextView(this);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		layoutParams.bottomMargin = (int) getResources().getDimension(
				R.dimen.margin_normal);
		contentTextView.setLayoutParams(layoutParams);
		contentTextView.setTextSize(16);
		contentTextView.setTextColor(Color.BLACK);
		contentTextView.setText(contentPart);
		contentTextView.setTextIsSelectable(true);
		return contentTextView;
	}

	private void addContentPart(final LinearLayout photoLayout,
			final String imageUrl, ImageLoader imageLoader) {
		// Three cases by where the marker of imageIndex sits: at the start of the text, absent, or
		// later in it.
		if (currentContent.indexOf("#" + imageIndex) == 0) {
			photoLayout.addView(createImageView(imageLoader, imageUrl));
			String[] strings = currentContent.split("#" + imageIndex);
			// e.g. "#0abc" splits into "" and "abc", leaving "abc" to render; "#0" alone splits
			// into an empty array, so the text is used up.
			if (strings.length > 0) {
				currentContent = strings[1];
			} else
				currentContent = "";
			imageIndex += 1;
		} else if (currentContent.indexOf("#" + imageIndex) == -1) {
			Log.d(TAG, "no image content" + currentContent);
			photoLayout.addView(createTextView(currentContent));
			currentContent = "";
		} else {
			// The marker sits at the very end of the text. The check subtracts the marker length
			// from the text length. For example, in "abc#1" the marker is found at 3, which is 5
			// minus 2.
			if (currentContent.length() > 2
					&& currentContent.indexOf("#" + imageIndex) == currentContent
							.length() - ("#" + imageIndex).length()) {
				String[] strings = currentContent.split("#" + imageIndex);
				Log.d(TAG, "content" + strings[0]);
				photoLayout.addView(createTextView(strings[0]));
				photoLayout.addView(createImageView(imageLoader, imageUrl));
				currentContent = "";
				imageIndex += 1;
			} else {

				// Marker in the middle, e.g. "ab#0cd" gives "ab" as text, then the image, and "cd"
				// stays for the next pass.
				String[] strings = currentContent.split("#" + imageIndex);
				Log.d(TAG, "strings[0]" + strings[0]);
				Log.d(TAG, "content" + strings[0]);
				photoLayout.addView(createTextView(strings[0]));
				photoLayout.addView(createImageView(imageLoader, imageUrl));

				currentContent = strings[1];
				imageIndex += 1;
			}
		}
	}

	@Override
	public void onWeChatFriendClick() {
		shareWebpage(true);
	}

	@Override
	public void onWeChatTimelineClick() {
		shareWebpage(false);
	}

	@Override
	public void onQqClick() {
	}

	@Override
	public void onQqZoneClick() {
	}

	@Override
	public void onQqBlogClick() {

	}

	/**
	 * true targets a WeChat chat and false the WeChat timeline. It reads the loaded diary, so
	 * nothing is shared before the load finishes.
	 */
	private void shareWebpage(boolean toSession) {
		if (diary == null) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		// The shared link points to the server's share page for this diary id.
		webpage.webpageUrl = ServerConfig.httpBaseUrl
				+ "system/system_shareForFriend" + "?diaryId=" + diaryId;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "记录：" + diary.getDiaryDate();
		msg.description = diary.getDiaryBegin();

		// A fresh copy of the logo is decoded and turned into bytes for the WeChat thumbnail.
		Bitmap logo = BitmapFactory.decodeResource(getResources(),
				R.drawable.patonline);
		msg.thumbData = BitmapUtils.toByteArray(logo, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toSession ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// Tags the request with the type followed by the current time in milliseconds, e.g.
		// "webpage" then the millis value; a null type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public void onWeiboClick() {
		if (diary == null) {
			return;
		}
		// Same share link as shareWebpage; the date, link and diary beginning go to ShareActivity
		// under the extra keys declared at the top.
		String url = ServerConfig.httpBaseUrl
				+ "system/system_shareForFriend" + "?diaryId=" + diaryId;
		Intent intent = new Intent(this, ShareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(TITLE_EXTRA, diary.getDiaryDate());
		bundle.putString(URL_EXTRA, url);
		bundle.putString(DESC_EXTRA, diary.getDiaryBegin());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onLeaveScreen() {

	}

}
