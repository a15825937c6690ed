/*
 * Walks the app from the launcher intent through every activity it starts and prints each screen
 * it reaches. The main looper is advanced in small steps with real sleeps, so replies from
 * background network calls can arrive. start is a loop: it waits up to 6 s for the current screen
 * to start another one, prints the screen if it stays beneath the next, and opens the next. When
 * nothing more is started, it prints the last screen and stops. open, run and print serve that
 * loop, and print relies on texts walking the view tree.
 */
package com.mellatro.patient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Server;

/**
 * The start command (README): starts the stand-in backend, then runs the app under Robolectric from the launcher
 * activity the manifest declares, lets the splash's timer run, goes through the guide the first run shows, and
 * prints each screen it reaches: the activity and the texts it shows (without a signed-in user the main screen
 * opens the login screen over itself). main runs it; surefire does not (not a *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * The backend is started before the test runs because the screens reach it over the network;
	 * the exit code is 0 only when every test passed, so a script can check it.
	 */
	public static void main(String[] args) {
		Server.start();
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = open(launcher);
		while (true) {
			// the splash leaves after about 4 s
			Intent next = shadowOf(screen).getNextStartedActivity();
			// 60 rounds of 100 ms give at most 6 s, which covers the splash's ~4 s timer; the loop
			// ends as soon as an intent appears.
			for (int i = 0; next == null && i < 60; i++) {
				run(100);
				next = shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) {
				print(screen);
				return;
			}
			if (!screen.isFinishing()) {
				// a screen that stays beneath the next one (the main screen under the login)
				print(screen);
			}
			// getNextStartedActivity consumed the intent, so the next round only sees what the
			// newly opened screen starts.
			screen = open(next);
			if (screen instanceof GuideActivity) {
				// a user leaves the guide from its last page
				GuideActivity guide = (GuideActivity) screen;
				guide.mViewPager.setCurrentItem(guide.mViews.size() - 1);
				// The guide is printed here because the click below starts its successor, and the
				// loop's next round has to find that intent rather than print the guide again.
				print(guide);
				guide.mViews.get(guide.mViews.size() - 1).performClick();
			}
		}
	}

	private static Activity open(Intent intent) throws Exception {
		// The class is loaded by the name in the intent's component; asSubclass throws
		// ClassCastException if it is not an Activity, and setup runs the activity through create,
		// start and resume.
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
	}

	/** Lets the app run for ms of its time, as long in real time, so that the network's answers come in on the way. */
	private static void run(long ms) throws InterruptedException {
		// Steps are 50 ms, so run(100) advances the looper clock twice by 50 ms and sleeps 2 × 50
		// ms; an ms that is not a multiple of 50 rounds up to the next step.
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static void print(Activity screen) throws InterruptedException {
		// the screen has loaded once what it shows has stayed the same for a second (10 s at most)
		List<String> texts = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
		// Each round lasts 100 ms, for at most 100 rounds (10 s); 10 unchanged snapshots in a row
		// (1 s) end it, and any change resets the count to 0.
		for (int same = 0, i = 0; same < 10 && i < 100; i++) {
			run(100);
			List<String> now = texts(screen.getWindow().getDecorView(), new ArrayList<String>());
			same = now.equals(texts) ? same + 1 : 0;
			texts = now;
		}
		System.out.println("== " + screen.getClass().getName());
		if (texts.isEmpty()) {
			System.out.println("   (no texts)");
		}
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static List<String> texts(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped, so texts on hidden tabs or pages are never
		// printed.
		if (!view.isShown()) {
			return texts;
		}
		// Blank texts are dropped and line breaks are turned into spaces, so each text prints as
		// one indented line.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
