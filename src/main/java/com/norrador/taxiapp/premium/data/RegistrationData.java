/*
 * Collects sign-up details (name, contact, location, referral, password and card fields, a pricing
 * tier and three yes/no flags) so they can move between screens as a Parcelable. writeToParcel and
 * the parcel constructor share one fixed order: fifteen strings, the tier int, then the three
 * flags as 1/0 ints. A new field must go at the same position in both methods, or every later
 * value is read into the wrong field. Exceptions during either step are logged and swallowed.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrador.taxiapp.util.AppUtil;

public class RegistrationData implements Parcelable {
	public static final Parcelable.Creator CREATOR = new RegistrationDataCreator();

	private String userId;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String emailAddress;
	private String referredBy;
	private String state;
	private String zipCode;
	/**
	 * phone and email are separate from phoneNumber and emailAddress; each has its own setter and
	 * getter and they are never copied into one another.
	 */
	private String phone;
	private String email;
	private String password;

	private String cardName;
	private String cardNumber;
	private String cardExpiry;
	private String cardCvv;

	private int pricingTier;

	private boolean termsAccepted;
	private boolean marketingOptIn;
	private boolean autoPay;

	/** Constructor */
	public RegistrationData() {
		// Every string starts empty, so the getters return "" rather than null until a setter
		// passes something else.
		this.userId = "";
		this.firstName = "";
		this.lastName = "";
		this.phoneNumber = "";
		this.emailAddress = "";
		this.referredBy = "";
		this.state = "";
		this.zipCode = "";
		this.phone = "";
		this.email = "";
		this.password = "";

		this.cardName = "";
		this.cardNumber = "";
		this.cardExpiry = "";
		this.cardCvv = "";

		this.pricingTier = 0;

		this.termsAccepted = false;
		this.marketingOptIn = false;
		this.autoPay = false;
	}

	/** Constructor to use when re-constructing object from a parcel */
	RegistrationData(Parcel in) {
		// Reads must follow writeToParcel exactly; if one throws, the remaining fields keep Java
		// defaults (null strings, 0, false).
		try {
			this.userId = in.readString();
			this.firstName = in.readString();
			this.lastName = in.readString();
			this.phoneNumber = in.readString();
			this.emailAddress = in.readString();
			this.referredBy = in.readString();
			this.state = in.readString();
			this.zipCode = in.readString();
			this.phone = in.readString();
			this.email = in.readString();
			this.password = in.readString();
			this.cardName = in.readString();
			this.cardNumber = in.readString();
			this.cardExpiry = in.readString();
			this.cardCvv = in.readString();
			this.pricingTier = in.readInt();
			// Only the int 1 reads back as true.
			this.termsAccepted = in.readInt() == 1;
			this.marketingOptIn = in.readInt() == 1;
			this.autoPay = in.readInt() == 1;

		} catch (Exception ex) {
			AppUtil.logException(ex, "RegistrationData(Parcel)");
		}
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFullName() {
		// Trimming drops the joining space when a part is empty: "Ann" with an empty last name
		// gives "Ann", and two empty names give "".
		return new StringBuilder(String.valueOf(firstName)).append(" ").append(lastName).toString().trim();
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getReferredBy() {
		return referredBy;
	}

	public void setReferredBy(String referredBy) {
		this.referredBy = referredBy;
	}

	public String getState() {
		return state;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPhone() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCardExpiry() {
		return cardExpiry;
	}

	public void setCardExpiry(String cardExpiry) {
		this.cardExpiry = cardExpiry;
	}

	public String getCardCvv() {
		return cardCvv;
	}

	public void setCardCvv(String cardCvv) {
		this.cardCvv = cardCvv;
	}

	/** Parcel Code */
	@Override
	public int describeContents() {
		return 0;
	}

	/** Method to store the object in a parcel */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		try {
			// Strings first in constructor order, then the tier, then each flag written as 1 for
			// true and 0 for false.
			dest.writeString(userId);
			dest.writeString(firstName);
			dest.writeString(lastName);
			dest.writeString(phoneNumber);
			dest.writeString(emailAddress);
			dest.writeString(referredBy);
			dest.writeString(state);
			dest.writeString(zipCode);
			dest.writeString(phone);
			dest.writeString(email);
			dest.writeString(password);
			dest.writeString(cardName);
			dest.writeString(cardNumber);
			dest.writeString(cardExpiry);
			dest.writeString(cardCvv);
			dest.writeInt(pricingTier);
			dest.writeInt(termsAccepted ? 1 : 0);
			dest.writeInt(marketingOptIn ? 1 : 0);
			dest.writeInt(autoPay ? 1 : 0);

		} catch (Exception ex) {
			AppUtil.logException(ex, "RegistrationData.writeToParcel");
		}
	}

}
