/*
 * Robolectric tests drive the account and settings screens end to end against StubServer; each
 * test seeds accounts, phones, diaries and diseases through register and call before any screen
 * opens. Views are found and clicked by resource id through the small helpers at the top. Each
 * next screen is followed by hand: getNextStartedActivity or waitForStarted yields the intent, and
 * launch or an ActivityController opens it. Work that finishes later, such as toasts, dialogs,
 * list loads and uploads, is awaited with waitFor conditions. The results are then checked in the
 * UI and again on the server, through loginResult, user_getUserInfo or reflection into the
 * server's store.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welrenia.activity.AboutPLMActivity;
import com.welrenia.activity.ChangeAvatarActivity;
import com.welrenia.activity.DisclaimerActivity;
import com.welrenia.activity.FeedbackActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.LoginOnlyActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.ModifyPasswordActivity;
import com.welrenia.activity.ModifyPhoneNumberActivity;
import com.welrenia.activity.NikeNameActivity;
import com.welrenia.activity.PerfectActivity;
import com.welrenia.activity.PersonalInformationActivity;
import com.welrenia.activity.R;
import com.welrenia.activity.RegisterActivity;
import com.welrenia.activity.RegisterPhoneActivity;
import com.welrenia.activity.SettingActivity;
import com.welrenia.activity.UpdateActivity;
import com.welrenia.activity.UserDetailInfoActivtiy;
import com.welrenia.activity.UsingDictionaryActivity;
import com.welrenia.application.PKMApplication;
import com.welrenia.bean.Disease;
import com.welrenia.fragment.DiaryContentFragment;
import com.welrenia.fragment.DossierContentFragment;
import com.welrenia.stub.server.StubServer;
import com.welrenia.util.Constants;
import com.welrenia.util.FileUtils;
import com.welrenia.util.UserPreferences;
import com.welrenia.view.SelectPhotoDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Account and settings jobs: register, third-party and anonymous login, password, phone, profile, settings, update. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Replaces the field's whole text, so typing an empty string clears it; the tests do this to
	 * reach each screen's empty-input message.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * performClick runs the listener at once on the test thread; anything the listener starts in
	 * the background still needs a waitFor before its effect can be checked.
	 */
	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Works on any TextView, including the EditTexts and the text-view buttons, so a test can read
	 * back prefilled input as well as labels.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the toast the click leads to. */
	private static String clickForToast(Activity activity, int id) throws Exception {
		// Clearing first is what makes the wait meaningful: otherwise a toast left by an earlier
		// step would already be the latest one, and the earlier text would be returned at once.
		ShadowToast.reset();
		click(activity, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		// If the click leads to several toasts, only the text of the last one is returned.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the dialog the click leads to; answers its message. */
	private static String clickForDialog(Activity activity, int id) throws Exception {
		// Remembers the dialog that was latest before the click, so the wait accepts only a dialog
		// created after it.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(activity, id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The "正在加载..." dialog is the progress dialog shown while a request runs, so it is
				// skipped; the wait ends only at a new dialog that is still showing and carries
				// the answer.
				return d != null && d != before && d.isShowing() && !"正在加载...".equals(String.valueOf(shadowOf(d).getMessage()));
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Logs in as the app does on a start with a saved account, and opens MainActivity. */
	private static MainActivity logIn(String name, String password) throws Exception {
		// Opens the very MainActivity intent that the start-up screen produced, so the screen
		// starts as it does after a real saved login.
		return launch(logInIntent(name, password));
	}

	/**
	 * Saves the account and password in mode 1, which is how a saved login is kept.
	 * LoadingActivity then logs in with them on setup, and the assert fails here if it routes
	 * anywhere other than MainActivity.
	 */
	private static Intent logInIntent(String name, String password) throws Exception {
		PKMApplication.getCacheManager().accessAccount(name, 1);
		PKMApplication.getCacheManager().accessPassWord(password, 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Callers that must pause, stop or restart the main screen build it from this intent
		// through an ActivityController instead of calling logIn.
		return next;
	}

	/** Waits for the code the stand-in sends to the phone; answers it. */
	private static String codeSentTo(final String phone) throws Exception {
		// The code is read from the server rather than from the UI, so the test types the same
		// digits a user would receive on that phone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.verificationCodeFor(phone) != null;
			}
		});
		return StubServer.verificationCodeFor(phone);
	}

	/** Logs in from the login chooser; the main screen left open below comes back, as its single task does. */
	private static void logInAgainInto(ActivityController<MainActivity> main, LoginActivity login, String name, String password) throws Exception {
		// Goes from the login chooser to the plain login screen and signs in there with the given
		// name and password.
		click(login, R.id.rl_login_relativelayout);
		LoginOnlyActivity only = launch(shadowOf(login).getNextStartedActivity());
		type(only, R.id.et_login_useraccount, name);
		type(only, R.id.et_login_userpassword, password);
		click(only, R.id.tv_login_TextView);
		// MainActivity is singleTask, which a test below asserts, so the login's intent is
		// delivered to the existing instance through newIntent. restart and resume then bring it
		// back as the system would; the caller must have paused and stopped the controller first.
		main.newIntent(waitForStarted(only)).restart().resume();
		click(main.get(), R.id.base_mineMainButton);
		// Opens the me tab and checks that the name now shown is that of the account just logged
		// in, not the previous one.
		assertEquals(name, text(main.get(), R.id.tv_username_textview));
	}

	/** The rows of a diary tab's list (its diaries or its records), without its header and footer. */
	private static int listedEntries(View tab) {
		// getRefreshableView returns the inner ListView, whose adapter count also includes header
		// and footer views.
		ListView entries = ((PullToRefreshListView) tab.findViewById(R.id.diary_listView)).getRefreshableView();
		// For example, one header, two diaries and one footer give a count of 4, and this returns
		// 4 - 1 - 1 = 2.
		return entries.getAdapter().getCount() - entries.getHeaderViewsCount() - entries.getFooterViewsCount();
	}

	private static String loginResult(String name, String password) throws Exception {
		// Goes straight to the server, bypassing the UI, with the password MD5-hashed and
		// loginType 1. The raw JSON reply is returned, and tests search it for "return_code":0, an
		// error text or the userId.
		return call("user/user_login2", "userName", name, "passWord", FileUtils.md5(password), "loginType", "1");
	}

	@Test
	public void registerFromLoginRefusesBadInputAndTakenNameThenOpensLoginWithTheAccount() throws Exception {
		// The name is taken before the form opens, so that once the local checks pass, the
		// server's own refusal is reached.
		register("taken", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.rl_register_relativelayout);
		RegisterActivity reg = launch(shadowOf(login).getNextStartedActivity());

		// Each click fixes one more field, so the toasts follow the validation order: empty name,
		// empty password, confirm mismatch, password under six characters, and finally the name
		// already taken.
		assertEquals("请填写用户名", clickForToast(reg, R.id.register_TextView));
		type(reg, R.id.register_useraccount, "taken");
		assertEquals("请填写密码", clickForToast(reg, R.id.register_TextView));
		type(reg, R.id.register_userpassword, "secret1");
		type(reg, R.id.register_sureuserpassword, "secret2");
		assertEquals("确定密码不正确", clickForToast(reg, R.id.register_TextView));
		type(reg, R.id.register_userpassword, "abc");
		type(reg, R.id.register_sureuserpassword, "abc");
		assertEquals("密码最小6位字符", clickForToast(reg, R.id.register_TextView));
		type(reg, R.id.register_userpassword, "secret1");
		type(reg, R.id.register_sureuserpassword, "secret1");
		assertEquals("用户名已存在", clickForToast(reg, R.id.register_TextView));
		// A refused registration must not move on to any screen.
		assertNull(shadowOf(reg).getNextStartedActivity());

		// Only the name changes here; both password fields still hold "secret1" from the step
		// above.
		type(reg, R.id.register_useraccount, "newbie");
		click(reg, R.id.register_TextView);
		Intent next = waitForStarted(reg);
		assertEquals(LoginOnlyActivity.class.getName(), next.getComponent().getClassName());
		LoginOnlyActivity only = launch(next);
		// The new account's name is carried to the login screen and prefilled there.
		assertEquals("newbie", text(only, R.id.et_login_useraccount));
		type(only, R.id.et_login_userpassword, "");
		assertEquals("用户名密码不能为空", clickForToast(only, R.id.tv_login_TextView));
		// The empty-password check refuses before any dialog shows, so no request starts.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		type(only, R.id.et_login_userpassword, "secret1");
		click(only, R.id.tv_login_TextView);
		assertEquals(MainActivity.class.getName(), waitForStarted(only).getComponent().getClassName());
	}

	@Test
	public void registerPhoneSendsACodeChecksItAndHandsThePhoneToRegister() throws Exception {
		// Opened directly with no login, since phone registration comes before any account exists.
		RegisterPhoneActivity phone = launch(new Intent(RuntimeEnvironment.getApplication(), RegisterPhoneActivity.class));
		type(phone, R.id.register_phone_phoneNumberET, "12345");
		// Five digits fail the format check before any code is requested.
		assertEquals("手机号码格式不正确", clickForToast(phone, R.id.register_phone_getCAPTCHATV));
		type(phone, R.id.register_phone_phoneNumberET, "13800000001");
		click(phone, R.id.register_phone_getCAPTCHATV);
		String code = codeSentTo("13800000001");
		// Types a code that cannot match the one sent: "111111" if the sent code is "000000",
		// otherwise "000000".
		type(phone, R.id.register_phone_CAPTCHAET, "000000".equals(code) ? "111111" : "000000");
		// A wrong code is answered with a dialog, not a toast, so the dialog helper is used here.
		assertEquals("请检查手机号是否正确或已注册", clickForDialog(phone, R.id.register_phone_nextTV));

		type(phone, R.id.register_phone_CAPTCHAET, code);
		click(phone, R.id.register_phone_nextTV);
		assertEquals(RegisterActivity.class.getName(), waitForStarted(phone).getComponent().getClassName());
		// The verified number is kept on the application object, where the register screen can
		// read it.
		assertEquals("13800000001", ((PKMApplication) phone.getApplication()).getUserPhoneNum());
	}

	@Test
	public void browsingWithoutAccountOpensMainAsUserZeroAndMeAndConnectionTabsAskToLogIn() throws Exception {
		register("latecomer", "secret1");
		// The regex keeps the digits after "userId":, so {"return_code":0,"userId":7,...} becomes
		// "7"; if there is no match, replaceAll returns the whole reply unchanged.
		String id = loginResult("latecomer", "secret1").replaceAll(".*\"userId\":(\\d+).*", "$1");
		// One public diary of type 0 for this user, which the diary tab must list after the later
		// login.
		call("diary/diary_addDiary", "diaryUserId", id, "diaryType", "0", "diaryContent", "复查正常", "diaryPermission", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The no-login row opens the main screen without any account.
		click(login, R.id.rl_no_login_relativelayout);
		// Built through a controller so that its lifecycle can be driven when the user logs in
		// later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		final MainActivity main = controller.get();
		// Browsing without an account runs as user id 0 with developer mode off.
		assertEquals(0, PKMApplication.getCurrentUserId());
		assertFalse(PKMApplication.isDeveloperMode());
		assertEquals("现在是非登录状态，登陆后会有更多帮助！", clickForDialog(main, R.id.base_mineMainButton));
		// Dismissed so that the second tab's click is answered by a dialog of its own.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals("现在是非登录状态，登陆后会有更多帮助！", clickForDialog(main, R.id.base_connectionMainButton));

		// 登录, then the same main screen shows the user
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's login button opens the login chooser.
		LoginActivity again = launch(waitForStarted(main));
		// The main screen is stopped as it would be beneath the login screen; logInAgainInto
		// relies on this before it restarts it.
		controller.pause().stop();
		logInAgainInto(controller, again, "latecomer", "secret1");
		// The single diary appearing shows that the same main screen reloaded its lists for the
		// user who has just logged in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listedEntries(DiaryContentFragment.getInstance().getView()) == 1;
			}
		});
	}

	@Test
	public void forgotPasswordAnswersEachCaseThenOnlyTheNewPasswordLogsIn() throws Exception {
		// "nophone" never binds a phone; "forgetful" gets one bound on the server by asking for a
		// code and sending it back.
		register("nophone", "secret1");
		register("forgetful", "oldpass1");
		String userId = loginResult("forgetful", "oldpass1").replaceAll(".*\"userId\":(\\d+).*", "$1");
		call("common/common_getAutoCode", "newPhone", "13900000002");
		call("user/user_updateMobilePhone", "userId", userId, "newPhone", "13900000002", "verification",
				StubServer.verificationCodeFor("13900000002"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_login_frogetpassword);
		LoginOnlyActivity forgot = launch(shadowOf(login).getNextStartedActivity());
		// The plain login screen, opened from the forgot link, works in recovery mode with its
		// button labelled "开始找回".
		assertEquals("开始找回", text(forgot, R.id.tv_login_TextView));
		type(forgot, R.id.et_login_useraccount, "");
		// The empty name is refused locally with a toast; unknown names and names without a phone
		// are answered by dialogs after a request.
		assertEquals("请输入用户名", clickForToast(forgot, R.id.tv_login_TextView));
		type(forgot, R.id.et_login_useraccount, "nobody");
		assertEquals("用户名不存在！", clickForDialog(forgot, R.id.tv_login_TextView));
		type(forgot, R.id.et_login_useraccount, "nophone");
		assertEquals("该用户未绑定手机号，请重新注册！", clickForDialog(forgot, R.id.tv_login_TextView));
		type(forgot, R.id.et_login_useraccount, "forgetful");
		click(forgot, R.id.tv_login_TextView);
		Intent next = waitForStarted(forgot);
		// The account name is passed to the password screen as the "userName" extra.
		assertEquals("forgetful", next.getStringExtra("userName"));

		ModifyPasswordActivity modify = launch(next);
		click(modify, R.id.modifypassword_getCAPTCHATextView);
		// The code goes to the phone bound on the server earlier; the test never types the number.
		String code = codeSentTo("13900000002");
		type(modify, R.id.modifypassword_newPasswordEditText, "newpass1");
		type(modify, R.id.modifypassword_surePasswordEditText, "newpass2");
		type(modify, R.id.modifypassword_getCAPTCHAEditText, code);
		// The confirm mismatch is refused even though the code is valid.
		assertEquals("确认密码不正确", clickForToast(modify, R.id.modifypassword_modifyPasswordTextView));
		type(modify, R.id.modifypassword_surePasswordEditText, "newpass1");
		assertEquals("密码修改成功", clickForToast(modify, R.id.modifypassword_modifyPasswordTextView));
		// A successful change closes the screen.
		assertTrue(modify.isFinishing());

		// Both checks go through the server: the old password is refused and only the new one
		// returns code 0.
		assertTrue(loginResult("forgetful", "oldpass1").contains("用户名或密码错误"));
		assertTrue(loginResult("forgetful", "newpass1").contains("\"return_code\":0"));
	}

	@Test
	public void settingsBindPhoneRefusesAWrongCodeThenChangesPasswordWithIt() throws Exception {
		register("binder", "secret1");
		MainActivity main = logIn("binder", "secret1");
		SettingActivity setting = launch(new Intent(main, SettingActivity.class));
		click(setting, R.id.rl_bindphone_relativelayout);
		Intent next = waitForStarted(setting);
		// A new account has no phone, so settings passes an empty "intentString" to the phone
		// screen.
		assertEquals("", next.getStringExtra("intentString"));
		ModifyPhoneNumberActivity phone = launch(next);
		type(phone, R.id.modifyphonenumber_newPhoneNumberEditText, "13700000003");
		click(phone, R.id.modifyphonenumber_getCAPTCHATextView);
		String code = codeSentTo("13700000003");
		type(phone, R.id.modifyphonenumber_getCAPTCHAEditText, "000000".equals(code) ? "111111" : "000000");
		// A wrong code is answered with a dialog and nothing is bound.
		assertEquals("验证码错误", clickForDialog(phone, R.id.modifyphonenumber_modifyPhoneNumberTextView));
		type(phone, R.id.modifyphonenumber_getCAPTCHAEditText, code);
		// The right code binds the number and reports success with a toast.
		assertEquals("修改成功", clickForToast(phone, R.id.modifyphonenumber_modifyPhoneNumberTextView));

		click(setting, R.id.rl_bindphone_relativelayout);
		// Opening the same row again passes the new number, so settings reads the bound phone
		// after the change.
		assertEquals("13700000003", waitForStarted(setting).getStringExtra("intentString"));

		click(setting, R.id.rl_modify_pwd_relativelayout);
		ModifyPasswordActivity modify = launch(shadowOf(setting).getNextStartedActivity());
		click(modify, R.id.modifypassword_getCAPTCHATextView);
		// The password screen sends its code to the phone just bound, and that code completes the
		// change.
		code = codeSentTo("13700000003");
		type(modify, R.id.modifypassword_newPasswordEditText, "changed1");
		type(modify, R.id.modifypassword_surePasswordEditText, "changed1");
		type(modify, R.id.modifypassword_getCAPTCHAEditText, code);
		assertEquals("密码修改成功", clickForToast(modify, R.id.modifypassword_modifyPasswordTextView));
		// The server accepts the new password, so the change went through to the account and not
		// only to the screen.
		assertTrue(loginResult("binder", "changed1").contains("\"return_code\":0"));
	}

	@Test
	public void aPhoneBoundInAnEarlierSessionLetsSettingsChangeThePassword() throws Exception {
		register("returning", "secret1");
		// The phone is bound on the server before the app logs in, so the app can know it only
		// from what it loads.
		String id = loginResult("returning", "secret1").replaceAll(".*\"userId\":(\\d+).*", "$1");
		call("common/common_getAutoCode", "newPhone", "13700000004");
		call("user/user_updateMobilePhone", "userId", id, "newPhone", "13700000004", "verification",
				StubServer.verificationCodeFor("13700000004"));
		final MainActivity main = logIn("returning", "secret1");
		click(main, R.id.base_mineMainButton);
		// Waits until the me tab shows the number loaded from the server; the password screen is
		// opened only after that.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "13700000004".equals(text(main, R.id.tv_mefragment_phone_textview));
			}
		});
		// Goes from the me tab to settings to the password screen, the path a user takes.
		click(main, R.id.rl_setting_relativelayout);
		SettingActivity setting = launch(shadowOf(main).getNextStartedActivity());
		click(setting, R.id.rl_modify_pwd_relativelayout);
		ModifyPasswordActivity modify = launch(shadowOf(setting).getNextStartedActivity());
		click(modify, R.id.modifypassword_getCAPTCHATextView);
		type(modify, R.id.modifypassword_newPasswordEditText, "changed1");
		type(modify, R.id.modifypassword_surePasswordEditText, "changed1");
		type(modify, R.id.modifypassword_getCAPTCHAEditText, codeSentTo("13700000004"));
		assertEquals("密码修改成功", clickForToast(modify, R.id.modifypassword_modifyPasswordTextView));
	}

	@Test
	public void logoutClearsTheUserAndOpensLoginAndTheNextStartDoesNotLogIn() throws Exception {
		register("leaver", "secret1");
		MainActivity main = logIn("leaver", "secret1");
		SettingActivity setting = launch(new Intent(main, SettingActivity.class));
		// The profile row opens the usage guide screen, which is launched to check that it starts.
		click(setting, R.id.rl_profile_relativelayout);
		Intent guide = shadowOf(setting).getNextStartedActivity();
		assertEquals(UsingDictionaryActivity.class.getName(), guide.getComponent().getClassName());
		launch(guide);

		// Logging out starts the login chooser and resets the user to id 0 with developer mode
		// off.
		click(setting, R.id.rl_exit_to_login_relativelayout);
		assertEquals(LoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, PKMApplication.getCurrentUserId());
		assertFalse(PKMApplication.isDeveloperMode());

		// A fresh start now routes to login, so the saved account no longer logs in.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(loading).getComponent().getClassName());
	}

	@Test
	public void loggingInAgainAfterLogoutShowsTheNewUserInTheOneMainScreen() throws Exception {
		// Reads the manifest's launch mode for MainActivity; the re-login path in this file
		// depends on it being singleTask.
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
				new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		// "after" has one friend, two type-0 diaries and one type-1 record, while "before" has
		// none; rows left over from the first user or loaded twice would show up as higher counts.
		register("before", "secret1");
		register("after", "secret2");
		register("afterpal", "secret3");
		String after = loginResult("after", "secret2").replaceAll(".*\"userId\":(\\d+).*", "$1");
		String pal = loginResult("afterpal", "secret3").replaceAll(".*\"userId\":(\\d+).*", "$1");
		call("link/link_addFriend", "userId1", after, "userId2", pal);
		call("diary/diary_addDiary", "diaryUserId", after, "diaryType", "0", "diaryContent", "复查正常", "diaryPermission", "0");
		call("diary/diary_addDiary", "diaryUserId", after, "diaryType", "0", "diaryContent", "睡得好", "diaryPermission", "0");
		call("diary/diary_addDiary", "diaryUserId", after, "diaryType", "1", "diaryContent", "血常规", "diaryPermission", "0");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logInIntent("before", "secret1")).setup();
		final MainActivity main = controller.get();
		click(main, R.id.base_mineMainButton);
		click(main, R.id.rl_setting_relativelayout);
		SettingActivity setting = launch(shadowOf(main).getNextStartedActivity());
		// Stopped before logout so that the restart done in logInAgainInto follows a valid
		// lifecycle.
		controller.pause().stop();
		click(setting, R.id.rl_exit_to_login_relativelayout);
		logInAgainInto(controller, (LoginActivity) launch(shadowOf(setting).getNextStartedActivity()), "after", "secret2");
		// Views are taken from the same main screen and fragment instances after the re-login, not
		// from new ones.
		final ListView friends = (ListView) main.findViewById(R.id.friendfragment_listView);
		final View diaries = DiaryContentFragment.getInstance().getView();
		final View records = DossierContentFragment.getInstance().getView();
		// Waits only for the lists to reach at least the expected counts; the exact counts are
		// checked after the loads settle.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getAdapter().getCount() == 1 && listedEntries(diaries) >= 2 && listedEntries(records) >= 1;
			}
		});
		// Waits until both tabs have finished loading before the settle time starts.
		waitLoaded(diaries);
		waitLoaded(records);
		// a load started after these has had time to answer as well
		final long settled = System.currentTimeMillis() + 1000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > settled;
			}
		});
		// Exact counts catch any load that appended instead of replacing: two loads of the same
		// data would give 4 and 2.
		assertEquals(2, listedEntries(diaries));
		assertEquals(1, listedEntries(records));
	}

	@Test
	public void qqAndWeChatLoginReachMainAndTheSameOpenIdIsTheSameUserNextStart() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The first third-party button logs in with no form and gets a real user id with developer
		// mode on.
		click(login, R.id.rl_other_login_qq_imageview);
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		int qqUser = PKMApplication.getCurrentUserId();
		assertTrue(qqUser > 0);
		assertTrue(PKMApplication.isDeveloperMode());

		// A fresh start logs the same open id back in as the same user.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), waitForStarted(loading).getComponent().getClassName());
		assertEquals(qqUser, PKMApplication.getCurrentUserId());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The other third-party button leads to a different user.
		click(again, R.id.rl_other_login_wx_imageview);
		assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
		assertTrue(PKMApplication.getCurrentUserId() > 0 && PKMApplication.getCurrentUserId() != qqUser);
	}

	@Test
	public void loadingWithARefusedLoginOpensLoginOnce() throws Exception {
		register("once", "right1");
		// The saved password does not match the registered one, so the start-up login is refused.
		PKMApplication.getCacheManager().accessAccount("once", 1);
		PKMApplication.getCacheManager().accessPassWord("wrong1", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStarted(loading).getComponent().getClassName());
		// Running the main looper's pending tasks would bring out a second start if one had been
		// queued; none must follow.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	@Test
	public void disclaimerIsAcceptedOnceAndStaysGreyedNextTime() throws Exception {
		register("careful", "secret1");
		MainActivity main = logIn("careful", "secret1");
		SettingActivity setting = launch(new Intent(main, SettingActivity.class));
		click(setting, R.id.rl_disclaimer_relativelayout);
		Intent next = shadowOf(setting).getNextStartedActivity();
		final DisclaimerActivity first = launch(next);
		// The commit button is tapped only once it has become clickable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.findViewById(R.id.disclaimer_commitTextView).isClickable();
			}
		});
		assertEquals("您接受了免责声明", clickForToast(first, R.id.disclaimer_commitTextView));
		// After acceptance, the label changes to the already-agreed text.
		assertEquals("已同意免责声明", text(first, R.id.disclaimer_commitTextView));

		// A second launch from the same intent reads back the acceptance, showing the agreed label
		// with the button no longer clickable.
		final DisclaimerActivity second = launch(next);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已同意免责声明".equals(text(second, R.id.disclaimer_commitTextView));
			}
		});
		assertFalse(second.findViewById(R.id.disclaimer_commitTextView).isClickable());
	}

	@Test
	public void feedbackRefusesEmptyTextAndStoresTheTextWithBothRatings() throws Exception {
		register("critic", "secret1");
		MainActivity main = logIn("critic", "secret1");
		SettingActivity setting = launch(new Intent(main, SettingActivity.class));
		click(setting, R.id.tv_feedback_relativelayout);
		FeedbackActivity feedback = launch(shadowOf(setting).getNextStartedActivity());
		// Empty text is refused before any ratings are chosen.
		assertEquals("请留下您的宝贵意见", clickForToast(feedback, R.id.feedback_commitTextView));
		// The fourth star in the interface row and the second in the function row, which are
		// stored as "4" and "2" next to the text.
		click(feedback, R.id.iv_star_4_ui_imageview);
		click(feedback, R.id.iv_star_2_function_imageview);
		type(feedback, R.id.feedback_interfaceEditText, "字太小");
		assertEquals("谢谢您宝贵的意见", clickForToast(feedback, R.id.feedback_commitTextView));
		assertTrue(feedback.isFinishing());
		// The server's "advices" field is read through reflection, and its text form is searched
		// for the stored record with its fields in that order.
		String stored = storeField("advices").toString();
		assertTrue(stored, stored.contains("\"uiAdvice\":\"字太小\",\"comfortAdvice\":\"4\",\"moreAdvice\":\"2\""));
	}

	@Test
	public void aNewerVersionShowsTheRedDotAndUpdateOffersIt() throws Exception {
		// A version above the app's own makes the update check find something newer; the finally
		// block puts "1.0" back for the final check.
		setStoreField("latestVersion", "9.0");
		try {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			click(login, R.id.rl_no_login_relativelayout);
			final MainActivity main = launch(shadowOf(login).getNextStartedActivity());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The red dot sits inside the me tab's button and appears after the version
					// check answers.
					return main.findViewById(R.id.base_mineMainButton).findViewById(R.id.redspan_textview).getVisibility() == View.VISIBLE;
				}
			});
			AboutPLMActivity about = launch(new Intent(main, AboutPLMActivity.class));
			// The about and update screens show red dots of their own.
			assertEquals(View.VISIBLE, about.findViewById(R.id.redspan2_textview).getVisibility());
			click(about, R.id.aboutplm_updateTextView);
			UpdateActivity update = launch(shadowOf(about).getNextStartedActivity());
			assertEquals(View.VISIBLE, update.findViewById(R.id.redspan3_textview).getVisibility());
			assertEquals("检测到最新版本，确定更新到最新版本？", clickForDialog(update, R.id.update_detectionTextView));
			// Confirming starts the download into the update folder on external storage.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			final File apk = new File(Environment.getExternalStorageDirectory(), "update/同病相联.apk");
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The expected text is 16 ASCII characters, so the wait ends when the file
					// reaches 16 bytes and the download is complete.
					return apk.length() == "stand-in apk 1.0".length();
				}
			});
		} finally {
			// Restored even when an assert above fails.
			setStoreField("latestVersion", "1.0");
		}
		UpdateActivity update = launch(new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
		// With equal versions, the check reports that the app is already up to date.
		assertEquals("当前已是最新版本", clickForDialog(update, R.id.update_detectionTextView));
	}

	@Test
	public void profileEditFromTheMeTabStoresTheFieldsAndAvatarAndTheMeTabAndDetailShowThem() throws Exception {
		register("editor", "secret1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logInIntent("editor", "secret1")).setup();
		MainActivity main = controller.get();
		// Kept for the server checks, which run outside the app.
		final int userId = PKMApplication.getCurrentUserId();
		click(main, R.id.base_mineMainButton);
		// Lets the me tab finish its posted work before its personal row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.mefragment_personal_relativelayout);
		final PerfectActivity perfect = launch(shadowOf(main).getNextStartedActivity());
		EditText motto = (EditText) perfect.findViewById(R.id.perfect_userMottoEditText);
		// The field shows the motto with its label in front. The stored value checked later has no
		// label, so the app strips it when saving.
		assertEquals("个性签名：这个人很懒，什么都没写", motto.getText().toString());
		motto.setText("个性签名：每天散步");
		type(perfect, R.id.perfect_userAddrEditText, "杭州");
		((Spinner) perfect.findViewById(R.id.et_user_sex_edittext)).setSelection(1);
		// Runs the selection callback, which the Spinner posts rather than calling at once; index
		// 1 is later stored as sex "2" and shown as "女".
		shadowOf(Looper.getMainLooper()).idle();
		click(perfect, R.id.ll_user_birthday_click_linearlayout);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May and the label reads 1980-05-07.
		date.updateDate(1980, 4, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1980-05-07", text(perfect, R.id.perfect_userBirthTextView));

		click(perfect, R.id.perfect_userIconTextView);
		((SelectPhotoDialog) ShadowDialog.getLatestDialog()).getOpenPhonesButton().performClick();
		// The picked file's Uri is returned as the gallery result; the app must pass that same Uri
		// to its crop request.
		File picture = File.createTempFile("picked", ".jpg");
		shadowOf(perfect).receiveResult(shadowOf(perfect).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The crop request follows the gallery result, and its reply carries a 200×200 bitmap in
		// the "data" extra.
		Intent crop = shadowOf(perfect).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(picture), crop.getData());
		shadowOf(perfect).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		// The save button is the top bar's right text view, so its id is taken from the view.
		assertEquals("保存成功", clickForToast(perfect, perfect.getTopBar().getRight2TextView().getId()));
		// The icon upload ends after the success toast, so the server is polled until userIcon
		// holds an http address.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AppTestBase.call("user/user_getUserInfo", "userId", "" + userId).contains("\"userIcon\":\"http");
			}
		});
		String stored = call("user/user_getUserInfo", "userId", "" + userId);
		assertTrue(stored, stored.contains("\"userMotto\":\"每天散步\"") && stored.contains("\"sex\":\"2\"")
				&& stored.contains("\"userAddress\":\"杭州\"") && stored.contains("\"userBirthday\":\"1980-05-07\""));

		// Pausing and resuming the main screen makes the me tab show the saved profile.
		controller.pause().resume();
		assertEquals("每天散步", text(main, R.id.tv_mefragment_signature_textview));
		assertEquals("女", text(main, R.id.tv_mefragment_sex_textview));
		// The other-user detail screen, opened by id, shows the motto with its label.
		final UserDetailInfoActivtiy detail = launch(new Intent(main, UserDetailInfoActivtiy.class).putExtra("userId", userId));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "个性签名：每天散步".equals(text(detail, R.id.userdetail_usersign));
			}
		});
	}

	@Test
	public void changeAvatarUploadsTheCroppedPictureAndStoresItsAddress() throws Exception {
		register("avatar", "secret1");
		// the avatar so far has an address ending in a bare dot: the login keeps its copy as a .jpg
		call("user/user_uploadHeadPic", "userId", loginResult("avatar", "secret1").replaceAll(".*\"userId\":(\\d+).*", "$1"),
				"imageURL", "http://127.0.0.1:" + server.getPort() + "/pat2/face.");
		// The saved avatar address ends in a bare dot, so the copy kept at login must still end up
		// named avatar.jpg.
		logIn("avatar", "secret1");
		final UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
		// The avatar preference is written after login, so the test waits for it before checking
		// its name.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.storeOrLoadByKey("avatar", null, UserPreferences.MODE_READ) != null;
			}
		});
		assertTrue(prefs.storeOrLoadByKey("avatar", null, UserPreferences.MODE_READ).endsWith("/avatar.jpg"));
		final int userId = PKMApplication.getCurrentUserId();
		// The app's data folder on external storage, which the device keeps.
		new File(Constants.SRCFILEPATH).mkdirs();
		ChangeAvatarActivity change = launch(new Intent(RuntimeEnvironment.getApplication(), ChangeAvatarActivity.class));
		// Two results follow in turn: the gallery pick, then the crop carrying the bitmap.
		click(change, R.id.changeavatar_avatarTextView);
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(File.createTempFile("picked", ".jpg"))));
		shadowOf(change).receiveResult(shadowOf(change).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// Saving uploads the crop, closes the screen and stores an http address for the user.
		assertEquals("保存成功", clickForToast(change, R.id.changeavatar_changeTextView));
		assertTrue(change.isFinishing());
		assertTrue(call("user/user_getUserInfo", "userId", "" + userId).contains("\"userIcon\":\"http"));
	}

	@Test
	public void nicknameScreenRegistersTheQqAccountAndLogsItIn() throws Exception {
		// Puts an open id in the cache under this key in mode 1 before the nickname screen opens.
		PKMApplication.getCacheManager().storeOrLoadValue("qq-nick-openid", "openid", 1);
		NikeNameActivity nick = launch(new Intent(RuntimeEnvironment.getApplication(), NikeNameActivity.class));
		type(nick, R.id.et_nikename_edittext, "小鹅");
		// The name alone is refused while both password fields are empty.
		assertEquals("输入不能为空！", clickForToast(nick, R.id.tv_comeIn_textview));
		type(nick, R.id.et_password1_edittext, "secret1");
		type(nick, R.id.et_password2_edittext, "secret2");
		assertEquals("密码和确认密码不相等！", clickForToast(nick, R.id.tv_comeIn_textview));
		type(nick, R.id.et_password2_edittext, "secret1");
		click(nick, R.id.tv_comeIn_textview);
		// Success logs the new account in and opens the main screen with the chosen name.
		assertEquals(MainActivity.class.getName(), waitForStarted(nick).getComponent().getClassName());
		assertEquals("小鹅", ((PKMApplication) nick.getApplication()).getUserName());
		// The server holds the account under that name.
		assertTrue(call("user/user_getUserInfo", "userId", "" + PKMApplication.getCurrentUserId()).contains("\"userName\":\"小鹅\""));
	}

	@Test
	public void olderPersonalInformationShowsTheProfileAndOpensThePhoneAndProfileEditors() throws Exception {
		register("veteran", "secret1");
		String id = loginResult("veteran", "secret1").replaceAll(".*\"userId\":(\\d+).*", "$1");
		// The motto and five diseases, ids 1001 to 1005, are stored on the server before the app
		// logs in.
		call("user/user_updateUserInfo", "userId", id, "userMotto", "坚持");
		for (int disease = 1001; disease <= 1005; disease++) {
			call("user/user_addDisease", "userId", id, "diseaseId", "" + disease);
		}
		logIn("veteran", "secret1");
		PersonalInformationActivity info = launch(new Intent(RuntimeEnvironment.getApplication(), PersonalInformationActivity.class));
		assertEquals("veteran", text(info, R.id.personalinformation_userNameTextView));
		assertEquals("坚持", text(info, R.id.personalinformation_mottoTextView));
		click(info, R.id.personalinformation_modifyPhoneNumberRelativeLayout);
		Intent phone = waitForStarted(info);
		assertEquals(ModifyPhoneNumberActivity.class.getName(), phone.getComponent().getClassName());
		// No phone is bound, so the phone editor gets an empty "intentString".
		assertEquals("", phone.getStringExtra("intentString"));
		// The top bar's right button opens the profile editor.
		info.getTopBar().getRight2TextView().performClick();
		assertEquals(PerfectActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// of five diseases, long-press the second (冠心病) and confirm: the other four are retiled in order
		info.findViewById(3).performLongClick();
		// Confirming the delete sends it to the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ViewGroup tiles = (ViewGroup) info.findViewById(R.id.personalinformation_predicateLayout);
		// Waits for the success toast and for the layout to hold five children again, the four
		// tiles checked below and one more.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && tiles.getChildCount() == 5;
			}
		});
		String stored = call("user/user_getUserInfo", "userId", id);
		// Only 1002 is gone; the last disease is kept.
		assertTrue(stored, !stored.contains("\"diseaseId\":1002") && stored.contains("\"diseaseId\":1005"));
		String[] left = {"高血压", "糖尿病", "甲状腺功能亢进", "哮喘"};
		for (int i = 0; i < left.length; i++) {
			// Tile ids start at 2: before the delete, ids 2 to 6 stood for the five diseases, so
			// id 3 was the second; after it, ids run from 2 to 5.
			assertEquals(2 + i, tiles.getChildAt(i).getId());
			assertEquals(left[i], ((TextView) tiles.getChildAt(i)).getText().toString());
		}
		// The fourth tile opens the detail screen for 哮喘, with the Disease passed as
		// "diseaseContent".
		tiles.getChildAt(3).performClick();
		Disease opened = (Disease) shadowOf(info).getNextStartedActivity().getSerializableExtra("diseaseContent");
		assertEquals("哮喘", opened.getDiseaseName());
	}

	/**
	 * Reads StubServer's private "store" field from the shared server instance through reflection.
	 */
	private static Object store() throws Exception {
		java.lang.reflect.Field f = StubServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(server);
	}

	private static Object storeField(String name) throws Exception {
		// getDeclaredField finds only fields declared on the store's own class, not inherited
		// ones; the store is looked up again on each call.
		java.lang.reflect.Field f = store().getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(store());
	}

	private static void setStoreField(String name, Object value) throws Exception {
		// Writes the named field of the store; the value must fit the field's type, or set throws
		// IllegalArgumentException.
		java.lang.reflect.Field f = store().getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(store(), value);
	}
}
