/*
 * Robolectric tests of the trip details screen (TripDetailsActivity), opened by tapping a ride in
 * My Rides and run against the test server the AppTest helpers drive. Each test books a trip and
 * opens its details with details(). It then reads views, presses dialogs found by fragment tag,
 * and checks server request counts and the trip row stored on the phone. poll() moves the trip's
 * last poll time back past the update interval and ticks the app's clock, so the screen's periodic
 * status request runs and any change made on the server shows up.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.norrador.taxiapp.premium.activity.MyRidesTest.inHours;
import static com.norrador.taxiapp.premium.activity.MyRidesTest.myRides;
import static com.norrador.taxiapp.premium.activity.MyRidesTest.tapRide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.dialogs.RateDriverDialog;
import com.norrador.taxiapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Map;

/** [H] A trip's details (TripDetailsActivity) from My Rides: status, new number, cancel, delete, fleet info, rating. */
public class TripDetailsTest extends AppTest {

	@Test
	public void detailsShowTheTripAndFollowItToANewNumber() throws Exception {
		// A trip for a time given by inHours(3). Its details show the stored fields, the server's
		// status and the server's fare estimate.
		int trip = book(inHours(3));
		TripDetailsActivity details = details(trip);
		assertEquals(AppUtil.formatConfirmation(trip), text(details, R.id.txtDetailTripNbr));
		assertEquals("10455 Armstrong St, Fairfax, VA 22030", text(details, R.id.txtDetailPickup));
		assertEquals(AppUtil.formatDateTime(stored(trip).getPickupTime()), text(details, R.id.txtDetailWhen));
		assertEquals("Side door", text(details, R.id.txtDetailNotes));
		assertEquals("Trip booked", text(details, R.id.txtDetailStatus));
		assertEquals(AppUtil.formatCurrency(server.trip(trip).estimate), text(details, R.id.txtDetailFare));

		// The server gives the trip a new number. After a poll, the screen shows the new number,
		// and the latest status request already asks for the new one. On the phone the new number
		// is stored as booked and the old one as canceled.
		int moved = server.moveTrip(trip);
		poll(details);
		assertEquals(AppUtil.formatConfirmation(moved), text(details, R.id.txtDetailTripNbr));
		assertEquals(String.valueOf(moved), server.lastRequest("GetTripStatus").get("confirmationNumber"));
		assertEquals("Trip booked", stored(moved).getStatus());
		assertEquals("Trip canceled", stored(trip).getStatus());
	}

	@Test
	public void activeRideIsCancelledAfterAskingAndPreviousOneDeleted() throws Exception {
		int trip = book(inHours(3));
		TripDetailsActivity details = details(trip);
		// On a booked trip the same button first offers dlg_cancel. Pressing its negative button
		// leaves the trip booked on the server.
		click(details, R.id.btnDeleteRide);
		press(details, "dlg_cancel", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Trip booked", server.trip(trip).status);

		click(details, R.id.btnDeleteRide);
		// Confirming cancels the trip on the server. The screen shows "Cancel pending..." until
		// the next poll brings "Trip canceled", and the button is relabelled for deleting.
		press(details, "dlg_cancel", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Trip canceled", server.trip(trip).status);
		assertEquals("Cancel pending...", text(details, R.id.txtDetailStatus));
		assertEquals(details.getString(R.string.btn_delete_ride), text(details, R.id.btnDeleteRide));
		poll(details);
		assertEquals("Trip canceled", text(details, R.id.txtDetailStatus));

		// On a canceled trip the button opens dlg_delete instead. Confirming finishes the screen,
		// removes the stored row, and leaves My Rides with its empty label shown.
		click(details, R.id.btnDeleteRide);
		press(details, "dlg_delete", DialogInterface.BUTTON_POSITIVE);
		assertTrue(details.isFinishing());
		assertNull(stored(trip));
		assertEquals(View.VISIBLE, myRides().findViewById(R.id.lblNoRides).getVisibility());

		// a ride under way (its details from the map's menu) can be neither cancelled nor deleted
		trip = book(null);
		server.setTripStatus(trip, "Passenger picked up");
		MapActivity map = TripMapTest.tripMap(trip);
		MapPickupTest.menu(map, "Trip Details");
		// open(map) is the details activity the map's menu started.
		assertEquals(View.GONE, open(map).findViewById(R.id.btnDeleteRide).getVisibility());
	}

	@Test
	public void fleetInfoFromTheServerThenFromTheDatabase() throws Exception {
		int trip = book(inHours(3));
		TripDetailsActivity details = (TripDetailsActivity) tapRide(myRides(), trip);
		// The count is taken before the click, so the check below proves the first click made
		// exactly one GetFleetInfo request, for fleet "Y".
		int asked = server.requestCount("GetFleetInfo");
		click(details, R.id.btnFleetInfo);		// before the details knew the fleet
		Activity info = open(details);
		assertEquals(asked + 1, server.requestCount("GetFleetInfo"));
		assertEquals("Y", server.lastRequest("GetFleetInfo").get("fleetId"));
		// The progress dialog is gone once the fleet has loaded.
		assertNull(fragment(info, "dlg_progress"));
		assertEquals("Fairfax Yellow Cab", text(info, R.id.txtFleetName));
		assertEquals("703-555-0100", text(info, R.id.txtFleetPhone));
		assertEquals("http://fairfaxyellow.example", text(info, R.id.txtFleetURL));
		assertTrue(text(info, R.id.txtFleetDesc).startsWith("Yellow cabs serving Fairfax County"));

		// Back on the details after the info screen. The second click shows the same fleet with no
		// new GetFleetInfo request.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(details);
		click(details, R.id.btnFleetInfo);
		assertEquals("Fairfax Yellow Cab", text(open(details), R.id.txtFleetName));
		assertEquals(asked + 1, server.requestCount("GetFleetInfo"));
	}

	@Test
	public void completedRideIsRatedOnceWithStarsAndComment() throws Exception {
		int trip = book(null);
		server.setTripStatus(trip, "Trip complete");
		TripDetailsActivity details = details(trip);
		assertEquals("Trip complete", text(details, R.id.txtDetailStatus));
		// A completed trip labels its fare as paid.
		assertEquals(details.getString(R.string.lbl_paid), text(details, R.id.lblTripFare));

		// Counted now, so the check after the no-stars OK proves that OK sends no CancelTrip.
		int cancels = server.requestCount("CancelTrip");
		// Back on a completed, unrated trip opens the rating dialog instead of leaving at once.
		details.onBackPressed();
		RateDriverDialog rate = (RateDriverDialog) fragment(details, "dlg_rate_driver");
		// Sending with zero stars is refused with dlg_no_stars, and the rating dialog stays open.
		rate.getDialog().findViewById(R.id.btnDlgSendRating).performClick();		// no stars
		assertEquals("Please specify a driver rating.", message(details, "dlg_no_stars"));
		press(details, "dlg_no_stars", DialogInterface.BUTTON_POSITIVE);
		assertNull("its OK cancels nothing", fragment(details, "dlg_cancel_failed"));
		assertEquals(cancels, server.requestCount("CancelTrip"));
		rate.getDialog().findViewById(R.id.btnRatingComment).performClick();
		settle();
		// The comment is typed with a trailing space, and it is sent trimmed: "Smooth ride ".
		AlertDialog comment = dialog(details, "dlg_enter_comment");
		((TextView) comment.findViewById(R.id.txtDlgInput)).setText("Smooth ride ");
		comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		((RatingBar) rate.getDialog().findViewById(R.id.ratingDriver)).setRating(4);
		rate.getDialog().findViewById(R.id.btnDlgSendRating).performClick();
		settle();
		// the rating waits for a fix of the phone (MyLocation's LocationRatingThread) and is sent with it
		fix(38.8318, -77.3117);
		// Sending runs after the location fix arrives, so the test waits until the server has
		// recorded a rating.
		await(() -> server.trip(trip).rating != 0);
		Map<String, String> sent = server.lastRequest("RateDriver");
		// Four stars, the trimmed comment, and the fix's latitude written with six decimals:
		// 38.8318 becomes "38.831800".
		assertEquals("4|Smooth ride|38.831800", sent.get("rating") + "|" + sent.get("comments") + "|" + sent.get("lat"));
		assertTrue(details.isFinishing());
		assertEquals(4, stored(trip).getDriverRating());

		// Reopened after rating: polling still reaches the server, but back now leaves without
		// asking again.
		details = details(trip);
		int polls = server.requestCount("GetTripStatus");
		poll(details);
		assertEquals("the service is still reached", polls + 1, server.requestCount("GetTripStatus"));
		details.onBackPressed();
		assertNull(fragment(details, "dlg_rate_driver"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void ratingCancelledIsNeitherSentNorAskedAgain() throws Exception {
		// The earlier RateDriver count, so the check below counts only requests made by this test.
		int trip = book(null), rated = server.requestCount("RateDriver");
		server.setTripStatus(trip, "Trip complete");
		TripDetailsActivity details = details(trip);
		details.onBackPressed();
		// Cancelling the rating dialog finishes the screen, sends nothing and leaves the stored
		// rating at 0.
		fragment(details, "dlg_rate_driver").getDialog().findViewById(R.id.btnDlgCancel).performClick();
		settle();
		assertTrue(details.isFinishing());
		assertEquals(0, stored(trip).getDriverRating());
		assertEquals(0, server.requestCount("RateDriver") - rated);
		// Reopened, back no longer offers the dialog, though the stored rating is still 0.
		details = details(trip);
		details.onBackPressed();
		assertNull(fragment(details, "dlg_rate_driver"));
	}

	/** The trip's details from My Rides, once My Rides has its status. */
	private static TripDetailsActivity details(int trip) throws Exception {
		TripListActivity rides = myRides();
		// One tick lets My Rides get the trip's status before the tap.
		tick(1);
		TripDetailsActivity details = (TripDetailsActivity) tapRide(rides, trip);
		// One more tick lets the details screen make its first update.
		tick(1);
		return details;
	}

	/** The details' periodic update asks for the trip's status (30 s pass on the app's clock since the last). */
	private static void poll(TripDetailsActivity details) {
		// One millisecond beyond 30 s, so the next tick finds the interval has passed.
		details.trip.setLastPollTime(details.trip.getLastPollTime() - 30001);
		tick(2);
	}
}
