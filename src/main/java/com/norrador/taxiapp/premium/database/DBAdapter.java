/*
 * Keeps the app's local SQLite store of the user profile, trips, fleets, cards, coupons, charge
 * accounts and recent addresses, turning rows into data objects and back. getInstance hands out
 * one adapter per application context. open() must run before any instance method, because they
 * all work on the database handle it stores. Each open() should be paired with a close(), and the
 * helper is shut only when the count of unmatched opens drops to zero. Every query and write
 * catches and logs its own exceptions, so on failure readers return an empty or partly filled
 * result, null or a default object, and writers return quietly.
 */
package com.norrador.taxiapp.premium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.RecentAddress;
import com.norrador.taxiapp.util.AppUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class DBAdapter
{
	/**
	 * The single adapter; getInstance replaces it whenever it is asked with a different
	 * application context.
	 */
	private static DBAdapter instance;

	/**
	 * The application context the adapter was built for; getInstance compares against it by
	 * reference.
	 */
	private final Context context;
	/**
	 * Supplies the writable database to open() and is closed by close() once the open count
	 * reaches zero.
	 */
	private final TaxiDbHelper dbHelper;
	/**
	 * Set by open() and used by every instance method; it is null until the first open().
	 */
	private SQLiteDatabase db;
	/**
	 * Number of open() calls not yet matched by a close().
	 */
	private int openCount;

	private DBAdapter(final Context context)
	{
		this.context = context;
		dbHelper = new TaxiDbHelper(this, context);
	}

	//---one adapter for the application context---
	public static synchronized DBAdapter getInstance(final Context context)
	{
		// A context whose application context is not the stored one gets a fresh adapter, with its
		// own helper and an open count of zero.
		if (instance == null || instance.context != context.getApplicationContext())
		{
			// Only the application context is kept, even when an activity is passed in, so the
			// adapter does not hold onto the activity.
			instance = new DBAdapter(context.getApplicationContext());
		}

		return instance;
	}

	//---opens the database---
	public synchronized DBAdapter open()
	{
		// If getWritableDatabase throws, the exception reaches the caller and openCount is left
		// unchanged, because the increment comes after it.
		db = dbHelper.getWritableDatabase();
		openCount++;

		return this;
	}

	//---closes the database when the last user is done with it---
	public synchronized void close()
	{
		// This guard keeps the count from going negative when close() is called more often than
		// open(). A close() with no open pending still reaches the helper close below.
		if (openCount > 0)
		{
			openCount--;
		}
		if (openCount == 0)
		{
			// Example: open(), open(), close() leaves the count at 1 and the database open; a
			// second close() brings it to 0 and closes the helper.
			dbHelper.close();
		}
	}

	//---read the user info record---
	static ClientProfile readUserInfo(final SQLiteDatabase db)
	{
		Cursor c;
		ClientProfile user;

		c = null;
		// The profile is created before the query, so an empty table or a failure still returns a
		// non-null profile holding ClientProfile's defaults.
		user = new ClientProfile();
		try
		{
			// Only the first row is read; any further rows in userInfo are ignored.
			c = db.rawQuery(String.format("SELECT * FROM %s", "userInfo"), null);
			if (c != null && c.moveToFirst())
			{
				// If a column is missing, getColumnIndex gives -1 and the getter throws; the catch
				// logs this and the profile is returned filled up to that column.
				user.setCustomerId(c.getString(c.getColumnIndex("user_id")));
				user.setFirstName(c.getString(c.getColumnIndex("user_first_name")));
				user.setLastName(c.getString(c.getColumnIndex("user_last_name")));
				user.setPhone(c.getString(c.getColumnIndex("user_phone")));
				user.setEmail(c.getString(c.getColumnIndex("user_email")));
				user.setCardNumber(c.getString(c.getColumnIndex("user_cc_nbr")));
				user.setCardType(c.getString(c.getColumnIndex("user_cc_type")));
				// Flags are stored as integers, so any stored value above 0 reads as true.
				user.setActivated(c.getInt(c.getColumnIndex("user_activated")) > 0);
				user.setOptedOut(c.getInt(c.getColumnIndex("user_opted_out")) > 0);
				user.setTosAccepted(c.getInt(c.getColumnIndex("user_tos_accepted")) > 0);
				user.setActivatedMillis(c.getLong(c.getColumnIndex("user_activated_dt")));
				user.setPhoneVerified(c.getInt(c.getColumnIndex("user_phone_verified")) > 0);
				user.setProfileComplete(c.getInt(c.getColumnIndex("user_profile_entered")) > 0);
				user.setPromoCode(c.getString(c.getColumnIndex("user_promo_code")));
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.readUserInfo");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (user);
	}

	//---update the user info record---
	static void updateUserInfo(final ClientProfile user, final SQLiteDatabase db)
	{
		ContentValues values;

		try
		{
			// Booleans put into ContentValues are bound as 1 or 0, which matches the > 0 test in
			// readUserInfo.
			values = new ContentValues();
			values.put("user_id", user.getCustomerId());
			values.put("user_first_name", user.getFirstName());
			values.put("user_last_name", user.getLastName());
			values.put("user_phone", user.getPhone());
			values.put("user_email", user.getEmail());
			values.put("user_cc_nbr", user.getCardNumber());
			values.put("user_cc_type", user.getCardType());
			values.put("user_promo_code", user.getPromoCode());
			values.put("user_activated", user.isActivated());
			values.put("user_opted_out", user.isOptedOut());
			values.put("user_tos_accepted", user.isTosAccepted());
			values.put("user_phone_verified", user.isPhoneVerified());
			values.put("user_profile_entered", user.isProfileComplete());
			values.put("user_activated_dt", user.getActivatedMillis());
			// With a null where clause, every row of userInfo is overwritten. If the table has no
			// row, nothing is written, because this method never inserts one.
			db.update("userInfo", values, null, null);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateUserInfo");
		}
	}

	//---the columns of a card record---
	private static ContentValues getCardValues(final DBCCInfo card)
	{
		ContentValues values;

		values = new ContentValues();
		// cardId goes into the cust_id column, which is the key that updateCardInfo and
		// deleteRecord(String) match on.
		values.put("cust_id", card.cardId);
		values.put("cc_name", card.nameOnCard);
		values.put("cc_nbr", card.lastFour);
		values.put("cc_exp", card.expiry);
		values.put("cc_type", card.cardBrand);
		values.put("nickName", card.displayName);

		return (values);
	}

	//---insert a card---
	static void insertCard(final DBCCInfo card, final SQLiteDatabase db)
	{
		try
		{
			// SQLiteDatabase.insert catches SQL errors itself and returns -1, so a rejected insert
			// passes silently instead of reaching the catch.
			db.insert("CardInfo", null, getCardValues(card));
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.insertCard");
		}
	}

	//---the columns of a trip record (trp_trans_id is only given on insert)---
	private static ContentValues getTripValues(final OldTripData trip)
	{
		ContentValues values;

		values = new ContentValues();
		// The same values serve both insert and update, and trp_nbr is among them, so an update
		// also rewrites the number it matched on.
		values.put("trp_nbr", trip.getTripNumber());
		values.put("trp_name", trip.getPassengerName());
		values.put("trp_phone", trip.getPassengerPhone());
		values.put("trp_site", trip.getSite());
		values.put("trp_server_ip", trip.getServerIp());
		values.put("trp_pkup_street", trip.getPickupStreet());
		values.put("trp_pkup_city_state", trip.getPickupCity());
		values.put("trp_pkup_zip", trip.getPickupZip());
		values.put("trp_drop_street", trip.getDestStreet());
		values.put("trp_drop_city_state", trip.getDestCity());
		values.put("trp_fleet_id", trip.getFleetId());
		values.put("trp_pkup_lat", trip.getPickupLatitude());
		values.put("trp_pkup_lon", trip.getPickupLongitude());
		values.put("trp_drop_lat", trip.getDestLatitude());
		values.put("trp_drop_lon", trip.getDestLongitude());
		values.put("trp_book_dt", trip.getCreatedTime());
		values.put("trp_due_dt", trip.getPickupTime());
		values.put("trp_last_update_dt", trip.getLastPollTime());
		values.put("trp_notes", trip.getNotes());
		values.put("trp_status", trip.getStatus());
		values.put("trp_update_freq", trip.getRefreshSeconds());
		values.put("trp_cost", trip.getEstimatedCharge());
		values.put("trp_fare", trip.getQuotedCharge());
		values.put("trp_paid", trip.getFinalCharge());
		values.put("trp_booking_fee", trip.getBookingFee());
		values.put("trp_complete", trip.isComplete());
		values.put("trp_cab_nbr", trip.getVehicleId());
		values.put("trp_cab_lat", trip.getCabLatitude());
		values.put("trp_cab_lon", trip.getCabLongitude());
		values.put("trp_cab_direction", trip.getCabDirection());
		values.put("trp_cab_speed", trip.getCabSpeed());
		values.put("trp_cab_disp_txt", trip.getCabDisplayText());
		values.put("trp_cab_eta", trip.getCabEta());
		values.put("trp_driver_name", trip.getDriverName());
		values.put("trp_driver_pic_url", trip.getDriverPicture());
		values.put("trp_driver_rating", trip.getDriverRating());
		values.put("trp_cab_type", trip.getCabType());
		values.put("trp_nbr_pax", trip.getPassengerCount());

		return (values);
	}

	//---read a trip record---
	private static OldTripData readTrip(final Cursor c)
	{
		OldTripData trip;

		trip = new OldTripData();
		// The caller must already have moved the cursor onto a row; only that row is read, and the
		// cursor is not moved.
		trip.setTripNumber(c.getInt(c.getColumnIndex("trp_nbr")));
		trip.setPassengerName(c.getString(c.getColumnIndex("trp_name")));
		trip.setPassengerPhone(c.getString(c.getColumnIndex("trp_phone")));
		trip.setSite(c.getString(c.getColumnIndex("trp_site")));
		trip.setServerIp(c.getString(c.getColumnIndex("trp_server_ip")));
		trip.setPickupStreet(c.getString(c.getColumnIndex("trp_pkup_street")));
		trip.setPickupCity(c.getString(c.getColumnIndex("trp_pkup_city_state")));
		trip.setPickupZip(c.getString(c.getColumnIndex("trp_pkup_zip")));
		trip.setDestStreet(c.getString(c.getColumnIndex("trp_drop_street")));
		trip.setDestCity(c.getString(c.getColumnIndex("trp_drop_city_state")));
		trip.setFleetId(c.getString(c.getColumnIndex("trp_fleet_id")));
		trip.setPickupLatitude(c.getInt(c.getColumnIndex("trp_pkup_lat")));
		trip.setPickupLongitude(c.getInt(c.getColumnIndex("trp_pkup_lon")));
		trip.setDestLatitude(c.getInt(c.getColumnIndex("trp_drop_lat")));
		trip.setDestLongitude(c.getInt(c.getColumnIndex("trp_drop_lon")));
		trip.setCreatedTime(c.getLong(c.getColumnIndex("trp_book_dt")));
		trip.setPickupTime(c.getLong(c.getColumnIndex("trp_due_dt")));
		trip.setLastPollTime(c.getLong(c.getColumnIndex("trp_last_update_dt")));
		trip.setNotes(c.getString(c.getColumnIndex("trp_notes")));
		trip.setStatus(c.getString(c.getColumnIndex("trp_status")));
		trip.setRefreshSeconds(c.getInt(c.getColumnIndex("trp_update_freq")));
		trip.setEstimatedCharge(c.getDouble(c.getColumnIndex("trp_cost")));
		trip.setQuotedCharge(c.getDouble(c.getColumnIndex("trp_fare")));
		trip.setFinalCharge(c.getDouble(c.getColumnIndex("trp_paid")));
		trip.setBookingFee(c.getDouble(c.getColumnIndex("trp_booking_fee")));
		// This is a 1/0 flag, read the same way as the user record's flags.
		trip.setComplete(c.getInt(c.getColumnIndex("trp_complete")) > 0);
		trip.setVehicleId(c.getInt(c.getColumnIndex("trp_cab_nbr")));
		trip.setCabLatitude(c.getInt(c.getColumnIndex("trp_cab_lat")));
		trip.setCabLongitude(c.getInt(c.getColumnIndex("trp_cab_lon")));
		trip.setCabDirection(c.getInt(c.getColumnIndex("trp_cab_direction")));
		trip.setCabSpeed(c.getInt(c.getColumnIndex("trp_cab_speed")));
		trip.setCabDisplayText(c.getString(c.getColumnIndex("trp_cab_disp_txt")));
		trip.setCabEta(c.getString(c.getColumnIndex("trp_cab_eta")));
		trip.setDriverName(c.getString(c.getColumnIndex("trp_driver_name")));
		trip.setDriverPicture(c.getString(c.getColumnIndex("trp_driver_pic_url")));
		trip.setDriverRating(c.getInt(c.getColumnIndex("trp_driver_rating")));
		trip.setCabType(c.getInt(c.getColumnIndex("trp_cab_type")));
		trip.setPassengerCount(c.getInt(c.getColumnIndex("trp_nbr_pax")));

		return (trip);
	}

	//---insert a trip---
	static void insertTrip(final OldTripData trip, final SQLiteDatabase db)
	{
		ContentValues values;

		try
		{
			values = getTripValues(trip);
			// getTripValues leaves trp_trans_id out, so it is set here, to an empty string, only
			// when a row is inserted. Later updates keep whatever the row holds.
			values.put("trp_trans_id", "");
			db.insert("Trips", null, values);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.insertTrip");
		}
	}

	//---user info---
	public ClientProfile getUserInfo()
	{
		// Works on the database stored by open(), so open() must have been called first.
		return (readUserInfo(db));
	}

	public void saveUserInfo(final ClientProfile user)
	{
		// Writes to every userInfo row and creates none; see updateUserInfo.
		updateUserInfo(user, db);
	}

	//---trips---
	public void addTrip(final OldTripData trip)
	{
		// Inserts a new row each time; the trip number is not checked against the rows already
		// stored.
		insertTrip(trip, db);
	}

	public OldTripData getTripInfo(final int tripNbr)
	{
		Cursor c;
		OldTripData trip;

		c = null;
		trip = null;
		try
		{
			// Only the first matching row is used. The result is null when no trip has that number
			// or the query fails.
			c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "Trips", "trp_nbr"), new String[] { String.valueOf(tripNbr) });
			if (c != null && c.moveToFirst())
			{
				trip = readTrip(c);
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getTripInfo");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (trip);
	}

	public void updateTripInfo(final OldTripData trip)
	{
		try
		{
			// Matches on the trip's own number; if no row has it, nothing changes and nothing is
			// inserted.
			db.update("Trips", getTripValues(trip), "trp_nbr = ?", new String[] { String.valueOf(trip.getTripNumber()) });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateTripInfo");
		}
	}

	public void updateTripZipCode(final int tripNbr, final String zip)
	{
		ContentValues values;

		try
		{
			values = new ContentValues();
			// Only the pickup zip is written; the rest of the row is left as it is.
			values.put("trp_pkup_zip", zip);
			db.update("Trips", values, "trp_nbr = ?", new String[] { String.valueOf(tripNbr) });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateTripZipCode");
		}
	}

	public void deleteTrip(final int tripNbr)
	{
		try
		{
			// Deletes every row carrying this number.
			db.delete("Trips", "trp_nbr = ?", new String[] { String.valueOf(tripNbr) });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.deleteTrip");
		}
	}

	//---keep the canceled trip, and store it again under the number the server gave it---
	public void copyToNewTrip(final OldTripData trip, final int newTripNbr)
	{
		try
		{
			// The order matters: the old row is first saved with the trip's current state under
			// its old number, and only then is the same object renumbered, marked and inserted as
			// a second row. Both trips therefore remain. updateTripInfo logs its own failures, so
			// a failed update does not stop the insert.
			updateTripInfo(trip);
			// The caller's object is changed in place and ends up carrying newTripNbr.
			trip.setTripNumber(newTripNbr);
			trip.markProcessing();
			insertTrip(trip, db);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.copyToNewTrip");
		}
	}

	//---split the trips into active and previous ones---
	public void populateTripLists(final ArrayList<OldTripData> activeTrips, final ArrayList<OldTripData> previousTrips)
	{
		Cursor c;
		OldTripData trip;

		c = null;
		try
		{
			// Either list may be null, and trips of that kind are then read but dropped. Each
			// non-null list is cleared first, so the call replaces its contents instead of
			// appending.
			if (activeTrips != null)
			{
				activeTrips.clear();
			}
			if (previousTrips != null)
			{
				previousTrips.clear();
			}

			c = db.rawQuery(String.format("SELECT * FROM %s", "Trips"), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					trip = readTrip(c);
					// A trip is active only if isActive is true and it is not complete. Example: a
					// trip with isActive true that is complete goes to previousTrips, as does any
					// inactive trip.
					if (trip.isActive() && !trip.isComplete())
					{
						if (activeTrips != null)
						{
							activeTrips.add(trip);
						}
					}
					else if (previousTrips != null)
					{
						previousTrips.add(trip);
					}

				} while (c.moveToNext());
			}

			//next trip first, latest previous trip first
			if (activeTrips != null)
			{
				// Both sorts use OldTripData's natural ordering; previous trips take the reverse
				// of it.
				Collections.sort(activeTrips);
			}
			if (previousTrips != null)
			{
				Collections.sort(previousTrips, Collections.reverseOrder());
			}
		}
		catch (Exception e)
		{
			// After a failure the lists hold whatever was added before the error, unsorted.
			AppUtil.logException(e, "DBAdapter.populateTripLists");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}

	//---fleets---
	private static ContentValues getFleetValues(final FleetData fleet)
	{
		ContentValues values;

		values = new ContentValues();
		// fl_id is written here and is also the key that updateFleetData and getFleetData match
		// on.
		values.put("fl_id", fleet.getFleetId());
		values.put("fl_name", fleet.getFleetName());
		values.put("fl_desc", fleet.getDescription());
		values.put("fl_phone", fleet.getCashPhone());
		values.put("fl_url", fleet.getWebsite());
		values.put("fl_merchant_id", fleet.getMerchantId());
		values.put("fl_can_book", fleet.isCanBookTrip());
		values.put("fl_is_default", fleet.isDefault());
		values.put("fl_get_rating", fleet.isCustomerRating());
		values.put("fl_booking_fee", fleet.getBookingCharge());
		values.put("fl_noshow_fee", fleet.getNoshowCharge());
		values.put("fl_trans_fee_perc", fleet.getTransFeePercent());
		values.put("fl_trans_fee_amt", fleet.getTransFeeAmount());
		values.put("fl_tip_percent", fleet.getTipPercent());

		return (values);
	}

	private static FleetData readFleet(final Cursor c)
	{
		FleetData fleet;

		// The fleet id goes to the constructor and the other fields go through setters.
		fleet = new FleetData(c.getString(c.getColumnIndex("fl_id")));
		fleet.setFleetName(c.getString(c.getColumnIndex("fl_name")));
		fleet.setDescription(c.getString(c.getColumnIndex("fl_desc")));
		fleet.setCashPhone(c.getString(c.getColumnIndex("fl_phone")));
		fleet.setWebsite(c.getString(c.getColumnIndex("fl_url")));
		fleet.setMerchantId(c.getString(c.getColumnIndex("fl_merchant_id")));
		fleet.setCanBookTrip(c.getInt(c.getColumnIndex("fl_can_book")) > 0);
		fleet.setDefault(c.getInt(c.getColumnIndex("fl_is_default")) > 0);
		fleet.setCustomerRating(c.getInt(c.getColumnIndex("fl_get_rating")) > 0);
		fleet.setBookingCharge(c.getDouble(c.getColumnIndex("fl_booking_fee")));
		fleet.setNoshowCharge(c.getDouble(c.getColumnIndex("fl_noshow_fee")));
		fleet.setTransFeePercent(c.getDouble(c.getColumnIndex("fl_trans_fee_perc")));
		fleet.setTransFeeAmount(c.getDouble(c.getColumnIndex("fl_trans_fee_amt")));
		fleet.setTipPercent(c.getDouble(c.getColumnIndex("fl_tip_percent")));

		return (fleet);
	}

	public ArrayList<FleetData> getFleets()
	{
		Cursor c;
		ArrayList<FleetData> list;

		c = null;
		list = new ArrayList<FleetData>();
		try
		{
			// There is no ORDER BY, so rows arrive in whatever order SQLite returns them.
			c = db.rawQuery(String.format("SELECT * FROM %s", "Fleets"), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					list.add(readFleet(c));

				} while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getFleets");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		// The list is never null. It is empty when the table is empty or the query fails at once,
		// and holds the fleets read so far if a row fails partway through.
		return (list);
	}

	public FleetData getFleetData(final String fleetId)
	{
		Cursor c;
		FleetData fleet;

		c = null;
		fleet = null;
		try
		{
			// A null fleetId makes rawQuery throw on the null bind value; the catch then leaves
			// the result null.
			c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "Fleets", "fl_id"), new String[] { fleetId });
			if (c != null && c.moveToFirst())
			{
				fleet = readFleet(c);
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getFleetData");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (fleet);
	}

	public void addFleet(final FleetData fleet)
	{
		try
		{
			// As with insertCard, a rejected insert returns -1 without throwing, and nothing is
			// returned to the caller.
			db.insert("Fleets", null, getFleetValues(fleet));
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.addFleet");
		}
	}

	public void updateFleetData(final FleetData fleet)
	{
		try
		{
			// The fleet id is both written and matched on; an id no row has changes nothing.
			db.update("Fleets", getFleetValues(fleet), "fl_id = ?", new String[] { fleet.getFleetId() });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateFleetData");
		}
	}

	//---cards---
	public void addCard(final DBCCInfo card)
	{
		// Uses the shared static insert on the database stored by open().
		insertCard(card, db);
	}

	public ArrayList<DBCCInfo> getCreditCards()
	{
		Cursor c;
		DBCCInfo card;
		ArrayList<DBCCInfo> list;

		c = null;
		list = new ArrayList<DBCCInfo>();
		try
		{
			c = db.rawQuery(String.format("SELECT * FROM %s", "CardInfo"), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					card = new DBCCInfo();
					// Each field is read back from the column getCardValues writes it to.
					card.cardId = c.getString(c.getColumnIndex("cust_id"));
					card.nameOnCard = c.getString(c.getColumnIndex("cc_name"));
					card.lastFour = c.getString(c.getColumnIndex("cc_nbr"));
					card.expiry = c.getString(c.getColumnIndex("cc_exp"));
					card.cardBrand = c.getString(c.getColumnIndex("cc_type"));
					card.displayName = c.getString(c.getColumnIndex("nickName"));
					list.add(card);

				} while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getCreditCards");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (list);
	}

	public void updateCardInfo(final DBCCInfo card)
	{
		try
		{
			// The card id is both written and used as the match key, so it cannot be changed
			// through this call: a new id matches no row.
			db.update("CardInfo", getCardValues(card), "cust_id = ?", new String[] { card.cardId });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateCardInfo");
		}
	}

	//---delete a card---
	public void deleteRecord(final String cardId)
	{
		try
		{
			// The overload is chosen by argument type: a String card id deletes from CardInfo, and
			// a long account id (below) deletes from AccountInfo.
			db.delete("CardInfo", "cust_id = ?", new String[] { cardId });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.deleteRecord");
		}
	}

	//---coupons---
	public void insertCoupon(final CouponData coupon)
	{
		ContentValues values;

		try
		{
			values = new ContentValues();
			values.put("rec_id", coupon.getRecordId());
			values.put("desc", coupon.getDescription());
			values.put("fleet_name", coupon.getFleetName());
			values.put("code", coupon.getCouponCode());
			// The expiry date is stored as MM/dd/yyyy text by AppUtil.formatDate; a coupon with no
			// expiry date is stored as an empty string.
			values.put("exp_date", AppUtil.formatDate(coupon.getExpiresDate()));
			values.put("amount", coupon.getAmount());
			values.put("percent", coupon.getPercent());
			values.put("min_amt", coupon.getMinimumRideAmount());
			db.insert("CouponData", null, values);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.insertCoupon");
		}
	}

	public ArrayList<CouponData> getVerifiedCoupons()
	{
		Cursor c;
		String s;
		CouponData coupon;
		ArrayList<CouponData> list;

		c = null;
		list = new ArrayList<CouponData>();
		try
		{
			c = db.rawQuery(String.format("SELECT * FROM %s", "CouponData"), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					// insertCoupon does not write db_id; the value read here is whatever the table
					// holds for that column.
					coupon = new CouponData(c.getLong(c.getColumnIndex("db_id")));
					coupon.setRecordId(c.getInt(c.getColumnIndex("rec_id")));
					coupon.setDescription(c.getString(c.getColumnIndex("desc")));
					coupon.setFleetName(c.getString(c.getColumnIndex("fleet_name")));
					coupon.setCouponCode(c.getString(c.getColumnIndex("code")));
					s = c.getString(c.getColumnIndex("exp_date"));
					// An empty exp_date means no expiry, so parsing is skipped and the date is
					// left unset. parseDate accepts the stored MM/dd/yyyy form and returns null if
					// the text does not parse.
					if (s.length() > 0)
					{
						coupon.setExpiresDate(AppUtil.parseDate(s));
					}
					coupon.setAmount(c.getDouble(c.getColumnIndex("amount")));
					coupon.setPercent(c.getDouble(c.getColumnIndex("percent")));
					coupon.setMinimumRideAmount(c.getDouble(c.getColumnIndex("min_amt")));
					list.add(coupon);

				} while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getVerifiedCoupons");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (list);
	}

	public void deleteVerifiedCoupon(final String code)
	{
		try
		{
			// Removes every coupon row with this code, not just one.
			db.delete("CouponData", "code = ?", new String[] { code });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.deleteVerifiedCoupon");
		}
	}

	//---accounts---
	public void addAccount(final AccountInfo account)
	{
		ContentValues values;

		try
		{
			values = new ContentValues();
			values.put("chargeNbr", account.chargeNumber);
			values.put("name", account.accountName);
			values.put("phoneNbr", account.phoneNumber);
			values.put("site", account.site);
			// insert returns the new row id, or -1 on failure, and that value is written into the
			// caller's object.
			account.accountId = db.insert("AccountInfo", null, values);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.addAccount");
		}
	}

	public ArrayList<AccountInfo> getAccounts(final String site)
	{
		Cursor c;
		AccountInfo account;
		ArrayList<AccountInfo> list;

		c = null;
		list = new ArrayList<AccountInfo>();
		try
		{
			// Only accounts whose site equals the argument exactly are returned. A null site makes
			// rawQuery throw, which leaves the list empty.
			c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "AccountInfo", "site"), new String[] { site });
			if (c != null && c.moveToFirst())
			{
				do
				{
					account = new AccountInfo();
					// db_id becomes accountId, which is the value deleteRecord(long) matches.
					account.accountId = c.getLong(c.getColumnIndex("db_id"));
					account.chargeNumber = c.getString(c.getColumnIndex("chargeNbr"));
					account.accountName = c.getString(c.getColumnIndex("name"));
					account.phoneNumber = c.getString(c.getColumnIndex("phoneNbr"));
					account.site = c.getString(c.getColumnIndex("site"));
					list.add(account);

				} while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.getAccounts");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (list);
	}

	//---delete an account---
	public void deleteRecord(final long accountId)
	{
		try
		{
			db.delete("AccountInfo", "db_id = ?", new String[] { String.valueOf(accountId) });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.deleteRecord");
		}
	}

	//---recent addresses---
	public void addRecentAddress(final RecentAddress address)
	{
		ContentValues values;

		try
		{
			// The last-used time is stamped with the current time before the write, so the
			// caller's object also holds the new value.
			address.setLastUsed(System.currentTimeMillis());
			values = new ContentValues();
			values.put("addr_dt", address.getLastUsed());
			values.put("addr_use_count", address.getUseCount());
			// The whole address is kept as JSON text, and updateRecentAddress later finds the row
			// by this exact string.
			values.put("addr_json", address.toJson().toString());
			db.insert("RecentAddresses", null, values);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.addRecentAddress");
		}
	}

	public void updateRecentAddress(final RecentAddress address)
	{
		ContentValues values;

		try
		{
			// Only the time and the use count are written. The use count is stored as the object
			// holds it and is not incremented here.
			address.setLastUsed(System.currentTimeMillis());
			values = new ContentValues();
			values.put("addr_dt", address.getLastUsed());
			values.put("addr_use_count", address.getUseCount());
			// The row is found by comparing JSON text, so toJson must produce exactly the string
			// stored at insert. An address whose fields have changed since then matches no row,
			// and nothing is updated.
			db.update("RecentAddresses", values, "addr_json = ?", new String[] { address.toJson().toString() });
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.updateRecentAddress");
		}
	}

	//---the last 10 addresses used, latest first---
	public void populateRecentAddrList(final ArrayList<RecentAddress> list)
	{
		Cursor c;
		long dt;

		c = null;
		try
		{
			// The list must be non-null, and it is cleared first so the call replaces its
			// contents.
			list.clear();
			// Rows are taken newest first by addr_dt, at most 10. Example: with 12 rows stored,
			// the two oldest are left out.
			c = db.rawQuery(String.format("SELECT * FROM %s ORDER BY %s DESC LIMIT 10", "RecentAddresses", "addr_dt"), null);
			if (c != null && c.moveToFirst())
			{
				do
				{
					dt = c.getLong(c.getColumnIndex("addr_dt"));
					// The stored time is passed as both of the first two constructor arguments. A
					// row whose JSON does not parse throws and ends the loop, leaving the
					// addresses read so far.
					list.add(new RecentAddress(dt, dt, c.getInt(c.getColumnIndex("addr_use_count")),
							new JSONObject(c.getString(c.getColumnIndex("addr_json")))));

				} while (c.moveToNext());
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.populateRecentAddrList");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}
	}
}
