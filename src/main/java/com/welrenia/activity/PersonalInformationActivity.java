/*
 * Shows the signed-in user's profile: name, head image, motto, and a grid of disease tiles built
 * from the current user's disease list, followed by an add tile. initData binds the views, sizes
 * the grid from the screen width and calls InitUserInfo; onRestart and a successful delete call
 * InitUserInfo again to rebuild the grid. Tapping one of the first five tiles opens its detail
 * screen for a result, and a long press asks for confirmation and then posts a delete request. The
 * phone row first asks the server whether the user has a phone before opening the phone-change
 * screen. View ids tie the parts together: the add tile has id 1 and the tile at list index i has
 * id i + 2, which onClick, onLongClick and DeleteDiseaseView all depend on.
 */
package com.welrenia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrenia.application.PKMApplication;
import com.welrenia.baseactivity.BaseActivity;
import com.welrenia.bean.Disease;
import com.welrenia.bean.User;
import com.welrenia.db.UserInfoDao;
import com.welrenia.db.model.UserInfoModel;
import com.welrenia.util.Log;
import com.welrenia.view.PredicateLayout;
import com.welrenia.web.network.NetworkRequest;
import com.welrenia.web.webservice.BaseService;
import com.welrenia.web.webservice.ResultService;
import com.welrenia.web.webservice.response.ResultDataBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Passes itself as the click listener through the onClick it overrides from BaseActivity, and as
 * the long-click listener for every tile it creates.
 */
public class PersonalInformationActivity extends BaseActivity implements
		View.OnLongClickListener {
	private final String TAG = "PersonalnformationActivity";
	private final String TOPBARTITLE = "我";
	private final String TOPBARTLEFT = "返回";
	private final String TOPBARRIGHT2 = "修改资料";
	/**
	 * Id of the add tile and the base for tile ids, so the switch cases below are written as
	 * offsets of it; changing it shifts every tile id.
	 */
	private final int MADDDISEASETEXTVIEWID = 1;
	private PKMApplication mPKMApp = null;
	/**
	 * Matched in onActivityResult to recognise results coming back from the detail screen.
	 */
	private final int DELETE_REQUESTCODE = 1014;
	/**
	 * Tile size, computed once in initData and reused every time InitUserInfo rebuilds the grid.
	 */
	private float mItemHeight;
	private int mItemWidth;

	private ImageView mUserIconTextView;
	private TextView mUserNameTextView;
	private TextView mMottoTextView;
	private RelativeLayout mModifyPasswordRelativeLayout;
	private RelativeLayout mModifyPhoneNumberRelativeLayout;
	private PredicateLayout mPredicateLayout;
	private TextView mAddDiseaseTextView;

	private ResultService mWebservice;

	/**
	 * View ids of the disease tiles in list order, refilled from scratch on each rebuild.
	 */
	private List<Integer> mIdList = new ArrayList<Integer>();

	/**
	 * The current user's list as last read by InitUserInfo; onClick indexes it by tile position.
	 */
	private List<Disease> diseaseList;
	private Disease disease;
	/**
	 * Disease ids of the first five tiles, read by the long-press handlers. Only as many as the list
	 * holds (at most five) are written; the others keep their earlier values.
	 */
	private int diseaseId0, diseaseId1, diseaseId2, diseaseId3, diseaseId4;

	/**
	 * Holds the same application object as mPKMApp; only the delete success path reads it.
	 */
	private PKMApplication mPkMApp = null;
	private PKMApplication mPKM;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Rebuilds the profile on return, so changes to the current user made while this screen was
	 * stopped become visible.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		InitUserInfo();
	}

	/**
	 * Order matters: the content layout must be added before any findContentView lookup, and
	 * InitUserInfo runs last because it needs both the bound views and the tile size.
	 */
	@Override
	public void initData() {
		addContentLayout(R.layout.activity_personalnformation);
		mPkMApp = (PKMApplication) getApplication();
		mUserIconTextView = (ImageView) findContentView(R.id.personalinformation_userIconTextView);
		mUserIconTextView.setOnClickListener(this);
		mUserNameTextView = (TextView) findContentView(R.id.personalinformation_userNameTextView);
		mMottoTextView = (TextView) findContentView(R.id.personalinformation_mottoTextView);
		mModifyPasswordRelativeLayout = (RelativeLayout) findContentView(R.id.personalinformation_modifyPasswordRelativeLayout);
		mModifyPasswordRelativeLayout.setOnClickListener(this);
		mModifyPhoneNumberRelativeLayout = (RelativeLayout) findContentView(R.id.personalinformation_modifyPhoneNumberRelativeLayout);
		mModifyPhoneNumberRelativeLayout.setOnClickListener(this);
		mPredicateLayout = (PredicateLayout) findContentView(R.id.personalinformation_predicateLayout);
		mPKMApp = (PKMApplication) getApplication();

		float marginnormal = getResources().getDimension(
				R.dimen.padding_small);
		float marginlb = getResources().getDimension(R.dimen.margin_small);

		mItemHeight = getResources().getDimension(
				R.dimen.Personalinformation_disease_textview_height);
		// Three tiles per row after both paddings and both margins. Example: 1080 px screen,
		// padding_small 10, margin_small 8 gives (1080 − 20 − 16) / 3 = 348, so disease tiles are
		// 347 wide and the add tile 348.
		mItemWidth = (int) ((((PKMApplication) getApplication())
				.getScreenWidth() - 2 * marginnormal - 2 * marginlb) / 3F);

		// Gives the grid the same cell height and width (width minus one) that the disease tiles
		// are created with.
		mPredicateLayout.setMdivider_col((int) marginlb);
		mPredicateLayout.setmHeight((int) mItemHeight);
		mPredicateLayout.setmWidth(mItemWidth - 1);
		mPredicateLayout.setDIVIDER_LINE((int) marginlb);

		configureTopBar(TOPBARTITLE, getTopBarTitleColor(), 0, 0, TOPBARTLEFT,
				getTopBarLeftRightColor(), 0, 8, null, 0, 0, 0,
				TOPBARRIGHT2, getTopBarLeftRightColor(), 0);

		InitUserInfo();
	}

	/**
	 * Needs the views bound in initData. Clearing mIdList and the layout first keeps repeated calls
	 * from onRestart from stacking duplicate tiles.
	 */
	private void InitUserInfo() {

		// The rows are only checked for existence: the motto is shown only when a local record
		// exists, and its text comes from the current user, not from the row.
		List<UserInfoModel> userInfoModel = UserInfoDao.getInstance(
				PersonalInformationActivity.this).queryByUserId(
				PKMApplication.getsUserId());
		mUserNameTextView.setText(mPKMApp.getUserName());
		// Without a cached head bitmap the image view keeps whatever the layout gave it.
		if (PKMApplication.sUserheadBitMap != null)
			mUserIconTextView.setImageBitmap(PKMApplication.sUserheadBitMap);
		if (userInfoModel.size() > 0) {
			mMottoTextView.setText(mPKMApp.getCurrentUser().getUserMotto());
		}
		mIdList.clear();
		mPredicateLayout.removeAllViews();
		diseaseList = mPKMApp.getCurrentUser().getUserDisease();
		// Example: three diseases give tiles with ids 2, 3 and 4, and the add tile with id 1 is
		// then appended after them.
		for (int i = 0; i < diseaseList.size(); i++) {
			TextView diseaseTextView = new TextView(this);
			int View_id = i + MADDDISEASETEXTVIEWID + 1;
			diseaseTextView.setId(View_id);
			diseaseTextView.setText("添加");
			diseaseTextView.setTextColor(getResources()
					.getColor(R.color.black));
			diseaseTextView.setGravity(Gravity.CENTER);
			diseaseTextView.setWidth(mItemWidth - 1);
			diseaseTextView.setHeight((int) mItemHeight);
			// Replaces the text set a few lines above, so each tile shows its disease name.
			diseaseTextView.setText(diseaseList.get(i).getDiseaseName());
			diseaseTextView.setBackgroundResource(R.color.white);
			mPredicateLayout.addView(diseaseTextView);
			mIdList.add(View_id);
			diseaseTextView.setOnLongClickListener(this);
			diseaseTextView.setOnClickListener(this);
		}
		// A new add tile is created on every rebuild, after removeAllViews, so it is always the
		// last child.
		mAddDiseaseTextView = new TextView(this);
		mAddDiseaseTextView.setId(MADDDISEASETEXTVIEWID);
		mAddDiseaseTextView.setText("添加");
		mAddDiseaseTextView.setTextColor(getResources().getColor(R.color.white));
		mAddDiseaseTextView.setWidth(mItemWidth);
		mAddDiseaseTextView.setHeight((int) mItemHeight);
		mAddDiseaseTextView.setGravity(Gravity.CENTER);
		mAddDiseaseTextView.setBackgroundResource(R.color.topbar_title_color);
		mAddDiseaseTextView.setOnClickListener(this);
		mPredicateLayout.addView(mAddDiseaseTextView);

		if (diseaseList.size() >= 5) {
			diseaseId0 = diseaseList.get(0).getDiseaseId();
			diseaseId1 = diseaseList.get(1).getDiseaseId();
			diseaseId2 = diseaseList.get(2).getDiseaseId();
			diseaseId3 = diseaseList.get(3).getDiseaseId();
			diseaseId4 = diseaseList.get(4).getDiseaseId();
		} else if (diseaseList.size() == 4) {
			diseaseId0 = diseaseList.get(0).getDiseaseId();
			diseaseId1 = diseaseList.get(1).getDiseaseId();
			diseaseId2 = diseaseList.get(2).getDiseaseId();
			diseaseId3 = diseaseList.get(3).getDiseaseId();
		} else if (diseaseList.size() == 3) {
			diseaseId0 = diseaseList.get(0).getDiseaseId();
			diseaseId1 = diseaseList.get(1).getDiseaseId();
			diseaseId2 = diseaseList.get(2).getDiseaseId();
		} else if (diseaseList.size() == 2) {
			diseaseId0 = diseaseList.get(0).getDiseaseId();
			diseaseId1 = diseaseList.get(1).getDiseaseId();
		} else if(diseaseList.size() == 1){
			diseaseId0 = diseaseList.get(0).getDiseaseId();
		}
		
	}

	@Override
	public void onRight2Click() {
		// Opens the profile editing screen with no payload.
		startActivityWithJson(null, PerfectActivity.class);
	}

	@Override
	public void onClick(View v) {
		// The base handling runs first for every click; ids not matched below fall through to
		// default.
		super.onClick(v);
		switch (v.getId()) {
		case MADDDISEASETEXTVIEWID:
			startActivityWithJson(null, ChooseDiseaseActivity.class);
			break;
		// Tile id n opens list index n − 2 and passes n along, so a result from the detail screen
		// can name the tile to remove. Example: tile id 3 shows diseaseList.get(1) and sends
		// position 3. Tiles after the fifth have no case.
		case 1 + MADDDISEASETEXTVIEWID:
			IntentToDeleteView(diseaseList.get(0),MADDDISEASETEXTVIEWID+1);
			break;
		case 2 + MADDDISEASETEXTVIEWID:
			IntentToDeleteView(diseaseList.get(1),MADDDISEASETEXTVIEWID+2);
			break;
		case 3 + MADDDISEASETEXTVIEWID:
			IntentToDeleteView(diseaseList.get(2),MADDDISEASETEXTVIEWID+3);
			break;
		case 4 + MADDDISEASETEXTVIEWID:
			IntentToDeleteView(diseaseList.get(3),MADDDISEASETEXTVIEWID+4);
			break;
		case 5 + MADDDISEASETEXTVIEWID:
			IntentToDeleteView(diseaseList.get(4),MADDDISEASETEXTVIEWID+5);
			break;
		case R.id.personalinformation_modifyPasswordRelativeLayout:
			startActivityWithJson(null, ModifyPasswordActivity.class);
			break;
		case R.id.personalinformation_modifyPhoneNumberRelativeLayout:
			// Does not open the screen directly; callModifyPhoneNumberAPI decides what to pass to
			// it.
			callModifyPhoneNumberAPI();
			break;
		default:
			break;
		}

	}

	/**
	 * Posts userId to the phone check endpoint. On return code 0 the old phone is passed to
	 * ModifyPhoneNumberActivity as a string; any other code opens it with an empty string; an
	 * error closes the loading indicators and opens nothing. The service is kept in a field so
	 * both callbacks can take it off the pending list.
	 */
	private void callModifyPhoneNumberAPI() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", ""
				+ PKMApplication.getsUserId()));
		mWebservice = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						Log.d(TAG, "error");
						dismissLoading();
						hideProgressBar();
						getPendingRequests().remove(mWebservice);
					}

					@Override
					public void onSuccess(final Object data) {
						Log.d(TAG, "success");
						getPendingRequests().remove(mWebservice);
						dismissLoading();
						ResultDataBean result = (ResultDataBean) data;
						if (result.getReturn_code() == 0)
							startActivityWithJson("" + result.getOldPhone(),
									ModifyPhoneNumberActivity.class);
						else
							startActivityWithJson("", ModifyPhoneNumberActivity.class);

					}
				}, "/common/common_isUserHasPhone", NetworkRequest.HttpMethod.POST, params);
		mWebservice.execute();
		// Stays on the pending list until either callback removes it.
		getPendingRequests().add(mWebservice);
	}

	@Override
	public boolean onLongClick(View arg0) {
		// Each case uses its cached diseaseIdN rather than reading diseaseList at click time.
		// Confirming sends the delete request; the entry and the tile only go away after the
		// server reports success.
		switch (arg0.getId()) {
		// Tile id 2 uses diseaseId0 and passes id 2 on, so a successful delete can remove that
		// same tile.
		case 1 + MADDDISEASETEXTVIEWID:
			PKMApplication.showAlertDialogTwo(PersonalInformationActivity.this,
					"删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							int diseaseId = diseaseId0;
							// The user list is fetched again when the dialog is confirmed, so no
							// request is sent for an id that is no longer in it.
							int userId = PKMApplication.getsUserId();
							mPKM = (PKMApplication) getApplication();
							user = mPKM.getCurrentUser();
							List<Disease> userDisease = user.getUserDisease();

							// Every entry with this id triggers its own delete request.
							for (int i = 0; i < userDisease.size(); i++) {
								if (diseaseId == userDisease.get(i)
										.getDiseaseId()) {
									CallDeleteDiseaseAPI(diseaseId, userId,
											MADDDISEASETEXTVIEWID + 1);
								}
							}
						}
					}, "设置");
			break;
		case 2 + MADDDISEASETEXTVIEWID:
			PKMApplication.showAlertDialogTwo(PersonalInformationActivity.this,
					"删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							int diseaseId = diseaseId1;
							int userId = PKMApplication.getsUserId();
							mPKM = (PKMApplication) getApplication();
							user = mPKM.getCurrentUser();
							List<Disease> userDisease = user.getUserDisease();

							for (int i = 0; i < userDisease.size(); i++) {
								if (diseaseId == userDisease.get(i)
										.getDiseaseId()) {
									CallDeleteDiseaseAPI(diseaseId, userId,
											MADDDISEASETEXTVIEWID + 2);
								}
							}
						}
					}, "设置");
			break;
		case 3 + MADDDISEASETEXTVIEWID:
			PKMApplication.showAlertDialogTwo(PersonalInformationActivity.this,
					"删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							int diseaseId = diseaseId2;
							int userId = PKMApplication.getsUserId();
							mPKM = (PKMApplication) getApplication();
							user = mPKM.getCurrentUser();
							List<Disease> userDisease = user.getUserDisease();

							for (int i = 0; i < userDisease.size(); i++) {
								if (diseaseId == userDisease.get(i)
										.getDiseaseId()) {
									CallDeleteDiseaseAPI(diseaseId, userId,
											MADDDISEASETEXTVIEWID + 3);
								}
							}
						}
					}, "设置");
			break;
		case 4 + MADDDISEASETEXTVIEWID:
			PKMApplication.showAlertDialogTwo(PersonalInformationActivity.this,
					"删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							int userId = PKMApplication.getsUserId();
							mPKM = (PKMApplication) getApplication();
							user = mPKM.getCurrentUser();
							int diseaseId = diseaseId3;
							List<Disease> userDisease = user.getUserDisease();

							for (int i = 0; i < userDisease.size(); i++) {
								if (diseaseId == userDisease.get(i)
										.getDiseaseId()) {
									CallDeleteDiseaseAPI(diseaseId, userId,
											MADDDISEASETEXTVIEWID + 4);
								}
							}
						}
					}, "设置");
			break;
		case 5 + MADDDISEASETEXTVIEWID:
			PKMApplication.showAlertDialogTwo(PersonalInformationActivity.this,
					"删除后将无法查看此病种信息!!!", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							int diseaseId = diseaseId4;
							int userId = PKMApplication.getsUserId();
							mPKM = (PKMApplication) getApplication();
							user = mPKM.getCurrentUser();
							List<Disease> userDisease = user.getUserDisease();

							for (int i = 0; i < userDisease.size(); i++) {
								if (diseaseId == userDisease.get(i)
										.getDiseaseId()) {
									CallDeleteDiseaseAPI(diseaseId, userId,
											MADDDISEASETEXTVIEWID + 5);
								}
							}
						}
					}, "设置");
			break;
		default:
			break;
		}
		// Returning true consumes the long press, so on release the view's click listener does
		// not run.
		return true;
	}

	/**
	 * Posts diseaseId and userId to the delete endpoint; this request is not added to the pending
	 * list. On return code 0 it removes the tile with view id id, removes matching entries from
	 * the shared current user's list and rebuilds the grid. Example: deleting A from [A, B, C]
	 * leaves [B, C], rebuilt as tile 2 for B and tile 3 for C, with diseaseId0 and diseaseId1
	 * updated and diseaseId2 still holding C's id. Any other code or an error only shows a failure
	 * toast.
	 */
	public void CallDeleteDiseaseAPI(final int diseaseId, int userId,
			final int id) {
		Log.d("疾病ID:", String.valueOf(diseaseId));
		Log.d("用户ID:", String.valueOf(userId));
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("diseaseId", String
				.valueOf(diseaseId)));
		params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
		ResultService webserviceGeneral = new ResultService(
				new BaseService.ServiceCallback() {

					@Override
					public void onError() {
						hideProgressBar();
						Log.e("PersonalInformationActivity", "error");
						PKMApplication.showToast("删除失败!",
								getApplicationContext());
					}

					@Override
					public void onSuccess(final Object data) {
						ResultDataBean result = (ResultDataBean) data;
						if (result.getReturn_code() == 0) {
							DeleteDiseaseView(id);
							PKMApplication.showToast("删除成功!",
									getApplicationContext());
							List<Disease> diseaselist = mPkMApp.getCurrentUser().getUserDisease();
							for(int i = 0;i<diseaselist.size();i++){
								if(diseaselist.get(i).getDiseaseId() == diseaseId){
									diseaselist.remove(i);
								}
							}
							// Writes the list back before the rebuild, so InitUserInfo reads the
							// list without the deleted entry.
							mPkMApp.getCurrentUser().setUserDisease(diseaselist);
							InitUserInfo();
						} else {
							PKMApplication.showToast("删除失败!",
									getApplicationContext());
						}
					}

				}, "/user/user_delDisease", NetworkRequest.HttpMethod.POST, params);
		webserviceGeneral.execute();
	}

	/**
	 * Removes only the view; the user's list is left as it is, so the next InitUserInfo brings the
	 * tile back unless the entry was removed from the list.
	 */
	public void DeleteDiseaseView(int id) {
		TextView diseaseView = (TextView) findContentView(id);
		mPredicateLayout.removeView(diseaseView);
	}

	/**
	 * The Disease goes into the intent as an extra, so it must be Serializable or Parcelable;
	 * position carries the tile's view id and is read back in onActivityResult.
	 */
	public void IntentToDeleteView(Disease item,int id) {
		Intent intent = new Intent();
		intent.setClass(this, DiseaseContentActivity.class);
		intent.putExtra("diseaseContent", item);
		intent.putExtra("isFromPersonalInfomation", true);
		intent.putExtra("position", id);
		startActivityForResult(intent, DELETE_REQUESTCODE);
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		switch (requestcode) {
		case DELETE_REQUESTCODE:
			if (resultcode == RESULT_OK) {
				int position_id = data.getIntExtra("position", -1);
				if (position_id != -1)
					DeleteDiseaseView(position_id);
			}
			break;

		default:
			break;
		}
	}
}
