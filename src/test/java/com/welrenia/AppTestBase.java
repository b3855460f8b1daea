package com.welrenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.welrenia.activity.R;
import com.welrenia.application.PKMApplication;
import com.welrenia.stub.server.StubServer;
import com.welrenia.util.FileUtils;
import com.welrenia.web.network.NetworkRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the server stand-in, started once in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		if (server == null) {
			server = new StubServer().start(0);
			System.setProperty("welrenia.server", "127.0.0.1:" + server.getPort());
		}
	}

	/** An exception that ended one of the app's threads; on a device it ends the app. */
	private static volatile Throwable crash;

	@Before
	public void watchForCrashes() {
		crash = null;
		// A thread that an earlier test started ends in that test's process, which is gone: its
		// crash is not this test's.
		final java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				if (!earlier.contains(thread)) {
					crash = e;
				}
			}
		});
	}

	@After
	public void failOnCrash() {
		if (crash != null) {
			throw new AssertionError("the app crashed", crash);
		}
	}

	/**
	 * Each test is a fresh start of the app: the singletons that the previous test's application
	 * left in static fields are dropped, as a new process would. Its replies are handled first, so
	 * that none reaches the next test's main thread.
	 */
	@After
	public void forgetPreviousProcess() throws Exception {
		waitForReplies();
		File app = new File(AppTestBase.class.getClassLoader().getResource("com/welrenia/application/PKMApplication.class").toURI());
		forget(app.getParentFile().getParentFile(), "com.welrenia");
	}

	private static void forget(File dir, String pkg) throws Exception {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				forget(file, pkg + "." + name);
				continue;
			}
			if (!name.endsWith(".class")) {
				continue;
			}
			Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false, AppTestBase.class.getClassLoader());
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				boolean single = field.getType() == cls || field.getName().matches("(?i)s?instance|mSharedPreferencesUtil|tencent\\w*|appContext|receiver|listener|loadingDialog|cameraManager");
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || !(single || cls == PKMApplication.class)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> t = field.getType();
				field.set(null, t == int.class ? (Object) 0 : t == boolean.class ? (Object) false : null);
			}
		}
	}

	/** Idles the main looper until the condition holds, while Volley's threads talk to the server. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + Long.getLong("waitMs", 10000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until each request that the app sent has answered and its reply has been handled. */
	protected static void waitForReplies() throws Exception {
		Field instance = NetworkRequestManager.class.getDeclaredField("instance");
		final Field pending = NetworkRequestManager.class.getDeclaredField("pendingRequests");
		instance.setAccessible(true);
		pending.setAccessible(true);
		final Object manager = instance.get(null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return manager == null || ((java.util.Map<?, ?>) pending.get(manager)).isEmpty();
			}
		});
	}

	/** Waits until a list tab's progress bar is hidden, as it is when the tab's load has answered. */
	protected static void waitLoaded(final View tab) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tab.findViewById(R.id.fragment_progressbar).getVisibility() != View.VISIBLE;
			}
		});
	}

	/** Waits for the next activity the given one starts. */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, delivered(intent)).setup().get();
	}

	/** The intent as the system hands it on: a parcelled copy, whose extras are new objects. */
	protected static Intent delivered(Intent intent) {
		if (intent == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Intent copy = Intent.CREATOR.createFromParcel(parcel);
			copy.setExtrasClassLoader(AppTestBase.class.getClassLoader());
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	/** Pulls a list down from its top with a finger, as a user starts a refresh. */
	protected static void pullDown(View pull) {
		long now = SystemClock.uptimeMillis();
		int distance = ViewConfiguration.get(pull.getContext()).getScaledTouchSlop() * 8;
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/** Calls an endpoint the way the app does: parameters in the query string. */
	protected static String call(String path, String... params) throws IOException {
		StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.getPort() + "/pat2/" + path + "?");
		for (int i = 0; i < params.length; i += 2) {
			url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setRequestMethod("POST");
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/** Registers an account as RegisterActivity does (user_register2 with the md5 of the password). */
	protected static void register(String name, String password) throws IOException {
		call("user/user_register2", "userName", name, "passWord", FileUtils.md5(password));
	}
}
