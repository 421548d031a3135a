package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.norrador.taxiapp.premium.database.LocationTracker;

public class SplashActivity extends Activity {

	private static int splashDelay = 3000; // 3s delay before splash screen changes

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kick off the location tracker
		LocationTracker tracker = LocationTracker.getInstance();
		tracker.startUpdates(getApplicationContext(), true);

		// Continue after the splash delay
		new Handler().postDelayed(new SplashToStartRunnable(this), splashDelay);
	}
}
