/*
 * Drives WSHelper's single shared instance against the `server` field inherited from AppTest,
 * parsing every raw reply with WebResponse and the app's own data parsers. One test follows a trip
 * through its life: it looks up the site and fleet, reserves the trip, polls its status, cancels
 * it and polls again. Each step needs values from an earlier reply, so the order is fixed: the
 * trip number comes from the reservation, and the server IP comes from the site lookup. The other
 * test sends site lookups from two threads at once.
 */
package com.norrador.taxiapp.premium.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.BookTripData;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.TripData;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.data.WsGenericResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** A trip booked through WSHelper is reported by its status and cancelled, read with the app's own parsers. */
public class WSHelperTest extends AppTest {

	@Test
	public void bookedTripIsReportedThenCancelled() throws Exception {
		WSHelper ws = WSHelper.getInstance();

		// the pickup's site, server and fleet, as BookTripWebServiceTask (find fleet) reads them
		WebResponse wr = WebResponse.parse(ws.getSiteAndFleet("22030"));
		assertEquals(200, wr.getStatus());
		// Site, ServerIP and the nested Fleet object in this JSON are copied onto the booking,
		// because the reservation and every later call rely on them.
		JSONObject site = new JSONObject(wr.getData());

		// the booking as BookTripActivity fills it (initTripInfo, setLocationInfo, the reserve task)
		BookTripData booking = new BookTripData("Ann Lee", "7035550123");
		booking.setPickupAddress(address("10455 Armstrong St", 38.8449, -77.3063));
		booking.setFleetId(FleetData.parseData(site.getJSONObject("Fleet")).getFleetId());
		booking.setSite(site.getString("Site"));
		booking.setServerIp(site.getString("ServerIP"));
		booking.setChargeNumber(null);
		booking.setCouponId(0);
		booking.setRemarks("");
		booking.setPromoCode("");
		booking.setPickupLocation("");
		wr = WebResponse.parse(ws.getReservation(booking, false, RuntimeEnvironment.getApplication()));
		assertEquals(200, wr.getStatus());
		booking.setReservation(wr.getData());
		TripData reserved = booking.getReservation();
		assertTrue(reserved.getErrorMessage(), reserved.isSuccess());
		int number = reserved.getConfirmationNumber();
		assertTrue(reserved.getConfirmationMessage().contains("Confirmation #: " + number));
		// The server's record of what it received is joined into one string, so a failed assertion
		// shows all five fields together.
		Map<String, Object> sent = server.trip(number).booking;
		assertEquals("Fairfax|VA|22030|Ann|Lee", sent.get("PkupCity") + "|" + sent.get("PkupState") + "|"
				+ sent.get("PkupZip") + "|" + sent.get("FirstName") + "|" + sent.get("LastName"));

		// the trip as saveTrip keeps it, polled as TripListTask polls it
		OldTripData trip = new OldTripData();
		trip.setTripNumber(number);
		trip.setFleetId(booking.getFleetId());
		trip.setServerIp(booking.getServerIp());
		// The trip starts with only its number, fleet and server IP; updateFrom fills in the rest
		// from the polled status.
		trip.updateFrom(status(ws, trip));
		assertEquals("Y", trip.getFleetId());
		assertTrue(trip.getStatus(), trip.isActive() && trip.isCancelable());

		// cancelled as TripDetailsServiceTask cancels it; the status then reads canceled, a second cancel is refused
		WsGenericResponse cancel = cancel(ws, trip);
		assertTrue(cancel.getErrorMessage(), cancel.isSuccess());
		trip.updateFrom(status(ws, trip));
		assertTrue(trip.getStatus(), trip.isCanceled());
		assertFalse(trip.isActive() || trip.isCancelable());
		// The refused second cancel still returns a 200 status, so the refusal is only visible in
		// the parsed body's isSuccess.
		assertFalse(cancel(ws, trip).isSuccess());
	}

	@Test
	public void requestsAtOnceAreAllAnswered() throws Exception {
		// the app's background tasks share the one client
		ExecutorService two = Executors.newFixedThreadPool(2);
		List<Future<String>> replies = new ArrayList<>();
		for (int i = 0; i < 20; i++)
			replies.add(two.submit(() -> WSHelper.getInstance().getSiteAndFleet("22030")));
		for (Future<String> reply : replies)
			assertEquals(200, WebResponse.parse(reply.get()).getStatus());
		two.shutdown();
	}

	/**
	 * Asserts a 200 status before parsing, so a transport failure shows up here rather than as a
	 * parse error in the caller.
	 */
	private static TripStatusData status(WSHelper ws, OldTripData trip) {
		WebResponse wr = WebResponse.parse(ws.getTripStatus(trip.getTripNumber(), trip.getServerIp()));
		assertEquals(200, wr.getStatus());
		return TripStatusData.parse(wr.getData());
	}

	private static WsGenericResponse cancel(WSHelper ws, OldTripData trip) {
		WebResponse wr = WebResponse.parse(ws.cancelTrip(trip.getTripNumber(), trip.getServerIp()));
		assertEquals(200, wr.getStatus());
		return WsGenericResponse.parse(wr.getData());
	}
}
