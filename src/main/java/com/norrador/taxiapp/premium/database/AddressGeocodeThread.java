/*
 * Looks up addresses for a street, city and state on a background thread and posts the outcome to
 * a Handler as a message with what 2 and the SearchResults as obj. An IOException from the
 * geocoder marks the results as stripped, and other errors are only logged. The message goes out
 * from the finally block, so a handler, when given, hears back even after a failure.
 */
package com.norrador.taxiapp.premium.database;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Message;

import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.util.AppUtil;

import java.io.IOException;
import java.util.List;

class AddressGeocodeThread extends Thread {
	final MyLocation owner;
	private final Context context;
	private final SearchResults result;
	private final Handler handler;
	private final String street;
	private final String city;
	private final String state;
	
	AddressGeocodeThread(MyLocation location, Handler dlgHandler, Context context, SearchResults resultPtr, String street, String city, String state) {
		this.owner = location;
		this.handler = dlgHandler;
		this.context = context;
		this.result = resultPtr;
		this.street = street;
		this.city = city;
		this.state = state;
	}
	
	@Override
	public void run() {
		Message msg = Message.obtain();
		try {
			SearchResults results = null;

			try {
				AppUtil.log("Getting location for address...");
				msg.what = 2;
				Geocoder geoCoder = new Geocoder(context);
				// The caller's SearchResults is filled in place when given; otherwise a new one is
				// created, and it only reaches the caller through msg.obj.
				results = (result == null ? new SearchResults() : result);
				results.setStripped(false);
				msg.obj = results;
				// The query joins the three parts with commas and asks for at most 5 matches; an
				// empty or null list leaves the results' addresses untouched.
				List<Address> addresses = geoCoder.getFromLocationName(String.format("%s, %s, %s", street, city, state), 5);
				if (addresses != null && addresses.size() > 0)
					results.setAddresses(addresses);
		   	} catch (IOException ex) {
		   		if (results != null)
		   			results.setStripped(true);
		   	} catch (Exception ex) {
		   		AppUtil.logException(ex, "MyLocation.getLocByAddress");
			}
		} finally {
			if (handler != null) {
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}
		
	}
}
