/*
 * Drives MapActivity under Robolectric from MainActivity's buttons through its dialogs, airports
 * list, popup menu and confirm button, then checks the pickup marker, the address fields and the
 * requests the server recorded. Most tests start with openMap then skipGps, because the map opens
 * with the locate dialog showing. Work the activity finishes later is waited on with await or
 * moved along with refresh and tick, so each assert follows one of those calls. The helpers are
 * grouped into what the user does and what the screen shows, and several are package-visible for
 * other tests. The Geocoder shadow keeps Android's own geocoder returning no addresses.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.RecentAddress;
import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** [F] Choosing the pickup on MapActivity, opened from MainActivity, against the dispatch and map stand-ins. */
@Config(shadows = MapPickupTest.EmptyGeocoder.class)
public class MapPickupTest extends AppTest {

	/** Android's Geocoder without results, as Robolectric's ShadowGeocoder answers by default; it also answers the
	 * by-name lookup that SDK 35 routes past ShadowGeocoder (which would otherwise wait 15 s for a service). */
	@Implements(Geocoder.class)
	public static class EmptyGeocoder {
		/**
		 * Reverse lookups get a new empty list for any coordinates; the max argument is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return new ArrayList<>();
		}

		/**
		 * The listener form is answered at once, on the calling thread, with an empty list, so a
		 * caller waiting for its callback is never left waiting.
		 */
		@Implementation
		protected void getFromLocationName(String name, int max, double south, double west, double north, double east,
				Geocoder.GeocodeListener listener) {
			listener.onGeocode(new ArrayList<>());
		}
	}

	// Jobs
	// **************************************************************************************************

	@Test
	public void locateMePutsPickupAtTheFixWithItsStreetAddress() throws Exception {
		MapActivity map = skipGps(openMap());
		click(map, R.id.imgNavIcon);
		// The locate dialog is already up after openMap; the fix below answers it.
		assertNotNull("asks to locate", dialog(map, "dlg_gps_fix"));
		fix(38.84492, -77.30632);
		// The address arrives later than the fix, so this polls until the pickup marker exists.
		await(() -> pickup(map) != null);

		// The request carries the raw fix latitude 38.84492, while the marker below must sit at
		// 38.8449 within 1e-6. The gap of 2e-5 is wider than that tolerance, so the marker follows
		// the returned address, not the fix.
		assertEquals(38.84492, Double.parseDouble(server.lastRequest("GetReverseGeocodeAddresses").get("lat")), 1e-5);
		assertEquals("10455 Armstrong St", pickup(map).getSnippet());
		assertEquals(38.8449, pickup(map).getPosition().latitude, 1e-6);
		assertEquals("10455 Armstrong St", text(map, R.id.lblAddress));
		assertEquals("Fairfax", text(map, R.id.txtCity));
		assertEquals("VA", text(map, R.id.txtState));
	}

	@Test
	public void typedAddressIsMappedOrChosenFromMatchesOrSaidNotFound() throws Exception {
		MapActivity map = skipGps(openMap());
		mapIt(map, "4110 Chain Bridge Rd", "Fairfax", "VA");
		// With a single match no chooser appears and the pickup moves straight to it.
		assertEquals("one exact match is taken at once", "4110 Chain Bridge Rd", pickup(map).getSnippet());
		// Lets the periodic update run so the next lookup starts from a settled map.
		refresh();

		mapIt(map, "Main St", "Fairfax", "VA");
		AlertDialog matches = dialog(map, "dlg_choose_addr");
		assertEquals(2, matches.getListView().getCount());
		assertEquals("10100 Main St - Fairfax, VA 22030", matches.getListView().getItemAtPosition(0));
		// The neutral button replaces the chooser, so the wait compares by reference until a
		// different dialog with the same tag is showing.
		matches.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		await(() -> dialog(map, "dlg_choose_addr") != matches && dialog(map, "dlg_choose_addr") != null);
		choose(dialog(map, "dlg_choose_addr"), 1);
		assertEquals("10500 Main St", pickup(map).getSnippet());
		assertEquals(-77.3125, pickup(map).getPosition().longitude, 1e-6);
		refresh();

		mapIt(map, "99 Nowhere Ln", "Fairfax", "VA");
		// A failed search shows the message and leaves the previous pickup, 10500 Main St, in
		// place.
		assertEquals(map.getString(R.string.dlg_msg_search_failed), message(map, "dlg_ok"));
		assertEquals("10500 Main St", pickup(map).getSnippet());

		// Built in memory to check that SearchResults hands back the address fields as they were
		// set.
		Address oneLine = new Address(Locale.US);		// Android's geocoding in one line, as MyLocation hands it on
		oneLine.setAddressLine(0, "10455 Armstrong St, Fairfax, VA");
		oneLine.setSubThoroughfare("10455");
		oneLine.setThoroughfare("Armstrong St");
		oneLine.setPostalCode("22030");
		oneLine.setLatitude(38.8449);
		SearchResults found = new SearchResults();
		found.setAddresses(Collections.singletonList(oneLine));
		assertEquals(38.8449, found.getAddresses().get(0).getLatitude(), 1e-6);
		assertEquals("22030", found.getAddresses().get(0).getPostalCode());
	}

	@Test
	public void placeSearchFindsPlacesNearThePickup() throws Exception {
		MapActivity map = pickupAt(7);		// Vienna/Fairfax-GMU Metro Station
		click(map, R.id.lblAddress);
		searchPlaces(map, "restaurant");
		// Only the first nine characters are compared, so the request's latitude must be written
		// with six decimals.
		assertEquals("38.877600", server.lastRequest("GetPlacesByName").get("lat").substring(0, 9));
		AlertDialog places = dialog(map, "dlg_choose_addr");
		assertEquals("Fairfax Diner - Fairfax, VA 22030", places.getListView().getItemAtPosition(0));
		assertEquals(2, places.getListView().getCount());
		choose(places, 0);
		assertEquals("10400 Main St", pickup(map).getSnippet());
		refresh();

		// An empty query goes to GetPlaces with a 500 radius instead of GetPlacesByName, and lists
		// at least five places.
		searchPlaces(map, "");
		assertEquals("500", server.lastRequest("GetPlaces").get("radius"));
		assertTrue(dialog(map, "dlg_choose_addr").getListView().getCount() >= 5);
		dialog(map, "dlg_choose_addr").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		searchPlaces(map, "bowling");
		// A query the server has no places for ends in the no-places message rather than an empty
		// chooser.
		assertEquals(map.getString(R.string.dlg_msg_no_places), message(map, "dlg_ok"));
	}

	@Test
	public void confirmedAddressIsOfferedAgainFromRecentAddresses() throws Exception {
		MapActivity map = pickupAt(1);		// Reagan Washington National Airport
		// Confirming stores the pickup among the recent addresses that the next map offers.
		click(map, R.id.btnMapConfirmOrder);

		MapActivity again = skipGps(openMap());
		menu(again, "Recent Address");
		AlertDialog recent = dialog(again, "dlg_choose_recent_addr");
		assertEquals(1, recent.getListView().getCount());
		assertEquals("2401 Smith Blvd, Arlington, VA", recent.getListView().getItemAtPosition(0));
		choose(recent, 0);
		assertEquals("2401 Smith Blvd", pickup(again).getSnippet());
		assertEquals(-77.0402, pickup(again).getPosition().longitude, 1e-6);

		click(again, R.id.btnMapConfirmOrder);		// confirmed again: the same entry, used once more
		ArrayList<RecentAddress> kept = new ArrayList<>();
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		db.populateRecentAddrList(kept);
		db.close();
		// After two confirmations of the same address only one row is kept.
		assertEquals(1, kept.size());
		assertEquals(1, kept.get(0).getUseCount());

		Address zipFirst = address("10455 Armstrong St", 38.8449, -77.3063);
		zipFirst.setAddressLine(1, "22030 Fairfax");		// the city line as many locales write it
		RecentAddress item = new RecentAddress(zipFirst);
		// The expected text drops the zip code from the second address line and keeps only the
		// city.
		assertEquals("10455 Armstrong St, Fairfax", item.toString());
		assertEquals(38.8449, item.toAddress().getLatitude(), 1e-6);
	}

	@Test
	public void airportsAndStationsComeFromTheLocationsList() throws Exception {
		MapActivity map = skipGps(openMap());
		click(map, R.id.imgAirportIcon);
		ListView list = (ListView) fragment(map, "dlg_airports_list").getDialog().findViewById(R.id.lvList);
		// The list holds eight entries; index 0 is Dulles, 1 is Reagan National and 7 the
		// Vienna/Fairfax-GMU Metro Station.
		assertEquals(8, list.getCount());
		assertEquals("Washington Dulles International Airport (IAD)", list.getItemAtPosition(0));
		listChoice(map, 0);
		assertEquals("1 Saarinen Circle", pickup(map).getSnippet());
		assertEquals(38.9531, pickup(map).getPosition().latitude, 1e-6);
		// Choosing a place sends its zip code, here 20166, to GetSiteAndFleet.
		assertEquals("20166", server.lastRequest("GetSiteAndFleet").get("zip"));
	}

	@Test
	public void locationCodeIsLookedUpOrSaidNotFound() throws Exception {
		MapActivity map = skipGps(openMap());
		// The menu has no Location Code item until a fleet is known, so a station is picked first.
		assertFalse("no code before the fleet is known", menuTitles(map).contains("Location Code"));
		listChoice(map, 7);
		refresh();
		enterLocationCode(map, "fom");
		// The lookup is sent with the fleet id "Y" learned from that station's service check.
		assertEquals("Y", server.lastRequest("GetLocationInfo").get("fleetID"));
		assertEquals("11750 Fair Oaks", pickup(map).getSnippet());
		assertEquals(-77.359, pickup(map).getPosition().longitude, 1e-6);

		// An unknown code shows the not-found message and keeps the previous pickup.
		enterLocationCode(map, "XYZ");
		assertEquals(map.getString(R.string.dlg_msg_loc_not_found), message(map, "dlg_ok"));
		assertEquals("11750 Fair Oaks", pickup(map).getSnippet());
	}

	@Test
	public void serviceCheckKeepsSiteServerAndFleetOrSaysThereIsNone() throws Exception {
		MapActivity map = skipGps(openMap());
		mapIt(map, "10100 Main St", "Fairfax", "VA");
		// A served address stores the site, the server address and the fleet id in mapData.
		assertEquals("FFX", map.mapData.getSite());
		assertEquals(server.address(), map.mapData.getServerIp());
		assertEquals("Y", map.mapData.getFleetId());
		assertEquals("Fairfax Yellow Cab", fleet("Y").getFleetName());
		refresh();

		mapIt(map, "3300 Gallows Rd", "Falls Church", "VA");		// the site has no default fleet
		// With no default fleet the app asks GetSiteFleet for the site's fleets; the fleet id
		// stays "Y" and fleet "B" is kept in the database too.
		assertEquals("FFX", server.lastRequest("GetSiteFleet").get("site"));
		assertEquals("Y", map.mapData.getFleetId());
		assertEquals("Fairfax Blue Top Cab", fleet("B").getFleetName());
		refresh();

		mapIt(map, "1600 Pennsylvania Ave NW", "Washington", "DC");
		// Outside any site the site is empty and no service dialog opens; confirming then shows
		// the no-site message and starts nothing.
		assertEquals("", map.mapData.getSite());
		assertNull(fragment(map, "dlg_check_service"));
		click(map, R.id.btnMapConfirmOrder);
		assertEquals(map.getString(R.string.dlg_msg_no_site), message(map, "dlg_ok"));
		assertNull(shadowOf(map).peekNextStartedActivity());
	}

	@Test
	public void nearbyCabsAreShownWithTheNearestEtaAndRefreshed() throws Exception {
		MapActivity map = skipGps(openMap());
		listChoice(map, 7);
		// The service dialog stays open until the first refresh brings the cab answer.
		assertNotNull(fragment(map, "dlg_check_service"));
		refresh();
		assertEquals("Y", server.lastRequest("AvailVehForLoc").get("fleetId"));
		List<Marker> cabs = cabs(map);
		assertFalse(cabs.isEmpty());
		assertNull("service dialog closed", fragment(map, "dlg_check_service"));
		assertTrue(text(map, R.id.lblExtraInfo).matches("ETA: \\d+ minutes?"));

		// Cab lookups are spaced by serviceCheckTime: 20 s of looper time sends none, but moving
		// that time back 30000 ms lets the next refresh send exactly one more.
		int asked = server.requestCount("AvailVehForLoc");
		tick(20);
		assertEquals("not before 30 s", asked, server.requestCount("AvailVehForLoc"));
		map.serviceCheckTime -= 30000;		// 30 s pass on the app's clock (System.currentTimeMillis, not the looper's)
		refresh();
		assertEquals(asked + 1, server.requestCount("AvailVehForLoc"));
		// The refresh replaces the cab markers rather than adding to them: the count is the same
		// and the old first marker is removed.
		assertEquals(cabs.size(), cabs(map).size());
		assertTrue(cabs.get(0).isRemoved());

		listChoice(map, 1);		// no cab within reach of Reagan National
		refresh();
		// Two refreshes: the first answers the service check for the new place, the second the cab
		// lookup that finds none.
		refresh();
		assertTrue(cabs(map).isEmpty());
		assertEquals(map.getString(R.string.dlg_msg_no_cars), message(map, "dlg_ok"));
	}

	@Test
	public void confirmHandsPickupToBookingAndChangedStopsBack() throws Exception {
		MapActivity map = pickupAt(7);
		click(map, R.id.btnMapConfirmOrder);
		Activity book = next(map);
		assertEquals(BookTripActivity.class, book.getClass());
		assertEquals("9550 Saintsbury Dr", rowText(book, R.id.liBookTripPickup));

		MapActivity pickupMap = (MapActivity) fromRow(book, R.id.liBookTripPickup);
		assertEquals(map.getString(R.string.btn_set_pickup), text(pickupMap, R.id.btnMapConfirmOrder));
		listChoice(pickupMap, 0);
		refresh();
		click(pickupMap, R.id.btnMapConfirmOrder);
		backTo(book, pickupMap);
		assertEquals("1 Saarinen Circle", rowText(book, R.id.liBookTripPickup));

		MapActivity dropMap = (MapActivity) fromRow(book, R.id.liBookTripDestination);
		assertEquals(map.getString(R.string.btn_set_destination), text(dropMap, R.id.btnMapConfirmOrder));
		assertEquals("Dulles", text(dropMap, R.id.txtCity));
		((TextView) dropMap.findViewById(R.id.txtAddress)).setText("4400 University Dr");
		((TextView) dropMap.findViewById(R.id.txtCity)).setText("Fairfax");
		click(dropMap, R.id.btnMapConfirmOrder);		// maps the typed address first
		await(() -> marker(dropMap, R.string.lbl_map_drop_addr) != null);
		click(dropMap, R.id.btnMapConfirmOrder);
		backTo(book, dropMap);
		assertEquals("4400 University Dr", rowText(book, R.id.liBookTripDestination));
		assertEquals("1 Saarinen Circle", rowText(book, R.id.liBookTripPickup));
	}

	// Branches
	// **************************************************************************************************

	@Test
	public void scheduledRideChecksServiceButNotCabsAndCarriesItsTime() throws Exception {
		Activity main = launch(MainActivity.class);
		click(main, R.id.btnGetMeLater);
		// Accepting the date dialog opens the map with pickupDate set, and the extra-info line
		// shows that date rather than an ETA.
		dialog(main, "dlg_date_time").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		MapActivity map = (MapActivity) next(main);
		assertNotNull(map.pickupDate);
		assertEquals(AppUtil.formatPickupDate(map.pickupDate), text(map, R.id.lblExtraInfo));

		int cabLookups = server.requestCount("AvailVehForLoc");
		skipGps(map);
		listChoice(map, 7);
		assertNull("service dialog closed by the check", fragment(map, "dlg_check_service"));
		assertEquals("Y", map.mapData.getFleetId());
		// Forty seconds pass, more than the 30 s spacing, yet no cab lookup is sent for a
		// scheduled ride.
		tick(40);
		assertEquals(cabLookups, server.requestCount("AvailVehForLoc"));
		assertEquals(AppUtil.formatPickupDate(map.pickupDate), text(map, R.id.lblExtraInfo));

		click(map, R.id.btnMapConfirmOrder);
		Intent booking = shadowOf(map).peekNextStartedActivity();
		// The booking intent carries the same date under the "com.norrador.taxiapp.date" extra.
		assertEquals(map.pickupDate, booking.getSerializableExtra("com.norrador.taxiapp.date"));
	}

	// Helpers: what the user does
	// **************************************************************************************************

	/** MainActivity's "Get a Cab Now": MapActivity opens and asks to locate the device. */
	static MapActivity openMap() throws Exception {
		// The map is the activity that the Get a Cab Now button starts.
		Activity main = launch(MainActivity.class);
		click(main, R.id.btnGetMeNow);
		return (MapActivity) next(main);
	}

	/** "Get a Cab Now" with the pickup chosen from the airports and stations list, once the map has updated. */
	static MapActivity pickupAt(int station) throws Exception {
		MapActivity map = skipGps(openMap());
		// The station index refers to the airports list; refresh lets the service check that the
		// choice starts settle.
		listChoice(map, station);
		refresh();
		return map;
	}

	/** Cancels the locate dialog, as a user who wants to give the pickup another way. */
	static MapActivity skipGps(MapActivity map) {
		// The locate dialog has to be showing here.
		dialog(map, "dlg_gps_fix").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		return map;
	}

	/**
	 * Opens the address form from the address label, fills street, city and state, submits, and
	 * waits until the dlg_map_it fragment is gone.
	 */
	static void mapIt(MapActivity map, String street, String city, String state) {
		click(map, R.id.lblAddress);
		((TextView) map.findViewById(R.id.txtAddress)).setText(street);
		((TextView) map.findViewById(R.id.txtCity)).setText(city);
		((TextView) map.findViewById(R.id.txtState)).setText(state);
		click(map, R.id.btnMapAddress);
		await(() -> fragment(map, "dlg_map_it") == null);
	}

	private static void searchPlaces(MapActivity map, String text) {
		((TextView) map.findViewById(R.id.txtSearchPlaces)).setText(text);
		click(map, R.id.btnMapSearchPlaces);
	}

	private static void enterLocationCode(MapActivity map, String code) {
		menu(map, "Location Code");
		AlertDialog input = dialog(map, "dlg_loc_code");
		((TextView) input.findViewById(R.id.txtDlgInput)).setText(code);
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The airports and stations list (ListDialog) from the airport button: picks one. */
	static void listChoice(MapActivity map, int index) {
		click(map, R.id.imgAirportIcon);
		AlertDialog dlg = (AlertDialog) fragment(map, "dlg_airports_list").getDialog();
		// Selecting the row alone is not enough; the positive button commits the choice.
		shadowOf((ListView) dlg.findViewById(R.id.lvList)).performItemClick(index);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static void choose(AlertDialog dlg, int index) {
		// The item is selected first and then committed with the positive button.
		shadowOf(dlg).clickOnItem(index);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static List<String> menuTitles(MapActivity map) {
		// Opening the menu builds a new popup, so its titles are read from the latest popup.
		click(map, R.id.imgBtnMenu);
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	static void menu(MapActivity map, String title) {
		// The menu is opened again to find the index, then the popup's own click listener is
		// called with that item, as a tap would.
		int index = menuTitles(map).indexOf(title);
		assertTrue("no menu item " + title, index >= 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(index));
		settle();
	}

	/** A booking row of BookTripActivity is touched; returns the map it opens. */
	static Activity fromRow(Activity book, int row) throws Exception {
		// A row is touched like a finger would touch it, and the activity it starts is opened and
		// returned.
		touch(book.findViewById(row));
		return open(book);
	}

	/** The finished map's result goes back to the activity that started it, which resumes, as Android does. */
	static void backTo(Activity parent, Activity finished) {
		assertTrue(finished.isFinishing());
		// The result is delivered for an intent naming the finished activity's class, followed by
		// a resume, the same order Android uses.
		Intent request = new Intent(parent, finished.getClass());
		shadowOf(parent).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(parent);
		settle();
	}

	/** The map's periodic update (every 2 s) runs and what it starts settles. */
	static void refresh() {
		// Two seconds is one period of the map's update.
		tick(2);
	}

	// Helpers: what the screen shows
	// **************************************************************************************************

	static List<Marker> markers(MapActivity map) {
		// Markers are read from the map inside the MapFragment with id R.id.map.
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
	}

	static Marker marker(MapActivity map, int titleId) {
		// The first marker whose title equals the string resource wins; null if there is none.
		for (Marker m : markers(map))
			if (m.getTitle().equals(map.getString(titleId)))
				return m;
		return null;
	}

	private static Marker pickup(MapActivity map) {
		return marker(map, R.string.lbl_map_pickup_addr);
	}

	private static List<Marker> cabs(MapActivity map) {
		List<Marker> cabs = new ArrayList<>();
		for (Marker m : markers(map))
			if (m.getTitle().matches("\\d+ - .*"))
				cabs.add(m);
		return cabs;
	}

	static String rowText(Activity book, int row) {
		return text(book.findViewById(row), R.id.txtBookTripVal);
	}

	private static FleetData fleet(String fleetId) {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		FleetData fleet = db.getFleetData(fleetId);
		db.close();
		// Fails when the fleet was not kept, so callers can use the result directly.
		assertNotNull("fleet " + fleetId + " not kept", fleet);
		return fleet;
	}
}
