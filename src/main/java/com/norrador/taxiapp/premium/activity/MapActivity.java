/*
 * Runs a map screen in one of two modes, chosen by the marker type in the MapData extra. One mode
 * picks a pickup or drop address; the other follows a booked trip. In address mode the user types
 * street, city and state, searches places, picks from recent or transit lists, drags a pin, or
 * takes a GPS fix, and each of these paths ends in finishMapAddress, which places the marker,
 * reframes the camera and may start a service check before confirm returns the address or opens
 * booking. In trip mode loadTripIntent reads the trip from the database, and updateTripStatus and
 * updateTripViews redraw the cab marker, status, ETA and driver picture; after pickup the device's
 * own fixes can move the cab marker. Dialog callbacks, location callbacks and the refresh runnable
 * all read and write shared state: the markers, lastLocation, addressPending and the
 * MapServiceTask handles. onCreate must bind the views for the chosen mode before onResume builds
 * the map and starts location updates.
 */
package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.cache.ImageCacheFragment;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.GoogleRoute;
import com.norrador.taxiapp.premium.data.Locations;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.MapMarker;
import com.norrador.taxiapp.premium.data.MarkerType;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.RecentAddress;
import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.data.VehicleData;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.LocationCallback;
import com.norrador.taxiapp.premium.database.LocationTracker;
import com.norrador.taxiapp.premium.database.MyLocation;
import com.norrador.taxiapp.premium.dialogs.ChoiceDialog;
import com.norrador.taxiapp.premium.dialogs.CodeListener;
import com.norrador.taxiapp.premium.dialogs.EnterTextDialog;
import com.norrador.taxiapp.premium.dialogs.ListDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialogFragment;
import com.norrador.taxiapp.util.AppUtil;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

/**
 * Receives edits to its own address fields, dialog and code-entry results, location fixes, map
 * taps and marker drags; handler, showOkDialog, loadUserInfo and initMenus used below are
 * inherited from MenuActivity.
 */
public class MapActivity extends MenuActivity implements TextWatcher,
														 CodeListener,
														 LocationCallback,
														 com.google.android.gms.maps.GoogleMap.OnMapClickListener,
														 com.google.android.gms.maps.GoogleMap.OnMarkerDragListener {
	
	/**
	 * Set to 0 in finishMapAddress when the transit-site service check dialog is shown.
	 */
	protected long serviceCheckTime;
	/**
	 * Start time of the current GPS fix attempt; onLocationChanged accepts any fix once 20 seconds
	 * have passed since this moment.
	 */
	protected long gpsFixStartTime;
	/**
	 * Last time a driver-picture lookup task was started; 0 means never, and loadDriverPicture
	 * waits two minutes between lookups.
	 */
	protected long pictureLookupTime;
	protected float mapZoom;
	
	/**
	 * Route result for the cab or pickup ETA; null means no fresh result, so the labels fall back
	 * to the trip's own ETA text or to blank.
	 */
	protected GoogleRoute etaInfo;
	/**
	 * Non-null for a scheduled pickup: the extra label then shows the formatted date instead of an
	 * ETA, and the transit-site path skips the service-check dialog.
	 */
	protected Calendar pickupDate;
	
	protected TextView etaLabel;
	protected ImageView driverPhoto;
	
	/**
	 * Latest GPS fix, or a Location with provider "Manual" after a marker drag;
	 * lookupCurrentAddress reverse geocodes whatever this holds.
	 */
	private Location lastLocation;
	/**
	 * At most one pickup and one drop marker exist at a time, because addMapMarker removes the old
	 * map marker of that type before storing the new one here.
	 */
	private MapMarker pickupMarkerInfo;
	private MapMarker dropMarkerInfo;
	/**
	 * Own-position marker and accuracy circle, both rebuilt or removed on every fitMapToMarkers
	 * call.
	 */
	private com.google.android.gms.maps.model.Marker myLocationMarker;
	private com.google.android.gms.maps.model.Circle accuracyCircle;
	
	private Address dropAddress;
	/**
	 * True when location updates should be (re)started; onResume acts on it, and onPause stores
	 * whether the tracker was connected so an interrupted search resumes.
	 */
	private boolean locationUpdatesPending;
	/**
	 * Passed to every MyLocation lookup as the callback target for geocode results.
	 */
	private MapCallbackHandler geocodeHandler;
	/**
	 * Recent addresses loaded from the database in address mode only; new entries are inserted at
	 * index 0.
	 */
	private ArrayList recentAddresses;
	/**
	 * Time of the last cab ETA request; fetchCabEta waits 90 seconds between requests.
	 */
	private long etaLookupTime;
	
	private FrameLayout rootFrame;
	private RelativeLayout condensedAddressLayout;
	private RelativeLayout fullAddressLayout;
	private TextView addressLabel;
	private TextView extraInfoLabel;	
	private EditText addressInput;
	private EditText cityInput;
	private EditText stateInput;
	
	protected MapData mapData;
	private EditText placeSearchInput;
	private Button confirmButton;
	
	private boolean showTrip;
	private RelativeLayout trackMeCabLayout;
	private TextView tripStatusLabel;
	private TextView driverNameLabel;
	private TextView carNumberLabel;
	private ImageButton messageIcon;
	private ImageButton phoneIcon;
	private TableLayout cabInfoTable;
	private TableRow etaRow;
	private Button trackMeButton;
	private Button trackCabButton;
	
	protected Address selectedAddress;
	protected Address pickupAddress;
	protected MyLocation geocoder;
	protected com.google.android.gms.maps.GoogleMap googleMap;
	
	protected ArrayList cabMarkers;
	protected ArrayList cabMarkerIds;
	
	protected OldTripData trip;
	
	/**
	 * True once an address field is edited or the pickup lacks coordinates; while set, confirming
	 * geocodes the typed text first instead of using selectedAddress.
	 */
	protected volatile boolean addressPending;
	/**
	 * ownCameraMove is set just before each camera move made from code; userZoomed is cleared by
	 * fitMapToMarkers, and while set onLocationChanged refits only if the cab leaves the visible
	 * region.
	 */
	protected volatile boolean ownCameraMove;
	protected volatile boolean userZoomed;
	/**
	 * Set when a lookup dialog is cancelled or pending tasks are cancelled, and cleared before a
	 * new address search or GPS locate.
	 */
	protected volatile boolean searchCanceled;
	protected volatile boolean bookingMode;
	protected volatile boolean initialized;
	
	protected String addressText;
	protected String cityText;
	protected String stateText;
	
	/**
	 * Most recent progress dialog; onLocationChanged dismisses it after a good fix, so at that
	 * point it must be the GPS fix dialog.
	 */
	protected MessageDialogFragment activeDialog;
	/**
	 * Geocode results shown by showChooseAddressDialog; the same object is passed back to
	 * MyLocation when the user asks for more results.
	 */
	protected SearchResults geoAddressList;
	/**
	 * Handles to started background tasks so cancelPendingTasks can stop them; backgroundTask is
	 * overwritten by each new request.
	 */
	protected MapServiceTask tripStatusTask;
	protected MapServiceTask backgroundTask;
	protected MapServiceTask etaTask;
	
	/**
	 * Shared through ImageCacheFragment and created with room for 10 entries on first use in trip
	 * mode.
	 */
	protected LruCache imageCache;
	
	/**
	 * Posted 500 ms after each resume except in drop mode, and removed in onPause and
	 * cancelPendingTasks.
	 */
	Runnable mapRefresher = new MapUpdateTask(this);
	
	/**
	 * Checks street, then city, then state, storing each trimmed value in addressText, cityText
	 * and stateText as it goes and stopping with a toast at the first empty one, so later fields
	 * keep older values when an earlier one fails. Returns true only when all three are non-empty.
	 */
	private boolean validateAddressInput() {
		boolean valid = false;
		addressText = addressInput.getText().toString().trim();
		
		if(addressText.length() == 0) {
			Toast.makeText(this,
						   R.string.msg_map_no_address,
						   Toast.LENGTH_LONG).show();
			return valid;
		} else {
			
			cityText = cityInput.getText().toString().trim();
			
			if(cityText.length() == 0) {
				Toast.makeText(this,
							   R.string.msg_map_no_city,
							   Toast.LENGTH_LONG).show();
				return valid;
			} else {
				
				stateText = stateInput.getText().toString().trim();
				
				if(stateText.length() == 0) {
					Toast.makeText(this,
								   R.string.msg_map_no_state,
								   Toast.LENGTH_LONG).show();
				} else {
					valid = true;
				}
			}
		}
		
		return valid;
	}
	
	/**
	 * A non-empty picture value other than "N/A" is downloaded as a URL; "N/A" does nothing; an
	 * empty value starts service task 12 at most once every two minutes, so a lookup at t=0 blocks
	 * retries until t passes 120000 ms.
	 */
	private void loadDriverPicture() {
		if(trip.getDriverPicture().length() > 0) {
			if(trip.getDriverPicture().equals("N/A") == false) {
				ImageDownloadTask task = new ImageDownloadTask(this);
				task.url = trip.getDriverPicture();
				task.execute((Void)null);
			}
		} else {
			long now = System.currentTimeMillis();
			if(pictureLookupTime == 0 || now - pictureLookupTime > 120000) { // 2 minutes
				pictureLookupTime = now;
				MapServiceTask task = new MapServiceTask(this, 12);
				task.execute((Void)null);
			}
		}
	}
	
	/**
	 * Binds the map fragment once; while googleMap is set, later calls do nothing. It draws the
	 * pickup, drop and, for a trip, the cab marker, then jumps the camera without animation to the
	 * cab or last known location at zoom 14, or to the fallback point at zoom 4. The camera
	 * listener is attached only after this first move. Failures are logged and leave googleMap as
	 * obtained.
	 */
	private void setUpMapIfNeeded() {
		try {
			if(googleMap == null) {
		        googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
		        
		        if(googleMap != null) {
		        	googleMap.setOnMapClickListener(MapActivity.this);
		        	googleMap.setOnMarkerDragListener(MapActivity.this);
		        	googleMap.getUiSettings().setZoomControlsEnabled(false);
		        	
		        	showPickupMarker();
		        	
		        	// The drop marker uses the first address line as its snippet when the address
		        	// has any lines, else no snippet.
		        	if(dropAddress != null && dropAddress.hasLatitude() && dropAddress.hasLongitude()) {
		        		if(dropAddress.getMaxAddressLineIndex() >= 0) {
		        			addMapMarker(new MapMarker("",
		        									   dropAddress.getAddressLine(0),
		        									   dropAddress.getLatitude(),
		        									   dropAddress.getLongitude(),
		        									   MarkerType.DROP), false);
		        		} else {
		        			addMapMarker(new MapMarker("",
		        									   null,
		        									   dropAddress.getLatitude(),
		        									   dropAddress.getLongitude(),
		        									   MarkerType.DROP), false);
		        		}
		        	}
		        	
		        	LatLng latlng = null;
		        	
		        	if(trip != null) {
		        		// Trip coordinates are integers in millionths of a degree, so 36105000 /
		        		// 1E6 gives 36.105; a zero latitude or longitude is treated as no cab
		        		// position and the camera falls back to the device location.
		        		latlng = new LatLng((double)trip.getCabLatitude()/1E6, (double)trip.getCabLongitude()/1E6);
		        		if(latlng.latitude == 0 || latlng.longitude == 0) {
		        			latlng = null;
		        		} else {
		        			// Once the rider is picked up the pickup pin is removed, leaving only
		        			// cab and drop.
		        			if(trip.isPickedUp()) {
		        				clearPickupMarker();
		        			}
		        			
		        			MapMarker marker = new MapMarker(trip.getCabDisplayText(),
		        											 trip.getCabEta(),
		        											 latlng.latitude,
		        											 latlng.longitude,
		        											 MarkerType.CAB);
		        			marker.setHeading(trip.getCabDirection());
		        			marker.setSpeed(trip.getCabSpeed());
		        			marker.setVehicleType(trip.getCabType(), trip.getFleetId());
		        			addMapMarker(marker, true);
		        		}
		        	} else {
			        	Location location =	LocationTracker.getInstance().getLastLocation();
			        	
			        	if(location != null) {
			        		latlng = new LatLng(location.getLatitude(), location.getLongitude());
			        	}
		        	}
		        	
		        	ownCameraMove = true;
		        	
		        	if(latlng == null) {
		        		latlng = new LatLng(39.8282, -98.5795);		// center of the country
		        		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latlng, 4));
		        	} else {
		        		googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latlng, 14));
		        	}
					
					googleMap.setOnCameraChangeListener(new CameraChangeListener(MapActivity.this));
		        }
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.setUpMapIfNeeded");
		}
	}
	
	/**
	 * Loads the Locations list on first use and shows its names as dialog 10; onDialogResult maps
	 * the chosen index back through Locations.getAddress.
	 */
	private void showAirportsDialog() {
		Locations locations = Locations.getInstance();
		if(locations.isLoaded() == false) {
			locations.loadFile(getApplicationContext());
		}
		
		ListDialog dlg = ListDialog.newInstance(10,
												locations.getNames(), false);
		dlg.setTitleId(R.string.dlg_title_airports_train);
		dlg.setMessageId(R.string.dlg_msg_select_loc);
		dlg.show(getFragmentManager(), "dlg_airports_list");
	}
	
	/**
	 * Shows non-cancelable dialog 2 and records its start time, which onLocationChanged uses for
	 * the 20-second cutoff; both dialog buttons stop updates in onDialogResult.
	 */
	private void showGpsFixDialog() {
		activeDialog = MessageDialogFragment.newInstance(2);
		activeDialog.setMessageId(R.string.dlg_msg_gps_fix);
		activeDialog.setPosButtonId(R.string.btn_locate);
		activeDialog.setNegButtonId(R.string.btn_cancel);
		activeDialog.setCancelable(false);
		activeDialog.setCenter(false);
		activeDialog.show(getFragmentManager(), "dlg_gps_fix");
		
		gpsFixStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Lists recentAddresses in order as dialog 7; onDialogResult indexes the same list with the
	 * selection, so it relies on the order being unchanged meanwhile.
	 */
	private void showRecentAddressesDialog() {
		ChoiceDialog dlg = ChoiceDialog.newInstance(7);
		dlg.setTitleId(R.string.dlg_title_recent_addresses);
		
		Iterator iter = recentAddresses.iterator();
		while(iter.hasNext()) {
			dlg.addOption(((RecentAddress)iter.next()).toString());
		}
		
		dlg.show(getFragmentManager(), "dlg_choose_recent_addr");
	}
	
	/**
	 * Target of menu action 1, which therefore has no effect.
	 */
	private void doNothing() {
	}
	
	/**
	 * Clearing the pending flag keeps onResume from restarting updates.
	 */
	private void stopLocationUpdates() {
		locationUpdatesPending = false;
		LocationTracker tracker = LocationTracker.getInstance();
		tracker.stopUpdates();
	}
	
	/**
	 * Marks searches canceled, stops the refresh runnable and cancels each started service task
	 * with interruption; tasks never started are still null and skipped.
	 */
	private void cancelPendingTasks() {
		searchCanceled = true;
		
		handler.removeCallbacks(mapRefresher);
		if(tripStatusTask != null) {
			tripStatusTask.cancel(true);
		}
		
		if(backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		
		if(etaTask != null) {
			etaTask.cancel(true);
		}
	}
	
	/**
	 * Switches the screen to trip mode: hides both address panels, binds the trip views, turns the
	 * confirm button into cancel order and reads the trip whose number is in the intent (0 if
	 * absent), finishing the activity when none is found. Pickup and drop Address objects are
	 * rebuilt from the stored microdegree coordinates, and the trip's fleet, server and site go
	 * into mapData for later service calls.
	 */
	private void loadTripIntent(Intent data) {
		findViewById(R.id.layoutAddressCondensed).setVisibility(View.GONE);
		findViewById(R.id.layoutAddressFull).setVisibility(View.GONE);
		
		showTrip = data.getBooleanExtra("com.norrador.taxiapp.showtrip", true);
		
		tripStatusLabel = (TextView)findViewById(R.id.lblTripStatus);
		driverNameLabel = (TextView)findViewById(R.id.lblDriverName);
		carNumberLabel = (TextView)findViewById(R.id.lblCarNbr);
		etaLabel = (TextView)findViewById(R.id.lblCarETA);
		messageIcon = (ImageButton)findViewById(R.id.imgMsgIcon);
		phoneIcon = (ImageButton)findViewById(R.id.imgPhoneIcon);
		driverPhoto = (ImageView)findViewById(R.id.imgDriverPic);
		cabInfoTable = (TableLayout)findViewById(R.id.tableCabInfo);
		etaRow = (TableRow)findViewById(R.id.tableRowCarETA);
		trackMeCabLayout = (RelativeLayout)findViewById(R.id.layoutTrackMeCab);
		trackMeButton = (Button)findViewById(R.id.btnMapTrackMe);
		trackCabButton = (Button)findViewById(R.id.btnMapTrackCab);
		messageIcon.setOnClickListener(this);
		phoneIcon.setOnClickListener(this);
		trackMeButton.setOnClickListener(this);
		trackCabButton.setOnClickListener(this);
		
		// confirmButton is bound in onCreate before this method can run.
		confirmButton.setText(R.string.btn_cancel_order);
		confirmButton.setCompoundDrawables(null, null, null, null);
		
		driverNameLabel.setText("");
		carNumberLabel.setText("");
		etaLabel.setText("");
		
		DBAdapter db = DBAdapter.getInstance(getApplicationContext());
		db.open();
		trip = db.getTripInfo(data.getIntExtra("com.norrador.taxiapp.tripnbr", 0));
		db.close();
		if(trip == null) {
			finish();
			return;
		}
		// A trip object in trackMeButton's tag means "track me" mode is active; setting it here
		// makes that the default.
		trackMeButton.setTag(trip);
		
		pickupAddress = new Address(Locale.getDefault());
		pickupAddress.setAddressLine(0, trip.getPickupStreet());
		pickupAddress.setAddressLine(1, trip.getPickupCity());
		pickupAddress.setLatitude((double)trip.getPickupLatitude()/1E6);
		pickupAddress.setLongitude((double)trip.getPickupLongitude()/1E6);
		pickupAddress.setPostalCode(trip.getPickupZip());
		selectedAddress = pickupAddress;
		
		// Without a destination the drop pin is cleared so an earlier trip's drop is not redrawn.
		if(trip.hasDestination()) {
			dropAddress = new Address(Locale.getDefault());
			dropAddress.setAddressLine(0, trip.getDestStreet());
			dropAddress.setAddressLine(1, trip.getDestCity());
			dropAddress.setLatitude((double)trip.getDestLatitude()/1E6);
			dropAddress.setLongitude((double)trip.getDestLongitude()/1E6);
		} else {
			dropAddress = null;
		}

		mapData.setFleetId(trip.getFleetId());
		mapData.setServerIp(trip.getServerIp());
		mapData.setSite(trip.getSite());
		
		ImageCacheFragment fragment = ImageCacheFragment.getInstance(getFragmentManager());
		imageCache = fragment.cache;
		if(imageCache == null) {
			// LruCache counts entries by default, so this holds up to 10 images.
			imageCache = new LruCache(10);
			fragment.cache = imageCache;
		}
	}
	
	/**
	 * Copies an address into the inputs; with cityStateOnly only city and state change, as
	 * onCreate does for a drop with no prior address. The city line is split on commas, so
	 * "Austin, TX" fills city Austin and state TX; a line without a comma throws on words[1],
	 * which is logged and skips collapsing the panel.
	 */
	private void fillAddressFields(Address addr, boolean cityStateOnly) {
		try {
			if(addr.getMaxAddressLineIndex() >= 0 && cityStateOnly == false) {
				String line = addr.getAddressLine(0);
				if(line != null) {
					addressInput.setText(line);
					addressLabel.setText(line);
				}
			}
			
			String formattedCity = AppUtil.getCityStateLine(addr);
			String[] words = formattedCity.split(",");
			cityInput.setText(words[0].trim());
			stateInput.setText(words[1].trim());
			
			// Collapses the full entry panel back to the condensed label once filled.
			if(fullAddressLayout.getVisibility() == View.VISIBLE) {
				setAddressCondensed(true);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.setAddressFields");
		}
	}
	
	/**
	 * Message and phone buttons are offered only for an active trip not yet picked up; otherwise
	 * they keep their space as INVISIBLE, while hiding the whole block uses GONE.
	 */
	private void setTripViewsVisible(boolean visible) {
		if(visible) {
			if(trip.isActive() && trip.isPickedUp() == false) {
				messageIcon.setVisibility(View.VISIBLE);
				phoneIcon.setVisibility(View.VISIBLE);
			} else {
				messageIcon.setVisibility(View.INVISIBLE);
				phoneIcon.setVisibility(View.INVISIBLE);
			}
			
			driverPhoto.setVisibility(View.VISIBLE);
			cabInfoTable.setVisibility(View.VISIBLE);
		} else {
			messageIcon.setVisibility(View.GONE);
			phoneIcon.setVisibility(View.GONE);
			driverPhoto.setVisibility(View.GONE);
			cabInfoTable.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Exactly one of the two address panels is visible; the hidden one uses INVISIBLE so its
	 * layout space is kept, and the shown one is drawn at 90% opacity.
	 */
	private void setAddressCondensed(boolean condensed) {
		if(condensed) {
			fullAddressLayout.setVisibility(View.INVISIBLE);
			condensedAddressLayout.setVisibility(View.VISIBLE);
			condensedAddressLayout.setAlpha(0.9f);
		} else {
			condensedAddressLayout.setVisibility(View.INVISIBLE);
			fullAddressLayout.setVisibility(View.VISIBLE);
			fullAddressLayout.setAlpha(0.9f);
		}
	}
	
	/**
	 * Geocodes the street, city and state stored by validateAddressInput behind progress dialog 1;
	 * null as the results argument starts a fresh search, and the answer arrives through
	 * geocodeHandler.
	 */
	private void requestMapAddress() {
		activeDialog = MessageDialogFragment.newInstance(1);
		activeDialog.setTitleId(R.string.dlg_title_map_it);
		activeDialog.setMessageId(R.string.dlg_msg_mapping_addr);
		activeDialog.show(getFragmentManager(), "dlg_map_it");
		
		searchCanceled = false;
		MyLocation.getInstance().getLocationByAddress(MapActivity.this, addressText, cityText, stateText, null, geocodeHandler);
	}
	
	/**
	 * Reverse geocodes lastLocation behind dialog 3, creating the MyLocation reference on first
	 * use; cancelling dialog 3 stops the geocoder's updates in onDialogResult.
	 */
	private void lookupCurrentAddress() {
		try {
			if(geocoder == null) {
				geocoder = MyLocation.getInstance();
			}
			
			activeDialog = MessageDialogFragment.newInstance(3);
			activeDialog.setMessageId(R.string.dlg_msg_rev_geocode);
			activeDialog.setTitleId(R.string.dlg_title_gps_fix);
			activeDialog.show(getFragmentManager(), "dlg_find_me");
			
			geocoder.setLocation(lastLocation);
			geocoder.getCurrentAddress(this, geocodeHandler);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.getCurrentAddress");
		}
	}
	
	/**
	 * A scheduled trip only refreshes the label from existing data. An ASAP trip requests a new
	 * route ETA from the cab position through task 8 at most once per 90 seconds, clearing etaInfo
	 * first so the trip's own ETA shows until the result arrives; calls at 0 s and 60 s start one
	 * request, and a call at 91 s starts another.
	 */
	private void fetchCabEta() {
		if(trip.isAsap() == false) {
			updateEtaText();
			return;
		}
		
		long now = System.currentTimeMillis();

		if(etaLookupTime == 0 || now - etaLookupTime > 90000) { // 1.5 minutes
			etaLookupTime = now;
			etaInfo = null;
			
			VehicleData vehicle = new VehicleData();
			vehicle.setLatitude((double)trip.getCabLatitude()/1E6);
			vehicle.setLongitude((double)trip.getCabLongitude()/1E6);
			
			etaTask = new MapServiceTask(this, 8);
			etaTask.firstCar = vehicle;
			etaTask.execute((Void)null);
		}
	}
	
	/**
	 * Using the root frame's window token hides the keyboard whichever field had focus.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	imm.hideSoftInputFromWindow(rootFrame.getWindowToken(), 0);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.hideKeyboard");
		}
    }
	
	/**
	 * Routes dialog results by dialog id; ids not handled here go to MenuActivity.
	 */
	@Override
	public void onDialogResult(int id,
							   int button,
							   int selIndex) {
		
		switch(id) {
			// Cancelling the address search only raises the flag; the running geocode itself is
			// not stopped here.
			case 1:
				searchCanceled = true;
				break;
			// GPS fix dialog: updates stop on either button; button 0 reverse geocodes the fix so
			// far, if there is one, and button 1 just reframes the map.
			case 2:
				stopLocationUpdates();
				
				if(button == 0) {
					if(lastLocation != null) {
						lookupCurrentAddress();
					}
				} else if(button == 1) {
					fitMapToMarkers();
				}
				break;
			case 3:
				searchCanceled = true;
				if(geocoder != null) {
					geocoder.stopLocUpdates();
				}
				
				break;
			// Recent addresses: the index is checked against the list size before use.
			case 7:
				if(button == 3) {
					if(selIndex < recentAddresses.size()) {
						selectedAddress = ((RecentAddress)recentAddresses.get(selIndex)).toAddress();
						finishMapAddress(false);
					}
				}
				
				break;
			case 10:
				if(button == 3) {
					Address addr = Locations.getInstance().getAddress(selIndex);
					if(addr != null) {
						selectedAddress = addr;
						finishMapAddress(false);
					}
				}
				
				break;
			// Geocode choices: button 3 picks a result, button 4 repeats the search passing the
			// existing results so more can be fetched.
			case 6:
				if(button == 3) {
					if(selIndex < geoAddressList.getCount()) {
						selectedAddress = geoAddressList.getAddresses().get(selIndex);
						finishMapAddress(false);
					}
				} else if(button == 4) {
					activeDialog = MessageDialogFragment.newInstance(1);
					activeDialog.setTitleId(R.string.dlg_title_map_it);
					activeDialog.setMessageId(R.string.dlg_msg_mapping_addr);
					activeDialog.show(getFragmentManager(), "dlg_map_it");
					
					MyLocation.getInstance().getLocationByAddress(MapActivity.this, addressText, cityText, stateText, geoAddressList, geocodeHandler);
				}
				
				break;
			// Cancel-ride (11) and call-driver (14) confirmations each start a service task only
			// on button 0.
			case 11:
				if(button == 0) {
					backgroundTask = new MapServiceTask(this, 9);
					backgroundTask.execute((Void)null);
				}
				
				break;
			case 14:
				if(button == 0) {
					backgroundTask = new MapServiceTask(this, 11);
					backgroundTask.execute((Void)null);
				}
				
				break;
			default:
				super.onDialogResult(id, button, selIndex);
				break;
		}
	}
	
	/**
	 * Text dialogs 8 (message to driver) and 13 (location code) each start a service task carrying
	 * the trimmed text; blank input does nothing and other ids are ignored.
	 */
	@Override
	public void onCodeEntered(int id,
								  String value) {
		
		try {
			String text = value.trim();
			
			switch(id) {
				case 8:
					if(text.length() > 0) {
						backgroundTask = new MapServiceTask(this, 7);
						backgroundTask.message = text;
						backgroundTask.execute((Void)null);
					}
					
					break;
				case 13:
					if(text.length() > 0) {
						backgroundTask = new MapServiceTask(this, 10);
						backgroundTask.message = text;
						backgroundTask.execute((Void)null);
					}
					
					break;
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onInputDialogDone");
		}
	}
	
	/**
	 * Without a trip, every fix is stored and framed, and the search ends on the first fix better
	 * than 71 m or once 20 seconds have passed since the dialog opened, closing the dialog and
	 * reverse geocoding. With a trip, only fixes better than 71 m count; they move the first cab
	 * marker, creating one from the fix if none exists.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if(trip == null) {
			lastLocation = location;
			fitMapToMarkers();
			
			// A 150 m fix arriving 25 s after the dialog opened still ends the search, because
			// 25000 exceeds 20000.
			long duration = System.currentTimeMillis() - gpsFixStartTime;
			if(lastLocation.getAccuracy() < 71 || duration > 20000) {
				stopLocationUpdates();
				activeDialog.dismiss();
				lookupCurrentAddress();
			}
		} else if(location.getAccuracy() < 71) {
			
			MapMarker marker;
			
			if(cabMarkers.size() > 0) {
				marker = (MapMarker)cabMarkers.get(0);
			} else {
				marker = new MapMarker(trip.getCabDisplayText(),
											 trip.getCabEta(),
											 location.getLatitude(),
											 location.getLongitude(),
											 MarkerType.CAB);
				marker.setHeading((int)location.getBearing());
				marker.setHeading(location.getBearing());
				marker.setVehicleType(trip.getCabType(), trip.getFleetId());
				addMapMarker(marker, true);
				clearPickupMarker();
			}
			
			// The marker moves only if its last update is more than 4 seconds old, which limits
			// redraws from frequent fixes.
			if(marker.getSecondsSinceUpdate() > 4) {
				marker.setPosition(location.getLatitude(), location.getLongitude());
				
				if(location.getSpeed() > 2.235) {		// 5mph
					marker.setHeading(location.getBearing());
				}
				
				// After a user zoom the camera is left alone unless the cab has left the visible
				// area.
				if(userZoomed) {
					if(googleMap.getProjection().getVisibleRegion().latLngBounds.contains(marker.getPosition()) == false) {
						fitMapToMarkers();
					}
				} else {
					fitMapToMarkers();
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the map exists and the data has a position. Pickup and drop replace any
	 * earlier marker of their type and are draggable only when that stop is being edited; cab
	 * markers accumulate in cabMarkers, and mainMarker makes this cab the only id in cabMarkerIds.
	 * Failures are logged.
	 */
	protected void addMapMarker(MapMarker mapMarker, boolean mainMarker) {
		try {
			if(googleMap != null && mapMarker.hasPosition()) {
				MarkerOptions opts;
				
				switch(mapMarker.getType()) {
					case PICKUP:
						if(pickupMarkerInfo != null) {
							pickupMarkerInfo.getMarker().remove();
							pickupMarkerInfo = null;
						}
						
						opts = new MarkerOptions();
						opts.position(mapMarker.getPosition());
						opts.title(getResources().getString(R.string.lbl_map_pickup_addr));
						
						if(mapMarker.getSnippet() != null && mapMarker.getSnippet().length() > 0) {
							opts.snippet(mapMarker.getSnippet());
						}
						
						// defaultMarker takes a hue in degrees; pickup uses 120 and drop 0, so the
						// two pins differ in color.
						opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(120.0f));
						
						if(mapData.getMarkerType() == StopType.PICKUP) {
							opts.draggable(true);
						}
						
						pickupMarkerInfo = mapMarker;
						pickupMarkerInfo.setMarker(googleMap.addMarker(opts));
						break;
					case DROP:
						if(dropMarkerInfo != null) {
							dropMarkerInfo.getMarker().remove();
							dropMarkerInfo = null;
						}
						
						opts = new MarkerOptions();
						opts.position(mapMarker.getPosition());
						opts.title(getResources().getString(R.string.lbl_map_drop_addr));
						
						if(mapMarker.getSnippet() != null && mapMarker.getSnippet().length() > 0) {
							opts.snippet(mapMarker.getSnippet());
						}
						
						opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(0.0f));
						
						if(mapData.getMarkerType() == StopType.DROP) {
							opts.draggable(true);
						}
						
						dropMarkerInfo = mapMarker;
						dropMarkerInfo.setMarker(googleMap.addMarker(opts));
						break;
					case CAB:
						opts = new MarkerOptions();
						opts.position(mapMarker.getPosition());
						
						// An empty title falls back to the generic cab label.
						if(mapMarker.getTitle().length() == 0) {
							opts.title(getResources().getString(R.string.lbl_map_cab_loc));
						} else {
							opts.title(mapMarker.getTitle());
						}
						
						if(mapMarker.getSnippet() != null && mapMarker.getSnippet().length() > 0) {
							opts.snippet(mapMarker.getSnippet());
						}
						
						// Vehicle type picks the car icon; any unlisted type gets the yellow car.
						switch(mapMarker.getVehicleType()) {
							case 2:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_black_45));
								break;
							case 3:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.minivan_45));
								break;
							case 99:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_orange_45));
								break;
							case 100:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_redtop_45));
								break;
							case 101:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_pfleet_45));
								break;
							case 102:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_black_45));
								break;
							case 103:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.minivan_redtop_45));
								break;
							default:
								opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.car_yellow_45));
								break;
						}
						
						// Rotation uses the heading, so the centered icon turns around the exact
						// position.
						opts.anchor(0.5f, 0.5f);										// aim the car right at the location
						opts.rotation(mapMarker.getHeading());
						com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(opts);
						marker.setAnchor(0.5f, 0.5f);
						mapMarker.setMarker(marker);
						cabMarkers.add(mapMarker);
						
						if(mainMarker) {
							cabMarkerIds.clear();
							cabMarkerIds.add(marker.getId());
						}
						
						break;
				}
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.addMapMarker");
		}
	}
	
	/**
	 * When the location service connects outside trip mode, the GPS fix dialog opens, resetting
	 * the 20-second cutoff.
	 */
	@Override
	public void onConnected() {
		if(trip == null) {
			showGpsFixDialog();
		}
	}
	
	@Override
	public void onMapClick(LatLng location) {
		hideKeyboard();
	}
	
	@Override
	public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
	}
	
	/**
	 * Applies fresh trip data: optionally saves it and resolves the fleet, then decides whether to
	 * redraw the cab from the trip and finally refreshes the trip views. After pickup in track-me
	 * mode the device's own fixes drive the cab marker, so the trip position is skipped while any
	 * cab marker was updated under 30 seconds ago; a disconnected tracker is started if location
	 * is enabled.
	 */
	protected void updateTripStatus(boolean updateDB, boolean lookupFleet) {
		try {
			if(updateDB) {
				DBAdapter db = DBAdapter.getInstance(getApplicationContext());
				db.open();
				db.updateTripInfo(trip);
				
				// An unknown fleet clears the fleet id and starts task 6 to fetch it; a known one
				// copies its id.
				if(lookupFleet) {
					FleetData data = db.getFleetData(trip.getFleetId());
					if(data == null) {
						mapData.setFleetId("");
						backgroundTask = new MapServiceTask(this, 6);
						backgroundTask.execute((Void)null);
					} else {
						mapData.setFleetId(data.getFleetId());
					}
				}
				
				db.close();
			}
			
			boolean updateCar = true;
			
			if(trip.isPickedUp() && trackMeButton.getTag() != null) {
				LocationTracker tracker = LocationTracker.getInstance();
				if(tracker.isConnected() == false) {
					if(LocationTracker.isLocationEnabled(getApplicationContext())) {
						locationUpdatesPending = true;
						tracker.startUpdates(getApplicationContext(), false);
					}
				} else {					// location tracker connected
					Iterator iter = cabMarkers.iterator();
					updateCar = true;
					
					while(iter.hasNext()) {
						if(((MapMarker)iter.next()).getSecondsSinceUpdate() < 30) {
							updateCar = false;
						}
					}
				}
			} else {
				stopLocationUpdates();
			}
			
			// A redraw replaces all cab markers with a single one built from the trip, then
			// reframes.
			if(updateCar && trip.isAsap()) {
				if(trip.isPickedUp()) {
					clearPickupMarker();
				} else if(pickupMarkerInfo == null) {
					showPickupMarker();
				}
				
				clearCabMarkers();
				
				MapMarker marker = new MapMarker(trip.getCabDisplayText(),
												 trip.getCabEta(),
												 (double)trip.getCabLatitude()/1E6,
												 (double)trip.getCabLongitude()/1E6,
												 MarkerType.CAB);
				marker.setHeading(trip.getCabDirection());
				marker.setSpeed(trip.getCabSpeed());
				marker.setVehicleType(trip.getCabType(), trip.getFleetId());
				addMapMarker(marker, true);
				fitMapToMarkers();
			}
			
			// The camera is moved by updateTripViews only once the map exists.
			updateTripViews(updateDB, googleMap != null);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.updateTripStatus");
		}
	}
	
	/**
	 * Returns false for ids it does not handle; action 4 asks for a location code in upper case
	 * (dialog 13), and action 10 opens trip details without a map.
	 */
	@Override
	protected boolean onMenuAction(int id) {
		boolean handled = true;
		
		switch(id) {
			case 2:
				showRecentAddressesDialog();
				break;
			case 3:
				showAirportsDialog();
				break;
			case 1:
				doNothing();
				break;
			case 4:
				EnterTextDialog dlg = EnterTextDialog.newInstance(13);
				dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				dlg.setTitleId(R.string.dlg_title_loc_code);
				dlg.setMessageId(R.string.dlg_msg_loc_code);
				dlg.show(getFragmentManager(), "dlg_loc_code");
				break;
			case 10:
				Intent intent = new Intent(this, TripDetailsActivity.class);
				intent.putExtra("com.norrador.taxiapp.tripnbr", trip.getTripNumber());
				intent.putExtra("com.norrador.taxiapp.showmap", false);
				startActivity(intent);
				break;
			default:
				handled = false;
				break;
		}
		
		return handled;
	}
	
	/**
	 * Trip mode offers only trip details, and only when showTrip is set. Address mode offers
	 * recent addresses, transit locations when enabled, the campus entry for pickups when enabled,
	 * and location code when a zone is known. The zone is the site code when transit is enabled
	 * and a code exists, otherwise the fleet id. Returns null instead of an empty array when
	 * nothing applies.
	 */
	@Override
	protected MenuEntry[] getMenuItems() {
		MenuEntry[] data = null;
		ArrayList list = new ArrayList();
		MenuEntry info;
		
		if(mapData.getMarkerType() == StopType.TRIP) {
			if(showTrip) {
				info = new MenuEntry();
				info.actionId = 10;
				info.label = "Trip Details";
				list.add(info);
			}
		} else {
			info = new MenuEntry();
			info.actionId = 2;
			info.label = "Recent Address";
			list.add(info);
			
			if(AppUtil.isTransitEnabled()) {
				info = new MenuEntry();
				info.actionId = 3;
				info.label = "Airports/Amtrak/...";
				list.add(info);
			}
			
			if(AppUtil.isCampusEnabled() && mapData.getMarkerType() == StopType.PICKUP) {
				info = new MenuEntry();
				info.actionId = 1;
				info.label = "Vanderbilt Campus";
				list.add(info);
			}
			
			String zone = null;
			
			if(AppUtil.isTransitEnabled() && AppUtil.getSiteCode() != null) {
				zone = AppUtil.getSiteCode();
			}
			
			if(zone == null) {
				zone = mapData.getFleetId();
			}
			
			if(zone != null && zone.length() > 0) {
				info = new MenuEntry();
				info.actionId = 4;
				info.label = "Location Code";
				list.add(info);
			}
		}
		
		if(list.size() != 0) {
			data = (MenuEntry[])list.toArray(new MenuEntry[list.size()]);
		}
		
		return data;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// do nothing
	}
	
	
	/**
	 * Copies the current trip in the database under the new number and resets its poll time; if
	 * the copy throws, the failure is logged and the poll time is left unchanged.
	 */
	protected void copyToNewTrip(int newTripNumber) {
		try {
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.copyToNewTrip(trip, newTripNumber);
			db.close();
			
			trip.setLastPollTime(0);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.copyToNewTrip");
		}
	}
	
	/**
	 * Treats the dropped pin position as the current location and reverse geocodes it; a Location
	 * with provider "Manual" is created when no fix exists yet.
	 */
	@Override
	public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
		
		try {
			if(lastLocation == null) {
				lastLocation = new Location("Manual");
			}
			
			lastLocation.setLatitude(marker.getPosition().latitude);
			lastLocation.setLongitude(marker.getPosition().longitude);
			lookupCurrentAddress();
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onMarkerDragEnd");
		}
	}
	
	/**
	 * Shared end of every address source: fills the fields, clears the ETA, places the marker for
	 * selectedAddress, removes cab markers and reframes, then clears addressPending. For a pickup
	 * with auxLookup false, fleet and site are reset and, when a postal code exists, a service
	 * check runs. With auxLookup true in a transit build with a site code, fixed fleet, site and
	 * server values are assigned directly.
	 */
	protected void finishMapAddress(boolean auxLookup) {
		try {
			fillAddressFields(selectedAddress, false);
			
			etaInfo = null;
			updateEtaLabel();
			
			// Addresses without coordinates only update the fields, with no marker or camera
			// change.
			if(selectedAddress.hasLatitude() && selectedAddress.hasLongitude()) {
				String updatedName = null;
				
				if(selectedAddress.getMaxAddressLineIndex() >= 0) {
					updatedName = selectedAddress.getAddressLine(0);
				} else {
					updatedName = "";
				}
				
				if(mapData.getMarkerType() == StopType.PICKUP) {
					addMapMarker(new MapMarker("",
											   updatedName,
											   selectedAddress.getLatitude(),
											   selectedAddress.getLongitude(),
											   MarkerType.PICKUP), false);
				} else {
					addMapMarker(new MapMarker("",
											   updatedName,
											   selectedAddress.getLatitude(),
											   selectedAddress.getLongitude(),
											   MarkerType.DROP), false);
				}
				
				clearCabMarkers();
				fitMapToMarkers();
			}
			
			// Cleared after fillAddressFields, whose setText calls trigger onTextChanged and would
			// otherwise leave the flag set.
			addressPending = false;
			
			if(mapData.getMarkerType() == StopType.PICKUP && auxLookup == false) {
				
				mapData.setSite("");
				mapData.setFleetId("");
				
				if(selectedAddress.getPostalCode() != null
				   && selectedAddress.getPostalCode().length() > 0) {
					
					activeDialog = MessageDialogFragment.newInstance(4);
					activeDialog.setMessageId(R.string.dlg_msg_check_service_cars);
					activeDialog.setTitleId(R.string.dlg_title_check_service);
					
					// Transit builds assign the site values only for VA, MD or DC, compared
					// upper-cased so "va" matches, and show the dialog only for an immediate
					// pickup; other states leave fleet and site empty, and no service task is
					// started on this path.
					if(AppUtil.isTransitEnabled() && AppUtil.getSiteCode() != null) {
						
						String state = stateInput.getText().toString().toUpperCase(Locale.US);
						
						if(state.equals("VA") || state.equals("MD") || state.equals("DC")) {
							mapData.setFleetId(AppUtil.getSiteCode());
							mapData.setSite("SITE_ID_PLACEHOLDER");
							mapData.setServerIp("203.0.113.10");
							
							if(pickupDate == null) {
								activeDialog.show(getFragmentManager(), "dlg_check_service");
								serviceCheckTime = 0;
							}
						}
					} else {
						// Outside transit builds, the service check runs as task 4 behind dialog
						// 4.
						activeDialog.show(getFragmentManager(), "dlg_check_service");
						backgroundTask = new MapServiceTask(this, 4);
						backgroundTask.execute((Void)null);
					}
				}
			} else if(auxLookup && (AppUtil.isTransitEnabled() && AppUtil.getSiteCode() != null)) {
				mapData.setFleetId(AppUtil.getSiteCode());
				mapData.setSite("SITE_ID_PLACEHOLDER");
				mapData.setServerIp("203.0.113.10");
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.finishMapAddr");
		}
	}
	
	/**
	 * Redraws the trip panel from the trip object: status text, cab marker and driver info when
	 * assigned, and which bottom control shows. When a redraw is due, cab markers are cleared for
	 * any assigned trip, but a new one is drawn only for ASAP trips. moveMap allows reframing;
	 * updateData also refreshes labels, ETA and the driver picture.
	 */
	protected void updateTripViews(boolean updateData, boolean moveMap) {
		if(trip.isNotFound()) {
			tripStatusLabel.setText("");
		} else {
			tripStatusLabel.setText(trip.getDisplayStatus());
		}
		
		if(trip.isAssigned()) {
			boolean updateCar = true;
			
			if(trip.isPickedUp() && trackMeButton.getTag() != null) {
				LocationTracker tracker = LocationTracker.getInstance();
				
				if(tracker.isConnected() == false) {
					if(LocationTracker.isLocationEnabled(getApplicationContext())) {
						locationUpdatesPending = true;
						tracker.startUpdates(getApplicationContext(), false);
					}
				} else {					// location tracker connected
					updateCar = true;
					
					for(Object t : cabMarkers) {
						MapMarker marker = (MapMarker)t;
						if(marker.getSecondsSinceUpdate() < 30) {
							updateCar = false;
						}
					}
				}
			} else {
				stopLocationUpdates();
			}
			
			if(updateCar) {
				clearCabMarkers();
				
				if(trip.isAsap()) {
					if(trip.isPickedUp()) {
						clearPickupMarker();
					} else if(pickupMarkerInfo == null) {
						showPickupMarker();
					}
					
					MapMarker marker = new MapMarker(trip.getCabDisplayText(),
													 trip.getCabEta(),
													 (double)trip.getCabLatitude()/1E6,
													 (double)trip.getCabLongitude()/1E6,
													 MarkerType.CAB);
					marker.setHeading(trip.getCabDirection());
					marker.setSpeed(trip.getCabSpeed());
					marker.setVehicleType(trip.getCabType(), trip.getFleetId());
					addMapMarker(marker, true);
					
					if(moveMap) {
						fitMapToMarkers();
					}
				}
			}
			
			setTripViewsVisible(true);
			
			if(updateData) {
				driverNameLabel.setText(trip.getDriverName()); 
				carNumberLabel.setText(trip.getCabDisplayText());
				
				// The ETA row is shown only for cancelable trips in builds without transit.
				if(trip.isCancelable() && AppUtil.isTransitEnabled() == false) {
					etaRow.setVisibility(View.VISIBLE);
					fetchCabEta();
				} else {
					etaRow.setVisibility(View.GONE);
				}
				
				loadDriverPicture();
			}
		} else {
			setTripViewsVisible(false);
		}
		
		// A cancelable trip shows the cancel button; a picked-up one shows the track me / track
		// cab switch instead, with the active side in blue according to trackMeButton's tag.
		if(trip.isCancelable()) {
			trackMeCabLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		} else if(trip.isPickedUp()) {
			trackMeCabLayout.setVisibility(View.VISIBLE);
			trackMeCabLayout.setAlpha(0.80f);
			confirmButton.setVisibility(View.GONE);
			
			if(trackMeButton.getTag() != null) {
				trackMeButton.setBackgroundResource(R.drawable.btn_blue_bg);
				trackCabButton.setBackgroundResource(R.drawable.btn_white_bg);
				trackMeButton.setTextColor(Color.WHITE);
				trackCabButton.setTextColor(Color.BLACK);
			} else {
				trackMeButton.setBackgroundResource(R.drawable.btn_white_bg);
				trackCabButton.setBackgroundResource(R.drawable.btn_blue_bg);
				trackMeButton.setTextColor(Color.BLACK);
				trackCabButton.setTextColor(Color.WHITE);
			}
			
		} else {
			trackMeCabLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s,
							      int start,
							      int count,
							      int after) {
		// do nothing
		
	}
	
	@Override
	public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
		
	}
	
	/**
	 * Lets callback code that needs an Activity use this screen.
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	
	/**
	 * Draws the pickup pin only when pickupAddress has both coordinates, using its first line as
	 * the snippet when there is one.
	 */
	protected void showPickupMarker() {
		if(pickupAddress != null && pickupAddress.hasLatitude() && pickupAddress.hasLongitude()) {
			
			if(pickupAddress.getMaxAddressLineIndex() >= 0) {
				addMapMarker(new MapMarker("",
										   pickupAddress.getAddressLine(0),
										   pickupAddress.getLatitude(),
										   pickupAddress.getLongitude(),
										   MarkerType.PICKUP), false);
			} else {
				addMapMarker(new MapMarker("",
										   null,
										   pickupAddress.getLatitude(),
										   pickupAddress.getLongitude(),
										   MarkerType.PICKUP), false);
			}
		}
	}
	
	/**
	 * Request 1 (booking) reloads trip mode from the returned intent only on RESULT_OK. Request 2
	 * finishes on OK, clears AppUtil.skipReload on result 2, and otherwise reloads the trip from
	 * the database or finishes when there is none. Request 3 passes an OK result on to the caller.
	 * Any other request does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode,
								    int resultCode,
								    Intent data) {
		
		try {
			boolean reloadPage = true;
			
			switch(requestCode) {
				case 1:
					reloadPage = (resultCode == RESULT_OK);
					break;
				case 2:
					if(resultCode == RESULT_OK) {
						finish();
						reloadPage = false;
					} else if(resultCode == 2) {
						AppUtil.skipReload = false;
					} else if(trip == null) {
						finish();
						reloadPage = false;
					} else {
						DBAdapter db = DBAdapter.getInstance(getApplicationContext());
						db.open();
						trip = db.getTripInfo(trip.getTripNumber());
						db.close();
						reloadPage = false;
					}
					
					break;
				case 3:
					if(resultCode == RESULT_OK) {
						setResult(RESULT_OK, data);
						finish();
					}
					
					reloadPage = false;
					break;
				default:
					reloadPage = false;
					break;
			}
			
			if(reloadPage) {
				// The returned intent carries the new mapData and trip number that loadTripIntent
				// reads.
				mapData = data.getParcelableExtra("com.norrador.taxiapp.mapdata");
				loadTripIntent(data);
				
				// After a reload the screen stays only for a trip that is in progress or upcoming.
				if(trip == null || (trip.isInProgress() == false && trip.isUpcoming() == false)) {
					finish();
				} else {
					fitMapToMarkers();
				}
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onActivityResult");
		}
	}
	
	/**
	 * Pending tasks are cancelled before leaving; any error is logged so the back navigation still
	 * happens.
	 */
	@Override
	public void onBackPressed() {
		try {
			cancelPendingTasks();
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onBackPressed");
		}
		
		super.onBackPressed();
	}
	
	/**
	 * Hides the keyboard before every click, then dispatches by view id; unknown ids go to the
	 * superclass.
	 */
	@Override
	public void onClick(View view) {
		
		try {
			hideKeyboard();
			
			switch(view.getId()) {
				case R.id.imgMsgIcon:
					EnterTextDialog messageDlg = EnterTextDialog.newInstance(8);
					messageDlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					messageDlg.setMessageText("Enter text to send to driver.  Note, driver will not be able to respond to this message.");
					messageDlg.setTitleText("Message to Driver");
					messageDlg.show(getFragmentManager(), "dlg_msg_to_drv");
					break;
				case R.id.imgPhoneIcon:
					MessageDialog callDlg = MessageDialog.newInstance(14, true);
					callDlg.setMessageId(R.string.dlg_msg_call_driver);
					callDlg.setTitleId(R.string.dlg_title_call_driver);
					callDlg.setCancelButtonId(R.string.btn_cancel);
					callDlg.setOkButtonId(R.string.btn_yes);
					callDlg.show(getFragmentManager(), "dlg_call_driver");
					break;
				case R.id.lblAddress:
					setAddressCondensed(false);
					break;
				case R.id.imgNavIcon:
					searchCanceled = false;
					// Flagging updates as pending lets onResume restart the locate if the activity
					// pauses during it.
					locationUpdatesPending = true;
					LocationTracker.getInstance().startUpdates(getApplicationContext(), false);
					break;
				case R.id.btnMapAddress:
					
					// Map button: after validation, edited text is geocoded, otherwise the panel
					// just collapses.
					if(validateAddressInput()) {
						if(addressPending) {
							requestMapAddress();
						} else {
							setAddressCondensed(true);
						}
					}
					
					break;
				case R.id.btnMapSearchPlaces:
					String placeName = placeSearchInput.getText().toString().trim();
						
					// A pickup search may use an empty place name, but a drop search needs one.
					if(mapData.getMarkerType() == StopType.DROP && placeName.length() == 0) {
						showOkDialog(R.string.dlg_title_no_name, R.string.dlg_msg_need_place_name);
						break;
					}
					
					setAddressCondensed(true);
					activeDialog = MessageDialogFragment.newInstance(5);
					activeDialog.setMessageId(R.string.dlg_msg_finding_places);
					activeDialog.setTitleId(R.string.dlg_title_place_search);
					activeDialog.show(getFragmentManager(), "dlg_place_search");
					backgroundTask = new MapServiceTask(this, 2);
					backgroundTask.message = placeName;
					backgroundTask.execute((Void)null);
					break;
				case R.id.imgAirportIcon:
					showAirportsDialog();
					break;
				case R.id.btnMapTrackMe:
					// Track me and track cab exclude each other: the trip object in a button's tag
					// marks the active mode, and switching redraws without saving or fleet lookup.
					if(trackMeButton.getTag() == null) {
						trackCabButton.setTag(null);
						trackMeButton.setTag(trip);
						updateTripStatus(false, false);
					}
					
					break;
				case R.id.btnMapTrackCab:
					if(trackCabButton.getTag() == null) {
						trackCabButton.setTag(trip);
						trackMeButton.setTag(null);
						updateTripStatus(false, false);
					}
					
					break;
				case R.id.btnMapConfirmOrder:
					
					// In trip mode this button cancels the ride via dialog 11 instead of
					// confirming an address.
					if(trip != null) {
						MessageDialog dlg = MessageDialog.newInstance(11, true);
						dlg.setMessageId(R.string.dlg_msg_cancel_ride);
						dlg.setTitleId(R.string.dlg_title_cancel_ride);
						dlg.setCancelButtonId(R.string.btn_no);
						dlg.setOkButtonId(R.string.btn_yes);
						dlg.show(getFragmentManager(), "dlg_cancel");
						break;
					}
					
					if(validateAddressInput()) {
						if(addressPending) {
							requestMapAddress();
						} else {
							// If mapData.isVisible() is false the address goes back to the caller;
							// otherwise booking opens only once the service check has filled both
							// site and fleet.
							if(mapData.isVisible() == false) {
								cancelPendingTasks();
								Intent intent = new Intent();
								intent.putExtra("com.norrador.taxiapp.addr", selectedAddress);
								intent.putExtra("com.norrador.taxiapp.mapdata", mapData);
								setResult(RESULT_OK, intent);
								finish();
							} else if(mapData.getSite().length() > 0 && mapData.getFleetId().length() > 0) {
								cancelPendingTasks();
								Intent intent = new Intent(this, BookTripActivity.class);
								intent.putExtra("com.norrador.taxiapp.addr", selectedAddress);
								intent.putExtra("com.norrador.taxiapp.mapdata", mapData);
								intent.putExtra("com.norrador.taxiapp.date", pickupDate);
								startActivityForResult(intent, 1);
							} else  {
								showOkDialog(R.string.dlg_title_no_site, R.string.dlg_msg_no_site);
								break;
							}
							
							// The address is recorded only after it was returned or booking
							// opened: an equal entry gets its use count raised, a new one goes
							// first in the list and into the database.
							RecentAddress item = new RecentAddress(selectedAddress);
							
							DBAdapter db = DBAdapter.getInstance(getApplicationContext());
							db.open();
							
							if (recentAddresses.contains(item)) {
		                        RecentAddress updated = (RecentAddress)recentAddresses.get(recentAddresses.indexOf(item));
		                        updated.incrementUseCount();
                                db.updateRecentAddress(updated);
							} else {
                                recentAddresses.add(0, item);
                                db.addRecentAddress(item);
                            }
		
                            db.close();
						}
					}
					
					break;
				default:
					super.onClick(view);
					break;
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onclick");
		}
	}
	
	/**
	 * Inflates the map layout into the base layout's stub, resets state and reads mapData and the
	 * optional pickup date, defaulting mapData when absent. Trip mode binds its views through
	 * loadTripIntent; otherwise the address views are bound, the airport icon stays only in
	 * transit builds, and the fields are prefilled from the pickup or drop extras. With no pickup
	 * extra and a visible map, a GPS locate is queued for onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_base);
			ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
			stub.setLayoutResource(R.layout.activity_map);
			stub.inflate();
			
			selectedAddress = null;
			pickupAddress = null;
			geocoder = null;
			googleMap = null;
			lastLocation = null;
			dropMarkerInfo = null;
			pickupMarkerInfo = null;
			myLocationMarker = null;
			accuracyCircle = null;
			dropAddress = null;
			etaInfo = null;
			geoAddressList = null;
			addressPending = false;
			userZoomed = false;
			ownCameraMove = false;
			bookingMode = false;
			initialized = false;
			locationUpdatesPending = false;
			showTrip = false;
			geocodeHandler = new MapCallbackHandler(this);
			cabMarkers = new ArrayList();
			cabMarkerIds = new ArrayList();
			
			Intent intent = getIntent();
			mapData = intent.getParcelableExtra("com.norrador.taxiapp.mapdata");
			pickupDate = (Calendar)intent.getSerializableExtra("com.norrador.taxiapp.date");
			
			rootFrame = (FrameLayout)findViewById(R.id.frameLayout1);
			confirmButton = (Button)findViewById(R.id.btnMapConfirmOrder);
			confirmButton.setOnClickListener(this);
			
			if(mapData == null) {
				mapData = new MapData();
			}
			
			if(mapData.getMarkerType() == StopType.TRIP) {
				loadTripIntent(intent);
			} else {
				findViewById(R.id.layoutTripInfo).setVisibility(View.GONE);
				findViewById(R.id.layoutTrackMeCab).setVisibility(View.GONE);
				condensedAddressLayout = (RelativeLayout)findViewById(R.id.layoutAddressCondensed);
				addressLabel = (TextView)findViewById(R.id.lblAddress);
				extraInfoLabel = (TextView)findViewById(R.id.lblExtraInfo);
				fullAddressLayout = (RelativeLayout)findViewById(R.id.layoutAddressFull);
				addressInput = (EditText)findViewById(R.id.txtAddress);
				cityInput = (EditText)findViewById(R.id.txtCity);
				stateInput = (EditText)findViewById(R.id.txtState);
				placeSearchInput = (EditText)findViewById(R.id.txtSearchPlaces);
				addressLabel.setOnClickListener(this);
				findViewById(R.id.imgNavIcon).setOnClickListener(this);
				findViewById(R.id.btnMapAddress).setOnClickListener(this);
				Button btnSearchPlaces = (Button)findViewById(R.id.btnMapSearchPlaces);
				btnSearchPlaces.setOnClickListener(this);
				
				if(AppUtil.isTransitEnabled()) {
					findViewById(R.id.imgAirportIcon).setOnClickListener(this);
				} else {
					findViewById(R.id.imgAirportIcon).setVisibility(View.GONE);
					// Without the airport icon, the search button is pinned to the right edge in
					// its place.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnSearchPlaces.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnSearchPlaces.setLayoutParams(params);
				}
				
				// Watchers are attached before the prefill below, so a prefilled address starts
				// out pending.
				addressInput.addTextChangedListener(this);
				cityInput.addTextChangedListener(this);
				stateInput.addTextChangedListener(this);
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)fullAddressLayout.getLayoutParams();
				// 8 dp converted to pixels for this screen; at density 2.0 this gives 16 px.
				params.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());
				fullAddressLayout.setLayoutParams(params);
				fullAddressLayout.setVisibility(View.INVISIBLE);
				
				pickupAddress = intent.getParcelableExtra("com.norrador.taxiapp.pkupaddr");
				dropAddress = intent.getParcelableExtra("com.norrador.taxiapp.dropaddr");
				addressLabel.setText("<address not set>");
				
				if(pickupAddress != null) {
					if(mapData.getMarkerType() == StopType.PICKUP) {
						selectedAddress = pickupAddress;
						fillAddressFields(pickupAddress, false);
						
						// A pickup without coordinates must be geocoded before it can be
						// confirmed.
						if(pickupAddress.hasLatitude() == false || pickupAddress.hasLongitude() == false) {
							addressPending = true;
						}
						
						confirmButton.setText(R.string.btn_set_pickup);
					} else {
						if(dropAddress != null) {
							selectedAddress = dropAddress;
							fillAddressFields(dropAddress, false);
						} else {
							// A drop with no earlier address starts from the pickup's city and
							// state.
							fillAddressFields(pickupAddress, true);
						}
						
						confirmButton.setText(R.string.btn_set_destination);
					}
				} else if(mapData.isVisible()) {
					locationUpdatesPending = true;
					bookingMode = true;
				}
				
				updateEtaLabel();
				
				// populate recent addresses
				recentAddresses = new ArrayList(10);
				
				DBAdapter db = DBAdapter.getInstance(getApplicationContext());
				db.open();
				db.populateRecentAddrList(recentAddresses);
				db.close();
			}
			
			initMenus(false);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onCreate");
		}
	}
	
	/**
	 * Stops location updates and the refresher, remembering whether the tracker was connected so
	 * onResume can restart the search.
	 */
	@Override
	protected void onPause() {
		
		try {
			LocationTracker tracker = LocationTracker.getInstance();
			tracker.removeListener(this);
			locationUpdatesPending = tracker.isConnected();	// pause search if needed
			tracker.stopUpdates();
			handler.removeCallbacks(mapRefresher);
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onPause");
		}

		super.onPause();
	}
	
	/**
	 * Builds the map if needed and rejoins as location listener. If a locate is pending, a
	 * connected tracker reopens the GPS dialog in address mode; a disconnected one restarts
	 * updates, unless there is neither a fix nor a trip and a recent best location exists, which
	 * is used straight away. refreshMap is read before setUpMapIfNeeded, so trip views move the
	 * camera only when the map already existed.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		
		try {
			boolean refreshMap = (googleMap != null);
			
			loadUserInfo();
			setUpMapIfNeeded();
			LocationTracker tracker = LocationTracker.getInstance();
			tracker.addListener(this);
			
			if(googleMap != null && locationUpdatesPending) {
				if(tracker.isConnected()) {
					if(trip == null) {
						showGpsFixDialog();
					}
				} else if(lastLocation != null || trip != null) {
					tracker.startUpdates(getApplicationContext(), false);
				} else if(tracker.hasRecentBestLocation()) {
					lastLocation = tracker.getBestLocation();
					fitMapToMarkers();
					locationUpdatesPending = false;
					lookupCurrentAddress();
				} else {
					tracker.startUpdates(getApplicationContext(), false);
				}
			}
			
			// The periodic refresher is not run while editing a drop address.
			if(mapData.getMarkerType() != StopType.DROP) {
				handler.postDelayed(mapRefresher, 500);
			}
			
			if(mapData.getMarkerType() == StopType.TRIP) {
				updateTripViews(false, refreshMap);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.onResume");
		}
	}
	
	/**
	 * Any edit in street, city or state marks the address pending so confirming geocodes it again.
	 */
	@Override
	public void onTextChanged(CharSequence s,
						      int start,
						      int before,
						      int count) {
		
		addressPending = true;
	}
	
	/**
	 * Removes the head of the list c times, c being the size on entry, so each map marker is
	 * removed and the list ends empty.
	 */
	protected void clearCabMarkers() {
		try {
			for(int i = 0, c = cabMarkers.size(); i < c; i++) {
				((MapMarker)cabMarkers.get(0)).getMarker().remove();
				cabMarkers.remove(0);
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.clearCabMarkers");
		}
	}
	
	protected void clearPickupMarker() {
		if(pickupMarkerInfo != null) {
			pickupMarkerInfo.getMarker().remove();
			pickupMarkerInfo = null;
		}
	}
	
	/**
	 * A scheduled date takes precedence over the ETA; with neither, the label is blanked. Only
	 * address mode binds this label.
	 */
	protected void updateEtaLabel() {
		if(pickupDate != null) {
			extraInfoLabel.setText(AppUtil.formatPickupDate(pickupDate));
		} else if(etaInfo == null) {
			extraInfoLabel.setText("");
		} else {
			extraInfoLabel.setText(String.format("ETA: %s", etaInfo.formatDuration()));
		}
	}
	
	/**
	 * Trip-mode counterpart of updateEtaLabel, falling back to the trip's own ETA text.
	 */
	protected void updateEtaText() {
		if(etaInfo == null) {
			etaLabel.setText(trip.getCabEta());
		} else {
			etaLabel.setText(etaInfo.formatDuration());
		}
	}
	
	/**
	 * Builds bounds from every cab, drop and pickup marker. Outside trip mode, with a connected
	 * tracker and a fix, the fix is added with an accuracy circle and own marker, and count is
	 * forced to 1 so the camera centers at a zoom from accuracy: 16 up to 500 m, 14 up to 1500 m,
	 * 13 beyond. Otherwise those two overlays are removed.
	 */
	protected void fitMapToMarkers() {
		int count = 0;
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		
		try {
			Iterator iter = cabMarkers.iterator();
			while(iter.hasNext()) {
				MapMarker marker = (MapMarker)iter.next();
				count++;
				boundsBuilder.include(marker.getPosition());
			}
			
			if(dropMarkerInfo != null) {
				count++;
				boundsBuilder.include(dropMarkerInfo.getPosition());
			}
			
			if(pickupMarkerInfo != null) {
				count++;
				boundsBuilder.include(pickupMarkerInfo.getPosition());
			}
			
			int zoom = 16;
			
			if(LocationTracker.getInstance().isConnected() && lastLocation != null && trip == null) {
				LatLng location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				boundsBuilder.include(location);
				float accuracy = lastLocation.getAccuracy();
				
				if(accuracy > 1500) {
					zoom = 13;
				} else if(accuracy > 500) {
					zoom = 14;
				}
				
				CircleOptions circleOpts = new CircleOptions();
				circleOpts.center(location);
				circleOpts.radius(lastLocation.getAccuracy());
				circleOpts.strokeColor(0x5500bbee);
				circleOpts.strokeWidth(2f);
				
				if(accuracyCircle != null) {
					accuracyCircle.remove();
					accuracyCircle = null;
				}
				
				accuracyCircle = googleMap.addCircle(circleOpts);
				
				MarkerOptions markerOpts = new MarkerOptions();
				markerOpts.position(location);
				markerOpts.title("My Location");
				markerOpts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210.0f));
				
				if(myLocationMarker != null) {
					myLocationMarker.remove();
					myLocationMarker = null;
				}
				
				myLocationMarker = googleMap.addMarker(markerOpts);
				count = 1;
			} else {
				if(accuracyCircle != null) {
					accuracyCircle.remove();
					accuracyCircle = null;
				}
				
				if(myLocationMarker != null) {
					myLocationMarker.remove();
					myLocationMarker = null;
				}
			}
			
			// With no markers and no fix the camera stays put; each move clears userZoomed and
			// marks ownCameraMove first.
			if(count > 0) {				// don't move map if no markers
				ownCameraMove = true;
				userZoomed = false;
				com.google.android.gms.maps.model.LatLngBounds bounds = boundsBuilder.build();
				
				if(count == 1) {
					googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom), 500, null);
				} else {
					// Pickup (10.000, 20.000) and drop (10.004, 20.003) span 0.004 and 0.003
					// degrees, both under 0.006, so the camera centers at zoom 16; wider spreads
					// fit the bounds with 75 px padding.
					double latSpan = Math.abs(bounds.southwest.latitude - bounds.northeast.latitude);
					double lonSpan = Math.abs(bounds.southwest.longitude - bounds.northeast.longitude);
					AppUtil.logInfo(String.format(Locale.US, "setMapZoom - points span: %f, %f", latSpan, lonSpan));
					
					if(latSpan < 0.006 && lonSpan < 0.006) {
						googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom), 500, null);
					} else {
						googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 75), 500, null);
					}
				}
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.setMapZoom");
		}
	}
	
	/**
	 * Lists geoAddressList as dialog 6, putting the feature name before the formatted address when
	 * present and offering an expand option when more results exist; a missing list is replaced by
	 * an empty one, giving an empty dialog.
	 */
	protected void showChooseAddressDialog() {
		try {
			if(geoAddressList == null) {
				geoAddressList = new SearchResults();
			}
			
			ChoiceDialog dlg = ChoiceDialog.newInstance(6);
			
			if(geoAddressList.hasMore()) {
				dlg.setExpandVisible(true);
			}
			
			Iterator iter = geoAddressList.getAddresses().iterator();
			while(iter.hasNext()) {
				Address addr = (Address)iter.next();
				String name = addr.getFeatureName();
				
				if(name != null && name.length() > 0) {
					name = String.format("%s - %s", name, AppUtil.formatAddress(addr));
					dlg.addOption(name);
				} else {
					dlg.addOption(AppUtil.formatAddress(addr));
				}
			}
			
			dlg.show(getFragmentManager(), "dlg_choose_addr");
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.showChooseAddrDlg");
		}
	}
	
}
