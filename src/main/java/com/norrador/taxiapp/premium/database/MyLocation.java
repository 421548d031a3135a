/*
 * Gets one-off fixes from the platform LocationManager's GPS and network providers as a lazily
 * created singleton, and runs geocoding in both directions on worker threads. startLocUpdates
 * registers the two SingleProviderListener objects built with this instance, and updateLocation
 * takes each fix with its provider name. updateLocation keeps the best or freshest fix and wakes a
 * thread waiting on lock, such as the rating thread that sendRating starts. TimeoutTask, run with
 * each request, removes updates after three minutes unless removeUpdates runs first and resumes
 * it.
 */
package com.norrador.taxiapp.premium.database;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.util.AppUtil;

import java.util.List;

public class MyLocation {
	/**
	 * A GPS fix whose accuracy is under 50 metres ends all updates, and a worse one keeps them
	 * running.
	 */
	private static int accuracyThreshold = 50;
	private static MyLocation instance = null;

	private LocationManager locationManager;
	protected Location lastLocation;
	protected Address lastAddress;
	private SingleProviderListener gpsListener;
	private SingleProviderListener networkListener;
	private boolean requesting;
	protected boolean waiting;
	private boolean gpsOnly;
	private long lastUpdateTime;
	protected Object lock;
	private TimeoutTask timeoutTask;

	
	private MyLocation() {
		try {
			lastLocation = null;
			lastAddress = null;
			gpsListener = new SingleProviderListener(this, LocationManager.GPS_PROVIDER);
			networkListener = new SingleProviderListener(this, LocationManager.NETWORK_PROVIDER);
			requesting = false;
			waiting = false;
			gpsOnly = false;
			lastUpdateTime = 0;
			lock = new Object();
			timeoutTask = new TimeoutTask(this);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.MyLocation");
		}
	}

	
	public static MyLocation getInstance() {
		if (instance == null) 
			instance = new MyLocation();
		
		return instance;
	}
	
	
	void reverseGeocode(Context context, SearchResults results, double latitude, double longitude) {
		try {
			Geocoder geoCoder = new Geocoder(context);
			List<Address> addresses = geoCoder.getFromLocation(latitude, longitude, 5);
			if (addresses != null && addresses.size() > 0)
				results.setAddresses(addresses);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.reverseGeocode");
		}
	}


	void updateLocation(Location location, String provider) {
		try {
			boolean mustNotify = true;
	
			AppUtil.log("updateLoc: Lat=" + Location.convert(location.getLatitude(), Location.FORMAT_DEGREES) + ", Lon=" + Location.convert(location.getLongitude(), Location.FORMAT_DEGREES) + ", accuracy=" + location.getAccuracy());
	
			// A network fix unregisters only the network listener, so GPS keeps running for a
			// better fix.
			if (provider.equals(LocationManager.NETWORK_PROVIDER))
				locationManager.removeUpdates(networkListener);
			else if (provider.equals(LocationManager.GPS_PROVIDER) ) {
	            // For example, a GPS fix of 30 m stops both providers, while one of 80 m in
	            // gpsOnly mode may still be stored but does not wake the waiting thread.
	            if (location.getAccuracy() < accuracyThreshold)
	            	removeUpdates();
	            else if (gpsOnly)
	            	mustNotify =false;
			}
	
			// The new fix replaces the stored one when none is stored, when its accuracy radius is
			// smaller, or when the stored one was set over 120000 ms ago; a 40 m fix one minute
			// old is kept over a new 60 m fix.
			if (lastLocation == null || lastLocation.getAccuracy() > location.getAccuracy() || (System.currentTimeMillis() - lastUpdateTime) > 120000) {
				lastLocation = location;
				lastUpdateTime = System.currentTimeMillis();
			}
	
			if (mustNotify)
				synchronized(lock) {
					// The flag is cleared before notify, so one sendRating wakes at most once
					// here.
					if (waiting) {
						waiting = false;
						lock.notify();
					}
				}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.updateLoc");
		}
	}

	
	final void removeUpdates() {
		try {
			// The requesting flag makes repeated calls harmless; resume wakes TimeoutTask, whose
			// own removeUpdates call then does nothing.
			if (requesting) {
				locationManager.removeUpdates(gpsListener);
				locationManager.removeUpdates(networkListener);
				requesting = false;
				timeoutTask.resume();
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.removeUpdates");
		}
	}

	
	public void refreshLocation(Context context) {
		try {
			// Only refreshes when a fix was stored before (lastUpdateTime above 0) and it is over
			// 2 minutes old, using GPS alone.
			if (lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime) > 120000) {
				gpsOnly = true;
				startLocUpdates(context);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.checkLocationCurrent");
		}
	}
	
	
	public void reverseGeocodeAsync(Context context, double latitude, double longitude, Handler dlgHandler) {
		new ReverseGeocodeThread(this, dlgHandler, context, latitude, longitude).start();
	}

	
	public void sendRating(Context context, int tripNumber, int rating, String comments, String siteId) {
		gpsOnly = true;
		// Clearing the stored fix and setting waiting before the thread starts makes the rating
		// wait for a new fix instead of using an old one.
		lastLocation = null;
		waiting = true;
		startLocUpdates(context); 
		new LocationRatingThread(this, tripNumber, rating, comments, siteId).start();
	}
	
	
	public void getCurrentAddress(Context context, Handler dlgHandler) {
		Message msg = Message.obtain();

		try {
			// With no stored fix, the handler gets a message with what 1 and no SearchResults at
			// once.
			if (lastLocation != null)
				reverseGeocodeAsync(context, lastLocation.getLatitude(), lastLocation.getLongitude(), dlgHandler);
			else if (dlgHandler != null) {
				msg.what = 1;
				msg.setTarget(dlgHandler);
				msg.sendToTarget();
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.getCurrentAddress");
		}
	}

	public void getLocationByAddress(Context context, String address, String city, String state, SearchResults results, Handler dlgHandler) {
		new AddressGeocodeThread(this, dlgHandler, context, results, address, city, state).start();
	}
	
	public void setLocation(Location lastLoc) {
		lastLocation = lastLoc;
	}
	
	public Location getLocation() {
		return lastLocation;
	}
	
	public void startLocUpdates(Context context) {
		try {
			// Skipped while a request is active, so a gpsOnly change takes effect only once
			// updates have been removed.
			if (!requesting) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	
				if (gpsOnly) 
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0F, gpsListener);
	            else {
	            	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0F, gpsListener);
	            	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0F, networkListener);
	            }
	
	           	requesting = true;
	           	new Thread(timeoutTask).start();	// Start wait task
			}	
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.startLocUpdates");
		}
	}

	public void stopLocUpdates() {
		try {
			// Wakes a waiting rating thread without clearing waiting; that thread sends with
			// whatever fix is stored and clears the flag itself.
			synchronized(lock) {	// Exit waiting thread
				if (waiting)
					lock.notify();
			}
			removeUpdates();
		} catch (Exception ex) {
			AppUtil.logException(ex, "MyLocation.stopLocUpdates");
		}
	}
}
