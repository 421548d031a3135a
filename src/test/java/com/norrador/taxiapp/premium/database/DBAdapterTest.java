/*
 * Robolectric tests of DBAdapter on the app's SQLite file "TaxiDB". Each record kind (profile,
 * trips, fleets, cards, coupons, charge accounts, recent addresses) is stored, read back, updated
 * and deleted in the way the named activities and tasks use it. The upgrade tests build an older
 * schema and reopen it through DBAdapter, so TaxiDbHelper's upgrade runs. oldDatabase(version)
 * takes the current schema and strips what STEPS lists for later versions, and the second overload
 * writes pre-9 tables by hand. insert() fills every column so old rows are complete.
 * checkOldRowsAndNewTables and checkNewTables then confirm the old rows survived and the added
 * tables work.
 */
package com.norrador.taxiapp.premium.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Address;

import com.norrador.taxiapp.premium.AppTest;
import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.RecentAddress;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

/** DBAdapter keeps each kind of record the app stores, called as the activities call it; TaxiDbHelper upgrades. */
public class DBAdapterTest extends AppTest {

	/**
	 * Used as each trip's server address and as the host whose company code the account test
	 * expects to be "ccsi".
	 */
	private static final String SERVER = "203.0.113.36";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void keepsProfileAndTrips() throws Exception {
		DBAdapter db = DBAdapter.getInstance(context).open();

		// profile, with the twins ClientProfile's columns map to (user_email = address, user_cc_type = email)
		ClientProfile user = db.getUserInfo();
		// A fresh profile has empty first and last names, so the full name is the single joining
		// space.
		assertEquals(" ", user.getFullName());
		user.setFirstName("Ann");
		user.setLastName("Lee");
		user.setPhone("7035550123");
		user.setEmail("ann@example.com");
		user.setCustomerId("C77");
		user.setCardNumber("X1111");
		user.setCardType("VISA");
		user.setPromoCode("WELCOME5");
		user.setPhoneVerified(true);
		user.setProfileComplete(true);
		user.setActivatedMillis(1234L);
		db.saveUserInfo(user);
		user = db.getUserInfo();
		assertEquals("Ann Lee|7035550123|ann@example.com|C77|X1111|VISA|WELCOME5|1234", user.getFullName() + "|"
				+ user.getPhone() + "|" + user.getEmail() + "|" + user.getCustomerId() + "|" + user.getCardNumber()
				+ "|" + user.getCardType() + "|" + user.getPromoCode() + "|" + user.getActivatedMillis());
		assertTrue(user.isPhoneVerified() && user.isProfileComplete());
		// Flags that were never set stay false after the round trip.
		assertFalse(user.isTosAccepted() || user.isOptedOut() || user.isActivated());

		// a booking stored as BookTripActivity.saveTrip stores it; read back, and repeated (createBookTrip)
		OldTripData trip = trip(100001, "Y", 0);
		// Pickup coordinates are stored as integer millionths of a degree: 38844900 comes back
		// from createBookTrip as 38.8449.
		trip.setPickupLatitude(38844900);
		trip.setPickupLongitude(-77306300);
		trip.setPassengerCount(2);
		trip.setBookingFee(1.5);
		trip.setRefreshSeconds(30);
		trip.setDriverRating(0);
		db.addTrip(trip);
		OldTripData stored = db.getTripInfo(100001);
		// trip() leaves the status unset, and it reads back as "Processing...".
		assertEquals("100001|Y|" + SERVER + "|FFX|Processing...|10455 Armstrong St|Fairfax, VA 22030|2|30|0",
				stored.getTripNumber() + "|" + stored.getFleetId() + "|" + stored.getServerIp() + "|"
				+ stored.getSite() + "|" + stored.getStatus() + "|" + stored.getPickupStreet() + "|"
				+ stored.getPickupCity() + "|" + stored.getPassengerCount() + "|" + stored.getRefreshSeconds() + "|"
				+ stored.getDriverRating());
		assertEquals(1.5, stored.getBookingFee(), 0);
		assertEquals(trip.getCreatedTime(), stored.getCreatedTime());
		// createBookTrip carries the stored fleet, site, server and zip into a new booking.
		assertEquals("Y|FFX|" + SERVER + "|22030", stored.createBookTrip().getFleetId() + "|"
				+ stored.createBookTrip().getSite() + "|" + stored.createBookTrip().getServerIp() + "|"
				+ stored.createBookTrip().getPickupZip());
		assertEquals(38.8449, stored.createBookTrip().getPickupLat(), 1e-6);

		// its status update (TripListTask) and a zip found later (BookTripActivity.updateZipCode)
		stored.updateFrom(TripStatusData.parse("{\"Status\":\"Cab assigned\",\"FleetID\":\"Y\",\"CabNumber\":201,"
				+ "\"CabType\":100,\"ETA\":\"4 min\",\"DriverName\":\"Alan Brooks\",\"CabLatitude\":38848000,"
				+ "\"CabLongitude\":-77302000,\"TripCost\":9.5}"));
		db.updateTripInfo(stored);
		// The zip is changed by trip number after the full update, and the later read shows
		// "22031".
		db.updateTripZipCode(100001, "22031");
		stored = db.getTripInfo(100001);
		assertEquals("Cab assigned|201|100|4 min|Alan Brooks|38848000|22031", stored.getStatus() + "|"
				+ stored.getVehicleId() + "|" + stored.getCabType() + "|" + stored.getCabEta() + "|"
				+ stored.getDriverName() + "|" + stored.getCabLatitude() + "|" + stored.getPickupZip());
		assertEquals(9.5, stored.getEstimatedCharge(), 0);
		assertTrue(stored.isInProgress());

		// the fleet moved the trip to a new number: the old one stays canceled, the caller goes on with the new one
		stored.updateFrom(TripStatusData.parse("{\"Status\":\"Trip canceled\",\"FleetID\":\"Y\",\"NewTripNbr\":100002}"));
		// copyToNewTrip renumbers the object it is passed. The old row keeps "Trip canceled", and
		// the new row starts again as "Processing...".
		db.copyToNewTrip(stored, 100002);
		assertEquals(100002, stored.getTripNumber());
		assertEquals("Trip canceled", db.getTripInfo(100001).getStatus());
		OldTripData moved = db.getTripInfo(100002);
		assertEquals("Processing...|Y|" + SERVER + "|10455 Armstrong St", moved.getStatus() + "|"
				+ moved.getFleetId() + "|" + moved.getServerIp() + "|" + moved.getPickupStreet());

		// active trips (next first) and previous ones (latest first); a completed trip is a previous one
		OldTripData later = trip(100003, "R", System.currentTimeMillis() + 86400000L);
		db.addTrip(later);
		OldTripData done = trip(99990, "Y", 0);
		done.setCreatedTime(System.currentTimeMillis() - 86400000L);
		done.setStatus("Passenger picked up");
		done.setComplete(true);
		db.addTrip(done);
		ArrayList<OldTripData> active = new ArrayList<OldTripData>();
		ArrayList<OldTripData> previous = new ArrayList<OldTripData>();
		db.populateTripLists(active, previous);
		// Previous trips run latest first: 100001 (canceled) comes before the older 99990.
		assertEquals("[100002, 100003] [100001, 99990]", numbers(active) + " " + numbers(previous));
		// A null list is allowed for previous trips. Active is refilled rather than appended, so
		// it still holds two.
		db.populateTripLists(active, null);
		assertEquals("[100002, 100003]", numbers(active));

		db.deleteTrip(99990);
		assertNull(db.getTripInfo(99990));
		db.close();
	}

	@Test
	public void findsTripsByNumberWhereTheLocaleWritesOtherDigits() throws Exception {
		// A locale whose default number formatting uses other digits. Update, read and delete by
		// trip number must still find the row.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			DBAdapter db = DBAdapter.getInstance(context).open();
			db.addTrip(trip(100001, "Y", 0));
			db.updateTripZipCode(100001, "22031");
			assertEquals("22031", db.getTripInfo(100001).getPickupZip());
			db.deleteTrip(100001);
			assertNull(db.getTripInfo(100001));
			db.close();
		} finally {
			// The default locale is restored so later tests format as before.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void keepsFleetsCardsCouponsAccountsAndRecentAddresses() throws Exception {
		DBAdapter db = DBAdapter.getInstance(context).open();

		// fleet as the server sends it (FleetData.parseData); added, then updated (FleetInfoTask)
		assertNull(db.getFleetData("Y"));
		// The flags arrive as the strings "true" and "false" and read back as booleans. The
		// integer charges read back as doubles, for example 10 becomes 10.0.
		FleetData fleet = FleetData.parseData(new JSONObject("{\"FleetID\":\"Y\",\"FleetName\":\"Fairfax Yellow Cab\","
				+ "\"FleetDescription\":\"Yellow cabs\",\"CashPhone\":\"7035550100\",\"Website\":\"http://y.example\","
				+ "\"MerchantId\":\"M1001\",\"CanBookTrip\":\"true\",\"IsDefault\":\"false\",\"GetCustomerRating\":\"true\","
				+ "\"BookingCharge\":1.5,\"NoshowCharge\":10,\"TransFeePercent\":3,\"TransFeeAmount\":0.5,\"TipPercent\":15}"));
		db.addFleet(fleet);
		FleetData read = db.getFleetData("Y");
		assertEquals("Fairfax Yellow Cab|Yellow cabs|7035550100|http://y.example|M1001|true|false|true",
				read.getFleetName() + "|" + read.getDescription() + "|" + read.getCashPhone() + "|" + read.getWebsite()
				+ "|" + read.getMerchantId() + "|" + read.isCanBookTrip() + "|" + read.isDefault() + "|"
				+ read.isCustomerRating());
		assertEquals("1.5|10.0|3.0|0.5|15.0", read.getBookingCharge() + "|" + read.getNoshowCharge() + "|"
				+ read.getTransFeePercent() + "|" + read.getTransFeeAmount() + "|" + read.getTipPercent());
		// updateFleetData replaces the stored row rather than adding one, so one fleet remains
		// with the new charge.
		fleet.setBookingCharge(2.0);
		db.updateFleetData(fleet);
		assertEquals(1, db.getFleets().size());
		assertEquals(2.0, db.getFleets().get(0).getBookingCharge(), 0);

		// card as CreditCardTask fills it (cc_name holds the name on the card, cc_exp its expiry), renamed, deleted
		DBCCInfo card = new DBCCInfo();
		card.cardId = "C77";
		card.nameOnCard = "Ann Lee";
		card.lastFour = "X1111";
		card.expiry = "12/30";
		card.cardBrand = "VISA";
		db.addCard(card);
		card.displayName = "Work";
		// Updating saves the new display name along with the fields given at add.
		db.updateCardInfo(card);
		DBCCInfo readCard = db.getCreditCards().get(0);
		assertEquals("C77|Ann Lee|X1111|12/30|VISA|Work", readCard.cardId + "|" + readCard.nameOnCard + "|"
				+ readCard.lastFour + "|" + readCard.expiry + "|" + readCard.cardBrand + "|" + readCard.displayName);
		// Removing by the card's id empties the card list.
		db.deleteRecord("C77");
		assertTrue(db.getCreditCards().isEmpty());

		// coupons as the server sends them (its expiry date, or none), verified and kept (PaymentCodeVerifyTask)
		db.insertCoupon(CouponData.fromJson(new JSONObject("{\"RecordId\":1,\"CouponCode\":\"WELCOME5\","
				+ "\"Description\":\"$5 off\",\"FleetName\":\"Fairfax Yellow Cab\",\"Amount\":5,\"Percent\":0,"
				+ "\"MinimumRideAmount\":10,\"ExpiresDate\":\"2030-12-31T00:00:00\"}")));
		db.insertCoupon(CouponData.fromJson(new JSONObject("{\"RecordId\":2,\"CouponCode\":\"SAVE10\","
				+ "\"Description\":\"\",\"FleetName\":\"\",\"Percent\":0.1}")));
		ArrayList<CouponData> coupons = db.getVerifiedCoupons();
		CouponData coupon = coupons.get(0);
		assertEquals("1|WELCOME5|$5 off|Fairfax Yellow Cab|12/31/2030|$5.00|10.0", coupon.getRecordId() + "|"
				+ coupon.getCouponCode() + "|" + coupon.getDescription() + "|" + coupon.getFleetName() + "|"
				+ AppUtil.formatDate(coupon.getExpiresDate()) + "|" + coupon.getAmountText() + "|"
				+ coupon.getMinimumRideAmount());
		// Insert assigns the coupon a database id.
		assertTrue(coupon.getDatabaseId() > 0);
		assertEquals("SAVE10|10%", coupons.get(1).getCouponCode() + "|" + coupons.get(1).getAmountText());
		assertNull(coupons.get(1).getExpiresDate());
		// Deleting by code leaves just SAVE10.
		db.deleteVerifiedCoupon("WELCOME5");
		assertEquals(1, db.getVerifiedCoupons().size());

		// charge account as AddAccountTask adds it (site: the company code of its host); listed per site, deleted
		AccountInfo account = new AccountInfo();
		account.chargeNumber = "1001";
		account.accountName = "Fairfax County Government";
		account.phoneNumber = "7035550123";
		account.site = AccountInfo.companyCodeForHost(SERVER);
		db.addAccount(account);
		// addAccount sets the new id on the object it was given.
		assertTrue(account.accountId > 0);
		// Accounts are listed per site: another site gets none, and the host's site gets this one.
		assertTrue(db.getAccounts("bnl").isEmpty());
		AccountInfo readAccount = db.getAccounts("ccsi").get(0);
		assertEquals(account.accountId + "|1001|Fairfax County Government|7035550123", readAccount.accountId + "|"
				+ readAccount.chargeNumber + "|" + readAccount.accountName + "|" + readAccount.phoneNumber);
		db.deleteRecord(account.accountId);
		assertTrue(db.getAccounts("ccsi").isEmpty());

		// recent addresses as MapActivity keeps them: latest used first, a reused one counted and moved up
		db.addRecentAddress(new RecentAddress(address("10455 Armstrong St", 38.8449, -77.3063)));
		// The pauses give each address a later time stamp, so the latest-first order is clear.
		Thread.sleep(5);
		db.addRecentAddress(new RecentAddress(address("10100 Main St", 38.8470, -77.2990)));
		ArrayList<RecentAddress> recent = new ArrayList<RecentAddress>();
		db.populateRecentAddrList(recent);
		assertEquals("[10100 Main St, Fairfax, VA, 10455 Armstrong St, Fairfax, VA]", recent.toString());
		// The older address is reused. After its count is raised and it is saved again, it comes
		// first with a use count of 1.
		RecentAddress reused = recent.get(1);
		reused.incrementUseCount();
		Thread.sleep(5);
		db.updateRecentAddress(reused);
		db.populateRecentAddrList(recent);
		assertEquals(2, recent.size());
		assertEquals(reused, recent.get(0));
		assertEquals(1, recent.get(0).getUseCount());
		// toAddress rebuilds the Android Address, including the postal code and coordinates.
		Address back = recent.get(0).toAddress();
		assertEquals("22030", back.getPostalCode());
		assertEquals(38.8449, back.getLatitude(), 1e-6);
		db.close();
	}

	@Test
	public void upgradeFromVersion10KeepsRowsAndMovesTheCardToItsTable() throws Exception {
		// At version 10 the card sat in userInfo. The row onCreate made is deleted so only this
		// old-style profile remains.
		SQLiteDatabase old = oldDatabase(10);
		old.delete("userInfo", null, null);
		insert(old, "userInfo", "user_id", "C77", "user_first_name", "Ann", "user_last_name", "Lee", "user_phone",
				"7035550123", "user_email", "ann@example.com", "user_cc_nbr", "XXXXXXXXXXXX1111", "user_cc_type", "VISA",
				"user_activated", 1);
		insertOldRows(old);

		DBAdapter db = DBAdapter.getInstance(context).open();
		ClientProfile user = db.getUserInfo();
		// The promo code column, added later, starts empty.
		assertEquals("Ann Lee|7035550123|ann@example.com|", user.getFullName() + "|" + user.getPhone() + "|"
				+ user.getEmail() + "|" + user.getPromoCode());
		// Activation is reset, while phone verified and profile complete come out true.
		assertTrue(!user.isActivated() && user.isPhoneVerified() && user.isProfileComplete() && !user.isTosAccepted());
		DBCCInfo card = db.getCreditCards().get(0);
		// The stored "XXXXXXXXXXXX1111" becomes the card's last four "X1111" in CardInfo, with no
		// nickname.
		assertEquals("C77|X1111|VISA|", card.cardId + "|" + card.lastFour + "|" + card.cardBrand + "|" + card.displayName);
		checkOldRowsAndNewTables(db);
	}

	@Test
	public void upgradeFromVersion9KeepsTheTripsAndTakesTheLaterSteps() throws Exception {
		// Version 9 takes every step in STEPS.
		insertOldRows(oldDatabase(9));
		checkOldRowsAndNewTables(DBAdapter.getInstance(context).open());
	}

	@Test
	public void failedUpgradeKeepsTheOldVersionToTryAgain() throws Exception {
		SQLiteDatabase old = oldDatabase(16);
		// Adding step 17's first column in advance makes that step fail with a duplicate column.
		old.execSQL("ALTER TABLE Trips ADD COLUMN trp_driver_name TEXT DEFAULT ''");		// step 17 fails on it
		old.close();
		// Opening is expected to throw SQLiteException from the failed step.
		try {
			DBAdapter.getInstance(context).open();
		} catch (SQLiteException expected) {
		}
		// The file is reopened directly to read the version it was left at: 16, so the next open
		// tries the upgrade again.
		old = context.openOrCreateDatabase("TaxiDB", Context.MODE_PRIVATE, null);
		assertEquals(16, old.getVersion());
		old.close();
	}

	@Test
	public void upgradeFromVersion14AddsTheCardNickName() throws Exception {
		// A version-14 CardInfo row without the nickName column, which step 16 adds empty.
		SQLiteDatabase old = oldDatabase(14);
		insert(old, "CardInfo", "cust_id", "C77", "cc_name", "Ann Lee", "cc_nbr", "X1111", "cc_exp", "12/30", "cc_type", "VISA");
		insertOldRows(old);

		DBAdapter db = DBAdapter.getInstance(context).open();
		DBCCInfo card = db.getCreditCards().get(0);
		assertEquals("C77|Ann Lee|X1111|12/30|VISA|", card.cardId + "|" + card.nameOnCard + "|" + card.lastFour + "|"
				+ card.expiry + "|" + card.cardBrand + "|" + card.displayName);
		checkOldRowsAndNewTables(db);
	}

	@Test
	public void upgradeFromThePassengerTableMovesPassengerAndTrips() throws Exception {
		// Version 5 with the passenger table and a Trips table that lacks site, server and later
		// columns.
		SQLiteDatabase old = oldDatabase(5,
				"CREATE TABLE PassInfo (pass_first_name TEXT, pass_last_name TEXT, pass_phone TEXT, pass_email TEXT)",
				"CREATE TABLE Trips (trp_nbr INTEGER PRIMARY KEY NOT NULL, trp_name TEXT, trp_phone TEXT, trp_pkup_street TEXT, "
				+ "trp_pkup_city_state TEXT, trp_drop_street TEXT, trp_drop_city_state TEXT, trp_fleet_id TEXT, "
				+ "trp_pkup_lat INTEGER, trp_pkup_lon INTEGER, trp_drop_lat INTEGER, trp_drop_lon INTEGER, "
				+ "trp_book_dt INTEGER, trp_due_dt INTEGER, trp_notes TEXT, trp_status TEXT, trp_update_freq INTEGER, "
				+ "trp_cost REAL, trp_complete INTEGER, trp_cab_nbr INTEGER, trp_cab_lat INTEGER, trp_cab_lon INTEGER, "
				+ "trp_cab_disp_txt TEXT, trp_cab_eta TEXT)");
		insert(old, "PassInfo", "pass_first_name", "Ann", "pass_last_name", "Lee", "pass_phone", "7035550123",
				"pass_email", "ann@example.com");
		// Twelve completed trips, each booked at 1000 × its number ms, so 1012 is the latest.
		for (int nbr = 1001; nbr <= 1012; nbr++) {
			insert(old, "Trips", "trp_nbr", nbr, "trp_name", "Ann Lee", "trp_pkup_street", "10455 Armstrong St",
					"trp_fleet_id", "Y", "trp_pkup_lat", 38844900, "trp_book_dt", 1000L * nbr, "trp_status",
					"Trip complete", "trp_cost", 9.5, "trp_complete", 1, "trp_cab_nbr", 201, "trp_cab_eta", "4 min");
		}
		old.close();

		DBAdapter db = DBAdapter.getInstance(context).open();
		ClientProfile user = db.getUserInfo();
		assertEquals("Ann Lee|7035550123|ann@example.com", user.getFullName() + "|" + user.getPhone() + "|"
				+ user.getEmail());
		// the last 10 trips are kept, on the server the old app used
		assertNull(db.getTripInfo(1002));
		OldTripData trip = db.getTripInfo(1012);
		// The trip takes the SERVER address, and its created time comes from trp_book_dt: 1000 ×
		// 1012 = 1012000.
		assertEquals("Ann Lee|10455 Armstrong St|Y|" + SERVER + "|Trip complete|201|4 min|38844900|1012000|true",
				trip.getPassengerName() + "|" + trip.getPickupStreet() + "|" + trip.getFleetId() + "|"
				+ trip.getServerIp() + "|" + trip.getStatus() + "|" + trip.getVehicleId() + "|"
				+ trip.getCabEta() + "|" + trip.getPickupLatitude() + "|" + trip.getCreatedTime() + "|"
				+ trip.isComplete());
		ArrayList<OldTripData> previous = new ArrayList<OldTripData>();
		db.populateTripLists(null, previous);
		assertEquals(10, previous.size());
		checkNewTables(db);
	}

	@Test
	public void upgradeFromBefore9WithoutThePassengerTableAddsTheNewTables() throws Exception {
		// Only a bare Trips table and no PassInfo. The upgrade must still add the later tables.
		oldDatabase(5, "CREATE TABLE Trips (trp_nbr INTEGER PRIMARY KEY NOT NULL)").close();
		checkNewTables(DBAdapter.getInstance(context).open());
	}

	/** The tables and columns each upgrade step of TaxiDbHelper.onUpgrade adds (step 16 adds nickName to a
	 * CardInfo of version 14 or 15; CardInfo comes with step 14). */
	private static final String[][] STEPS = { { "17", "Trips.trp_driver_name", "Trips.trp_driver_pic_url" },
			{ "16", "AccountInfo", "CardInfo.nickName" }, { "15", "CouponData" },
			{ "14", "CardInfo", "userInfo.user_phone_verified", "userInfo.user_profile_entered", "userInfo.user_promo_code" },
			{ "13", "userInfo.user_activated_dt" }, { "12", "Trips.trp_cab_type", "Trips.trp_nbr_pax" },
			{ "11", "userInfo.user_tos_accepted" } };

	/** The app's database at an older version: made as onCreate makes it, then the steps since taken off again. */
	private SQLiteDatabase oldDatabase(int version) {
		// Opening and closing once creates the current database through onCreate.
		DBAdapter.getInstance(context).open().close();
		SQLiteDatabase old = context.openOrCreateDatabase("TaxiDB", Context.MODE_PRIVATE, null);
		// STEPS runs from 17 down, so a later addition is removed before what it depends on. For
		// version 14, steps 17, 16 and 15 are stripped, which drops CardInfo.nickName while
		// CardInfo itself is kept.
		for (String[] step : STEPS) {
			// A step whose number is not above the version is left alone.
			for (int i = 1; i < step.length && Integer.parseInt(step[0]) > version; i++) {
				String[] name = step[i].split("\\.");
				old.execSQL(name.length == 1 ? "DROP TABLE IF EXISTS " + name[0]
						: "ALTER TABLE " + name[0] + " DROP COLUMN " + name[1]);
			}
		}
		// Setting the older version makes DBAdapter's next open run the upgrade from it.
		old.setVersion(version);
		return old;
	}

	/** The app's database file at a version before 9, with the given tables of that time. */
	private SQLiteDatabase oldDatabase(int version, String... tables) {
		// No current schema is built. The file gets only the tables given, at the given version.
		SQLiteDatabase old = context.openOrCreateDatabase("TaxiDB", Context.MODE_PRIVATE, null);
		for (String sql : tables) {
			old.execSQL(sql);
		}
		old.setVersion(version);
		return old;
	}

	/** Inserts a row: the given columns, the others blank or 0. */
	private static void insert(SQLiteDatabase db, String table, Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		// table_info gives each column's name (index 1) and declared type (index 2). TEXT columns
		// start as "" and all others as "0".
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		while (c.moveToNext()) {
			values.put(c.getString(1), c.getString(2).equals("TEXT") ? "" : "0");
		}
		c.close();
		// Arguments come in pairs: even positions are column names and odd ones are values, each
		// put as its string form. An odd count throws on the missing value.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		// insertOrThrow throws on a failed insert instead of returning -1.
		db.insertOrThrow(table, null, values);
	}

	private static void insertOldRows(SQLiteDatabase old) {
		// One old row in each of Trips, Fleets and RecentAddresses.
		insert(old, "Trips", "trp_nbr", 100001, "trp_name", "Ann Lee", "trp_site", "FFX", "trp_server_ip", SERVER,
				"trp_fleet_id", "Y", "trp_status", "Cab assigned", "trp_cab_nbr", 201);
		insert(old, "Fleets", "fl_id", "Y", "fl_name", "Fairfax Yellow Cab", "fl_booking_fee", 1.5);
		insert(old, "RecentAddresses", "addr_dt", 5, "addr_use_count", 3, "addr_json",
				new RecentAddress(address("10455 Armstrong St", 38.8449, -77.3063)).toJson());
		// Closed so DBAdapter can open the file and upgrade it.
		old.close();
	}

	private static void checkOldRowsAndNewTables(DBAdapter db) {
		OldTripData trip = db.getTripInfo(100001);
		// The driver picture column added by step 17 reads back empty, and the update below proves
		// it can now be written.
		assertEquals("Ann Lee|FFX|" + SERVER + "|Y|Cab assigned|201|", trip.getPassengerName() + "|"
				+ trip.getSite() + "|" + trip.getServerIp() + "|" + trip.getFleetId() + "|"
				+ trip.getStatus() + "|" + trip.getVehicleId() + "|" + trip.getDriverPicture());
		trip.setDriverPicture("http://127.0.0.1/pic.png");
		db.updateTripInfo(trip);
		assertEquals("http://127.0.0.1/pic.png", db.getTripInfo(100001).getDriverPicture());
		assertEquals(1.5, db.getFleetData("Y").getBookingCharge(), 0);
		ArrayList<RecentAddress> recent = new ArrayList<RecentAddress>();
		db.populateRecentAddrList(recent);
		assertEquals("[10455 Armstrong St, Fairfax, VA]", recent.toString());
		// The recent address keeps its stored use count of 3.
		assertEquals(3, recent.get(0).getUseCount());
		checkNewTables(db);
	}

	/** The tables added since (cards, coupons, accounts) take and return records. */
	private static void checkNewTables(DBAdapter db) {
		// Minimal records in the tables added since. An account with no site set is listed under
		// the empty site.
		DBCCInfo card = new DBCCInfo();
		card.cardId = "C88";
		card.displayName = "Home";
		db.addCard(card);
		assertTrue(db.getCreditCards().toString().contains("Home"));
		CouponData coupon = new CouponData(0);
		coupon.setCouponCode("SAVE10");
		db.insertCoupon(coupon);
		assertEquals("SAVE10", db.getVerifiedCoupons().get(0).getCouponCode());
		AccountInfo account = new AccountInfo();
		account.chargeNumber = "1001";
		db.addAccount(account);
		assertEquals("1001", db.getAccounts("").get(0).chargeNumber);
		db.close();
	}

	private static OldTripData trip(int number, String fleetId, long pickupTime) {
		// Status and created time are left unset, so each test sets them as it needs.
		OldTripData trip = new OldTripData();
		trip.setTripNumber(number);
		trip.setFleetId(fleetId);
		trip.setServerIp(SERVER);
		trip.setSite("FFX");
		trip.setPassengerName("Ann Lee");
		trip.setPassengerPhone("7035550123");
		trip.setPickupStreet("10455 Armstrong St");
		trip.setPickupCity("Fairfax, VA 22030");
		trip.setPickupZip("22030");
		trip.setPickupTime(pickupTime);
		return trip;
	}

	private static String numbers(ArrayList<OldTripData> trips) {
		// Trip numbers in list order, as in "[100002, 100003]".
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		for (OldTripData trip : trips) {
			numbers.add(trip.getTripNumber());
		}
		return numbers.toString();
	}
}
