// Stand-in for the fleet's dispatch web service (see DispatchServer): the fleet's standing data, read from a
// text file (stubs/dispatch/dispatch-data.txt; the file itself says its format).
package dispatch;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the file line by line: blank lines and lines starting with # are skipped, each other line
 * is split on | into trimmed fields whose first names the kind, and add() fills the matching map
 * or list. A runtime failure in a record becomes an IOException naming the file and line number.
 * Keyed records (fleets, zips, pricing, accounts) replace an earlier one with the same key, while
 * the others pile up in file order. Empty decimal fields read as 0 but empty integer fields fail,
 * and miles() gives great-circle distance on a sphere of radius 3958.8 miles.
 */
public class DispatchData {

	public static class Fleet {
		public String id, name, description, cashPhone, website, merchantId, site, question;
		public boolean canBookTrip, isDefault, customerRating;
		public double bookingCharge, noshowCharge, transFeePercent, transFeeAmount, tipPercent;
	}

	public static class Vehicle {
		public String fleetId, driverName;
		public int number, type, direction, speed;
		public double lat, lon;
	}

	/** A street address, a place (with its type) or a location code (with its id, fleet and comments). */
	public static class Address {
		public String id = "", fleetId = "", type = "", name = "", number = "", street = "", city = "", state = "",
				zip = "", comments = "";
		public double lat, lon;

		public String line() {
			return (number + " " + street).trim();
		}
	}

	public static class Pricing {
		public String fleetId;
		public double dropCharge, mileRate, timeRate, surcharge;
		public int distanceTimeSetting;
	}

	public static class Coupon {
		public int recordId;
		public String code, description, fleetName, expires, fleetId;
		public double amount, percent, minimumRideAmount;
	}

	public static class Account {
		public String number, pin, name;
		public List<String> questions = new ArrayList<>();
	}

	public final Map<String, Fleet> fleets = new LinkedHashMap<>();
	/** zip -> {site, default fleet id ("" for none)} */
	public final Map<String, String[]> zips = new LinkedHashMap<>();
	public final Map<String, Pricing> pricing = new LinkedHashMap<>();
	public final List<Vehicle> vehicles = new ArrayList<>();
	public final List<Address> addresses = new ArrayList<>();
	public final List<Address> places = new ArrayList<>();
	public final List<Address> locations = new ArrayList<>();
	public final List<Coupon> coupons = new ArrayList<>();
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final List<String> cities = new ArrayList<>();

	public static DispatchData load(Path file) throws IOException {
		DispatchData d = new DispatchData();
		int n = 0;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			n++;
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int k = 0; k < f.length; k++)
				f[k] = f[k].trim();
			try {
				d.add(f);
			} catch (RuntimeException e) {
				throw new IOException(file + ":" + n + ": bad record: " + line, e);
			}
		}
		return d;
	}

	private void add(String[] f) {
		switch (f[0]) {
		case "fleet": {
			Fleet x = new Fleet();
			x.id = f[1];
			x.name = f[2];
			x.description = f[3];
			x.cashPhone = f[4];
			x.website = f[5];
			x.merchantId = f[6];
			x.canBookTrip = Boolean.parseBoolean(f[7]);
			x.isDefault = Boolean.parseBoolean(f[8]);
			x.customerRating = Boolean.parseBoolean(f[9]);
			x.bookingCharge = num(f[10]);
			x.noshowCharge = num(f[11]);
			x.transFeePercent = num(f[12]);
			x.transFeeAmount = num(f[13]);
			x.tipPercent = num(f[14]);
			x.site = f[15];
			x.question = f[16];
			fleets.put(x.id, x);
			break;
		}
		case "zip":
			zips.put(f[1], new String[] { f[2], f[3] });
			break;
		case "pricing": {
			Pricing x = new Pricing();
			x.fleetId = f[1];
			x.dropCharge = num(f[2]);
			x.mileRate = num(f[3]);
			x.timeRate = num(f[4]);
			x.distanceTimeSetting = Integer.parseInt(f[5]);
			x.surcharge = num(f[6]);
			pricing.put(x.fleetId, x);
			break;
		}
		case "vehicle": {
			Vehicle x = new Vehicle();
			x.fleetId = f[1];
			x.number = Integer.parseInt(f[2]);
			x.type = Integer.parseInt(f[3]);
			x.lat = num(f[4]);
			x.lon = num(f[5]);
			x.direction = Integer.parseInt(f[6]);
			x.speed = Integer.parseInt(f[7]);
			x.driverName = f[8];
			vehicles.add(x);
			break;
		}
		case "address": {
			Address x = new Address();
			x.number = f[1];
			x.street = f[2];
			x.city = f[3];
			x.state = f[4];
			x.zip = f[5];
			x.lat = num(f[6]);
			x.lon = num(f[7]);
			x.name = f[8];
			addresses.add(x);
			break;
		}
		case "place": {
			Address x = new Address();
			x.type = f[1];
			x.name = f[2];
			x.number = f[3];
			x.street = f[4];
			x.city = f[5];
			x.state = f[6];
			x.zip = f[7];
			x.lat = num(f[8]);
			x.lon = num(f[9]);
			places.add(x);
			break;
		}
		case "location": {
			Address x = new Address();
			x.id = f[1];
			x.fleetId = f[2];
			x.name = f[3];
			x.street = f[4];
			x.city = f[5];
			x.state = f[6];
			x.zip = f[7];
			x.lat = num(f[8]);
			x.lon = num(f[9]);
			x.comments = f[10];
			locations.add(x);
			break;
		}
		case "coupon": {
			Coupon x = new Coupon();
			x.recordId = Integer.parseInt(f[1]);
			x.code = f[2];
			x.description = f[3];
			x.fleetName = f[4];
			x.amount = num(f[5]);
			x.percent = num(f[6]);
			x.minimumRideAmount = num(f[7]);
			x.expires = f[8];
			x.fleetId = f[9];
			coupons.add(x);
			break;
		}
		case "account": {
			Account x = new Account();
			x.number = f[1];
			x.pin = f[2];
			x.name = f[3];
			for (String q : f[4].split(";"))
				if (q.trim().length() > 0)
					x.questions.add(q.trim());
			accounts.put(x.number, x);
			break;
		}
		case "city":
			cities.add(f[1]);
			break;
		default:
			throw new IllegalArgumentException("unknown kind " + f[0]);
		}
	}

	private static double num(String s) {
		return s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	/** Straight-line (great circle) distance in miles. */
	public static double miles(double lat1, double lon1, double lat2, double lon2) {
		double r = 3958.8, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
