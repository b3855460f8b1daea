/*
 * Runs the app's news feed, news and question detail, saved items, search and question-and-answer
 * screens end to end under Robolectric, and checks the same data through direct server requests
 * made with call. Most tests start with loginMain, which registers a fresh user and caches the
 * account for LoadingActivity, then follows the app into MainActivity. The helpers list,
 * waitForRows, row and text then read the pull-to-refresh lists; the adapter counts they wait on
 * include each list's header and footer rows. Screens started for a result are launched from the
 * started intent, and their result is handed back with receiveResult, so that order of calls
 * matters. Toasts, dialogs, popups and the last WeChat request are read from shared static state,
 * so each check reads the latest one right after the action that produces it.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AddDiaryActivity;
import com.welrenia.activity.InfosAndAskActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.MyAskActivity;
import com.welrenia.activity.NewsDetailActivity;
import com.welrenia.activity.ReplyActivity;
import com.welrenia.activity.ReplyAskActivity;
import com.welrenia.activity.SearchActivity;
import com.welrenia.activity.ShareActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.URLActivity;
import com.welrenia.activity.infosDetailActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.AskComment;
import com.welrenia.bean.Infos;
import com.welrenia.bean.QuestionAnswer;
import com.welrenia.fragment.QAFragment;
import com.welrenia.util.FileUtils;
import com.welrenia.view.RecordPlayRelativeLayout;
import com.welrenia.view.RichEdit;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.SelectablePhotoAdapter;
import com.welrenia.web.webservice.response.ResultDataBean;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welrenia.web.network.ServerConfig;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** News feed and detail, saved news, search, questions and answers. */
public class NewsJobsTest extends AppTestBase {

	/** Registers, gives the user the diseases, logs in as LoadingActivity does and opens the main screen. */
	private static MainActivity loginMain(String name, String... diseaseIds) throws Exception {
		// Registration sends the MD5 digest of the password, and the new user's id is pulled from
		// the reply by userId.
		String userId = userId(call("user/user_register2", "userName", name, "passWord", FileUtils.md5("pw1234")));
		// Each disease id is linked to the new user before login; passing none leaves the user
		// with no diseases, which the last test relies on.
		for (String diseaseId : diseaseIds) {
			call("user/user_addDisease", "userId", userId, "diseaseId", diseaseId);
		}
		// Both values must be in the cache before the loading screen is set up below, because
		// setup() runs its create, start and resume at once; the flag 1 is passed as it stands.
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord("pw1234", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The activity the loading screen starts is launched from its intent, so the main screen
		// opens with whatever extras the app put on it.
		return launch(waitForStarted(loading));
	}

	private static String userId(String json) {
		// The pattern takes the digits after "userId": whether or not they are quoted, so
		// {"userId":"42"} and {"userId":42} both give "42"; a reply without it fails the
		// assertion, with the whole reply as the message.
		Matcher m = Pattern.compile("\"userId\":\"?(\\d+)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	/** Asks a question as the user (0 for anonymous) the way AddDiaryActivity sends it; answers its id. */
	private static String ask(String userId, String title, String diseaseId) throws Exception {
		// The content is the title plus a fixed suffix, which the question detail test later looks
		// for in row 1; an empty askImgOrVoice sends the question without a media file.
		String json = call("ask/ask_addAsk", "askTitle", title, "askContent", title + "？请教大家", "userId", userId,
				"askImgOrVoice", "", "diseaseId", diseaseId);
		// Unlike userId, questionId is matched only when unquoted, e.g. "questionId":17 gives
		// "17".
		Matcher m = Pattern.compile("\"questionId\":(\\d+)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	/**
	 * Polls until the view has left its refreshing state, which covers both a pull-down refresh
	 * and a load-more started at the footer.
	 */
	private static void waitUntilDone(final PullToRefreshListView pull) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
	}

	private static void confirmLatestDialog() {
		// Presses the positive button of the most recent AlertDialog, the confirmation the
		// long-press deletes show; it must run right after that dialog appears, before another
		// alert takes its place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static ListView list(Activity activity, int id) {
		// The id names the PullToRefreshListView; the inner ListView is what holds the adapter,
		// the rows and the click listeners.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits until the list shows the given number of rows, its own header and footer rows included. */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter's full count is compared, so a feed with two header rows, four news
				// and a footer needs 7, and a list with no data rows can still report 3.
				return list.getAdapter().getCount() == rows;
			}
		});
	}

	/** All text a row (or any view) shows, one view per line. */
	private static String text(View view) {
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// A TextView, EditText and Button included, gives its text and a newline only when it
			// is visible and not empty, so a row with the title "A" and an empty subtitle reads
			// "A\n".
			return text.length() == 0 || view.getVisibility() != View.VISIBLE ? "" : text + "\n";
		}
		StringBuilder s = new StringBuilder();
		// A group is walked in child order only when it is itself VISIBLE, so an INVISIBLE or GONE
		// group hides the text of all its children; views that are neither, such as images, add
		// nothing.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				s.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return s.toString();
	}

	private static String row(ListView list, int position) {
		// The adapter builds a fresh row with no recycled view, so the text reflects the adapter's
		// data at the moment of the call, not what was last laid out on screen.
		return text(list.getAdapter().getView(position, null, list));
	}

	/** Lays the list out on a screen tall enough to show its last row, as scrolling to its end does. */
	private static void scrollToEnd(ListView list) {
		// At 480 wide and 100000 tall in EXACTLY mode every row gets room, so the list attaches
		// its last row, the footer, as a real scroll to the bottom would; the tests then expect
		// the footer's load-more to start.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100000);
	}

	private static String waitForToast(final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the newest toast counts: once a different toast has been shown, an earlier
				// one with the expected text no longer satisfies the wait.
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The expected text is returned so that a caller can use it in a further check.
		return expected;
	}

	@Test
	public void homeFeedShowsNewsInFourLayoutsAndAdsThatOpenTheirPage() throws Exception {
		MainActivity main = loginMain("feeder");
		ListView feed = list(main, R.id.ptrl_topfragment_info_pulltorefreshlistview);
		// 4 news plus 3 list rows: positions 0 and 1 are headers, 2 to 5 the news, and 6 the
		// footer.
		waitForRows(feed, 4 + 3);
		// Row 2 is the promoted item: its title, its summary and the "推广" label each appear on
		// their own line, and the other three news follow in rows 3 to 5.
		assertTrue(row(feed, 2).startsWith("病友交流会报名开始\n本月病友交流会即将举行，欢迎在交流广场报名参加。\n推广\n"));
		assertTrue(row(feed, 3).startsWith("哮喘患者春季注意事项\n春季花粉多，外出戴口罩。随身携带吸入剂。室内保持通风。\n"));
		assertTrue(row(feed, 4).contains("糖尿病患者如何监测血糖\n"));
		assertTrue(row(feed, 5).contains("高血压患者的日常饮食\n"));

		// The first ad slot shows an image served from the server's files/ path, while the third
		// slot stays GONE with this data.
		NetworkImageView ad = (NetworkImageView) main.findViewById(R.id.iv_ad_1imageview);
		assertTrue(ad.getImageURL().startsWith(ServerConfig.httpBaseUrl + "files/"));
		assertEquals(View.GONE, main.findViewById(R.id.iv_ad_3_imageview).getVisibility());
		// Clicking the ad starts URLActivity, whose WebView loads the news_share page for one news
		// id.
		ad.performClick();
		URLActivity page = launch(shadowOf(main).getNextStartedActivity());
		WebView web = (WebView) page.findViewById(R.id.wv_url_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith(ServerConfig.httpBaseUrl + "news/news_share?id="));
		// The id is everything after the first '=', e.g. news_share?id=9 gives "9"; asking the
		// server for that page directly returns the diet news, which ties the ad to that item.
		assertTrue(call("news/news_share", "id", url.substring(url.indexOf('=') + 1)).contains("高血压患者的日常饮食"));

		// Row 4 is an ordinary news row, and a tap on it starts infosDetailActivity.
		feed.performItemClick(null, 4, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(infosDetailActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** Opens the detail of the feed's row at the given list position, as a tap on it does. */
	private static infosDetailActivity openNews(MainActivity main, int position) throws Exception {
		ListView feed = list(main, R.id.ptrl_topfragment_info_pulltorefreshlistview);
		// Waits for all 7 feed rows first, so the position clicked below is already loaded.
		waitForRows(feed, 7);
		feed.performItemClick(null, position, 0);
		// The detail is started for a result, so its intent is taken from the for-result queue and
		// launched.
		final infosDetailActivity detail = launch(shadowOf(main).getNextStartedActivityForResult().intent);
		// Returns only after row 1, the news body, shows text, so callers can read the detail
		// without waiting again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(detail, R.id.postdetail_pulltorefreshListview), 1).length() > 0;
			}
		});
		return detail;
	}

	private static String infoId(Activity detail) {
		// The news id comes from the Infos object stored in the detail's intent under "info", the
		// same extra the tests that launch the detail directly supply.
		return ((Infos) detail.getIntent().getSerializableExtra("info")).getInfoId();
	}

	@Test
	public void newsDetailShowsTheBodyAndTakesCommentsAndReplies() throws Exception {
		// Position 4 is the blood-sugar news, whose body in row 1 reads as its title followed by
		// two paragraphs.
		infosDetailActivity detail = openNews(loginMain("commenter"), 4);
		ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		assertEquals("糖尿病患者如何监测血糖\n空腹血糖和餐后两小时血糖都需要监测。\n记录下每次的结果，复诊时带给医生。\n", row(rows, 1));

		EditText input = (EditText) detail.findViewById(R.id.replydetail_reply_editText);
		View send = detail.findViewById(R.id.postdetail_reply);
		// Whitespace-only input is refused with a toast and nothing is sent, which is why the row
		// count is only waited on after the real text.
		input.setText("  ");
		send.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		input.setText("每天要测几次？");
		send.performClick();
		// 4 rows: header, body, the new comment and the footer.
		waitForRows(rows, 4);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row(rows, 2).contains("commenter\n") && row(rows, 2).contains("每天要测几次？\n"));

		// Tapping a comment's text makes the next send a reply to that comment, as the hint naming
		// its author shows.
		View comment = rows.getAdapter().getView(2, null, rows);
		comment.findViewById(R.id.postdetail_postotherscontent_textview).performClick();
		assertEquals("回复 commenter:", input.getHint().toString());
		input.setText("早晚各一次");
		send.performClick();
		// The text alone would also match the previous success toast, so the count of 3 (the
		// empty-content warning, the first comment and this reply) is what proves the reply went
		// through.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 3;
			}
		});
		assertTrue(row(rows, 2).contains("早晚各一次"));
		String stored = call("news/news_getNewsDetail", "infoId", infoId(detail), "start", "0", "limit", "20");
		// The reply must be stored in the comment's subComments array; [^]] stops the match from
		// leaving that array before it reaches "早晚各一次".
		assertTrue(stored, stored.matches(".*\"content\":\"每天要测几次？\".*\"subComments\":\\[\\{[^]]*\"content\":\"早晚各一次\".*"));
	}

	@Test
	public void feedLoadsMoreOnlyWhatFollowsAndRefreshReplacesTheRows() throws Exception {
		MainActivity main = loginMain("scroller");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.ptrl_topfragment_info_pulltorefreshlistview);
		final ListView feed = pull.getRefreshableView();
		waitForRows(feed, 7);
		// Scrolling to the end shows the footer and starts a load-more; once that ends the count
		// is still 7, so no row already shown was appended a second time.
		scrollToEnd(feed);
		assertTrue(pull.isFooterShown());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		assertEquals(7, feed.getAdapter().getCount());
		// A refresh from the header replaces the rows instead of adding to them: 7 before and
		// after, not 4 + 7 = 11, with the promoted item at row 2 again.
		pull.setRefreshing();
		assertTrue(pull.isHeaderShown());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !pull.isRefreshing();
			}
		});
		assertEquals(7, feed.getAdapter().getCount());
		assertTrue(row(feed, 2).startsWith("病友交流会报名开始\n"));
		// the refresh carries no ads; the ones shown still open
		main.findViewById(R.id.iv_ad_1imageview).performClick();
		assertEquals(URLActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCommentWithManyRepliesOpensItsThreadWhereRepliesGoUnderIt() throws Exception {
		// Position 3 is the asthma news; the comment and its replies are posted straight to the
		// server as user 0.
		infosDetailActivity first = openNews(loginMain("threader"), 3);
		String infoId = infoId(first);
		// replaceAll over the whole reply leaves only the captured commentId; a reply without a
		// quoted commentId would come back unchanged and be sent as the parentId below.
		String commentId = call("news/news_newsComment", "newsId", infoId, "userId", "0", "content", "花粉季怎么出门", "parentId", "0")
				.replaceAll("(?s).*\"commentId\":\"(\\d+)\".*", "$1");
		// Four replies is one more than the comment row lists: the row shows the first three and
		// offers the thread button.
		for (int i = 1; i <= 4; i++) {
			call("news/news_newsComment", "newsId", infoId, "userId", "0", "content", "第" + i + "条", "parentId", commentId);
		}
		// A second detail is launched from the first one's intent so that it loads the new comment
		// and its replies.
		infosDetailActivity detail = launch(first.getIntent());
		ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		// 4 rows: header, body, the one top-level comment and the footer; the replies show inside
		// the comment row, not as rows of their own.
		waitForRows(rows, 4);
		View comment = rows.getAdapter().getView(2, null, rows);
		assertTrue(text(comment), text(comment).contains("第3条") && !text(comment).contains("第4条"));
		assertEquals(View.VISIBLE, comment.findViewById(R.id.postdetail_replay).getVisibility());
		comment.findViewById(R.id.postdetail_replay).performClick();
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The thread opens as ReplyActivity, started for a result, and its list starts with 5
		// entries after the four replies posted above.
		ReplyActivity thread = launch(request);
		final ListView replies = (ListView) thread.findViewById(R.id.replydetail_commnets);
		assertEquals(5, replies.getAdapter().getCount());
		((EditText) thread.findViewById(R.id.et_comment_reply_editText)).setText("戴口罩");
		thread.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies.getAdapter().getCount() == 6;
			}
		});
		// The server stores the new reply after the fourth one.
		assertTrue(call("news/news_getNewsDetail", "infoId", infoId, "start", "0", "limit", "20").matches("(?s).*第4条.*戴口罩.*"));
		thread.onBackPressed();
		// The result the thread sets on back press is handed to the detail with receiveResult;
		// afterwards the comment is still at row 2.
		shadowOf(detail).receiveResult(request, shadowOf(thread).getResultCode(), delivered(shadowOf(thread).getResultIntent()));
		assertTrue(row(rows, 2).contains("花粉季怎么出门"));
	}

	@Test
	public void newsDetailLoadsMoreCommentsAtTheEnd() throws Exception {
		// get(3) is the fourth entry of infoList as Gson decodes it; the detail is opened straight
		// from it, without going through the feed.
		Infos info = new Gson().fromJson(call("news/news_getNews", "start", "0", "limit", "20", "userId", "0", "needAd", "1"),
				ResultDataBean.class).getInfoList().get(3);
		// 21 comments are one more than the first page holds, so the load-more has exactly one to
		// add.
		for (int i = 1; i <= 21; i++) {
			call("news/news_newsComment", "newsId", info.getInfoId(), "userId", "0", "content", "评论" + i, "parentId", "0");
		}
		infosDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), infosDetailActivity.class).putExtra("info", info));
		ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		// The first page shows 20 comments in rows 2 to 21, plus header, body and footer, for 23
		// rows; after the scroll the 21st comment arrives as row 22 and the count becomes 24.
		waitForRows(rows, 20 + 3);
		scrollToEnd(rows);
		waitForRows(rows, 21 + 3);
		assertTrue(row(rows, 22).contains("评论21\n"));
	}

	@Test
	public void newsIsSavedOnceAndSharedToEachTarget() throws Exception {
		// Position 5 is the diet news, whose title the saved list and the shares are checked for.
		infosDetailActivity detail = openNews(loginMain("sharer"), 5);
		String infoId = infoId(detail);
		detail.getTopBar().getRight2TextView().performClick();
		waitForToast("收藏成功");
		detail.getTopBar().getRight2TextView().performClick();
		// A second tap only reports that the news is already saved.
		waitForToast("已收藏");
		// type 1 asks the server for the current user's saved news.
		assertTrue(call("user/user_getSaves", "userId", String.valueOf(PKMApplication.getCurrentUserId()), "type", "1", "start", "0", "limit", "20")
				.contains("高血压患者的日常饮食"));

		String link = ServerConfig.httpBaseUrl + "news/news_share?id=" + infoId;
		// The targets and scenes pair up by index: friend chat with WXSceneSession, moments with
		// WXSceneTimeline.
		int[] targets = { R.id.sharedialog_shareWXfriend, R.id.sharedialog_shareWXpengyouquan };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			// Each pass opens the share dialog again and reads the latest dialog, so the click
			// goes to the dialog just shown.
			detail.getTopBar().getRight1TextView().performClick();
			ShadowDialog.getLatestDialog().findViewById(targets[i]).performClick();
			// lastSent holds the request the app handed to the WeChat API; its message carries the
			// news title and a webpage object whose URL is the news_share link.
			SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.lastSent;
			assertEquals(scenes[i], sent.scene);
			assertEquals("高血压患者的日常饮食", sent.message.title);
			assertEquals(link, ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
		}
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareXLweibo).performClick();
		// Weibo sharing goes through ShareActivity, which receives the same link as its "url"
		// extra.
		Intent weibo = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(link, weibo.getStringExtra("url"));
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareQQblog_textview).performClick();
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareQQ_textview).performClick();
		// The QQ zone and QQ targets are tapped in turn, and only the latest toast, the success
		// message, is checked.
		waitForToast("分享成功");
	}

	@Test
	public void anAnonymousReaderIsSentToLogInToSave() throws Exception {
		// This test opens the detail with the list's first news and has no login step of its own.
		Infos info = new Gson().fromJson(call("news/news_getNews", "start", "0", "limit", "20", "userId", "0", "needAd", "1"),
				ResultDataBean.class).getInfoList().get(0);
		infosDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), infosDetailActivity.class).putExtra("info", info));
		// Saving needs a logged-in user, so the tap starts LoginActivity instead.
		detail.getTopBar().getRight2TextView().performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedNewsAreListedOpenWithoutTheSaveButtonAndALongPressDeletesThem() throws Exception {
		MainActivity main = loginMain("keeper");
		// Position 2 is the promoted item, the one saved here.
		infosDetailActivity news = openNews(main, 2);
		news.getTopBar().getRight2TextView().performClick();
		waitForToast("收藏成功");

		InfosAndAskActivity saved = launch(new Intent(main, InfosAndAskActivity.class));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) saved.findViewById(R.id.collect_viewpager);
		// Page 0 of the saved screen's ViewPager holds the news list; its 3 rows are the header,
		// the one saved item and the footer.
		final ListView rows = ((PullToRefreshListView) ((InfosAndAskActivity.MyPagerAdapter) pager.getAdapter()).views.get(0)
				.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		waitForRows(rows, 3);
		assertTrue(row(rows, 1).startsWith("病友交流会报名开始\n"));
		rows.performItemClick(null, 1, 0);
		infosDetailActivity detail = launch(shadowOf(saved).getNextStartedActivity());
		// Opened from the saved list, the detail hides its save button as INVISIBLE.
		assertEquals(View.INVISIBLE, detail.getTopBar().getRight2TextView().getVisibility());

		// The long-press listener is called directly for row 1; once its dialog is confirmed, the
		// count drops from 3 to 2.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		confirmLatestDialog();
		waitForRows(rows, 2);
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertFalse(call("user/user_getSaves", "userId", String.valueOf(PKMApplication.getCurrentUserId()), "type", "1", "start", "0", "limit", "20")
				.contains("病友交流会"));
	}

	@Test
	public void searchFindsNewsAndQuestionsByTitleAndANewSearchReplacesTheOld() throws Exception {
		MainActivity main = loginMain("seeker");
		// An anonymous question in disease 1005 gives the question search something to find.
		ask("0", "哮喘发作怎么处理", "1005");
		ListView feed = list(main, R.id.ptrl_topfragment_info_pulltorefreshlistview);
		waitForRows(feed, 7);
		((HeaderViewListAdapter) feed.getAdapter()).getView(1, null, feed).performClick();
		SearchActivity search = launch(shadowOf(main).getNextStartedActivity());
		EditText keyword = (EditText) search.findViewById(R.id.searchpostlist_EditText);
		View go = search.findViewById(R.id.searchpostlist_searchTextView);
		ListView rows = list(search, R.id.searchpostlist_pulltorefreshlistview);
		// A lone space is refused with a toast, just like empty text.
		keyword.setText(" ");
		go.performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		keyword.setText("糖尿病");
		go.performClick();
		// 3 rows means exactly one news match between the header and the footer.
		waitForRows(rows, 3);
		assertTrue(row(rows, 1).contains("糖尿病患者如何监测血糖\n"));
		keyword.setText("哮喘");
		go.performClick();
		// The wait is on row 1 turning into the asthma news; the count staying at 3 proves the
		// second search replaced the first result instead of adding to it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(rows, 1).contains("哮喘患者春季注意事项\n");
			}
		});
		assertEquals(3, rows.getAdapter().getCount());
		rows.performItemClick(null, 1, 0);
		assertEquals(infosDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// Row 1 of the QA tab's list opens a second SearchActivity for questions, whose results
		// open NewsDetailActivity, the question detail screen.
		final ListView questions = list(main, R.id.pulltorefress_qa_pulltorefreshlistiview);
		((HeaderViewListAdapter) questions.getAdapter()).getView(1, null, questions).performClick();
		SearchActivity qa = launch(shadowOf(main).getNextStartedActivity());
		((EditText) qa.findViewById(R.id.searchpostlist_EditText)).setText("哮喘发作");
		qa.findViewById(R.id.searchpostlist_searchTextView).performClick();
		ListView found = list(qa, R.id.searchpostlist_pulltorefreshlistview);
		waitForRows(found, 3);
		assertTrue(row(found, 1).contains("哮喘发作怎么处理\n"));
		found.performItemClick(null, 1, 0);
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(qa).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void questionListIsFilteredByOneOfTheUsersDiseasesAndRefreshes() throws Exception {
		// Two questions in different diseases, then a user who has only 1001, so filtering by that
		// disease must keep the first question and drop the second.
		ask("0", "血压早上偏高", "1001");
		ask("0", "血糖餐后偏高", "1003");
		MainActivity main = loginMain("filterer", "1001");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pulltorefress_qa_pulltorefreshlistiview);
		final ListView rows = pull.getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// At least 5 rows means both new questions are listed besides the header and
				// footer rows; all keeps that unfiltered count.
				return rows.getAdapter().getCount() >= 5;
			}
		});
		final int all = rows.getAdapter().getCount();
		com.welrenia.view.TopBar bar = (com.welrenia.view.TopBar) main.findViewById(R.id.qafragment_topbar);
		// The top bar's right button opens a popup of diseases; for this one-disease user it holds
		// 2 entries, and entry 1 is used at the end to return to the full list.
		bar.getRight2layoutView().performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView diseases = (ListView) popup.getContentView().findViewById(R.id.pullToRefreshListView);
		assertEquals(2, diseases.getAdapter().getCount());
		diseases.performItemClick(null, 0, 0);
		// The click empties the list at once (3 rows: its headers and footer); wait for the filtered answer.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 3 rows and fewer than all means the list has loaded and is filtered.
				return rows.getAdapter().getCount() > 3 && rows.getAdapter().getCount() < all;
			}
		});
		// The loop skips the two header rows and the last row, the footer, so it checks question
		// rows only.
		for (int i = 2; i < rows.getAdapter().getCount() - 1; i++) {
			assertFalse(row(rows, i).contains("血糖餐后偏高"));
		}
		assertTrue(row(rows, 2).contains("血压早上偏高\n"));
		int filtered = rows.getAdapter().getCount();
		// Neither a load-more nor a refresh may drop the filter, so the count stays what filtering
		// gave.
		scrollToEnd(rows);
		waitUntilDone(pull);
		pull.setRefreshing();
		waitUntilDone(pull);
		assertEquals(filtered, rows.getAdapter().getCount());
		// coming back from asking a question reloads the same filtered list
		main.findViewById(R.id.iv_qa_ask_add_imageview).performClick();
		// The ask screen's result is faked with RESULT_OK and an empty intent, which makes the QA
		// tab reload.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 3;
			}
		});
		for (int i = 2; i < rows.getAdapter().getCount() - 1; i++) {
			assertFalse(row(rows, i).contains("血糖餐后偏高"));
		}
		assertEquals(filtered, rows.getAdapter().getCount());

		bar.getRight2layoutView().performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.pullToRefreshListView)).performItemClick(null, 1, 0);
		// Entry 1 of the popup brings back every question, the same count as before filtering.
		waitForRows(rows, all);
	}

	@Test
	public void aQuestionAskedFromTheQaTabAppearsAtTheTopOfItsList() throws Exception {
		// The user has disease 1003, the id the stored question is later looked up under.
		MainActivity main = loginMain("asker", "1003");
		final ListView rows = list(main, R.id.pulltorefress_qa_pulltorefreshlistiview);
		main.findViewById(R.id.iv_qa_ask_add_imageview).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		AddDiaryActivity add = launch(request.intent);
		EditText title = (EditText) add.findViewById(R.id.adddiary_titleedittext);
		RichEdit content = (RichEdit) add.findViewById(R.id.adddiary_edittext);
		// The content is validated first: saving with both fields empty reports the empty content.
		add.getTopBar().getRight2TextView().performClick();
		assertEquals("贴子内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) content.getChildAt(0)).setText("餐后血糖12，要紧吗");
		((EditText) content.getChildAt(0)).setSelection(10);
		// Only the title is still empty now; the cursor set at 10 in the content matters to the
		// stored text, which the last check expects to contain the typed words followed later by
		// "#0".
		add.getTopBar().getRight2TextView().performClick();
		assertEquals("贴子标题不能为空", ShadowToast.getTextOfLatestToast());
		// A real 20 by 20 PNG is written to a temp file so that the question has an image to
		// upload.
		File photo = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		// The gallery pick is simulated: the file's path is put into SelectablePhotoAdapter's
		// shared selectedPaths, and then RESULT_OK with an empty intent is delivered to the picker
		// request, so the path must be added before the result.
		add.findViewById(R.id.adddiary_addphoto).performClick();
		((SelectPhotoDialog) ShadowDialog.getLatestDialog()).getOpenPhonesButton().performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectablePhotoAdapter.selectedPaths.add(photo.getPath());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent());
		title.setText("餐后血糖偏高");
		// With title, content and photo set, saving shows a dialog listing diseases, and its first
		// entry is picked.
		add.getTopBar().getRight2TextView().performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		ListView diseases = (ListView) choose.findViewById(R.id.lv_postbarListName_listview);
		diseases.performItemClick(null, 0, 0);
		waitForToast("提问成功");
		// After the success toast the add screen is finishing, and its result is passed back to
		// the main screen.
		assertTrue(add.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), delivered(shadowOf(add).getResultIntent()));
		// The new question shows at row 2, the top of the list, together with the asker's name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 3 && row(rows, 2).contains("餐后血糖偏高\n");
			}
		});
		assertTrue(row(rows, 2).contains("asker\n"));
		String stored = call("ask/ask_getAsks", "start", "0", "limit", "20", "diseaseId", "1003", "userId", "0");
		// The stored question keeps the typed content and exactly one image URL under /files/, the
		// uploaded PNG.
		assertTrue(stored, stored.matches("(?s).*\"questionContent\":\"[^\"]*餐后血糖12，要紧吗[^\"]*#0[^\"]*\".*\"imgUrlList\":\\[\"http[^\"]*/files/[^\"]*\"\\].*"));
	}

	/**
	 * Posts an answer, or a reply under an answer when parentId is not "0", and returns the
	 * answerId that replaceAll leaves from the reply.
	 */
	private static String answer(String askId, String userId, String content, String parentId) throws Exception {
		return call("ask/ask_addAnswer", "askId", askId, "userId", userId, "content", content, "parentId", parentId)
				.replaceAll("(?s).*\"answerId\":\"(\\d+)\".*", "$1");
	}

	/** The intent a question row builds: the question as the list received it. */
	private static Intent questionIntent(String title) throws Exception {
		// Reads up to 100 questions for diseaseId 0 and returns the first whose title matches, in
		// an intent for NewsDetailActivity carrying the question under QAFragment.EXTRA_KEY.
		for (QuestionAnswer q : new Gson().fromJson(call("ask/ask_getAsks", "start", "0", "limit", "100", "diseaseId", "0", "userId", "0"),
				ResultDataBean.class).getQuestionList()) {
			if (q.getQuestionTitle().equals(title)) {
				return new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra(QAFragment.EXTRA_KEY, q);
			}
		}
		// If no question has that title, the test fails with the title as the message.
		throw new AssertionError(title);
	}

	@Test
	public void questionDetailTakesAnswersAndRepliesAndTheAskerAcceptsSavesAndSharesIt() throws Exception {
		MainActivity main = loginMain("patient");
		String me = String.valueOf(PKMApplication.getCurrentUserId());
		// The question belongs to the logged-in user, so that user can accept an answer later.
		String askId = ask(me, "夜里咳嗽怎么办", "1005");
		String water = answer(askId, "0", "多喝温水", "0");
		PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pulltorefress_qa_pulltorefreshlistiview);
		final ListView questions = pull.getRefreshableView();
		// The refresh starts only after the first load ends; it picks up the question made after
		// login.
		waitUntilDone(pull);
		pull.setRefreshing();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return questions.getAdapter().getCount() > 3 && row(questions, 2).contains("夜里咳嗽怎么办\n");
			}
		});
		questions.performItemClick(null, 2, 0);
		NewsDetailActivity detail = launch(shadowOf(main).getNextStartedActivity());
		// Both top bar buttons, share and save, show for a question opened from the QA list.
		assertEquals(View.VISIBLE, detail.getTopBar().getRight1TextView().getVisibility());
		assertEquals(View.VISIBLE, detail.getTopBar().getRight2TextView().getVisibility());
		final ListView rows = list(detail, R.id.postdetail_pulltorefreshListview);
		// 4 rows: header, question, the one answer and the footer; row 1 shows both the content
		// and the title that ask sent.
		waitForRows(rows, 4);
		assertTrue(row(rows, 1).contains("夜里咳嗽怎么办？请教大家\n") && row(rows, 1).contains("夜里咳嗽怎么办\n"));
		assertTrue(row(rows, 2).contains("多喝温水\n"));

		EditText input = (EditText) detail.findViewById(R.id.replydetail_reply_editText);
		input.setText("试试蜂蜜水");
		detail.findViewById(R.id.postdetail_reply).performClick();
		// With no answer tapped, the send adds a new answer, placed after the first as row 3.
		waitForRows(rows, 5);
		assertTrue(row(rows, 3).contains("试试蜂蜜水\n"));
		// Each pass taps the first answer's text again before sending, so both messages go as
		// replies to it; each wait is on that answer's row showing the reply.
		for (final String reply : new String[] { "谢谢", "好的" }) {
			rows.getAdapter().getView(2, null, rows).findViewById(R.id.postdetail_postotherscontent_textview).performClick();
			input.setText(reply);
			detail.findViewById(R.id.postdetail_reply).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return row(rows, 2).contains(reply);
				}
			});
		}
		assertTrue(row(rows, 2).contains("谢谢"));
		// The server keeps both replies under the first answer's subAnswers, in order, ahead of
		// the second answer.
		assertTrue(call("ask/ask_getAskDetail", "askId", askId, "start", "0", "limit", "20").matches("(?s).*多喝温水.*subAnswers.*谢谢.*好的.*试试蜂蜜水.*"));
		// a pull from the top shows the answers afresh, each once
		PullToRefreshListView answers = (PullToRefreshListView) detail.findViewById(R.id.postdetail_pulltorefreshListview);
		answers.setRefreshing();
		waitUntilDone(answers);
		// Still 5 rows after the refresh, so the answers were replaced, not listed twice.
		assertEquals(5, rows.getAdapter().getCount());
		assertTrue(row(rows, 2).contains("谢谢") && row(rows, 2).contains("好的"));

		rows.getAdapter().getView(2, null, rows).findViewById(R.id.iv_ask_accept_imageview).performClick();
		waitForToast("采纳成功！");
		// Accepting stores the first answer's id as the question's questionBestAnswer.
		assertTrue(call("ask/ask_getAskDetail", "askId", askId).contains("\"questionBestAnswer\":\"" + water + "\""));

		detail.getTopBar().getRight2TextView().performClick();
		waitForToast("收藏成功");
		// type 2 lists saved questions, as type 1 lists saved news.
		assertTrue(call("user/user_getSaves", "userId", me, "type", "2", "start", "0", "limit", "20").contains("夜里咳嗽怎么办"));
		detail.getTopBar().getRight1TextView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sharedialog_shareWXfriend).performClick();
		// A question's share link is the system_shareForFriend page with the question id.
		assertEquals(ServerConfig.httpBaseUrl + "system/system_shareForFriend?questionId=" + askId,
				((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastSent).message.mediaObject).webpageUrl);
	}

	@Test
	public void questionDetailLoadsMoreAnswersAndAnAnswerWithManyRepliesOpensItsThread() throws Exception {
		loginMain("helper");
		String askId = ask("0", "膝关节疼痛", "1001");
		String first = answer(askId, "0", "热敷", "0");
		// The first answer gets four replies; with the 20 answers that follow there are 21
		// top-level answers, one more than the first page holds.
		for (int i = 1; i <= 4; i++) {
			answer(askId, "0", "第" + i + "条", first);
		}
		for (int i = 1; i <= 20; i++) {
			answer(askId, "0", "回答" + i, "0");
		}
		NewsDetailActivity detail = launch(questionIntent("膝关节疼痛"));
		PullToRefreshListView pull = (PullToRefreshListView) detail.findViewById(R.id.postdetail_pulltorefreshListview);
		ListView rows = pull.getRefreshableView();
		// 23 rows, then 24 after the scroll: row 2 holds the first answer and row 22 the last, so
		// answers are listed in the order they were posted.
		waitForRows(rows, 20 + 3);
		scrollToEnd(rows);
		waitForRows(rows, 21 + 3);
		assertTrue(row(rows, 22).contains("回答20\n"));
		// getItemAtPosition goes through the list's header and footer wrapper and returns the
		// AskComment at row 2, the first answer.
		assertEquals("热敷", ((AskComment) rows.getItemAtPosition(2)).getContent());

		View answer = rows.getAdapter().getView(2, null, rows);
		assertEquals(View.VISIBLE, answer.findViewById(R.id.postdetail_replay).getVisibility());
		answer.findViewById(R.id.postdetail_replay).performClick();
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		ReplyAskActivity thread = launch(request);
		final ListView replies = (ListView) thread.findViewById(R.id.replydetail_commnets);
		// The thread lists 5 entries for the answer with four replies; sending one more reply
		// makes 6.
		assertEquals(5, replies.getAdapter().getCount());
		((EditText) thread.findViewById(R.id.et_comment_reply_editText)).setText("每天两次");
		thread.findViewById(R.id.rl_commnent_replydetail_reply).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies.getAdapter().getCount() == 6;
			}
		});
		// With limit 1 only the first answer comes back, and its replies end with the new one.
		assertTrue(call("ask/ask_getAskDetail", "askId", askId, "start", "0", "limit", "1").matches("(?s).*热敷.*第4条.*每天两次.*"));
		thread.onBackPressed();
		// The thread's back-press result goes back to the detail with receiveResult, and the first
		// answer stays at row 2.
		shadowOf(detail).receiveResult(request, shadowOf(thread).getResultCode(), delivered(shadowOf(thread).getResultIntent()));
		assertTrue(row(rows, 2).contains("热敷"));

		// a question that is only a voice clip shows its one player
		call("ask/ask_addAsk", "askTitle", "说给大家听", "askContent", "##0", "userId", "0", "askImgOrVoice", "v.mp3", "diseaseId", "1001");
		// This question's content is "##0" and its only media is one mp3 file.
		NewsDetailActivity voice = launch(questionIntent("说给大家听"));
		ListView voiceRows = list(voice, R.id.postdetail_pulltorefreshListview);
		waitForReplies();
		ViewGroup content = (ViewGroup) voiceRows.getAdapter().getView(1, null, voiceRows).findViewById(R.id.postdetail_externcontent);
		// Its body area holds one child, and that child is a RecordPlayRelativeLayout.
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof RecordPlayRelativeLayout);
	}

	@Test
	public void myQuestionsListsOnlyMineAndALongPressDeletesOne() throws Exception {
		MainActivity main = loginMain("mine");
		String me = String.valueOf(PKMApplication.getCurrentUserId());
		ask(me, "我的第一个问题", "0");
		ask(me, "我的第二个问题", "0");
		ask("0", "别人的问题", "0");
		// The extra "page" is given the value 6 as it stands; page 0 of the screen's ViewPager
		// then lists the current user's questions.
		MyAskActivity my = launch(new Intent(main, MyAskActivity.class).putExtra("page", 6));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) my.findViewById(R.id.collect_viewpager);
		ListView rows = ((PullToRefreshListView) ((MyAskActivity.MyPagerAdapter) pager.getAdapter()).views.get(0)
				.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// 4 rows: header, the user's two questions newest first, and the footer; the anonymous
		// question is not among them.
		waitForRows(rows, 4);
		assertTrue(row(rows, 1).contains("我的第二个问题\n") && row(rows, 2).contains("我的第一个问题\n"));
		rows.performItemClick(null, 2, 0);
		assertEquals(NewsDetailActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());

		// Long-pressing row 1 and confirming deletes the newest question, and the remaining one
		// moves up to row 1.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		confirmLatestDialog();
		waitForRows(rows, 3);
		assertEquals("删除提问成功", ShadowToast.getTextOfLatestToast());
		assertTrue(row(rows, 1).contains("我的第一个问题\n"));
		// Asked for this user's questions, the server no longer returns the deleted one.
		assertFalse(call("ask/ask_getAsks", "start", "0", "limit", "20", "diseaseId", "0", "userId", me).contains("我的第二个问题"));
	}

	@Test
	public void aQuestionFromTheFeedsAskBoxWithoutADiseaseIsPublishedAndTheQaPageShowsIt() throws Exception {
		MainActivity main = loginMain("nodisease");
		final ListView rows = list(main, R.id.pulltorefress_qa_pulltorefreshlistiview);
		// The feed's ask box starts AddDiaryActivity for a result, with isquestion set to true.
		main.findViewById(R.id.include_ask_view).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertTrue(request.intent.getBooleanExtra("isquestion", false));
		AddDiaryActivity add = launch(request.intent);
		((EditText) ((RichEdit) add.findViewById(R.id.adddiary_edittext)).getChildAt(0)).setText("最近总是失眠");
		((EditText) add.findViewById(R.id.adddiary_titleedittext)).setText("失眠怎么调理");
		// No disease was chosen, so saving shows an alert, and its negative button publishes the
		// question anyway.
		add.getTopBar().getRight2TextView().performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("提问成功");
		shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), delivered(shadowOf(add).getResultIntent()));
		// Handing the result back switches the main pager to page 5, the QA tab.
		assertEquals(5, ((android.support.v4.view.ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() > 3 && row(rows, 2).contains("失眠怎么调理\n");
			}
		});
		// A question sent without a disease is found on the server under diseaseId 10000.
		assertTrue(call("ask/ask_getAsks", "start", "0", "limit", "20", "diseaseId", "10000", "userId", "0").contains("失眠怎么调理"));
	}
}
