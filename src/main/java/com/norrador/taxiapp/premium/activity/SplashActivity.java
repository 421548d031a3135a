package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.norrador.taxiapp.premium.database.LocationTracker;

/**
 * Starts location updates and runs SplashToStartRunnable after splashDelay ms.
 */
public class SplashActivity extends Activity {

	private static int splashDelay = 3000; // 3s delay before splash screen changes

	private final Handler handler = new Handler();
	private final Runnable splashToStart = new SplashToStartRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kick off the location tracker
		LocationTracker tracker = LocationTracker.getInstance();
		tracker.startUpdates(getApplicationContext(), true);

		// Continue after the splash delay
		handler.postDelayed(splashToStart, splashDelay);
	}

	// The delay starts again when the user comes back to the splash screen
	@Override
	protected void onRestart() {
		super.onRestart();
		handler.postDelayed(splashToStart, splashDelay);
	}

	// No start screen once the user has left the splash screen
	@Override
	protected void onStop() {
		// Pairs with the re-post in onRestart, so at most one start is ever pending.
		handler.removeCallbacks(splashToStart);
		super.onStop();
	}
}
