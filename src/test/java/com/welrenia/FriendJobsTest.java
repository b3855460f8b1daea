/*
 * Robolectric tests for the friend features (the friends tab, finding people, profiles, friend
 * requests, chat screens and QR codes), run against the test server. Users are registered with
 * newUser, which logs in once to read the userId from the reply; befriend links two users directly
 * on the server. login puts the account in the cache, runs LoadingActivity, asserts that it starts
 * MainActivity, and returns that screen's controller, so tests can pause and resume it to make the
 * friends tab reload. QR tests fetch PNGs by URL and decode them with ZXing, and the scanning test
 * feeds a synthetic NV21 frame to the shadow camera's preview callback.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welrenia.activity.BarGroupInfoActivity;
import com.welrenia.activity.CaptureActivity;
import com.welrenia.activity.ConversationActivity;
import com.welrenia.activity.DiaryActivity;
import com.welrenia.activity.DiseaseFriendActivity;
import com.welrenia.activity.FriendRequestListActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchDiseaseActivity;
import com.welrenia.activity.SubConversationListActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.application.PKMApplication;
import com.welrenia.camera.CameraManager;
import com.welrenia.db.FriendListDao;
import com.welrenia.db.model.FriendModel;
import com.welrenia.qrcode.QrCodeGenerator;
import com.welrenia.view.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Friends, finding people, profiles, friend requests, chat screens and the QR code jobs. */
public class FriendJobsTest extends AppTestBase {

	/**
	 * Shown for a scanned code of an existing friend, an unknown id or a non-user text alike.
	 */
	private static final String NOT_ADDABLE = "该好友已存在或非好友二维码，不能添加！";

	@Test
	public void friendsTabListsServerFriendsByPinyinJumpsByLetterFiltersAndOpensTheProfile() throws Exception {
		int me = newUser("fme_tab");
		int zora = newUser("Zora_ft");
		newUser("阿明ft");
		newUser("bob_ft");
		// Three friends whose names sort by different first letters.
		befriend(me, zora);
		befriend(me, id("阿明ft"));
		befriend(me, id("bob_ft"));
		MainActivity main = login("fme_tab").get();
		main.findViewById(R.id.main_group_tv).performClick();
		final ListView list = (ListView) main.findViewById(R.id.friendfragment_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == 3;
			}
		});
		// Sorted by pinyin initial: 阿明ft under A, bob_ft under B, Zora_ft under Z, whatever the
		// case or script.
		assertEquals("[阿明ft, bob_ft, Zora_ft]", rows(list, R.id.sortlistitem_titleTextView).toString());

		SideBar sideBar = (SideBar) main.findViewById(R.id.friendfragment_sidebar);
		// The bar's height is split into 27 equal slots; 25.5/27 is the middle of slot 25 counting
		// from 0, which the assertion shows is Z.
		float zY = sideBar.getHeight() * 25.5f / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, zY, 0));
		TextView letter = (TextView) main.findViewById(R.id.friendfragment_dialog);
		assertEquals("Z", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Touching Z selects position 2, the Zora_ft row.
		assertEquals(2, list.getSelectedItemPosition());

		EditText filter = (EditText) main.findViewById(R.id.friendfragment_searchEditView);
		// The filter matches pinyin, so "ming" finds 阿明ft.
		filter.setText("ming");
		assertEquals("[阿明ft]", rows(list, R.id.sortlistitem_titleTextView).toString());
		filter.setText("");
		// Clearing the filter brings back all three rows.
		assertEquals(3, adapter(list).getCount());

		// The friend list has no header here, so position 2 is Zora_ft, whose id the profile
		// intent carries.
		shadowOf(list).performItemClick(2);
		Intent profile = shadowOf(main).getNextStartedActivity();
		assertEquals(UserDetailInfoActivtiy.class.getName(), profile.getComponent().getClassName());
		assertEquals(zora, profile.getIntExtra("userId", -1));
	}

	@Test
	public void friendsTabWithoutFriendsShowsTheWayToFindPeople() throws Exception {
		newUser("fme_alone");
		MainActivity main = login("fme_alone").get();
		main.findViewById(R.id.main_group_tv).performClick();
		final View empty = main.findViewById(R.id.rl_friend_nomessage_relativelayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		// With no friends the empty view replaces the content frame.
		assertEquals(View.GONE, main.findViewById(R.id.fl_friend_content_framelayout).getVisibility());
		main.findViewById(R.id.iv_friend_pic_imageview).performClick();
		assertEquals(DiseaseFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void findPeopleByNameAndRefuseAnEmptyName() throws Exception {
		newUser("fme_find");
		newUser("findme_a");
		newUser("findme_b");
		final DiseaseFriendActivity find = openFindPeople(login("fme_find").get());
		EditText name = (EditText) find.findViewById(R.id.diseasefriend_searchEditView);
		name.setText("findme");
		find.findViewById(R.id.diseasefriend_searchTextView).performClick();
		// Fragment 1 is the find-by-name list.
		final ListView results = fragmentList(find, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(results).getCount() == 2;
			}
		});
		// Sorted because the server's order is not part of the check.
		assertEquals("[findme_a, findme_b]", sorted(rows(results, R.id.findfriend_username)).toString());

		// An empty name sends nothing: no loading, and the shown results stay.
		int dialogs = ShadowDialog.getShownDialogs().size();
		name.setText("");
		find.findViewById(R.id.diseasefriend_searchTextView).performClick();
		// Idling runs anything the empty click posted before the dialog count is compared.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(2, adapter(results).getCount());

		// A new search that finds no one empties the list as shown.
		name.setText("nobody_zzzz");
		find.findViewById(R.id.diseasefriend_searchTextView).performClick();
		waitForReplies();
		// Counted from the raw ListView minus headers and footers, so the check does not depend on
		// which adapter the list holds.
		assertEquals(0, results.getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());

		// A row shown for a pharmacist ("药") and reused for a user of type 2 loses the badge.
		com.google.gson.Gson gson = new com.google.gson.Gson();
		// Two users built from JSON: type 1 should show the "药" badge, type 2 none.
		List<com.welrenia.bean.User> users = new ArrayList<com.welrenia.bean.User>();
		users.add(gson.fromJson("{\"userName\":\"p\",\"userType\":1}", com.welrenia.bean.User.class));
		users.add(gson.fromJson("{\"userName\":\"q\",\"userType\":2}", com.welrenia.bean.User.class));
		com.welrenia.adapter.UserAdapter rowsOf = new com.welrenia.adapter.UserAdapter(find, users, R.layout.item_findfriendslist);
		// A null convertView makes a fresh row for the type-1 user.
		View row = rowsOf.getView(0, null, results);
		assertEquals("药", ((TextView) row.findViewById(R.id.usertype_icon)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.usertype_icon).getVisibility());
		// The same row is passed back as convertView for the type-2 user, so the badge must be
		// hidden on reuse rather than only never shown.
		assertEquals(View.GONE, rowsOf.getView(1, row, results).findViewById(R.id.usertype_icon).getVisibility());
	}

	@Test
	public void fellowPatientsShareMyDiseaseAndWithoutDiseasesLeadToAddingOne() throws Exception {
		int me = newUser("fme_ward");
		int mate = newUser("ward_mate");
		newUser("ward_other");
		// Only me and ward_mate keep disease 1001; ward_other keeps none.
		call("user/user_addDisease", "userId", "" + me, "diseaseId", "1001");
		call("user/user_addDisease", "userId", "" + mate, "diseaseId", "1001");
		DiseaseFriendActivity find = openFindPeople(login("fme_ward").get());
		find.findViewById(R.id.diseasefriend_asme).performClick();
		// Fragment 0 is the fellow-patient list.
		final ListView mates = fragmentList(find, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(mates).getCount() > 0;
			}
		});
		List<String> names = rows(mates, R.id.findfriend_username);
		assertTrue(names.toString(), names.contains("ward_mate"));
		assertFalse(names.contains("ward_other"));
		// The user never appears among their own fellow patients.
		assertFalse(names.contains("fme_ward"));

		newUser("fme_nodisease");
		DiseaseFriendActivity none = openFindPeople(login("fme_nodisease").get());
		none.findViewById(R.id.diseasefriend_asme).performClick();
		// A user without diseases gets a hint in fragment 0 instead of a list.
		View hint = findInFragment(none, 0, R.id.diseasefriend_havenone_message);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		assertEquals(SearchDiseaseActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void profileShowsTheUserAndAddsChatsAndDeletesAFriendWithTheFriendsTabFollowing() throws Exception {
		int me = newUser("fme_prof");
		int other = newUser("prof_other");
		// Motto and disease age feed the profile's signature and age lines.
		call("user/user_updateUserInfo", "userId", "" + other, "userMotto", "天天向上", "diseaseAge", "3");
		call("user/user_addDisease", "userId", "" + other, "diseaseId", "1001");
		// One post and one diary, so both counts on the profile read "1".
		call("post/post_addPost", "postUserId", "" + other, "postBarId", "5001", "postTitle", "t", "postContent", "c");
		call("diary/diary_addDiary", "diaryUserId", "" + other, "diaryContent", "today");
		ActivityController<MainActivity> main = login("fme_prof");
		main.get().findViewById(R.id.main_group_tv).performClick();

		UserDetailInfoActivtiy profile = openProfile(other);
		assertEquals("prof_other", text(profile, R.id.userdetailinfo_username_TextView));
		assertEquals("患者", text(profile, R.id.userdetail_usertype_TextView));
		assertEquals("个性签名：天天向上", text(profile, R.id.userdetail_usersign));
		// The label contains a full-width space, kept in the expected text.
		assertEquals("病　龄:3", text(profile, R.id.userdetail_userdiseaseyear));
		// Disease 1001 shows as the first tag, 高血压.
		assertEquals("高血压", ((TextView) ((android.view.ViewGroup) profile.findViewById(R.id.userdetail_predicateLayout)).getChildAt(0)).getText().toString());
		assertEquals("1", text(profile, R.id.userdeail_postnum_textview));
		assertEquals("1", text(profile, R.id.userdeail_diarynum_textview));
		profile.findViewById(R.id.userdetail_userpost_relativeLayout).performClick();
		assertEquals(PostListActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.userdetail_userdiary_relativeLayout).performClick();
		assertEquals(DiaryActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		// For a non-friend the contact button offers to add.
		assertEquals("加为好友", text(profile, R.id.tv_contact_textview));
		profile.findViewById(R.id.userdetail_addfriend_TextView).performClick();
		waitForFinish(profile);
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("link/link_getFriend", "userId", "" + me).contains("prof_other"));
		// Pausing and resuming makes the friends tab reload; its rows are read with no wait.
		main.pause().resume();
		final ListView list = (ListView) main.get().findViewById(R.id.friendfragment_listView);
		assertEquals("[prof_other]", rows(list, R.id.sortlistitem_titleTextView).toString());

		profile = openProfile(other);
		// For a friend the same button opens a chat instead.
		assertEquals("聊天", text(profile, R.id.tv_contact_textview));
		profile.findViewById(R.id.userdetail_addfriend_TextView).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent passes the peer's id and name as query parameters of its Uri.
		assertEquals("" + other, chat.getData().getQueryParameter("targetId"));
		assertEquals("prof_other", chat.getData().getQueryParameter("title"));

		profile.findViewById(R.id.id_deleteFriend).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForFinish(profile);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(call("link/link_getFriend", "userId", "" + me).contains("prof_other"));
		// After the deletion the tab reloads and falls back to its empty view.
		main.pause().resume();
		final View empty = main.get().findViewById(R.id.rl_friend_nomessage_relativelayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void friendRequestsAreAgreedOrRefusedAndAnAgreedOneMakesBothFriends() throws Exception {
		int me = newUser("fme_req");
		final int asker = newUser("req_asker");
		int pest = newUser("req_pest");
		call("link/link_applyFriend", "fromUserId", "" + asker, "toUserId", "" + me);
		call("link/link_applyFriend", "fromUserId", "" + pest, "toUserId", "" + me);
		ActivityController<MainActivity> main = login("fme_req");
		main.get().findViewById(R.id.main_group_tv).performClick();
		// The asker once used this phone: its own friend rows are in the local table.
		FriendModel askersRow = new FriendModel();
		// A local row from asker to pest, so the table holds a friendship other than the logged-in
		// user's.
		askersRow.setMuserid(asker);
		askersRow.setMfriendid(pest);
		FriendListDao.getInstance(main.get()).insert(askersRow);

		// The system conversation, with targetId -1, is forwarded to the friend-request list.
		Uri system = Uri.parse("rong://" + main.get().getPackageName() + "/conversation/system?targetId=-1&title=");
		ConversationActivity conversation = launch(new Intent(Intent.ACTION_VIEW, system).setClass(main.get(), ConversationActivity.class));
		Intent next = shadowOf(conversation).getNextStartedActivity();
		assertEquals(FriendRequestListActivity.class.getName(), next.getComponent().getClassName());
		FriendRequestListActivity requests = launch(next);
		final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) requests
				.findViewById(R.id.requested_friend_listView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == 2;
			}
		});
		List<String> names = rows(list, R.id.requestfriend_username);
		View askerRow = row(list, names.indexOf("req_asker"));
		View pestRow = row(list, names.indexOf("req_pest"));

		// pest's request is refused and asker's is agreed.
		pestRow.findViewById(R.id.cancel_request_TextView).performClick();
		askerRow.findViewById(R.id.deAgree_request_TextView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Agreeing makes the friendship two-way on the server.
		assertTrue(call("link/link_getFriend", "userId", "" + asker).contains("fme_req"));
		assertTrue(call("link/link_getFriend", "userId", "" + me).contains("req_asker"));
		assertFalse(call("link/link_getFriend", "userId", "" + me).contains("req_pest"));
		// Both requests were handled, so none is pending.
		assertTrue(call("link/link_getApplyFirendList", "userId", "" + me).contains("\"count\":0"));

		main.pause().resume();
		final ListView friends = (ListView) main.get().findViewById(R.id.friendfragment_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(friends).getCount() == 1;
			}
		});
		// Only req_asker appears: the refused pest is missing, and so is the local asker-to-pest
		// row.
		assertEquals("[req_asker]", rows(friends, R.id.sortlistitem_titleTextView).toString());
	}

	@Test
	public void chatScreensOpenFromTheirUrisWithTitleGroupButtonAndProfileForNonFriends() throws Exception {
		int me = newUser("fme_chat");
		int pal = newUser("chat_pal");
		int stranger = newUser("chat_stranger");
		befriend(me, pal);
		MainActivity main = login("fme_chat").get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
		// This button switches the pager to the conversation list page.
		main.findViewById(R.id.base_connectionMainButton).performClick();
		assertTrue(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof ConversationListFragment);

		// The chat is started from main, so its intent is recorded on main's shadow.
		RongIM.getInstance().startPrivateChat(main, "" + pal, "chat_pal");
		ConversationActivity chat = launch(shadowOf(main).getNextStartedActivity());
		assertEquals("chat_pal", chat.getTopBar().getTitleTextView().getText().toString());
		assertTrue(chat.getSupportFragmentManager().findFragmentByTag("conversation") instanceof ConversationFragment);

		RongIM.getInstance().startPrivateChat(main, "" + stranger, "chat_stranger");
		ConversationActivity notFriend = launch(shadowOf(main).getNextStartedActivity());
		// A private chat with a non-friend shows a toast and opens that user's profile instead.
		assertEquals("好友不存在，请重新验证", ShadowToast.getTextOfLatestToast());
		Intent profile = shadowOf(notFriend).getNextStartedActivity();
		assertEquals(UserDetailInfoActivtiy.class.getName(), profile.getComponent().getClassName());
		assertEquals(stranger, profile.getIntExtra("userId", -1));

		RongIM.getInstance().startGroupChat(main, "77", "我的小圈");
		ConversationActivity group = launch(shadowOf(main).getNextStartedActivity());
		TextView groupButton = group.getTopBar().getRight2TextView();
		assertEquals("小圈资料", groupButton.getText().toString());
		groupButton.performClick();
		Intent info = shadowOf(group).getNextStartedActivity();
		assertEquals(BarGroupInfoActivity.class.getName(), info.getComponent().getClassName());
		// The group id in the chat Uri is the string "77", handed on as the int 77.
		assertEquals(77, info.getIntExtra("group_id", -1));

		// Group 78 with an empty title is treated as dissolved or left, and the screen finishes.
		RongIM.getInstance().startGroupChat(main, "78", "");
		ConversationActivity gone = launch(shadowOf(main).getNextStartedActivity());
		assertEquals("小圈已解散或你已退出", ShadowToast.getTextOfLatestToast());
		assertTrue(gone.isFinishing());

		// The base of the chat Uris the app routes on.
		String base = "rong://" + main.getPackageName() + "/";
		SubConversationListActivity system = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "conversation/system?targetId=-1"))
				.setClass(main, SubConversationListActivity.class));
		assertEquals(FriendRequestListActivity.class.getName(), shadowOf(system).getNextStartedActivity().getComponent().getClassName());
		SubConversationListActivity all = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "conversationlist"))
				.setClass(main, SubConversationListActivity.class));
		assertTrue(all.getSupportFragmentManager().findFragmentByTag("conversationlist") instanceof ConversationListFragment);
	}

	@Test
	public void myQrCodeIsAnImageOfMyIdShownInADialog() throws Exception {
		int me = newUser("fme_qr");
		MainActivity main = login("fme_qr").get();
		((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(2, false);
		com.welrenia.view.TopBar meBar = (com.welrenia.view.TopBar) findMeTopBar(main);
		meBar.getRight2layoutView().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The image is fetched from the URL the dialog shows, straight over the network.
		String url = ((NetworkImageView) dialog.findViewById(R.id.network_tdc_pic_networkimageview)).getImageURL();
		java.awt.image.BufferedImage png;
		InputStream in = new URL(url).openStream();
		try {
			png = ImageIO.read(in);
		} finally {
			in.close();
		}
		// Reads all pixels as ARGB ints, row by row.
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		// Decoding the server's image must give the user's id.
		assertEquals("" + me, decode(pixels, png.getWidth(), png.getHeight()));

		// The app's own generator, at size 200, must encode the same id.
		Bitmap made = QrCodeGenerator.encodeToBitmap("" + me, 200);
		int[] madePixels = new int[made.getWidth() * made.getHeight()];
		made.getPixels(madePixels, 0, made.getWidth(), 0, 0, made.getWidth(), made.getHeight());
		// Each fully transparent pixel (value 0) becomes opaque white, which the decoder reads as
		// light.
		for (int i = 0; i < madePixels.length; i++) {
			// Transparent where no module is painted: seen on white.
			madePixels[i] = madePixels[i] == 0 ? 0xffffffff : madePixels[i];
		}
		assertEquals("" + me, decode(madePixels, made.getWidth(), made.getHeight()));
	}

	@Test
	public void scanningAFriendsQrCodeFromTheCameraAddsTheFriend() throws Exception {
		int me = newUser("fme_scan");
		final int pal = newUser("scan_pal");
		ActivityController<MainActivity> home = login("fme_scan");
		MainActivity main = home.get();
		main.findViewById(R.id.main_group_tv).performClick();
		// Set before the capture screen starts, so its beep can be prepared.
		giveTheBeep();
		// The scan button sits on the TopFragment singleton's top bar.
		com.welrenia.view.TopBar topBar = (com.welrenia.view.TopBar) com.welrenia.fragment.TopFragment.getInstance().getView()
				.findViewById(R.id.topfragment_topbar);
		topBar.getRight2layoutView().performClick();
		CaptureActivity capture = launch(shadowOf(main).getNextStartedActivity());
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		SurfaceHolder holder = preview.getHolder();
		// Each registered callback's surfaceCreated is called, so the capture screen sets up its
		// camera as it would on a real surface.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// The camera is read from a private field of the CameraManager singleton.
		Camera camera = (Camera) field(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is sized to the camera's preview size, with the friend's QR image in its
		// middle.
		shadowOf(camera).invokePreviewCallback(frame(qrImageOf(pal), size.width, size.height));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加好友成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(capture.isFinishing());
		// The decoded text, the friend's id, is returned under "result".
		assertEquals("" + pal, shadowOf(capture).getResultIntent().getStringExtra("result"));
		assertTrue(call("link/link_getFriend", "userId", "" + me).contains("scan_pal"));
		final com.welrenia.db.UserInfoDao userInfo = com.welrenia.db.UserInfoDao.getInstance(main);
		// The new friend's details are stored locally asynchronously, so the test waits until
		// exactly one row exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return userInfo.queryByUserId(pal).size() == 1;
			}
		});
		// Resuming the main screen makes the friends tab show the new friend.
		home.pause().resume();
		final ListView friends = (ListView) main.findViewById(R.id.friendfragment_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return adapter(friends).getCount() == 1;
			}
		});
		assertEquals("[scan_pal]", rows(friends, R.id.sortlistitem_titleTextView).toString());
	}

	@Test
	public void scannedCodesThatAreNoNewFriendAreRefusedWithTheAppsMessages() throws Exception {
		int me = newUser("fme_scan2");
		int pal = newUser("scan2_pal");
		befriend(me, pal);
		MainActivity main = login("fme_scan2").get();
		giveTheBeep();
		// An existing friend, an unknown id, a URL and an empty text, each paired with the message
		// below it.
		String[] codes = { "" + pal, "987654321", "http://example.com/x", "" };
		String[] messages = { NOT_ADDABLE, NOT_ADDABLE, NOT_ADDABLE, "扫描失败!" };
		for (int i = 0; i < codes.length; i++) {
			ShadowToast.reset();
			// A fresh capture screen for each code, since each one finishes.
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, new Intent(main, CaptureActivity.class)).setup().get();
			// handleDecode is called directly, so no camera is involved.
			capture.handleDecode(new Result(codes[i], null, null, BarcodeFormat.QR_CODE), null);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals(codes[i], messages[i], ShadowToast.getTextOfLatestToast());
			assertTrue(capture.isFinishing());
		}
		// The existing friendship is left in place.
		assertTrue(call("link/link_getFriend", "userId", "" + me).contains("scan2_pal"));
	}

	// ---------------------------------------------------------------- helpers

	private static int newUser(String name) throws Exception {
		// Registers with the MD5 of the shared password, which id then uses to log in.
		call("user/user_register2", "userName", name, "passWord", com.welrenia.util.FileUtils.md5("pw123456"));
		return id(name);
	}

	private static int id(String name) throws Exception {
		// The first "userId":digits in the login reply gives the id.
		Matcher m = Pattern.compile("\"userId\":(\\d+)").matcher(call("user/user_login", "userName", name, "passWord",
				com.welrenia.util.FileUtils.md5("pw123456"), "loginType", "1"));
		// Fails the test if the reply holds no userId.
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	private static void befriend(int a, int b) throws Exception {
		// One call links both users.
		call("link/link_addFriend", "userId1", "" + a, "userId2", "" + b);
	}

	/** Logs in as LoadingActivity does with a saved account, and opens the main screen it starts. */
	private static ActivityController<MainActivity> login(String name) throws Exception {
		// The account must be cached before LoadingActivity is built.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord("pw123456", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// setup runs the whole lifecycle; the controller lets tests pause and resume later.
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	private static UserDetailInfoActivtiy openProfile(int userId) throws Exception {
		final UserDetailInfoActivtiy profile = launch(new Intent(RuntimeEnvironment.getApplication(), UserDetailInfoActivtiy.class)
				.putExtra("userId", userId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the profile has a user name, so its other fields are loaded.
				return text(profile, R.id.userdetailinfo_username_TextView).length() > 0;
			}
		});
		return profile;
	}

	private static void waitForFinish(final android.app.Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// A null convertView gives a new view each call, not the row on screen.
		return adapter(list).getView(position, null, list);
	}

	/** The list's own adapter, without the pull-to-refresh header and footer. */
	private static ListAdapter adapter(ListView list) {
		// Unwrapping makes counts and positions cover data rows only.
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text of one view in each row, as the rows show it. */
	private static List<String> rows(ListView list, int textId) {
		ListAdapter adapter = adapter(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built anew through the adapter, so rows that are not laid out are read
			// too.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place and returns it.
		java.util.Collections.sort(list);
		return list;
	}

	/** The list of the n-th fragment of the find-people screen (0 fellow patients, 1 by name). */
	private static ListView fragmentList(DiseaseFriendActivity activity, int fragment) {
		// Idling first attaches the fragments and creates their views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The index follows the FragmentManager's fragment list.
		View root = activity.getSupportFragmentManager().getFragments().get(fragment).getView();
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) root
				.findViewById(R.id.diseasefriend_pullToRefreshListView)).getRefreshableView();
	}

	/**
	 * The find-people screen, from the main screen's "找朋友" once the main screen has loaded: a
	 * main-screen reply that comes later dismisses the one loading dialog, and that cancels a search.
	 */
	private static DiseaseFriendActivity openFindPeople(MainActivity main) throws Exception {
		// Waits out the main screen's replies before the click, as the javadoc says.
		waitForReplies();
		main.getTopBar().getRight2TextView().performClick();
		return launch(shadowOf(main).getNextStartedActivity());
	}

	private static View findInFragment(android.support.v4.app.FragmentActivity activity, int fragment, int id) {
		return activity.getSupportFragmentManager().getFragments().get(fragment).getView().findViewById(id);
	}

	private static View findMeTopBar(MainActivity main) {
		// The Me top bar comes from the MeFragment singleton's view.
		return com.welrenia.fragment.MeFragment.getInstance().getView().findViewById(R.id.mefragment_topbar);
	}

	/** Robolectric's media player plays the scan screen's beep (a raw resource's file descriptor). */
	private static void giveTheBeep() {
		// Maps the beep's file descriptor to the key "beep@" plus its offset, so the shadow media
		// player can name this source.
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			public String toString(java.io.FileDescriptor fd, long offset) {
				return "beep@" + offset;
			}
		});
		// Gives every source default media info, so the beep can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on the owner's exact class.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static String decode(int[] argb, int width, int height) throws Exception {
		// Decodes from ARGB pixels through a hybrid binarizer; if no code is found ZXing throws
		// and the test fails.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb))))
				.getText();
	}

	/** The user's QR image as the server makes it (common_getQRCode), as grey levels. */
	private static int[][] qrImageOf(int userId) throws Exception {
		// Takes the QR image path from the server's reply.
		Matcher m = Pattern.compile("\"qRCodeUrl\":\"([^\"]+)\"").matcher(call("common/common_getQRCode", "userId", "" + userId));
		assertTrue(m.find());
		// The path is resolved under /pat2/ on the local test server's port.
		InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/pat2/" + m.group(1)).openStream();
		try {
			java.awt.image.BufferedImage png = ImageIO.read(in);
			int[][] grey = new int[png.getHeight()][png.getWidth()];
			for (int y = 0; y < png.getHeight(); y++) {
				for (int x = 0; x < png.getWidth(); x++) {
					// The low byte is the blue channel, which is the grey level for a grey image.
					grey[y][x] = png.getRGB(x, y) & 0xff;
				}
			}
			return grey;
		} finally {
			in.close();
		}
	}

	/** A camera preview frame (NV21: the Y plane, then chroma) with the image in its middle on white. */
	private static byte[] frame(int[][] image, int width, int height) {
		// NV21 holds width*height luma bytes plus half as many chroma bytes; for example 640x480
		// gives 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// Everything starts at 0xff, so the luma plane is white around the image.
		java.util.Arrays.fill(data, (byte) 0xff);
		// Centres the image; for a 480-row frame and a 200-row image, top is 140. The image must
		// fit within the frame.
		int top = (height - image.length) / 2, left = (width - image[0].length) / 2;
		for (int y = 0; y < image.length; y++) {
			for (int x = 0; x < image[0].length; x++) {
				// Only the luma plane gets the image's grey levels.
				data[(top + y) * width + left + x] = (byte) image[y][x];
			}
		}
		// A chroma value of 128 means no colour, so the frame stays grey.
		java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
		return data;
	}
}
