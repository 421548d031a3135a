/*
 * Holds the money figures of one payment (base fare, tip, tax, fee and total) and an optional
 * coupon, and passes them between components as a Parcelable. The five doubles go first in a fixed
 * order; the coupon then follows as a JSON string from CouponData.toJson, rebuilt with
 * CouponData.fromJson on the way back in.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public class PaymentInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PaymentInfoCreator();

    private double baseFare;
    private double tipAmount;
    private double taxAmount;
    private double feeAmount;
    private double totalAmount;

    private CouponData coupon;

    /** Constructor */
    public PaymentInfo() {
        this.baseFare = 0;
        this.tipAmount = 0;
        this.taxAmount = 0;
        this.feeAmount = 0;
        this.totalAmount = 0;

        // A null coupon means the payment carries no coupon.
        this.coupon = null;
    }

    /** Constructor to use when re-constructing object from a parcel */
    PaymentInfo(Parcel in) {
        // Reads mirror writeToParcel's order. A coupon string that fromJson cannot use gives a
        // null coupon; a malformed JSON string throws, is logged, and also leaves coupon null.
        try {
            this.baseFare = in.readDouble();
            this.tipAmount = in.readDouble();
            this.taxAmount = in.readDouble();
            this.feeAmount = in.readDouble();
            this.totalAmount = in.readDouble();

            String sCoupon = in.readString();
            if (sCoupon.length() > 0) {
                this.coupon = CouponData.fromJson(new JSONObject(sCoupon));
            } else {
                this.coupon = null;
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "PaymentInfo(Parcel)");
        }
    }

    /**
     * Parcel Code
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Method to store the object in a parcel */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeDouble(baseFare);
            dest.writeDouble(tipAmount);
            dest.writeDouble(taxAmount);
            dest.writeDouble(feeAmount);
            dest.writeDouble(totalAmount);

            // An empty string marks a missing coupon for the parcel constructor
            dest.writeString(this.coupon != null ? this.coupon.toJson().toString() : "");
        } catch (Exception ex) {
            AppUtil.logException(ex, "PaymentInfo.writeToParcel");
        }
    }

}
