/*
 * Robolectric tests for the post feature: bar home, bar lists, writing posts with pictures, post
 * detail, floor replies, deletion, search, members and favourites. Each test first logs in a fresh
 * user through login, then seeds posts, replies or favourites by calling backend endpoints
 * directly through the inherited call helper. It then launches activities from intents, drives
 * them with clicks and results, and polls with waitFor until the view or the backend reaches the
 * expected state. Shared state between steps lives in the static users counter, in Robolectric's
 * latest toast and latest dialog, and in the photo adapter's static selectedPaths list.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Post bars, posts, replies and favourites. */
public class PostJobsTest extends AppTestBase {

	/**
	 * Counts logins across the whole test class, so every user name gets a distinct numeric
	 * suffix; aBarsMembersOpenFromItsList reads it back to rebuild its own user's name.
	 */
	private static int users = 0;

	/** Registers and logs in as the app does at its start; returns the user's id. */
	private int login(String name, String... diseaseIds) throws Exception {
		// Pre-increment makes the first suffix 1, so login("home") as the first call registers
		// "home1".
		name = name + (++users);
		register(name, "pw1234");
		// The login endpoint takes the MD5 of the same plain password that register used, and the
		// user id is read from the nested "user" object of the JSON reply.
		int userId = JsonParser.parseString(call("user/user_login2", "userName", name, "passWord",
				com.welrenia.util.FileUtils.md5("pw1234"), "loginType", "1")).getAsJsonObject()
				.getAsJsonObject("user").get("userId").getAsInt();
		// Each disease id links the user to that disease's bar, which barOf and the bar-home grid
		// read back; with no ids the user has no own bar.
		for (String id : diseaseIds) {
			call("user/user_addDisease", "userId", String.valueOf(userId), "diseaseId", id);
		}
		// The credentials go into the cache before LoadingActivity is built; the assertion that
		// the app's current user matches the backend id depends on that order.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord("pw1234", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Blocks until the loading screen has finished its start-up, so the current user id is set
		// before it is compared.
		waitForStarted(loading);
		assertEquals(userId, PKMApplication.getCurrentUserId());
		return userId;
	}

	private static int addPost(int userId, int barId, String title, String content) throws Exception {
		// Defaults isAuthority to "0", an ordinary post; only the filter test passes "1".
		return addPost(userId, barId, title, content, "0");
	}

	private static int addPost(int userId, int barId, String title, String content, String authority) throws Exception {
		JsonObject o = JsonParser.parseString(call("post/post_addPost", "postUserId", String.valueOf(userId),
				"postBarId", String.valueOf(barId), "postTitle", title, "postContent", content, "isAuthority", authority))
				.getAsJsonObject();
		// Returns the new post's id from the reply, used later to match intent extras and backend
		// lookups.
		return o.get("postId").getAsInt();
	}

	/**
	 * Renders a fresh row with no recycled view and no parent. Positions are adapter positions, so
	 * with the list's header row position 1 is the first data row.
	 */
	private static String text(ListAdapter adapter, int position, int id) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		// The layout id names the pull-to-refresh wrapper; the tests work on the plain ListView
		// inside it.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/**
	 * Polls until the data rows, which are the adapter count minus header and footer views, equal
	 * count. A still-null adapter counts as not ready rather than failing.
	 */
	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount() == count;
			}
		});
	}

	/**
	 * Passes only once the most recent toast has exactly this text; with no toast yet,
	 * equals(null) keeps it false.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void postBarsHomeShowsTheUsersBarsHotBarsAndTheSquareWithPinnedFirstAndPushMarkers() throws Exception {
		// Disease 1001 gives the user exactly one own bar, which the grid check below expects.
		int me = login("home", "1001");
		// Bar 7891 is the square, the bar used throughout this class for posts outside the user's
		// own bar.
		int square = addPost(me, 7891, "广场第一帖", "大家好");
		// a reply notification on the user's post, as the push receiver stores it
		com.welrenia.bean.PushInfo push = new com.welrenia.bean.PushInfo();
		push.setPostbarID(7891);
		push.setPostID(square);
		push.setType(1);
		// Stores a type-1 push record for the square post directly in the local store; this record
		// is what later shows as "(1)" after that post's title.
		new com.welrenia.db.PushManager(RuntimeEnvironment.getApplication()).insert(push);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostsActivity.class);
		// left at once, before its hot bars arrive (no looper turn in between): the late reply is dropped
		Robolectric.buildActivity(PostsActivity.class, delivered(intent)).create().start().resume().pause().stop().destroy();
		// Lets whatever reply was owed to the destroyed instance arrive before the real launch, so
		// its handling happens inside this test.
		waitForReplies();
		final PostsActivity posts = launch(intent);
		// The view under this id is a GridView here, holding the bar tiles.
		final android.widget.GridView bars = (android.widget.GridView) posts.findViewById(R.id.posts_pullToRefreshListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the single bar tile and the hot-bar circle must be present before clicking,
				// as both load asynchronously.
				return bars.getAdapter().getCount() == 1 && posts.findViewById(R.id.cc_circle_1) != null;
			}
		});
		assertEquals("高血压", ((com.welrenia.bean.PostBar) bars.getAdapter().getItem(0)).getPostBarName());

		posts.findViewById(R.id.cc_circle_1).performClick();
		Intent next = shadowOf(posts).getNextStartedActivity();
		assertEquals(PostListActivity.class.getName(), next.getComponent().getClassName());
		// Only a positive bar id is checked, since the hot bar's id comes from the backend.
		assertTrue(next.getIntExtra("postBarId", -1) > 0);

		// Switches the home page to the square tab, whose list is inflated only after this click,
		// hence the wait for its id.
		posts.findViewById(R.id.postlist_publicpost).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return posts.findViewById(R.id.postlist) != null;
			}
		});
		final ListView square1 = list(posts, R.id.postlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least four adapter rows means the header, the pinned post and the user's post
				// have all arrived.
				return square1.getAdapter().getCount() >= 4;
			}
		});
		// The pinned post sits at position 1, ahead of newer posts; the user's post follows at
		// position 2 with its push marker appended.
		assertEquals("[置顶] 广场公约", text(square1.getAdapter(), 1, R.id.postlist_item_title));
		assertEquals("广场第一帖 (1)", text(square1.getAdapter(), 2, R.id.postlist_item_title));
		// a new post on the square goes to AddDiaryActivity for the square, and its return reloads the list
		posts.getTopBar().getRight2TextView().performClick();
		// The write button starts AddDiaryActivity for a result; the test does not run it and
		// instead adds the second post through the backend.
		Intent write = shadowOf(posts).getNextStartedActivityForResult().intent;
		assertTrue(write.getBooleanExtra("is_createpost", false));
		assertEquals(7891, write.getIntExtra("postBarId", -1));
		addPost(me, 7891, "广场第二帖", "又来了");
		Intent result = new Intent();
		result.putExtra("postinfo_flag", new com.welrenia.bean.Post());
		// Returning RESULT_OK with a post extra makes the page reload the square, so the new post
		// takes position 2 and pushes the first one down to 3.
		shadowOf(posts).receiveResult(write, Activity.RESULT_OK, result);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(square1.getAdapter(), 2, R.id.postlist_item_title).equals("广场第二帖");
			}
		});
		// Position 3 now holds the first square post, so its detail intent must carry that post's
		// id.
		square1.performItemClick(null, 3, 0);
		Intent detail = shadowOf(posts).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(square, detail.getIntExtra("post_id", -1));
	}

	/** The id and name of the bar of the user's (only) disease. */
	private static JsonObject barOf(int userId) throws Exception {
		// Takes element 0 of the bar list, which is the only bar because each caller registers
		// exactly one disease.
		return JsonParser.parseString(call("post/post_getPostBarList", "userId", String.valueOf(userId))).getAsJsonObject()
				.getAsJsonArray("postBarList").get(0).getAsJsonObject();
	}

	private static JsonObject postInfo(int postId) throws Exception {
		// Fetches one post with the first 20 of its replies; the tests read the post's own counts
		// and the floors' comment lists from this reply.
		return JsonParser.parseString(call("post/post_getPostInfo", "postid", String.valueOf(postId), "start", "0",
				"limit", "20")).getAsJsonObject();
	}

	private static Intent listIntent(int barId) {
		Intent intent = new Intent();
		intent.putExtra("postBarId", barId);
		intent.setClass(RuntimeEnvironment.getApplication(), PostListActivity.class);
		return intent;
	}

	private static Intent detailIntent(int postId) {
		Intent intent = new Intent();
		intent.putExtra("post_id", postId);
		intent.setClass(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
		return intent;
	}

	@Test
	public void barListShowsNameCountsNewestFirstLoadsMoreRefreshesAndFiltersAuthorityPosts() throws Exception {
		int me = login("lister", "1010");
		JsonObject bar = barOf(me);
		int barId = bar.get("postBarId").getAsInt();
		// Twenty-two posts is two more than one page of 20, so the first load shows 20 rows and
		// scrolling loads the last 2.
		for (int i = 1; i <= 22; i++) {
			addPost(me, barId, "帖子" + i, "内容" + i);
		}
		PostListActivity page = launch(listIntent(barId));
		ListView rows = list(page, R.id.postlist);
		waitForRows(rows, 20);
		String name = bar.get("postBarName").getAsString();
		// Titles longer than 8 characters are cut to their first 7 plus "..."; a 10-character name
		// shows 7 characters and the ellipsis, while an 8-character name shows in full.
		assertEquals(name.length() > 8 ? name.substring(0, 7) + "..." : name,
				((TextView) page.getTopBar().getTitleTextView()).getText().toString());
		// The bar has exactly one member, the user just logged in.
		assertEquals("1", ((TextView) page.findViewById(R.id.postlist_crewnumber)).getText().toString());
		// Newest first: the last post added, number 22, is at row 1.
		assertEquals("帖子22", text(rows.getAdapter(), 1, R.id.postlist_item_title));

		// scrolling to the end loads the last two
		rows.setSelection(20);
		waitForRows(rows, 22);
		// After the second page, row 22 holds post 1, the oldest.
		assertEquals("帖子1", text(rows.getAdapter(), 22, R.id.postlist_item_title));

		// a pull from the top reloads the first page with the newest post
		addPost(me, barId, "新帖", "刚发的");
		rows.setSelection(0);
		// Scrolling back to the top and draining the main looper puts the list in a state where
		// the pull gesture triggers a refresh.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pullDown(page.findViewById(R.id.postlist));
		// The refresh reloads only the first page, so the count falls back from 22 to 20, with the
		// new post first.
		waitForRows(rows, 20);
		assertEquals("新帖", text(rows.getAdapter(), 1, R.id.postlist_item_title));

		// the filter keeps the authority posts only, and a second tap shows all again
		addPost(me, barId, "权威帖", "医生说", "1");
		page.getTopBar().getRight1TextView().performClick();
		// With 24 posts in the bar, only the single post created with isAuthority "1" passes the
		// filter; a second tap restores a normal first page of 20.
		waitForRows(rows, 1);
		assertEquals("权威帖", text(rows.getAdapter(), 1, R.id.postlist_item_title));
		page.getTopBar().getRight1TextView().performClick();
		waitForRows(rows, 20);
	}

	@Test
	public void aUsersPostsOpenFromTheProfileAndReturnTheCount() throws Exception {
		int me = login("author", "1011");
		int barId = barOf(me).get("postBarId").getAsInt();
		addPost(me, barId, "我的一帖", "a");
		// The user's second post goes to the square rather than the user's bar, so the count of 2
		// checks posts across all bars.
		addPost(me, 7891, "我的二帖", "b");
		Intent profile = new Intent();
		profile.putExtra("userId", me);
		profile.setClass(RuntimeEnvironment.getApplication(), com.welrenia.activity.UserDetailInfoActivtiy.class);
		final Activity detail = launch(profile);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) detail.findViewById(R.id.userdeail_postnum_textview)).getText().toString());
			}
		});
		detail.findViewById(R.id.userdetail_userpost_relativeLayout).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The started intent is launched by hand, because Robolectric only records activity
		// starts.
		PostListActivity mine = launch(next);
		ListView rows = list(mine, R.id.postlist);
		waitForRows(rows, 2);
		assertEquals("我的二帖", text(rows.getAdapter(), 1, R.id.postlist_item_title));
		// The search bar is hidden when the list shows one user's posts rather than a bar.
		assertEquals(View.GONE, mine.findViewById(R.id.postlist_searchlayout).getVisibility());
		mine.onBackPressed();
		// Going back returns the user's post count to the profile as the "postnum" extra.
		assertEquals(2, shadowOf(mine).getResultIntent().getIntExtra("postnum", -1));
	}

	@Test
	public void writingAPostWithAPictureRefusesAnEmptyTitleThenUploadsAndSendsItAndTheBarListShowsIt() throws Exception {
		int me = login("writer", "1012");
		int barId = barOf(me).get("postBarId").getAsInt();
		PostListActivity page = launch(listIntent(barId));
		ListView rows = list(page, R.id.postlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > 0 || true;
			}
		});
		page.getTopBar().getRight2TextView().performClick();
		Intent write = shadowOf(page).getNextStartedActivityForResult().intent;
		assertTrue(write.getBooleanExtra("is_createpost", false));
		final com.welrenia.activity.AddDiaryActivity add = launch(write);
		EditText title = (EditText) add.findViewById(R.id.adddiary_titleedittext);
		com.welrenia.view.RichEdit body = (com.welrenia.view.RichEdit) add.findViewById(R.id.adddiary_edittext);
		((EditText) body.getChildAt(0)).setText("今天血压平稳");
		((EditText) body.getChildAt(0)).setSelection(6);
		add.getTopBar().getRight2TextView().performClick();
		// With a body but an empty title, sending is refused with a toast and nothing is posted.
		assertEquals("贴子标题不能为空", ShadowToast.getTextOfLatestToast());

		// a picture from the photo picker goes into the text
		addPicture(add);

		title.setText("血压记录");
		add.getTopBar().getRight2TextView().performClick();
		// A valid title makes send open a post-type dialog; choosing the normal type sends the
		// post.
		android.app.Dialog type = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		type.findViewById(R.id.posttype_dialog_normal).performClick();
		waitForToast("发帖成功");
		assertTrue(add.isFinishing());
		com.welrenia.bean.Post sent = (com.welrenia.bean.Post) shadowOf(add).getResultIntent().getSerializableExtra("postinfo_flag");
		assertEquals("血压记录", sent.getPostTitle());
		JsonObject stored = JsonParser.parseString(call("post/post_getPostList", "postBarId", String.valueOf(barId), "start", "0",
				"limit", "20")).getAsJsonObject().getAsJsonArray("postInfoList").get(0).getAsJsonObject();
		// The picture was inserted at the cursor at the end of the text, so the stored content
		// ends with the marker "#0" and the post has exactly one image URL.
		assertEquals("今天血压平稳#0", stored.get("postContent").getAsString());
		assertEquals(1, stored.getAsJsonArray("imageUrls").size());

		// The result from AddDiaryActivity is passed back to the list page, whose reload shows the
		// one new post.
		shadowOf(page).receiveResult(write, Activity.RESULT_OK, delivered(shadowOf(add).getResultIntent()));
		waitForRows(rows, 1);
		assertEquals("血压记录", text(rows.getAdapter(), 1, R.id.postlist_item_title));
	}

	/** Picks a new picture in the photo picker, which puts it into the text. */
	private static void addPicture(Activity add) throws Exception {
		// Writes a real 20 by 20 RGB JPEG, so the picked path points to a readable image file.
		java.io.File photo = java.io.File.createTempFile("photo", ".jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		add.findViewById(R.id.adddiary_addphoto).performClick();
		((com.welrenia.view.SelectPhotoDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getOpenPhonesButton().performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		// The picked path is placed in the adapter's static selectedPaths list; the result intent
		// itself carries no data.
		com.welrenia.view.SelectablePhotoAdapter.selectedPaths.add(photo.getPath());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void aPictureAddedWhileTheTitleHasTheFocusSplitsTheBodyAtItsCursorAndTheNewBoxesAreCounted() throws Exception {
		login("rich");
		com.welrenia.activity.AddDiaryActivity add = launch(new Intent(RuntimeEnvironment.getApplication(),
				com.welrenia.activity.AddDiaryActivity.class).putExtra("is_createpost", true).putExtra("postBarId", 7891));
		com.welrenia.view.RichEdit body = (com.welrenia.view.RichEdit) add.findViewById(R.id.adddiary_edittext);
		EditText text = (EditText) body.getChildAt(0);
		text.setText("今天血压平稳");
		// The cursor sits after the first two characters, while focus stays on the title field, as
		// the assertion below checks.
		text.setSelection(2);
		assertTrue(add.findViewById(R.id.adddiary_titleedittext).isFocused());
		addPicture(add);
		// Even with the title focused, the picture splits the body at the body's cursor: "今天"
		// stays above, the marker "#0" takes the middle, and "血压平稳" moves below.
		assertEquals("今天#0血压平稳", body.getContent());

		// typing on in the box below the picture
		((EditText) body.getChildAt(2)).setText("血压平稳，心率正常");
		// The counter adds the boxes' characters but not the marker: 2 above plus 9 in the new
		// text below gives 11.
		assertEquals("11", ((TextView) add.findViewById(R.id.adddiary_textsize)).getText().toString());
	}

	@Test
	public void postDetailFromAPushShowsThePostTakesAReplyAFavouriteOnceSharesAndReturnsTheCount() throws Exception {
		// The owner is registered and logged in only through the backend, so the app's current
		// user stays the reader logged in next, not the owner.
		register("owner9", "pw1234");
		int owner = JsonParser.parseString(call("user/user_login2", "userName", "owner9", "passWord",
				com.welrenia.util.FileUtils.md5("pw1234"), "loginType", "1")).getAsJsonObject()
				.getAsJsonObject("user").get("userId").getAsInt();
		int postId = addPost(owner, 7891, "求助帖", "头晕怎么办");
		login("reader");
		// opened from a tapped push notification
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		// The push extra is a JSON object naming the bar and the post; the receiver turns it into
		// a detail intent carrying post_id.
		opened.putExtra("cn.jpush.android.EXTRA", "{\"barId\":7891,\"postId\":" + postId + "}");
		new com.welrenia.receiver.MyReceiver().onReceive(RuntimeEnvironment.getApplication(), opened);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(postId, open.getIntExtra("post_id", -1));
		final PostDetailActivity detail = launch(open);
		final ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "求助帖".equals(detail.getTopBar().getTitleTextView().getText().toString());
			}
		});
		// Adapter position 1 is the post head row, which shows the owner's name.
		View head = rows.getAdapter().getView(1, null, rows);
		assertEquals("owner9", ((TextView) head.findViewById(R.id.postdetail_owner_userName)).getText().toString());
		// The delete control stays invisible because the reader does not own the post.
		assertEquals(View.INVISIBLE, head.findViewById(R.id.post_delete).getVisibility());

		((EditText) detail.findViewById(R.id.replydetail_reply_editText)).setText("多休息");
		detail.findViewById(R.id.postdetail_reply).performClick();
		waitForToast("评论成功");
		((PullToRefreshListView) detail.findViewById(R.id.postdetail_pulltorefreshListview)).setRefreshing();
		// Two data rows are the post head and the new reply. The reply is labelled as floor 2,
		// because the post itself counts as floor 1.
		waitForRows(rows, 2);
		assertEquals("多休息", text(rows.getAdapter(), 2, R.id.postdetail_postotherscontent_textview));
		assertEquals("2楼", text(rows.getAdapter(), 2, R.id.postdetail_othersoffset_TextView));
		assertEquals(1, postInfo(postId).getAsJsonObject("post").get("commentCount").getAsInt());

		detail.getTopBar().getRight2TextView().performClick();
		waitForToast("收藏成功");
		// Favouriting the same post a second time is refused by the backend and toasted as a
		// failure.
		detail.getTopBar().getRight2TextView().performClick();
		waitForToast("收藏失败");

		detail.getTopBar().getRight1TextView().performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareQQ_textview).performClick();
		waitForToast("分享成功");

		detail.onBackPressed();
		// Going back reports the post's reply count, 1, to the caller in the "replaycount_flag"
		// extra.
		assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("replaycount_flag", -1));
	}

	@Test
	public void repliesToAFloorAndToItsCommentGoThroughReplyActivityAndShowUnderTheFloor() throws Exception {
		int me = login("floor");
		int postId = addPost(me, 7891, "楼中楼", "讨论");
		// Seeds the first floor directly on the backend, with the user replying to their own post.
		call("post/post_addReply", "postId", String.valueOf(postId), "userid", String.valueOf(me), "touserid",
				String.valueOf(me), "commentContent", "第一层");
		final PostDetailActivity detail = launch(detailIntent(postId));
		final ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		waitForRows(rows, 2);
		// Row 2 is that floor; its reply button opens ReplyActivity for a result.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.postdetail_replay).performClick();
		Intent open = shadowOf(detail).getNextStartedActivityForResult().intent;
		final com.welrenia.activity.ReplyActivity reply = launch(open);
		final ListView comments = (ListView) reply.findViewById(R.id.replydetail_commnets);
		((EditText) reply.findViewById(R.id.et_comment_reply_editText)).setText("  ");
		reply.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.et_comment_reply_editText)).setText("同意");
		reply.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows in the comment list are the floor itself and the new comment.
				return comments.getAdapter().getCount() == 2;
			}
		});
		JsonObject floor = postInfo(postId).getAsJsonArray("replies").get(0).getAsJsonObject();
		assertEquals(1, floor.get("commentCount").getAsInt());
		assertEquals("同意", floor.getAsJsonArray("commentList").get(0).getAsJsonObject().get("content").getAsString());
		// A comment under a floor raises the floor's comment count but leaves the post's count at
		// 1, the floor alone.
		assertEquals(1, postInfo(postId).getAsJsonObject("post").get("commentCount").getAsInt());

		// tapping that comment answers its author, under the same floor
		com.welrenia.view.OthersReviewLayout first = (com.welrenia.view.OthersReviewLayout) comments.getAdapter()
				.getView(1, null, comments).findViewById(R.id.comment_OthersReviewLayout);
		// Tapping a comment targets its author, so the next text is stored with a "回复<name>:"
		// prefix.
		first.getOnEventSpanClick().onSpanClick();
		((EditText) reply.findViewById(R.id.et_comment_reply_editText)).setText("谢谢");
		reply.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 3;
			}
		});
		floor = postInfo(postId).getAsJsonArray("replies").get(0).getAsJsonObject();
		String name = floor.get("userName").getAsString();
		assertEquals("回复" + name + ":谢谢", floor.getAsJsonArray("commentList").get(1).getAsJsonObject().get("content").getAsString());

		reply.onBackPressed();
		shadowOf(detail).receiveResult(open, Activity.RESULT_OK, delivered(shadowOf(reply).getResultIntent()));
		View row = rows.getAdapter().getView(2, null, rows);
		android.view.ViewGroup review = (android.view.ViewGroup) row.findViewById(R.id.postdetail_others_reviewlayout);
		// After the result comes back, the floor row in the post shows both comments under it.
		assertEquals(2, review.getChildCount());
		assertTrue(((TextView) review.getChildAt(0).findViewById(R.id.otherreview_content)).getText().toString().endsWith(": 同意"));

		// tapping that comment in the post opens the floor with it chosen
		((com.welrenia.view.OthersReviewLayout) review.getChildAt(0)).getOnEventSpanClick().onSpanClick();
		com.welrenia.activity.ReplyActivity again = launch(shadowOf(detail).getNextStartedActivityForResult().intent);
		EditText input = (EditText) again.findViewById(R.id.et_comment_reply_editText);
		// Opened from a comment inside the post, the reply box starts already aimed at that
		// comment's author, as its hint shows.
		assertEquals("回复 " + name + ":", input.getHint().toString());
		input.setText("好");
		again.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the backend rather than the view, until the floor holds three comments.
				return postInfo(postId).getAsJsonArray("replies").get(0).getAsJsonObject().getAsJsonArray("commentList").size() == 3;
			}
		});
		floor = postInfo(postId).getAsJsonArray("replies").get(0).getAsJsonObject();
		assertEquals("回复" + name + ":好", floor.getAsJsonArray("commentList").get(2).getAsJsonObject().get("content").getAsString());

		// once the post is deleted the server refuses a reply: it says so and keeps the text
		waitForReplies();
		// Sets the post's state to -2 on the backend, after which the server refuses further
		// replies.
		call("system/system_updateProType", "proId", String.valueOf(postId), "proType", "1", "stateType", "-2");
		input.setText("补充");
		again.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitForReplies();
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		// The failed reply leaves the typed text in the box.
		assertEquals("补充", input.getText().toString());
	}

	@Test
	public void theOwnerDeletesAPostAndTheListDropsIt() throws Exception {
		int me = login("deleter", "1013");
		int barId = barOf(me).get("postBarId").getAsInt();
		addPost(me, barId, "留下", "a");
		int postId = addPost(me, barId, "删掉", "b");
		PostListActivity page = launch(listIntent(barId));
		ListView rows = list(page, R.id.postlist);
		waitForRows(rows, 2);
		// Position 1 is the newest post, the one to delete, which the intent's post id confirms.
		rows.performItemClick(null, 1, 0);
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(postId, open.getIntExtra("post_id", -1));
		final PostDetailActivity detail = launch(open);
		final ListView detailRows = list(detail, R.id.postdetail_pulltorefreshListview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删掉".equals(detail.getTopBar().getTitleTextView().getText().toString());
			}
		});
		View delete = detailRows.getAdapter().getView(1, null, detailRows).findViewById(R.id.post_delete);
		// The owner sees the delete control on the head row; confirming the alert deletes the post
		// and finishes the detail page.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertEquals("帖子不存在或已删除", postInfo(postId).get("return_message").getAsString());
		shadowOf(page).receiveResult(open, Activity.RESULT_OK, delivered(shadowOf(detail).getResultIntent()));
		// Subtracting 2 leaves the post rows: one post remains after the result is handled.
		assertEquals(1, rows.getAdapter().getCount() - 2);
		assertEquals("留下", text(rows.getAdapter(), 1, R.id.postlist_item_title));

		// opened again once deleted, the post is reported gone and a reply is not sent
		PostDetailActivity gone = launch(detailIntent(postId));
		waitForReplies();
		// Reopening a deleted post shows the backend's message in an alert, and a reply attempt
		// keeps its text.
		assertEquals("帖子不存在或已删除", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) gone.findViewById(R.id.replydetail_reply_editText)).setText("还在吗");
		gone.findViewById(R.id.postdetail_reply).performClick();
		waitForReplies();
		assertEquals("还在吗", ((EditText) gone.findViewById(R.id.replydetail_reply_editText)).getText().toString());
	}

	@Test
	public void searchingABarFindsPostsByKeywordAndShowsNoResultOtherwise() throws Exception {
		int me = login("searcher", "1014");
		int barId = barOf(me).get("postBarId").getAsInt();
		addPost(me, barId, "降压药", "每天一片");
		addPost(me, barId, "饮食", "少盐");
		PostListActivity page = launch(listIntent(barId));
		page.findViewById(R.id.postlist_searchlayout).performClick();
		final Activity search = launch(shadowOf(page).getNextStartedActivity());
		ListView rows = list(search, R.id.searchpostlist_pulltorefreshlistview);
		((EditText) search.findViewById(R.id.searchpostlist_EditText)).setText("盐");
		search.findViewById(R.id.searchpostlist_searchTextView).performClick();
		waitForRows(rows, 1);
		assertEquals("饮食", text(rows.getAdapter(), 1, R.id.postlist_item_title));

		((EditText) search.findViewById(R.id.searchpostlist_EditText)).setText("手术");
		search.findViewById(R.id.searchpostlist_searchTextView).performClick();
		// An unmatched keyword shows the no-result view once the reply arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.findViewById(R.id.searchpostlist_havenoresulte).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void aBarsMembersOpenFromItsList() throws Exception {
		int me = login("member", "1015");
		int barId = barOf(me).get("postBarId").getAsInt();
		final PostListActivity page = launch(listIntent(barId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The member count must be loaded before the members button is used.
				return "1".equals(((TextView) page.findViewById(R.id.postlist_crewnumber)).getText().toString());
			}
		});
		page.findViewById(R.id.postlist_members).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(barId, next.getIntExtra("postBarId", -1));
		Activity people = launch(next);
		ListView rows = list(people, R.id.people_PullToRefreshListView);
		waitForRows(rows, 1);
		// Reads the static counter as this test's own suffix, which holds only because this test's
		// login was the last one.
		assertEquals("member" + users, ((com.welrenia.bean.User) rows.getAdapter().getItem(1)).getUserName());
	}

	@Test
	public void favouritesListThePostsWithoutLoadingPastTheEndAndASwipeDeletesOne() throws Exception {
		int me = login("collector");
		int a = addPost(me, 7891, "收藏一", "x");
		int b = addPost(me, 7891, "收藏二", "y");
		// Both favourites are added on the backend before CollectActivity opens.
		call("post/post_addFavoritePost", "postId", String.valueOf(a), "userId", String.valueOf(me));
		call("post/post_addFavoritePost", "postId", String.valueOf(b), "userId", String.valueOf(me));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.welrenia.activity.CollectActivity.class);
		final com.welrenia.activity.CollectActivity collect = launch(intent);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) collect.findViewById(R.id.collect_viewpager);
		// The posts page is the first entry of the pager adapter's pages, and its list sits inside
		// a pull-to-refresh view.
		ListView rows = ((PullToRefreshListView) ((com.welrenia.activity.CollectActivity.MyPagerAdapter) pager.getAdapter())
				.pages.get(0).findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		waitForRows(rows, 2);
		assertEquals(2, collect.getPostCollectNum());
		// Newest favourite first: the second post is at row 1.
		assertEquals("收藏二", text(rows.getAdapter(), 1, R.id.postAdapter_postTitleTextView));
		// reaching the end with all of them loaded asks for no more (which would toast "no favourites")
		rows.setSelection(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return collect.getPendingRequests().isEmpty();
			}
		});
		// No toast at all proves no extra page was requested past the end.
		assertNull(ShadowToast.getTextOfLatestToast());

		// The delete control removes the favourite at row 1, and both the activity's count and the
		// backend's collectNum drop to 1.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.postAdapter_deleteTextView).performClick();
		waitForRows(rows, 1);
		assertEquals(1, collect.getPostCollectNum());
		assertEquals(1, JsonParser.parseString(call("fav/favorite_getFavoritePosts", "userId", String.valueOf(me), "start", "0",
				"limit", "20")).getAsJsonObject().get("collectNum").getAsInt());
	}
}
