/*
 * Drives the app's Me tab, services web page, two certification flows, push broadcasts, background
 * service, ad banner, picture viewer and web screens under Robolectric, checking what each screen
 * shows or starts. Most tests first log in through openMain, which registers the user on the stub
 * server, stores the credentials and follows LoadingActivity to the screen it starts. Screens
 * share state through the UserPreferences store: keys such as Auditting, Auditted_person, Audit
 * and the uploaded picture URLs are set by one step and read by the next. The picture helpers
 * write small PNG files and hand them back through the pending activity result, as the gallery or
 * camera would.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welrenia.activity.ApplyActivity;
import com.welrenia.activity.CertificateCompletActivity;
import com.welrenia.activity.CertificatePaperActivity;
import com.welrenia.activity.CertificatesActivity;
import com.welrenia.activity.CertificationActivity;
import com.welrenia.activity.DTCWebViewActivity;
import com.welrenia.activity.HelpWebViewClient;
import com.welrenia.activity.InfosAndAskActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.MyAskActivity;
import com.welrenia.activity.MyDiseaseActivity;
import com.welrenia.activity.PerfectActivity;
import com.welrenia.activity.PostDetailActivity;
import com.welrenia.activity.PostListActivity;
import com.welrenia.activity.PostsActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.ScanActivity;
import com.welrenia.activity.SettingActivity;
import com.welrenia.activity.URLActivity;
import com.welrenia.activity.ViewPictureActivity;
import com.welrenia.activity.WebViewActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.Advertisement;
import com.welrenia.db.FriendListDao;
import com.welrenia.fragment.TopFragment;
import com.welrenia.service.MyService;
import com.welrenia.stub.server.StubServer;
import com.welrenia.util.FileUtils;
import com.welrenia.util.JsInterface;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.SelectPhotoDialog;
import com.welrenia.view.TopBar;
import com.welrenia.web.network.ServerConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.jpush.android.api.JPushInterface;

/** The Me tab, the services page, certification, push messages and the viewer screens. */
public class MeJobsTest extends AppTestBase {

	/**
	 * Text that ShowTitle must show once both pictures are accepted and await review; three tests
	 * compare the button's text with it.
	 */
	private static final String WAITING = "图片已经上传成功,等待审核中...";

	/**
	 * Sets the motto, sex, disease age and bound phone on the server before logging in, so each
	 * must appear on the Me tab, which is page 2 of the pager. Sex code 0 must show as the label
	 * asserted below. The phone is awaited with waitFor, not read at once like the other fields.
	 */
	@Test
	public void meTabShowsTheUsersProfileAndPhoneAndOpensItsPages() throws Exception {
		String id = registerWithId("mary", "pw1");
		call("user/user_updateUserInfo", "userId", id, "userMotto", "坚持就是胜利", "sex", "0", "diseaseAge", "3");
		// Changing the phone needs a code first requested for that number;
		// StubServer.verificationCodeFor supplies the code the stub issued.
		call("common/common_getAutoCode", "newPhone", "13900001111");
		call("user/user_updateMobilePhone", "userId", id, "newPhone", "13900001111", "verification",
				StubServer.verificationCodeFor("13900001111"));
		final MainActivity main = openMain("mary", "pw1");
		main.findViewById(R.id.base_mineMainButton).performClick();
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_viewPager)).getCurrentItem());
		assertEquals("mary", text(main, R.id.tv_username_textview));
		assertEquals("女", text(main, R.id.tv_mefragment_sex_textview));
		assertEquals("坚持就是胜利", text(main, R.id.tv_mefragment_signature_textview));
		assertEquals("3", text(main, R.id.tv_mefragment_age_textview));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "13900001111".equals(text(main, R.id.tv_mefragment_phone_textview));
			}
		});

		// Each clickOpens first drains earlier started intents, so each check sees only the
		// activity that its own row starts.
		assertEquals(PerfectActivity.class.getName(), clickOpens(main, R.id.mefragment_personal_relativelayout));
		assertEquals(MyDiseaseActivity.class.getName(), clickOpens(main, R.id.rl_disease_mark_relativelayout));
		assertEquals(MyAskActivity.class.getName(), clickOpens(main, R.id.rl_myask_relativelayout));
		assertEquals(InfosAndAskActivity.class.getName(), clickOpens(main, R.id.rl_mycollection_relativelayout));
		assertEquals(SettingActivity.class.getName(), clickOpens(main, R.id.rl_setting_relativelayout));
		// This row starts nothing and only shows a toast.
		main.findViewById(R.id.rl_mydiseasefriend_team_relativelayout).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Has two parts. First, a user with no phone and no motto gets the placeholder texts. Then,
	 * with developer mode off, a MainActivity built without a login stays on page 0 when the Me
	 * button is tapped and offers a dialog whose positive button leads to LoginActivity.
	 */
	@Test
	public void meTabWithoutPhoneAndAnonymousUserIsAskedToLogIn() throws Exception {
		final MainActivity main = openMain("nophone", "pw1");
		main.findViewById(R.id.base_mineMainButton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "未绑定手机".equals(text(main, R.id.tv_mefragment_phone_textview));
			}
		});
		assertEquals("这个家伙很懒，什么都没有留下！", text(main, R.id.tv_mefragment_signature_textview));

		// Set before the anonymous activity is built, so that activity already sees it during
		// setup.
		PKMApplication.setDeveloperMode(false);
		MainActivity anonymous = Robolectric.buildActivity(MainActivity.class).setup().get();
		anonymous.findViewById(R.id.base_mineMainButton).performClick();
		assertEquals(0, ((ViewPager) anonymous.findViewById(R.id.main_viewPager)).getCurrentItem());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("现在是非登录状态，登陆后会有更多帮助！", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the button posted to the main looper before the started activity is read.
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(anonymous).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Seeds the same last-known location for the GPS, network and passive providers, so whichever
	 * provider the services page asks for gives 30.25, 120.5. The bridge registered as
	 * "JSInterface2" must report the logged-in user id as its status and the location as latitude
	 * and longitude joined by '='. For example, 30.25 and 120.5 give "30.25=120.5".
	 */
	@Test
	public void servicesPageLoadsFromTheServerAndItsBridgeAnswersThePage() throws Exception {
		MainActivity main = openMain("svc", "pw1");
		LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.5);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);

		main.findViewById(R.id.base_diaryMainButton).performClick();
		WebView web = (WebView) main.findViewById(R.id.wv_service_webview);
		assertEquals(ServerConfig.httpBaseUrl + "service/service_servicePage", shadowOf(web).getLastLoadedUrl());
		JsInterface bridge = (JsInterface) shadowOf(web).getJavascriptInterface("JSInterface2");
		assertTrue(bridge.getStatus() > 0);
		assertEquals(PKMApplication.getCurrentUserId(), bridge.getStatus());
		assertEquals("30.25=120.5", bridge.getLocation());

		// a page that fails to load gives way to the plain title
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals("服务区", topBarTitle(main, R.id.servicefragment_topbar));

		// a retry asks for updates again in place of the earlier request
		Object listener = shadowOf(locations).getLocationUpdateListeners().get(0);
		bridge.retry();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		assertFalse(listener == shadowOf(locations).getLocationUpdateListeners().get(0));
	}

	/**
	 * Takes CertificatesActivity through both steps. A gallery pick uploads the identity picture
	 * to Id_PicUrl, a camera shot uploads to Certi_PicUrl, and ShowTitle then confirms. After that
	 * Auditting is true and Auditted_person holds the application type 0. A fresh screen built
	 * afterwards must read that state, show the waiting text and leave the button unclickable.
	 */
	@Test
	public void certificationScreensUploadBothPicturesConfirmAndShowTheAuditOnTheNextTry() throws Exception {
		openMain("doctor", "pw1");
		SharedPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
		// commit writes at once, so the activity built next already reads the title type and the
		// application type during setup.
		prefs.edit().putString("certification", "医生认证").putInt("特殊申请", 0).commit();
		final CertificatesActivity screen = Robolectric.buildActivity(CertificatesActivity.class).setup().get();
		assertEquals("医生认证", screen.getTopBar().getTitleTextView().getText().toString());

		pickAndUpload(screen, picture("id.png"), "Id_PicUrl");
		// Each next-step click is followed by idle so the step change completes before the next
		// picture is taken.
		screen.findViewById(R.id.id_certificate_nextStep).performClick();
		idle();
		takeAndUpload(screen, "Certi_PicUrl");
		screen.findViewById(R.id.id_certificate_nextStep).performClick();
		idle();

		screen.findViewById(R.id.ShowTitle).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WAITING.equals(text(screen, R.id.ShowTitle));
			}
		});
		assertTrue(prefs.getBoolean("Auditting", false));
		assertEquals(0, prefs.getInt("Auditted_person", -1));

		CertificatesActivity again = Robolectric.buildActivity(CertificatesActivity.class).setup().get();
		assertEquals(WAITING, text(again, R.id.ShowTitle));
		assertFalse(again.findViewById(R.id.ShowTitle).isClickable());
	}

	/**
	 * Audit is already pending for type 0 while the new application is type 1, so ShowTitle stays
	 * clickable to resubmit. The resubmission uploads the local pictures saved under
	 * picUrl_identificate and picUrl_certificate, then confirms.
	 */
	@Test
	public void applyingAsAnotherTypeWhileAuditingUploadsTheSavedPicturesBeforeSubmitting() throws Exception {
		openMain("switcher", "pw1");
		SharedPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
		prefs.edit().putBoolean("Auditting", true).putInt("Auditted_person", 0).putInt("特殊申请", 1).commit();
		final CertificatesActivity screen = Robolectric.buildActivity(CertificatesActivity.class).setup().get();
		assertTrue(screen.findViewById(R.id.ShowTitle).isClickable());

		// no pictures kept on the device: refused, and the dialog closes
		screen.findViewById(R.id.ShowTitle).performClick();
		idle();
		// The failure toast, the closed dialog and Auditted_person still at 0 show that nothing
		// was submitted.
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, prefs.getInt("Auditted_person", -1));

		// The saved paths now point at real PNG files. Both upload, Id_PicUrl becomes a server
		// URL, and Auditted_person switches to the new type 1.
		prefs.edit().putString("picUrl_identificate", picture("id2.png").getPath())
				.putString("picUrl_certificate", picture("paper2.png").getPath()).commit();
		screen.findViewById(R.id.ShowTitle).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WAITING.equals(text(screen, R.id.ShowTitle));
			}
		});
		assertEquals(1, prefs.getInt("Auditted_person", -1));
		assertTrue(prefs.getString("Id_PicUrl", "").startsWith(ServerConfig.httpBaseUrl));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Drives the three-screen chain. Choosing the factory option on ApplyActivity stores 特殊申请 as 1
	 * and starts CertificationActivity, whose next step starts CertificatePaperActivity, which
	 * starts CertificateCompletActivity. On each picture step a camera attempt without storage
	 * must leave the next button hidden before the gallery pick shows it. Confirmation sets Audit,
	 * and both source files must still exist after uploading.
	 */
	@Test
	public void olderCertificationChainUploadsBothPicturesAndKeepsTheOriginals() throws Exception {
		openMain("pharma", "pw1");
		SharedPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getPrefs();
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		apply.findViewById(R.id.apply_factoryTextView).performClick();
		assertEquals(1, prefs.getInt("特殊申请", -1));

		CertificationActivity idStep = launch(shadowOf(apply).getNextStartedActivity());
		assertEquals("药企认证", idStep.getTopBar().getTitleTextView().getText().toString());
		shootWithoutCard(idStep);
		File id = picture("license.png");
		pick(idStep, id);
		assertEquals(View.VISIBLE, idStep.findViewById(R.id.id_certificate_nextStep).getVisibility());
		idStep.findViewById(R.id.id_certificate_nextStep).performClick();

		CertificatePaperActivity paperStep = launch(shadowOf(idStep).getNextStartedActivity());
		shootWithoutCard(paperStep);
		File paper = picture("permit.png");
		pick(paperStep, paper);
		paperStep.findViewById(R.id.id_certificate_nextStep).performClick();

		final CertificateCompletActivity last = launch(shadowOf(paperStep).getNextStartedActivity());
		last.findViewById(R.id.ShowTitle).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return WAITING.equals(text(last, R.id.ShowTitle));
			}
		});
		assertTrue(prefs.getBoolean("Audit", false));
		assertTrue(id.exists());
		assertTrue(paper.exists());
	}

	@Test
	public void olderCertificationChainThatFailsSaysSoAndCanBeSentAgain() throws Exception {
		// a large picture, whose reduced copy has no folder to go to, and a file that, as on a device, does not decode
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File id = picture("large.png");
		ImageIO.write(new BufferedImage(1300, 1000, BufferedImage.TYPE_INT_RGB), "png", id);
		File paper = new File(id.getParentFile(), "paper.png");
		java.nio.file.Files.write(paper.toPath(), "no picture".getBytes("UTF-8"));
		// Launched directly with the two local paths in the "imageurl" string-array extra, without
		// logging in first.
		final CertificateCompletActivity last = launch(new Intent(RuntimeEnvironment.getApplication(),
				CertificateCompletActivity.class).putExtra("imageurl", new String[] { id.getPath(), paper.getPath() }));
		final View button = last.findViewById(R.id.ShowTitle);
		Callable<Boolean> clickableAgain = new Callable<Boolean>() {
			public Boolean call() {
				return button.isClickable();
			}
		};
		button.performClick();
		// The button is disabled as soon as it is tapped and becomes clickable again only after
		// the send ends; clickableAgain waits for that.
		assertFalse(button.isClickable());
		waitFor(clickableAgain);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());

		// both pictures upload, but with no one logged in the server refuses the confirmation
		writePicture(paper);
		// Cleared so the toast checked next can only come from this second attempt.
		ShadowToast.reset();
		button.performClick();
		assertFalse(button.isClickable());
		waitFor(clickableAgain);
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getPrefs().getBoolean("Audit", false));
		assertFalse(WAITING.equals(text(last, R.id.ShowTitle)));
		assertTrue(id.exists());
	}

	/**
	 * Befriends two users on the server, logs in through the cached credentials and
	 * LoadingActivity, then waits until the friend list reaches FriendListDao. Custom-message
	 * broadcasts then change it. A payload with addUserId 77 must insert a row for friend 77, and
	 * a payload with only delUserId 77 must remove it.
	 */
	@Test
	public void friendChangePushAddsAndRemovesTheFriend() throws Exception {
		final int me = Integer.parseInt(registerWithId("pushed", "pw1"));
		final int pal = Integer.parseInt(registerWithId("pushpal", "pw1"));
		call("link/link_addFriend", "userId1", "" + me, "userId2", "" + pal);
		// The account and password must be in the cache manager before LoadingActivity is built,
		// since its login uses them.
		PKMApplication.getCacheManager().accessAccount("pushed", 1);
		PKMApplication.getCacheManager().accessPassWord("pw1", 1);
		waitForStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		// the main screen as the app reopens it, loading the friend list once
		Robolectric.buildActivity(MainActivity.class).setup();
		final FriendListDao friends = FriendListDao.getInstance(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.queryByUserAndFriend(me, pal).size() == 1;
			}
		});
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_EXTRA,
				"{\"addUserId\":\"77\",\"addUserName\":\"小王\",\"addHeadPic\":\"\",\"addToken\":\"t77\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Runs the receiver's queued work before the database is queried.
		idle();
		assertEquals(1, friends.queryByUserAndFriend(me, 77).size());

		// putExtra replaces the earlier payload, so the same intent is sent again carrying only
		// the delete key.
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"delUserId\":\"77\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle();
		assertEquals(0, friends.queryByUserAndFriend(me, 77).size());
	}

	/**
	 * Adding disease 1001 gives the user a bar; its id and a new post's id are read from the stub
	 * replies. Two received notifications, types 3 and 2 with different notification ids, mark the
	 * bar " (2)". Opening the bar's post list must clear the type 2 marker and leave " (1)".
	 * Opening the notification must start PostDetailActivity with that post's id.
	 */
	@Test
	public void barPostNotificationIsMarkedOnTheBarsListAndOpeningItOpensThePost() throws Exception {
		String id = registerWithId("poster", "pw1");
		call("user/user_addDisease", "userId", id, "diseaseId", "1001");
		String barId = number(call("post/post_getPostBarList", "userId", id), "postBarId");
		String postId = number(call("post/post_addPost", "postUserId", id, "postBarId", barId, "postTitle", "求助",
				"postContent", "有人知道吗"), "postId");
		openMain("poster", "pw1");
		Context app = RuntimeEnvironment.getApplication();
		// For example, bar 5, post 9 and user 42 give
		// {"barId":5,"postId":9,"type":"3","userId":42}.
		String reply = "{\"barId\":" + barId + ",\"postId\":" + postId + ",\"type\":\"3\",\"userId\":" + id + "}";
		app.sendBroadcast(notification(reply, 12));
		// Only the type value is quoted, so replacing "3" with "2" cannot touch the numeric ids.
		app.sendBroadcast(notification(reply.replace("\"3\"", "\"2\""), 13));
		idle();
		assertEquals(" (2)", barMark(app));

		// opening the bar's posts clears its new-post (type 2) markers
		Intent bar = new Intent(app, PostListActivity.class);
		bar.putExtra("postBarId", Integer.parseInt(barId));
		launch(bar);
		assertEquals(" (1)", barMark(app));

		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, reply);
		app.sendBroadcast(opened);
		idle();
		// The detail screen is started from the application context, so it is read from the
		// application's shadow, not from an activity's.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Integer.parseInt(postId), detail.getIntExtra("post_id", -1));
	}

	/**
	 * An audit-result notification must clear Auditting, set Auditted_person to -1 and set the
	 * user type from drType. The payload is accepted with the values as strings and as plain
	 * numbers. A payload that is not JSON must be dropped without throwing.
	 */
	@Test
	public void auditResultClearsTheAuditStateAndReachesMain() throws Exception {
		MainActivity main = openMain("audited", "pw1");
		SharedPreferences prefs = UserPreferences.getInstance(main).getPrefs();
		prefs.edit().putBoolean("Auditting", true).putInt("Auditted_person", 0).commit();
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Audit\":\"0\",\"drType\":\"1\"}");
		main.sendBroadcast(push);
		idle();
		assertFalse(prefs.getBoolean("Auditting", true));
		assertEquals(-1, prefs.getInt("Auditted_person", 0));
		assertEquals(1, ((PKMApplication) main.getApplication()).getUserType());

		// the result as numbers
		prefs.edit().putBoolean("Auditting", true).commit();
		((PKMApplication) main.getApplication()).setUserType(0);
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"Audit\":0,\"drType\":1}");
		main.sendBroadcast(push);
		idle();
		assertFalse(prefs.getBoolean("Auditting", true));
		assertEquals(1, ((PKMApplication) main.getApplication()).getUserType());

		// a malformed notification is dropped without harm
		Intent broken = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		broken.putExtra(JPushInterface.EXTRA_EXTRA, "barId type {");
		main.sendBroadcast(broken);
		// Nothing is asserted; the test passes as long as handling the malformed payload does not
		// throw.
		idle();
	}

	/**
	 * onStartCommand must return START_STICKY, and destroying the service must start it again,
	 * which shows up as the next started service naming MyService.
	 */
	@Test
	public void serviceStaysStartedAndRestartsWhenDestroyed() throws Exception {
		ServiceController<MyService> controller = Robolectric.buildService(MyService.class);
		MyService service = controller.create().get();
		assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
		controller.destroy();
		Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), restarted.getComponent().getClassName());
	}

	/**
	 * The banner is tapped again on every check because the ads load asynchronously. peek leaves
	 * the intent in place for getNextStartedActivity to take. The ad travels as a Serializable
	 * under TopFragment.TAG and sets the page's title and URL. An ad with a title but no URL must
	 * produce the load-failure toast. The picture viewer must load the ad's server image and zoom
	 * in when pinched.
	 */
	@Test
	public void adBannerOpensItsPageAndThePictureViewerShowsAServerPicture() throws Exception {
		final MainActivity main = openMain("reader", "pw1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				main.findViewById(R.id.iv_ad_1imageview).performClick();
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent adIntent = shadowOf(main).getNextStartedActivity();
		Advertisement ad = (Advertisement) adIntent.getExtras().getSerializable(TopFragment.TAG);
		URLActivity page = launch(adIntent);
		assertEquals(ad.getAdvertisementTitle(), page.getTopBar().getTitleTextView().getText().toString());
		assertEquals(ad.getAdvertisementUrl(), shadowOf((WebView) page.findViewById(R.id.wv_url_webview)).getLastLoadedUrl());
		assertTrue(ad.getAdvertisementUrl().startsWith(ServerConfig.httpBaseUrl));

		Intent noPage = new Intent(main, URLActivity.class);
		noPage.putExtra(TopFragment.TAG, new Gson().fromJson("{\"advertisementTitle\":\"空\"}", Advertisement.class));
		launch(noPage);
		assertEquals("加载网页失败", ShadowToast.getTextOfLatestToast());

		Intent view = new Intent(main, ViewPictureActivity.class);
		view.putExtra("UserIcon", ServerConfig.httpBaseUrl + ad.getAdvertisementImageUrl());
		ViewPictureActivity viewer = launch(view);
		// The image sits somewhere inside photo_fragment, so findImage searches its children for
		// the first ImageView.
		final ImageView image = findImage(viewer.findViewById(R.id.photo_fragment));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		// The scale fitted at load time is read once the drawable is set. A pinch from 100 to 300
		// pixels apart triples the finger span and must raise the scale above 1.5 times that
		// value.
		float fitted = scaleOf(image);
		pinch(image, 100, 300);
		assertTrue(scaleOf(image) > fitted * 1.5f);
	}

	/**
	 * The help screen loads its fixed start page. Its client returns true for a server URL and
	 * loads it in the same web view, so the last loaded URL becomes that URL. On the second web
	 * screen, the back key starts MainActivity. ScanActivity is only checked to stay open after
	 * setup.
	 */
	@Test
	public void webScreensLoadTheirPagesAndKeepLinksInside() throws Exception {
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		WebView web = (WebView) help.findViewById(R.id.help_webview);
		assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
		HelpWebViewClient client = (HelpWebViewClient) shadowOf(web).getWebViewClient();
		String inside = ServerConfig.httpBaseUrl + "service/service_servicePage";
		assertTrue(client.shouldOverrideUrlLoading(web, inside));
		assertEquals(inside, shadowOf(web).getLastLoadedUrl());

		DTCWebViewActivity centre = Robolectric.buildActivity(DTCWebViewActivity.class).setup().get();
		assertEquals("http://m.guahao.zjol.com.cn/app/#/home",
				shadowOf((WebView) centre.findViewById(R.id.wb_DTC_webView)).getLastLoadedUrl());
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertFalse(scan.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity openMain(String name, String password) throws Exception {
		// Registers the user, then stores the name and password with flag 1 so LoadingActivity
		// logs in with them. It returns the activity that LoadingActivity starts, which every
		// caller here uses as MainActivity.
		register(name, password);
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord(password, 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		return launch(waitForStarted(loading));
	}

	private static String registerWithId(String name, String password) throws Exception {
		// The server receives the MD5 of the password, not the password itself; the new id is read
		// from the reply.
		return number(call("user/user_register2", "userName", name, "passWord", FileUtils.md5(password)), "userId");
	}

	private static String number(String json, String key) {
		// Takes the first unquoted run of digits after the quoted key. For example,
		// {"userId":42,"x":1} with key userId gives "42". A quoted value such as "userId":"42"
		// does not match.
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		// The reply is the failure message, so an unexpected response is shown in full.
		assertTrue(json, m.find());
		return m.group(1);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String topBarTitle(Activity activity, int topBarId) {
		return ((TopBar) activity.findViewById(topBarId)).getTitleTextView().getText().toString();
	}

	private static void idle() {
		// Runs every task queued on the main looper before the next assertion.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String clickOpens(Activity activity, int id) {
		// The empty loop drains every intent already started, so the read after the click returns
		// only what that click started. If the click starts nothing, the read returns null and
		// getComponent throws.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** A small PNG on the device's storage, as a picture from the gallery. */
	private static File picture(String name) throws Exception {
		// The file goes under the app's external files folder in DCIM, which is created if it is
		// missing.
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		return writePicture(new File(dir, name));
	}

	private static File writePicture(File file) throws Exception {
		// Makes a 40 by 30 RGB image with one red pixel at (5, 5). Parent folders are created, so
		// any path works, including the camera's output path.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Taps the photo, chooses the album in the dialog and returns the picture as the gallery would. */
	private static void pick(Activity activity, File file) {
		activity.findViewById(R.id.certificatepicture_ID_imageView).performClick();
		((SelectPhotoDialog) ShadowDialog.getLatestDialog()).getOpenPhonesButton().performClick();
		// The picture dialog starts the gallery for a result; answering that same request with the
		// file's URI stands in for the user's choice.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Without an SD card the camera gets no file to write: its OK leaves the step without a picture. */
	private static void shootWithoutCard(Activity activity) {
		// With storage removed, the camera's OK arrives with no data. The next-step button must
		// stay invisible because no picture was taken.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.certificatepicture_ID_imageView).performClick();
		((SelectPhotoDialog) ShadowDialog.getLatestDialog()).getOpenCameraButton().performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.id_certificate_nextStep).getVisibility());
	}

	/** Taps the photo, chooses the camera in the dialog and returns a shot as the camera would. */
	private static void takeAndUpload(Activity activity, String key) throws Exception {
		// Storage must be mounted so that the camera request carries an EXTRA_OUTPUT URI. The
		// picture is written to that path before OK is reported, as a camera would, with no data
		// in the result.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.certificatepicture_ID_imageView).performClick();
		((SelectPhotoDialog) ShadowDialog.getLatestDialog()).getOpenCameraButton().performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(new File(output.getPath()));
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		waitForUpload(activity, key);
	}

	private static void pickAndUpload(final Activity activity, File file, final String key) throws Exception {
		pick(activity, file);
		waitForUpload(activity, key);
	}

	private static void waitForUpload(final Activity activity, final String key) throws Exception {
		final SharedPreferences prefs = UserPreferences.getInstance(activity).getPrefs();
		// Both conditions must hold: the key has a value and the next-step button is visible. Only
		// then are the success toast and the server-URL prefix of the stored value checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getString(key, null) != null
						&& activity.findViewById(R.id.id_certificate_nextStep).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getString(key, null).startsWith(ServerConfig.httpBaseUrl));
	}

	private static Intent notification(String extras, int notificationId) {
		// Builds a received-notification intent carrying the JSON extras and the notification id.
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		received.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId);
		return received;
	}

	/** What follows the name of the user's first bar in PostsActivity's bar list. */
	private static String barMark(Context app) throws Exception {
		// Opens the bars list and waits until its adapter holds at least one bar.
		final PostsActivity posts = launch(new Intent(app, PostsActivity.class));
		final GridView bars = (GridView) posts.findViewById(R.id.posts_pullToRefreshListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bars.getAdapter().getCount() > 0;
			}
		});
		// The adapter builds the first cell directly, rather than reading a row that is already on
		// screen.
		View cell = bars.getAdapter().getView(0, null, bars);
		String name = ((TextView) cell.findViewById(R.id.postbarAdapter_postBarNameTextView)).getText().toString();
		// Returns the text from " (" onwards. For example, "Bar (2)" gives " (2)", and a name with
		// no marker gives "".
		return name.contains(" (") ? name.substring(name.indexOf(" (")) : "";
	}

	/** Two fingers around (200, 200) moving from span apart to wider apart. */
	private static void pinch(View view, int from, int to) {
		// Two pointers with ids 0 and 1, both fingers, are used in every event of the gesture.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		long time = android.os.SystemClock.uptimeMillis();
		// ACTION_DOWN reports a pointer count of 1, so only the first of the two coordinates is
		// used.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, properties, fingers(from),
				0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger goes down; index 1 is shifted into the action's pointer-index bits.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, fingers(from), 0, 0, 1, 1, 0, 0, 0, 0));
		// Ten moves, 20 ms apart, widen the span in even steps. At step 5 of 100 to 300 the span
		// is 100 + 200 * 5 / 10 = 200, which puts the fingers at x 100 and 300.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, properties,
					fingers(from + (to - from) * step / 10), 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second finger lifts at the full span; no final ACTION_UP follows.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, properties, fingers(to), 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static float scaleOf(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// Reads the horizontal scale entry of the image matrix, which is used here as the image's
		// zoom.
		return values[android.graphics.Matrix.MSCALE_X];
	}

	private static MotionEvent.PointerCoords[] fingers(int span) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			// Places the fingers symmetrically about x = 200. For example, a span of 100 gives x
			// 150 and 250.
			coords[i].x = 200 + (i == 0 ? -span : span) / 2f;
			coords[i].y = 200;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return coords;
	}

	private static ImageView findImage(View view) {
		// Depth-first search that returns the view itself if it is an ImageView, otherwise the
		// first ImageView among its children, or null if there is none.
		if (view instanceof ImageView) {
			return (ImageView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ImageView found = findImage(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
