/*
 * Robolectric tests of the start sequence, run against the backend whose records Server.records
 * exposes. freshProcess runs before each test and clears the static session and caches in
 * GlobalSettings and WeldeVel, so the app sees what a new process would; the second test also
 * calls it mid-test. next and loginOver both read which activity the current one started: next
 * expects the previous screen to finish and opens the started one, while loginOver expects the
 * main screen to stay under the login. The first test goes through splash, guide and tabs with no
 * user. The second saves a login, sends a message to that user, and checks that the splash signs
 * in and the message is marked received.
 */
package com.mellatro.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivatec.skin.LoginActivity;
import com.mivatec.skin.util.GlobalSettings;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Server;

/** The start: splash, the first run's guide, the main screen with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() throws Exception {
		// The app reads the session from these statics, so nulling them makes the next splash find
		// no signed-in user.
		GlobalSettings.sUser = null;
		GlobalSettings.sToken = null;
		GlobalSettings.sUid = 0;
		GlobalSettings.mDoc = null;
		GlobalSettings.mHospitalItems.clear();
		// Symptoms is set to an empty list rather than null, so the first test's wait can call
		// isEmpty on it.
		WeldeVel.Symptoms = new ArrayList<>();
	}

	@Test
	public void theFirstStartShowsTheGuideThenTheSplashLeadsToTheTabs() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// the splash preloads the home data and the symptoms while it shows
		waitFor(() -> !GlobalSettings.getHomePageData(app).isEmpty() && !WeldeVel.Symptoms.isEmpty());
		GuideActivity guide = next(splash, GuideActivity.class);
		guide.mViewPager.setCurrentItem(guide.mViews.size() - 1);
		guide.mViews.get(guide.mViews.size() - 1).performClick();
		// The tap on the last page must record that the guide was seen; the second splash below
		// depends on this to go straight to the main screen.
		assertTrue(GlobalSettings.getShareGuide(app));
		// nobody has signed in yet: the login screen opens over the main screen
		loginOver(next(guide, NavigateActivity.class));
		// the hospitals the app brings
		waitFor(() -> !GlobalSettings.mHospitalItems.isEmpty());

		// With the guide flag now set, a second splash in the same test leads directly to
		// NavigateActivity.
		NavigateActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), NavigateActivity.class);
		loginOver(main);
		// the seeded symptoms, recommended doctors and answered questions
		waitFor(() -> texts(main).containsAll(List.of("面部问题", "痤疮", "李静 主任医师", "两颊长了对称的褐色斑片，晒太阳后更明显。")));
		// the doctors' and the shop's first lists
		main.mTab.getChildAt(1).performClick();
		waitFor(() -> texts(main).containsAll(List.of("李静", "王磊")));
		main.mTab.getChildAt(2).performClick();
		waitFor(() -> texts(main).contains("雅漾舒护活泉喷雾"));

		// Without a user, the fourth tab starts the login again with user_type 1, and the shop
		// fragment stays visible, so the tab did not switch.
		main.mTab.getChildAt(3).performClick();
		Intent login = loginOver(main);
		assertEquals(1, login.getIntExtra("user_type", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.shop_fragment).getVisibility());
	}

	/** The login screen the main screen started, which stays open beneath it. */
	private static Intent loginOver(NavigateActivity main) {
		// The intent is consumed here, so a later call returns the next one; if nothing was
		// started it is null, and getComponent then fails the test with a NullPointerException.
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(main.isFinishing());
		return login;
	}

	@Test
	public void theSplashLogsTheSavedUserInAndTheMainScreenTakesHisPendingMessage() throws Exception {
		// Two seeded accounts sign in: the first only supplies a token to send with, the second
		// supplies the receiver's uid.
		String sender = signIn("13900000072", "secret123").Token;
		long uid = signIn("13900000071", "secret123").Uid;
		GlobalSettings.setShareGuide(app, true);
		// a new process: the saved login, no session
		freshProcess();
		// The message is sent straight over HTTP before the app starts, so it is already pending
		// when the main screen loads.
		try (InputStream sent = new URL("http://www.api-one.example/mf_test/handler.aspx?api=Dialog.Send&token="
				+ sender + "&Content=hello&Uid=" + uid).openStream()) {
			sent.readAllBytes();
		}

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> GlobalSettings.sUser != null);
		assertEquals(uid, (long) GlobalSettings.sUser.Uid);
		NavigateActivity main = next(splash, NavigateActivity.class);
		// One more second of looper time after the main screen opens lets its posted work make the
		// call; waitFor then polls the server's records.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> received(uid));

		main.mTab.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a user signed in, the fourth tab starts nothing and switches to the personal
		// fragment.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.VISIBLE, main.findViewById(R.id.personal_fragment).getVisibility());
	}

	/** Lets the ~4 s timer of the splash (or the guide's tap) run and opens the screen it started. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// The 4 s idle covers the splash's timer; a screen started by the guide's tap is already
		// recorded and is simply read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The previous screen must be finishing; this is what sets next apart from loginOver,
		// where the main screen stays open.
		assertTrue(from.isFinishing());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static boolean received(long uid) {
		JSONArray messages = Server.records("Message");
		for (int i = 0; i < messages.length(); i++) {
			// One message record with the uid and Is_Received 1 is enough; other records are
			// ignored.
			if (messages.optJSONObject(i).optLong("Uid") == uid && messages.optJSONObject(i).optInt("Is_Received") == 1) {
				return true;
			}
		}
		return false;
	}

	private static List<String> texts(Activity screen) {
		return texts(screen.getWindow().getDecorView(), new ArrayList<String>());
	}

	private static List<String> texts(View view, List<String> texts) {
		// Texts are kept untrimmed and as they are, so the containsAll checks need the exact
		// texts; children of a hidden view report isShown false, so they are left out as well.
		if (view.isShown() && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}
}
