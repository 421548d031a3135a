/*
 * Acts as the app's single gateway to its dispatch web services. A lazily created singleton owns
 * one Apache HttpClient with a thread-safe connection pool and 15 s connect and 45 s read
 * timeouts. Most methods build a GET URL on a base URL chosen through AppUtil, execute it, and
 * return the raw response body, or an empty string when anything throws. Two registration calls
 * instead open their own HttpsURLConnection, POST a form-encoded body and parse the reply into an
 * HttpsResponse, while image download uses a plain HttpURLConnection. The two site lookups record
 * whether their last failure was a closed socket, which callers read afterwards through
 * getSocketClosed.
 */
package com.norrador.taxiapp.premium.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.BookTripData;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.HttpsResponse;
import com.norrador.taxiapp.premium.data.RegistrationData;
import com.norrador.taxiapp.premium.gcm.GcmHelper;
import com.crypto.rsa.RsaEncrypter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Callers reach every method through the instance returned by getInstance, so they all share one
 * pooled client and one socketClosed flag.
 */
public class WSHelper {

	// Instance vars
	// **************************************************************************************************
	private HttpClient httpClient;
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static WSHelper instance = null;
	/**
	 * Set to true only by getSiteAndFleet and getSiteFleet, when their exception message contains
	 * "socket closed". It is cleared at the start of those two methods and of getServicedCities,
	 * so it reflects the most recent of those three calls.
	 */
	private boolean socketClosed;

	// Constructors
	// **************************************************************************************************
	private WSHelper() {
		HttpParams httpParams = new BasicHttpParams();

		// Both values are in milliseconds and match the limits the HttpsURLConnection calls set by
		// hand below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		HttpConnectionParams.setSoTimeout(httpParams, 45000);

		// Registers http on port 80 and https on port 443 so the pooled client can serve either
		// kind of base URL. The https scheme uses Apache's default SSL socket factory, not
		// createSocketFactory, which only the HttpsURLConnection calls use.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));
		// ThreadSafeClientConnManager lets this one shared client run requests from several
		// threads at the same time.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, schemeRegistry), httpParams);
		socketClosed = false;
	}

	// Public/protected methods
	// **************************************************************************************************

	public static WSHelper getInstance() {
		// The first call builds the helper and every later call returns that same object.
		if (instance == null) {
			instance = new WSHelper();
		}

		return instance;
	}

	/**
	 * Builds a new TLS SSLContext on each call. Its only trust manager is a TrustAllManager bound
	 * to this helper, and it uses the default key managers and random source. A failure from
	 * getInstance or init is rethrown as an AssertionError, which is an Error rather than an
	 * Exception, so it passes through the catch blocks in addCustomer and deleteCustomer.
	 */
	private SSLSocketFactory createSocketFactory() {
		try {
			TrustManager[] trustManagers = new TrustManager[] { new TrustAllManager(this) };
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, // key manager
					trustManagers, // trust manager
					null); // random number generator

			return sslContext.getSocketFactory();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns the decoded Bitmap. It returns null when the URL is malformed, the connection or
	 * read fails, or BitmapFactory cannot decode the stream. Once a connection object exists,
	 * finally disconnects it.
	 */
	public Bitmap downloadImage(String url) {
		Bitmap imageBitmap = null;
		HttpURLConnection conn = null;

		try {
			AppUtil.logDebug("Downloading image: " + url);

			URL myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();

			InputStream inputStream = conn.getInputStream();
			imageBitmap = BitmapFactory.decodeStream(inputStream);

		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.downloadImage");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return imageBitmap;
	}

	/**
	 * POSTs the registration to the secure AddCustomerJSON endpoint and never lets an ordinary
	 * exception escape. The returned HttpsResponse holds either the parsed reply or an error
	 * message for the caller to show.
	 */
	public HttpsResponse addCustomer(RegistrationData data, Context ctx) {
		HttpsResponse response = new HttpsResponse();
		HttpsURLConnection conn = null;

		try {
			AppUtil.logDebug("Https: adding customer...");

			conn = (HttpsURLConnection) new URL(
					AppUtil.getSecureBaseUrl() + "AddCustomerJSON").openConnection();
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			// The default hostname verifier still checks that the certificate's host matches the
			// URL, independently of the trust managers set below.
			conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			conn.setReadTimeout(45000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// This connection's certificate trust decisions come from the context built by
			// createSocketFactory rather than from the platform default.
			conn.setSSLSocketFactory(createSocketFactory());

			// getOutputStream opens the connection, so every setter above must run before it;
			// changing the method or headers after this point throws.
			OutputStream out = conn.getOutputStream();

			// The key argument is an embedded base64 public key. Only the three card fields below
			// pass through it; the other fields go as plain JSON values.
			RsaEncrypter rsa = new RsaEncrypter(
					"MIIBCgKCAQEA5WLBNclff3V86gHfPWyd/TKdwdok0RSsbYiZgioeBPNEN/yq2LHSMpzlf9jwN8q0i2EnfHYm9Sm4JcgBm2/XdB3yUQwi73hQeMX/f7zbkktmajFHdYHX1UMmZF0wylV1g8a4LYgSNNxqPetywu2azvFqAUSIujmVcgHkHKBT6aQjQL8d9SFqkydsTwDreB+5hCQ4UAlp9m0MIgS25sH3faOKfdS9YWqPtsudaOavRo3+Fa/FlefmIPIpvB2XQRyjwBXwKn63nFrl+Kmp26iUxggWwKNoTsv4QcYhwuZQ3+DjQZITpXLANBIgWUHT+bokVtT+DGglIPlOSVYkHEMyVQIDAQAB");

			// ---------------------------------------------------------------
			// Card details are encrypted before sending
			// ---------------------------------------------------------------
			JSONObject json = new JSONObject();
			json.put("FirstName", data.getFirstName());
			json.put("LastName", data.getLastName());
			json.put("Email", data.getEmail());
			json.put("Phone", data.getPhone());
			json.put("ZipCode", data.getZipCode());
			json.put("CCName", data.getCardName());
			json.put("CCNbr", rsa.encrypt(data.getCardNumber()));
			json.put("ExpDate", rsa.encrypt(data.getCardExpiry()));
			json.put("CVV", rsa.encrypt(data.getCardCvv()));

			// The body is a single form field named data whose value is the URL-encoded JSON. For
			// example, {"FirstName":"A"} is sent as data=%7B%22FirstName%22%3A%22A%22%7D.
			out.write(String.format(Locale.US, "data=%s",
					URLEncoder.encode(json.toString(), "UTF-8")).getBytes(
					"UTF-8"));

			// Closing the stream completes the body before getResponseCode sends the request and
			// reads the reply status.
			out.close();

			// Only a 200 reply is parsed, and parseXml reads the body as XML. Any other code
			// yields an error that includes the HTTP reason phrase, or a generic message when the
			// server sent none.
			if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				response.parseXml(conn.getInputStream());
			} else {
				if (conn.getResponseMessage() != null) {
					response.setErrorMsg("Error connecting to processing server: "
							+ conn.getResponseMessage());
				} else {
					response.setErrorMsg("An error occurred while trying to connect to the processing server.");
				}
			}

		} catch (Exception e) {
			// Any exception replaces an earlier error message with this one, including a failure
			// inside parseXml after a 200 reply.
			response.setErrorMsg("An error occurred while creating connection to the processing server.");
			AppUtil.logException(e, "WSHelper.addCustomer");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return response;
	}

	/**
	 * Follows the same connection, status and error flow as addCustomer, but the body is a single
	 * custId form field with no encryption.
	 */
	public HttpsResponse deleteCustomer(String custId, Context ctx) {
		HttpsResponse response = new HttpsResponse();
		HttpsURLConnection conn = null;

		try {
			AppUtil.logDebug("Https: deleting customer...");

			conn = (HttpsURLConnection) new URL(
					AppUtil.getSecureBaseUrl() + "DeleteCustomer").openConnection();
			conn.setConnectTimeout(15000);
			conn.setDoOutput(true);
			conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
			conn.setReadTimeout(45000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setSSLSocketFactory(createSocketFactory());

			OutputStream out = conn.getOutputStream();

			// The id is URL-encoded, so an id such as "A B" is sent as custId=A+B.
			out.write(String.format(Locale.US, "custId=%s",
					URLEncoder.encode(custId, "UTF-8")).getBytes("UTF-8"));

			out.close();

			if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				response.parseXml(conn.getInputStream());
			} else {
				if (conn.getResponseMessage() != null) {
					response.setErrorMsg("Error connecting to processing server: "
							+ conn.getResponseMessage());
				} else {
					response.setErrorMsg("An error occurred while trying to connect to the processing server.");
				}
			}

		} catch (Exception e) {
			response.setErrorMsg("An error occurred while creating connection to the processing server.");
			AppUtil.logException(e, "WSHelper.deleteCustomer");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return response;
	}

	/**
	 * Returns the server's address text, or an empty string on any failure.
	 */
	public String getReverseGeocode(double lat, double lon) {
		String result = "";

		try {
			// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so
			// 38.8462 becomes lat=38.846200.
			String url = String.format(Locale.US,
					"%sGetReverseGeocodeAddresses?lat=%f&lon=%f", AppUtil.getBaseUrl(),
					lat, lon);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string for 2xx replies and throws
			// HttpResponseException for status 300 or above. The catch turns that into an empty
			// result, as it does in every GET method below.
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getReverseGeocode");
		}

		return result;
	}

	// Latitude, longitude
	public String getGoogleRoute(double pickupLat, double pickupLon,
			double destLat, double destLon) {
		String result = "";

		try {
			// Uses the maps base URL rather than the app's own service. Origin and destination are
			// each a lat,lon pair with six decimals, for example origin=38.846200,-77.306400.
			// Unlike most methods here, this one does not log the reply.
			String url = String
					.format(Locale.US,
							"%sdirections/json?origin=%f,%f&destination=%f,%f&sensor=false",
							AppUtil.getMapsBaseUrl(), pickupLat, pickupLon, destLat, destLon);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getGoogleRoute");
		}

		return result;
	}

	// -----------------------------------------------------------------------------------------------
	// Web service methods
	// -----------------------------------------------------------------------------------------------
	public String cancelTrip(int confirmationNbr, String fleetId) {
		String result = "";

		try {
			// The fleetId argument is passed to getBaseUrlForSite as the site key. The
			// confirmation number is printed with %d, so 1234 gives confirmationNumber=1234.
			String url = String
					.format(Locale.US,
							"%sCancelTrip?confirmationNumber=%d&platform=android_premium",
							AppUtil.getBaseUrlForSite(fleetId), confirmationNbr);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.cancelTrip");
		}

		return result;
	}

	public String createCallPaxMsg(int vehNbr, String fleetId, String siteId) {
		String result = "";

		try {
			// The base URL is chosen by siteId, while vehNbr and fleetId travel as query values;
			// fleetId is inserted as given, without URL encoding.
			String url = String.format(Locale.US,
					"%sCreateCallPaxMsg?vehNbr=%d&fleetId=%s",
					AppUtil.getBaseUrlForSite(siteId), vehNbr, fleetId);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.cancelTrip");
		}

		return result;
	}

	public String updateCustomer(RegistrationData data, String custId) {
		String result = "";

		try {
			// The whole customer record travels as URL-encoded JSON in the data query parameter of
			// a GET. PhoneId repeats the phone value, and BuildId is a fixed literal.
			JSONObject json = new JSONObject();
			json.put("Name", data.getFullName());
			json.put("Email", data.getEmail());
			json.put("Phone", data.getPhone());
			json.put("ReferredBy", data.getReferredBy());
			json.put("CustId", custId);
			json.put("PhoneId", data.getPhone());
			json.put("BuildId", "FairfaxYellow");

			String url = String.format(Locale.US,
					"%sUpdatePremiumCustomer?data=%s", AppUtil.getBaseUrl(),
					URLEncoder.encode(json.toString(), "UTF-8"));
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.updateCustomer");
		}

		return result;
	}

	public String getFareEstimate(BookTripData data) {
		String result = "";

		try {
			// The server is chosen by data.getServerIp(). Streets, cities and states are
			// URL-encoded, while the fleet id and zips go in as given. A null street, city or
			// state makes URLEncoder throw NullPointerException, so the method returns an empty
			// string.
			String url = String
					.format(Locale.US,
							"%sRequestEstimate?fleetID=%s&pkupStreet=%s&pkupCity=%s&pkupState=%s&pkupZip=%s"
									+ "&pkupLat=%f&pkupLon=%f&destStreet=%s&destCity=%s&destState=%s&destZip=%s&destLat=%f&destLon=%f",
							AppUtil.getBaseUrlForSite(data.getServerIp()), data.getFleetId(),
							URLEncoder.encode(data.getPickupStreet(), "UTF-8"),
							URLEncoder.encode(data.getPickupCity(), "UTF-8"),
							URLEncoder.encode(data.getPickupState(), "UTF-8"),
							data.getPickupZip(), data.getPickupLat(),
							data.getPickupLon(),
							URLEncoder.encode(data.getDestStreet(), "UTF-8"),
							URLEncoder.encode(data.getDestCity(), "UTF-8"),
							URLEncoder.encode(data.getDestState(), "UTF-8"),
							data.getDestZip(), data.getDestLat(),
							data.getDestLon());
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getFareEstimate");
		}

		return result;
	}

	/*
	 * Books a trip; the push token is sent along so the server can notify
	 * the device about the trip.
	 */
	public String getReservation(BookTripData data, boolean premiumApp,
			Context ctx) {
		String result = "";

		try {
			AppUtil.logDebug("Getting cab reservation from web service...");

			// Starts from the trip's own JSON and adds the push token from GcmHelper, the fixed
			// build id and the platform before the whole object is encoded into the URL.
			JSONObject json = data.toJson();
			json.put("PushToken", GcmHelper.getRegistrationId(ctx));
			json.put("BuildId", "FairfaxYellow");
			String platform = "android";

			// A premium caller is reported as "android_premium"; any other caller keeps "android".
			if (premiumApp) {
				platform = "android_premium";
			}

			json.put("Platform", platform);

			// The booking is sent as a GET to InsertTripWithData on the server named by the trip's
			// getServerIp value.
			String url = String.format(Locale.US,
					"%sInsertTripWithData?data=%s",
					AppUtil.getBaseUrlForSite(data.getServerIp()),
					URLEncoder.encode(json.toString(), "UTF-8"));
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getReservation");
		}

		return result;
	}

	public String getCoupons(ClientProfile profile, String fleetId,
			String siteId, String region) {
		String result = "";

		try {
			JSONObject json = new JSONObject();
			json.put("CustId", profile.getCustomerId());
			// digitsOnly reduces the stored phone before it is sent as the PhoneId value.
			json.put("PhoneId", AppUtil.digitsOnly(profile.getPhone()));
			json.put("FleetId", fleetId);
			json.put("SiteId", siteId);
			json.put("RegisteredDate",
					AppUtil.formatDate(profile.getActivatedDate()));
			json.put("BuildId", "FairfaxYellow");

			// A null region selects the default base URL; any other value is used as the site key
			// for getBaseUrlForSite.
			String url = String.format(Locale.US, "%sGetCouponsJson?data=%s",
					region == null ? AppUtil.getBaseUrl() : AppUtil.getBaseUrlForSite(region), URLEncoder
							.encode(json.toString(), "UTF-8"), URLEncoder
							.encode(fleetId, "UTF-8"), URLEncoder.encode(siteId,
							"UTF-8"));
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getCoupons");
		}

		return result;
	}

	public String getPlaces(String placeType, double lat, double lon, int radius) {
		String result = "";

		try {
			// A non-empty placeType means a name search, so "Airport" produces
			// GetPlacesByName?name=Airport. An empty string falls through to GetPlaces with an
			// empty placeType and the radius. A null placeType throws here, and the method returns
			// an empty string.
			boolean byName = placeType.length() > 0;
			String url;

			if (byName) { // Search by name
				url = String.format(Locale.US,
						"%sGetPlacesByName?name=%s&lat=%f&lon=%f",
						AppUtil.getBaseUrl(), URLEncoder.encode(placeType, "UTF-8"),
						lat, lon);
			} else { // Search by place type
				url = String.format(Locale.US,
						"%sGetPlaces?placeType=%s&lat=%f&lon=%f&radius=%d",
						AppUtil.getBaseUrl(), placeType, lat, lon, radius);
			}

			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getReverseGeocode");
		}

		return result;
	}

	public String getFleetInfo(String fleetId, String siteId) {
		String result = "";

		try {
			// The fleet id goes into the query as given, and the server is chosen by siteId.
			String url = String.format(Locale.US,
					"%sGetFleetInfo?fleetId=%s", AppUtil.getBaseUrlForSite(siteId), fleetId);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getFleetInfo");
		}

		return result;
	}

	public String getAvailVehicles(String fleetId, String zip, double pkupLat,
			double pkupLon, int searchRadius, String siteId) {
		String result = "";

		try {
			String fleetIds;
			String url;

			// For multi-fleet ids, the comma list comes from AppUtil.getFleetIds, with a fixed
			// five-fleet list when that returns null. The list is URL-encoded, so R,P,K,Y,B is
			// sent as R%2CP%2CK%2CY%2CB.
			if (AppUtil.isMultiFleet(fleetId)) { // 1-n fleets
				fleetIds = AppUtil.getFleetIds();
				if (fleetIds == null)
					fleetIds = "R,P,K,Y,B";

				url = String.format(Locale.US,
						"%sAvailVehForFleets?fleetIds=%s&zip=%s&lat=%f&lon=%f&radius=%d",
						AppUtil.getBaseUrlForSite(siteId),
						URLEncoder.encode(fleetIds, "UTF-8"), zip, pkupLat,
						pkupLon, searchRadius);
			} else { // Single fleet
				// A single fleet queries AvailVehForLoc with the fleet id as given. The zip and
				// the radius are shared by both branches.
				url = String.format(Locale.US,
						"%sAvailVehForLoc?fleetId=%s&zip=%s&lat=%f&lon=%f&radius=%d",
						AppUtil.getBaseUrlForSite(siteId), fleetId, zip, pkupLat, pkupLon,
						searchRadius);
			}

			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getAvailVehicles");
		}

		return result;
	}

	public String getGeocodeAddresses(String street, String city, String state) {
		String result = "";

		try {
			// All three parts are encoded before formatting. A null in any of them throws
			// NullPointerException here and leaves the result empty.
			String encodedStreet = URLEncoder.encode(street, "UTF-8");
			String encodedCity = URLEncoder.encode(city, "UTF-8");
			String encodedState = URLEncoder.encode(state, "UTF-8");

			String url = String.format(Locale.US,
					"%sGetGeocodeAddresses?street=%s&city=%s&state=%s",
					AppUtil.getBaseUrl(), encodedStreet, encodedCity, encodedState);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);

		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getGeocodeAddr");
		}

		return result;
	}

	public String verifyAccount(String account, String pin, String phone,
			String siteId) {
		String result = "";

		try {
			// The account and PIN are URL-encoded, and the phone number is inserted as given.
			String url = String.format(Locale.US,
					"%sVerifyAccount?account=%s&pin=%s&phone=%s",
					AppUtil.getBaseUrlForSite(siteId), URLEncoder.encode(account, "UTF-8"),
					URLEncoder.encode(pin, "UTF-8"), phone);
			// The URL carries the PIN, so it is not logged
			AppUtil.logDebug("Verifying account...");

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			// Only the URL is kept out of the log; the server's reply is still logged.
			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.verifyAccount");
		}

		return result;
	}

	public String checkCouponCode(String code, String custId, String phoneId,
			String fleetId, String siteId, String siteFleet) {
		String result = "";

		try {
			// The server is chosen by siteFleet, while siteId is only sent as a query value. All
			// five values are URL-encoded, so a null in any of them ends the call with an empty
			// result.
			String url = String
					.format(Locale.US,
							"%sCheckCouponCode?code=%s&custId=%s&phoneId=%s&fleetId=%s&siteId=%s",
							AppUtil.getBaseUrlForSite(siteFleet),
							URLEncoder.encode(code, "UTF-8"),
							URLEncoder.encode(custId, "UTF-8"),
							URLEncoder.encode(phoneId, "UTF-8"),
							URLEncoder.encode(fleetId, "UTF-8"),
							URLEncoder.encode(siteId, "UTF-8"));
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.checkCouponCode");
		}

		return result;
	}

	public void sendDriverRating(int tripNbr, int rating, double lat,
			double lon, String comments, String siteId) {

		try {
			// The comments text is encoded, so "Great ride" becomes comments=Great+ride.
			String encodedComments = URLEncoder.encode(comments, "UTF-8");
			String url = String
					.format(Locale.US,
							"%sRateDriver?tripNbr=%d&rating=%d&lat=%f&lon=%f&comments=%s&platform=android_premium",
							AppUtil.getBaseUrlForSite(siteId),
							tripNbr, rating, lat, lon, encodedComments);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			// The reply body is discarded, and failures are only logged, so the caller cannot tell
			// whether the rating was stored.
			httpClient.execute(request, new BasicResponseHandler());
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.sendDriverRating");
		}
	}

	public String getDriverPicUrl(int tripNbr, String siteId) {
		String result = "";

		try {
			// Returns the reply body unchanged, or an empty string when the request fails.
			String url = String.format(Locale.US,
					"%sGetDriverPicURL?tripNbr=%d", AppUtil.getBaseUrlForSite(siteId), tripNbr);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getDriverPicURL");
		}

		return result;
	}

	public String sendDriverMessage(int tripNbr, String msg, String siteId) {
		String result = "";

		try {
			// The message is encoded before formatting, so "On my way" is sent as msg=On+my+way.
			String encodedMsg = URLEncoder.encode(msg, "UTF-8");

			String url = String
					.format(Locale.US,
							"%sSendMsgToDriver?tripNbr=%d&msg=%s&platform=android_premium",
							AppUtil.getBaseUrlForSite(siteId),
							tripNbr, encodedMsg);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.sendDriverMsg");
		}

		return result;
	}

	public String getSiteAndFleet(String lookupVal) {
		String result = "";

		try {
			// Cleared first so that a closed-socket result from an earlier lookup does not survive
			// a call that succeeds or fails another way.
			socketClosed = false;

			HttpGet request;
			String url;

			// In a local environment with configured fleet ids, the lookup goes to a fixed site
			// host; otherwise it goes to the default base URL. In both cases lookupVal is sent as
			// given under zip.
			if (AppUtil.isLocalEnvironment() && AppUtil.getFleetIds() != null) { // Local code
				url = String.format(Locale.US,
						"%sGetSiteAndFleet?zip=%s", AppUtil
								.getBaseUrlForSite("203.0.113.10"), lookupVal);
			} else { // Production
				url = String.format(Locale.US,
						"%sGetSiteAndFleet?zip=%s", AppUtil.getBaseUrl(), lookupVal);
			}

			AppUtil.logDebug(url);

			request = new HttpGet(url);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {

			// Lowercasing with Locale.US makes the match ignore case, so a message of "Socket
			// closed" sets the flag. Other failures leave the flag false.
			if (e.getMessage() != null
					&& e.getMessage().toLowerCase(Locale.US).contains("socket closed")) {
				socketClosed = true;
			}

			AppUtil.logException(e, "WSHelper.getSiteAndFleet");
		}

		return result;
	}

	public String getPricingMatrix(String fleetId, String siteId) {
		String result = "";

		try {
			// The single fleetId is sent under the fleetIds parameter without encoding, to the
			// server chosen by siteId.
			String url = String.format(Locale.US,
					"%sGetPricingMatrix?fleetIds=%s", AppUtil.getBaseUrlForSite(siteId),
					fleetId);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getPricingMatrix");
		}

		return result;
	}

	public String getLocationInfo(String fleetId, String locId, String siteId) {
		String result = "";

		try {
			// Only the location id is encoded; fleetId goes into the query as given.
			String encodedId = URLEncoder.encode(locId, "UTF-8");

			String url = String.format(Locale.US,
					"%sGetLocationInfo?fleetID=%s&locID=%s",
					AppUtil.getBaseUrlForSite(siteId), fleetId, encodedId);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getLocationInfo");
		}

		return result;
	}

	// True if the last site lookup failed because the socket was closed
	public boolean getSocketClosed() {
		// Only meaningful when read right after getSiteAndFleet, getSiteFleet or
		// getServicedCities, since each of them resets the flag.
		return socketClosed;
	}

	public String getServicedCities() {
		String result = "";

		try {
			// Cleared here even though this method never sets the flag, so a read after this call
			// returns false whatever happened before.
			socketClosed = false;

			String url = String.format(Locale.US,
					"%sGetServicedCities?buildId=%s", AppUtil.getBaseUrl(),
					"FairfaxYellow");
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getServicedCities");
		}

		return result;
	}

	public String getTripStatus(int tripNbr, String siteId) {
		String result = "";

		try {
			// Uses the same confirmationNumber parameter as cancelTrip, with the server chosen by
			// siteId.
			String url = String
					.format(Locale.US,
							"%sGetTripStatus?confirmationNumber=%d&platform=android_premium",
							AppUtil.getBaseUrlForSite(siteId), tripNbr);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.getTripStatus");
		}

		return result;
	}

	public String sendVerifyCode(String phone) {
		String result = "";

		try {
			// AppUtil.newCode derives the code from the phone number, and the code travels in the
			// URL next to the unencoded phone number.
			String url = String.format(Locale.US,
					"%sSendVerifyCode?phoneNbr=%s&code=%s", AppUtil.getBaseUrl(), phone,
					AppUtil.newCode(phone));
			// The URL carries the verification code, so it is not logged
			AppUtil.logDebug("Sending verification code...");

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.sendVerifyCode");
		}

		return result;
	}

	public String getSiteFleet(String region, String site, String latLon) {
		String result = "";

		try {
			socketClosed = false;

			// The site value is encoded, while latLon is sent as given under the zip parameter.
			// The region selects the server, and the closed-socket rule matches getSiteAndFleet.
			String url = String
					.format(Locale.US,
							"%sGetSiteFleet?site=%s&zip=%s",
							AppUtil.getBaseUrlForSite(region),
							URLEncoder.encode(site, "UTF-8"), latLon);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {

			if (e.getMessage() != null
					&& e.getMessage().toLowerCase(Locale.US).contains("socket closed")) {
				socketClosed = true;
			}

			AppUtil.logException(e, "WSHelper.getSiteFleet");
		}

		return result;
	}

	public String verifyPromoCode(String promoCode, String phoneNbr,
			String siteId) {
		String result = "";

		try {
			// The promo code is encoded, the phone number is not, and the build id is the fixed
			// literal used elsewhere.
			String url = String
					.format(Locale.US,
							"%sVerifyPromoCodeReturnData?code=%s&buildId=%s&phoneNbr=%s",
							AppUtil.getBaseUrlForSite(siteId),
							URLEncoder.encode(promoCode, "UTF-8"),
							"FairfaxYellow", phoneNbr);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.verifyPromoCode");
		}

		return result;
	}

	public String createPromoCode(String promoCode, String name, String phoneNbr,
			String siteId, double lat, double lon) {
		String result = "";

		try {
			// The code and name are encoded, and the coordinates print with six decimals, so
			// lat=38.846200.
			String url = String
					.format(Locale.US,
							"%sCreatePromoCode?code=%s&name=%s&buildId=%s&phoneNbr=%s&lat=%f&lon=%f",
							AppUtil.getBaseUrlForSite(siteId),
							URLEncoder.encode(promoCode, "UTF-8"),
							URLEncoder.encode(name, "UTF-8"),
							"FairfaxYellow", phoneNbr, lat, lon);
			AppUtil.logDebug(url);

			HttpGet request = new HttpGet(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			result = httpClient.execute(request, responseHandler);

			AppUtil.logDebug(result);
		} catch (Exception e) {
			AppUtil.logException(e, "WSHelper.createPromoCode");
		}

		return result;
	}
}
