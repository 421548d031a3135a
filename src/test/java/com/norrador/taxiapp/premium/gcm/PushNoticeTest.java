package com.norrador.taxiapp.premium.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.activity.MainActivity;
import com.norrador.taxiapp.premium.activity.MapActivity;
import com.norrador.taxiapp.premium.activity.TripDetailsActivity;
import com.norrador.taxiapp.premium.activity.TripListActivity;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.dialogs.RateDriverDialog;
import com.norrador.taxiapp.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push notices (issue [J]): registration on the main screen, and a trip message turned into a notification. */
public class PushNoticeTest extends AppTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Sends a GCM message as Android delivers it, runs the service the receiver starts, and returns the notice. */
	private static Notification deliver(String... extras) {
		// GCM delivers with this action and with the app's package as both category and target, so
		// only the app's receiver matches.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.addCategory(app().getPackageName());
		message.setPackage(app().getPackageName());
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		app().sendBroadcast(message);
		// The broadcast must reach the receiver before its started service is read.
		settle();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records a started service, so the test builds it and passes it the same
		// intent.
		Robolectric.buildIntentService(GcmIntentService.class, start).create().get().onHandleIntent(start);
		List<Notification> posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Null when nothing was posted, as a message without text expects; otherwise the latest
		// notice.
		return posted.isEmpty() ? null : posted.get(posted.size() - 1);
	}

	/** Taps the notice: fires its content intent and starts the activity it names. */
	private static Activity tap(Notification notice) throws Exception {
		notice.contentIntent.send();
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// The activity is launched with the fired intent, so the extras the notice set reach it.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	@Test
	public void mainScreenRegistersAndBookingSendsTheId() {
		MainActivity main = launch(MainActivity.class);
		SharedPreferences prefs = main.getSharedPreferences("gcm_settings", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", "");
		assertTrue(id, id.startsWith("APA91b"));
		// The app version is stored beside the registration id; a different stored version makes
		// the id unusable.
		assertEquals(1, prefs.getInt("appVersion", 0));

		book(null);
		assertEquals(id, server.lastData("InsertTripWithData").get("PushToken"));

		// an id kept by another version of the app is not used; the main screen registers again
		prefs.edit().putInt("appVersion", 0).commit();
		book(null);
		assertEquals("", server.lastData("InsertTripWithData").get("PushToken"));
		launch(MainActivity.class);
		assertEquals(1, prefs.getInt("appVersion", 0));
		book(null);
		assertEquals(id, server.lastData("InsertTripWithData").get("PushToken"));
	}

	@Test
	public void fareMessageOpensTheTripAndAsksForARating() throws Exception {
		int tripNbr = book(null);
		// param1 is the trip number and param3 the fare; "23.5" must be shown as "$23.50".
		Notification notice = deliver("msg", "Your ride is complete.", "param1", String.valueOf(tripNbr), "param3", "23.5");
		assertEquals("Ride Update", shadowOf(notice).getContentTitle().toString());
		assertEquals("Your ride is complete.", shadowOf(notice).getContentText().toString());

		Activity details = tap(notice);
		assertTrue(details instanceof TripDetailsActivity);
		assertEquals(AppUtil.formatConfirmation(tripNbr), ((TextView) details.findViewById(R.id.txtDetailTripNbr)).getText().toString());
		assertEquals("$23.50", ((TextView) details.findViewById(R.id.txtDetailFare)).getText().toString());
		assertEquals(details.getString(R.string.lbl_paid), ((TextView) details.findViewById(R.id.lblTripFare)).getText().toString());
		assertTrue(details.getFragmentManager().findFragmentByTag("dlg_rate_driver") instanceof RateDriverDialog);
	}

	@Test
	public void statusMessageOpensMyRidesWhichReloadsTheTrip() throws Exception {
		AppUtil.showTripOnResume = false;
		int tripNbr = book(null);
		OldTripData polled = stored(tripNbr);
		polled.setLastPollTime(System.currentTimeMillis());	// as if My Rides had just asked for its status
		store(polled);
		// Changed only on the server, so the map's text can come only from a fresh status poll.
		server.setTripStatus(tripNbr, "Passenger picked up");
		assertNull(deliver("param1", String.valueOf(tripNbr)));		// no text, no notice

		Notification notice = deliver("msg", "You were picked up.", "param1", String.valueOf(tripNbr));
		assertEquals("You were picked up.", shadowOf(notice).getContentText().toString());
		Activity rides = tap(notice);
		assertTrue(rides instanceof TripListActivity);
		// My Rides shows the trip on the map, due for a new status at once (its last one was just fetched)
		Activity map = next(rides);
		assertTrue(map instanceof MapActivity);
		tick(3);
		// The server's "Passenger picked up" must be shown as "Trip in progress".
		assertEquals("Trip in progress", ((TextView) map.findViewById(R.id.lblTripStatus)).getText().toString());
	}
}
