/*
 * When run, opens StartActivity from the splash screen and finishes the splash activity, removing
 * it from the back stack.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;

class SplashToStartRunnable implements Runnable {
	
	final SplashActivity splashActivity;
	
	SplashToStartRunnable(SplashActivity activity) {
		splashActivity = activity;
	}

	@Override
	public void run() {
		splashActivity.startActivity(new Intent(splashActivity, StartActivity.class));
		splashActivity.finish();
	}

}
