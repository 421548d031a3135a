package com.norrador.taxiapp.premium.data;

import java.util.Calendar;

public class ClientProfile {
	
	private String customerId, firstName, lastName, phone, cardNumber, email, 
			address, referralCode;
	private boolean verified, blocked, preferred, accessible, subscribed;
	private long lastTripMillis;
	private String host;
	
	public ClientProfile() {
		customerId = firstName = lastName = phone = cardNumber = email = address 
				= referralCode = "";
		host = "";
		verified = blocked = preferred = accessible = subscribed = false;
		lastTripMillis = 0;
	}
	
	public Calendar getLastTripDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(lastTripMillis);
		return cal;
	}
	
	public void setLastTripMillis(long millis) {
		this.lastTripMillis = millis;
	}
	
	public void setCustomerId(String id) {
		this.customerId = id;
	}
	
	public void setVerified(boolean yes) {
		this.verified = yes;
	}
	
	public String getCardSuffix() {
		String suffix = cardNumber;
		if (suffix.length() > 5)
			suffix =  suffix.substring(suffix.length() - 5);
		return suffix;
	}
	
	public void setFirstName(String name) {
		this.firstName = name;
	}
	
	public void setBlocked(boolean yes) {
		this.blocked = yes;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	
	public void setLastName(String name) {
		this.lastName = name;
	}
	
	public void setPreferred(boolean yes) {
		this.preferred = yes;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setPhone(String num) {
		this.phone = num;
	}
	
	public void setAccessible(boolean yes) {
		this.accessible = yes;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setAddress(String addr) {
		this.address = addr;
	}
	
	public void setSubscribed(boolean yes) {
		this.subscribed = yes;
	}
	
	public String getFullName() {
		return firstName + " " + lastName;
	}
	
	public void setCardNumber(String num) {
		this.cardNumber = num;
	}
	public String getPhone() {
		return this.phone;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	public void setReferralCode(String code) {
		this.referralCode = code;
	}
	
	public String getCardNumber() {
		return this.cardNumber;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getReferralCode() {
		return this.referralCode;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public long getLastTripMillis() {
		return this.lastTripMillis;
	}
	
	public boolean isVerified() {
		return this.verified;
	}
	
	public boolean isBlocked() {
		return this.blocked;
	}
	
	public boolean isPreferred() {
		return this.preferred;
	}
	
	public boolean isAccessible() {
		return this.accessible;
	}
	
	public boolean isSubscribed() {
		return this.subscribed;
	}
}
