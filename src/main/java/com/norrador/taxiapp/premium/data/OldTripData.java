package com.norrador.taxiapp.premium.data;

import android.annotation.SuppressLint;
import android.location.Address;

import java.util.Calendar;
import java.util.Locale;

import com.norrador.taxiapp.util.AppUtil;

public class OldTripData implements Comparable {
	public int tripNumber;
	private int passengerCount, pickupLatitude, pickupLongitude, destLatitude, destLongitude,
			refreshSeconds, vehicleId, secondaryLatitude, secondaryLongitude, waitMinutes,
			etaMinutes, vehicleNumber, sequenceNumber, zoneId;
	private double estimatedCharge, quotedCharge, finalCharge, tipAmount;
	private long pickupTime, createdTime, lastPollTime;
	private String passengerName, passengerPhone, pickupStreet, pickupCity, pickupZip,
			destStreet, destCity, notes, status, etaText, vehicleLabel, driverName, driverPhone,
			driverVehicle, clientNote, pickupLandmark, destLandmark, driverPicture;

	private boolean acknowledged;

	public OldTripData() {
		createdTime = Calendar.getInstance().getTimeInMillis();
		passengerName = passengerPhone = pickupStreet = pickupCity = pickupZip = destStreet
				= destCity = notes = etaText = vehicleLabel = driverName = driverPhone
				= driverVehicle = clientNote = pickupLandmark = destLandmark = driverPicture = "";
		status = "Processing...";
		acknowledged = false;
		zoneId = -1;
	}

	public boolean hasDestination() {
		return destLatitude != 0 && destLongitude != 0;
	}

	public boolean hasSecondaryLocation() {
		return secondaryLatitude != 0 && secondaryLongitude != 0;
	}

	public int getPassengerCount() {
		return passengerCount;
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

	public boolean isAcknowledged() {
		return acknowledged;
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

	public boolean isAsap() {
		return pickupTime == 0;
	}

	public int getPickupLatitude() {
		return pickupLatitude;
	}

	public int getPickupLongitude() {
		return pickupLongitude;
	}

	public double getTipAmount() {
		return tipAmount;
	}

	public double getQuotedCharge() {
		return quotedCharge;
	}

	public int getWaitMinutes() {
		return waitMinutes;
	}

	public String getPickupLandmark() {
		return pickupLandmark;
	}

	public int getVehicleNumber() {
		return vehicleNumber;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public int compareByTime(OldTripData other) {
		Calendar cal1, cal2;

		cal1 = (pickupTime == 0) ? getCreatedCalendar() : getPickupCalendar();
		cal2 = (other.pickupTime == 0) ? other.getCreatedCalendar() : other.getPickupCalendar();
		return cal1.compareTo(cal2);
	}

	public String getDestStreet() {
		return destStreet;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public String getDestLandmark() {
		return destLandmark;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public String getDriverName() {
		return driverName;
	}

	public BookTripData createBookTrip() {
		BookTripData trip = new BookTripData(passengerName, passengerPhone);
		try {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, pickupStreet);
			address.setAddressLine(1, pickupCity);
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
			trip.setAnswer(true);
			trip.setFleetId(driverName);
			trip.setNotes(driverPhone);
			trip.setExtraNote(driverVehicle);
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

	public String getDriverVehicle() {
		return driverVehicle;
	}

	public void setPassengerCount(int count) {
		this.passengerCount = count;
	}

	public void setCreatedTime(long time) {
		this.createdTime = time;
	}

	public void updateFrom(TripStatusData s) {
		this.status = s.getStatus();
		if (!isNotFound()) {
			this.driverName = s.getFleetId();
			this.vehicleId = s.getCabNumber();
			if (vehicleId > 0) {
				this.vehicleNumber = s.getCabType();
				this.etaText = "" + s.getCabNumber();
				this.pickupLandmark = s.getDriverName();
			} else {
				this.etaText = "";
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
			this.acknowledged = s.isComplete();
			if (isActive()) {
				this.vehicleLabel = s.getEta();
				if (s.getCabLatitude() != 0 && s.getCabLongitude() != 0) {
					this.secondaryLatitude = s.getCabLatitude();
					this.secondaryLongitude = s.getCabLongitude();
				}
				this.waitMinutes = s.getCabDirection();
				this.etaMinutes = s.getCabSpeed();
			} else {
				this.waitMinutes = this.etaMinutes = 0;
			}
		}
	}

	public void setPassengerName(String name) {
		this.passengerName = name;
	}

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

	public boolean isCanceled() {
		return status.equals("Trip canceled");
	}

	public boolean isNotFound() {
		return status.equals("Trip not found");
	}

	public boolean isPickedUp() {
		return status.equals("Passenger picked up");
	}

	public void markCancelPending() {
		this.status = "Cancel pending...";
	}

	public void markProcessing() {
		this.status = "Processing...";
	}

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

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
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

	@Override
	public int compareTo(Object other) {
		return compareByTime((OldTripData) other);
	}

	public Calendar getPickupCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(pickupTime);
		return cal;
	}

	public void setTipAmount(double tipAmount) {
		this.tipAmount = tipAmount;
	}

	public void setDestLatitude(int destLatitude) {
		this.destLatitude = destLatitude;
	}

	public void setPickupCity(String pickupCity) {
		this.pickupCity = pickupCity;
	}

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

	public void setSecondaryLatitude(int secondaryLatitude) {
		this.secondaryLatitude = secondaryLatitude;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean isUpcoming() {
		return (getDisplayStatus().contains("Trip booked") || (System
				.currentTimeMillis() - pickupTime > -60 * 15 * 1000));
	}

	public void setSecondaryLongitude(int secondaryLongitude) {
		this.secondaryLongitude = secondaryLongitude;
	}

	public void setStatus(String s) {
		this.status = s;
	}

	public boolean isAssigned() {
		return (vehicleId != 0 && !status.equals("Cancel pending...") && !status.equals("Trip canceled"));
	}

	public boolean isInProgress() {
		return isActive() && isAssigned();
	}

	public void setWaitMinutes(int waitMinutes) {
		this.waitMinutes = waitMinutes;
	}

	public void setEtaText(String etaText) {
		this.etaText = etaText;
	}

	public void setEtaMinutes(int etaMinutes) {
		this.etaMinutes = etaMinutes;
	}

	public void setVehicleLabel(String vehicleLabel) {
		this.vehicleLabel = vehicleLabel;
	}

	public void setVehicleNumber(int vehicleNumber) {
		this.vehicleNumber = vehicleNumber;
	}

	public void setDriverName(String name) {
		this.driverName = name;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setDriverPhone(String phone) {
		this.driverPhone = phone;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setDriverVehicle(String vehicle) {
		this.driverVehicle = vehicle;
	}

	public int getRefreshSeconds() {
		return refreshSeconds;
	}

	public void setClientNote(String clientNote) {
		this.clientNote = clientNote;
	}

	public void setPickupLandmark(String pickupLandmark) {
		this.pickupLandmark = pickupLandmark;
	}

	public void setDestLandmark(String destLandmark) {
		this.destLandmark = destLandmark;
	}

	public int getSecondaryLatitude() {
		return secondaryLatitude;
	}

	public int getSecondaryLongitude() {
		return secondaryLongitude;
	}

	public int getEtaMinutes() {
		return etaMinutes;
	}

	public String getVehicleLabel() {
		return vehicleLabel;
	}

	public String getEtaText() {
		return etaText;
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

	public int getZoneId() {
		return zoneId;
	}

	public String getDriverPicture() {
		return driverPicture;
	}

	public void setDriverPicture(String url) {
		this.driverPicture = url;
	}
}
