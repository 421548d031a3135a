/*
 * Holds one dispatched trip's status as reported for display: pickup, destination and cab
 * coordinates, trip and vehicle numbers, times, passenger and address text, the status message,
 * cab text and ETA, fleet id, estimated charge and a completion flag. It has no logic beyond its
 * fields. The constructor stamps the creation time and sets a "Processing..." status until a
 * setter replaces it.
 */
package com.norrador.taxiapp.premium.data;

import java.util.Calendar;

public class DispatchStatus {
	/**
	 * Coordinates are plain ints with no scaling applied in this class, and every numeric field
	 * defaults to 0 until set.
	 */
	private int pickupLatitude, destLatitude, refreshSeconds, destLongitude, cabLatitude, cabLongitude, vehicleId,
			tripNumber, pickupLongitude;
	/**
	 * createdTime is epoch milliseconds; pickupTime has no default beyond 0.
	 */
	private long createdTime, pickupTime;
	private String passengerName, passengerPhone, pickupStreet, pickupCity, destStreet, destCity, notes, status,
			cabDisplayText, cabEta, fleetId;
	private boolean complete;
	private double estimatedCharge;

	/**
	 * Every string starts as "" so getters return non-null text until a setter passes null. status
	 * starts as "Processing..." and createdTime as the moment of construction. estimatedCharge
	 * stays 0.0 until set.
	 */
	public DispatchStatus() {
		createdTime = Calendar.getInstance().getTimeInMillis();
		passengerName = passengerPhone = pickupStreet = pickupCity = destStreet = destCity = notes = "";
		status = "Processing...";
		cabDisplayText = cabEta = fleetId = "";
		complete = false;
	}

	public int getTripNumber() {
		return tripNumber;
	}

	public void setEstimatedCharge(double estimatedCharge) {
		this.estimatedCharge = estimatedCharge;
	}

	public void setTripNumber(int tripNumber) {
		this.tripNumber = tripNumber;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getPickupLatitude() {
		return pickupLatitude;
	}

	public void setPickupLatitude(int pickupLatitude) {
		this.pickupLatitude = pickupLatitude;
	}

	public void setPickupTime(long pickupTime) {
		this.pickupTime = pickupTime;
	}

	public void setPassengerPhone(String passengerPhone) {
		this.passengerPhone = passengerPhone;
	}

	public int getPickupLongitude() {
		return pickupLongitude;
	}

	public void setPickupLongitude(int pickupLongitude) {
		this.pickupLongitude = pickupLongitude;
	}

	public void setPickupStreet(String pickupStreet) {
		this.pickupStreet = pickupStreet;
	}

	public int getDestLatitude() {
		return destLatitude;
	}

	public void setDestLatitude(int destLatitude) {
		this.destLatitude = destLatitude;
	}

	public void setPickupCity(String pickupCity) {
		this.pickupCity = pickupCity;
	}

	public int getDestLongitude() {
		return destLongitude;
	}

	public void setDestLongitude(int destLongitude) {
		this.destLongitude = destLongitude;
	}

	public void setDestStreet(String destStreet) {
		this.destStreet = destStreet;
	}

	/**
	 * Stored and returned unchanged; nothing in this class uses it to time anything.
	 */
	public int getRefreshSeconds() {
		return refreshSeconds;
	}

	public void setRefreshSeconds(int refreshSeconds) {
		this.refreshSeconds = refreshSeconds;
	}

	public void setDestCity(String destCity) {
		this.destCity = destCity;
	}

	public int getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(int vehicleId) {
		this.vehicleId = vehicleId;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getCabLatitude() {
		return cabLatitude;
	}

	public void setCabLatitude(int cabLatitude) {
		this.cabLatitude = cabLatitude;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getCabLongitude() {
		return cabLongitude;
	}

	public void setCabLongitude(int cabLongitude) {
		this.cabLongitude = cabLongitude;
	}

	public void setCabDisplayText(String cabDisplayText) {
		this.cabDisplayText = cabDisplayText;
	}

	/**
	 * The construction time unless replaced through setCreatedTime.
	 */
	public long getCreatedTime() {
		return createdTime;
	}

	public void setCabEta(String cabEta) {
		this.cabEta = cabEta;
	}

	public long getPickupTime() {
		return pickupTime;
	}

	public void setFleetId(String fleetId) {
		this.fleetId = fleetId;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public String getPassengerPhone() {
		return passengerPhone;
	}

	public String getPickupStreet() {
		return pickupStreet;
	}

	public String getPickupCity() {
		return pickupCity;
	}

	public String getDestStreet() {
		return destStreet;
	}

	public String getDestCity() {
		return destCity;
	}

	public String getNotes() {
		return notes;
	}

	public String getStatus() {
		return status;
	}

	public String getCabDisplayText() {
		return cabDisplayText;
	}

	public String getCabEta() {
		return cabEta;
	}

	public String getFleetId() {
		return fleetId;
	}

	/**
	 * 0.0 until setEstimatedCharge is called.
	 */
	public double getEstimatedCharge() {
		return estimatedCharge;
	}

	/**
	 * false from the constructor until setComplete changes it.
	 */
	public boolean isComplete() {
		return complete;
	}
}
