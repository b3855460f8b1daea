/*
 * Robolectric tests of the start of the app: the introduction pager, the loading screen that opens
 * either the login or the main screen, and the account login form. Each test builds an activity,
 * acts on its views, and checks the intent it starts, often by launching that intent and checking
 * the next screen. Helpers from AppTestBase set up accounts and launch or wait for activities. The
 * first test relies on state kept between two builds in the same test.
 */
package com.welrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.welrenia.activity.IntroduceActivity;
import com.welrenia.activity.LoadingActivity;
import com.welrenia.activity.LoginActivity;
import com.welrenia.activity.LoginOnlyActivity;
import com.welrenia.activity.MainActivity;
import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The start: introduction, loading with or without a saved account, and the account login. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsFivePagesThenLaterStartsGoStraightToLoading() throws Exception {
		// The first build shows the introduction, with five pages.
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.activity_indroduce_ViewPager);
		assertEquals(5, pager.getAdapter().getCount());
		intro.findViewById(R.id.introduce_enjoynow).performClick();
		assertEquals(LoadingActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		// A second build expects the click above to be remembered: it starts loading at once and
		// finishes itself.
		IntroduceActivity again = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		assertEquals(LoadingActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void loadingWithoutSavedAccountOpensLoginWhoseCloseOpensMain() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Unlike the introduction, the started intent is waited for rather than read at once.
		Intent next = waitForStarted(loading);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity login = launch(next);
		// Closing the login without logging in still opens main, which has the same seven pages as
		// after a login.
		login.findViewById(R.id.iv_login_finish_imageview).performClick();
		MainActivity main = launch(shadowOf(login).getNextStartedActivity());
		assertEquals(7, ((ViewPager) main.findViewById(R.id.main_viewPager)).getAdapter().getCount());
	}

	@Test
	public void loadingWithSavedAccountLogsInAndOpensMainWithItsTabs() throws Exception {
		// The saved account and password match the registered user, so loading goes to main and
		// not to login.
		register("saved", "secret1");
		PKMApplication.getCacheManager().accessAccount("saved", 1);
		PKMApplication.getCacheManager().accessPassWord("secret1", 1);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = waitForStarted(loading);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		// The controller is kept so the same activity can be recreated below.
		org.robolectric.android.controller.ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class, delivered(next)).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.main_viewPager);
		assertEquals(7, pager.getAdapter().getCount());

		// recreated, as on a rotation: the pager holds only the pages of the rebuilt list
		MainActivity main = controller.recreate().get();
		// Idling the main looper lets restored fragments settle before they are compared with the
		// pager's pages.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pager = (ViewPager) main.findViewById(R.id.main_viewPager);
		java.util.List<Object> pages = new java.util.ArrayList<Object>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pages.add(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i));
		}
		// Any fragment in the pager's container must be one of the adapter's current pages. Null
		// entries in the fragment list are allowed.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			assertTrue(f == null || f.getId() != R.id.main_viewPager || pages.contains(f));
		}
	}

	@Test
	public void accountLoginRefusesEmptyFieldsAndWrongPasswordThenOpensMainWithTheName() throws Exception {
		register("alice", "pw12345");
		final LoginOnlyActivity login = Robolectric.buildActivity(LoginOnlyActivity.class).setup().get();
		EditText account = (EditText) login.findViewById(R.id.et_login_useraccount);
		EditText password = (EditText) login.findViewById(R.id.et_login_userpassword);
		TextView button = (TextView) login.findViewById(R.id.tv_login_TextView);

		account.setText("alice");
		password.setText("");
		button.performClick();
		assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());

		password.setText("nope");
		button.performClick();
		// The wrong-password answer arrives later, so the test waits until the latest toast is no
		// longer the empty-fields message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"用户名密码不能为空".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());

		password.setText("pw12345");
		button.performClick();
		Intent next = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = launch(next);
		((ViewPager) main.findViewById(R.id.main_viewPager)).setCurrentItem(2, false);
		// The page at index 2 is selected just above so that the name field is in the view tree.
		// The field should show the account that logged in.
		assertEquals("alice", ((TextView) main.findViewById(R.id.tv_username_textview)).getText().toString());
	}
}
