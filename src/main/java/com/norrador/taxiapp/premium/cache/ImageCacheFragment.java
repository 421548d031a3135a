/*
 * Keeps an LruCache in a headless fragment, found by its tag or added once, so the cache field
 * survives while the activity is recreated.
 */
package com.norrador.taxiapp.premium.cache;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.LruCache;

public class ImageCacheFragment extends Fragment {
	public static ImageCacheFragment getInstance(FragmentManager fm) {
		ImageCacheFragment fragment = (ImageCacheFragment)fm.findFragmentByTag("ImageCacheFragment");
		if (fragment == null) {
			fragment = new ImageCacheFragment();
			fm.beginTransaction().add(fragment, "ImageCacheFragment").commit();
		}
		
		return fragment;
	}
	
	public LruCache cache = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Retaining the instance keeps the same fragment, and its cache, across configuration
		// changes instead of starting again with null.
		setRetainInstance(true);
	}
}
