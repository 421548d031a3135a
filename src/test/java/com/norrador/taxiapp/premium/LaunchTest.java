/*
 * Starts the app from the manifest's launcher intent, lets the splash delay pass and follows it to
 * the start screen. It then feeds a GPS fix and prints the visible text of the screen the app
 * settles on. A second test checks that backing out during the splash delay starts no further
 * activity.
 */
package com.norrador.taxiapp.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.taxiapp.premium.activity.SplashActivity;
import com.norrador.taxiapp.premium.activity.StartActivity;
import com.norrador.taxiapp.premium.customui.SlidingLayer;
import com.norrador.taxiapp.premium.database.LocationTracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Starts the app as Android does, from the launcher activity of the manifest, lets the splash delay pass and
 * shows the screen the app reaches (README: the start command).
 */
public class LaunchTest extends AppTest {

	@Test
	public void splashOpensStartScreenWithLocationTrackerStarted() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is taken from the manifest's MAIN/LAUNCHER entry, so the test
		// follows whatever the manifest declares rather than a hard-coded splash class.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launcher);
		Activity splash = launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);

		// launch() only settles work that is ready now, so the splash's delayed post is run by
		// moving the main looper's clock three seconds ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = next(splash);
		assertEquals(StartActivity.class, screen.getClass());

		// The fix is read back through LocationTracker's singleton, which the base class resets
		// before each test, so the tracker must have been created and listening by this point.
		fix(38.8462, -77.3064);
		assertEquals(38.8462, LocationTracker.getInstance().getLastLocation().getLatitude(), 1e-6);

		// A screen that started another and is finishing only forwards, so the loop follows such
		// hops until it reaches a screen that stays.
		while (screen.isFinishing() && shadowOf(screen).peekNextStartedActivity() != null) {
			screen = next(screen);
		}
		StringBuilder shown = new StringBuilder("Screen reached: " + screen.getClass().getSimpleName());
		collectText(screen.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	@Test
	public void backDuringTheSplashDelayOpensNoStartScreen() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash is backed out of and destroyed before the delay runs out; when the clock then
		// passes the delay, no start screen may have been launched.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	private static void collectText(View view, StringBuilder out) {
		// Hidden views and closed SlidingLayer panels return early, which also skips their
		// children, so only text a user could see is printed.
		if (view.getVisibility() != View.VISIBLE || view instanceof SlidingLayer && !((SlidingLayer) view).isOpened()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
