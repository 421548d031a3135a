package com.norrador.taxiapp.premium;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norrador.taxiapp.premium.data.BookTripData;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.TripData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.LocationTracker;
import com.norrador.taxiapp.premium.database.MyLocation;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.util.AppUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dispatch.DispatchServer;

/**
 * Base of the app's tests: the app runs in Robolectric against the dispatch stand-in, to which the
 * "taxiapp.server" setting points it; the app's background tasks run on a thread that settle() waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static so every test class in the JVM shares one server; trip numbers keep growing across
	 * classes.
	 */
	protected static DispatchServer server;
	/**
	 * Tasks handed to the worker and not yet finished; settle() returns only once this is zero.
	 */
	private static final AtomicInteger pending = new AtomicInteger();
	/** One task at a time, as AsyncTask.execute runs them on Android (its serial executor). */
	private static final ExecutorService pool = Executors.newSingleThreadExecutor();

	@BeforeClass
	public static void startServer() throws Exception {
		// Started only once per JVM; port 0 lets the system pick a free port.
		if (server == null) {
			server = DispatchServer.start(0);
		}
		// Set again for every class, because a test may point the property elsewhere for a while.
		System.setProperty("taxiapp.server", server.address());
	}

	@Before
	public void trackTasks() {
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			// Counted before the task is queued, so settle() never sees zero while a task waits to
			// start.
			pending.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					// In finally so a task that throws still counts as done; otherwise settle()
					// would wait out its 30 seconds and fail.
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Runs the main looper and the background tasks until neither has work left (delayed posts wait). */
	protected static void settle() {
		// A wall-clock limit of 30 s, so a task that never ends fails the test instead of hanging
		// it.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A task posts its result to the main looper before its count drops, so after reaching
			// zero the looper is idled again to run that result.
			if (pending.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				// Checked again because that result may have started another task.
				if (pending.get() == 0) {
					return;
				}
			}
			try {
				// Gives the worker thread time between rounds.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("background tasks did not finish");
	}

	/** Lets the given seconds pass on the main looper (the app's delayed posts) and what they start settle. */
	protected static void tick(int seconds) {
		// Advances the looper's clock by the given seconds and runs every post due by then;
		// settle() follows because those posts may start tasks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	/** Settles until the condition holds, for the app's plain threads (geocoding, rating) that settle() does not see. */
	protected static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		// Checked before the first settle(), so a condition already true returns at once; each
		// round may itself take up to 30 s in settle().
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			settle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Reached also on timeout, where it reports the unmet condition.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** Starts an activity as Android does (create, start, resume) and lets its work settle. */
	protected static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
		// setup() runs the lifecycle up to a resumed, visible activity.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> activityClass) {
		return launch(activityClass, null);
	}

	/** Follows the activity that the given one started last, as Android would. */
	protected static Activity next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		// Launched with the same intent so its extras reach the new activity.
		return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Follows the activity that the given one started, which is paused as Android does. */
	protected static Activity open(Activity from) throws ClassNotFoundException {
		// Android pauses the current activity before the next one resumes, so work the app does in
		// onPause runs here too.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(from);
		return next(from);
	}

	/** Clicks the view with the given id and lets what it starts settle. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Touches a view as a finger does (down, then up inside it) and lets what it starts settle. */
	protected static void touch(View view) {
		// Down then up at (1, 1), inside the view, goes through its touch listeners, which
		// performClick() would skip.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The dialog (a DialogFragment of premium/dialogs) shown with the given tag, or null. */
	protected static DialogFragment fragment(Activity activity, String tag) {
		// A dialog just shown by a fragment commit is found by tag only once pending transactions
		// have run.
		activity.getFragmentManager().executePendingTransactions();
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
	}

	protected static AlertDialog dialog(Activity activity, String tag) {
		DialogFragment fragment = fragment(activity, tag);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	/** The message of the dialog shown with the given tag. */
	protected static String message(Activity activity, String tag) {
		AlertDialog dlg = dialog(activity, tag);
		assertNotNull("no dialog " + tag, dlg);
		// The message is read through the shadow, since AlertDialog offers no getter for it.
		return shadowOf(dlg).getMessage().toString();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the dialog shown with the given tag. */
	protected static void press(Activity activity, String tag, int button) {
		dialog(activity, tag).getButton(button).performClick();
		settle();
	}

	/** A GPS fix of the device. */
	protected static void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Accuracy of 10 m and the current time, so the fix is the newest one.
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The fix goes to the listeners registered with the LocationManager; settle() then runs
		// what they start.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
	}

	/** Books a ride from 10455 Armstrong St to 4400 University Dr, now (pickupTime null) or for later, as
	 * BookTripWebServiceTask's booking step does, and stores it as BookTripActivity.saveTrip does; returns its number. */
	protected static int book(Calendar pickupTime) {
		BookTripData tripInfo = new BookTripData("Pat Rider", "7035550199");
		tripInfo.setPickupAddress(address("10455 Armstrong St", 38.8449, -77.3063));
		tripInfo.setDestAddress(address("4400 University Dr", 38.8318, -77.3117));
		tripInfo.setPickupComment("Side door");
		if (pickupTime != null) {
			tripInfo.setImmediate(false);
			tripInfo.setPickupTime(pickupTime);
		}
		tripInfo.setFleetId("Y");
		tripInfo.setSite("FFX");
		tripInfo.setServerIp(server.address());
		// Booked on the test thread, not through a background task, so the trip exists on return.
		tripInfo.setReservation(WebResponse.parse(WSHelper.getInstance().getReservation(tripInfo, false, RuntimeEnvironment.getApplication())).getData());
		TripData trip = tripInfo.getReservation();
		// Only a successful booking has a confirmation number worth storing.
		assertTrue(trip.isSuccess());

		OldTripData dbTrip = new OldTripData();
		dbTrip.setSite(tripInfo.getSite());
		dbTrip.setServerIp(tripInfo.getServerIp());
		dbTrip.setFleetId(tripInfo.getFleetId());
		dbTrip.setTripNumber(trip.getConfirmationNumber());
		dbTrip.setPassengerName(tripInfo.getFullName());
		dbTrip.setPassengerPhone(tripInfo.getPhone());
		dbTrip.setPickupStreet(tripInfo.getPickupStreet());
		dbTrip.setPickupCity(AppUtil.formatAddress(tripInfo.getPickupAddress()));
		dbTrip.setPickupZip(tripInfo.getPickupZip());
		dbTrip.setDestStreet(tripInfo.getDestStreet());
		dbTrip.setDestCity(AppUtil.formatAddress(tripInfo.getDestAddress()));
		// Coordinates are stored as int degrees times 1E6; the cast truncates toward zero, so
		// 38.8449 gives about 38844900.
		dbTrip.setPickupLatitude((int) (1E6 * tripInfo.getPickupLat()));
		dbTrip.setPickupLongitude((int) (1E6 * tripInfo.getPickupLon()));
		dbTrip.setDestLatitude((int) (1E6 * tripInfo.getDestLat()));
		dbTrip.setDestLongitude((int) (1E6 * tripInfo.getDestLon()));
		dbTrip.setNotes(tripInfo.getDisplayComment());
		dbTrip.setPassengerCount(tripInfo.getPassengerCount());
		// Left unset for a ride now.
		if (pickupTime != null)
			dbTrip.setPickupTime(tripInfo.getPickupCalendar().getTimeInMillis());
		dbTrip.setRefreshSeconds(trip.getVehicleUpdateFrequency());
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		db.addTrip(dbTrip);
		db.close();
		return trip.getConfirmationNumber();
	}

	/** An address in Fairfax, VA 22030, as the app's geocoding gives it. */
	protected static Address address(String street, double lat, double lon) {
		Address a = new Address(Locale.US);
		a.setAddressLine(0, street);
		a.setAddressLine(1, "Fairfax, VA 22030");
		a.setPostalCode("22030");
		a.setLatitude(lat);
		a.setLongitude(lon);
		return a;
	}

	/** The trip as the app's database holds it (null: none). */
	protected static OldTripData stored(int tripNbr) {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		OldTripData trip = db.getTripInfo(tripNbr);
		db.close();
		return trip;
	}

	/** The user's profile as the app's database holds it. */
	protected static ClientProfile user() {
		// open() returns the adapter, so the call chains here.
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		ClientProfile profile = db.getUserInfo();
		db.close();
		return profile;
	}

	protected static void store(OldTripData trip) {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		db.updateTripInfo(trip);
		db.close();
	}

	/** No location state of earlier tests (the app's singletons), and every cab of the stand-in free again. */
	@Before
	public void freshLocationAndCabs() throws Exception {
		// Clears the private static "instance" field by reflection so the next getInstance()
		// builds fresh state; renaming that field makes this throw NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { LocationTracker.class, MyLocation.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Trip numbers are scanned from 100001; every trip holding a cab, from earlier classes
		// too, is completed so its cab is free again.
		for (int trip = 100001; trip <= server.lastTripNumber(); trip++)
			if (server.trip(trip) != null && server.trip(trip).cab != null)
				server.setTripStatus(trip, "Trip complete");
	}
}
