/*
 * Verifies a promo code against a web service in the background, then on the UI thread stores a
 * returned coupon and shows either a checkmark or an error dialog. requestVerification tries up to
 * three servers, in an order chosen from AppUtil flags, through verifyWithServer, which records
 * the outcome in the verified, errorMessage and coupon fields. applyVerifyResult reads those
 * fields, not its string argument, which is always empty. Only taskType 1 does any work, code must
 * be set before execute, and the activity's progressDialog is dismissed on every outcome.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentCodeVerifyTask extends AsyncTask {

	final PaymentActivity activity;
	private final int taskType;

	/**
	 * Promo code to check; the constructor leaves it empty, so the caller assigns it before
	 * execute.
	 */
	String code;
    /**
     * Written by verifyWithServer on the background thread and read by applyVerifyResult
     * afterwards; a later server attempt can overwrite what an earlier one stored.
     */
    private boolean verified;
    private String errorMessage;
    private CouponData coupon;

	public PaymentCodeVerifyTask(PaymentActivity activity, int taskType) {

		this.activity = activity;
		this.taskType = taskType;
		this.code = "";
        this.verified = false;
        this.errorMessage = null;
        this.coupon = null;

	}

	/**
	 * Asks one server to verify code for the user's formatted phone. An empty reply or a non-200
	 * status leaves the fields as they were, so the next server is tried. Exceptions are logged,
	 * not thrown, so the caller sees only the fields.
	 */
	private void verifyWithServer(String server) {

		try {

			WSHelper ws = WSHelper.getInstance();

			String resp = ws.verifyPromoCode(code, AppUtil.formatPhone(activity.userInfo.getPhone()), server);

			if (resp.length() > 0) {

				WebResponse response = WebResponse.parse(resp);
				if (response.getStatus() == 200) {

					JSONObject json;
					try {
						json = new JSONObject(response.getData());
					}
					catch (JSONException ex) {
						errorMessage = "Failed to parse promo code response.";
						return;
					}

					// verified is set before the coupon is parsed, so an unreadable coupon still
					// counts as verified but leaves an error message that applyVerifyResult shows.
					if (json.getBoolean("Success")) {
                        verified = true;
                        errorMessage = null;

                        coupon = CouponData.fromJson(json.getJSONObject("Coupon"));
                        if (coupon == null)
                            errorMessage = "Failed to parse promo code response.";
					}
					else {
                        // A failure message containing "expired" marks the code verified, which
                        // stops further server attempts; errorMessage stays set, so
                        // applyVerifyResult still shows that message as an error.
                        errorMessage = json.getString("Message");
                        if (errorMessage.contains("expired")) {
                            verified = true;
                        }
                    }

				}


			}

		}
		catch (Exception ex) {
			AppUtil.logException(ex, "PaymentActivity.WebServiceTask.verifyCode");
		}

	}

	/**
	 * For taskType 1 the server order comes from two AppUtil flags, with the domain-first flag
	 * winning if both are set. The next server is called only while verified is false, so at most
	 * three calls are made.
	 */
	protected String requestVerification(Void... params) {

		try {

			if (taskType == 1) {

                String[] servers;

                if (AppUtil.useDomainServerFirst()) {
                    servers = new String[] { "api.ridehub.example", "203.0.113.10", "203.0.113.20" };
                }
                else if (AppUtil.preferBackupServer()) {
                    servers = new String[] { "203.0.113.20", "203.0.113.10", "api.ridehub.example" };
                }
                else {
                    servers = new String[] { "203.0.113.10", "api.ridehub.example", "203.0.113.20" };
                }

                // try the next server only while the code is not verified
                verifyWithServer(servers[0]);

                if (!verified)
                    verifyWithServer(servers[1]);

                if (!verified)
                    verifyWithServer(servers[2]);

			}

		}
		catch (Exception ex) {
			AppUtil.logException(ex, "ProfileActivty.WebServiceTask.doInBackground");
		}

		return "";

	}

	/**
	 * Ignores resp and decides from the fields: verified with no message is success; no message
	 * and not verified means no server gave a usable answer; otherwise the stored message is
	 * shown.
	 */
	protected void applyVerifyResult(final String resp) {

		try {

			if (taskType == 1) {

                String errorText = "";
                boolean showError = false;

                if (verified && errorMessage == null) {

                    if (coupon != null) {
                        // Stores the coupon, then reloads the activity's list from the database
                        // rather than appending to it. When the reloaded list holds exactly one
                        // coupon, the new coupon becomes the user's saved promo code and the
                        // selected coupon.
                        DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
                        db.open();
                        db.insertCoupon(coupon);
                        if (activity.coupons != null) {
                            activity.coupons.clear();
                        }

                        activity.coupons = db.getVerifiedCoupons();
                        if (activity.coupons != null && activity.coupons.size() == 1) {
                            activity.userInfo.setPromoCode(coupon.getCouponCode());
                            db.saveUserInfo(activity.userInfo);
                            activity.selectedCoupon = coupon;
                        }

                        db.close();
                    }

                    // On success the progress dialog shows a checkmark and closes itself after
                    // 2000 ms, and the entry field is cleared.
                    activity.progressDialog.setMessageText("Verified");
                    activity.progressDialog.showCheckmark();
                    activity.progressDialog.dismissAfterDelay(2000L);
                    activity.promoCodeField.setText("");
                }
                else if (errorMessage == null) {
                    showError = true;
                    errorText = "Was unable to verify code, please try again later.";
                }
                else {
                    showError = true;
                    errorText = errorMessage;
                }

                if (showError) {

                    activity.progressDialog.dismiss();

                    MessageDialog dlg = MessageDialog.newInstance(2, false);
                    dlg.setMessageText(errorText);
                    dlg.setTitleText("Promo Code");
                    dlg.show(activity.getFragmentManager(), "dlg_verify_failed");

                }



			}

		}
		catch (Exception ex) {
			AppUtil.logException(ex, "PaymentActivty.WebServiceTask.onPostExecute");
		}

	}

	/**
	 * These overrides hand off to the typed helpers; the cast in onPostExecute holds because
	 * requestVerification always returns a String.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		return requestVerification();
	}

	@Override
	protected void onPostExecute(final Object result) {
		applyVerifyResult((String) result);
	}

}
