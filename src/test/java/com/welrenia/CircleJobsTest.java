/*
 * Drives the app's circle screens end to end under Robolectric against the in-process server that
 * AppTestBase starts. Each test seeds accounts, friendships, circles and activities by calling
 * endpoints directly, logs in through LoadingActivity, then launches each next screen from the
 * intent the previous one started, and checks views, toasts, the local tables and the server's own
 * copy. A result that a finished screen returns is handed back by hand with receiveResult, passed
 * through delivered so that its extras are parcelled copies. Friendships must exist before
 * login(name, true), because it waits until the stored friend list is not empty.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.BarGroupInfoActivity;
import com.welrenia.activity.BarGroupListActivity;
import com.welrenia.activity.ConversationActivity;
import com.welrenia.activity.CreateActiveActivity;
import com.welrenia.activity.CreateGroupActiveActivity;
import com.welrenia.activity.CreatePostBarGroup;
import com.welrenia.activity.GroupActiveActivity;
import com.welrenia.activity.GroupActiveEditActivity;
import com.welrenia.activity.InviteFriendActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.PeopleActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.db.BarGroupInfoDao;
import com.welrenia.db.BarGroupListTable;
import com.welrenia.db.FriendListDao;
import com.welrenia.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Circles and their activities: list, create, info (join, leave, dissolve, members, chat), activities. */
public class CircleJobsTest extends AppTestBase {

	/**
	 * Every account these tests register uses this password, so login needs only the name.
	 */
	private static final String PASSWORD = "pw1234";

	/**
	 * Throws if the reply is not a JSON object, so a reply that is an error page fails the test
	 * here.
	 */
	private static JsonObject json(String text) {
		return new JsonParser().parse(text).getAsJsonObject();
	}

	/** Registers an account and answers its id. */
	private static int newUser(String name) throws IOException {
		// Sends the same request as register in the base class, but also reads "userId" from the
		// reply; if the server leaves that member out, get answers null and the test ends with a
		// NullPointerException.
		return json(call("user/user_register2", "userName", name, "passWord", FileUtils.md5(PASSWORD))).get("userId").getAsInt();
	}

	/** Logs in from the saved account as the app does; with friends, MainActivity also stores the friend list. */
	private static void login(String name, boolean friends) throws Exception {
		// Name and plain password go into the cache manager so that LoadingActivity finds a saved
		// account and logs in by itself.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord(PASSWORD, 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// LoadingActivity starts its next screen once it has logged in; waitForStarted answers
		// that intent.
		Intent main = waitForStarted(loading);
		if (friends) {
			// Only with friends: the main screen is run with the intent it was started with, and
			// the wait below polls FriendListDao for the current user. A user who has no friends
			// on the server would never get a row there, and the wait would end in the base
			// class's timeout.
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return FriendListDao.getInstance(app()).queryByUserId(PKMApplication.getCurrentUserId()).size() > 0;
				}
			});
			// The user moves on to the circle screens; the main screen stays behind them.
			controller.pause().stop();
		}
	}

	/**
	 * The application Robolectric made for the current test; it is not kept across tests.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds alternating name/value pairs and adds a "users" pair for each member, so the query
	 * string repeats that key: circle(7, "x", 5005, 8) sends createUserId=7, groupName=x,
	 * barid=5005, groupType=1, users=8. The owner is not put in users here; the circle's id comes
	 * back from "groupId".
	 */
	private static int circle(int owner, String name, int barId, int... members) throws IOException {
		List<String> params = new ArrayList<String>();
		String[] fixed = { "createUserId", "" + owner, "groupName", name, "barid", "" + barId, "groupType", "1" };
		for (String p : fixed) {
			params.add(p);
		}
		for (int m : members) {
			params.add("users");
			params.add("" + m);
		}
		return json(call("link/link_createGroup", params.toArray(new String[0]))).get("groupId").getAsInt();
	}

	/**
	 * Each activity gets the same content, address and date; only the circle, owner and title
	 * vary. Answers the new "activityId".
	 */
	private static int activity(int groupId, int owner, String title) throws IOException {
		return json(call("link/link_createActivity", "groupId", "" + groupId, "activityUserId", "" + owner, "activityTitle", title,
				"activityContent", "内容", "activityAddress", "公园", "activityDate", "2026年1月1日")).get("activityId").getAsInt();
	}

	/** The circle as the server keeps it, or null when it is gone. */
	private static JsonObject circleOnServer(int id) throws IOException {
		// Answers null when the reply has no "group" member, which is how the dissolve checks
		// below tell that a circle is gone.
		return json(call("link/link_getGroupInfo", "groupid", "" + id)).getAsJsonObject("group");
	}

	/**
	 * Fails on any element that is not a number.
	 */
	private static List<Integer> ints(JsonArray array) {
		List<Integer> list = new ArrayList<Integer>();
		for (JsonElement e : array) {
			list.add(e.getAsInt());
		}
		return list;
	}

	/**
	 * Both text helpers cast to TextView and so throw if the id names some other view.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the text matches exactly; a mismatch shows up as the base class's timeout rather
	 * than as a failed equals.
	 */
	private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/**
	 * Only the most recent toast is compared, so a later toast with other text hides an earlier
	 * match.
	 */
	private static void waitForToast(final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * True as soon as the activity has called finish, before it is destroyed.
	 */
	private static void waitForFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/**
	 * The pull-to-refresh widget wraps a plain ListView; header and footer rows belong to that
	 * inner list.
	 */
	private static ListView rows(Activity list, int id) {
		return ((PullToRefreshListView) list.findViewById(id)).getRefreshableView();
	}

	/** Rows of a pull-to-refresh list, whose header and footer are loading rows. */
	private static int rowCount(ListView rows) {
		// With 20 data rows, one header and one footer, getCount is 22 and this answers 20.
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/**
	 * Shifts the index past the header rows and asks the adapter for a new view, with no view to
	 * reuse, so the row reflects the adapter's data at the time of the call. Clicks on it run the
	 * adapter's own listeners.
	 */
	private static View row(ListView rows, int index) {
		int position = index + rows.getHeaderViewsCount();
		return rows.getAdapter().getView(position, null, rows);
	}

	/** The circle list as PostListActivity ("postBarId") or BarGroupInfoActivity ("userId") opens it. */
	private static Intent listIntent(String extra, int value) {
		return new Intent(app(), BarGroupListActivity.class).putExtra(extra, value);
	}

	/**
	 * Waits for both an empty queue and the row count, so a wrong expectedRows ends in a timeout
	 * and not in a failed assertion.
	 */
	private static BarGroupListActivity openList(Intent intent, final int expectedRows) throws Exception {
		final BarGroupListActivity list = launch(intent);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getPendingRequests().isEmpty() && rowCount(rows(list, R.id.bargrouplist_PullToRefreshListView)) == expectedRows;
			}
		});
		return list;
	}

	/** Opens a bar's circle list and taps its first row, as a user reaches a circle's info. */
	private static BarGroupInfoActivity openInfoFromBar(int barId, int rows) throws Exception {
		BarGroupListActivity list = openList(listIntent("postBarId", barId), rows);
		// The click goes to the row's layout, not to the list item, because that layout carries
		// the click listener that opens the circle.
		row(rows(list, R.id.bargrouplist_PullToRefreshListView), 0).findViewById(R.id.postbargrouplist_layout).performClick();
		// launch parcels the intent, as the system would, before the info screen reads its extras.
		final BarGroupInfoActivity info = launch(shadowOf(list).getNextStartedActivity());
		// The info screen loads its circle, owner and members after it starts; callers read those
		// views only after this wait.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.getPendingRequests().isEmpty();
			}
		});
		return info;
	}

	@Test
	public void barCircleListPagesByTwentyAndOpensInfoWithTheBarName() throws Exception {
		// Twenty-two circles are one more than a page of twenty plus one, so a second page must
		// load.
		int owner = newUser("listowner");
		for (int i = 0; i < 22; i++) {
			circle(owner, "圈" + i, 5001);
		}
		// The bar's name is read straight from the server so that the info screen's "from" line
		// can be compared with it.
		String barName = json(call("post/post_getPostList", "postBarId", "5001", "start", "0", "limit", "1")).getAsJsonObject("postBar").get("postBarName").getAsString();
		login("listowner", false);
		final BarGroupListActivity list = openList(listIntent("postBarId", 5001), 20);
		final ListView rows = rows(list, R.id.bargrouplist_PullToRefreshListView);
		// The newest circle comes first: the circles are created as 0 to 21, so row 0 shows the
		// last one and row 21 the first.
		assertEquals("圈21", text(row(rows, 0), R.id.postbargrouplist_GroupNameTextView));
		assertEquals("人数:1", text(row(rows, 0), R.id.postbargrouplist_groupnumTextView));

		// Scrolls by half a screen at a time, idling the looper after each step so that the list's
		// scroll callbacks run, until the last data row before the footer is visible; the wait
		// that follows expects the list to have loaded the second page by then.
		while (rows.getLastVisiblePosition() < rows.getCount() - 2) {
			rows.scrollListBy(rows.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(rows) == 22;
			}
		});
		assertEquals("圈0", text(row(rows, 21), R.id.postbargrouplist_GroupNameTextView));

		row(rows, 0).findViewById(R.id.postbargrouplist_layout).performClick();
		BarGroupInfoActivity info = launch(shadowOf(list).getNextStartedActivity());
		// Checked at once, with no wait, while the creator's name arrives later and is waited for.
		assertEquals("来自:" + barName, text(info, R.id.bargroupinfo_frombar));
		waitForText(info, R.id.bargroupinfo_createname, "listowner");
	}

	@Test
	public void createCircleUploadsIconInvitesFriendAndShowsInTheBarList() throws Exception {
		int alice = newUser("cr_alice");
		int bob = newUser("cr_bob");
		call("link/link_addFriend", "userId1", "" + alice, "userId2", "" + bob);
		login("cr_alice", true);
		BarGroupListActivity list = openList(listIntent("postBarId", 5002), 0);
		// On a bar's list, the top bar's second right button opens the create screen.
		list.getTopBar().getRight2TextView().performClick();
		Intent createIntent = shadowOf(list).getNextStartedActivity();
		final CreatePostBarGroup create = launch(createIntent);

		// The icon is checked before the name: submitting with neither gives the icon toast.
		create.getTopBar().getRight2TextView().performClick();
		assertEquals("请为你的小圈加个头像吧", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.createbargroup_icon).performClick();
		Intent pick = shadowOf(create).getNextStartedActivity();
		// A three-byte file stands for the picked image; the screen only passes its Uri on to the
		// crop step.
		File picked = new File(app().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// After a pick the screen asks for a crop; the crop's result carries the bitmap under
		// "data", 20 by 20 pixels here.
		Intent crop = shadowOf(create).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		create.getTopBar().getRight2TextView().performClick();
		assertEquals("请为你的取个名字吧", ShadowToast.getTextOfLatestToast());

		create.findViewById(R.id.createbargroup_addpeople_layout).performClick();
		Intent inviteIntent = shadowOf(create).getNextStartedActivity();
		InviteFriendActivity invite = launch(inviteIntent);
		ListView friends = (ListView) invite.findViewById(R.id.friendactivity_listView);
		// Item 0 is the only friend, bob, stored when login ran MainActivity.
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		invite.findViewById(R.id.friendactivity_select).performClick();
		assertTrue(invite.isFinishing());
		// The invite screen's result goes back to the create screen as a parcelled copy; the label
		// then counts one invited friend.
		shadowOf(create).receiveResult(inviteIntent, shadowOf(invite).getResultCode(), delivered(shadowOf(invite).getResultIntent()));
		assertEquals("邀请好友 (1)", text(create, R.id.createbargroup_number));

		((EditText) create.findViewById(R.id.createbargroup_groupname_EditText)).setText("跑步圈");
		((EditText) create.findViewById(R.id.createbargroup_introduction_EditText)).setText("每周跑步");
		create.getTopBar().getRight2TextView().performClick();
		waitForFinish(create);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

		// The new circle is found by listing the bar's circles from the server and taking the
		// first.
		JsonObject made = json(call("link/link_getGroupList", "type", "3", "searchkey", "5002", "start", "0", "size", "20")).getAsJsonArray("groupList").get(0).getAsJsonObject();
		int id = made.get("groupId").getAsInt();
		assertEquals("跑步圈", made.get("groupName").getAsString());
		assertEquals("每周跑步", made.get("groupDesc").getAsString());
		assertEquals(alice, made.get("groupOwner").getAsInt());
		// Two users: the creator and the one invited friend.
		assertEquals(2, ints(made.getAsJsonArray("users")).size());
		assertTrue(ints(made.getAsJsonArray("users")).contains(bob));
		// An uploaded icon has a URL; a circle made without one would fail here.
		assertTrue(made.get("groupPic").getAsString().startsWith("http://"));
		assertEquals(id, BarGroupListTable.getInstance(app()).queryByUserId(alice).get(0).getMbargroupid());
		assertEquals("跑步圈", BarGroupInfoDao.getInstance(app()).queryByGroupId(id).get(0).getmGroupName());

		// A RESULT_OK with no data makes the bar list load again, so the new circle appears as its
		// only row.
		shadowOf(list).receiveResult(createIntent, Activity.RESULT_OK, null);
		final ListView rows = rows(list, R.id.bargrouplist_PullToRefreshListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(rows) == 1;
			}
		});
		assertEquals("跑步圈", text(row(rows, 0), R.id.postbargrouplist_GroupNameTextView));
	}

	@Test
	public void inviteFriendInCreateGroupModeMakesACircleNamedAfterItsMembers() throws Exception {
		int carol = newUser("cg_carol");
		int dave = newUser("cg_dave");
		call("link/link_addFriend", "userId1", "" + carol, "userId2", "" + dave);
		login("cg_carol", true);
		// With creategroup_flag set, choosing friends creates a circle at once instead of
		// returning them.
		InviteFriendActivity invite = launch(new Intent(app(), InviteFriendActivity.class).putExtra("creategroup_flag", true));
		ListView friends = (ListView) invite.findViewById(R.id.friendactivity_listView);
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		invite.findViewById(R.id.friendactivity_select).performClick();
		waitForFinish(invite);

		JsonObject made = json(call("link/link_getGroupList", "type", "1", "searchkey", "" + dave, "start", "0", "size", "20")).getAsJsonArray("groupList").get(0).getAsJsonObject();
		// The name joins the creator's and the chosen friends' names with an ideographic comma.
		assertEquals("cg_carol、cg_dave", made.get("groupName").getAsString());
		assertEquals(carol, made.get("groupOwner").getAsInt());
		assertTrue(ints(made.getAsJsonArray("users")).contains(carol));
	}

	@Test
	public void circleInfoShowsOwnerThenJoinsAndOpensTheGroupChat() throws Exception {
		int owner = newUser("in_owner");
		int me = newUser("in_me");
		int id = circle(owner, "读书圈", 5003);
		activity(id, owner, "读书会");
		login("in_me", false);
		final BarGroupInfoActivity info = openInfoFromBar(5003, 1);
		assertEquals("in_owner", text(info, R.id.bargroupinfo_createname));
		assertEquals("成员 (1) ", text(info, R.id.bargroup_number_TextView));
		assertEquals("加入", text(info, R.id.bargroupinfo_join));
		// Before joining, tapping an activity's join button is refused with a toast and sends
		// nothing.
		GroupActiveActivity active = launch(activitiesIntent(info));
		ListView acts = (ListView) active.findViewById(R.id.lv_groupactive_listview);
		acts.getAdapter().getView(0, null, acts).findViewById(R.id.tv_joinin_first).performClick();
		assertEquals("请先加入小圈,再参与活动!", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.bargroupinfo_join).performClick();
		waitForToast("已成功加入小圈");
		assertTrue(ints(circleOnServer(id).getAsJsonArray("users")).contains(me));
		// The member count and the button's label change in place after the join, without
		// reopening the screen.
		assertEquals("成员 (2) ", text(info, R.id.bargroup_number_TextView));
		assertEquals("已加入", text(info, R.id.bargroupinfo_join));
		// A join is also written to both local tables: the user's circle list and the circle's
		// cached info with its new count.
		assertEquals(id, BarGroupListTable.getInstance(app()).queryByUserId(me).get(0).getMbargroupid());
		assertEquals(2, BarGroupInfoDao.getInstance(app()).queryByGroupId(id).get(0).getmCurrentCount());

		// Once joined, the same button opens the circle's chat instead of joining again.
		info.findViewById(R.id.bargroupinfo_join).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("" + id, chat.getData().getQueryParameter("targetId"));
		// The chat screen keeps the circle in a static field; the base class only clears static
		// fields that match its name rules.
		assertEquals(id, ConversationActivity.currentGroup.getGroupId());
	}

	@Test
	public void circleInfoFromAChatWithoutTheGroupLoadsItAndItsOwnerAndAFailedJoinIsNotRecorded() throws Exception {
		int owner = newUser("fx_owner");
		int me = newUser("fx_me");
		int id = circle(owner, "登山圈", 5004);
		login("fx_me", false);
		// A chat opened from a link knows only the circle's id.
		ConversationActivity chat = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.welrenia.activity/conversation/group?targetId=" + id + "&title=x"))
				.setClass(app(), ConversationActivity.class));
		// The chat's top bar opens the circle's info with only the id it took from the link; the
		// owner is loaded afterwards.
		chat.getTopBar().getRight2TextView().performClick();
		BarGroupInfoActivity fromChat = launch(shadowOf(chat).getNextStartedActivity());
		waitForText(fromChat, R.id.bargroupinfo_createname, "fx_owner");
		assertEquals("退出小圈", text(fromChat, R.id.bargroupinfo_join));

		BarGroupInfoActivity info = openInfoFromBar(5004, 1);
		// The circle is dissolved on the server after the info screen loaded it, so the screen
		// still offers to join.
		call("group/group_closedGroup", "groupId", "" + id, "groupUserId", "" + owner, "state", "-1");
		info.findViewById(R.id.bargroupinfo_join).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("小圈不存在或已解散", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("加入", text(info, R.id.bargroupinfo_join));
		// A join the server refused leaves the button's label and the local circle list as they
		// were.
		assertTrue(BarGroupListTable.getInstance(app()).queryByUserId(me).isEmpty());

		// The chat's link now names a dissolved circle: its info has no circle, and the member count opens nothing.
		chat.getTopBar().getRight2TextView().performClick();
		// The chat still holds the dissolved circle's id; its info screen loads no circle.
		final BarGroupInfoActivity gone = launch(shadowOf(chat).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gone.getPendingRequests().isEmpty();
			}
		});
		gone.findViewById(R.id.bargroup_number_TextView).performClick();
		// With no circle loaded, tapping the member count starts no screen.
		assertNull(shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void memberLeavesAndOwnerDissolvesFromTheirChats() throws Exception {
		int owner = newUser("lv_owner");
		int me = newUser("lv_me");
		int left = circle(owner, "离开圈", 5005, me);
		int kept = circle(owner, "留下圈", 5005, me);
		login("lv_me", false);
		// Opened with "userId", the list shows the user's own circles and hides the create button.
		BarGroupListActivity mine = openList(listIntent("userId", me), 2);
		assertEquals(View.INVISIBLE, mine.getTopBar().getRight2TextView().getVisibility());
		ListView rows = rows(mine, R.id.bargrouplist_PullToRefreshListView);
		// The circle created later is listed first, so row 1 is the one to leave.
		assertEquals("留下圈", text(row(rows, 0), R.id.postbargrouplist_GroupNameTextView));
		row(rows, 1).findViewById(R.id.postbargrouplist_layout).performClick();
		// The row starts the chat through the application context, so the intent is read from the
		// application's shadow.
		ConversationActivity chat = launch(shadowOf(app()).getNextStartedActivity());
		chat.getTopBar().getRight2TextView().performClick();
		BarGroupInfoActivity info = launch(shadowOf(chat).getNextStartedActivity());
		assertEquals("退出小圈", text(info, R.id.bargroupinfo_join));
		info.findViewById(R.id.bargroupinfo_join).performClick();
		waitForFinish(info);
		assertFalse(ints(circleOnServer(left).getAsJsonArray("users")).contains(me));
		// After leaving, the info screen finishes and starts the user's circle list again, keyed
		// by "userId".
		Intent back = shadowOf(info).getNextStartedActivity();
		assertEquals(me, back.getIntExtra("userId", -1));
		rows = rows(openList(back, 1), R.id.bargrouplist_PullToRefreshListView);
		assertEquals("留下圈", text(row(rows, 0), R.id.postbargrouplist_GroupNameTextView));

		// The owner opens the other circle's chat from a link, after this device showed the first one.
		login("lv_owner", false);
		// The second login runs in the same test, so the first user's static state is still there
		// when the owner's chat opens.
		chat = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.welrenia.activity/conversation/group?targetId=" + kept + "&title=x"))
				.setClass(app(), ConversationActivity.class));
		chat.getTopBar().getRight2TextView().performClick();
		info = launch(shadowOf(chat).getNextStartedActivity());
		// For the owner the button reads as dissolve, but only once the circle has loaded, hence
		// the wait.
		waitForText(info, R.id.bargroupinfo_join, "解散小圈");
		info.findViewById(R.id.bargroupinfo_join).performClick();
		waitForFinish(info);
		assertEquals("已经成功解散小圈", ShadowToast.getTextOfLatestToast());
		// After a dissolve the server no longer answers the circle, so circleOnServer gives null.
		assertNull(circleOnServer(kept));
	}

	@Test
	public void membersListShowsTheCircleAndInvitesAFriendIntoIt() throws Exception {
		int owner = newUser("mb_owner");
		int friend = newUser("mb_friend");
		int member = newUser("mb_member");
		call("link/link_addFriend", "userId1", "" + owner, "userId2", "" + friend);
		int id = circle(owner, "成员圈", 5006, member);
		login("mb_owner", true);
		BarGroupInfoActivity info = openInfoFromBar(5006, 1);
		info.findViewById(R.id.bargroup_number_TextView).performClick();
		final PeopleActivity people = launch(shadowOf(info).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows: the owner and the one member added at creation.
				return rowCount(rows(people, R.id.people_PullToRefreshListView)) == 2;
			}
		});
		people.getTopBar().getRight2TextView().performClick();
		InviteFriendActivity invite = launch(shadowOf(people).getNextStartedActivity());
		ListView friends = (ListView) invite.findViewById(R.id.friendactivity_listView);
		// The owner's only friend, who is not yet in the circle, is the one row offered.
		assertEquals(1, friends.getCount());
		friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
		invite.findViewById(R.id.friendactivity_select).performClick();
		waitForToast("成功邀请");
		assertTrue(ints(circleOnServer(id).getAsJsonArray("users")).contains(friend));
	}

	/** The intent with which a circle's info screen opens its activities. */
	private static Intent activitiesIntent(BarGroupInfoActivity info) throws Exception {
		// Taps the circle's activity entry and answers the intent without launching it, so callers
		// can feed the result back later.
		info.findViewById(R.id.bargroupinfo_activity).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	@Test
	public void ownerCreatesActivitiesUpToThreeAndEmptyFieldsAreRefused() throws Exception {
		int owner = newUser("ac_owner");
		int id = circle(owner, "活动圈", 5007);
		activity(id, owner, "早跑");
		activity(id, owner, "晚跑");
		login("ac_owner", false);
		BarGroupInfoActivity info = openInfoFromBar(5007, 1);
		// The info screen shows the title of the circle's latest activity.
		assertEquals("晚跑", text(info, R.id.bargroupinfo_content));
		Intent activeIntent = activitiesIntent(info);
		GroupActiveActivity active = launch(activeIntent);
		// A circle holds at most three activities; with two made, one place is left.
		assertEquals("当前有2个活动,还能创建1个活动.", text(active, R.id.tv_groupnum_textview));

		active.findViewById(R.id.tv_buildinggroup_button).performClick();
		Intent createIntent = shadowOf(active).getNextStartedActivity();
		assertEquals(id, createIntent.getIntExtra("groupId", -1));
		CreateActiveActivity create = launch(createIntent);
		View submit = create.findViewById(R.id.tv_activesubmit_buttontextview);
		// Submitting checks title, then address, then content, one toast at a time.
		submit.performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_activeTitle_edittext)).setText("爬山");
		submit.performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_activeaddress_edittext)).setText("香山");
		submit.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_activecontent_edittext)).setText("一起爬山");
		submit.performClick();
		waitForFinish(create);
		shadowOf(active).receiveResult(createIntent, shadowOf(create).getResultCode(), delivered(shadowOf(create).getResultIntent()));
		// Handing the create screen's result back updates the count without asking the server.
		assertEquals("当前有3个活动,还能创建0个活动.", text(active, R.id.tv_groupnum_textview));
		JsonArray acts = circleOnServer(id).getAsJsonArray("activitys");
		assertEquals(3, acts.size());
		// The new activity is third in the server's list, after the two seeded ones.
		assertEquals("香山", acts.get(2).getAsJsonObject().get("activityAddress").getAsString());

		active.findViewById(R.id.tv_buildinggroup_button).performClick();
		// At three activities the create button refuses with a toast and starts nothing.
		assertEquals("添加失败,小圈最多创建3个活动!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(active).getNextStartedActivity());

		active.onBackPressed();
		// Going back returns a result that makes the info screen show the newest activity's title.
		shadowOf(info).receiveResult(activeIntent, shadowOf(active).getResultCode(), delivered(shadowOf(active).getResultIntent()));
		assertEquals("爬山", text(info, R.id.bargroupinfo_content));
	}

	@Test
	public void ownerEditsAndClosesActivitiesAndTheListFollows() throws Exception {
		int owner = newUser("ed_owner");
		int id = circle(owner, "编辑圈", 5008);
		int first = activity(id, owner, "游泳");
		activity(id, owner, "骑车");
		login("ed_owner", false);
		GroupActiveActivity active = launch(activitiesIntent(openInfoFromBar(5008, 1)));
		// The owner's top bar button opens the edit screen over the same activities.
		active.getTopBar().getRight2TextView().performClick();
		Intent editIntent = shadowOf(active).getNextStartedActivity();
		GroupActiveEditActivity edit = launch(editIntent);
		ListView rows = (ListView) edit.findViewById(R.id.lv_groupactive_editlistview);
		assertEquals(2, rows.getCount());

		// On the edit screen the first button closes an activity: the row goes at once, and the
		// server follows, so it is polled.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_joinin_first).performClick();
		assertEquals(1, rows.getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return circleOnServer(id).getAsJsonArray("activitys").size() == 1;
			}
		});
		// The remaining activity is not the first one created, so row 0 was that one.
		assertTrue(first != circleOnServer(id).getAsJsonArray("activitys").get(0).getAsJsonObject().get("activityId").getAsInt());

		// The second button opens the create screen filled in for a change.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_joinin_second).performClick();
		Intent change = shadowOf(edit).getNextStartedActivity();
		CreateActiveActivity create = launch(change);
		assertEquals("骑车", ((EditText) create.findViewById(R.id.et_activeTitle_edittext)).getText().toString());
		((EditText) create.findViewById(R.id.et_activeTitle_edittext)).setText("山地骑车");
		create.findViewById(R.id.tv_activesubmit_buttontextview).performClick();
		waitForFinish(create);
		assertEquals("山地骑车", circleOnServer(id).getAsJsonArray("activitys").get(0).getAsJsonObject().get("activityName").getAsString());
		shadowOf(edit).receiveResult(change, shadowOf(create).getResultCode(), delivered(shadowOf(create).getResultIntent()));
		// The edited title shows once the create screen's result is handed back.
		assertEquals("山地骑车", text(rows.getAdapter().getView(0, null, rows), R.id.tv_defaultTitle));

		edit.onBackPressed();
		shadowOf(active).receiveResult(editIntent, shadowOf(edit).getResultCode(), delivered(shadowOf(edit).getResultIntent()));
		// The edit screen's result makes the activity screen recount: one left, room for two more.
		assertEquals("当前有1个活动,还能创建2个活动.", text(active, R.id.tv_groupnum_textview));
		ListView list = (ListView) active.findViewById(R.id.lv_groupactive_listview);
		assertEquals("山地骑车", text(list.getAdapter().getView(1, null, list), R.id.tv_defaultTitle));
	}

	@Test
	public void memberJoinsAndLeavesAnActivityViewsItReadOnlyAndInvitesFromItsMembers() throws Exception {
		int owner = newUser("mj_owner");
		int me = newUser("mj_me");
		int friend = newUser("mj_friend");
		call("link/link_addFriend", "userId1", "" + me, "userId2", "" + friend);
		// The circle is created with me as a member, so the activity's join button is offered.
		final int id = circle(owner, "骑行圈", 5009, me);
		final int act = activity(id, owner, "周末骑行");
		login("mj_me", true);
		GroupActiveActivity active = launch(activitiesIntent(openInfoFromBar(5009, 1)));
		ListView list = (ListView) active.findViewById(R.id.lv_groupactive_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("参与", text(row, R.id.tv_joinin_first));
		assertEquals("mj_owner", text(row, R.id.tv_beginnerTextview));

		row.findViewById(R.id.tv_joinin_first).performClick();
		waitForToast("成功加入活动");
		// The activity's person list on the server holds exactly the joining user's id.
		assertEquals("[" + me + "]", circleOnServer(id).getAsJsonArray("activitys").get(0).getAsJsonObject().get("personList").toString());
		// Row views do not update themselves; a new one is taken after each change.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("退出活动", text(row, R.id.tv_joinin_first));
		assertEquals("参与成员(1)", text(row, R.id.tv_joinin_second));
		row.findViewById(R.id.tv_joinin_first).performClick();
		waitForToast("退出成功");
		assertEquals("[]", circleOnServer(id).getAsJsonArray("activitys").get(0).getAsJsonObject().get("personList").toString());

		row = list.getAdapter().getView(0, null, list);
		// Tapping the row body opens the create screen read-only: the title cannot take focus and
		// the submit button is hidden.
		row.findViewById(R.id.groupactive_layout).performClick();
		CreateActiveActivity view = launch(shadowOf(app()).getNextStartedActivity());
		assertEquals("周末骑行", ((EditText) view.findViewById(R.id.et_activeTitle_edittext)).getText().toString());
		assertFalse(view.findViewById(R.id.et_activeTitle_edittext).isFocusable());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.tv_activesubmit_buttontextview).getVisibility());

		// The earlier row view is clicked again; its listener joins once more, so the participant
		// list has one row.
		row.findViewById(R.id.tv_joinin_first).performClick();
		waitForToast("成功加入活动");
		row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.tv_joinin_second).performClick();
		final PeopleActivity people = launch(shadowOf(app()).getNextStartedActivity());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rowCount(rows(people, R.id.people_PullToRefreshListView)) == 1;
			}
		});
		people.getTopBar().getRight2TextView().performClick();
		// From an activity's members, the invite button opens with the circle's id under
		// "group_id".
		assertEquals(id, shadowOf(people).getNextStartedActivity().getIntExtra("group_id", -1));
	}

	@Test
	public void createGroupActiveScreenShowsThePickedDatePadded() throws Exception {
		// Built with an empty intent and no login; the date picker needs neither.
		CreateGroupActiveActivity screen = Robolectric.buildActivity(CreateGroupActiveActivity.class, new Intent()).setup().get();
		screen.findViewById(R.id.createactivity_selectdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so 2 is March; the label shows 2026-03-05, with month and day
		// padded to two digits.
		picker.updateDate(2026, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-03-05", text(screen, R.id.createactivity_date));
	}
}
