/*
 * Exercises the Payment screen and the screens it opens (card, promo code, account and terms) by
 * seeding the local database, opening Payment through the home screen's drawer and driving the UI.
 * The requests and data the test server object recorded are then checked against what the database
 * holds afterwards. The `payment` controller is shared by the helpers: `openPayment` must run
 * first, because `list`, `verify`, `addCard` and `backToPayment` all read or drive that
 * controller. `afterProgress` has to follow any step that shows a progress dialog before its
 * outcome is asserted.
 */
package com.norrador.taxiapp.premium.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.util.AppUtil;

import org.apache.http.HttpResponseInterceptor;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Payment (issue [I]): cards, promo codes, charge accounts and the terms, from the drawer menu's Payment. */
public class PaymentTest extends AppTest {

	/**
	 * Set by openPayment and kept so later steps can reach the live activity and replay its
	 * pause/resume lifecycle; it is null until openPayment has run.
	 */
	private ActivityController<PaymentActivity> payment;

	/** The expiry year (YY) of the cards typed in: three years ahead of the clock. */
	private static final String YY = String.format("%02d", (Calendar.getInstance().get(Calendar.YEAR) + 3) % 100);

	/** A complete profile (phone verified, profile entered) as the profile screen stores it; tosAccepted: the
	 * terms' flag (user_tos_accepted), which "Add Credit Card" needs and nothing in the app sets. */
	private static void profile(String email, boolean tosAccepted) {
		// Reads the stored profile, overwrites only the listed fields and saves it back, so any
		// other stored fields are kept.
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		ClientProfile p = db.getUserInfo();
		p.setFirstName("Dana");
		p.setLastName("Reyes");
		p.setPhone("7035550147");
		p.setEmail(email);
		p.setPhoneVerified(true);
		p.setProfileComplete(true);
		p.setTosAccepted(tosAccepted);
		db.saveUserInfo(p);
		db.close();
	}

	/** A card as CreditCardTask stores a saved one (the first one is the profile's default card). */
	private static void storedCard(String id, String type, String nbr, String exp) {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		DBCCInfo c = new DBCCInfo();
		c.cardId = id;
		c.nameOnCard = "Dana Reyes";
		c.lastFour = nbr;
		c.expiry = exp;
		c.cardBrand = type;
		db.addCard(c);
		ClientProfile p = db.getUserInfo();
		// Only the first stored card finds the customer id empty and claims it, so the first call
		// becomes the profile's default and later calls leave the id unchanged.
		if (p.getCustomerId().isEmpty()) {
			p.setCustomerId(id);
			db.saveUserInfo(p);
		}
		db.close();
	}

	/** Payment with a complete profile and two saved cards: VISA X1111 (the default) and MC X4444. */
	private void paymentWithTwoCards() {
		profile("dana@example.com", true);
		// Call order matters: this card is stored first, so it becomes the default and its id
		// becomes the customer id.
		storedCard("900001", "VISA", "X1111", "03/30");
		storedCard("900002", "MC", "X4444", "08/31");
		openPayment();
	}

	/**
	 * Reads the database afresh on each call, so assertions see what the activities wrote rather
	 * than any cached view state.
	 */
	private static List<DBCCInfo> cards() {
		DBAdapter db = DBAdapter.getInstance(RuntimeEnvironment.getApplication()).open();
		List<DBCCInfo> l = db.getCreditCards();
		db.close();
		return l;
	}

	/** Opens Payment from the drawer menu of the home screen. */
	private PaymentActivity openPayment() {
		MainActivity main = launch(MainActivity.class);
		MenuTest.tap(main, "Payment");
		// Taking the next started intent consumes it; the assert fails the test if the drawer item
		// started nothing.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("Payment did not open", intent);
		// Builds Payment from the drawer's own intent so it receives the same extras, and setup()
		// runs create, start and resume.
		payment = Robolectric.buildActivity(PaymentActivity.class, intent).setup();
		settle();
		return payment.get();
	}

	/** Back on Payment when the screen it opened has finished. */
	private void backToPayment() {
		// Replays pause then resume on the same instance, so the screen's resume handling runs
		// again after a child screen finishes.
		payment.pause().resume();
		settle();
	}

	/** The rows of a Payment list (cards, promo codes, accounts); the last one adds. */
	private ViewGroup list(int id) {
		// Always looks the view up on the current Payment instance held by the controller.
		return payment.get().findViewById(id);
	}

	/** Types text key by key, as the text watchers see it. */
	private static void type(Object root, int id, String text) {
		EditText e = find(root, id);
		// Clearing first, then appending one character at a time, makes each text watcher callback
		// see one more character; for example, typing "3" into the expiry field ends up as "03",
		// as checked at the end of cardFieldsAreCheckedAndSayWhich.
		e.setText("");
		for (char c : text.toCharArray()) {
			e.append(String.valueOf(c));
		}
	}

	/** A view in an activity or in a view. */
	private static <T extends View> T find(Object root, int id) {
		// An activity is searched from its window's decor view, which lets the same helper reach
		// views in both activities and single rows.
		return (root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root).findViewById(id);
	}

	/** Lets a progress dialog's delayed dismissal run (it ends the step it shows). */
	private static void afterProgress() {
		// Advances the clock by tick(3) so the delayed dismissal runs; assertions about a finished
		// step must come after this call.
		tick(3);
	}

	/** Adds a card on the card screen opened from Payment's "Add Credit Card"; the stand-in reads the number. */
	private CreditCardActivity addCard(String number, String expiry) throws Exception {
		// The reader ignores the encrypted value it is given and returns the typed number, so the
		// server records the card as if it had been decrypted.
		server.setCardReader(encrypted -> number);
		ViewGroup cards = list(R.id.layoutCreditCards);
		// The last row of the card list is always the add row.
		touch(cards.getChildAt(cards.getChildCount() - 1));
		CreditCardActivity cc = (CreditCardActivity) next(payment.get());
		type(cc, R.id.txtCCNbr, number);
		type(cc, R.id.txtCCExp, expiry);
		type(cc, R.id.txtZipCode, "22030");
		type(cc, R.id.txtCcCVV, "123");
		click(cc, R.id.btnSaveCard);
		return cc;
	}

	@Test
	public void addedCardIsSentListedAndDeletedAgain() throws Exception {
		profile("dana@example.com", true);
		openPayment();
		// Typing "3" followed by the two-digit year is reformatted to "03/" plus that year, as the
		// next assertions show.
		CreditCardActivity cc = addCard("4111111111111234", "3" + YY);
		assertEquals("Dana Reyes", text(cc, R.id.txtCCName));
		assertEquals("03/" + YY, text(cc, R.id.txtCCExp));
		afterProgress();
		assertTrue(cc.isFinishing());

		// The customer is looked up by the CustId sent in the last UpdatePremiumCustomer request.
		Map<String, Object> sent = server.customer(server.lastData("UpdatePremiumCustomer").get("CustId").toString());
		assertEquals("Dana", sent.get("FirstName"));
		assertEquals("Reyes", sent.get("LastName"));
		assertEquals("dana@example.com", sent.get("Email"));
		assertEquals("7035550147", sent.get("Phone"));
		assertEquals("22030", sent.get("ZipCode"));
		assertEquals("Dana Reyes", sent.get("CCName"));
		assertEquals("Dana Reyes", sent.get("Name"));
		String nbr = sent.get("CCNbr").toString(), exp = sent.get("ExpDate").toString(), cvv = sent.get("CVV").toString();
		// The number, expiry and CVV must arrive encrypted: each is over 100 characters, all three
		// differ, and the number does not contain its last four digits.
		assertTrue(nbr.length() > 100 && exp.length() > 100 && cvv.length() > 100);
		assertFalse(nbr.equals(exp) || nbr.equals(cvv) || exp.equals(cvv) || nbr.contains("1234"));

		backToPayment();
		ViewGroup cards = list(R.id.layoutCreditCards);
		// Two children means the new card plus the add row.
		assertEquals(2, cards.getChildCount());
		View row = cards.getChildAt(0);
		assertEquals("VISA", text(row, R.id.txtCCType));
		assertEquals("X1234", text(row, R.id.txtCCNbr));
		assertEquals("03/" + YY, text(row, R.id.txtCCExp));
		// The only saved card carries the default checkmark, and its CustId has become the
		// profile's customer id.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgCheckbox).getVisibility());
		assertEquals(sent.get("CustId"), user().getCustomerId());
		assertEquals(View.GONE, payment.get().findViewById(R.id.lblInstruction).getVisibility());

		// deleted: gone at the card service (DeleteCustomer) and here
		String custId = user().getCustomerId();
		touch(cards.getChildAt(0));
		cc = (CreditCardActivity) next(payment.get());
		click(cc, R.id.btnDeleteCard);
		press(cc, "dlg_confirm_delete", DialogInterface.BUTTON_POSITIVE);
		afterProgress();
		assertTrue(cc.isFinishing());
		// Deleting removes the customer at the server, removes the local card and resets the
		// customer id to an empty string.
		assertNull(server.customer(custId));
		assertTrue(cards().isEmpty());
		assertEquals("", user().getCustomerId());
		backToPayment();
		// Only the add row is left.
		assertEquals(1, list(R.id.layoutCreditCards).getChildCount());
	}

	@Test
	public void cardFieldsAreCheckedAndSayWhich() throws Exception {
		profile("dana@example.com", true);
		openPayment();
		touch(list(R.id.layoutCreditCards).getChildAt(0));
		CreditCardActivity cc = (CreditCardActivity) next(payment.get());
		// In each case exactly one field is wrong; the error dialog must name that field, and no
		// AddCustomerJSON request may be sent.
		String[][] cases = { // number, expiry, zip, message
				{ "", "12/" + YY, "22030", "Enter the card number." },
				{ "4111111111111111", "", "22030", "Enter the card's expiration date." },
				{ "4111111111111111", "12/" + YY, "", "Enter the billing ZIP code." },
				{ "4111111111111111", "12345", "22030", "Enter the expiration date as MM/YY." },
				{ "4111111111111111", "13/" + YY, "22030", "The expiration month must be 01 to 12." },
				{ "4111111111111111", "01/20", "22030", "This card has expired." } };
		for (String[] c : cases) {
			((EditText) cc.findViewById(R.id.txtCCNbr)).setText(c[0]);
			((EditText) cc.findViewById(R.id.txtCCExp)).setText(c[1]);
			((EditText) cc.findViewById(R.id.txtZipCode)).setText(c[2]);
			// Counts the AddCustomerJSON requests before saving, so the later assert proves the
			// invalid input never reached the server.
			int before = server.requestCount("AddCustomerJSON");
			click(cc, R.id.btnSaveCard);
			assertEquals(c[3], message(cc, "dlg_ok"));
			press(cc, "dlg_ok", DialogInterface.BUTTON_POSITIVE);
			assertEquals(before, server.requestCount("AddCustomerJSON"));
		}
		// A single month digit is zero-padded while it is being typed.
		type(cc, R.id.txtCCExp, "3");
		assertEquals("03", text(cc, R.id.txtCCExp));
	}

	@Test
	public void refusedUpdateRemovesTheCustomerAgain() throws Exception {
		// An email the server refuses makes the update fail after the customer was created, so the
		// test expects a DeleteCustomer request for that same custId.
		profile("no email", true);
		openPayment();
		CreditCardActivity cc = addCard("5500000000000004", "12" + YY);
		String custId = server.lastData("UpdatePremiumCustomer").get("CustId").toString();
		assertEquals(custId, server.lastRequest("DeleteCustomer").get("custId"));
		assertNull(server.customer(custId));
		assertEquals("A valid email address is required.", message(cc, "dlg_save_failed"));
		assertTrue(cards().isEmpty());
		// The card screen stays open, showing the server's message, and nothing is stored locally.
		assertFalse(cc.isFinishing());
	}

	@Test
	public void failedUpdateRemovesTheCustomerAgain() throws Exception {
		profile("dana@example.com", true);
		openPayment();
		// Reaches WSHelper's private httpClient by reflection, because it is the client the app's
		// requests go through.
		Field f = WSHelper.class.getDeclaredField("httpClient");
		f.setAccessible(true);
		AbstractHttpClient http = (AbstractHttpClient) f.get(WSHelper.getInstance());
		HttpResponseInterceptor noBody = (r, ctx) -> {	// the update's reply comes without a body
			EntityUtils.consume(r.getEntity());
			r.setEntity(null);
		};
		// The interceptor consumes the entity and then nulls it, so the reply to the update
		// arrives with no body.
		http.addResponseInterceptor(noBody);
		try {
			CreditCardActivity cc = addCard("5500000000000004", "12" + YY);
			assertNull(server.customer(server.lastData("UpdatePremiumCustomer").get("CustId").toString()));
			assertEquals("An error occurred during the add card process. Please try again later.", message(cc, "dlg_save_failed"));
			assertTrue(cards().isEmpty());
		} finally {
			// The interceptor is removed by the lambda's class in a finally block, so the shared
			// client does not keep stripping replies in later tests.
			http.removeResponseInterceptorByClass(noBody.getClass());
		}
	}

	@Test
	public void editCardKeepsNicknameAndDefault() throws Exception {
		paymentWithTwoCards();
		ViewGroup cards = list(R.id.layoutCreditCards);
		// The second card starts out without the default checkmark.
		assertEquals(View.INVISIBLE, cards.getChildAt(1).findViewById(R.id.imgCheckbox).getVisibility());
		touch(cards.getChildAt(1));
		CreditCardActivity cc = (CreditCardActivity) next(payment.get());
		assertEquals("X4444", text(cc.findViewById(R.id.liCardNbr), R.id.txtValue));
		assertEquals("MC", text(cc.findViewById(R.id.liCardType), R.id.txtValue));
		assertEquals("08/31", text(cc.findViewById(R.id.liExpDate), R.id.txtValue));
		assertEquals("Dana Reyes", text(cc.findViewById(R.id.liNameOnCard), R.id.txtValue));
		type(cc, R.id.txtNickname, "Work card");
		// Sets the checkbox field directly, without a tap.
		cc.defaultCardCheck.setChecked(true);
		click(cc, R.id.btnSaveCard);
		afterProgress();
		assertTrue(cc.isFinishing());

		backToPayment();
		// The same row views are read again after resume: the default checkmark has moved from the
		// first row to the second.
		assertEquals(View.INVISIBLE, cards.getChildAt(0).findViewById(R.id.imgCheckbox).getVisibility());
		assertEquals(View.VISIBLE, cards.getChildAt(1).findViewById(R.id.imgCheckbox).getVisibility());
		assertEquals("Work card", cards().get(1).displayName);
		ClientProfile p = user();
		// The profile's customer id, card number and card type now follow the new default card.
		assertEquals("900002", p.getCustomerId());
		assertEquals("X4444", p.getCardNumber());
		assertEquals("MC", p.getCardType());
	}

	@Test
	public void deleteRefusedByServerMayStillDeleteLocally() throws Exception {
		// These cards exist only in the local database, so the server refuses to delete them.
		paymentWithTwoCards();		// unknown to the card service
		touch(list(R.id.layoutCreditCards).getChildAt(0));
		CreditCardActivity cc = (CreditCardActivity) next(payment.get());
		click(cc, R.id.btnDeleteCard);
		press(cc, "dlg_confirm_delete", DialogInterface.BUTTON_POSITIVE);
		assertTrue(message(cc, "dlg_continue_delete").startsWith("Failed to delete the credit card"));
		// The negative button keeps the card and the screen open; the positive button at the
		// second attempt deletes it locally anyway.
		press(cc, "dlg_continue_delete", DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, cards().size());
		assertFalse(cc.isFinishing());

		click(cc, R.id.btnDeleteCard);
		press(cc, "dlg_confirm_delete", DialogInterface.BUTTON_POSITIVE);
		press(cc, "dlg_continue_delete", DialogInterface.BUTTON_POSITIVE);
		assertTrue(cc.isFinishing());
		assertEquals(1, cards().size());
		// The remaining card takes over as the profile's customer id and card.
		assertEquals("900002", user().getCustomerId());
		assertEquals("X4444", user().getCardNumber());
	}

	private void verify(String code) {
		ViewGroup codes = list(R.id.layoutPromoCodes);
		// The code is typed into the last row, which is the entry row, while the verify button is
		// found on the activity.
		View add = codes.getChildAt(codes.getChildCount() - 1);
		type(add, R.id.txtPromoCode, code);
		click(payment.get(), R.id.btnVerifyCode);
	}

	@Test
	public void promoCodeOnPaymentIsCheckedKeptAndChosen() throws Exception {
		profile("dana@example.com", true);
		storedCard("900005", "VISA", "X1111", "03/30");
		openPayment();
		// refused: the server's message, nothing kept; an unknown code is asked of each of the three
		// servers in turn, an expired one is final at the first
		int asked = server.requestCount("VerifyPromoCodeReturnData");
		verify("NOSUCH");
		assertEquals("We apologize, but promo code NOSUCH is not valid.", message(payment.get(), "dlg_verify_failed"));
		// An unknown code costs three requests (one per server), and the expired code adds only
		// one more.
		assertEquals(asked + 3, server.requestCount("VerifyPromoCodeReturnData"));
		press(payment.get(), "dlg_verify_failed", DialogInterface.BUTTON_POSITIVE);
		verify("SPRING15");
		assertEquals("Promo code SPRING15 has expired.", message(payment.get(), "dlg_verify_failed"));
		assertEquals(asked + 4, server.requestCount("VerifyPromoCodeReturnData"));
		press(payment.get(), "dlg_verify_failed", DialogInterface.BUTTON_POSITIVE);
		// Neither refused code was kept: only the entry row remains and the profile has no promo
		// code.
		assertEquals(1, list(R.id.layoutPromoCodes).getChildCount());
		assertEquals("", user().getPromoCode());

		verify("WELCOME5");
		assertEquals("WELCOME5", server.lastRequest("VerifyPromoCodeReturnData").get("code"));
		// The stored phone is sent with dashes.
		assertEquals("703-555-0147", server.lastRequest("VerifyPromoCodeReturnData").get("phoneNbr"));
		afterProgress();
		ViewGroup codes = list(R.id.layoutPromoCodes);
		assertEquals(2, codes.getChildCount());
		assertEquals("WELCOME5", text(codes.getChildAt(0), R.id.txtCouponCode));
		assertEquals("$5.00", text(codes.getChildAt(0), R.id.txtCouponAmount));
		assertEquals("12/31/2099", text(codes.getChildAt(0), R.id.txtCouponExp));
		// The first accepted code is chosen automatically and shows the checkmark.
		assertEquals(View.VISIBLE, codes.getChildAt(0).findViewById(R.id.imgBtnCheckmark).getVisibility());
		assertEquals("WELCOME5", user().getPromoCode());

		verify("SAVE10");
		afterProgress();
		assertEquals(3, codes.getChildCount());
		assertEquals("10%", text(codes.getChildAt(1), R.id.txtCouponAmount));
		// Choosing SAVE10 stores it in the profile, moves the checkmark and shows WELCOME5's use
		// button again.
		codes.getChildAt(1).findViewById(R.id.btnUsePromoCode).performClick();
		assertEquals("SAVE10", user().getPromoCode());
		assertEquals(View.VISIBLE, codes.getChildAt(1).findViewById(R.id.imgBtnCheckmark).getVisibility());
		assertEquals(View.VISIBLE, codes.getChildAt(0).findViewById(R.id.btnUsePromoCode).getVisibility());
		click(payment.get(), R.id.btnPaymentDone);
		// Done returns the chosen coupon as a parcelable extra in the result intent.
		CouponData chosen = shadowOf(payment.get()).getResultIntent().getParcelableExtra("com.norrador.taxiapp.coupon");
		assertEquals("SAVE10", chosen.getCouponCode());
	}

	@Test
	public void promoCodesFromBooking() throws Exception {
		profile("dana@example.com", true);
		// The coupon list lives on the AppUtil singleton and is cleared here so codes from earlier
		// tests cannot show up.
		AppUtil.getInstance().getCoupons().clear();
		MapData map = new MapData();
		map.setSite("FFX");
		map.setFleetId("Y");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoCodesActivity.class)
				.putExtra("com.norrador.taxiapp.mapdata", map);
		// The map data extra supplies site and fleet for the booking's promo code screen.
		PromoCodesActivity pc = launch(PromoCodesActivity.class, intent);
		ViewGroup codes = pc.findViewById(R.id.layoutPromoCodes);
		assertEquals("Check Code", text(codes, R.id.btnVerifyCode));
		type(codes, R.id.txtPromoCode, "WELCOME5");
		click(pc, R.id.btnVerifyCode);
		// On this screen the code is checked with CreatePromoCode, which also sends the profile's
		// name and phone.
		Map<String, String> sent = server.lastRequest("CreatePromoCode");
		assertEquals("WELCOME5", sent.get("code"));
		assertEquals("Dana Reyes", sent.get("name"));
		assertEquals("703-555-0147", sent.get("phoneNbr"));
		afterProgress();
		assertEquals("WELCOME5", text(codes.getChildAt(0), R.id.txtCouponCode));
		assertEquals(View.VISIBLE, codes.getChildAt(0).findViewById(R.id.imgBtnCheckmark).getVisibility());

		type(codes, R.id.txtPromoCode, "SPRING15");
		click(pc, R.id.btnVerifyCode);
		// The expired code fails, so Done still returns the previously chosen WELCOME5.
		assertEquals("Promo code SPRING15 has expired.", message(pc, "dlg_check_failed"));
		click(pc, R.id.btnPromoCodeDone);
		CouponData chosen = shadowOf(pc).getResultIntent().getParcelableExtra("com.norrador.taxiapp.coupon");
		assertEquals("WELCOME5", chosen.getCouponCode());
	}

	@Test
	public void chargeAccountIsVerifiedListedAndRemoved() throws Exception {
		profile("dana@example.com", true);
		openPayment();
		ViewGroup accounts = list(R.id.layoutAccounts);
		touch(accounts.getChildAt(0));
		AccountActivity acc = (AccountActivity) next(payment.get());
		type(acc, R.id.txtAccountNbr, "1001");
		type(acc, R.id.txtAccountPin, "9999");		// a wrong PIN is refused, nothing kept
		int before = server.requestCount("VerifyAccount");
		click(acc, R.id.btnAddAccount);
		assertEquals("The account number and PIN do not match.", message(acc, "dlg_add_failed"));
		// Exactly one VerifyAccount request was made for the wrong PIN.
		assertEquals(before + 1, server.requestCount("VerifyAccount"));
		press(acc, "dlg_add_failed", DialogInterface.BUTTON_POSITIVE);
		backToPayment();
		// Only the add row is listed. The account screen stays open, so its account number is kept
		// for the next try.
		assertEquals(1, accounts.getChildCount());

		type(acc, R.id.txtAccountPin, "4321");
		click(acc, R.id.btnAddAccount);
		// Here the phone is sent undashed, as it is stored.
		assertEquals("7035550147", server.lastRequest("VerifyAccount").get("phone"));
		afterProgress();
		assertTrue(acc.isFinishing());
		backToPayment();
		assertEquals(2, accounts.getChildCount());
		// The row label is the account number followed by the account's name in parentheses.
		assertEquals("1001 (Fairfax County Government)", text(accounts.getChildAt(0), R.id.txtLabel));

		touch(accounts.getChildAt(0));
		acc = (AccountActivity) next(payment.get());
		assertEquals("Fairfax County Government", text(acc, R.id.lblAccountName));
		click(acc, R.id.btnDeleteAccount);
		press(acc, "dlg_confirm_delete", DialogInterface.BUTTON_POSITIVE);
		// Confirming the delete finishes the screen without a progress wait, and the list drops
		// back to just the add row.
		assertTrue(acc.isFinishing());
		backToPayment();
		assertEquals(1, accounts.getChildCount());
	}

	@Test
	public void termsOfServiceWhileNotAccepted() throws Exception {
		// With the terms flag left false, the add row opens the terms screen instead of the card
		// screen.
		profile("dana@example.com", false);
		openPayment();
		touch(list(R.id.layoutCreditCards).getChildAt(0));
		Activity tos = next(payment.get());
		assertEquals(ToS.class, tos.getClass());
		// The terms are loaded from the bundled ToS.html asset, which must contain the title.
		assertEquals("file:///android_asset/ToS.html", shadowOf((WebView) tos.findViewById(R.id.webView1)).getLastLoadedUrl());
		String html = new String(tos.getAssets().open("ToS.html").readAllBytes(), "UTF-8");
		assertTrue(html.contains("Terms of Service"));
		// Both the accept checkbox and the continue button are hidden.
		assertEquals(View.GONE, tos.findViewById(R.id.cbToSAccept).getVisibility());
		assertEquals(View.GONE, tos.findViewById(R.id.btnContinue).getVisibility());
	}
}
