/*
 * Base class for Robolectric tests that drive the app's network tasks against the local Server and
 * then check the results on screen. Before each test it starts the server, clears its records and
 * drops DBUtil's cached helper. A test then sends each task through run, which blocks in waitFor
 * while the main looper is idled until the task's listener reports back. signIn chains run calls
 * to request a code, register, log in and fetch the user. It reads the SMS code back through
 * confirmCode and writes the session into GlobalSettings, both as statics and through its context
 * setters. The remaining helpers find views by id or by text and act on them.
 */
package com.mellatro.patient;

import static org.junit.Assert.fail;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.util.OUtil;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.UserGetTask;
import com.mivatec.skin.net.UserLoginTask;
import com.mivatec.skin.net.UserRegistTask;
import com.mivatec.skin.util.GlobalSettings;
import android.content.Context;
import java.util.ArrayList;
import server.Server;

/**
 * Base of the Robolectric tests that reach the stand-in backend (stubs/server): starts it once per JVM and
 * empties its records before each test.
 */
public abstract class BackendTest {

	@Before
	public void startBackend() throws Exception {
		Server.start();
		Server.reset();
		// DBUtil keeps its helper in a static field, which would outlive this test's app and database
		java.lang.reflect.Field db = com.mivatec.skin.utils.DBUtil.class.getDeclaredField("dbUtil");
		// getDeclaredField reaches the field whatever its access; setAccessible lets set write it
		// even when it is not public.
		db.setAccessible(true);
		// A null target is accepted here only because the field is static.
		db.set(null, null);
	}

	/** Idles the main looper, where network answers arrive, until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is 10000 ms of wall-clock time. The condition is checked before any idling,
		// so one that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// Idling runs the work posted to the main looper, such as listener callbacks, and the
			// 10 ms sleep gives other threads time to post more.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the task with the application context, as SplashActivity runs its login, and returns its answer. */
	public static <Q, R> R run(NetTask<Q, R> task, Q request) {
		// The anonymous listener can only capture effectively final locals, so these references
		// carry its results out. They also make values set on another thread visible here.
		final AtomicReference<R> answer = new AtomicReference<R>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		task.setRequest(request);
		task.addListener(new NetTaskListener<Q, R>() {
			@Override
			public void onComplete(INetTask<Q, R> task, R response) {
				answer.set(response);
			}

			@Override
			public void onException(INetTask<Q, R> task, Exception e) {
				error.set(e);
			}
		});
		// The context is set before start, as the task uses it when it runs.
		task.setContext(RuntimeEnvironment.getApplication());
		task.start();
		// Either callback ends the wait. A null response from onComplete leaves answer empty, so
		// the wait then lasts until the timeout.
		waitFor(() -> answer.get() != null || error.get() != null);
		// An exception fails the test with that exception as its cause, even if an answer also
		// arrived.
		if (error.get() != null) {
			throw new AssertionError(error.get());
		}
		return answer.get();
	}

	/**
	 * Registers the mobile with the backend and keeps the session as LoginActivity does after a password login;
	 * returns the stored user.
	 */
	public static com.mivatec.skin.net.entity.User signIn(String mobile, String password) throws Exception {
		ConfirmCodeGetTask.ConfirmCodeGetRequest sms = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
		sms.mobile = mobile;
		// Requesting a code makes the server hold a ConfirmCode record, which confirmCode reads
		// back for the registration.
		run(new ConfirmCodeGetTask(), sms);
		UserRegistTask.UserRegistRequest regist = new UserRegistTask.UserRegistRequest();
		regist.mobile = mobile;
		regist.pwd = password;
		regist.confirmCode = confirmCode(mobile);
		run(new UserRegistTask(), regist);
		UserLoginTask.UserLoginRequest login = new UserLoginTask.UserLoginRequest();
		login.mobile = mobile;
		// Registration above sends the plain password but login sends its MD5, and that MD5 is
		// also what is stored as the login password.
		login.pwd = OUtil.md5(password);
		UserLoginTask.UserLoginResponse session = run(new UserLoginTask(), login);
		UserGetTask.UserGetRequest get = new UserGetTask.UserGetRequest();
		get.uids = new ArrayList<Long>();
		// Only the new user's uid is requested, so Res.get(0) below is that user.
		get.uids.add(session.Res.Uid);
		Context context = RuntimeEnvironment.getApplication();
		// The statics are set first and the setters are handed the same values. Later tasks in the
		// subclasses read the token from sToken.
		GlobalSettings.sToken = session.Res.Token;
		GlobalSettings.sUid = session.Res.Uid;
		GlobalSettings.setUserStoken(context, GlobalSettings.sToken);
		GlobalSettings.setUserUid(context, GlobalSettings.sUid);
		GlobalSettings.setLoginType(context, 1);
		GlobalSettings.setLoginUserName(context, mobile);
		GlobalSettings.setLoginUserPwd(context, login.pwd);
		GlobalSettings.sUser = run(new UserGetTask(), get).Res.get(0);
		// Besides sUser, the user is also saved as JSON built by JsonUtil.convert.
		GlobalSettings.setUser(context, JsonUtil.convert(GlobalSettings.sUser));
		return GlobalSettings.sUser;
	}

	/** The last SMS code the backend sent to the mobile, as the SMS would bring it. */
	public static String confirmCode(String mobile) throws Exception {
		org.json.JSONArray codes = Server.records("ConfirmCode");
		String code = null;
		// The loop does not stop at the first match, so the last record for the mobile wins; the
		// result is null when the mobile has none.
		for (int i = 0; i < codes.length(); i++) {
			if (mobile.equals(codes.getJSONObject(i).optString("mobile"))) {
				code = codes.getJSONObject(i).getString("ConfirmCode");
			}
		}
		return code;
	}

	/**
	 * The view must be a TextView or a subclass; an id missing from the layout ends in a
	 * NullPointerException.
	 */
	public static void type(android.app.Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * performClick returns false when the view has no click listener, and that fails the test.
	 */
	public static void click(android.app.Activity activity, int id) {
		org.junit.Assert.assertTrue(activity.findViewById(id).performClick());
	}

	/** The first text view under view, itself included, that shows the text; null when none does. */
	public static android.view.View withText(android.view.View view, String text) {
		// contentEquals compares the shown CharSequence, so styled text also matches.
		if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
			return view;
		}
		// The search goes depth first through the children in order, and the loop runs only for
		// ViewGroups.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
