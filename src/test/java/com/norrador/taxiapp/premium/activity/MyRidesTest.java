package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.OldTripData;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** [H] My Rides (TripListActivity) from the drawer, and the main screen with an active trip, against the dispatch stand-in. */
public class MyRidesTest extends AppTest {

	@Test
	public void myRidesListsTripsFollowsTheirStatusAndOpensThem() throws Exception {
		TripListActivity rides = myRides();
		assertEquals(View.VISIBLE, rides.findViewById(R.id.lblNoRides).getVisibility());

		// Two trips are booked for now and one for three hours ahead.
		int done = book(null), moved = book(null), later = book(inHours(3));
		server.setTripStatus(done, "Trip complete");
		// moveTrip gives the trip a new number. After polling, the new number is listed as active
		// and the old one ends as "Trip canceled" among the previous rides.
		int renumbered = server.moveTrip(moved);
		rides = myRides();
		assertEquals(View.INVISIBLE, rides.findViewById(R.id.lblNoRides).getVisibility());
		// rows() sorts the numbers, so this checks which trips are listed, not their order on
		// screen.
		assertEquals(List.of(done, moved, later), rows(rides, R.id.layoutActiveRides));

		tick(1);	// one trip due for its status every 5 s
		tick(5);
		tick(5);
		assertEquals(later, Integer.parseInt(server.lastRequest("GetTripStatus").get("confirmationNumber")));
		// The moved trip's new number joins the active rides, and the finished and moved trips go
		// to the previous list.
		assertEquals(List.of(later, renumbered), rows(rides, R.id.layoutActiveRides));
		assertEquals(List.of(done, moved), rows(rides, R.id.layoutPreviousRides));
		assertEquals("Trip canceled", stored(moved).getStatus());

		// a ride now opens on the map, a later or previous one in its details
		assertTripOpened(MapActivity.class, renumbered, rides);
		assertTripOpened(TripDetailsActivity.class, later, rides);
		assertTripOpened(TripDetailsActivity.class, done, rides);
	}

	@Test
	public void mainScreenOpensTheMapOfAnActiveTripOnce() throws Exception {
		MainActivity main = launch(MainActivity.class);
		// Two seconds let the main screen poll its trips and, with an active one, start the map.
		tick(2);
		assertNull("no trips, no map", shadowOf(main).getNextStartedActivity());

		int trip = book(null);
		main = launch(MainActivity.class);
		tick(2);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The trip number travels in this extra; 0 would mean none was sent.
		assertEquals(trip, intent.getIntExtra("com.norrador.taxiapp.tripnbr", 0));
		MapActivity map = (MapActivity) launch(MapActivity.class, intent);
		assertEquals("Cab assigned", text(map, R.id.lblTripStatus));

		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);		// back from the map: polled again, no map
		OldTripData due = stored(trip);
		// A poll time of 0 makes the stored trip due again, so resuming must poll once more. That
		// poll must not open the map a second time.
		due.setLastPollTime(0);
		store(due);
		int polls = server.requestCount("GetTripStatus");
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		tick(2);
		assertEquals(polls + 1, server.requestCount("GetTripStatus"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// Helpers, also of TripDetailsTest and TripMapTest
	// **************************************************************************************************

	static Calendar inHours(int hours) {
		Calendar when = Calendar.getInstance();
		// Adding to HOUR_OF_DAY rolls into the next day when needed, for example 23:00 plus 3
		// gives 02:00.
		when.add(Calendar.HOUR_OF_DAY, hours);
		return when;
	}

	/** My Rides from the main screen's drawer. */
	static TripListActivity myRides() throws Exception {
		MainActivity main = launch(MainActivity.class);
		MenuTest.tap(main, "My Rides");
		return (TripListActivity) open(main);
	}

	/** Touches a ride of My Rides (down, up inside it) and follows the screen it opens. */
	static Activity tapRide(TripListActivity rides, int trip) throws Exception {
		// 50 ms of idle time lets the lists lay out before their rows are searched and touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));		// the list is laid out
		View row = null;
		// Both lists are searched, and every row's tag must be an OldTripData or the cast fails.
		// If several rows match, the last one is used.
		for (int list : new int[] { R.id.layoutActiveRides, R.id.layoutPreviousRides })
			for (int i = 0; i < ((ViewGroup) rides.findViewById(list)).getChildCount(); i++)
				if (((OldTripData) ((ViewGroup) rides.findViewById(list)).getChildAt(i).getTag()).getTripNumber() == trip)
					row = ((ViewGroup) rides.findViewById(list)).getChildAt(i);
		touch(row);
		return open(rides);
	}

	private static void assertTripOpened(Class<?> screen, int trip, TripListActivity rides) throws Exception {
		Activity opened = tapRide(rides, trip);
		assertEquals(screen, opened.getClass());
		assertEquals(trip, opened.getIntent().getIntExtra("com.norrador.taxiapp.tripnbr", 0));
		// My Rides is resumed after each opened screen, so the next tap lands on a running list.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(rides);
	}

	/** The trip numbers of a list of My Rides, in order of number. */
	private static List<Integer> rows(TripListActivity rides, int list) {
		ViewGroup rows = (ViewGroup) rides.findViewById(list);
		List<Integer> numbers = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
			numbers.add(((OldTripData) rows.getChildAt(i).getTag()).getTripNumber());
		// Sorting makes the result independent of the order in which rows were added.
		Collections.sort(numbers);
		return numbers;
	}
}
