/*
 * Checks the side drawer shared by the app's screens: which items it lists, what screen, intent or
 * dialog each one opens, and that Payment is refused until the profile and the phone are both
 * marked done. openDrawer, item and tap locate a drawer row by its text and touch it, and started
 * reports the next started intent as a class name, or as its action when the intent has no
 * component. Before each test clearRates empties the static pricing matrix.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.customui.SlidingLayer;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.dialogs.OdometerComplaintsDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The side drawer and its menu items (issue [E], job 4); AppUtil's flags for ToS, Rates and the meter items are on. */
public class MenuTest extends AppTest {

	@Before
	public void clearRates() {
		// pricingMatrix is static, so without this the rates kept by an earlier test would carry
		// over into the next one.
		MenuActivity.pricingMatrix = null;
	}

	static ViewGroup openDrawer(Activity activity) {
		click(activity, R.id.imgBtnDrawer);
		assertTrue(((SlidingLayer) activity.findViewById(R.id.slidingLayer)).isOpened());
		return (ViewGroup) activity.findViewById(R.id.layoutMenuList);
	}

	/** The drawer's item with the given text. */
	static View item(Activity activity, String text) {
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.layoutMenuList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only TextView rows count; other children of the list are skipped.
			if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no drawer item " + text);
	}

	/** Opens the drawer and taps the item with the given text as a finger does; the drawer closes. */
	static void tap(Activity activity, String item) {
		openDrawer(activity);
		touch(item(activity, item));
		// A tap must also close the drawer.
		assertFalse(((SlidingLayer) activity.findViewById(R.id.slidingLayer)).isOpened());
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		// An explicit intent gives its class name, an implicit one its action, and no started
		// activity gives null.
		return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	@Test
	public void drawerListsItemsAndOpensTheirScreens() throws Exception {
		MainActivity main = launch(MainActivity.class);
		ViewGroup list = openDrawer(main);
		List<String> items = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TextView) {
				items.add(((TextView) list.getChildAt(i)).getText().toString());
			}
		}
		assertEquals(List.of("Home", "My Rides", "Profile", "Payment", "Cities We Serve", "Terms of Service", "Rates",
				"Meter Rates", "Complaints"), items);

		tap(main, "My Rides");
		assertEquals(TripListActivity.class.getName(), started(main));
		tap(main, "Profile");
		assertEquals(ProfileActivity.class.getName(), started(main));
		tap(main, "Meter Rates");
		// Meter Rates starts an implicit ACTION_VIEW intent, not one of the app's screens.
		assertEquals(Intent.ACTION_VIEW, started(main));
		tap(main, "Terms of Service");
		Activity tos = next(main);
		assertEquals(ToS.class, tos.getClass());
		WebView page = tos.findViewById(R.id.webView1);
		// The ToS screen loads its page from the app's assets.
		assertEquals("file:///android_asset/ToS.html", shadowOf(page).getLastLoadedUrl());

		tap(main, "Complaints");
		assertTrue(main.getFragmentManager().findFragmentByTag("dlg_odo_complaints") instanceof OdometerComplaintsDialog);
	}

	@Test
	public void citiesAndRatesComeFromTheServer() throws Exception {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Cities We Serve");
		AlertDialog cities = dialog(main, "dlg_serviced_cities");
		ListView list = cities.findViewById(R.id.lvList);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Annandale, VA", list.getAdapter().getItem(0));
		// The progress dialog is gone once the cities list is shown.
		assertNull(main.getFragmentManager().findFragmentByTag("dlg_progress"));

		tap(main, "Rates");
		AlertDialog rates = dialog(main, "dlg_pricing_matrix");
		// The table is reached from a cell, two parents up.
		TableLayout table = (TableLayout) rates.findViewById(R.id.txtRowCarType).getParent().getParent();
		assertEquals(6, table.getChildCount());	// header and the five car types, by fleet id
		View black = table.getChildAt(2);
		assertEquals("Black", text(black, R.id.txtRowCarType));
		assertEquals("$7.00", text(black, R.id.txtRowStartAmt));
		// Black is the second data row, after the header; its rates cell joins two amounts with "
		// & ".
		assertEquals("$3.50 & $0.75", text(black, R.id.txtRowRates));
	}

	@Test
	public void paymentIsRefusedUntilPhoneVerifiedAndProfileEntered() throws Exception {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Payment");
		// With no profile, Payment shows the incomplete-profile message and starts nothing.
		assertEquals(main.getString(R.string.dlg_msg_profile_incomplete), message(main, "dlg_ok"));
		assertNull(started(main));
		TripListActivity rides = launch(TripListActivity.class);		// My Rides loads no profile of its own
		tap(rides, "Payment");
		assertEquals(main.getString(R.string.dlg_msg_profile_incomplete), message(rides, "dlg_ok"));

		// The stored profile is changed directly; each screen launched afterwards reads the new
		// flags.
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		ClientProfile user = db.getUserInfo();
		user.setProfileComplete(true);
		db.saveUserInfo(user);
		ProfileActivity profile = launch(ProfileActivity.class);
		tap(profile, "Payment");
		// A complete profile is still refused while the phone is unverified.
		assertNull(started(profile));

		user.setPhoneVerified(true);
		db.saveUserInfo(user);
		db.close();
		rides = launch(TripListActivity.class);
		tap(rides, "Payment");
		// With both flags set, Payment opens PaymentActivity.
		assertEquals(PaymentActivity.class.getName(), started(rides));
	}
}
