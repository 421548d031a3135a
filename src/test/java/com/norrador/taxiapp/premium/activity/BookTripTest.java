/*
 * Books rides through BookTripActivity's UI and checks three results: the requests the dispatch
 * server received (lastData, lastRequest), the dialogs and toasts shown, and the trips written to
 * the app's database. Helpers reach the booking screen from a MapActivity pickup, fill each
 * booking row through its input dialog and press Request Ride. The static rides field is set by
 * repeat() and read by a test that resumes My Rides after the repeated booking finishes. Because
 * the server is static and shared, checks compare trip numbers and request counts with values read
 * earlier rather than with fixed totals.
 */
package com.norrador.taxiapp.premium.activity;

import static com.norrador.taxiapp.premium.activity.MapPickupTest.*;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.gcm.GcmHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** [G] Booking a ride on BookTripActivity, reached by MapActivity's Confirm, against the dispatch stand-in.
 * This build offers neither car types nor a payment choice on the booking screen (AppUtil.isFleetSelectMode,
 * merchantEnabled); the fleet is the pickup's (zip 22039: P, whose bookings ask a question; 22043: B, no cars). */
@Config(shadows = MapPickupTest.EmptyGeocoder.class)
public class BookTripTest extends AppTest {

	/** The year of the rides booked for later: 4 March of next year, always ahead of the clock. */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 1;

	// Jobs
	// **************************************************************************************************

	@Test
	public void detailsAreShownAndSetAndGoWithTheBooking() throws Exception {
		// The profile is saved first, so the name and phone rows of the booking screen open
		// prefilled from it.
		ProfileActivity profile = launch(ProfileActivity.class);		// the drawer's Profile
		((TextView) profile.findViewById(R.id.txtFirstName)).setText("Jane");
		((TextView) profile.findViewById(R.id.txtLastName)).setText("Doe");
		((TextView) profile.findViewById(R.id.txtEmail)).setText("jane@example.com");
		((TextView) profile.findViewById(R.id.txtPhone)).setText("7035550123");
		click(profile, R.id.btnProfileSave);
		BookTripActivity book = bookFrom(7);
		assertEquals("the profile's", "Jane Doe", rowText(book, R.id.liBookTripName));
		// The stored digits are shown with dashes on the row.
		assertEquals("703-555-0123", rowText(book, R.id.liBookTripPhone));
		assertEquals("9550 Saintsbury Dr", rowText(book, R.id.liBookTripPickup));
		assertEquals(book.getString(R.string.txt_now), rowText(book, R.id.liBookTripWhen));

		// Values typed in the rows replace the prefilled profile values, as the later asserts
		// show.
		enter(book, R.id.liBookTripName, "dlg_enter_name", "Ann Lee");
		enter(book, R.id.liBookTripPhone, "dlg_enter_phone", "(703) 555-0199");
		touch(book.findViewById(R.id.liBookTripNotes));		// the keyboard's Done key enters the text as OK does
		TextView field = (TextView) dialog(book, "dlg_enter_notes").findViewById(R.id.txtDlgInput);
		field.setText("Gate A");
		// Sending the Done action to the input field must close the dialog and keep the text, just
		// as OK would.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		assertNull(dialog(book, "dlg_enter_notes"));
		assertEquals("Gate A", rowText(book, R.id.liBookTripNotes));
		enter(book, R.id.liBookTripNotes, "dlg_enter_notes", "Gate B");
		// A count of 0 is not kept: the row still shows 1, and only the following entry of 3
		// replaces it.
		enter(book, R.id.liBookTripNbrPax, "dlg_nbr_pax", "0");
		assertEquals("1", rowText(book, R.id.liBookTripNbrPax));
		enter(book, R.id.liBookTripNbrPax, "dlg_nbr_pax", "3");
		assertEquals("Ann Lee", rowText(book, R.id.liBookTripName));
		assertEquals("703-555-0199", rowText(book, R.id.liBookTripPhone));
		assertEquals("Gate B", rowText(book, R.id.liBookTripNotes));
		assertEquals("3", rowText(book, R.id.liBookTripNbrPax));

		// A later time is picked and then Now is chosen again; the request at 471 goes out with
		// IsNow true, so the last choice wins.
		when(book, R.id.btnDlgDateTime);
		pickDate(dialog(book, "dlg_date_time"), YEAR, Calendar.MARCH, 4, 9, 15);
		// The row shows the date as month/day/four-digit year with a 12-hour clock, so hour 9,
		// minute 15 reads 9:15 AM.
		assertEquals("03/04/" + YEAR + " 9:15 AM", rowText(book, R.id.liBookTripWhen));
		when(book, R.id.btnDlgNow);
		assertEquals(book.getString(R.string.txt_now), rowText(book, R.id.liBookTripWhen));

		click(book, R.id.btnRequestRide);
		// The name is sent split at the space into first and last name. The phone goes as typed,
		// with its parentheses, even though the row showed it with dashes.
		Map<String, Object> sent = server.lastData("InsertTripWithData");
		assertEquals("Ann", sent.get("FirstName"));
		assertEquals("Lee", sent.get("LastName"));
		assertEquals("(703) 555-0199", sent.get("Phone"));
		assertEquals("Gate B", sent.get("PkupComment"));
		// The count may be decoded as any numeric type, so it is compared through intValue.
		assertEquals(3, ((Number) sent.get("NbrPass")).intValue());
		assertEquals(true, sent.get("IsNow"));
	}

	@Test
	public void destinationGetsAFareEstimateThatIsShownAndBooked() throws Exception {
		BookTripActivity book = bookFrom(7);
		// Mapping a destination makes the booking screen ask for an estimate, using the fleet and
		// street of the current pickup.
		dropAt(book, "4400 University Dr", "Fairfax");
		Map<String, String> asked = server.lastRequest("RequestEstimate");
		assertEquals("Y", asked.get("fleetID"));
		assertEquals("9550 Saintsbury Dr", asked.get("pkupStreet"));
		assertEquals("22030", asked.get("destZip"));
		assertEquals("4400 University Dr", rowText(book, R.id.liBookTripDestination));
		assertEquals(View.VISIBLE, book.findViewById(R.id.tableLayoutFareEst).getVisibility());
		assertEquals("3.83 miles", text(book, R.id.txtFareEstMiles));
		assertEquals("9.2 minutes if no traffic delays", text(book, R.id.txtFareEstTime));
		assertEquals("$11.02 - $15.61", text(book, R.id.txtFareEstEstimate));

		// Choosing a new pickup hides the old estimate until the destination is mapped again. The
		// new request then carries the new pickup's fleet K.
		MapActivity pickupMap = (MapActivity) fromRow(book, R.id.liBookTripPickup);		// a new pickup drops the estimate
		listChoice(pickupMap, 0);
		refresh();
		click(pickupMap, R.id.btnMapConfirmOrder);
		backTo(book, pickupMap);
		assertEquals(View.GONE, book.findViewById(R.id.tableLayoutFareEst).getVisibility());
		dropAt(book, "4400 University Dr", "Fairfax");
		assertEquals("K", server.lastRequest("RequestEstimate").get("fleetID"));
		assertEquals("1 Saarinen Circle", server.lastRequest("RequestEstimate").get("pkupStreet"));
		assertEquals("11.44 miles", text(book, R.id.txtFareEstMiles));

		book(book, "Ann Lee", "7035550199");
		assertEquals("4400 University Dr", server.lastData("InsertTripWithData").get("DestStreet"));
		// The booking sends the distance of the latest estimate (11.44, not the earlier 3.83), so
		// a re-estimate replaces what gets booked.
		assertEquals(11.44, ((Number) server.lastData("InsertTripWithData").get("Distance")).doubleValue(), 1e-9);
	}

	@Test
	public void bookNowStoresTheTripAndShowsItOnTheMapAndInMyRides() throws Exception {
		MapActivity map = pickupAt(7);
		click(map, R.id.btnMapConfirmOrder);
		BookTripActivity book = (BookTripActivity) next(map);
		String message = book(book, "Ann Lee", "7035550199");
		// The server numbers trips in sequence, so its last number is the one this booking just
		// received.
		int nbr = server.lastTripNumber();
		assertTrue(message, message.startsWith("Your booking is confirmed. Confirmation #: " + nbr + "."));
		Map<String, Object> sent = server.lastData("InsertTripWithData");
		assertEquals("Y", sent.get("FleetId"));
		assertEquals(true, sent.get("IsNow"));
		assertEquals("9550 Saintsbury Dr", sent.get("PkupStreet"));
		// The push token sent with the booking is the device's registration id held by GcmHelper.
		assertEquals(GcmHelper.getRegistrationId(book), sent.get("PushToken"));

		OldTripData trip = stored(nbr);
		assertEquals("9550 Saintsbury Dr", trip.getPickupStreet());
		assertEquals("22031", trip.getPickupZip());
		assertEquals("Y", trip.getFleetId());
		assertEquals(server.address(), trip.getServerIp());
		// A pickup time of 0 is how a ride for now is stored; rides for later keep their time in
		// milliseconds.
		assertEquals(0, trip.getPickupTime());

		// Back on the map, its confirm button now offers to cancel, because a trip is in progress.
		backTo(map, book);
		assertEquals(map.getString(R.string.btn_cancel_order), text(map, R.id.btnMapConfirmOrder));
		// The trip status on the map is only read after a refresh.
		refresh();
		assertEquals("Cab assigned", text(map, R.id.lblTripStatus));

		// The new ride is listed as the only active ride. Its address line joins street and
		// city/state with a newline.
		Activity rides = launch(TripListActivity.class);
		ViewGroup active = (ViewGroup) rides.findViewById(R.id.layoutActiveRides);
		assertEquals(1, active.getChildCount());
		assertEquals("9550 Saintsbury Dr\nFairfax, VA", ((TextView) active.getChildAt(0).findViewById(R.id.txtTripListAddr)).getText());
	}

	@Test
	public void rideForLaterCarriesItsTimeToTheFleetAndTheStoredTrip() throws Exception {
		Activity main = launch(MainActivity.class);
		// The time for a later ride is picked on the main screen before the map opens, and it
		// carries through to the booking's When row.
		click(main, R.id.btnGetMeLater);
		pickDate(dialog(main, "dlg_date_time"), YEAR, Calendar.MARCH, 4, 17, 45);
		MapActivity map = skipGps((MapActivity) next(main));
		listChoice(map, 7);
		click(map, R.id.btnMapConfirmOrder);
		BookTripActivity book = (BookTripActivity) next(map);
		assertEquals("03/04/" + YEAR + " 5:45 PM", rowText(book, R.id.liBookTripWhen));

		book(book, "Ann Lee", "7035550199");
		Map<String, Object> sent = server.lastData("InsertTripWithData");
		// The server gets the time as two-digit month/day/year with a 24-hour clock; YEAR % 100 is
		// zero-padded, so a year ending in 07 gives 07.
		assertEquals(String.format("03/04/%02d 17:45", YEAR % 100), sent.get("PkupDt"));
		assertEquals(false, sent.get("IsNow"));
		// The server leaves a ride for later at Trip booked, with no cab assigned.
		assertEquals("no cab before its time", "Trip booked", server.trip(server.lastTripNumber()).status);
		// %tF %<tR formats the stored milliseconds in the default time zone, the same zone the
		// Calendar picked in, so 17:45 local must come back unchanged.
		assertEquals(YEAR + "-03-04 17:45", String.format("%tF %<tR", stored(server.lastTripNumber()).getPickupTime()));
	}

	@Test
	public void missingDetailsOrRefusedBookingSaySoAndKeepNothing() throws Exception {
		// Before the first click the name row is empty, so the app asks for the name by toast.
		BookTripActivity book = bookFrom(7);
		int last = server.lastTripNumber();
		// a missing name or phone is asked for before anything is sent
		int asked = server.requestCount("InsertTripWithData");
		click(book, R.id.btnRequestRide);
		assertEquals(book.getString(R.string.msg_need_name), ShadowToast.getTextOfLatestToast());
		enter(book, R.id.liBookTripName, "dlg_enter_name", "Ann Lee");
		click(book, R.id.btnRequestRide);
		assertEquals(book.getString(R.string.msg_need_phone_nbr), ShadowToast.getTextOfLatestToast());
		// An unchanged request count shows that neither missing-field case sent anything to the
		// server.
		assertEquals(asked, server.requestCount("InsertTripWithData"));

		// A loopback port that nothing listens on makes the booking request fail. The finally
		// block points the app back at the server for the rest of the test and for later tests.
		System.setProperty("taxiapp.server", "127.0.0.1:1");		// the fleet cannot be reached
		try {
			request(book, "Ann Lee", "7035550199");
		} finally {
			System.setProperty("taxiapp.server", server.address());
		}
		// A failed connection gives only the web-service-error toast and no success dialog.
		assertEquals(book.getString(R.string.msg_ws_error), ShadowToast.getTextOfLatestToast());
		assertNull(dialog(book, "dlg_success"));
		// A seven-digit phone is refused by the server, and the failure dialog shows the server's
		// own text.
		assertEquals("A valid phone number is required to book a trip.", refusal(book, "Ann Lee", "555-0199"));
		// The failure dialog's negative button (another car type) is hidden for this refusal but
		// shown for the no-service refusal at 594.
		assertEquals("only a lack of service offers another car type", View.GONE, dialog(book, "dlg_failure")
				.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(book.isFinishing());

		// The fleet is resolved from the pickup. This pickup's fleet has no cars, which the server
		// reports when vehicle availability is asked for with fleet B.
		book = bookAt("7400 Idylwood Rd", "Falls Church");		// fleet B: no cars on the road
		assertEquals("B", server.lastRequest("AvailVehForLoc").get("fleetId"));
		assertEquals("We're sorry, but we cannot provide service for the requested car type at this time.",
				refusal(book, "Ann Lee", "7035550199"));
		assertEquals("B", server.lastData("InsertTripWithData").get("FleetId"));
		AlertDialog failed = dialog(book, "dlg_failure");
		assertEquals(View.VISIBLE, failed.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// OK on the failure dialog leaves the booking screen open, so details can be changed; no
		// trip number was issued and nothing was stored.
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(book.isFinishing());
		assertEquals(last, server.lastTripNumber());
		assertEquals(0, myRides().size());
	}

	@Test
	public void fleetQuestionIsAnsweredAndTheAnswerGoesWithTheBooking() throws Exception {
		// This pickup's fleet P asks a question before the booking completes.
		BookTripActivity book = bookAt("11200 Fairfax Station Rd", "Fairfax Station");
		request(book, "Ann Lee", "7035550199");
		AlertDialog question = dialog(book, "dlg_trip_question");
		assertEquals("Do you need a child seat?", shadowOf(question).getMessage());
		// The question dialog is not cancelable, so the back key leaves it showing and nothing
		// with an answer has been sent yet.
		question.onBackPressed();		// not cancelable: the back key leaves it open
		assertTrue(question.isShowing());
		assertNull(server.lastData("InsertTripWithData").get("Answer"));
		// Answering No sends the answer as the string false with fleet P, after which the success
		// dialog appears and the trip is stored.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();		// No
		settle();
		assertEquals("P", server.lastData("InsertTripWithData").get("FleetId"));
		assertEquals("false", server.lastData("InsertTripWithData").get("Answer"));
		assertNotNull(dialog(book, "dlg_success"));
		assertEquals("P", stored(server.lastTripNumber()).getFleetId());
	}

	@Test
	public void accountQuestionsAreAskedByTheWizardAndTheAnswersGoWithTheBooking() throws Exception {
		BookTripActivity book = bookFrom(7);
		// The account token is set directly on the field. It goes out as ChargeNbr, and in reply
		// the booking opens the account-questions wizard.
		book.selectedAccountToken = "2002";		// as the payment choice sets it (hidden in this build)
		request(book, "Ann Lee", "7035550199");
		assertEquals("2002", server.lastData("InsertTripWithData").get("ChargeNbr"));
		AlertDialog wizard = dialog(book, "dlg_account_questions");
		// Next pressed with nothing typed moves the wizard to its first question, whose Next stays
		// disabled until an answer is typed.
		next(wizard, null);
		assertEquals("Department code", ((TextView) wizard.findViewById(R.id.lblWizardInstruction)).getText());
		assertFalse("an answer is needed", wizard.findViewById(R.id.btnWizardNext).isEnabled());
		next(wizard, "CS-101");
		assertEquals("Trip purpose", ((TextView) wizard.findViewById(R.id.lblWizardInstruction)).getText());
		next(wizard, "Field trip");

		// The answers reach the server in a later booking request, one per question in order.
		Map<String, Object> sent = server.lastData("InsertTripWithData");
		assertEquals("CS-101", sent.get("ClientInfo1"));
		assertEquals("Field trip", sent.get("ClientInfo2"));
		assertNotNull(dialog(book, "dlg_success"));
	}

	@Test
	public void repeatFromMyRidesBooksTheOldTripAgain() throws Exception {
		BookTripActivity book = bookFrom(7);
		dropAt(book, "4400 University Dr", "Fairfax");
		book(book, "Ann Lee", "7035550199");
		int old = server.lastTripNumber();

		int checks = server.requestCount("GetSiteAndFleet");
		// Repeating a ride checks the service once more, by the stored pickup zip, before the
		// booking screen opens prefilled with the old trip's details.
		BookTripActivity again = repeat(true);
		assertEquals(checks + 1, server.requestCount("GetSiteAndFleet"));
		assertEquals("22031", server.lastRequest("GetSiteAndFleet").get("zip"));
		assertEquals("9550 Saintsbury Dr", rowText(again, R.id.liBookTripPickup));
		assertEquals("4400 University Dr", rowText(again, R.id.liBookTripDestination));
		assertEquals("Ann Lee", rowText(again, R.id.liBookTripName));
		click(again, R.id.btnRequestRide);
		press(again, "dlg_success", DialogInterface.BUTTON_POSITIVE);
		assertTrue(again.isFinishing());
		OldTripData first = stored(old);
		// With the first ride marked complete, My Rides on resume opens the map of the next active
		// ride, the repeated one (old + 1).
		first.setStatus("Trip complete");	// the first ride is over, so the new one is the next
		store(first);
		// rides was paused by open() inside repeat(), so this is a real resume of My Rides.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(rides);	// back on My Rides: the new ride's map
		Intent map = shadowOf(rides).getNextStartedActivity();
		assertNotNull("My Rides opened no map", map);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(old + 1, map.getIntExtra("com.norrador.taxiapp.tripnbr", 0));
		assertEquals(old + 1, server.lastTripNumber());
		assertEquals("4400 University Dr", server.lastData("InsertTripWithData").get("DestStreet"));
		assertEquals(true, server.lastData("InsertTripWithData").get("IsNow"));
		assertEquals("9550 Saintsbury Dr", stored(old + 1).getPickupStreet());
		assertEquals(2, myRides().size());
	}

	// Branches
	// **************************************************************************************************

	@Test
	public void repeatLaterAsksTheTimeAndRechecksTheService() throws Exception {
		book(bookFrom(7), "Ann Lee", "7035550199");
		int old = server.lastTripNumber();
		DBAdapter db = db();
		// An empty stored zip makes the repeat geocode the pickup street first. The zip found is
		// then written back to the database (685) and used for the service check.
		db.updateTripZipCode(old, "");		// a pickup kept without its zip is located first
		db.close();

		// repeat(false) picks the later time inside the helper, which the new booking then sends
		// as its pickup time.
		BookTripActivity again = repeat(false);
		assertEquals("9550 Saintsbury Dr", server.lastRequest("GetGeocodeAddresses").get("street"));
		assertEquals("22031", server.lastRequest("GetSiteAndFleet").get("zip"));
		assertEquals("22031", stored(old).getPickupZip());
		assertEquals("03/04/" + YEAR + " 9:15 AM", rowText(again, R.id.liBookTripWhen));
		click(again, R.id.btnRequestRide);
		assertEquals(String.format("03/04/%02d 09:15", YEAR % 100), server.lastData("InsertTripWithData").get("PkupDt"));
		assertEquals(false, server.lastData("InsertTripWithData").get("IsNow"));

		db = db();
		// This zip is no longer served, so the repeat shows the check-failed dialog; its OK closes
		// the booking screen and no trip is created.
		db.updateTripZipCode(old, "20500");		// no longer served
		db.close();
		int last = server.lastTripNumber();
		BookTripActivity refused = repeat(true);
		AlertDialog failed = dialog(refused, "dlg_check_service_failed");
		assertTrue(shadowOf(failed).getMessage().toString().startsWith("Sorry, but we no longer provide service"));
		failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(refused.isFinishing());
		assertEquals(last, server.lastTripNumber());
	}

	// Helpers
	// **************************************************************************************************

	/** The map from "Get a Cab Now" with the pickup from the airports and stations list, confirmed. */
	private static BookTripActivity bookFrom(int station) throws Exception {
		// pickupAt chooses the given entry of the airports-and-stations list; confirming the map
		// opens the booking screen.
		MapActivity map = pickupAt(station);
		click(map, R.id.btnMapConfirmOrder);
		return (BookTripActivity) next(map);
	}

	/** The map from "Get a Cab Now" with a typed pickup address (in VA), confirmed. */
	private static BookTripActivity bookAt(String street, String city) throws Exception {
		// The GPS wait is skipped so the typed address is what gets mapped.
		MapActivity map = skipGps(openMap());
		mapIt(map, street, city, "VA");
		refresh();
		click(map, R.id.btnMapConfirmOrder);
		return (BookTripActivity) next(map);
	}

	/** The destination row's map: the typed address is mapped, then confirmed. */
	private static void dropAt(BookTripActivity book, String street, String city) throws Exception {
		// The destination row opens its own MapActivity, and the booking screen shows the result
		// once that map returns.
		MapActivity drop = (MapActivity) fromRow(book, R.id.liBookTripDestination);
		((TextView) drop.findViewById(R.id.txtAddress)).setText(street);
		((TextView) drop.findViewById(R.id.txtCity)).setText(city);
		// The first Confirm starts mapping the typed address on a plain thread, which settle()
		// does not track, so await polls until the selected address has the typed street. Only
		// then does the second Confirm accept it.
		click(drop, R.id.btnMapConfirmOrder);
		await(() -> drop.selectedAddress != null && street.equals(drop.selectedAddress.getAddressLine(0)));
		click(drop, R.id.btnMapConfirmOrder);
		backTo(book, drop);
	}

	/** A request whose success message is read and confirmed; returns the message. */
	private static String book(BookTripActivity book, String name, String phone) {
		// OK on the success dialog must finish the booking screen; the message is returned so
		// callers can check the confirmation number.
		request(book, name, phone);
		AlertDialog success = dialog(book, "dlg_success");
		assertNotNull("not booked", success);
		String message = shadowOf(success).getMessage().toString();
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(book.isFinishing());
		return message;
	}

	private static String refusal(BookTripActivity book, String name, String phone) {
		// message() fails the test when no failure dialog is showing, so a refusal must produce
		// one.
		request(book, name, phone);
		assertNull(dialog(book, "dlg_success"));
		return message(book, "dlg_failure");
	}

	/** Name and phone entered, then "Request Ride". */
	private static void request(BookTripActivity book, String name, String phone) {
		// The name is entered before the phone, because the app asks for a missing name first.
		enter(book, R.id.liBookTripName, "dlg_enter_name", name);
		enter(book, R.id.liBookTripPhone, "dlg_enter_phone", phone);
		click(book, R.id.btnRequestRide);
	}

	/** A booking row touched, its text dialog filled in and confirmed. */
	private static void enter(Activity book, int row, String tag, String value) {
		// The row is touched with down and up events, which opens the row's input dialog under the
		// given tag.
		touch(book.findViewById(row));
		AlertDialog dlg = dialog(book, tag);
		((TextView) dlg.findViewById(R.id.txtDlgInput)).setText(value);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The "When" row touched and one of WhenDialog's buttons pressed. */
	private static void when(BookTripActivity book, int button) {
		touch(book.findViewById(R.id.liBookTripWhen));
		// WhenDialog is found under the tag dlg_datetime; the picker it opens uses a different
		// tag, dlg_date_time.
		fragment(book, "dlg_datetime").getDialog().findViewById(button).performClick();
		settle();
	}

	/** DateTimePickerDialog: the date and time set on its pickers, then "Set". */
	private static void pickDate(AlertDialog picker, int year, int month, int day, int hour, int minute) {
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(year, month, day);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setHour(hour);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setMinute(minute);
		// The positive button is Set; it writes the picked date and time back to whoever opened
		// the picker.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The account wizard's Next (or Done), after typing the answer to the question shown. */
	private static void next(AlertDialog wizard, String answer) {
		// A null answer leaves the wizard's input as it is, to move on without typing.
		if (answer != null)
			((TextView) wizard.findViewById(R.id.txtWizardInput)).setText(answer);
		wizard.findViewById(R.id.btnWizardNext).performClick();
		settle();
	}

	/** My Rides: "Repeat" on the first ride, now or (on 4 March of YEAR, 9:15) later; the booking it opens. */
	private static BookTripActivity repeat(boolean now) throws Exception {
		// My Rides is kept in the static field so a test can resume it after the booking it opened
		// has finished.
		rides = launch(TripListActivity.class);
		((ViewGroup) rides.findViewById(R.id.layoutActiveRides)).getChildAt(0).findViewById(R.id.btnRepeat).performClick();
		settle();
		AlertDialog choice = dialog(rides, "dlg_repeat");
		// The radio buttons are reached through the parent of the Now button: child 0 is Now,
		// child 1 is later.
		RadioGroup options = (RadioGroup) choice.findViewById(R.id.rbRepeatNow).getParent();
		options.getChildAt(now ? 0 : 1).performClick();
		choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		if (!now)
			pickDate(dialog(rides, "dlg_date_time"), YEAR, Calendar.MARCH, 4, 9, 15);
		// open() pauses My Rides before following the booking screen it started, as Android would.
		return (BookTripActivity) open(rides);
	}

	/**
	 * Written only by repeat() and read after it returns; it holds the last My Rides screen
	 * launched.
	 */
	private static Activity rides;

	/**
	 * The database is returned open; each caller must close it.
	 */
	private static DBAdapter db() {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		return db;
	}

	private static List<OldTripData> myRides() {
		// populateTripLists splits the stored trips into active and previous lists; both are
		// joined so the size counts every stored ride.
		ArrayList<OldTripData> active = new ArrayList<>(), previous = new ArrayList<>();
		DBAdapter db = db();
		db.populateTripLists(active, previous);
		db.close();
		active.addAll(previous);
		return active;
	}
}
