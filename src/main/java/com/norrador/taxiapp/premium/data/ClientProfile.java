/*
 * Holds a customer's account profile: id, names, phone, email, card number and type, promo code,
 * host and status flags for activation, opt-out, terms acceptance, phone verification and profile
 * completeness. Every string starts as "", every flag as false and the activation time as 0, so
 * getters return non-null values until a setter passes null.
 */
package com.norrador.taxiapp.premium.data;

import java.util.Calendar;

public class ClientProfile {
	
	private String customerId, firstName, lastName, phone, cardNumber, cardType, 
			email, promoCode;
	private boolean activated, optedOut, tosAccepted, phoneVerified, profileComplete;
	/**
	 * Epoch milliseconds; the default of 0 makes getActivatedDate return the epoch start, not the
	 * current time.
	 */
	private long activatedMillis;
	/**
	 * Initialized to "" and only read through getHost.
	 */
	private String host;
	
	public ClientProfile() {
		customerId = firstName = lastName = phone = cardNumber = cardType = email 
				= promoCode = "";
		host = "";
		activated = optedOut = tosAccepted = phoneVerified = profileComplete = false;
		activatedMillis = 0;
	}
	
	public Calendar getActivatedDate() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(activatedMillis);
		return cal;
	}
	
	public void setActivatedMillis(long millis) {
		this.activatedMillis = millis;
	}
	
	public void setCustomerId(String id) {
		this.customerId = id;
	}
	
	public void setActivated(boolean yes) {
		this.activated = yes;
	}
	
	/**
	 * Returns the last five characters of the card number, e.g. a 16-digit number gives its final
	 * five digits. Numbers of five characters or fewer are returned whole. cardNumber must not be
	 * null.
	 */
	public String getCardSuffix() {
		String suffix = cardNumber;
		if (suffix.length() > 5)
			suffix =  suffix.substring(suffix.length() - 5);
		return suffix;
	}
	
	public void setFirstName(String name) {
		this.firstName = name;
	}
	
	public void setOptedOut(boolean yes) {
		this.optedOut = yes;
	}
	
	public String getCustomerId() {
		return customerId;
	}
	
	public void setLastName(String name) {
		this.lastName = name;
	}
	
	public void setTosAccepted(boolean yes) {
		this.tosAccepted = yes;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public void setPhone(String num) {
		this.phone = num;
	}
	
	public void setPhoneVerified(boolean yes) {
		this.phoneVerified = yes;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setProfileComplete(boolean yes) {
		this.profileComplete = yes;
	}
	
	/**
	 * Joined with a single space, so an empty last name leaves a trailing space, e.g. "Ann ".
	 */
	public String getFullName() {
		return firstName + " " + lastName;
	}
	
	public void setCardNumber(String num) {
		this.cardNumber = num;
	}
	public String getPhone() {
		return this.phone;
	}
	
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public void setPromoCode(String code) {
		this.promoCode = code;
	}
	
	public String getCardNumber() {
		return this.cardNumber;
	}
	
	public String getCardType() {
		return this.cardType;
	}
	
	public String getPromoCode() {
		return this.promoCode;
	}
	
	public String getHost() {
		return this.host;
	}
	
	public long getActivatedMillis() {
		return this.activatedMillis;
	}
	
	public boolean isActivated() {
		return this.activated;
	}
	
	public boolean isOptedOut() {
		return this.optedOut;
	}
	
	public boolean isTosAccepted() {
		return this.tosAccepted;
	}
	
	public boolean isPhoneVerified() {
		return this.phoneVerified;
	}
	
	public boolean isProfileComplete() {
		return this.profileComplete;
	}
}
