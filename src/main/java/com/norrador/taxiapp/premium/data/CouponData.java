/*
 * Describes one discount coupon, built from a server JSON record by fromJson, written back out by
 * toJson, and passed between components as a Parcelable. A coupon discounts either a fixed dollar
 * amount or a fraction in percent; the text methods prefer amount whenever it is positive.
 * Identity rests only on recordId, used by both equals and hashCode. The expiry date may be null;
 * it crosses a parcel as a string from AppUtil.formatDate, with an empty string standing for null,
 * and is read back through AppUtil.parseDate, so those two helpers must agree on the format.
 */
package com.norrador.taxiapp.premium.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

import com.norrador.taxiapp.util.AppUtil;

public class CouponData implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CouponDataCreator();

    /**
     * Key used for equality and hashing; 0 until set from JSON, a parcel or setRecordId.
     */
    private int recordId;
    /**
     * Kept apart from recordId; resetFields leaves it alone, so each constructor sets it before
     * calling resetFields.
     */
    private long databaseId;

    private String description;
    private String fleetName;
    private String couponCode;
    private double amount;
    /**
     * A fraction rather than a whole percentage: 0.15 is shown as 15%.
     */
    private double percent;
    private double minimumRideAmount;

    /**
     * Null means toString shows no expiry; a parcel carries it as an empty string.
     */
    private Calendar expiresDate;

    /** Defult constructor */
    private CouponData() {
        this.databaseId = 0;
        resetFields();
    }

    /**
     * Constructor that sets just the database ID
     *
     * @param databaseId The database ID of this coupon
     */
    public CouponData(long databaseId) {
        this.databaseId = databaseId;
        resetFields();
    }

    /**
     * Constructor used when preparing object from a parcel
     *
     * @param in The parcel
     */
    CouponData(Parcel in) {
        // Reads in the exact order writeToParcel writes; on any exception the remaining fields
        // keep Java defaults, so later strings may be null.
        try {
            this.recordId = in.readInt();
            this.databaseId = in.readLong();
            this.description = in.readString();
            this.fleetName = in.readString();
            this.couponCode = in.readString();

            this.amount = in.readDouble();
            this.percent = in.readDouble();
            this.minimumRideAmount = in.readDouble();

            String sExpires = in.readString();
            // An empty string is the marker writeToParcel uses for a null expiry.
            if (sExpires.length() == 0) {
                this.expiresDate = null;
            } else {
                this.expiresDate = AppUtil.parseDate(sExpires);
            }

        } catch (Exception ex) {
            AppUtil.logException(ex, "CouponData(Parcel)");
        }
    }

    /**
     * Create a new object from the given JSON record
     *
     * @param obj The JSON object
     *
     * @return A newly created CouponData object
     */
    public static CouponData fromJson(JSONObject obj) {
        // RecordId, Description, FleetName and CouponCode are required: getInt and getString throw
        // when they are missing, and the catch turns that into a null result. The other keys fall
        // back to 0 or no expiry, and a null obj also returns null.
        CouponData coupon = null;

        if (obj != null) {
            try {
                coupon = new CouponData();
                coupon.recordId = obj.getInt("RecordId");
                coupon.databaseId = obj.optLong("DatabaseId");
                // Description and fleet name are trimmed; the coupon code is kept as sent.
                coupon.description = obj.getString("Description").trim();
                coupon.fleetName = obj.getString("FleetName").trim();
                coupon.couponCode = obj.getString("CouponCode");

                coupon.amount = obj.optDouble("Amount", 0.0);
                coupon.percent = obj.optDouble("Percent", 0.0);
                coupon.minimumRideAmount = obj.optDouble("MinimumRideAmount", 0.0);

                String sExpires = obj.optString("ExpiresDate");
                if (sExpires.length() > 0) {
                    coupon.expiresDate = AppUtil.parseDate(sExpires);
                }
            } catch (Exception ex) {
                AppUtil.logException(ex, "CouponData.parseData");
                // Drop the half-filled coupon so callers get either a complete object or null.
                coupon = null;
            }
        }

        return coupon;
    }

    /** Reset the object fields */
    private void resetFields() {
        this.recordId = 0;
        this.description = "";
        this.fleetName = "";
        this.couponCode = "";

        this.amount = 0.0;
        this.percent = 0.0;
        this.minimumRideAmount = 0.0;

        this.expiresDate = null;
    }

    /**
     * Create our JSON representation of this object
     *
     * @return A JSONObject for the coupon
     */
    public JSONObject toJson() {
        // Uses the same keys fromJson reads, so the output can be parsed back; PaymentInfo relies
        // on this to carry its coupon through a parcel. On an error it is logged and the keys put
        // so far are returned.
        JSONObject obj = new JSONObject();

        try {
            obj.put("RecordId", recordId);
            obj.put("DatabaseId", databaseId);
            obj.put("Description", description);
            obj.put("FleetName", fleetName);
            obj.put("CouponCode", couponCode);

            obj.put("Amount", amount);
            obj.put("Percent", percent);
            obj.put("MinimumRideAmount", minimumRideAmount);

            obj.put("ExpiresDate", AppUtil.formatDate(expiresDate));

        } catch (Exception ex) {
            AppUtil.logException(ex, "CouponDatq.toJSON");
        }

        return obj;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setRecordId(int id) {
        this.recordId = id;
    }

    public void setDatabaseId(long dbId) {
        this.databaseId = dbId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiresDate(Calendar expires) {
        this.expiresDate = expires;
    }

    /**
     * A positive amount wins over percent: amount 12.5 gives "$12.50"; amount 0 with percent 0.15
     * gives "15%"; both zero give an empty string.
     */
    public String getAmountText() {
        String text = "";
        if (amount > 0) {
            text = String.format(Locale.US, "$%.2f", amount);
        } else if (percent > 0) {
            text = String.format(Locale.US, "%d%%", Math.round(percent * 100));
        }

        return text;
    }

    public void setFleetName(String fleetName) {
        this.fleetName = fleetName;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    /**
     * Same choice as getAmountText with " Off" appended, e.g. "$5.00 Off" or "20% Off".
     */
    public String getAmountOffText() {
        String text = "";
        if (amount > 0) {
            text = String.format(Locale.US, "$%.2f Off", amount);
        } else if (percent > 0) {
            text = String.format(Locale.US, "%d%% Off", Math.round(percent * 100));
        }

        return text;
    }

    public void setMinimumRideAmount(double minimumRideAmount) {
        this.minimumRideAmount = minimumRideAmount;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDisplayText() {
        // Joins code, amount text and short expiry, e.g. code "SAVE5" with amount 5 gives "SAVE5
        // $5.00 exp. " followed by whatever AppUtil.formatShortDate returns.
        return new StringBuffer().append(couponCode).append(" ").append(getAmountText())
                .append(" exp. ").append(AppUtil.formatShortDate(expiresDate))
                .toString();
    }

    /** Parcel Code */
    @Override
    public int describeContents() {
        return 0;
    }

    /** Getters */
    public int getRecordId() {
        return recordId;
    }

    /**
     * Two coupons are equal when their recordIds match, whatever their other fields; hashCode
     * returns recordId to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj != null && (obj instanceof CouponData)) && ((CouponData)obj).recordId == recordId;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getDescription() {
        return description;
    }

    public String getFleetName() {
        return fleetName;
    }

    @Override
    public int hashCode() {
        return recordId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public double getAmount() {
        return amount;
    }

    public double getPercent() { return percent; }

    public double getMinimumRideAmount() {
        return minimumRideAmount;
    }

    public Calendar getExpiresDate() {
        return expiresDate;
    }

    @Override
    public String toString() {
        // Builds pipe-separated parts, skipping unset ones: amount 5, minimum 20 and description
        // "Weekend" with no expiry give "$5.00 Off | Minimum Amount: $20.00 | Weekend".
        StringBuffer buffer = new StringBuffer();

        buffer.append(getAmountOffText());
        if (minimumRideAmount > 0) {
            buffer.append(String.format(" | Minimum Amount: $%.2f", minimumRideAmount));
        }

        if (expiresDate != null) {
            // %tF prints the Calendar as year-month-day.
            buffer.append(String.format(" | Exp: %tF", expiresDate));
        }

        if (description.length() > 0) {
            buffer.append(" | ");
            buffer.append(description);
        }

        return buffer.toString();
    }

    /** Method used to prepare this object when sending through parcel Method to store the
     * object in a parcel
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must stay identical to the parcel constructor's reads; a null expiry is
        // written as an empty string, which that constructor turns back into null.
        try {
            dest.writeInt(recordId);
            dest.writeLong(databaseId);
            dest.writeString(description);
            dest.writeString(fleetName);
            dest.writeString(couponCode);

            dest.writeDouble(amount);
            dest.writeDouble(percent);
            dest.writeDouble(minimumRideAmount);

            if (expiresDate == null) {
                dest.writeString("");
            } else {
                dest.writeString(AppUtil.formatDate(expiresDate));
            }

        } catch (Exception ex) {
            AppUtil.logException(ex, "CouponData.writeToParcel");
        }
    }
}
