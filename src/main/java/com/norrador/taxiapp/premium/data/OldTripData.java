/*
 * Keeps a booked trip and its live tracking state. The status string drives the predicates
 * isActive, isCancelable, isAssigned and getDisplayStatus. updateFrom merges a TripStatusData poll
 * result into the fields, and isPollDue throttles how often such polls happen. createBookTrip
 * rebuilds a BookTripData from the stored addresses to book the same trip again. compareTo orders
 * trips by pickup time, or by creation time for trips without one.
 */
package com.norrador.taxiapp.premium.data;

import android.annotation.SuppressLint;
import android.location.Address;

import java.util.Calendar;
import java.util.Locale;

import com.norrador.taxiapp.util.AppUtil;

public class OldTripData implements Comparable {
	public int listIndex;
	/**
	 * Coordinates are ints in millionths of a degree, as createBookTrip divides them by 1,000,000.
	 * A value of 0 is read as "missing" by hasDestination, hasCabLocation and updateFrom.
	 */
	private int tripNumber, pickupLatitude, pickupLongitude, destLatitude, destLongitude,
			refreshSeconds, vehicleId, cabLatitude, cabLongitude, cabDirection,
			cabSpeed, cabType, passengerCount, driverRating;
	/**
	 * finalCharge below 0.01 counts as "not yet paid" in updateFrom, and above 0 it makes
	 * getDisplayStatus report the trip complete.
	 */
	private double estimatedCharge, quotedCharge, finalCharge, bookingFee;
	/**
	 * A pickupTime of 0 marks an ASAP trip; a lastPollTime of 0 means no poll has happened yet.
	 */
	private long pickupTime, createdTime, lastPollTime;
	private String passengerName, passengerPhone, pickupStreet, pickupCity, pickupZip,
			destStreet, destCity, notes, status, cabDisplayText, cabEta, fleetId, site,
			serverIp, clientNote, driverName, destLandmark, driverPicture;

	private boolean complete;

	/**
	 * Strings start as "" so the display and status methods never see them null unless a setter
	 * passes null. driverRating starts at -1 rather than 0, and status starts as "Processing...".
	 */
	public OldTripData() {
		createdTime = Calendar.getInstance().getTimeInMillis();
		passengerName = passengerPhone = pickupStreet = pickupCity = pickupZip = destStreet
				= destCity = notes = cabDisplayText = cabEta = fleetId = site
				= serverIp = clientNote = driverName = destLandmark = driverPicture = "";
		status = "Processing...";
		complete = false;
		driverRating = -1;
	}

	/**
	 * Both coordinates must be nonzero, so a destination lying exactly on the equator or prime
	 * meridian counts as absent.
	 */
	public boolean hasDestination() {
		return destLatitude != 0 && destLongitude != 0;
	}

	public boolean hasCabLocation() {
		return cabLatitude != 0 && cabLongitude != 0;
	}

	public int getTripNumber() {
		return tripNumber;
	}

	public String getPickupCity() {
		return pickupCity;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public long getPickupTime() {
		return pickupTime;
	}

	public String getPickupStreet() {
		return pickupStreet;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public boolean isComplete() {
		return complete;
	}

	public long getLastPollTime() {
		return lastPollTime;
	}

	public String getPickupZip() {
		return pickupZip;
	}

	public String getClientNote() {
		return clientNote;
	}

	/**
	 * True only while pickupTime is still 0.
	 */
	public boolean isAsap() {
		return pickupTime == 0;
	}

	public int getPickupLatitude() {
		return pickupLatitude;
	}

	public int getPickupLongitude() {
		return pickupLongitude;
	}

	public double getBookingFee() {
		return bookingFee;
	}

	public double getQuotedCharge() {
		return quotedCharge;
	}

	public int getCabDirection() {
		return cabDirection;
	}

	public String getDriverName() {
		return driverName;
	}

	public int getCabType() {
		return cabType;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	/**
	 * An ASAP trip is placed by its creation time and a scheduled trip by its pickup time, so the
	 * two kinds interleave on one timeline. other must not be null.
	 */
	public int compareByTime(OldTripData other) {
		Calendar cal1, cal2;

		cal1 = (pickupTime == 0) ? getCreatedCalendar() : getPickupCalendar();
		cal2 = (other.pickupTime == 0) ? other.getCreatedCalendar() : other.getPickupCalendar();
		return cal1.compareTo(cal2);
	}

	public String getDestStreet() {
		return destStreet;
	}

	public String getSite() {
		return site;
	}

	public String getDestLandmark() {
		return destLandmark;
	}

	public int getPassengerCount() {
		return passengerCount;
	}

	public String getFleetId() {
		return fleetId;
	}

	public BookTripData createBookTrip() {
		BookTripData trip = new BookTripData(passengerName, passengerPhone);
		try {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, pickupStreet);
			address.setAddressLine(1, pickupCity);
			// Converts millionths of a degree to degrees, e.g. 40712345 becomes 40.712345.
			address.setLatitude((double) pickupLatitude / 1000000);
			address.setLongitude((double) pickupLongitude / 1000000);
			address.setPostalCode(pickupZip);
			trip.setPickupAddress(address);
			if (destStreet.length() > 0) {
				address = new Address(Locale.getDefault());
				address.setAddressLine(0, destStreet);
				address.setAddressLine(1, destCity);
				address.setLatitude((double) destLatitude / 1000000);
				address.setLongitude((double) destLongitude / 1000000);
				trip.setDestAddress(address);
			}
			// Always answers true on the rebuilt booking, so toJson sends Answer as "true".
			trip.setAnswer(true);
			trip.setFleetId(fleetId);
			trip.setSite(site);
			trip.setServerIp(serverIp);
			trip.setPickupComment(notes);
		} catch (Exception e) {
			AppUtil.logException(e, "DBOldTripData.createBookTrip");
		}

		return trip;
	}

	public double getEstimatedCharge() {
		return estimatedCharge;
	}

	public void setEstimatedCharge(double fare) {
		this.estimatedCharge = fare;
	}

	public String getNotes() {
		return notes;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setTripNumber(int tripNumber) {
		this.tripNumber = tripNumber;
	}

	public void setCreatedTime(long time) {
		this.createdTime = time;
	}

	/**
	 * Status is always copied. When it is "Trip not found", nothing else changes and the previous
	 * values stand. Pickup and cab coordinates are replaced only when both are nonzero.
	 * quotedCharge changes only for a positive fare, and finalCharge is set only while still below
	 * 0.01, so the first paid amount sticks. isActive is checked against the new status: for an
	 * inactive trip, direction and speed are zeroed, while the ETA and cab position keep their
	 * last values.
	 */
	public void updateFrom(TripStatusData s) {
		this.status = s.getStatus();
		if (!isNotFound()) {
			this.fleetId = s.getFleetId();
			this.vehicleId = s.getCabNumber();
			if (vehicleId > 0) {
				this.cabType = s.getCabType();
				// Shows the cab number as text only when a vehicle is assigned; otherwise the text
				// is blanked.
				this.cabDisplayText = "" + s.getCabNumber();
				this.driverName = s.getDriverName();
			} else {
				this.cabDisplayText = "";
			}
			if (s.getTripLatitude() != 0 && s.getTripLongitude() != 0) {
				this.pickupLatitude = s.getTripLatitude();
				this.pickupLongitude = s.getTripLongitude();
			}
			this.estimatedCharge = s.getTripCost();
			if (s.getTripFare() > 0)
				this.quotedCharge = s.getTripFare();
			if (s.getTripPaid() > 0 && this.finalCharge < 0.01)
				this.finalCharge = s.getTripPaid();
			this.complete = s.isComplete();
			if (isActive()) {
				this.cabEta = s.getEta();
				if (s.getCabLatitude() != 0 && s.getCabLongitude() != 0) {
					this.cabLatitude = s.getCabLatitude();
					this.cabLongitude = s.getCabLongitude();
				}
				this.cabDirection = s.getCabDirection();
				this.cabSpeed = s.getCabSpeed();
			} else {
				this.cabDirection = this.cabSpeed = 0;
			}
		}
	}

	public void setPassengerName(String name) {
		this.passengerName = name;
	}

	/**
	 * The first call is due and stamps the time. Later calls are due only when refreshSeconds is
	 * positive and strictly more than the interval has passed, and a due call restamps
	 * lastPollTime, so two calls in a row give true then false. E.g. with refreshSeconds 30, a
	 * poll 29 s ago gives false and 31 s ago gives true. With refreshSeconds 0, no call after the
	 * first is due.
	 */
	public boolean isPollDue(boolean fastUpdate) {
		boolean due = false;
		long now = System.currentTimeMillis();
		if (lastPollTime == 0) {
			due = true;
			lastPollTime = now;
		} else if (refreshSeconds > 0) {
			int freq = refreshSeconds;
			// poll every 6 seconds while an assigned, active trip is tracked closely
			if (fastUpdate && vehicleId > 0 && isActive())
				freq = 6;
			if (now - lastPollTime > freq * 1000) {
				due = true;
				lastPollTime = now;
			}
		}
		return due;
	}

	/**
	 * Status checks compare the exact, case-sensitive strings the status is set to; status must
	 * not be null.
	 */
	public boolean isCanceled() {
		return status.equals("Trip canceled");
	}

	public boolean isNotFound() {
		return status.equals("Trip not found");
	}

	public boolean isPickedUp() {
		return status.equals("Passenger picked up");
	}

	/**
	 * This status makes isActive, isCancelable and isAssigned all false until markProcessing or a
	 * poll replaces it.
	 */
	public void markCancelPending() {
		this.status = "Cancel pending...";
	}

	public void markProcessing() {
		this.status = "Processing...";
	}

	/**
	 * Four lines (pickup street, pickup city, destination street, destination city) when a
	 * destination street exists, otherwise two.
	 */
	public String getDisplayAddress() {
		String s;
		if (destStreet.length() > 0) {
			s = String.format("%s\n%s\n%s\n%s", pickupStreet, pickupCity, destStreet, destCity);
		} else {
			s = String.format("%s\n%s", pickupStreet, pickupCity);
		}
		return s;
	}

	public String getPickupAddress() {
		return String.format("%s, %s", pickupStreet, pickupCity);
	}

	public double getFinalCharge() {
		return finalCharge;
	}

	public void setQuotedCharge(double quotedCharge) {
		this.quotedCharge = quotedCharge;
	}

	public void setPickupLatitude(int pickupLatitude) {
		this.pickupLatitude = pickupLatitude;
	}

	public void setPickupTime(long pickupTime) {
		this.pickupTime = pickupTime;
	}

	public void setPassengerPhone(String phone) {
		this.passengerPhone = phone;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public Calendar getCreatedCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(createdTime);
		return cal;
	}

	public void setFinalCharge(double fare) {
		this.finalCharge = fare;
	}

	public void setPickupLongitude(int pickupLongitude) {
		this.pickupLongitude = pickupLongitude;
	}

	public void setLastPollTime(long lastPollTime) {
		this.lastPollTime = lastPollTime;
	}

	public void setPickupStreet(String pickupStreet) {
		this.pickupStreet = pickupStreet;
	}

	/**
	 * other must be an OldTripData, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object other) {
		return compareByTime((OldTripData) other);
	}

	public Calendar getPickupCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(pickupTime);
		return cal;
	}

	public void setBookingFee(double bookingFee) {
		this.bookingFee = bookingFee;
	}

	public void setDestLatitude(int destLatitude) {
		this.destLatitude = destLatitude;
	}

	public void setPickupCity(String pickupCity) {
		this.pickupCity = pickupCity;
	}

	/**
	 * Checks run in order: a pickup without a final charge shows as in progress, then any status
	 * containing "offered" in any case shows as booked, and otherwise a positive final charge wins
	 * over the raw status. E.g. "Passenger picked up" with finalCharge 12.5 gives "Trip complete".
	 */
	@SuppressLint("DefaultLocale")
	public String getDisplayStatus() {
		String statusText;

		if (finalCharge <= 0 && isPickedUp()) {
			statusText = "Trip in progress";
		} else if (status.toLowerCase().contains("offered")) {
			statusText = "Trip booked, assigning your car";
		} else {
			statusText = (finalCharge > 0) ? "Trip complete" : status;
		}
		return statusText;
	}

	public void setDestLongitude(int destLongitude) {
		this.destLongitude = destLongitude;
	}

	public void setPickupZip(String pickupZip) {
		this.pickupZip = pickupZip;
	}

	public void setRefreshSeconds(int refreshSeconds) {
		this.refreshSeconds = refreshSeconds;
	}

	public void setDestStreet(String destStreet) {
		this.destStreet = destStreet;
	}

	/**
	 * False for the five terminal or pending statuses listed. If status is null, the exception is
	 * logged and true is returned.
	 */
	public boolean isActive() {
		try {
			boolean active = true;
			if (status.equals("Cancel pending...") || status.equals("Trip canceled")
					|| status.equals("Trip complete") || status.equals("Passenger No Show")
					|| status.equals("Trip not found"))
				active = false;
			return active;
		} catch (Exception e) {
			AppUtil.logException(e, "DBOldTripData.isActive");
		}
		return true;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setDestCity(String destCity) {
		this.destCity = destCity;
	}

	/**
	 * Any of six statuses, including a pickup, blocks cancelling. If status is null, the exception
	 * is logged and the trip stays cancelable.
	 */
	public boolean isCancelable() {
		boolean cancelable = true;
		try {
			if (status.equals("Passenger picked up") || status.equals("Trip complete")
					|| status.equals("Trip canceled") || status.equals("Passenger No Show")
					|| status.equals("Trip not found") || status.equals("Cancel pending..."))
				cancelable = false;
		} catch (Exception e) {
			AppUtil.logException(e, "DBOldTripData.isCancelable");
		}
		return cancelable;
	}

	public void setCabLatitude(int cabLatitude) {
		this.cabLatitude = cabLatitude;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * True when the display status contains "Trip booked" or when less than 15 minutes remain
	 * before pickup (now minus pickup exceeds -900,000 ms). E.g. pickup 20 minutes ahead gives
	 * -1,200,000 and false, while 10 minutes ahead gives true. An ASAP trip with pickupTime 0 is
	 * always upcoming.
	 */
	public boolean isUpcoming() {
		return (getDisplayStatus().contains("Trip booked") || (System
				.currentTimeMillis() - pickupTime > -60 * 15 * 1000));
	}

	public void setCabLongitude(int cabLongitude) {
		this.cabLongitude = cabLongitude;
	}

	public void setStatus(String s) {
		this.status = s;
	}

	/**
	 * Needs a nonzero vehicle and no cancel under way or done; other terminal statuses still count
	 * as assigned, which isInProgress filters out through isActive.
	 */
	public boolean isAssigned() {
		return (vehicleId != 0 && !status.equals("Cancel pending...") && !status.equals("Trip canceled"));
	}

	public boolean isInProgress() {
		return isActive() && isAssigned();
	}

	public void setCabDirection(int cabDirection) {
		this.cabDirection = cabDirection;
	}

	public void setCabDisplayText(String cabDisplayText) {
		this.cabDisplayText = cabDisplayText;
	}

	public void setCabSpeed(int cabSpeed) {
		this.cabSpeed = cabSpeed;
	}

	public void setCabEta(String cabEta) {
		this.cabEta = cabEta;
	}

	public void setCabType(int cabType) {
		this.cabType = cabType;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public void setDriverRating(int driverRating) {
		this.driverRating = driverRating;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setPassengerCount(int passengerCount) {
		this.passengerCount = passengerCount;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public int getRefreshSeconds() {
		return refreshSeconds;
	}

	public void setClientNote(String clientNote) {
		this.clientNote = clientNote;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public void setDestLandmark(String destLandmark) {
		this.destLandmark = destLandmark;
	}

	public int getCabLatitude() {
		return cabLatitude;
	}

	public int getCabLongitude() {
		return cabLongitude;
	}

	public int getCabSpeed() {
		return cabSpeed;
	}

	public String getCabEta() {
		return cabEta;
	}

	public String getCabDisplayText() {
		return cabDisplayText;
	}

	public int getDestLatitude() {
		return destLatitude;
	}

	public int getDestLongitude() {
		return destLongitude;
	}

	public String getDestCity() {
		return destCity;
	}

	public String getStatus() {
		return status;
	}

	public int getDriverRating() {
		return driverRating;
	}

	public String getDriverPicture() {
		return driverPicture;
	}

	public void setDriverPicture(String url) {
		this.driverPicture = url;
	}
}
