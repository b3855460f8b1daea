/*
 * End-to-end Robolectric tests for diary and dossier entries, run against the test server that
 * AppTestBase provides. Each test logs a fresh user in through the loading screen and drives the
 * real screens: the editor, photo picker, visibility picker, diary lists, month chooser and detail
 * view. Then it checks what the server stored through direct `call` requests. Screens started for
 * a result are launched by hand, and their results are passed back with receiveResult on the same
 * intent that started them. In stored content, the test data puts `#0` where a picture sits and
 * `##0` where the voice clip sits.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.ChooseDiaryTimeActivity;
import com.welrenia.activity.DiaryActivity;
import com.welrenia.activity.DiaryDetailActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SelectAuthorityActivity;
import com.welrenia.activity.SelectPhotoActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.application.PKMApplication;
import com.welrenia.fragment.DiaryContentFragment;
import com.welrenia.fragment.DiaryFragment;
import com.welrenia.fragment.DossierContentFragment;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.RichEdit;
import com.welrenia.view.TopBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** Diaries and the dossier: writing an entry, the lists, the month jump and the detail screen. */
public class DiaryJobsTest extends AppTestBase {

	/** The phone's picture store as SelectPhotoActivity queries it: the files written by the test. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates can read the folder that openAlbum
		 * chooses; it must point at an existing folder before any query arrives, and each
		 * openAlbum call replaces it.
		 */
		static File dir;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets the same answer whatever its URI, selection or order: a single DATA
			// column holding the absolute path of each file in dir, in listing order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			File[] files = dir.listFiles();
			for (File f : files) {
				cursor.addRow(new Object[] { f.getAbsolutePath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Intent that started the photo picker, kept by openAlbum so that choosePictures can deliver
	 * the picker's result against it; openAlbum must therefore run first.
	 */
	private Intent pick;

	/**
	 * Returns the screen the loading activity starts once the new account is registered and logged
	 * in.
	 */
	private static MainActivity loginMain(String name) throws Exception {
		register(name, "pw1234");
		// The account and password go into the cache before the loading activity is built and set
		// up, so the cached credentials are already in place when it starts.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord("pw1234", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		return launch(waitForStarted(loading));
	}

	/**
	 * Writes a tiny real PNG, so the picker has a decodable image file at the path the provider
	 * reports.
	 */
	private static File picture(File dir, String name) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		// An 8x8 ARGB bitmap keeps each file small; PNG is lossless, so the quality argument of
		// 100 has no effect on the output.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The owner's entries of a type, newest first, as the server keeps them. */
	private static JsonArray diaries(int userId, String type) throws Exception {
		// Asks for up to 100 entries from position 0, which covers the at most 23 entries any test
		// here creates.
		String json = call("diary/diary_getDiaryList", "userId", String.valueOf(userId), "diaryType", type, "start", "0", "limit", "100");
		return new JsonParser().parse(json).getAsJsonObject().getAsJsonArray("diaryList");
	}

	/** The opening text shown in a row of a diary list (position 0 is the first diary). */
	private static String rowText(ListView list, int row) {
		// Adapter positions include the pull-to-refresh header views, so the header count is
		// added; with one header, diary row 0 is built from adapter position 1.
		View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
		return ((TextView) view.findViewById(R.id.diaryAdapter_diaryContentTextView)).getText().toString();
	}

	/** Stores an entry as diary_addDiary does; more holds further form fields. */
	private static String addDiary(int userId, String type, String content, String permission, String... more) throws Exception {
		// The four fixed name/value pairs take 8 slots and the extras follow them; for example,
		// three extra pairs give an array of 14.
		String[] params = new String[8 + more.length];
		String[] base = { "diaryUserId", String.valueOf(userId), "diaryType", type, "diaryContent", content, "diaryPermission", permission };
		System.arraycopy(base, 0, params, 0, 8);
		System.arraycopy(more, 0, params, 8, more.length);
		// The server's JSON reply carries the new entry's id as diaryId, which the tests later use
		// to open the detail screen directly.
		String json = call("diary/diary_addDiary", params);
		return new JsonParser().parse(json).getAsJsonObject().get("diaryId").getAsString();
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers a list whose first load has not yet attached an adapter;
				// header and footer views are subtracted so only diary rows are compared with
				// rows.
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	/** The album as the editor opens it: folder holds the given number of pictures; returns the picker once it shows them. */
	private SelectPhotoActivity openAlbum(AddDiaryActivity add, String folder, int pictures) throws Exception {
		// The folder lives under the app's private files directory, and each test passes its own
		// folder name.
		Pictures.dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
		for (int i = 0; i < pictures; i++) {
			picture(Pictures.dir, "p" + i + ".png");
		}
		// Registering the provider under the MediaStore authority sends the picker's image queries
		// to Pictures instead of a real media store.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		// External storage is reported as mounted before the album is opened from the editor.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add.findViewById(R.id.adddiary_addphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openPhones).performClick();
		// The add-photo dialog's album option starts the picker for a result; that intent is kept
		// in pick and then launched by hand.
		pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectPhotoActivity photos = launch(pick);
		// The picker fills its grid after loading, so the caller gets it back only once the grid
		// has an adapter.
		final GridView grid = (GridView) photos.findViewById(R.id.id_gridView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		return photos;
	}

	/** Taps the first n pictures in the picker, confirms and hands the choice back to the editor. */
	private void choosePictures(AddDiaryActivity add, SelectPhotoActivity photos, int n) {
		// Views come fresh from the adapter with no recycled view, and clicking their image runs
		// the adapter's own selection listener, once per picture.
		GridView grid = (GridView) photos.findViewById(R.id.id_gridView);
		for (int i = 0; i < n; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.id_item_image).performClick();
		}
		photos.getTopBar().getRight2TextView().performClick();
		// The picker's result code and intent go back to the editor against the saved pick intent,
		// just as if the picker had returned normally.
		shadowOf(add).receiveResult(pick, shadowOf(photos).getResultCode(), delivered(shadowOf(photos).getResultIntent()));
	}

	/**
	 * A single-pointer event at (1,1) with no meta state; down time and event time are both set to
	 * now.
	 */
	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void writeDiaryWithPictureVoiceAndVisibility() throws Exception {
		// Page 1 of the main pager is the diary tab; it is selected without smooth scrolling so
		// its fragment view is there at once.
		final MainActivity main = loginMain("writer");
		((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(1, false);
		// The test waits for the empty-list message, so the tab's first load has finished before
		// the editor is opened from it.
		final View diaryTab = DiaryContentFragment.getInstance().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return diaryTab.findViewById(R.id.diary_havenone_msg).getVisibility() == View.VISIBLE;
			}
		});
		diaryTab.findViewById(R.id.iv_diary_pic_imageview).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		final AddDiaryActivity add = launch(started.intent);
		RichEdit rich = (RichEdit) add.findViewById(R.id.adddiary_edittext);
		EditText text = (EditText) rich.getChildAt(0);
		text.setText("今天复查，指标正常");
		// The cursor goes to the end of the text so the picture and voice clip are inserted after
		// it, which gives the stored content `text#0##0` checked below.
		text.setSelection(text.length());

		// a picture from the album
		choosePictures(add, openAlbum(add, "album", 1), 1);
		assertEquals(1, rich.getImageItems().size());

		// a voice clip, held for a moment
		add.findViewById(R.id.adddiary_addaudio).performClick();
		// Pressing the speak button, pausing for real time and then releasing records one clip;
		// the clip shows up in the editor only later, so the test waits for the voice item.
		View speak = ShadowDialog.getLatestDialog().findViewById(R.id.speack_button);
		touch(speak, MotionEvent.ACTION_DOWN);
		Thread.sleep(300);
		touch(speak, MotionEvent.ACTION_UP);
		final RichEdit richEdit = rich;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return richEdit.getVoiceItem().size() == 1;
			}
		});

		// visible only to me
		add.findViewById(R.id.authority_layout).performClick();
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectAuthorityActivity authority = launch(choose);
		ListView rows = (ListView) authority.findViewById(R.id.authoriy_listview);
		// Adapter row 1 of the visibility list is the choice whose label is checked next and which
		// is stored as permission 10.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.watchauthoriy_select).performClick();
		authority.getTopBar().getRight2TextView().performClick();
		shadowOf(add).receiveResult(choose, shadowOf(authority).getResultCode(), delivered(shadowOf(authority).getResultIntent()));
		assertEquals("仅自己可见", ((TextView) add.findViewById(R.id.authority_text)).getText().toString());

		add.getTopBar().getRight2TextView().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "添加成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(add.isFinishing());
		// The newest type-0 entry on the server is the one just saved; its content keeps the
		// picture and voice markers after the text, and one image URL and one voice URL are stored
		// separately.
		JsonObject stored = diaries(PKMApplication.getCurrentUserId(), "0").get(0).getAsJsonObject();
		assertEquals("今天复查，指标正常#0##0", stored.get("diaryContent").getAsString());
		assertEquals(10, stored.get("diaryPermission").getAsInt());
		assertEquals(1, stored.getAsJsonArray("imageUrls").size());
		assertEquals(1, stored.getAsJsonArray("voiceUrls").size());

		// back on the diary tab the new entry is listed
		shadowOf(main).receiveResult(started.intent, shadowOf(add).getResultCode(), delivered(shadowOf(add).getResultIntent()));
		// The list comes back when the editor's result reaches the main screen; a count of 3 is
		// the adapter's raw count, extra views included, with one diary in it.
		final ListView list = ((PullToRefreshListView) diaryTab.findViewById(R.id.diary_listView)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals("今天复查，指标正常", rowText(list, 0));
	}

	@Test
	public void writingRefusesEmptyOrTooLongTextAndASecondVoiceClip() throws Exception {
		MainActivity main = loginMain("refused");
		// The editor is opened directly with diaryType 0, the same type the diary tab uses.
		AddDiaryActivity add = launch(new Intent(main, AddDiaryActivity.class).putExtra("diaryType", "0"));
		RichEdit rich = (RichEdit) add.findViewById(R.id.adddiary_edittext);
		add.getTopBar().getRight2TextView().performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

		StringBuilder longText = new StringBuilder();
		// The text is 5001 characters, one more than the limit the refusal toast states; the live
		// counter still shows the full length.
		for (int i = 0; i < 5001; i++) {
			longText.append('字');
		}
		((EditText) rich.getChildAt(0)).setText(longText);
		assertEquals("5001", ((TextView) add.findViewById(R.id.adddiary_textsize)).getText().toString());
		add.getTopBar().getRight2TextView().performClick();
		assertEquals("内容长度不能超过5000", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the editor open.
		assertTrue(!add.isFinishing());

		add.findViewById(R.id.adddiary_addaudio).performClick();
		View speak = ShadowDialog.getLatestDialog().findViewById(R.id.speack_button);
		touch(speak, MotionEvent.ACTION_DOWN);
		Thread.sleep(200);
		touch(speak, MotionEvent.ACTION_UP);
		final RichEdit richEdit = rich;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return richEdit.getVoiceItem().size() == 1;
			}
		});
		// The second tap on add-audio is refused once one clip exists, and none of the refused
		// attempts created an entry on the server.
		add.findViewById(R.id.adddiary_addaudio).performClick();
		assertEquals("最多只能加1条语音", ShadowToast.getTextOfLatestToast());
		assertEquals(0, diaries(PKMApplication.getCurrentUserId(), "0").size());
	}

	@Test
	public void atMostTenPicturesPerEntry() throws Exception {
		MainActivity main = loginMain("pictures");
		AddDiaryActivity add = launch(new Intent(main, AddDiaryActivity.class).putExtra("diaryType", "0"));
		// The grid's total label counts all 11 files that the provider reports.
		SelectPhotoActivity photos = openAlbum(add, "many", 11);
		assertEquals("11张", ((TextView) photos.findViewById(R.id.id_total_count)).getText().toString());
		// All 11 pictures are tapped, but the toast and the editor's item count show that only 10
		// are accepted.
		choosePictures(add, photos, 11);
		assertEquals("最多添加10张图片", ShadowToast.getTextOfLatestToast());
		RichEdit rich = (RichEdit) add.findViewById(R.id.adddiary_edittext);
		assertEquals(10, rich.getImageItems().size());

		// Leftover started activities are cleared, so the null check below sees only what the
		// camera option would start.
		shadowOf(add).clearNextStartedActivities();
		add.findViewById(R.id.adddiary_addphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openCamera).performClick();
		assertEquals("最多只能添加10张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void ownDiaryListFromProfilePagesDeletesAndReportsTheCount() throws Exception {
		MainActivity main = loginMain("owner");
		int owner = PKMApplication.getCurrentUserId();
		// 22 diaries (type 0) and one dossier entry (type 1); the profile count of 23 covers both
		// types.
		for (int i = 0; i < 22; i++) {
			addDiary(owner, "0", "第" + i + "天", "0");
		}
		addDiary(owner, "1", "病历一份", "0");
		final UserDetailInfoActivtiy profile = launch(new Intent(main, UserDetailInfoActivtiy.class).putExtra("userId", owner));
		final TextView count = (TextView) profile.findViewById(R.id.userdeail_diarynum_textview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "23".equals(count.getText().toString());
			}
		});
		profile.findViewById(R.id.userdetail_userdiary_relativeLayout).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(profile).getNextStartedActivityForResult();
		DiaryActivity diary = launch(opened.intent);
		final ListView list = ((PullToRefreshListView) diary.findViewById(R.id.diary_listView)).getRefreshableView();
		// The first page holds 20 rows, newest first, so row 0 is the last one added, number 21.
		waitForRows(list, 20);
		assertEquals("第21天", rowText(list, 0));
		// Selecting row 20, the end of the first page, makes the list load the next page, which
		// brings the count to 22 with the oldest entry last.
		list.setSelection(20);
		waitForRows(list, 22);
		assertEquals("第0天", rowText(list, 21));

		// Adapter position 1 is diary row 0 after the header, so the newest entry is the one
		// deleted, once the confirm dialog's positive button is pressed.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.diaryAdapter_diaryDeleteTextView).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(list, 21);
		assertEquals("第20天", rowText(list, 0));
		assertEquals(21, diaries(owner, "0").size());

		// The write button of one's own diary list opens the editor for a result.
		diary.getTopBar().getRight2TextView().performClick();
		ShadowActivity.IntentForResult write = shadowOf(diary).getNextStartedActivityForResult();
		final AddDiaryActivity add = launch(write.intent);
		((EditText) ((RichEdit) add.findViewById(R.id.adddiary_edittext)).getChildAt(0)).setText("新的一天");
		add.getTopBar().getRight2TextView().performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		shadowOf(diary).receiveResult(write.intent, shadowOf(add).getResultCode(), delivered(shadowOf(add).getResultIntent()));
		// Only the reload puts the new entry on top; the list, still scrolled to its end, then
		// pages on by itself, so its row count passes 20 and settles at 22.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()
						&& "新的一天".equals(rowText(list, 0));
			}
		});
		assertEquals("新的一天", rowText(list, 0));

		// After going back, the profile still shows 23: 22 diaries, minus 1 deleted, plus 1 new,
		// plus the 1 dossier entry.
		diary.onBackPressed();
		shadowOf(profile).receiveResult(opened.intent, shadowOf(diary).getResultCode(), delivered(shadowOf(diary).getResultIntent()));
		assertEquals("23", count.getText().toString());
	}

	@Test
	public void othersSeeOnlyWhatThePermissionAllows() throws Exception {
		// The first user stores three entries with permissions 0, 10 and 1; the test then logs in
		// as a second user and opens the first user's list.
		loginMain("private");
		int owner = PKMApplication.getCurrentUserId();
		addDiary(owner, "0", "大家都能看", "0");
		String secret = addDiary(owner, "0", "只给自己看", "10");
		addDiary(owner, "0", "只给好友看", "1");
		MainActivity main = loginMain("visitor");
		DiaryActivity diary = launch(new Intent(main, DiaryActivity.class).putExtra("userId", owner));
		ListView list = ((PullToRefreshListView) diary.findViewById(R.id.diary_listView)).getRefreshableView();
		// Only the entry stored with permission 0 reaches the visitor's list.
		waitForRows(list, 1);
		assertEquals("大家都能看", rowText(list, 0));
		// A visitor gets no write button and no delete button; both are INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, diary.getTopBar().getRight2TextView().getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.diaryAdapter_diaryDeleteTextView).getVisibility());

		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_diarycontent_relativelayout).performClick();
		Intent open = shadowOf(diary).getNextStartedActivity();
		// The default of true means a false result proves the list set is_owner explicitly for a
		// visitor.
		assertEquals(false, open.getBooleanExtra("is_owner", true));
		DiaryDetailActivity detail = launch(open);
		assertEquals(View.INVISIBLE, detail.getTopBar().getRight2TextView().getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.diarydetail_setauthority).getVisibility());

		// Opening the permission-10 entry by id gives a refusal alert, and the date field stays
		// empty, so no entry data was shown.
		DiaryDetailActivity hidden = launch(new Intent(main, DiaryDetailActivity.class).putExtra("diary_id", Integer.parseInt(secret)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("无权查看该记录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", ((TextView) hidden.findViewById(R.id.diarydetail_date_TextView)).getText().toString());

		// The earlier alert is kept so the wait below can tell when a new alert replaces it as the
		// latest one.
		final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		final DiaryDetailActivity gone = launch(new Intent(main, DiaryDetailActivity.class).putExtra("diary_id", 999999));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != refused;
			}
		});
		assertEquals("日记不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted to the main looper runs before the activity is checked for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(gone.isFinishing());
	}

	@Test
	public void diaryAndDossierTabsAndTheMonthJump() throws Exception {
		final MainActivity main = loginMain("months");
		int me = PKMApplication.getCurrentUserId();
		// One diary and one dossier entry are added after the main screen has already loaded both
		// tabs.
		addDiary(me, "0", "本月日记", "0");
		addDiary(me, "1", "本月病历", "0");
		((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(1, false);
		View root = DiaryFragment.getInstance().getView();
		// the tabs were loaded with the main screen: once those loads end, a pull brings the new entries
		waitLoaded(DiaryContentFragment.getInstance().getView());
		// Only after both first loads end does setRefreshing start a new load that brings in the
		// entries just added.
		waitLoaded(DossierContentFragment.getInstance().getView());
		PullToRefreshListView diaryPull = (PullToRefreshListView) DiaryContentFragment.getInstance().getView().findViewById(R.id.diary_listView);
		diaryPull.setRefreshing();
		ListView diaryList = diaryPull.getRefreshableView();
		waitForRows(diaryList, 1);
		assertEquals("本月日记", rowText(diaryList, 0));

		// Switching to the dossier tab hides the diary fragment; idling the main looper lets the
		// fragment change take effect before the hidden states are read.
		root.findViewById(R.id.dossier_TextView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DiaryContentFragment.getInstance().isHidden());
		assertTrue(!DossierContentFragment.getInstance().isHidden());
		PullToRefreshListView dossierPull = (PullToRefreshListView) DossierContentFragment.getInstance().getView().findViewById(R.id.diary_listView);
		dossierPull.setRefreshing();
		ListView dossierList = dossierPull.getRefreshableView();
		waitForRows(dossierList, 1);
		assertEquals("本月病历", rowText(dossierList, 0));

		// the add button offers a diary or a dossier entry
		((TopBar) root.findViewById(R.id.fragment_topbar)).getRight2TextView().performClick();
		// The add button opens a popup window, which is the last window view; its item starts the
		// editor for a dossier entry, with diaryType 1.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		windows.get(windows.size() - 1).findViewById(R.id.popwindow_creategroup_layout).performClick();
		ShadowActivity.IntentForResult write = shadowOf(main).getNextStartedActivityForResult();
		// The request code is checked as it stands; the month chooser uses a different one.
		assertEquals(1011, write.requestCode);
		assertEquals("1", write.intent.getStringExtra("diaryType"));

		// the year button opens the month grid for the dossier; this month lists its entry
		((TopBar) root.findViewById(R.id.fragment_topbar)).getLeftTextView().performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1008, opened.requestCode);
		ChooseDiaryTimeActivity choose = launch(opened.intent);
		ListView years = ((PullToRefreshListView) choose.findViewById(R.id.choosediarytime_pullTORefreshListView)).getRefreshableView();
		// Month views in calendar order, so a Calendar.MONTH value, which counts January as 0,
		// indexes them directly.
		int[] monthIds = { R.id.choosediarytimeadapter_JanuaryTextView, R.id.choosediarytimeadapter_FebruaryTextView,
				R.id.choosediarytimeadapter_MarchTextView, R.id.choosediarytimeadapter_AprilTextView,
				R.id.choosediarytimeadapter_MayTextView, R.id.choosediarytimeadapter_JuneTextView,
				R.id.choosediarytimeadapter_JulyTextView, R.id.choosediarytimeadapter_AugustTextView,
				R.id.choosediarytimeadapter_SeptemberTextView, R.id.choosediarytimeadapter_OctoberTextView,
				R.id.choosediarytimeadapter_NovemberTextView, R.id.choosediarytimeadapter_DecemberTextView };
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Adapter position 1 is the year row the test expects to hold the current month; tapping a
		// month finishes the chooser at once.
		years.getAdapter().getView(1, null, years).findViewById(monthIds[month]).performClick();
		assertTrue(choose.isFinishing());
		shadowOf(main).receiveResult(opened.intent, shadowOf(choose).getResultCode(), delivered(shadowOf(choose).getResultIntent()));
		// The latest dialog right after the result is taken as the loading dialog; the dossier
		// list is checked only once it has closed.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		waitForRows(dossierList, 1);
		assertEquals("本月病历", rowText(dossierList, 0));

		// January 2015, before any entry
		((TopBar) root.findViewById(R.id.fragment_topbar)).getLeftTextView().performClick();
		opened = shadowOf(main).getNextStartedActivityForResult();
		choose = launch(opened.intent);
		years = ((PullToRefreshListView) choose.findViewById(R.id.choosediarytime_pullTORefreshListView)).getRefreshableView();
		// The second-to-last adapter position is the earliest year row, and month index 0 is its
		// January, when no entries exist yet.
		years.getAdapter().getView(years.getAdapter().getCount() - 2, null, years).findViewById(monthIds[0]).performClick();
		shadowOf(main).receiveResult(opened.intent, shadowOf(choose).getResultCode(), delivered(shadowOf(choose).getResultIntent()));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该月份的记录不存在".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A month with no entries only shows a toast and leaves the dossier list as it was.
		assertEquals("本月病历", rowText(dossierList, 0));
	}

	@Test
	public void detailShowsTheEntryAndTheOwnerChangesVisibilityPublishesAndShares() throws Exception {
		final MainActivity main = loginMain("reader");
		int me = PKMApplication.getCurrentUserId();
		// Both URLs point at the test server; the picture file need not exist, because the test
		// only checks the URL passed on when the picture is tapped.
		String picture = "http://127.0.0.1:" + server.getPort() + "/pat2/files/none.png";
		String voice = "http://127.0.0.1:" + server.getPort() + "/pat2/files/voice.mp3";
		// Content `text#0text##0` plus one image URL and one voice URL make four views on the
		// detail screen: text, picture, text and voice player.
		String id = addDiary(me, "0", "第一段#0第二段##0", "0", "imageUrls", picture, "voiceUrl", voice, "diaryBegin", "第一段第二段");
		((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(1, false);
		PullToRefreshListView pull = (PullToRefreshListView) DiaryContentFragment.getInstance().getView().findViewById(R.id.diary_listView);
		pull.setRefreshing();
		ListView list = pull.getRefreshableView();
		waitForRows(list, 1);
		// Adapter position 1 is the single diary row after the header; tapping its content opens
		// the detail screen.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rl_diarycontent_relativelayout).performClick();
		final DiaryDetailActivity detail = launch(shadowOf(main).getNextStartedActivity());
		final LinearLayout content = (LinearLayout) detail.findViewById(R.id.diarydetail_photolayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return content.getChildCount() == 4;
			}
		});
		assertEquals("第一段", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("第二段", ((TextView) content.getChildAt(2)).getText().toString());
		assertEquals("所有人可见", ((TextView) detail.findViewById(R.id.authority_text)).getText().toString());
		content.getChildAt(1).performClick();
		assertEquals(picture, shadowOf(detail).getNextStartedActivity().getStringExtra("UserIcon"));
		// The shadow media player is told the clip lasts 2000 ms and prepares with no delay;
		// idling the looper then lets playback start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(2000, 0));
		content.getChildAt(3).findViewById(R.id.adddiary_recordplay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RecordPlayRelativeLayout.getMediaPlayer().isPlaying());

		// visible to friends only
		detail.findViewById(R.id.diarydetail_setauthority).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(detail).getNextStartedActivityForResult();
		final SelectAuthorityActivity authority = launch(choose.intent);
		ListView rows = (ListView) authority.findViewById(R.id.authoriy_listview);
		// Adapter row 3 of the visibility list is the friends-only choice, stored on the server as
		// permission 1.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.watchauthoriy_select).performClick();
		authority.getTopBar().getRight2TextView().performClick();
		// The test waits for the picker to finish before handing its result to the detail screen
		// and reading the server.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return authority.isFinishing();
			}
		});
		shadowOf(detail).receiveResult(choose.intent, shadowOf(authority).getResultCode(), delivered(shadowOf(authority).getResultIntent()));
		assertEquals("仅好友可见", ((TextView) detail.findViewById(R.id.authority_text)).getText().toString());
		assertEquals(1, diaries(me, "0").get(0).getAsJsonObject().get("diaryPermission").getAsInt());

		// published as a post in the square: an empty title is refused
		detail.getTopBar().getRight2TextView().performClick();
		// The publish button opens a dialog listing the post bars; an item can be clicked only
		// once the list has loaded.
		Dialog bars = ShadowDialog.getLatestDialog();
		final ListView barList = (ListView) bars.findViewById(R.id.lv_postbarListName_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return barList.getAdapter().getCount() > 0;
			}
		});
		// Choosing bar 0 opens the title dialog; confirming with an empty title is refused with a
		// toast.
		barList.performItemClick(null, 0, 0);
		Dialog title = ShadowDialog.getLatestDialog();
		title.findViewById(R.id.addtitledialog_determine_TextView).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		// The second attempt clicks the same list and types into the same title dialog objects
		// held from the first attempt.
		detail.getTopBar().getRight2TextView().performClick();
		barList.performItemClick(null, 0, 0);
		((EditText) title.findViewById(R.id.addtitledialog_title_EditText)).setText("复查记录");
		title.findViewById(R.id.addtitledialog_determine_TextView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "发表成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Bar 7891's newest post holds the entered title and the entry's full content, markers
		// included.
		JsonObject post = new JsonParser().parse(call("post/post_getPostList", "postBarId", "7891", "start", "0", "limit", "20"))
				.getAsJsonObject().getAsJsonArray("postInfoList").get(0).getAsJsonObject();
		assertEquals("复查记录", post.get("postTitle").getAsString());
		assertEquals("第一段#0第二段##0", post.get("postContent").getAsString());

		// shared to a WeChat friend and to Weibo as the server's page of the entry
		String page = "system/system_shareForFriend?diaryId=" + id;
		// The share dialog sends a webpage message to a WeChat chat session, read back through
		// WXAPIFactory.lastSent, or starts a Weibo share screen; both carry the server's share
		// page for this entry's id.
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareWXfriend).performClick();
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastSent;
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
		assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith(page));
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareXLweibo).performClick();
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith(page));

		// an entry that is only a voice clip shows just its player
		String clipOnly = addDiary(me, "0", "##0", "0", "voiceUrl", voice);
		// The entry is opened straight by id, and a non-empty date shows that its data has
		// arrived.
		DiaryDetailActivity clip = launch(new Intent(main, DiaryDetailActivity.class).putExtra("diary_id", Integer.parseInt(clipOnly)));
		final TextView clipDate = (TextView) clip.findViewById(R.id.diarydetail_date_TextView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return clipDate.getText().length() > 0;
			}
		});
		LinearLayout clipContent = (LinearLayout) clip.findViewById(R.id.diarydetail_photolayout);
		// Content of just `##0` builds one view, the voice player, with no text or picture views
		// around it.
		assertEquals(1, clipContent.getChildCount());
		assertTrue(clipContent.getChildAt(0) instanceof RecordPlayRelativeLayout);
	}
}
