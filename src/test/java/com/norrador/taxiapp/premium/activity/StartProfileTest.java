/*
 * Covers the first run through the start screen: skipping registration, creating a profile with or
 * without phone verification, input checks, and editing the profile again. Profiles are created
 * through `createProfile`, which taps Create Profile on StartActivity and fills ProfileActivity.
 * Results are then checked through dialogs found by tag or through `latest`, the stored profile
 * returned by `user()`, and the next activity started. Each test keeps its StartActivity
 * controller, so pause, stop, restart and resume can be replayed after the profile screen
 * finishes; that shows the start screen moving on to the main screen once a profile or opt-out is
 * stored.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.ClientProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Start screen, profile and phone check (issue [E], jobs 1-3). */
public class StartProfileTest extends AppTest {

	/**
	 * Sets the whole text in one call, unlike typing character by character.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * The last name is always "Doe". The caller gets the profile screen after Save, with whatever
	 * dialog that click raised.
	 */
	private static ProfileActivity createProfile(StartActivity start, String first, String email, String phone) throws Exception {
		click(start, R.id.btnCreateProfile);
		ProfileActivity profile = (ProfileActivity) next(start);
		type(profile, R.id.txtFirstName, first);
		type(profile, R.id.txtLastName, "Doe");
		type(profile, R.id.txtEmail, email);
		type(profile, R.id.txtPhone, phone);
		click(profile, R.id.btnProfileSave);
		return profile;
	}

	/**
	 * Consumes the next started intent, so it can be asserted only once per start activity.
	 */
	private static void assertMovesOnToMain(StartActivity start) {
		assertTrue(start.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * After skipping, the opted-out flag is stored. A fresh start screen then finds that flag and
	 * goes straight to the main screen.
	 */
	@Test
	public void newUserSkipsAndReturnsStraightThrough() throws Exception {
		StartActivity start = launch(StartActivity.class);
		assertFalse(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());

		click(start, R.id.btnSkip);
		press(start, "dlg_skip_reg", DialogInterface.BUTTON_POSITIVE);
		assertTrue(user().isOptedOut());
		assertMovesOnToMain(start);

		assertMovesOnToMain(launch(StartActivity.class));
	}

	@Test
	public void createProfileWithoutVerifyingIsStoredAndShownAgain() throws Exception {
		ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = screen.get();
		ProfileActivity profile = createProfile(start, "Jane", "jane@example.com", "(703) 555-0101");
		// The drawer button is hidden while the profile is first being set up.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.imgBtnDrawer).getVisibility());

		// All entered, number not verified: "Create Profile" offers "Verify Number" or "Do It Later"
		press(profile, "dlg_continue_profile", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(profile.isFinishing());
		assertNull(shadowOf(profile).getNextStartedActivity());
		ClientProfile saved = user();
		assertEquals("Jane Doe", saved.getFullName());
		assertEquals("jane@example.com", saved.getEmail());
		assertEquals("(703) 555-0101", saved.getPhone());
		assertTrue(saved.isProfileComplete());
		assertFalse(saved.isPhoneVerified());

		// Replaying the lifecycle on the start screen makes it check the stored profile again and
		// move on.
		screen.pause().stop().restart().resume();
		settle();
		assertMovesOnToMain(start);

		ProfileActivity again = launch(ProfileActivity.class);
		assertEquals("Jane", text(again, R.id.txtFirstName));
		assertEquals("Doe", text(again, R.id.txtLastName));
		assertEquals("jane@example.com", text(again, R.id.txtEmail));
		assertEquals("(703) 555-0101", text(again, R.id.txtPhone));

		// Edited from the drawer's Profile: "Saved", then back
		type(again, R.id.txtLastName, "Roe");
		click(again, R.id.btnProfileSave);
		assertEquals("Jane Roe", user().getFullName());
		// The "Saved" step finishes the screen only after this delay.
		tick(2);
		assertTrue(again.isFinishing());
	}

	@Test
	public void profileInputIsChecked() throws Exception {
		ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = screen.get();
		ProfileActivity profile = createProfile(start, "", "jane@example.com", "7035550101");
		// The dialog is fetched through latest(), so any pending fragment transaction is run
		// before the message is read.
		assertEquals(start.getString(R.string.dlg_msg_missing_name), shadowOf(latest(profile)).getMessage());
		press(profile, "dlg_ok", DialogInterface.BUTTON_POSITIVE);

		type(profile, R.id.txtFirstName, "Jane");
		// Nine digits is refused; the profile is neither finished nor marked complete.
		type(profile, R.id.txtPhone, "703555010");
		click(profile, R.id.btnProfileSave);
		assertEquals(start.getString(R.string.dlg_msg_phone_not_ten_digits), shadowOf(latest(profile)).getMessage());
		press(profile, "dlg_ok", DialogInterface.BUTTON_POSITIVE);
		assertFalse(profile.isFinishing());
		assertFalse(user().isProfileComplete());

		// Missing e-mail on first setup: "Create Profile" asks, "Do It Later" saves as skipped
		type(profile, R.id.txtPhone, "7035550101");
		type(profile, R.id.txtEmail, "");
		click(profile, R.id.btnProfileSave);
		assertTrue(shadowOf(latest(profile)).getMessage().toString().contains("please enter all your information above and verify"));
		press(profile, "dlg_continue_profile", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(profile.isFinishing());
		// "Do It Later" with a missing email stores the profile as opted out and not complete.
		assertTrue(user().isOptedOut());
		assertFalse(user().isProfileComplete());
		screen.pause().stop().restart().resume();
		settle();
		assertMovesOnToMain(start);
	}

	@Test
	public void phoneCheckAcceptsOnlyTheSentCode() throws Exception {
		ActivityController<StartActivity> screen = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity start = screen.get();
		ProfileActivity profile = createProfile(start, "Jane", "jane@example.com", "703-555-0142");
		press(profile, "dlg_continue_profile", DialogInterface.BUTTON_POSITIVE);	// "Verify Number"
		// The server keyed the sent code by the digits alone: "703-555-0142" becomes "7035550142".
		String code = server.verifyCode("7035550142");
		assertEquals(4, code.length());

		// The code entry dialog appears only after a delay, so the main looper is advanced before
		// the fragment is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		settle();
		DialogFragment entry = fragment(profile, "dlg_enter_code");
		EditText input = entry.getDialog().findViewById(R.id.txtHiddenCode);
		// Picks a wrong code that is guaranteed to differ from the sent one, whatever the four
		// digits are.
		input.setText(code.equals("0000") ? "1111" : "0000");
		entry.getDialog().findViewById(R.id.btnVerify).performClick();
		settle();
		assertEquals(start.getString(R.string.dlg_msg_incorrect_code), shadowOf(latest(profile)).getMessage());
		assertFalse(user().isPhoneVerified());

		input.setText(code);
		entry.getDialog().findViewById(R.id.btnVerify).performClick();
		settle();
		assertTrue(user().isPhoneVerified());
		// Completion and the move to Payment happen after this delay.
		tick(2);
		assertTrue(user().isProfileComplete());
		assertEquals(PaymentActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertTrue(profile.isFinishing());

		// Saved again: the same number stays verified, a changed one is no longer
		ProfileActivity again = launch(ProfileActivity.class);
		click(again, R.id.btnProfileSave);
		// Saving the same number keeps it verified; changing the number clears the verified flag.
		assertTrue(user().isPhoneVerified());
		type(again, R.id.txtPhone, "703-555-0143");
		click(again, R.id.btnProfileSave);
		assertEquals("703-555-0143", user().getPhone());
		assertFalse(user().isPhoneVerified());
	}

	private static AlertDialog latest(Activity activity) {
		// Runs pending fragment transactions so a dialog shown through a fragment exists before
		// the latest dialog is read.
		activity.getFragmentManager().executePendingTransactions();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
