/*
 * Builds and migrates the on-device SQLite database named TaxiDB at schema version 17 for its
 * owning DBAdapter. A new install goes through onCreate, which creates every table and inserts one
 * default user row; an existing install goes through onUpgrade. Upgrades from version 9 or later
 * replay one applyUpgradeStep per version up to 17. Older versions rebuild userInfo and, when a
 * legacy PassInfo table exists, carry its first user record and up to ten of the highest-numbered
 * trips into the rebuilt tables. Most helpers log their own exceptions and carry on, while
 * onUpgrade rethrows, so a failed migration aborts the open.
 */
package com.norrador.taxiapp.premium.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.DispatchStatus;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;

/**
 * Takes its DBAdapter owner at construction. The CREATE statements in onCreate must always equal
 * the schema reached after every upgrade step, because a new install never runs the steps.
 */
class TaxiDbHelper extends SQLiteOpenHelper
{
	/**
	 * The DBAdapter passed in at construction; the DBAdapter read, update and insert helpers used
	 * below are static and take the SQLiteDatabase directly instead of going through this
	 * reference.
	 */
	final DBAdapter adapter;

	public TaxiDbHelper(DBAdapter owner, final Context context)
	{
		// Version 17 must match the upper bound of the step loop in onUpgrade, so raising it also
		// requires raising that bound and adding a case to applyUpgradeStep, or the new step never
		// runs. Passing null uses the default cursor factory.
		super(context, "TaxiDB", null, 17);
		adapter = owner;
	}

	//---populate all trip data---
	private void populateTrip(final Cursor cursor, final DispatchStatus st)
	{
		// Copies one cursor row into the status object by column name. If a column is absent,
		// getColumnIndex returns -1 and the typed getter throws; the catch then logs it, and the
		// fields after that column keep whatever values they had, so the caller still gets a
		// partly filled object.
		try
		{
			st.setTripNumber(cursor.getInt(cursor.getColumnIndex("trp_nbr")));
			st.setPassengerName(cursor.getString(cursor.getColumnIndex("trp_name")));
			st.setPassengerPhone(cursor.getString(cursor.getColumnIndex("trp_phone")));
			st.setPickupStreet(cursor.getString(cursor.getColumnIndex("trp_pkup_street")));
			st.setPickupCity(cursor.getString(cursor.getColumnIndex("trp_pkup_city_state")));
			st.setDestStreet(cursor.getString(cursor.getColumnIndex("trp_drop_street")));
			st.setDestCity(cursor.getString(cursor.getColumnIndex("trp_drop_city_state")));
			st.setFleetId(cursor.getString(cursor.getColumnIndex("trp_fleet_id")));
			st.setCreatedTime(cursor.getLong(cursor.getColumnIndex("trp_book_dt")));
			st.setPickupTime(cursor.getLong(cursor.getColumnIndex("trp_due_dt")));
			st.setNotes(cursor.getString(cursor.getColumnIndex("trp_notes")));
			st.setStatus(cursor.getString(cursor.getColumnIndex("trp_status")));
			st.setRefreshSeconds(cursor.getInt(cursor.getColumnIndex("trp_update_freq")));
			st.setEstimatedCharge(cursor.getDouble(cursor.getColumnIndex("trp_cost")));
			// Any positive stored value counts as complete; 0 maps to false.
			st.setComplete(cursor.getInt(cursor.getColumnIndex("trp_complete")) > 0);
			// Coordinates are read as ints, matching the INTEGER columns they are stored in.
			st.setPickupLatitude(cursor.getInt(cursor.getColumnIndex("trp_pkup_lat")));
			st.setPickupLongitude(cursor.getInt(cursor.getColumnIndex("trp_pkup_lon")));
			st.setDestLatitude(cursor.getInt(cursor.getColumnIndex("trp_drop_lat")));
			st.setDestLongitude(cursor.getInt(cursor.getColumnIndex("trp_drop_lon")));
			st.setVehicleId(cursor.getInt(cursor.getColumnIndex("trp_cab_nbr")));
			st.setCabLatitude(cursor.getInt(cursor.getColumnIndex("trp_cab_lat")));
			st.setCabLongitude(cursor.getInt(cursor.getColumnIndex("trp_cab_lon")));
			st.setCabDisplayText(cursor.getString(cursor.getColumnIndex("trp_cab_disp_txt")));
			st.setCabEta(cursor.getString(cursor.getColumnIndex("trp_cab_eta")));
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.DBHelper.populateTripData");
		}
	}

	//---convert user info
	private void convertUserInfo(final SQLiteDatabase db)
	{
		boolean b;

		try
		{
			// Moves the card details held on the user row into a CardInfo row. It is called only
			// from step 14, right after that step creates CardInfo.
			final ClientProfile user = DBAdapter.readUserInfo(db);
			b = user.isActivated();
			// Only an activated user is converted; for any other user nothing is written and no
			// card row is added. A converted user is saved with the activated flag cleared and
			// both the phone-verified and profile-complete flags set, before the card insert.
			if (b)
			{
				user.setActivated(false);
				user.setPhoneVerified(true);
				user.setProfileComplete(true);
				DBAdapter.updateUserInfo(user, db);

				//put card into new table...
				final DBCCInfo card = new DBCCInfo();
				// The card row takes the customer id, card suffix and card type held on the
				// profile.
				card.cardId = user.getCustomerId();
				card.lastFour = user.getCardSuffix();
				card.cardBrand = user.getCardType();
				DBAdapter.insertCard(card,db);
			}
		}
		catch (Exception e)
		{
			// Any failure is logged here and does not propagate, so step 14 and the later steps
			// still complete.
			AppUtil.logException(e, "DBAdapter.DBHelper.convertUserInfo");
		}
	}

	//---apply the schema changes of a single version step---
	private void applyUpgradeStep(final SQLiteDatabase db, final int newVersion, final int oldVersion)
	{
		String s;

		// newVersion is the single version being reached; oldVersion is the version the whole
		// upgrade began from, used only to avoid repeating work done earlier in the same run.
		// Nothing here catches exceptions, so a failed statement propagates to onUpgrade, which
		// rethrows it.
		switch (newVersion)
		{
			// Each ALTER TABLE with a DEFAULT gives rows already present that default value for
			// the new column.
			case 11:
				//add user_tos_accepted column to userInfo
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "userInfo", "user_tos_accepted");
				db.execSQL(s);
				break;
			case 12:
				//add fields to Trips table
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Trips", "trp_cab_type");
				db.execSQL(s);
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "Trips", "trp_nbr_pax");
				db.execSQL(s);
				break;
			case 13:
				//add user_activated_dt column to user info
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "userInfo", "user_activated_dt");
				db.execSQL(s);
				break;
			case 14:
				//add phone verified and profile entered columns to user info
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "userInfo", "user_phone_verified");
				db.execSQL(s);
				s = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", "userInfo", "user_profile_entered");
				db.execSQL(s);
				//add Promo Code field
				s = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT ''", "userInfo", "user_promo_code");
				db.execSQL(s);

				//add the card table...
				s = String.format("CREATE TABLE %s (cust_id TEXT PRIMARY KEY NOT NULL, cc_name TEXT NOT NULL, cc_nbr TEXT NOT NULL, cc_exp TEXT NOT NULL, cc_type TEXT NOT NULL, nickName TEXT NOT NULL)", "CardInfo");
				// convertUserInfo runs after this CREATE so CardInfo already exists when it
				// inserts the card.
				db.execSQL(s);

				//Convert the User Fields to the Card fields....
				this.convertUserInfo(db);

				break;
			case 15:
				//Coupon Data Stuff
				s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id INTEGER NOT NULL, desc TEXT NOT NULL, fleet_name TEXT NOT NULL, code TEXT NOT NULL, exp_date TEXT NOT NULL, amount REAL NOT NULL, percent REAL NOT NULL, min_amt REAL NOT NULL)", "CouponData");
				db.execSQL(s);

				break;
			case 16:
				//add the account info table...
				s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, chargeNbr TEXT NOT NULL, name TEXT NOT NULL, phoneNbr TEXT NOT NULL, site TEXT NOT NULL)", "AccountInfo");
				db.execSQL(s);

				 //add nickName column to Cards
				if (oldVersion >= 14)
				{
					// Skipped when the run started below 14. For example, an upgrade from 12 runs
					// steps 13 to 17, and step 14 of that same run creates CardInfo with nickName
					// already in it, so adding the column again would fail with a duplicate-column
					// error. From 14 or 15 the table existed before this run and gets the column
					// here.
					s = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT ''", "CardInfo", "nickName");
					 db.execSQL(s);
				}

				break;
            // Steps 12 and 17 add Trips columns that the Trips CREATE in onCreate, checkForOldData
            // and onUpgrade already contain; a Trips table built by those statements never reaches
            // these steps, since the steps run only for upgrades starting at 9 or later.
            case 17:
                //add driver name and picture URL column to Trips
                s = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT ''", "Trips", "trp_driver_name");
                db.execSQL(s);
                s = String.format("ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT ''", "Trips", "trp_driver_pic_url");
                db.execSQL(s);
                break;
			// Versions with no schema change, such as 10, fall through here; an upgrade from 9
			// still calls this for 10.
			default:
				break;
		}
	}

	//---create user info table---
	private void initUserInfo(final SQLiteDatabase db)
	{
		ContentValues values;

		try
		{
			// Inserts the single default user row. Every userInfo column is NOT NULL, so each one
			// gets a value here. db.insert reports a constraint failure by returning -1 rather
			// than throwing, so such a failure would not reach the catch below.
			values = new ContentValues();
			values.put("user_id", "");
			values.put("user_first_name", "");
			values.put("user_last_name", "");
			// Uses the phone number cached in AppUtil when one is set, otherwise an empty string,
			// because the column rejects null.
			if (AppUtil.phone == null)
			{
				values.put("user_phone", "");
			}
			else
			{
				values.put("user_phone", AppUtil.phone);
			}
			values.put("user_email", "");
			values.put("user_cc_nbr", "");
			values.put("user_cc_type", "");
			values.put("user_promo_code", "");
			// Boolean flags go into INTEGER columns; the activation date starts at 0.
			values.put("user_activated", false);
			values.put("user_opted_out", false);
			values.put("user_tos_accepted", false);
			values.put("user_phone_verified", false);
			values.put("user_profile_entered", false);
			values.put("user_activated_dt", 0);
			db.insert("userInfo", null, values);
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.DBHelper.initUserInfo");
		}
	}

	/**
	 * Looks for a legacy PassInfo table and migrates from it when present, returning whether it
	 * was found. Called only from onUpgrade for versions before 9, after userInfo has been
	 * recreated.
	 */
	private boolean checkForOldData(final SQLiteDatabase db)
	{
		Cursor c;
		ClientProfile user;
		String ss;
		boolean bFound;
		ArrayList<DispatchStatus> list;

		c = null;
		bFound = false;
		try
		{
			// Lists table names from sqlite_master and stops at the first exact, case-sensitive
			// match on PassInfo.
			ss = "SELECT tbl_name FROM sqlite_master";
			c = db.rawQuery(ss, null);
			if (c != null)
			{
				if (c.moveToFirst())
				{
					do
					{
						ss = c.getString(0);
						if (ss.equals("PassInfo"))
						{
							bFound = true;
							break;
						}

					} while (c.moveToNext());
				}
			}

			if (bFound)
			{
				// Closed before c is reassigned, since the finally block closes only the cursor
				// that c holds last.
				c.close();
				//---select all the records---
				ss = String.format("SELECT * FROM %s", "PassInfo");
				c = db.rawQuery(ss, null);
				if (c != null)
				{
					// Only the first PassInfo row is read. PassInfo is dropped only when it had a
					// row; an empty PassInfo stays in place but still counts as found.
					if (c.moveToFirst())
					{
						//retrieve data and update the userInfo table...
						user = new ClientProfile();
						// A new ClientProfile carries just the first name, last name, phone and
						// email into the update.
						user.setFirstName(c.getString(c.getColumnIndex("pass_first_name")));
						user.setLastName(c.getString(c.getColumnIndex("pass_last_name")));
						user.setPhone(c.getString(c.getColumnIndex("pass_phone")));
						user.setEmail(c.getString(c.getColumnIndex("pass_email")));

						DBAdapter.updateUserInfo(user, db);

						ss = String.format("DROP TABLE IF EXISTS %s", "PassInfo");
						db.execSQL(ss);
					}
				}

				// A separate try, so a failure while rebuilding Trips is logged without changing
				// the result: bFound stays true and onUpgrade still treats the old data as found.
				try
				{
					//get current trips...
					list = this.getOldTrips(db);

					//drop old table...
					ss = String.format("DROP TABLE IF EXISTS %s", "Trips");
					// The trips were read into memory by getOldTrips first, because dropping Trips
					// discards its rows; the new Trips has the full current column set, including
					// the columns steps 12 and 17 add.
					db.execSQL(ss);

					//create new table
					ss = String.format("CREATE TABLE %s (trp_nbr INTEGER PRIMARY KEY NOT NULL, trp_name TEXT NOT NULL, trp_phone TEXT NOT NULL, trp_site TEXT NOT NULL, trp_server_ip TEXT NOT NULL, trp_pkup_street TEXT NOT NULL, trp_pkup_city_state TEXT NOT NULL, trp_pkup_zip TEXT NOT NULL, trp_drop_street TEXT NOT NULL, trp_drop_city_state TEXT NOT NULL, trp_fleet_id TEXT NOT NULL, trp_pkup_lat INTEGER NOT NULL, trp_pkup_lon INTEGER NOT NULL, trp_drop_lat INTEGER NOT NULL, trp_drop_lon INTEGER NOT NULL, trp_book_dt INTEGER NOT NULL, trp_due_dt INTEGER NOT NULL, trp_last_update_dt INTEGER NOT NULL, trp_notes TEXT NOT NULL, trp_status TEXT NOT NULL, trp_update_freq INTEGER NOT NULL, trp_cost REAL NOT NULL, trp_fare REAL NOT NULL, trp_paid REAL NOT NULL, trp_booking_fee REAL NOT NULL, trp_complete INTEGER NOT NULL, trp_cab_nbr INTEGER NOT NULL, trp_cab_lat INTEGER NOT NULL, trp_cab_lon INTEGER NOT NULL, trp_cab_direction INTEGER NOT NULL, trp_cab_speed INTEGER NOT NULL, trp_cab_disp_txt TEXT NOT NULL, trp_cab_eta TEXT NOT NULL, trp_driver_name TEXT NOT NULL, trp_driver_pic_url TEXT NOT NULL, trp_driver_rating INTEGER NOT NULL, trp_trans_id TEXT NOT NULL, trp_cab_type INTEGER NOT NULL, trp_nbr_pax INTEGER NOT NULL)", "Trips");
					db.execSQL(ss);

					// An empty list skips the re-insert, leaving the new Trips empty.
					if (list.size() > 0)
					{
						//insert the current TRIPS...
						for (DispatchStatus ds : list)
						{
							OldTripData tvl;

							//---insert the trip locally---
							tvl = new OldTripData();
							tvl.setTripNumber(ds.getTripNumber());
							tvl.setPassengerName(ds.getPassengerName());
							tvl.setPassengerPhone(ds.getPassengerPhone());
							tvl.setPickupStreet(ds.getPickupStreet());
							tvl.setPickupCity(ds.getPickupCity());
							tvl.setPickupLatitude(ds.getPickupLatitude());
							tvl.setPickupLongitude(ds.getPickupLongitude());
							tvl.setDestStreet(ds.getDestStreet());
							tvl.setDestCity(ds.getDestCity());
							tvl.setDestLatitude(ds.getDestLatitude());
							tvl.setDestLongitude(ds.getDestLongitude());
							tvl.setFleetId(ds.getFleetId());
							tvl.setNotes(ds.getNotes());
							tvl.setStatus(ds.getStatus());
							tvl.setCabDisplayText(ds.getCabDisplayText());
							tvl.setCabEta(ds.getCabEta());
							tvl.setCreatedTime(ds.getCreatedTime());
							tvl.setPickupTime(ds.getPickupTime());
							tvl.setRefreshSeconds(ds.getRefreshSeconds());
							tvl.setVehicleId(ds.getVehicleId());
							tvl.setCabLatitude(ds.getCabLatitude());
							tvl.setCabLongitude(ds.getCabLongitude());
							tvl.setEstimatedCharge(ds.getEstimatedCharge());
							tvl.setComplete(ds.isComplete());
							// Values the old rows did not carry are filled with constants: a fixed
							// server address, a driver rating of 0 and one passenger.
							tvl.setServerIp("203.0.113.36");
							tvl.setDriverRating(0);
							tvl.setPassengerCount(1);
							DBAdapter.insertTrip(tvl, db);
						}
					}
				}
				catch (Exception e)
				{
					AppUtil.logException(e, "DBAdapter.DBHelper.checkForOldData");
				}
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.DBHelper.checkForOldData");
		}
		finally
		{
			// Closes whichever cursor c holds last: the sqlite_master cursor when PassInfo is
			// absent, otherwise the PassInfo cursor.
			if (c != null)
			{
				c.close();
			}
		}

		return (bFound);
	}

	/**
	 * Reads every Trips row in ascending trp_nbr order and returns at most ten of them, the
	 * highest-numbered ones, deleting the lower-numbered rows from the table as well. On a failure
	 * the list holds whatever was read before it.
	 */
	private ArrayList getOldTrips(final SQLiteDatabase db)
	{
		Cursor c;
		int tripNbr;
		String ss;
		ArrayList<DispatchStatus> array;
		int counted;
		DispatchStatus dto;

		c = null;
		array = new ArrayList<DispatchStatus>(11);
		try
		{
			ss = String.format("SELECT * FROM %s", "Trips");
			ss += String.format(" ORDER BY %s", "trp_nbr");

			c = db.rawQuery(ss, null);
			if (c != null)
			{
				if (c.moveToFirst())
				{
					do
					{
						dto = new DispatchStatus();
						// A row that populateTrip could not fully read is still added.
						this.populateTrip(c, dto);
						array.add(dto);

					} while (c.moveToNext());
				}
			}
			//limit to last 10 records...
			if (array.size() > 10)
			{
				// Example: 13 rows numbered 101 to 113 give counted = 3; the loop deletes 101, 102
				// and 103, leaving 104 to 113 in the list.
				counted = array.size() - 10;
				for (int i = 0; i < counted; i++)
				{
					// Taking index 0 picks the lowest trip number only because the query sorted by
					// trp_nbr ascending.
					dto = array.get(0);
					tripNbr = dto.getTripNumber();
					ss = String.format("%s = ?", "trp_nbr");
					ss = String.format("DELETE FROM %s WHERE %s", "Trips", ss);
					// The trip number is bound as a parameter rather than formatted into the SQL.
					db.execSQL(ss, new Object[] { tripNbr });
					// Removing index 0 shifts the next-lowest trip to the front for the following
					// pass.
					array.remove(0);
				}
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.DBHelper.getOldTrips");
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return (array);
	}

	/**
	 * Runs only when TaxiDB does not exist yet and builds the version 17 schema in one pass, so
	 * its CREATE statements must already contain every column the upgrade steps add.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db)
	{
		String s;

		// Creates seven tables and then the default user row; initUserInfo must run after userInfo
		// exists.
		try
		{
			//---create UserInfo Table ---
			s = String.format("CREATE TABLE %s (user_id TEXT NOT NULL, user_first_name TEXT NOT NULL, user_last_name TEXT NOT NULL, user_phone TEXT NOT NULL, user_email TEXT NOT NULL, user_cc_nbr TEXT NOT NULL, user_cc_type TEXT NOT NULL, user_activated INTEGER NOT NULL, user_opted_out INTEGER NOT NULL, user_tos_accepted INTEGER NOT NULL, user_activated_dt INTEGER NOT NULL,user_phone_verified INTEGER NOT NULL,user_profile_entered INTEGER NOT NULL,user_promo_code TEXT NOT NULL)", "userInfo");
			db.execSQL(s);

			//create Trips table
			s = String.format("CREATE TABLE %s (trp_nbr INTEGER PRIMARY KEY NOT NULL, trp_name TEXT NOT NULL, trp_phone TEXT NOT NULL, trp_site TEXT NOT NULL, trp_server_ip TEXT NOT NULL, trp_pkup_street TEXT NOT NULL, trp_pkup_city_state TEXT NOT NULL, trp_pkup_zip TEXT NOT NULL, trp_drop_street TEXT NOT NULL, trp_drop_city_state TEXT NOT NULL, trp_fleet_id TEXT NOT NULL, trp_pkup_lat INTEGER NOT NULL, trp_pkup_lon INTEGER NOT NULL, trp_drop_lat INTEGER NOT NULL, trp_drop_lon INTEGER NOT NULL, trp_book_dt INTEGER NOT NULL, trp_due_dt INTEGER NOT NULL, trp_last_update_dt INTEGER NOT NULL, trp_notes TEXT NOT NULL, trp_status TEXT NOT NULL, trp_update_freq INTEGER NOT NULL, trp_cost REAL NOT NULL, trp_fare REAL NOT NULL, trp_paid REAL NOT NULL, trp_booking_fee REAL NOT NULL, trp_complete INTEGER NOT NULL, trp_cab_nbr INTEGER NOT NULL, trp_cab_lat INTEGER NOT NULL, trp_cab_lon INTEGER NOT NULL, trp_cab_direction INTEGER NOT NULL, trp_cab_speed INTEGER NOT NULL, trp_cab_disp_txt TEXT NOT NULL, trp_cab_eta TEXT NOT NULL, trp_driver_name TEXT NOT NULL, trp_driver_pic_url TEXT NOT NULL, trp_driver_rating INTEGER NOT NULL, trp_trans_id TEXT NOT NULL, trp_cab_type INTEGER NOT NULL, trp_nbr_pax INTEGER NOT NULL)", "Trips");
			db.execSQL(s);

			//create RecentTable...
			s = String.format("CREATE TABLE %s (addr_id INTEGER PRIMARY KEY AUTOINCREMENT, addr_dt INTEGER NOT NULL, addr_use_count INTEGER NOT NULL, addr_json TEXT NOT NULL)", "RecentAddresses");
			db.execSQL(s);

			//create Fleets table
			s = String.format("CREATE TABLE %s (fl_id TEXT PRIMARY KEY NOT NULL, fl_name TEXT NOT NULL, fl_desc TEXT NOT NULL, fl_phone TEXT NOT NULL, fl_url TEXT NOT NULL, fl_merchant_id TEXT NOT NULL, fl_can_book INTEGER NOT NULL, fl_is_default INTEGER NOT NULL, fl_get_rating INTEGER NOT NULL, fl_booking_fee REAL NOT NULL, fl_noshow_fee REAL NOT NULL, fl_trans_fee_perc REAL NOT NULL, fl_trans_fee_amt REAL NOT NULL,fl_tip_percent REAL NOT NULL)", "Fleets");
			db.execSQL(s);

			//create CardInfo...
			s = String.format("CREATE TABLE %s (cust_id TEXT PRIMARY KEY NOT NULL, cc_name TEXT NOT NULL, cc_nbr TEXT NOT NULL, cc_exp TEXT NOT NULL, cc_type TEXT NOT NULL, nickName TEXT NOT NULL)", "CardInfo");
			db.execSQL(s);

			//create the Coupon Table
			s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id INTEGER NOT NULL, desc TEXT NOT NULL, fleet_name TEXT NOT NULL, code TEXT NOT NULL, exp_date TEXT NOT NULL, amount REAL NOT NULL, percent REAL NOT NULL, min_amt REAL NOT NULL)", "CouponData");
			db.execSQL(s);

			//create account table
			s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, chargeNbr TEXT NOT NULL, name TEXT NOT NULL, phoneNbr TEXT NOT NULL, site TEXT NOT NULL)", "AccountInfo");
			db.execSQL(s);

			//---insert the default user record---
			initUserInfo(db);
		}
		catch (Exception e)
		{
			// Errors are logged and not rethrown, so SQLiteOpenHelper treats creation as finished
			// and records version 17.
			AppUtil.logException(e, "DBAdapter.DBHelper.onCreate");
		}
	}

	/**
	 * Called when the stored version is below 17. Versions 9 and up take the step-by-step path;
	 * anything older is rebuilt table by table, with legacy data carried over only through
	 * checkForOldData.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		String s;
		int ix;
		boolean oldDataFound;

		try
		{
			//recreate the user info table for versions before 9
			if (oldVersion < 9)
			{
				// Before 9, userInfo is dropped and recreated with the current columns and a
				// default row, discarding its previous contents. This runs first so that
				// checkForOldData, which writes PassInfo data through DBAdapter.updateUserInfo,
				// finds the new table.
				s = String.format("DROP TABLE IF EXISTS %s", "userInfo");
				db.execSQL(s);

				//---create UserInfo Table ---
				s = String.format("CREATE TABLE %s (user_id TEXT NOT NULL, user_first_name TEXT NOT NULL, user_last_name TEXT NOT NULL, user_phone TEXT NOT NULL, user_email TEXT NOT NULL, user_cc_nbr TEXT NOT NULL, user_cc_type TEXT NOT NULL, user_activated INTEGER NOT NULL, user_opted_out INTEGER NOT NULL, user_tos_accepted INTEGER NOT NULL, user_activated_dt INTEGER NOT NULL,user_phone_verified INTEGER NOT NULL,user_profile_entered INTEGER NOT NULL,user_promo_code TEXT NOT NULL)", "userInfo");
				db.execSQL(s);

				//---insert the default user record---
				initUserInfo(db);
			}

			//perform the feature updates...
			if (oldVersion >= 9)
			{
				// Example: from 13 the loop calls steps 14, 15, 16 and 17 in order; each step
				// assumes all earlier ones have run, and 17 here matches the version passed to the
				// constructor.
				for (ix = oldVersion + 1; ix <= 17; ix++)
				{
					applyUpgradeStep(db, ix, oldVersion);
				}
			}
			else
			{
				//check for a PassInfo table - may be old data...
				oldDataFound = checkForOldData(db);

				// When PassInfo existed, checkForOldData has already rebuilt Trips with the old
				// trips, so only Fleets and RecentAddresses are created here.
				if (oldDataFound)
				{
					//drop the old Fleets table
					s = String.format("DROP TABLE IF EXISTS %s", "Fleets");
					db.execSQL(s);

					//create Fleets table...
					s = String.format("CREATE TABLE %s (fl_id TEXT PRIMARY KEY NOT NULL, fl_name TEXT NOT NULL, fl_desc TEXT NOT NULL, fl_phone TEXT NOT NULL, fl_url TEXT NOT NULL, fl_merchant_id TEXT NOT NULL, fl_can_book INTEGER NOT NULL, fl_is_default INTEGER NOT NULL, fl_get_rating INTEGER NOT NULL, fl_booking_fee REAL NOT NULL, fl_noshow_fee REAL NOT NULL, fl_trans_fee_perc REAL NOT NULL, fl_trans_fee_amt REAL NOT NULL,fl_tip_percent REAL NOT NULL)", "Fleets");
					db.execSQL(s);

					//create RecentTable...
					s = String.format("CREATE TABLE %s (addr_id INTEGER PRIMARY KEY AUTOINCREMENT, addr_dt INTEGER NOT NULL, addr_use_count INTEGER NOT NULL, addr_json TEXT NOT NULL)", "RecentAddresses");
					db.execSQL(s);
				}
				else
				{
					//---drop old trip sheet table...
					s = String.format("DROP TABLE IF EXISTS %s", "Trips");
					// Without legacy data, Trips is dropped and recreated empty, so its earlier
					// trips are not kept.
					db.execSQL(s);

					//---create new trip sheet table with new default colums...
					s = String.format("CREATE TABLE %s (trp_nbr INTEGER PRIMARY KEY NOT NULL, trp_name TEXT NOT NULL, trp_phone TEXT NOT NULL, trp_site TEXT NOT NULL, trp_server_ip TEXT NOT NULL, trp_pkup_street TEXT NOT NULL, trp_pkup_city_state TEXT NOT NULL, trp_pkup_zip TEXT NOT NULL, trp_drop_street TEXT NOT NULL, trp_drop_city_state TEXT NOT NULL, trp_fleet_id TEXT NOT NULL, trp_pkup_lat INTEGER NOT NULL, trp_pkup_lon INTEGER NOT NULL, trp_drop_lat INTEGER NOT NULL, trp_drop_lon INTEGER NOT NULL, trp_book_dt INTEGER NOT NULL, trp_due_dt INTEGER NOT NULL, trp_last_update_dt INTEGER NOT NULL, trp_notes TEXT NOT NULL, trp_status TEXT NOT NULL, trp_update_freq INTEGER NOT NULL, trp_cost REAL NOT NULL, trp_fare REAL NOT NULL, trp_paid REAL NOT NULL, trp_booking_fee REAL NOT NULL, trp_complete INTEGER NOT NULL, trp_cab_nbr INTEGER NOT NULL, trp_cab_lat INTEGER NOT NULL, trp_cab_lon INTEGER NOT NULL, trp_cab_direction INTEGER NOT NULL, trp_cab_speed INTEGER NOT NULL, trp_cab_disp_txt TEXT NOT NULL, trp_cab_eta TEXT NOT NULL, trp_driver_name TEXT NOT NULL, trp_driver_pic_url TEXT NOT NULL, trp_driver_rating INTEGER NOT NULL, trp_trans_id TEXT NOT NULL, trp_cab_type INTEGER NOT NULL, trp_nbr_pax INTEGER NOT NULL)", "Trips");
					db.execSQL(s);

					// The older tables are handled by start version: below 6 both RecentAddresses
					// and Fleets are created, 6 and 7 create only Fleets, and 8 drops and
					// recreates Fleets; from 6 on RecentAddresses is expected to exist already.
					if (oldVersion < 6)
					{
						//create RecentTable...
						s = String.format("CREATE TABLE %s (addr_id INTEGER PRIMARY KEY AUTOINCREMENT, addr_dt INTEGER NOT NULL, addr_use_count INTEGER NOT NULL, addr_json TEXT NOT NULL)", "RecentAddresses");
						db.execSQL(s);

						//create Fleets table...
						s = String.format("CREATE TABLE %s (fl_id TEXT PRIMARY KEY NOT NULL, fl_name TEXT NOT NULL, fl_desc TEXT NOT NULL, fl_phone TEXT NOT NULL, fl_url TEXT NOT NULL, fl_merchant_id TEXT NOT NULL, fl_can_book INTEGER NOT NULL, fl_is_default INTEGER NOT NULL, fl_get_rating INTEGER NOT NULL, fl_booking_fee REAL NOT NULL, fl_noshow_fee REAL NOT NULL, fl_trans_fee_perc REAL NOT NULL, fl_trans_fee_amt REAL NOT NULL,fl_tip_percent REAL NOT NULL)", "Fleets");
						db.execSQL(s);
					}
					else if (oldVersion < 8)
					{
						s = String.format("CREATE TABLE %s (fl_id TEXT PRIMARY KEY NOT NULL, fl_name TEXT NOT NULL, fl_desc TEXT NOT NULL, fl_phone TEXT NOT NULL, fl_url TEXT NOT NULL, fl_merchant_id TEXT NOT NULL, fl_can_book INTEGER NOT NULL, fl_is_default INTEGER NOT NULL, fl_get_rating INTEGER NOT NULL, fl_booking_fee REAL NOT NULL, fl_noshow_fee REAL NOT NULL, fl_trans_fee_perc REAL NOT NULL, fl_trans_fee_amt REAL NOT NULL,fl_tip_percent REAL NOT NULL)", "Fleets");
						db.execSQL(s);
					}
					else if (oldVersion == 8)
					{
						//drop old table...
						s = String.format("DROP TABLE IF EXISTS %s", "Fleets");
						db.execSQL(s);

						//create Fleets table
						s = String.format("CREATE TABLE %s (fl_id TEXT PRIMARY KEY NOT NULL, fl_name TEXT NOT NULL, fl_desc TEXT NOT NULL, fl_phone TEXT NOT NULL, fl_url TEXT NOT NULL, fl_merchant_id TEXT NOT NULL, fl_can_book INTEGER NOT NULL, fl_is_default INTEGER NOT NULL, fl_get_rating INTEGER NOT NULL, fl_booking_fee REAL NOT NULL, fl_noshow_fee REAL NOT NULL, fl_trans_fee_perc REAL NOT NULL, fl_trans_fee_amt REAL NOT NULL,fl_tip_percent REAL NOT NULL)", "Fleets");
						db.execSQL(s);
					}
				}

				//create CardInfo...
				s = String.format("CREATE TABLE %s (cust_id TEXT PRIMARY KEY NOT NULL, cc_name TEXT NOT NULL, cc_nbr TEXT NOT NULL, cc_exp TEXT NOT NULL, cc_type TEXT NOT NULL, nickName TEXT NOT NULL)", "CardInfo");
				// Every pre-9 upgrade, whichever branch it took, ends by creating CardInfo,
				// CouponData and AccountInfo with their current columns, which is why steps 14 to
				// 16 are not replayed for these versions.
				db.execSQL(s);

				//create the Coupon Table
				s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, rec_id INTEGER NOT NULL, desc TEXT NOT NULL, fleet_name TEXT NOT NULL, code TEXT NOT NULL, exp_date TEXT NOT NULL, amount REAL NOT NULL, percent REAL NOT NULL, min_amt REAL NOT NULL)", "CouponData");
				db.execSQL(s);

				//create account table
				s = String.format("CREATE TABLE %s (db_id INTEGER PRIMARY KEY AUTOINCREMENT, chargeNbr TEXT NOT NULL, name TEXT NOT NULL, phoneNbr TEXT NOT NULL, site TEXT NOT NULL)", "AccountInfo");
				db.execSQL(s);
			}
		}
		catch (Exception e)
		{
			AppUtil.logException(e, "DBAdapter.DBHelper.onUpgrade");
			// Unlike the helpers, this rethrows so the upgrade transaction is rolled back and the
			// open fails instead of recording version 17. The rethrow compiles without a throws
			// clause because the try body throws only unchecked exceptions.
			throw e;
		}
	}
}
