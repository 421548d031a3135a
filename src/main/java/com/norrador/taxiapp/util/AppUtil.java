package com.norrador.taxiapp.util;

import android.graphics.Color;
import android.location.Address;
import android.util.Log;
import android.view.View;

import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.FleetData;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Static helpers and build settings. The single instance holds the coupon list.
 */
public class AppUtil {

	private static final String TAG = "TaxiApp";

	// Production servers; System property "taxiapp.server" ("host:port") points them all elsewhere
	private static final String MAIN_HOST = "api.ridehub.example";
	private static final String SERVICE_PATH = "TaxiWebService/";
	private static final String MAPS_URL = "http://maps.googleapis.com/maps/api/";

	// Shared state
	// **************************************************************************************************
	public static String phone = null;
	public static boolean showTripOnResume = false;
	public static boolean skipReload = false;

	private static AppUtil instance = null;
	private static AppSettings appSettings = null;
	/**
	 * The generator used for the phone verification codes.
	 */
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Only the last code sent is kept. A new code for another phone replaces the previous pair.
	 */
	private static String codePhone = null;
	private static String code = null;
	private ArrayList<CouponData> coupons;

	private AppUtil() {
		coupons = new ArrayList<CouponData>();
	}

	public static AppUtil getInstance() {
		if (instance == null) {
			instance = new AppUtil();
		}

		return instance;
	}

	public static AppSettings getAppSettings() {
		if (appSettings == null) {
			appSettings = new AppSettings();
		}

		return appSettings;
	}

	public static class AppSettings {
		// The settings are this build's (below): there is nothing to reload
		public void refresh() {
		}

		public boolean isPaymentRequired() {
			return requiresPaymentForRides();
		}
	}

	// Coupons
	// **************************************************************************************************
	public ArrayList<CouponData> getCoupons() {
		return coupons;
	}

	// A coupon already in the list (same record id) is replaced
	public void addCoupon(CouponData coupon) {
		int index = coupons.indexOf(coupon);
		if (index >= 0) {
			coupons.set(index, coupon);
		} else {
			coupons.add(coupon);
		}
	}

	// data: JSON array of coupon records
	public void updateCoupons(String data, boolean clear) {
		try {
			// Parsing comes before clearing, so malformed data leaves the existing list untouched.
			// Coupons added before a bad element stay in the list.
			JSONArray array = new JSONArray(data);
			if (clear) {
				coupons.clear();
			}

			for (int i = 0; i < array.length(); i++) {
				CouponData coupon = CouponData.fromJson(array.getJSONObject(i));
				if (coupon != null) {
					addCoupon(coupon);
				}
			}
		} catch (Exception e) {
			logException(e, "AppUtil.updateCoupons");
		}
	}

	// Build settings: these are this build's settings (FairfaxYellow, premium app, one fleet, Fairfax VA)
	// **************************************************************************************************
	public static boolean hasTermsOfService() {
		return true;
	}

	public static boolean hasRatesMenu() {
		return true;
	}

	public static boolean hasOdometerMenu() {
		return true;
	}

	public static boolean requiresPaymentForRides() {
		return false;
	}

	public static boolean isTgiBuild() {
		return false;
	}

	public static boolean isSpecialHost() {
		return false;
	}

	public static boolean isRedTopSelectEnabled() {
		return false;
	}

	public static boolean isTransitEnabled() {
		return true;
	}

	public static boolean isCampusEnabled() {
		return false;
	}

	public static boolean isRegionRestricted() {
		return false;
	}

	public static boolean isLocalEnvironment() {
		return false;
	}

	public static boolean isSedan() {
		return false;
	}

	public static boolean isWheelchairMode() {
		return false;
	}

	public static boolean isFleetSelectMode() {
		return false;
	}

	public static boolean isEtaDisabled() {
		return false;
	}

	public static boolean sortPricingData() {
		return true;
	}

	public static boolean useDomainServerFirst() {
		return false;
	}

	public static boolean preferBackupServer() {
		return false;
	}

	// Transit site code and region code (used only with the flags above)
	public static String getSiteCode() {
		return null;
	}

	public static String getRegionCode() {
		return null;
	}

	// Fleets: null means no fixed fleet, the server's answer is used
	public static String getFixedFleetId() {
		return null;
	}

	public static String getUserFleetId() {
		return null;
	}

	public static String getFleetIds() {
		return null;
	}

	// Cities come from the server (GetServicedCities)
	public static String[] getServicedCities() {
		return null;
	}

	// No single fleet given: ask for all fleets
	public static boolean isMultiFleet(String fleetId) {
		// A comma means a list of ids, so "12,15" counts as multi-fleet. Null and "" count as
		// well.
		return fleetId == null || fleetId.length() == 0 || fleetId.indexOf(',') >= 0;
	}

	public static boolean isFleetAllowed(String fleetId) {
		String fixed = getFixedFleetId();
		// With no fixed fleet, any non-empty id is allowed.
		return fleetId != null && fleetId.length() > 0 && (fixed == null || fixed.equals(fleetId));
	}

	// Server addresses
	// **************************************************************************************************
	private static String getServerSetting() {
		String server = System.getProperty("taxiapp.server");
		// An empty property counts as unset.
		return (server == null || server.length() == 0) ? null : server;
	}

	public static String getBaseUrl() {
		String server = getServerSetting();
		if (server != null) {
			return "http://" + server + "/";
		}

		return "http://" + MAIN_HOST + "/" + SERVICE_PATH;
	}

	// site: the server host/IP of a site; anything else (site code, fleet id, empty) goes to the main server
	public static String getBaseUrlForSite(String site) {
		if (getServerSetting() == null && site != null && site.indexOf('.') > 0) {
			return "http://" + site.trim() + "/" + SERVICE_PATH;
		}

		return getBaseUrl();
	}

	public static String getSecureBaseUrl() {
		String server = getServerSetting();
		if (server != null) {
			int colon = server.lastIndexOf(':');
			int port = Integer.parseInt(server.substring(colon + 1)) + 1;
			return "https://" + server.substring(0, colon) + ":" + port + "/";
		}

		return "https://" + MAIN_HOST + "/" + SERVICE_PATH;
	}

	public static String getMapsBaseUrl() {
		String server = getServerSetting();
		// Maps requests also go to the override server.
		if (server != null) {
			return "http://" + server + "/";
		}

		return MAPS_URL;
	}

	// Logging
	// **************************************************************************************************
	public static void log(String msg) {
		Log.v(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logWarning(String msg) {
		Log.w(TAG, msg);
	}

	public static void logException(Throwable e, String where) {
		// The log line gets the exception text, and the stack trace is attached as well.
		Log.e(TAG, where + ": " + e, e);
	}

	// Phone numbers and codes
	// **************************************************************************************************
	public static String digitsOnly(String s) {
		StringBuilder sb = new StringBuilder();
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				if (Character.isDigit(s.charAt(i))) {
					sb.append(s.charAt(i));
				}
			}
		}

		return sb.toString();
	}

	// 10 digits (a leading 1 dropped) as 703-555-1234, anything else as given
	public static String formatPhone(String s) {
		String digits = digitsOnly(s);
		// "+1 (703) 555-1234" gives the digits 17035551234. The leading 1 is dropped, leaving 10
		// digits.
		if (digits.length() == 11 && digits.charAt(0) == '1') {
			digits = digits.substring(1);
		}

		if (digits.length() == 10) {
			return digits.substring(0, 3) + "-" + digits.substring(3, 6) + "-" + digits.substring(6);
		}

		// Other digit counts return the input unchanged, and null returns "".
		return s == null ? "" : s;
	}

	// A new random 4 digit code, sent to the phone (SendVerifyCode) and kept for expectedCode
	public static String newCode(String phone) {
		codePhone = digitsOnly(phone);
		// Zero-padded over 0000–9999, so 42 becomes "0042".
		code = String.format(Locale.US, "%04d", random.nextInt(10000));
		return code;
	}

	// The code last sent to the phone, expected back from the user (null: none was sent to it)
	public static String expectedCode(String phone) {
		// Phones are compared by digits only, so formatting differences still match.
		return digitsOnly(phone).equals(codePhone) ? code : null;
	}

	public static boolean hasText(String s) {
		return s != null && s.trim().length() > 0;
	}

	// Formatting
	// **************************************************************************************************
	public static String formatCurrency(double amount) {
		// Locale.US keeps "." as the decimal point. -3.5 gives "$-3.50".
		return String.format(Locale.US, "$%.2f", amount);
	}

	public static String formatConfirmation(int number) {
		return String.format(Locale.US, "%d", number);
	}

	// Dates as MM/dd/yyyy; parseDate also takes the server's yyyy-MM-dd[THH:mm:ss]
	public static String formatDate(Calendar cal) {
		if (cal == null) {
			return "";
		}

		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(cal.getTime());
	}

	public static Calendar parseDate(String s) {
		Calendar cal = null;

		try {
			String text = s.trim();
			// A '/' after the first character selects MM/dd/yyyy. Parsing stops once the pattern
			// is read, so a trailing time part is ignored. The formats are lenient, so
			// out-of-range fields roll over. Null or unparseable text is logged and gives null.
			SimpleDateFormat format = (text.indexOf('/') > 0) ? new SimpleDateFormat("MM/dd/yyyy", Locale.US)
					: new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			cal = Calendar.getInstance();
			cal.setTime(format.parse(text));
		} catch (Exception e) {
			logException(e, "AppUtil.parseDate");
			cal = null;
		}

		return cal;
	}

	public static String formatShortDate(Calendar cal) {
		if (cal == null) {
			return "";
		}

		return new SimpleDateFormat("M/d/yy", Locale.US).format(cal.getTime());
	}

	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).format(new Date(millis));
	}

	public static String formatPickupDate(Calendar cal) {
		if (cal == null) {
			return "";
		}

		return formatDateTime(cal.getTimeInMillis());
	}

	// Street number part of a range (e.g. "123" of "123-125")
	public static String formatStreetNumber(String number) {
		return number == null ? "" : number.trim();
	}

	// Addresses: line 0 is the street, the next line "City, ST ZIP"
	private static String cityLine(Address addr) {
		String line = null;

		if (addr != null) {
			int max = addr.getMaxAddressLineIndex();
			if (max > 2) {
				line = addr.getAddressLine(max - 1);
			} else if (max >= 1) {
				line = addr.getAddressLine(1);
			}

			if (line == null && addr.getLocality() != null) {
				line = addr.getLocality() + ", " + (addr.getAdminArea() == null ? "" : addr.getAdminArea());
			}
		}

		return line == null ? "" : line.trim();
	}

	public static String formatAddress(Address addr) {
		return cityLine(addr);
	}

	// "City, ST" (zip left out)
	public static String getCityStateLine(Address addr) {
		String line = cityLine(addr);
		String zip = (addr == null) ? null : addr.getPostalCode();

		// "City, ST 12345" becomes "City, ST". The zip is removed only when the line ends with it.
		if (zip != null && zip.length() > 0 && line.endsWith(zip)) {
			line = line.substring(0, line.length() - zip.length()).trim();
		}

		return line;
	}

	// Colours
	// **************************************************************************************************
	// Highlight of a colour: a light colour is darkened by amount, a dark one lightened
	public static int adjustColor(int color, double amount) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		// Perceived brightness uses weights 0.299/0.587/0.114. White scores 255 and is darkened;
		// black scores 0 and is lightened.
		if ((r * 299 + g * 587 + b * 114) / 1000 > 127) {
			return darken(color, amount);
		}

		// amount is a fraction between 0 and 1. Lightening r=100 by 0.2 gives 100+155*0.2 = 131.
		// Alpha is kept.
		return Color.argb(Color.alpha(color), (int) (r + (255 - r) * amount),
				(int) (g + (255 - g) * amount), (int) (b + (255 - b) * amount));
	}

	public static int darken(int color, double amount) {
		// Darkening 200 by 0.2 gives 160. Alpha is kept.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * (1 - amount)),
				(int) (Color.green(color) * (1 - amount)), (int) (Color.blue(color) * (1 - amount)));
	}

	// Views
	// **************************************************************************************************
	// x, y relative to the view (MotionEvent.getX/getY of the view's own touch event)
	public static boolean isTouchInside(View view, float x, float y) {
		// The right and bottom edges count as outside.
		return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
	}

	// Fleets
	// **************************************************************************************************
	// data: JSON array of fleet records
	public static ArrayList<FleetData> parseFleets(String data) {
		ArrayList<FleetData> fleets = new ArrayList<FleetData>();

		try {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				// A bad element ends parsing, and the fleets read before it are returned.
				fleets.add(FleetData.parseData(array.getJSONObject(i)));
			}
		} catch (Exception e) {
			logException(e, "AppUtil.parseFleets");
		}

		return fleets;
	}
}
