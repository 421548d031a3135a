/*
 * Asks the web service to create a promo code from the user's name and phone and the activity's
 * map site and coordinates. On the UI thread it then parses the reply, adds any created coupon to
 * AppUtil's shared list, and shows either success or an error dialog. An empty reply, a non-200
 * status and a rejected or unreadable body each get their own message. Only taskType 1 does
 * anything, and code must be set before execute.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;

import org.json.JSONObject;

class PromoCodeCreateTask extends AsyncTask {
	
	final PromoCodesActivity activity;
	private final int taskType;
	
	/**
	 * Promo code to create; the caller sets it before execute.
	 */
	String code;

	public PromoCodeCreateTask(PromoCodesActivity activity, int taskType) {
		
		this.activity = activity;
		this.taskType = taskType;
		this.code = "";
		
	}
	
	/**
	 * Returns null when a coupon was created and stored. Otherwise it returns the text to show:
	 * the server's Message when WasCreated is false, or a fixed parse error when the JSON or the
	 * coupon can't be read.
	 */
	private String parseCouponResponse(String couponResponse) {
		
		String errorMessage = null;
		
		try {

			JSONObject json = new JSONObject(couponResponse);
			if (json.getBoolean("WasCreated")) {
				
				CouponData coupon = CouponData.fromJson(json.getJSONObject("Coupon"));
				if (coupon != null)	{

					AppUtil app = AppUtil.getInstance();
					app.addCoupon(coupon);
					
					// The activity's list is replaced with AppUtil's list, and the new coupon is
					// selected only when it is the sole entry.
					activity.coupons = app.getCoupons();
					
					if (activity.coupons != null && activity.coupons.size() == 1)
						activity.selectedCoupon = coupon;
					
				}
				else
					errorMessage = "Failed to parse promo code response.";
				
			}
			else {
				errorMessage = json.getString("Message");
			}
		}
		catch (Exception ex) {
			errorMessage = "Failed to parse promo code response.";
			AppUtil.logException(ex, "PaymentActivity.WebServiceTask.parseCouponResp");
		}
		
		return errorMessage;
		
	}
	
	/**
	 * Returns the raw reply for taskType 1. Any other type, or an exception, yields an empty
	 * string, which handleCreateCodeResult reports as a connection failure.
	 */
	protected String requestCreateCode(Void... params) {
		
		try {
			
			WSHelper ws = WSHelper.getInstance();
			
			if (taskType == 1)
				return ws.createPromoCode(
						code,
						activity.userInfo.getFullName(),
						AppUtil.formatPhone(activity.userInfo.getPhone()),
						activity.mapData.getSite(),
						activity.mapData.getLatitude(),
						activity.mapData.getLongitude());
				
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "PromoCodesActivity.WebServiceTask.doInBackground");
		}
		
		return "";
		
	}
	
	protected void handleCreateCodeResult(final String resp) {
		
		try {
			
			if (taskType == 1) {
				
				String errorText = "";
				boolean showError = false;
				
				if (resp.length() > 0) {
					
					WebResponse response = WebResponse.parse(resp);
					if (response.getStatus() == 200) {
						
						// A null result means success; a non-null string is both the failure flag
						// and the message text.
						errorText = parseCouponResponse(response.getData());
						if (errorText == null) {
							activity.progressDialog.setMessageText("Code Valid");
							activity.progressDialog.showCheckmark();
							activity.progressDialog.dismissAfterDelay(2000L);
							
							activity.promoCodeField.setText("");
						}
						else
							showError = true;						
						
					}
					else {
						
						showError = true;
						errorText = "An error occured on web server. Please try again later.";
						
					}
					
				}
				else {
					
					showError = true;
					errorText = "An error occured while trying to connect to server. Please try again later.";
					
				}
				
				// Every failure path dismisses the progress dialog at once before the message
				// dialog; success leaves it to close itself after 2000 ms.
				if (showError) {
					
					activity.progressDialog.dismiss();
					
					MessageDialog dlg = MessageDialog.newInstance(2, false);
					dlg.setMessageText(errorText);
					dlg.setTitleText("Promo Code");
					dlg.show(activity.getFragmentManager(), "dlg_check_failed");					
					
				}				
				
			}
			
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "PromoCodesActivity.WebServiceTask.onPostExecute");
		}
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return requestCreateCode();
	}
	
	@Override
	protected void onPostExecute(final Object result) {
		handleCreateCodeResult((String) result);
	}		

}
