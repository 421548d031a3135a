/*
 * Collects the details of a taxi booking request and turns them into the JSON object that toJson
 * returns. Pickup and destination are held as Android Address objects. Street, city, state, zip
 * and coordinates are read from them on demand, giving empty strings or 0.0 when an address or a
 * value is missing. The pickup time is kept as separate calendar fields, but the immediate flag
 * overrides them with the current time. Optional values such as answer, charge number, client
 * info, remarks and promo code are written to JSON only when they are set.
 */
package com.norrador.taxiapp.premium.data;

import android.location.Address;

import java.util.Calendar;
import java.util.Locale;

import com.norrador.taxiapp.util.AppUtil;
import org.json.JSONObject;

public class BookTripData {
	/**
	 * Filled by position in setClientInfo; a null slot is left out of the JSON.
	 */
	private String clientInfo1, clientInfo2, clientInfo3, clientInfo4, clientInfo5, clientInfo6;
	/**
	 * month is zero-based, as Calendar.MONTH returns it. A year of 0 means no date was chosen; the
	 * constructor sets the current time, so year is nonzero unless setPickupTime is given such a
	 * calendar. couponId is sent only when above zero.
	 */
	private int passengerCount, month, day, year, hour, minute, couponId;
	private String fullName, pickupStreet, phone, pickupComment, fleetId, site, serverIp, wcInfo, answer,
			chargeNumber, customerId, passengerEmail, pickupLocation;
	private String remarks, promoCode;
	private boolean immediate;
	private Address pickupAddress, destAddress;
	private FareEstimate fareEstimate;
	private TripData reservation;
	
	/**
	 * Defaults are one passenger, the current time as pickup time and immediate booking.
	 * chargeNumber and answer start null, so they are left out of the JSON, while pickupLocation
	 * starts as "" and is sent as an empty PkupLoc.
	 */
	public BookTripData(String name, String phone) {
		this.fullName = name;
		this.phone = phone;
		this.pickupStreet = "";
		this.pickupComment = "";
		this.fleetId = "";
		this.site = "";
		this.serverIp = "";
		this.wcInfo = "";
		this.passengerCount = 1;
		setPickupTime(Calendar.getInstance());
		pickupAddress = null;
		destAddress = null;
		fareEstimate = null;
		immediate = true;
		answer = null;
		this.chargeNumber = null;
		this.customerId = "";
		this.passengerEmail = "";
		this.pickupLocation = "";
		clearClientInfo();
	}
	
	private void clearClientInfo() {
		clientInfo1 = clientInfo2 = clientInfo3 = clientInfo4 = clientInfo5 = clientInfo6 = null;
	}
	
	/**
	 * getMaxAddressLineIndex is -1 when the Address has no lines, so that case and a null address
	 * both give "".
	 */
	public String getDestStreet() {
		if (destAddress == null || destAddress.getMaxAddressLineIndex() < 0)
			return "";
		return destAddress.getAddressLine(0);
	}
	
	public String getDestZip() {
		String s = "";
		if (destAddress != null) {
			s = destAddress.getPostalCode();
			if (s == null)
				s = "";
		}
		return s;
	}
	
	/**
	 * 0.0 stands for "unknown", so a real latitude of exactly 0.0 can't be told apart from a
	 * missing one; the same holds for the longitude getters.
	 */
	public double getDestLat() {
		if (destAddress == null || !destAddress.hasLatitude())
			return 0.0;
		return destAddress.getLatitude();
	}
	
	public double getDestLon() {
		if (destAddress == null || !destAddress.hasLongitude())
			return 0.0;
		return destAddress.getLongitude();
	}
	
	/**
	 * Current time is used for an immediate trip or when no date was chosen (year 0); the year
	 * check also keeps getPickupCalendar from returning null here. The format is
	 * month/day/two-digit year followed by 24-hour hours:minutes, with Locale.US so digits do not
	 * change with the device locale.
	 */
	public String getPickupTimeText() {
		Calendar cal;
		
		if (immediate)
			cal = Calendar.getInstance();
		else if (year == 0)
			cal = Calendar.getInstance();
		else 
			cal = getPickupCalendar();
		return String.format(Locale.US, "%tD %tR", cal, cal);
	}
	
	/**
	 * Returns the text before the first space, e.g. "Ann Lee" gives "Ann". With no space, or a
	 * space at index 0, the whole name is returned. fullName must not be null.
	 */
	public String getFirstName() {
		int n = fullName.indexOf(' ');
		return (n > 0) ? fullName.substring(0, n) : fullName;
	}
	
	/**
	 * Returns everything after the first space, e.g. "Ann Marie Lee" gives "Marie Lee". A name
	 * with no space, or one whose only space is the last character, gives "".
	 */
	public String getLastName() {
		String s = "";
		int n = fullName.indexOf(' ');
		if (n > 0 && n < fullName.length() - 1)
			s = fullName.substring(n + 1);
		return s;
	}
	
	public void clearFareEstimate() {
		fareEstimate = null;
	}
	
	/**
	 * Any exception while filling the object is logged, and the object is returned with whatever
	 * keys were already put.
	 */
	public JSONObject toJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("FleetId", fleetId);
			j.put("FirstName", getFirstName());
			j.put("LastName", getLastName());
			j.put("Phone", phone);
			j.put("PkupComment", pickupComment);
			j.put("PkupDt", getPickupTimeText());
			j.put("IsNow", immediate);
			j.put("PkupStreet", getPickupStreet());
			j.put("PkupCity", getPickupCity());
			j.put("PkupState", getPickupState());
			j.put("PkupZip", getPickupZip());
			j.put("PkupLat", getPickupLat());
			j.put("PkupLon", getPickupLon());
			j.put("DestStreet", getDestStreet());
			j.put("DestCity", getDestCity());
			j.put("DestState", getDestState());
			j.put("DestZip", getDestZip());
			j.put("DestLat", getDestLat());
			j.put("DestLon", getDestLon());
			j.put("NbrPass", passengerCount);
			if (answer != null)
				j.put("Answer", answer);
			if (chargeNumber != null)
				j.put("ChargeNbr", chargeNumber);
			if (clientInfo1 != null)
				j.put("ClientInfo1", clientInfo1);
			if (clientInfo2 != null)
				j.put("ClientInfo2", clientInfo2);
			if (clientInfo3 != null)
				j.put("ClientInfo3", clientInfo3);
			if (clientInfo4 != null)
				j.put("ClientInfo4", clientInfo4);
			if (clientInfo5 != null)
				j.put("ClientInfo5", clientInfo5);
			if (clientInfo6 != null)
				j.put("ClientInfo6", clientInfo6);
			if (pickupLocation != null)
				j.put("PkupLoc", pickupLocation);
			j.put("CustId", customerId);
			j.put("PassEmail", passengerEmail);
			if (couponId > 0)
				j.put("CouponId", couponId);
			if (remarks != null)
				j.put("Remarks", remarks);
			if (promoCode != null)
				j.put("PromoCode", promoCode);
			// Distance comes from the parsed fare estimate's miles and is 0.0 when no estimate is
			// held, e.g. after clearFareEstimate.
			j.put("Distance", (fareEstimate != null) ? fareEstimate.getMiles() : 0.0);
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripData.toJSON");
		}
		return j;
	}
	
	public String getFullName() {
		return this.fullName;
	}
	
	public void setPassengerCount(int count) {
		this.passengerCount = count;
	}
	
	public void setDestAddress(Address address) {
		this.destAddress = address;
	}
	
	public void setFullName(String name) {
		this.fullName = name;
	}

	/**
	 * Copies the fields out of cal, so later changes to cal don't affect this trip; seconds and
	 * milliseconds are dropped.
	 */
	public void setPickupTime(Calendar cal) {
		this.month = cal.get(Calendar.MONTH);
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.year = cal.get(Calendar.YEAR);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.minute = cal.get(Calendar.MINUTE);
	}
	
	public void setImmediate(boolean asap) {
		this.immediate = asap;
	}
	
	/**
	 * Every slot is cleared first, then slots are assigned by array position. Entries past the
	 * sixth are ignored, and a null array leaves all six null. E.g. {"a", null, "c"} fills slots
	 * one and three, and only ClientInfo1 and ClientInfo3 are written.
	 */
	public void setClientInfo(String[] info) {
		clearClientInfo();
		
		if (info != null) {
			int x = 0;
			for (String s : info) {
				switch (x) {
				case 0:
					clientInfo1 = s;
					break;
				case 1:
					clientInfo2 = s;
					break;
				case 2:
					clientInfo3 = s;
					break;
				case 3:
					clientInfo4 = s;
					break;
				case 4:
					clientInfo5 = s;
					break;
				case 5:
					clientInfo6 = s;
					break;
				}
				x++;
			}
		}
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	
	public void setPromoCode(String code) {
		this.promoCode = code;
	}
	
	/**
	 * Returns the trimmed text before the first comma, e.g. "Springfield, IL" gives "Springfield";
	 * with no comma it gives "".
	 */
	private String beforeComma(String s) {
		String result = "";
		if (result != null) {
			int n = s.indexOf(',');
			if (n != -1)
				result = s.substring(0, n).trim();
		}
		return result;
	}
	
	/**
	 * Returns the trimmed text after the first comma, e.g. "Springfield, IL" gives "IL". A string
	 * without a comma, or one ending in its only comma, gives "".
	 */
	private String afterComma(String s) {
		String result = "";
		if (result != null) {
			int n = s.indexOf(',');
			if (n != -1 && n < s.length() - 1) 
				result = s.substring(n + 1).trim();
		}
		return result;
	}
	
	/**
	 * pickupStreet is cached from the first address line here, so getPickupStreet reflects the
	 * last address set, or "" for a null or line-less address.
	 */
	public void setPickupAddress(Address address) {
		if (address != null && address.getMaxAddressLineIndex() >= 0) {
			pickupStreet = address.getAddressLine(0);
		} else
			pickupStreet = "";
		this.pickupAddress = address;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	/**
	 * Stored as the string "true" or "false", and sent as such under Answer.
	 */
	public void setAnswer(boolean yes) {
		this.answer = String.valueOf(yes);
	}
	
	public String getPickupComment() {
		return this.pickupComment;
	}
	
	public void setPickupComment(String comment) {
		this.pickupComment = comment;
	}
	
	public String getFleetId() {
		return this.fleetId;
	}
	
	public void setFleetId(String id) {
		this.fleetId = id;
	}
	
	public String getSite() {
		return site;
	}
	
	public void setSite(String site) {
		this.site = site;
	}
	
	public String getServerIp() {
		return serverIp;
	}
	
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	public String getWcInfo() {
		return wcInfo;
	}
	
	public void setWcInfo(String info) {
		this.wcInfo = info;
	}
	
	public int getYear() {
		return this.year;
	}
	
	public void setChargeNumber(String chargeNumber) {
		this.chargeNumber = chargeNumber;
	}

	public int getPassengerCount() {
		return this.passengerCount;
	}
	
	public void setCustomerId(String s) {
		this.customerId = s;
	}
	
	public Address getPickupAddress() {
		return this.pickupAddress;
	}
	
	public void setPassengerEmail(String s) {
		this.passengerEmail = s;
	}
	
	public Address getDestAddress() {
		return this.destAddress;
	}
	
	public void setPickupLocation(String s) {
		this.pickupLocation = s;
	}
	
	public FareEstimate getFareEstimate() {
		return this.fareEstimate;
	}
	
	/**
	 * The estimate is parsed from the server's text by FareEstimate.parseData, and its miles feed
	 * Distance in toJson.
	 */
	public void setFareEstimate(String s) {
		fareEstimate = FareEstimate.parseData(s);
	}
	
	public TripData getReservation() {
		return this.reservation;
	}
	
	public void setReservation(String s) {
		reservation = TripData.parse(s);
	}
	
	public boolean isImmediate() {
		return this.immediate;
	}
	
	public String getPickupStreet() {
		return this.pickupStreet;
	}
	
	/**
	 * The city and state getters split the line AppUtil.getCityStateLine builds at its first
	 * comma: the city is the part before it and the state the part after it.
	 */
	public String getPickupCity() {
		return beforeComma(AppUtil.getCityStateLine(pickupAddress));
	}
	
	public String getPickupState() {
		return afterComma(AppUtil.getCityStateLine(pickupAddress));
	}
	
	public String getPickupLine() {
		return AppUtil.getCityStateLine(pickupAddress);
	}
		
	public String getDestCity() {
		return beforeComma(AppUtil.getCityStateLine(destAddress));
	}
	
	public String getDestState() {
		return afterComma(AppUtil.getCityStateLine(destAddress));
	}
	
	public String getDestLine() {
		return AppUtil.getCityStateLine(destAddress);
	}
	
	/**
	 * wcInfo is appended after two spaces and a label only when non-empty, and the result is
	 * trimmed, e.g. an empty comment with wcInfo "ramp" gives "WC INFO - ramp". wcInfo must not be
	 * null.
	 */
	public String getDisplayComment() {
		String s = pickupComment;
		if (wcInfo.length() > 0)
			s += "  WC INFO - " + wcInfo;
		return s.trim();
	}
	
	/**
	 * Calendar.set leaves the seconds and milliseconds of the current moment in place, so two
	 * calls can differ in those fields.
	 */
	public Calendar getPickupCalendar() {
		if (year == 0) {
			// no date was selected
			return null;
		} else {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month, day, hour, minute);
			return cal;
		}
	}
	
	public String getPickupZip() {
		String s = "";
		if (pickupAddress != null) {
			s = pickupAddress.getPostalCode();
			if (s == null)
				s = "";
		}
		return s;
	}
	
	public double getPickupLat() {
		if (pickupAddress == null || !pickupAddress.hasLatitude())
			return 0.0;
		return pickupAddress.getLatitude();
	}
	
	public double getPickupLon() {
		if (pickupAddress == null || !pickupAddress.hasLongitude())
			return 0.0;
		return pickupAddress.getLongitude();
	}
}
