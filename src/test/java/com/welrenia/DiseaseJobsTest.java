/*
 * Robolectric tests that drive the disease screens from click to result against the test server
 * that the inherited call helper reaches. Each step clicks a view, takes the intent the shadow
 * activity recorded, launches the next screen from it, and polls with waitFor until asynchronous
 * replies fill a list or change a text. Server state is then read back with serverDiseases and
 * compared with what the screens show. login registers and seeds a user, caches the account, runs
 * LoadingActivity and keeps the intent it starts in mainIntent. The list helpers read rows through
 * the adapter with the pull-to-refresh header adapter unwrapped, so positions count diseases only.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.ChooseDiseaseActivity;
import com.welrenia.activity.DiseaseContentActivity;
import com.welrenia.activity.DiseaseNameActivity;
import com.welrenia.activity.HelpActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.MyDiseaseActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.SearchDiseaseActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.Disease;
import com.welrenia.util.FileUtils;
import com.welrenia.view.TopBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Disease jobs: find by name, browse by department or body part, my diseases, the help centre. */
public class DiseaseJobsTest extends AppTestBase {

	/**
	 * Set by login to the intent LoadingActivity starts, and replaced by each later login; a test
	 * must call login before it launches this.
	 */
	private Intent mainIntent;

	/**
	 * A partial name ("糖尿") finds exactly one disease, and opening that row shows its labelled
	 * department and body part.
	 */
	@Test
	public void findDiseaseByNameOpensItsIntroduction() throws Exception {
		ChooseDiseaseActivity choose = Robolectric.buildActivity(ChooseDiseaseActivity.class).setup().get();
		// The click only records an intent on the shadow; the next screen exists only once that
		// intent is launched.
		choose.findViewById(R.id.choosedisease_accordingToNameView).performClick();
		Activity byName = launch(shadowOf(choose).getNextStartedActivity());
		EditText search = (EditText) byName.findViewById(R.id.diseasename_searchEditView);
		search.setText("糖尿");
		byName.findViewById(R.id.diseasename_searchTextView).performClick();
		ListView list = list(byName, R.id.diseasename_pullToRefreshListView);
		assertEquals(names("糖尿病"), waitForNames(list, R.id.diseaseitem_diseaseNameTextView));

		// The click goes to a fresh view from the adapter's getView, not through the ListView's
		// item click, so only listeners set on the row view itself respond.
		row(list, 0).performClick();
		Activity content = launch(shadowOf(byName).getNextStartedActivity());
		assertEquals("糖尿病", text(content, R.id.diseasecontent_nameTextView));
		// The department and part texts carry a label prefix, so the whole labelled string is
		// compared.
		assertEquals("科室:内分泌科", text(content, R.id.diseasecontent_departmentTextView));
		assertEquals("部位:全身", text(content, R.id.diseasecontent_organTextView));
		// The description is long, so only a phrase from it is checked.
		assertTrue(text(content, R.id.diseasecontent_discriptionTextView).contains("多饮、多尿"));
	}

	@Test
	public void browseByDepartmentAndByBodyPartListsTheirDiseases() throws Exception {
		ChooseDiseaseActivity choose = Robolectric.buildActivity(ChooseDiseaseActivity.class).setup().get();
		choose.findViewById(R.id.choosedisease_accordingToOrganView).performClick();
		Activity departments = launch(shadowOf(choose).getNextStartedActivity());
		ListView list = list(departments, R.id.diseasededepartment_pullToRefreshListView);
		// The department must be among the loaded names; otherwise indexOf gives -1 and row is
		// asked for an invalid position.
		row(list, waitForNames(list, R.id.diseasedepartmentadapter_departmentNameTextView).indexOf("内分泌科")).performClick();
		Activity diseases = launch(shadowOf(departments).getNextStartedActivity());
		assertEquals(names("糖尿病", "甲状腺功能亢进"),
				waitForNames(list(diseases, R.id.disease_pullToRefreshListView), R.id.diseaseitem_diseaseNameTextView));

		// The same choose screen is reused; its first recorded intent was already taken, so
		// getNextStartedActivity now returns the one from this click.
		choose.findViewById(R.id.choosedisease_accordingToPositionView).performClick();
		Activity parts = launch(shadowOf(choose).getNextStartedActivity());
		list = list(parts, R.id.diseaseposition_listView);
		row(list, waitForNames(list, R.id.diseaseposition_partNameTextView).indexOf("头部")).performClick();
		diseases = launch(shadowOf(parts).getNextStartedActivity());
		// Compared as an ordered list, so the order the server sends is part of the check.
		assertEquals(names("癫痫", "帕金森病", "偏头痛", "抑郁症"),
				waitForNames(list(diseases, R.id.disease_pullToRefreshListView), R.id.diseaseitem_diseaseNameTextView));
	}

	@Test
	public void searchDiseaseTabsBrowseAndAddToMyDiseases() throws Exception {
		int userId = login("tabs");
		// Built with an empty intent, as when it is opened without extras.
		MyDiseaseActivity mine = Robolectric.buildActivity(MyDiseaseActivity.class, new Intent()).setup().get();
		((TopBar) mine.findViewById(R.id.mydisease_topbar)).getRight2TextView().performClick();
		// Kept so that the result of this exact request can be delivered back to the grid screen
		// at the end.
		IntentForResult opened = shadowOf(mine).getNextStartedActivityForResult();
		SearchDiseaseActivity search = launch(opened.intent);

		// pick also asserts that the tab's choice list is hidden once a part is chosen.
		ListView diseases = pick(search, R.id.lv_searchdisease_part_listview, "头部");
		assertEquals(names("癫痫", "帕金森病", "偏头痛", "抑郁症"), namesIn(diseases, R.id.tv_searchdisease_department_name_textview));
		// Switches to the department tab before choosing a department.
		search.findViewById(R.id.rl_searchdisease_department_relativelayout).performClick();
		diseases = pick(search, R.id.lv_searchdisease_department_listview, "内分泌科");
		assertEquals(names("糖尿病", "甲状腺功能亢进"), namesIn(diseases, R.id.tv_searchdisease_department_name_textview));
		// Position 1 selects the first disease, because the pull-to-refresh list counts its header
		// as position 0; the name asserted next confirms this is row 0.
		diseases.performItemClick(row(diseases, 0), 1, 0);
		// The detail ids are looked up in the search screen itself, so the introduction is shown
		// inside SearchDiseaseActivity and no new screen is started.
		assertEquals("糖尿病", text(search, R.id.diseasecontent_nameTextView));
		assertEquals("科室:内分泌科", text(search, R.id.diseasecontent_departmentTextView));
		assertEquals("部位:全身", text(search, R.id.diseasecontent_organTextView));

		search.findViewById(R.id.diseasecontent_addTextView).performClick();
		waitForFinish(search);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// Disease 1003 is the 糖尿病 just added; the list has only it because this user was seeded
		// with none.
		assertEquals(Arrays.asList(1003), serverDiseases(userId));
		// The finished search screen's OK result is delivered by hand, and only then is the grid
		// read.
		shadowOf(mine).receiveResult(opened.intent, Activity.RESULT_OK, null);
		assertEquals(names("糖尿病"), namesIn(grid(mine), R.id.tv_mydisease_name_textview));
	}

	@Test
	public void addFromIntroductionFollowsInMeTabAndQaFilterThenRemove() throws Exception {
		int userId = login("adder");
		// introduction builds the same extras a list row passes, so the content screen opens as if
		// a row had been tapped.
		DiseaseContentActivity content = launch(introduction(disease(1005)));
		content.findViewById(R.id.diseasecontent_addTextView).performClick();
		waitForFinish(content);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(1005), serverDiseases(userId));
		// The application's in-memory disease list is updated together with the server.
		assertEquals("哮喘", app().getDiseases().get(0).getDiseaseName());

		MainActivity main = launch(mainIntent);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
		// Page 2 holds the view that opens my diseases; page 5, used below, holds the QA top bar.
		pager.setCurrentItem(2, false);
		main.findViewById(R.id.rl_disease_mark_relativelayout).performClick();
		MyDiseaseActivity mine = launch(shadowOf(main).getNextStartedActivity());
		assertEquals(names("哮喘"), namesIn(grid(mine), R.id.tv_mydisease_name_textview));
		pager.setCurrentItem(5, false);
		// Idling lets the page-5 fragment create and lay out its views before its top bar is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		((TopBar) main.findViewById(R.id.qafragment_topbar)).getRight2layoutView().performClick();
		View filter = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The filter lists the user's diseases followed by a final "全部" entry.
		assertEquals(names("哮喘", "全部"), namesIn((ListView) filter.findViewById(R.id.pullToRefreshListView), R.id.tv_qa_mydiseasename_textview));

		// Clearing old intents makes the poll below see only the intent started by the grid click.
		shadowOf(mine).clearNextStartedActivities();
		grid(mine).performItemClick(row(grid(mine), 0), 0, 0);
		// The start is polled rather than read once, because it may follow an asynchronous step.
		IntentForResult opened = waitForStartedForResult(mine);
		final DiseaseContentActivity delete = launch(opened.intent);
		// Opened with tag 1007, the screen shows the disease only once the server's copy arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(delete, R.id.diseasecontent_nameTextView).length() > 0;
			}
		});
		assertEquals("哮喘", text(delete, R.id.diseasecontent_nameTextView));
		// For a disease the user already keeps, the same button reads "删除" and removes instead of
		// adds.
		assertEquals("删除", text(delete, R.id.diseasecontent_addTextView));
		delete.findViewById(R.id.diseasecontent_addTextView).performClick();
		waitForFinish(delete);
		assertEquals(new ArrayList<Integer>(), serverDiseases(userId));
		assertTrue(app().getDiseases().isEmpty());
		// The delete screen's own result intent is passed back, so the grid reacts to exactly what
		// that screen returned.
		shadowOf(mine).receiveResult(opened.intent, Activity.RESULT_OK, delivered(shadowOf(delete).getResultIntent()));
		assertTrue(namesIn(grid(mine), R.id.tv_mydisease_name_textview).isEmpty());
	}

	@Test
	public void myDiseasesShowHotBarsAndLongPressRemovesWithoutOpening() throws Exception {
		// Seeded with 1001 then 1009, which the grid shows in that order as 高血压 and 癫痫.
		int userId = login("keeper", 1001, 1009);
		final MyDiseaseActivity mine = Robolectric.buildActivity(MyDiseaseActivity.class, new Intent()).setup().get();
		assertEquals(names("高血压", "癫痫"), namesIn(grid(mine), R.id.tv_mydisease_name_textview));

		// The hot-bar views are added asynchronously as TextView children, hence the wait.
		final ViewGroup hotBars = (ViewGroup) mine.findViewById(R.id.personalinformation_predicateLayout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hotBars.getChildCount() > 0;
			}
		});
		// The expected bar comes from the server's own hot-bar reply, so the check holds whatever
		// bars the data holds.
		JsonObject first = json(call("post/post_getHotBars")).getAsJsonArray("hotBars").get(0).getAsJsonObject();
		assertEquals(first.get("t_bar_name").getAsString(), ((TextView) hotBars.getChildAt(0)).getText().toString());
		hotBars.getChildAt(0).performClick();
		final Activity opened = launch(shadowOf(mine).getNextStartedActivityForResult().intent);
		final String name = disease(first.get("t_disease_id").getAsInt()).getDiseaseName();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The department text starts with the three-character label "科室:", so a length
				// above 3 means a department name has arrived.
				return text(opened, R.id.diseasecontent_departmentTextView).length() > 3;
			}
		});
		assertEquals(name, text(opened, R.id.diseasecontent_nameTextView));

		// Cleared so that the assertNull at the end proves the long press started no screen.
		shadowOf(mine).clearNextStartedActivities();
		// Long-pressing position 0 removes 1001 (高血压), which leaves 1009 on the server and in the
		// grid.
		longPress(grid(mine), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(Arrays.asList(1009), serverDiseases(userId));
		assertEquals(names("癫痫"), namesIn(grid(mine), R.id.tv_mydisease_name_textview));
		assertNull(shadowOf(mine).getNextStartedActivity());
	}

	/**
	 * Works out the add limit from outcomes: 1001 is refused as a duplicate, yet 1005 is added to
	 * a user holding 1822 and four others, which makes six; with five ordinary diseases (user
	 * "plain") a sixth, 1006, is refused.
	 */
	@Test
	public void diseaseLimitAndDuplicatesAreRefusedWithTheMessage() throws Exception {
		int userId = login("special", 1822, 1001, 1002, 1003, 1004);
		DiseaseContentActivity content = launch(introduction(disease(1001)));
		content.findViewById(R.id.diseasecontent_addTextView).performClick();
		// Checked straight after the click, with no wait.
		assertEquals("病种已存在或者病种添加数量已满", ShadowToast.getTextOfLatestToast());
		content = launch(introduction(disease(1005)));
		content.findViewById(R.id.diseasecontent_addTextView).performClick();
		waitForFinish(content);
		assertEquals(Arrays.asList(1822, 1001, 1002, 1003, 1004, 1005), serverDiseases(userId));

		SearchDiseaseActivity search = launch(new Intent(app(), SearchDiseaseActivity.class));
		ListView diseases = pick(search, R.id.lv_searchdisease_part_listview, "头部");
		diseases.performItemClick(row(diseases, 0), 1, 0);
		// Resetting makes the toast checked next come from this click only.
		ShadowToast.reset();
		search.findViewById(R.id.diseasecontent_addTextView).performClick();
		assertEquals("病种已存在或者病种添加数量已满", ShadowToast.getTextOfLatestToast());

		// A second login replaces mainIntent and the cached account for the rest of the test.
		userId = login("plain", 1001, 1002, 1003, 1004, 1005);
		content = launch(introduction(disease(1006)));
		ShadowToast.reset();
		content.findViewById(R.id.diseasecontent_addTextView).performClick();
		assertEquals("病种已存在或者病种添加数量已满", ShadowToast.getTextOfLatestToast());
		assertEquals(5, serverDiseases(userId).size());
		// A refused add leaves the introduction open.
		assertTrue(!content.isFinishing());
	}

	@Test
	public void helpCentreLoadsPageByPageFindsByNameAndShowsTheDisease() throws Exception {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ListView list = list(help, R.id.help_pullToRefreshListView);
		waitForNames(list, R.id.tv_diaseaseName_list_textview);
		// Selecting past the last row scrolls the list to its end, which loads the next page; the
		// wait ends once 20 diseases are held.
		list.setSelection(items(list).getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items(list).getCount() == 20;
			}
		});

		((EditText) help.findViewById(R.id.et_disease_searchEditView)).setText("高");
		help.findViewById(R.id.ll_search_diasease).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items(list).getCount() == 1;
			}
		});
		assertEquals(names("高血压"), namesIn(list, R.id.tv_diaseaseName_list_textview));
		// It is the row's button that opens the detail screen, not the row.
		row(list, 0).findViewById(R.id.diaseaseName_button).performClick();
		Activity detail = launch(shadowOf(help).getNextStartedActivity());
		assertEquals("高血压", text(detail, R.id.tv_diaseaseName_textview));
		assertEquals("与肾性高血压、内分泌性高血压相鉴别。", text(detail, R.id.tv_diaseaseIdentity_textview));
		assertEquals("头晕、头痛、心悸。", text(detail, R.id.tv_CommonSymptoms_textview));
		assertEquals("血压测量、动态血压监测、心电图、肾功能检查。", text(detail, R.id.tv_needCheck_textview));
		assertEquals("脑卒中、冠心病、心力衰竭、慢性肾病。", text(detail, R.id.tv_complication_textview));
	}

	@Test
	public void searchesForUnknownNamesSayNothingWasFound() throws Exception {
		final Activity byName = Robolectric.buildActivity(DiseaseNameActivity.class, new Intent()).setup().get();
		EditText search = (EditText) byName.findViewById(R.id.diseasename_searchEditView);
		search.setText("糖尿");
		byName.findViewById(R.id.diseasename_searchTextView).performClick();
		assertEquals(names("糖尿病"), waitForNames(list(byName, R.id.diseasename_pullToRefreshListView), R.id.diseaseitem_diseaseNameTextView));
		// The second search replaces a list that already shows one result, so the check below also
		// proves that the list is cleared.
		search.setText("无此病");
		byName.findViewById(R.id.diseasename_searchTextView).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "找不到您要的内容".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(0, items(list(byName, R.id.diseasename_pullToRefreshListView)).getCount());
		// A second search started before the first answers shows only its own result.
		search.setText("糖尿");
		byName.findViewById(R.id.diseasename_searchTextView).performClick();
		search.setText("无此病");
		byName.findViewById(R.id.diseasename_searchTextView).performClick();
		// After all replies arrive, the later search's empty result must be what is shown, even if
		// the earlier "糖尿" reply answers last.
		waitForReplies();
		assertEquals(0, items(list(byName, R.id.diseasename_pullToRefreshListView)).getCount());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ListView list = list(help, R.id.help_pullToRefreshListView);
		waitForNames(list, R.id.tv_diaseaseName_list_textview);
		// Kept so that the wait can tell a new dialog from one already shown.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) help.findViewById(R.id.et_disease_searchEditView)).setText("无此病");
		help.findViewById(R.id.ll_search_diasease).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		assertEquals("不存在无此病疾病或相关疾病", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, items(list).getCount());
	}

	/** Logs in as the app does at a start, with the given diseases already kept by the server. */
	private int login(String name, int... diseaseIds) throws Exception {
		// The server gets the MD5 of the password, while the cache below holds the plain password
		// the app logs in with.
		JsonObject user = json(call("user/user_register2", "userName", name, "passWord", FileUtils.md5("pw1234")));
		int userId = user.get("userId").getAsInt();
		// Diseases are added one by one in the given order, which is the order serverDiseases
		// later returns them in.
		for (int id : diseaseIds) {
			call("user/user_addDisease", "userId", String.valueOf(userId), "diseaseId", String.valueOf(id));
		}
		// The cached account and password must be in place before LoadingActivity is built.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord("pw1234", 1);
		// The intent LoadingActivity starts is kept for tests that open the main screen later.
		mainIntent = waitForStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		return userId;
	}

	/** The ids of the diseases the server keeps for a user. */
	private static List<Integer> serverDiseases(int userId) throws Exception {
		List<Integer> ids = new ArrayList<Integer>();
		// Reads user.userDisease from the user-info reply; a user with no diseases yields an empty
		// list.
		JsonObject user = json(call("user/user_getUserInfo", "userId", String.valueOf(userId))).getAsJsonObject("user");
		for (JsonElement e : user.getAsJsonArray("userDisease")) {
			ids.add(e.getAsJsonObject().get("diseaseId").getAsInt());
		}
		return ids;
	}

	/** A disease as the server sends it, the way the lists hand it on. */
	private static Disease disease(int id) throws Exception {
		JsonObject o = json(call("disease/disease_getDiseaseById", "diseaseId", String.valueOf(id)));
		// Only the reply's "disease" member is mapped to the Disease bean, the same object that is
		// put into intents as a Serializable.
		return new Gson().fromJson(o.get("disease"), Disease.class);
	}

	private static JsonObject json(String text) {
		return new Gson().fromJson(text, JsonObject.class);
	}

	private static List<String> names(String... names) {
		// A mutable ArrayList so that equals compares it by order and content with namesIn
		// results.
		List<String> list = new ArrayList<String>();
		for (String n : names) {
			list.add(n);
		}
		return list;
	}

	private static ListView list(Activity activity, int id) {
		// The PullToRefreshListView wraps the real ListView, which holds the adapter and the rows.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	private static Adapter items(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		// With headers or footers the adapter is a HeaderViewListAdapter; unwrapping it makes
		// counts and positions cover data rows only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The view the list shows for its i-th item (headers not counted). */
	private static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a new view each time, separate from the one
		// on screen.
		return items(list).getView(i, null, list);
	}

	/** Waits for the list to fill, then gives the texts its rows show in the given view. */
	private static List<String> waitForNames(final AdapterView<?> list, int textId) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Ends only on a non-empty list, so it is not for lists expected to stay empty.
				return items(list).getCount() > 0;
			}
		});
		return namesIn(list, textId);
	}

	private static List<String> namesIn(AdapterView<?> list, int textId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items(list).getCount(); i++) {
			// Trimmed so that whitespace around the row text does not affect comparisons.
			names.add(((TextView) row(list, i).findViewById(textId)).getText().toString().trim());
		}
		return names;
	}

	/** Opens a part or department in SearchDiseaseActivity's tab and waits for its diseases. */
	private static ListView pick(Activity search, int tabList, String name) throws Exception {
		ListView choices = (ListView) search.findViewById(tabList);
		// Part rows and department rows use the same name view id.
		int i = waitForNames(choices, R.id.tv_searchdisease_department_name_textview).indexOf(name);
		// The tab's list is a plain ListView, so position i is row i.
		choices.performItemClick(row(choices, i), i, i);
		ListView diseases = list(search, R.id.lv_searchdisease_disease_listview);
		waitForNames(diseases, R.id.tv_searchdisease_department_name_textview);
		assertEquals(View.GONE, choices.getVisibility());
		return diseases;
	}

	/** The Intent a disease list row builds for DiseaseContentActivity. */
	private static Intent introduction(Disease disease) {
		Intent intent = new Intent(app(), DiseaseContentActivity.class);
		Bundle bundle = new Bundle();
		// Under the key "diseaseContent", as DiseaseContentActivity receives it.
		bundle.putSerializable("diseaseContent", disease);
		intent.putExtras(bundle);
		return intent;
	}

	private static PKMApplication app() {
		return (PKMApplication) RuntimeEnvironment.getApplication();
	}

	private static AdapterView<?> grid(Activity mine) {
		return (AdapterView<?>) mine.findViewById(R.id.mg_disease_add_mygridview);
	}

	private static void waitForFinish(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	private static IntentForResult waitForStartedForResult(final Activity activity) throws Exception {
		// A one-element array carries the found value out of the anonymous Callable; each poll
		// pops an intent, so the non-null one must be kept.
		final IntentForResult[] started = new IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Presses an item of a laid-out list for longer than the long-press timeout, then lifts. */
	private static void longPress(AdapterView<?> grid, int position) {
		// Idling first finishes layout, so the grid has children with real bounds.
		shadowOf(Looper.getMainLooper()).idle();
		// Children exist only for visible items, so the position is made relative to the first
		// visible one.
		View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// The touch lands in the middle of the item.
		float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waiting twice the long-press timeout plus the tap timeout lets the long-press check that
		// the down event posted run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2 + ViewConfiguration.getTapTimeout()));
		// The up event keeps the down time so that both belong to one gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs what the up event posted, such as the confirm dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
