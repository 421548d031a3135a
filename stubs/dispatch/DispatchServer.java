// Stand-in for the fleet's dispatch web service that database/WSHelper.java calls (trips, fleets, vehicles,
// addresses, places, pricing, coupons and promo codes, charge accounts, verify codes, customers, ratings, driver
// messages and call requests), for its HTTPS card service
// (AddCustomerJSON, DeleteCustomer) and for the route service of WSHelper.getGoogleRoute. JDK only
// (com.sun.net.httpserver): HTTP on port p, HTTPS on p+1 with the key in stubs/dispatch/dispatch.p12.
// Every call is served at the last segment of its path (the route at a path ending /directions/json); replies
// are in the forms the app's parsers read (data/WebResponse and the payload classes, XML of data/HttpsResponse).
// It keeps what it is sent and answers from that and from stubs/dispatch/dispatch-data.txt.
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import dispatch.DispatchData.Address;
import dispatch.DispatchData.Coupon;
import dispatch.DispatchData.Fleet;
import dispatch.DispatchData.Pricing;
import dispatch.DispatchData.Vehicle;

public class DispatchServer {

	/** Password of stubs/dispatch/dispatch.p12 (key and store). */
	public static final String KEYSTORE_PASSWORD = "dispatch";
	static final double AVERAGE_MPH = 25;
	static final double NEAR_MILES = 10;

	/** A booked trip as the fleet keeps it. */
	public static class Trip {
		public int number;
		public String fleetId;
		public String status;
		/** The booking as InsertTripWithData sent it (its "data" JSON). */
		public Map<String, Object> booking;
		public Vehicle cab;
		public double estimate, fare;
		public int newTripNbr;
		public int rating;
		public final List<String> messages = new ArrayList<>();
	}

	private final DispatchData data;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService pool;
	private String address;

	private int nextTrip = 100001;
	private int nextCustomer = 500001;
	private final Map<Integer, Trip> trips = new LinkedHashMap<>();
	private final Map<String, Map<String, Object>> customers = new LinkedHashMap<>();
	private final Map<String, String> verifyCodes = new LinkedHashMap<>();
	private final Map<String, String> accountPhones = new LinkedHashMap<>();
	private final Map<String, Set<String>> claimedCoupons = new LinkedHashMap<>();
	private final List<Map<String, String>> callRequests = new ArrayList<>();
	private final Map<String, Map<String, String>> lastRequest = new LinkedHashMap<>();
	private final Map<String, Integer> requestCount = new LinkedHashMap<>();
	private Function<String, String> cardReader;

	private DispatchServer(DispatchData data) {
		this.data = data;
	}

	// Starting and stopping
	// **************************************************************************************************

	/** Starts with the data file of system property "dispatch.data" (default stubs/dispatch/dispatch-data.txt). */
	public static DispatchServer start(int port) throws IOException {
		return start(port, Paths.get(System.getProperty("dispatch.data", "stubs/dispatch/dispatch-data.txt")));
	}

	/** Starts HTTP on port (0: a free port p whose p+1 is free too) and HTTPS on port+1, on 127.0.0.1. */
	public static DispatchServer start(int port, Path dataFile) throws IOException {
		DispatchServer s = new DispatchServer(DispatchData.load(dataFile));
		InetAddress host = InetAddress.getByName("127.0.0.1");
		SSLContext ssl = sslContext(Paths.get(System.getProperty("dispatch.keystore", "stubs/dispatch/dispatch.p12")));
		for (int attempt = 0; s.https == null; attempt++) {
			s.http = HttpServer.create(new InetSocketAddress(host, port), 50);
			int p = s.http.getAddress().getPort();
			try {
				s.https = HttpsServer.create(new InetSocketAddress(host, p + 1), 50);
			} catch (BindException | IllegalArgumentException e) {
				s.http.stop(0);
				if (port != 0 || attempt > 20)
					throw new BindException("port " + (p + 1) + " is taken");
			}
		}
		s.address = "127.0.0.1:" + s.http.getAddress().getPort();
		s.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "dispatch-stand-in");
			t.setDaemon(true);
			return t;
		});
		s.http.createContext("/", ex -> s.serve(ex, false));
		s.https.createContext("/", ex -> s.serve(ex, true));
		s.http.setExecutor(s.pool);
		s.https.setExecutor(s.pool);
		s.http.start();
		s.https.start();
		return s;
	}

	private static SSLContext sslContext(Path keystore) throws IOException {
		try (InputStream in = java.nio.file.Files.newInputStream(keystore)) {
			char[] pw = System.getProperty("dispatch.keystore.password", KEYSTORE_PASSWORD).toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pw);
			// the runtime's TLS: the JDK's, or Conscrypt where it is on the class path (Robolectric puts it first,
			// maybe only after the server has started, and the JDK's then fails)
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx;
			try {
				ctx = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				ctx = SSLContext.getInstance("TLS");
			}
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("cannot load " + keystore + ": " + e, e);
		}
	}

	/** "127.0.0.1:p": HTTP on p, HTTPS on p+1. */
	public String address() {
		return address;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	/** java dispatch.DispatchServer [port [data file]]: prints the address and serves until killed. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		DispatchServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println(s.address());
		System.out.println("dispatch stand-in: http://" + s.address() + "/ and https://127.0.0.1:"
				+ (s.http.getAddress().getPort() + 1) + "/ (set -Dtaxiapp.server=" + s.address() + ")");
		Thread.currentThread().join();
	}

	// For tests: the fleet's side, and what was sent
	// **************************************************************************************************

	/** Sets a trip's status as the fleet would ("Cab assigned", "Passenger picked up", "Trip complete",
	 * "Trip canceled", "Passenger No Show", ...); a completed trip gets its fare, a finished one frees its cab. */
	public synchronized void setTripStatus(int tripNbr, String status) {
		Trip t = trips.get(tripNbr);
		if (t == null)
			throw new IllegalArgumentException("no trip " + tripNbr);
		t.status = status;
		if (t.cab == null && (status.equals("Cab assigned") || status.equals("Passenger picked up")))
			t.cab = nearestFreeCab(t.fleetId, num(t.booking, "PkupLat"), num(t.booking, "PkupLon"), Double.MAX_VALUE);
		if (status.equals("Trip complete"))
			t.fare = t.estimate;
		if (!isActive(t))
			t.cab = null;
	}

	/** Moves a trip to a new number as the fleet does: the old one reads "Trip canceled" with NewTripNbr. */
	public synchronized int moveTrip(int tripNbr) {
		Trip old = trips.get(tripNbr);
		if (old == null)
			throw new IllegalArgumentException("no trip " + tripNbr);
		Trip t = newTrip(old.fleetId, old.booking, old.estimate);
		t.status = old.status;
		t.cab = old.cab;
		old.cab = null;
		old.status = "Trip canceled";
		old.newTripNbr = t.number;
		return t.number;
	}

	public synchronized Trip trip(int tripNbr) {
		return trips.get(tripNbr);
	}

	/** The number last given to a trip, by a booking or by moveTrip (0 before any). */
	public synchronized int lastTripNumber() {
		return nextTrip - 1 >= 100001 ? nextTrip - 1 : 0;
	}

	/** The query (or form) parameters of the last request of a call, decoded; null when not called. */
	public synchronized Map<String, String> lastRequest(String call) {
		return lastRequest.get(call);
	}

	/** The "data" JSON parameter of the last request of a call, parsed (empty when none). */
	public synchronized Map<String, Object> lastData(String call) {
		Map<String, String> p = lastRequest.get(call);
		return Json.parseObject(p == null || p.get("data") == null ? "" : p.get("data"));
	}

	public synchronized int requestCount(String call) {
		return requestCount.getOrDefault(call, 0);
	}

	/** The code SendVerifyCode last sent to a phone (digits only, as "7035550123"); null when none. */
	public synchronized String verifyCode(String phone) {
		return verifyCodes.get(digits(phone));
	}

	/** A card customer kept by AddCustomerJSON (its data, and CustId etc. after UpdatePremiumCustomer). */
	public synchronized Map<String, Object> customer(String custId) {
		return customers.get(custId);
	}

	/** Call requests kept by CreateCallPaxMsg (vehNbr, fleetId). */
	public synchronized List<Map<String, String>> callRequests() {
		return new ArrayList<>(callRequests);
	}

	/** The card service cannot read the RSA-encrypted card number (it has no private key); a reader given
	 * here turns CCNbr into the plain number, from which the reply's masked number and card type come. */
	public synchronized void setCardReader(Function<String, String> reader) {
		cardReader = reader;
	}

	// Serving
	// **************************************************************************************************

	private void serve(HttpExchange ex, boolean secure) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String call = path.endsWith("/directions/json") ? "directions/json" : path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()))
				p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			Object[] reply;
			synchronized (this) {
				lastRequest.put(call, p);
				requestCount.merge(call, 1, Integer::sum);
				reply = answer(call, p, secure);
			}
			byte[] body = reply[2] instanceof byte[] ? (byte[]) reply[2] : ((String) reply[2]).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
			ex.sendResponseHeaders((Integer) reply[0], body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			byte[] body = ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	/** {HTTP status, content type, body (String or byte[])} */
	private Object[] answer(String call, Map<String, String> p, boolean secure) {
		switch (call) {
		case "AddCustomerJSON":
			return secure ? xml(addCustomer(Json.parseObject(p.getOrDefault("data", "")))) : notFound(call);
		case "DeleteCustomer":
			return secure ? xml(deleteCustomer(p.getOrDefault("custId", ""))) : notFound(call);
		case "directions/json":
			return json(route(p.getOrDefault("origin", ""), p.getOrDefault("destination", "")));
		case "DriverPicture":
			return new Object[] { 200, "image/png", png(intp(p, "vehNbr")) };
		}
		String reply;
		switch (call) {
		case "GetTripStatus": reply = tripStatus(intp(p, "confirmationNumber")); break;
		case "CancelTrip": reply = cancelTrip(intp(p, "confirmationNumber")); break;
		case "InsertTripWithData": reply = insertTrip(Json.parseObject(p.getOrDefault("data", ""))); break;
		case "RequestEstimate": reply = estimate(p); break;
		case "GetPricingMatrix": reply = pricingMatrix(p.getOrDefault("fleetIds", "")); break;
		case "GetFleetInfo": reply = fleetInfo(p.getOrDefault("fleetId", "")); break;
		case "GetSiteAndFleet": reply = siteAndFleet(p.getOrDefault("zip", "")); break;
		case "GetSiteFleet": reply = siteFleets(p.getOrDefault("site", "")); break;
		case "AvailVehForLoc": reply = vehicles(p.getOrDefault("fleetId", ""), p); break;
		case "AvailVehForFleets": reply = vehicles(p.getOrDefault("fleetIds", ""), p); break;
		case "GetGeocodeAddresses": reply = geocode(p.getOrDefault("street", ""), p.getOrDefault("city", ""), p.getOrDefault("state", "")); break;
		case "GetReverseGeocodeAddresses": reply = reverseGeocode(dbl(p, "lat"), dbl(p, "lon")); break;
		case "GetPlaces": reply = places(p.getOrDefault("placeType", ""), null, dbl(p, "lat"), dbl(p, "lon"), dbl(p, "radius")); break;
		case "GetPlacesByName": reply = places("", p.getOrDefault("name", ""), dbl(p, "lat"), dbl(p, "lon"), 0); break;
		case "GetLocationInfo": reply = locationInfo(p.getOrDefault("fleetID", ""), p.getOrDefault("locID", "")); break;
		case "GetServicedCities": reply = ok(data.cities); break;
		case "GetCouponsJson": reply = coupons(Json.parseObject(p.getOrDefault("data", ""))); break;
		case "CheckCouponCode": reply = ok(claimCoupon(p.getOrDefault("code", ""), p.getOrDefault("phoneId", ""), p.getOrDefault("fleetId", ""), "WasCreated")); break;
		case "CreatePromoCode": reply = ok(claimCoupon(p.getOrDefault("code", ""), p.getOrDefault("phoneNbr", ""), "", "WasCreated")); break;
		case "VerifyPromoCodeReturnData": reply = ok(claimCoupon(p.getOrDefault("code", ""), p.getOrDefault("phoneNbr", ""), "", "Success")); break;
		case "VerifyAccount": reply = verifyAccount(p.getOrDefault("account", ""), p.getOrDefault("pin", ""), p.getOrDefault("phone", "")); break;
		case "SendVerifyCode": reply = sendVerifyCode(p.getOrDefault("phoneNbr", ""), p.getOrDefault("code", "")); break;
		case "UpdatePremiumCustomer": reply = updateCustomer(Json.parseObject(p.getOrDefault("data", ""))); break;
		case "RateDriver": reply = rateDriver(intp(p, "tripNbr"), intp(p, "rating")); break;
		case "GetDriverPicURL": reply = driverPicUrl(intp(p, "tripNbr")); break;
		case "SendMsgToDriver": reply = sendMsgToDriver(intp(p, "tripNbr"), p.getOrDefault("msg", "")); break;
		case "CreateCallPaxMsg": reply = callPassenger(intp(p, "vehNbr"), p.getOrDefault("fleetId", "")); break;
		default: return notFound(call);
		}
		return json(reply);
	}

	// Trips
	// **************************************************************************************************

	private String insertTrip(Map<String, Object> b) {
		String fleetId = str(b, "FleetId");
		Fleet fleet = data.fleets.get(fleetId);
		Pricing price = data.pricing.get(fleetId);
		boolean hasCars = data.vehicles.stream().anyMatch(v -> v.fleetId.equals(fleetId));
		if (fleet == null || !fleet.canBookTrip || price == null || !hasCars)
			return ok(booking(false, "We're sorry, but we cannot provide service for the requested car type at this time."));
		if (digits(str(b, "Phone")).length() < 10)
			return ok(booking(false, "A valid phone number is required to book a trip."));
		if ((str(b, "FirstName") + str(b, "LastName")).trim().isEmpty())
			return ok(booking(false, "The passenger's name is required to book a trip."));
		if (num(b, "PkupLat") == 0 || num(b, "PkupLon") == 0)
			return ok(booking(false, "The pickup address could not be located."));
		String charge = str(b, "ChargeNbr");
		if (charge.length() > 0) {
			DispatchData.Account acct = data.accounts.get(charge);
			if (acct == null)
				return ok(booking(false, "Charge account " + charge + " was not found."));
			for (int k = 1; k <= acct.questions.size(); k++) {
				if (str(b, "ClientInfo" + k).trim().isEmpty()) {
					Map<String, Object> r = booking(false, "This account requires more information.");
					r.put("AccountQuestions", acct.questions);
					return ok(r);
				}
			}
		}
		if (fleet.question.length() > 0 && str(b, "Answer").isEmpty()) {
			Map<String, Object> r = booking(false, "");
			r.put("HasQuestion", true);
			r.put("Question", fleet.question);
			return ok(r);
		}
		double miles = hasDest(b) ? DispatchData.miles(num(b, "PkupLat"), num(b, "PkupLon"), num(b, "DestLat"), num(b, "DestLon")) : 0;
		Trip t = newTrip(fleetId, b, cents(price.dropCharge + price.mileRate * miles));
		t.status = "Trip booked";
		if (bool(b, "IsNow")) {
			t.cab = nearestFreeCab(fleetId, num(b, "PkupLat"), num(b, "PkupLon"), NEAR_MILES);
			if (t.cab != null)
				t.status = "Cab assigned";
		}
		Map<String, Object> r = booking(true, "");
		r.put("Company", fleet.name);
		r.put("PhoneNumber", fleet.cashPhone);
		r.put("ConfirmationNumber", t.number);
		r.put("VehicleLocationUpdateFreq", 30);
		r.put("Surcharge", price.surcharge);
		return ok(r);
	}

	private static Map<String, Object> booking(boolean success, String error) {
		return Json.obj("Success", success, "HasQuestion", false, "Question", "", "ErrorMessage", error,
				"Company", "", "PhoneNumber", "", "ConfirmationNumber", 0, "VehicleLocationUpdateFreq", 0, "Surcharge", 0);
	}

	private Trip newTrip(String fleetId, Map<String, Object> booking, double estimate) {
		Trip t = new Trip();
		t.number = nextTrip++;
		t.fleetId = fleetId;
		t.booking = booking;
		t.estimate = estimate;
		trips.put(t.number, t);
		return t;
	}

	private String tripStatus(int nbr) {
		Trip t = trips.get(nbr);
		if (t == null)
			return ok(Json.obj("Status", "Trip not found", "FleetID", "", "CabNumber", 0));
		Vehicle c = t.cab;
		String eta = "";
		if (c != null && t.status.equals("Cab assigned")) {
			double m = DispatchData.miles(c.lat, c.lon, num(t.booking, "PkupLat"), num(t.booking, "PkupLon"));
			eta = String.format(Locale.US, "%d min", (int) Math.ceil(m / AVERAGE_MPH * 60));
		}
		boolean complete = t.status.equals("Trip complete");
		return ok(Json.obj("CabNumber", c == null ? 0 : c.number,
				"TripLatitude", micro(num(t.booking, "PkupLat")), "TripLongitude", micro(num(t.booking, "PkupLon")),
				"CabLatitude", c == null ? 0 : micro(c.lat), "CabLongitude", c == null ? 0 : micro(c.lon),
				"CabDirection", c == null ? 0 : c.direction, "CabSpeed", c == null ? 0 : c.speed,
				"CabType", c == null ? 0 : c.type, "FleetID", t.fleetId, "Status", t.status, "ETA", eta,
				"DriverName", c == null ? "" : c.driverName, "IsComplete", complete, "TripCost", t.estimate,
				"TripFare", complete ? t.fare : 0, "TripPaid", complete ? t.fare : 0, "NewTripNbr", t.newTripNbr));
	}

	private String cancelTrip(int nbr) {
		Trip t = trips.get(nbr);
		if (t == null)
			return ok(generic(false, "Trip " + nbr + " was not found."));
		if (!isActive(t) || t.status.equals("Passenger picked up"))
			return ok(generic(false, "This trip can no longer be canceled (" + t.status + ")."));
		t.status = "Trip canceled";
		t.cab = null;
		return ok(generic(true, ""));
	}

	private static boolean isActive(Trip t) {
		return !Arrays.asList("Trip canceled", "Trip complete", "Passenger No Show").contains(t.status);
	}

	private Vehicle nearestFreeCab(String fleetId, double lat, double lon, double withinMiles) {
		Vehicle best = null;
		for (Vehicle v : data.vehicles) {
			if (!v.fleetId.equals(fleetId) || busy(v))
				continue;
			double d = DispatchData.miles(lat, lon, v.lat, v.lon);
			if (d <= withinMiles && (best == null || d < DispatchData.miles(lat, lon, best.lat, best.lon)))
				best = v;
		}
		return best;
	}

	private boolean busy(Vehicle v) {
		return trips.values().stream().anyMatch(t -> t.cab == v);
	}

	private String rateDriver(int nbr, int rating) {
		Trip t = trips.get(nbr);
		if (t == null)
			return ok(generic(false, "Trip " + nbr + " was not found."));
		t.rating = rating;
		return ok(generic(true, ""));
	}

	private String driverPicUrl(int nbr) {
		Trip t = trips.get(nbr);
		if (t == null)
			return ok(generic(false, "Trip " + nbr + " was not found."));
		return ok(generic(true, t.cab == null ? "" : "http://" + address + "/DriverPicture?vehNbr=" + t.cab.number));
	}

	private String sendMsgToDriver(int nbr, String msg) {
		Trip t = trips.get(nbr);
		if (t == null)
			return ok(generic(false, "Trip " + nbr + " was not found."));
		if (t.cab == null)
			return ok(generic(false, "No driver is assigned to this trip yet."));
		t.messages.add(msg);
		return ok(generic(true, ""));
	}

	private String callPassenger(int vehNbr, String fleetId) {
		for (Vehicle v : data.vehicles) {
			if (v.number == vehNbr && (fleetId.isEmpty() || v.fleetId.equals(fleetId))) {
				Map<String, String> r = new LinkedHashMap<>();
				r.put("vehNbr", String.valueOf(vehNbr));
				r.put("fleetId", fleetId);
				callRequests.add(r);
				return ok(generic(true, ""));
			}
		}
		return ok(generic(false, "Vehicle " + vehNbr + " was not found."));
	}

	// Fleets, vehicles, fares
	// **************************************************************************************************

	private String siteAndFleet(String zip) {
		String[] z = data.zips.get(zip.trim());
		if (z == null)
			return ok(Json.obj("Site", "", "ServerIP", "", "Fleet", Json.obj("FleetID", "")));
		Fleet f = data.fleets.get(z[1]);
		return ok(Json.obj("Site", z[0], "ServerIP", address, "Fleet", f == null ? Json.obj("FleetID", "") : fleet(f)));
	}

	private String siteFleets(String site) {
		List<Object> l = new ArrayList<>();
		for (Fleet f : data.fleets.values())
			if (f.site.equals(site))
				l.add(fleet(f));
		return ok(l);
	}

	private String fleetInfo(String fleetId) {
		Fleet f = data.fleets.get(fleetId);
		return f == null ? fail(404, "Fleet " + fleetId + " was not found.") : ok(Collections.singletonList(fleet(f)));
	}

	private static Map<String, Object> fleet(Fleet f) {
		return Json.obj("FleetID", f.id, "FleetName", f.name, "FleetDescription", f.description, "CashPhone", f.cashPhone,
				"Website", f.website, "MerchantId", f.merchantId, "CanBookTrip", String.valueOf(f.canBookTrip),
				"IsDefault", String.valueOf(f.isDefault), "GetCustomerRating", String.valueOf(f.customerRating),
				"BookingCharge", f.bookingCharge, "NoshowCharge", f.noshowCharge, "TransFeePercent", f.transFeePercent,
				"TransFeeAmount", f.transFeeAmount, "TipPercent", f.tipPercent);
	}

	private String vehicles(String fleetIds, Map<String, String> p) {
		double lat = dbl(p, "lat"), lon = dbl(p, "lon"), radius = dbl(p, "radius");
		double within = radius > 0 ? radius : NEAR_MILES;
		List<String> ids = Arrays.asList(fleetIds.split(","));
		List<Vehicle> near = new ArrayList<>();
		for (Vehicle v : data.vehicles)
			if (ids.contains(v.fleetId) && !busy(v) && DispatchData.miles(lat, lon, v.lat, v.lon) <= within)
				near.add(v);
		near.sort(Comparator.comparingDouble(v -> DispatchData.miles(lat, lon, v.lat, v.lon)));
		List<Object> l = new ArrayList<>();
		for (Vehicle v : near)
			l.add(Json.obj("FleetId", v.fleetId, "VehicleNbr", v.number, "Direction", v.direction, "Speed", v.speed,
					"VehStatus", "Available", "Latitude", v.lat, "Longitude", v.lon,
					"Distance", cents(DispatchData.miles(lat, lon, v.lat, v.lon)), "VehType", v.type));
		return ok(l);
	}

	private String pricingMatrix(String fleetIds) {
		List<Object> l = new ArrayList<>();
		for (String id : fleetIds.split(",")) {
			Pricing x = data.pricing.get(id.trim());
			if (x != null)
				l.add(Json.obj("FleetId", x.fleetId, "DropCharge", x.dropCharge, "MileRate", x.mileRate,
						"TimeRate", x.timeRate, "DistanceTimeSetting", x.distanceTimeSetting));
		}
		return ok(l);
	}

	private String estimate(Map<String, String> p) {
		Pricing x = data.pricing.get(p.getOrDefault("fleetID", ""));
		if (x == null)
			return fail(400, "No rates are known for fleet " + p.getOrDefault("fleetID", "") + ".");
		if (dbl(p, "destLat") == 0 || dbl(p, "destLon") == 0)
			return fail(400, "A destination is needed for a fare estimate.");
		double miles = DispatchData.miles(dbl(p, "pkupLat"), dbl(p, "pkupLon"), dbl(p, "destLat"), dbl(p, "destLon"));
		double seconds = Math.round(miles / AVERAGE_MPH * 3600);
		double min = cents(x.dropCharge + x.mileRate * miles);
		double max = cents(min + x.timeRate * seconds / 3600);
		return ok(Json.obj("MinEstFare", min, "MaxEstFare", max, "EstMiles", cents(miles), "EstTime", seconds,
				"DisplayText", String.format(Locale.US, "$%.2f - $%.2f", min, max)));
	}

	/**
	 * Unlike the Google Directions API, which routes over roads from addresses or coordinates,
	 * this takes only "lat,lng" pairs, and anything else gives INVALID_REQUEST. It ignores every
	 * other parameter, such as key or mode, and returns one leg derived from DispatchData.miles at
	 * AVERAGE_MPH, with no steps or polyline. For example, 10 miles gives 16093 meters, 1440
	 * seconds and "24 mins".
	 */
	private static Map<String, Object> route(String origin, String destination) {
		double[] a = latLon(origin), b = latLon(destination);
		if (a == null || b == null)
			return Json.obj("status", "INVALID_REQUEST", "routes", new ArrayList<>());
		double miles = DispatchData.miles(a[0], a[1], b[0], b[1]);
		long meters = Math.round(miles * 1609.344), seconds = Math.round(miles / AVERAGE_MPH * 3600);
		Map<String, Object> leg = Json.obj(
				"distance", Json.obj("value", meters, "text", String.format(Locale.US, "%.1f mi", miles)),
				"duration", Json.obj("value", seconds, "text", (int) Math.ceil(seconds / 60.0) + " mins"));
		return Json.obj("status", "OK", "routes", Collections.singletonList(Json.obj("legs", Collections.singletonList(leg))));
	}

	// Addresses and places
	// **************************************************************************************************

	private String geocode(String street, String city, String state) {
		String text = norm(street);
		String number = text.matches("\\d+[a-z]?( .*)?") ? text.split(" ")[0] : "";
		String name = number.isEmpty() ? text : text.substring(number.length()).trim();
		List<Address> onStreet = new ArrayList<>();
		for (Address a : data.addresses) {
			if (name.isEmpty() || !norm(a.street).startsWith(name))
				continue;
			if ((city.trim().isEmpty() || a.city.equalsIgnoreCase(city.trim())) && (state.trim().isEmpty() || a.state.equalsIgnoreCase(state.trim())))
				onStreet.add(a);
		}
		List<Object> l = new ArrayList<>();
		for (Address a : onStreet)
			if (!number.isEmpty() && inRange(number, a.number))
				l.add(geo(a));
		if (l.isEmpty())
			for (Address a : onStreet)
				l.add(geo(a));
		return ok(l);
	}

	private static boolean inRange(String number, String range) {
		String[] r = range.split("-");
		try {
			long n = Long.parseLong(number.replaceAll("\\D", ""));
			return r.length == 2 ? n >= Long.parseLong(r[0]) && n <= Long.parseLong(r[1]) : range.equalsIgnoreCase(number);
		} catch (NumberFormatException e) {
			return range.equalsIgnoreCase(number);
		}
	}

	private String reverseGeocode(double lat, double lon) {
		Address best = null;
		for (Address a : data.addresses)
			if (DispatchData.miles(lat, lon, a.lat, a.lon) <= 1
					&& (best == null || DispatchData.miles(lat, lon, a.lat, a.lon) < DispatchData.miles(lat, lon, best.lat, best.lon)))
				best = a;
		return ok(best == null ? new ArrayList<>() : Collections.singletonList(geo(best)));
	}

	/** By type within radius meters (type "" = any), or by name (or type) at any distance; nearest first. */
	private String places(String type, String name, double lat, double lon, double radiusMeters) {
		List<Address> found = new ArrayList<>();
		for (Address a : data.places) {
			if (name != null) {
				String n = name.trim().toLowerCase(Locale.US);
				if (n.isEmpty() || !(a.name.toLowerCase(Locale.US).contains(n) || a.type.equalsIgnoreCase(n.replace(' ', '_'))))
					continue;
			} else if ((!type.isEmpty() && !a.type.equalsIgnoreCase(type)) || DispatchData.miles(lat, lon, a.lat, a.lon) * 1609.344 > radiusMeters) {
				continue;
			}
			found.add(a);
		}
		found.sort(Comparator.comparingDouble(a -> DispatchData.miles(lat, lon, a.lat, a.lon)));
		List<Object> l = new ArrayList<>();
		for (Address a : found)
			l.add(geo(a));
		return ok(l);
	}

	private static Map<String, Object> geo(Address a) {
		return Json.obj("StreetNumber", a.number, "StreetName", a.street, "Name", a.name.isEmpty() ? a.line() : a.name, "Address", a.line(),
				"City", a.city, "State", a.state, "Zip", a.zip, "Latitude", a.lat, "Longitude", a.lon);
	}

	private String locationInfo(String fleetId, String locId) {
		for (Address a : data.locations)
			if (a.id.equalsIgnoreCase(locId.trim()) && (a.fleetId.isEmpty() || a.fleetId.equals(fleetId)))
				return ok(Json.obj("LocationId", a.id, "LocationName", a.name, "Address", a.street, "City", a.city,
						"State", a.state, "Zip", a.zip, "Comments", a.comments, "Latitude", a.lat, "Longitude", a.lon));
		return ok(Json.obj("LocationId", "", "LocationName", "", "Address", "", "City", "", "State", "", "Zip", "",
				"Comments", "", "Latitude", 0, "Longitude", 0));
	}

	// Coupons, accounts, phone codes, customers
	// **************************************************************************************************

	/** A code given for a phone: {key: true, Coupon} and kept for that phone, or {key: false, Message}. */
	private Map<String, Object> claimCoupon(String code, String phone, String fleetId, String key) {
		Coupon c = null;
		for (Coupon x : data.coupons)
			if (x.code.equalsIgnoreCase(code.trim()))
				c = x;
		if (c == null)
			return Json.obj(key, false, "Message", "We apologize, but promo code " + code + " is not valid.");
		if (LocalDate.parse(c.expires).isBefore(LocalDate.now()))
			return Json.obj(key, false, "Message", "Promo code " + c.code + " has expired.");
		if (!c.fleetId.isEmpty() && !fleetId.isEmpty() && !c.fleetId.equals(fleetId))
			return Json.obj(key, false, "Message", "We apologize, but promo code " + c.code + " is not valid for this fleet.");
		claimedCoupons.computeIfAbsent(digits(phone), k -> new LinkedHashSet<>()).add(c.code);
		return Json.obj(key, true, "Coupon", coupon(c), "Message", "");
	}

	private String coupons(Map<String, Object> req) {
		String fleetId = str(req, "FleetId");
		List<Object> l = new ArrayList<>();
		for (String code : claimedCoupons.getOrDefault(digits(str(req, "PhoneId")), Collections.emptySet()))
			for (Coupon c : data.coupons)
				if (c.code.equals(code) && !LocalDate.parse(c.expires).isBefore(LocalDate.now())
						&& (c.fleetId.isEmpty() || fleetId.isEmpty() || c.fleetId.equals(fleetId)))
					l.add(coupon(c));
		return ok(l);
	}

	private static Map<String, Object> coupon(Coupon c) {
		return Json.obj("RecordId", c.recordId, "DatabaseId", 0, "Description", c.description, "FleetName", c.fleetName,
				"CouponCode", c.code, "Amount", c.amount, "Percent", c.percent, "MinimumRideAmount", c.minimumRideAmount,
				"ExpiresDate", c.expires);
	}

	private String verifyAccount(String account, String pin, String phone) {
		DispatchData.Account a = data.accounts.get(account.trim());
		if (a == null)
			return ok(generic(false, "Account " + account + " was not found."));
		if (!a.pin.equals(pin.trim()))
			return ok(generic(false, "The account number and PIN do not match."));
		String owner = accountPhones.get(a.number);
		if (owner != null && !owner.equals(digits(phone)))
			return ok(generic(false, "This account is already active on another phone."));
		accountPhones.put(a.number, digits(phone));
		return ok(generic(true, a.name));
	}

	private String sendVerifyCode(String phone, String code) {
		if (digits(phone).length() < 10 || code.trim().isEmpty())
			return ok(generic(false, "The code could not be sent to " + phone + "."));
		verifyCodes.put(digits(phone), code.trim());
		return ok(generic(true, ""));
	}

	private Map<String, Object> addCustomer(Map<String, Object> d) {
		for (String k : new String[] { "CCNbr", "ExpDate", "CVV", "ZipCode" })
			if (str(d, k).isEmpty())
				return card(false, "The card details are incomplete (" + k + ").", "", "", "");
		String id = String.valueOf(nextCustomer++);
		customers.put(id, new LinkedHashMap<>(d));
		String plain = cardReader == null ? null : cardReader.apply(str(d, "CCNbr"));
		String number = plain == null ? "" : plain.replaceAll("\\D", "");
		String type = number.startsWith("4") ? "VISA" : number.startsWith("5") ? "MC" : number.startsWith("3") ? "AMEX"
				: number.startsWith("6") ? "DISC" : "";
		String masked = "XXXXXXXXXXXX" + (number.length() >= 4 ? number.substring(number.length() - 4) : "");
		return card(true, "", id, masked, type);
	}

	private Map<String, Object> deleteCustomer(String custId) {
		if (customers.remove(custId.trim()) == null)
			return card(false, "Customer " + custId + " was not found.", "", "", "");
		return card(true, "", custId, "", "");
	}

	private String updateCustomer(Map<String, Object> d) {
		Map<String, Object> c = customers.get(str(d, "CustId"));
		if (c == null)
			return ok(generic(false, "Customer " + str(d, "CustId") + " was not found."));
		if (!str(d, "Email").contains("@"))
			return ok(generic(false, "A valid email address is required."));
		c.putAll(d);
		return ok(generic(true, ""));
	}

	private static Map<String, Object> card(boolean success, String error, String id, String nbr, String type) {
		return Json.obj("success", success, "errorMsg", error, "customerId", id, "cardNbr", nbr, "cardType", type);
	}

	// Replies
	// **************************************************************************************************

	private String ok(Object payload) {
		return envelope(200, "Success", payload instanceof String ? payload : Json.write(payload));
	}

	private String fail(int status, String description) {
		return envelope(status, description, "");
	}

	private String envelope(int status, String description, Object payload) {
		return Json.write(Json.obj("ResponseStatus", status, "ResponseDescription", description, "ResponseData", payload,
				"OtherServerIPs", Collections.singletonList(address)));
	}

	private static Map<String, Object> generic(boolean success, String message) {
		return Json.obj("Success", success, "ErrorMessage", message);
	}

	private static Object[] json(Object body) {
		return new Object[] { 200, "application/json; charset=utf-8", body instanceof String ? body : Json.write(body) };
	}

	private static Object[] xml(Map<String, Object> fields) {
		StringBuilder b = new StringBuilder("<WS_RESPONSE>");
		for (Map.Entry<String, Object> e : fields.entrySet())
			b.append('<').append(e.getKey()).append('>')
					.append(String.valueOf(e.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(e.getKey()).append('>');
		return new Object[] { 200, "text/xml; charset=utf-8", b.append("</WS_RESPONSE>").toString() };
	}

	private static Object[] notFound(String call) {
		return new Object[] { 404, "text/plain; charset=utf-8", "no such call: " + call };
	}

	/** A small picture of the driver of a vehicle (a PNG, its colour from the number). */
	private static byte[] png(int vehNbr) {
		int w = 48, h = 48, rgb = 0x335577 + vehNbr * 0x1F3D5B;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						boolean face = (x - 24) * (x - 24) + (y - 20) * (y - 20) < 144 || (y > 34 && Math.abs(x - 24) < 16);
						int c = face ? 0xF0D0B0 : rgb;
						z.write(c >> 16 & 0xFF);
						z.write(c >> 8 & 0xFF);
						z.write(c & 0xFF);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		int n = body.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		out.write(t);
		out.write(body);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	// Helpers
	// **************************************************************************************************

	private static Map<String, String> params(String query) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
			return m;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static double dbl(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(p.getOrDefault(k, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intp(Map<String, String> p, String k) {
		return (int) dbl(p, k);
	}

	private static String str(Map<String, Object> m, String k) {
		Object v = m.get(k);
		return v == null ? "" : v.toString();
	}

	private static double num(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return Double.parseDouble(str(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean bool(Map<String, Object> m, String k) {
		return Boolean.parseBoolean(str(m, k));
	}

	private static boolean hasDest(Map<String, Object> b) {
		return num(b, "DestLat") != 0 && num(b, "DestLon") != 0;
	}

	private static double[] latLon(String s) {
		String[] f = s.split(",");
		try {
			return f.length == 2 ? new double[] { Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int micro(double degrees) {
		return (int) Math.round(degrees * 1000000);
	}

	private static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static String digits(String phone) {
		String d = phone == null ? "" : phone.replaceAll("\\D", "");
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	private static final String[][] STREET_WORDS = { { "street", "st" }, { "road", "rd" }, { "drive", "dr" },
			{ "avenue", "ave" }, { "boulevard", "blvd" }, { "highway", "hwy" }, { "parkway", "pkwy" }, { "circle", "cir" },
			{ "lane", "ln" }, { "court", "ct" }, { "place", "pl" }, { "south", "s" }, { "north", "n" } };

	/** Lower case, no punctuation, single spaces, street words abbreviated ("Chain Bridge Road" = "chain bridge rd"). */
	private static String norm(String s) {
		String t = " " + s.toLowerCase(Locale.US).replaceAll("[^a-z0-9 -]", " ").replaceAll("\\s+", " ").trim() + " ";
		for (String[] w : STREET_WORDS)
			t = t.replace(" " + w[0] + " ", " " + w[1] + " ");
		return t.trim();
	}
}
