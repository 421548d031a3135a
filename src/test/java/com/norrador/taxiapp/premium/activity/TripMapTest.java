/*
 * Robolectric tests of MapActivity in trip mode, reached by tapping a ride in My Rides. Helpers
 * here are shared: TripDetailsTest opens a trip's map through tripMap(). The tests check the
 * pickup, drop-off and cab markers, the driver's name, photo, message and call features, the Track
 * Me / Track Cab switch tied to LocationTracker's connection, and cancelling. poll() moves the
 * trip's last poll time back past the map's interval so the next ticks request the status. age()
 * edits each cab marker's private update time through reflection.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norrador.taxiapp.premium.activity.MapPickupTest.marker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.MapMarker;
import com.norrador.taxiapp.premium.database.LocationTracker;

import org.junit.Test;

import java.lang.reflect.Field;

/** [H] A booked trip on MapActivity in trip mode, opened from My Rides: pickup, cab, tracking, the driver, cancel. */
public class TripMapTest extends AppTest {

	@Test
	public void mapShowsPickupAndCabAndTracksMeOrTheCab() throws Exception {
		int trip = book(null);
		MapActivity map = tripMap(trip);
		assertEquals("Cab assigned", text(map, R.id.lblTripStatus));
		assertEquals("10455 Armstrong St", marker(map, R.string.lbl_map_pickup_addr).getSnippet());
		assertEquals("4400 University Dr", marker(map, R.string.lbl_map_drop_addr).getSnippet());
		// The cab marker's snippet holds its ETA, and its position is the cab location the server
		// reports.
		assertEquals("1 min", cab(map).getSnippet());		// its ETA
		assertEquals(38.848, cab(map).getPosition().latitude, 1e-6);
		assertEquals("Alan Brooks", text(map, R.id.lblDriverName));
		assertEquals("201", text(map, R.id.lblCarNbr));
		assertEquals(View.VISIBLE, map.findViewById(R.id.btnMapConfirmOrder).getVisibility());

		// Once the passenger is picked up, the pickup marker and the cancel button go away and the
		// tracking choice appears.
		server.setTripStatus(trip, "Passenger picked up");
		poll(map);
		assertEquals("Trip in progress", text(map, R.id.lblTripStatus));
		assertNull(marker(map, R.string.lbl_map_pickup_addr));
		assertEquals(View.GONE, map.findViewById(R.id.btnMapConfirmOrder).getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.layoutTrackMeCab).getVisibility());

		// "Track Me" (chosen at first): the cab is where the phone is, once its marker is 5 s old
		assertTrue(LocationTracker.getInstance().isConnected());
		// The markers are aged first, because the cab follows the phone only once its marker is 5
		// s old.
		age(map, 5);
		fix(38.8400, -77.3100);
		assertEquals(38.84, cab(map).getPosition().latitude, 1e-6);
		// In Track Me mode, a status poll with the cab's own position leaves the marker where the
		// phone put it.
		poll(map);
		assertEquals("the cab's own report does not move it", 38.84, cab(map).getPosition().latitude, 1e-6);

		// Track Cab disconnects the tracker and puts the cab back at its reported 38.848. Track Me
		// connects it again.
		click(map, R.id.btnMapTrackCab);
		assertFalse(LocationTracker.getInstance().isConnected());
		assertEquals(38.848, cab(map).getPosition().latitude, 1e-6);
		click(map, R.id.btnMapTrackMe);
		assertTrue(LocationTracker.getInstance().isConnected());
	}

	@Test
	public void driverPhotoMessageAndCallRequest() throws Exception {
		int trip = book(null);
		MapActivity map = tripMap(trip);
		// The picture URL is asked for by trip number. The stored URL ends with the car number
		// 201, and the photo loaded is 48 px wide.
		assertEquals(String.valueOf(trip), server.lastRequest("GetDriverPicURL").get("tripNbr"));
		assertTrue(stored(trip).getDriverPicture().endsWith("/DriverPicture?vehNbr=201"));
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) map.findViewById(R.id.imgDriverPic)).getDrawable();
		assertEquals(48, photo.getBitmap().getWidth());

		click(map, R.id.imgMsgIcon);
		AlertDialog input = dialog(map, "dlg_msg_to_drv");
		((TextView) input.findViewById(R.id.txtDlgInput)).setText("I am at the side door");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The server stores the text with a "(Passenger Message): " prefix.
		assertEquals("[(Passenger Message): I am at the side door]", server.trip(trip).messages.toString());
		assertEquals(map.getString(R.string.dlg_msg_message_sent), message(map, "dlg_ok"));
		press(map, "dlg_ok", DialogInterface.BUTTON_POSITIVE);

		click(map, R.id.imgPhoneIcon);
		press(map, "dlg_call_driver", DialogInterface.BUTTON_POSITIVE);
		// The latest call request names the car and its fleet.
		assertEquals("{vehNbr=201, fleetId=Y}", server.callRequests().get(server.callRequests().size() - 1).toString());
		assertEquals(map.getString(R.string.dlg_msg_call_driver_success), message(map, "dlg_ok"));
	}

	@Test
	public void cancelOnTheMapOrWhatTheFleetRefuses() throws Exception {
		int trip = book(null);
		MapActivity map = tripMap(trip);
		// In trip mode this button cancels the trip after dlg_cancel is confirmed, and then it is
		// hidden.
		click(map, R.id.btnMapConfirmOrder);
		press(map, "dlg_cancel", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Trip canceled", server.trip(trip).status);
		assertEquals("Cancel pending...", text(map, R.id.lblTripStatus));
		assertEquals(View.GONE, map.findViewById(R.id.btnMapConfirmOrder).getVisibility());

		// the fleet has dropped the trip (no show) before the app heard of it: no message, no cancel
		trip = book(null);
		map = tripMap(trip);
		server.setTripStatus(trip, "Passenger No Show");
		click(map, R.id.imgMsgIcon);
		AlertDialog input = dialog(map, "dlg_msg_to_drv");
		((TextView) input.findViewById(R.id.txtDlgInput)).setText("Coming");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(map.getString(R.string.dlg_msg_message_not_sent), message(map, "dlg_ok"));
		press(map, "dlg_ok", DialogInterface.BUTTON_POSITIVE);
		click(map, R.id.btnMapConfirmOrder);
		press(map, "dlg_cancel", DialogInterface.BUTTON_POSITIVE);
		assertEquals("This trip can no longer be canceled (Passenger No Show).", message(map, "dlg_cancel_failed"));
		assertEquals("Cab assigned", text(map, R.id.lblTripStatus));
	}

	/** The trip's map from My Rides, after its first status. */
	static MapActivity tripMap(int trip) throws Exception {
		MapActivity map = (MapActivity) MyRidesTest.tapRide(MyRidesTest.myRides(), trip);
		// One tick so the map has the trip's first status.
		tick(1);
		return map;
	}

	/** The map's periodic update asks for the trip's status (6 s pass on the app's clock since the last). */
	static void poll(MapActivity map) {
		// 6001 ms is one millisecond past the 6 s interval, so the next tick polls.
		map.trip.setLastPollTime(map.trip.getLastPollTime() - 6001);
		tick(2);
	}

	/** The map's cab markers age by the given seconds (MapMarker times its updates on the real clock). */
	private static void age(MapActivity map, int seconds) throws Exception {
		// lastUpdated is private and stamped on the real clock, so reflection moves it back.
		// seconds * 1000L is done in long arithmetic.
		Field updated = MapMarker.class.getDeclaredField("lastUpdated");
		updated.setAccessible(true);
		for (Object marker : map.cabMarkers)
			updated.setLong(marker, updated.getLong(marker) - seconds * 1000L);
	}

	private static Marker cab(MapActivity map) {
		// The cab marker is the one titled with the car number "201". The method returns null when
		// no such marker is shown.
		for (Marker marker : MapPickupTest.markers(map))
			if (marker.getTitle().equals("201"))
				return marker;
		return null;
	}
}
