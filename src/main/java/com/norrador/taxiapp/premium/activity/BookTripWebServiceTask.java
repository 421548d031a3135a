/*
 * Runs one web-service request for the booking screen in the background, chosen by the taskType
 * code, and applies the reply on the UI thread. onPreExecute shows a progress dialog for some
 * codes. executeRequest builds the request from the activity's tripInfo, userInfo and mapData and
 * returns the raw reply, a "foundFleet" or "noService" marker, or an empty string. handleResult
 * then updates the activity, the local database and the coupon list. Finally it either shows a
 * no-fleet dialog or calls runNextStep while the activity is busy.
 */
package com.norrador.taxiapp.premium.activity;

import android.location.Address;
import android.os.AsyncTask;
import android.widget.Toast;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.LocationInfo;
import com.norrador.taxiapp.premium.data.PricingData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BookTripWebServiceTask extends AsyncTask
{
	final BookTripActivity activity;
	/**
	 * Selects the request in executeRequest, the progress message in onPreExecute and the handling
	 * in handleResult; a code outside 1 to 9 makes executeRequest return an empty string.
	 */
	private int taskType;
	/**
	 * Set only by onPreExecute for codes 1, 2, 3, 6 and 7; for other codes it stays null, so
	 * nothing is dismissed and no error toast appears on an empty reply.
	 */
	private ProgressDialogFragment progressDialog;

	public BookTripWebServiceTask(BookTripActivity activity, int taskType)
	{
		super();
		this.activity = activity;
		this.taskType = taskType;
		progressDialog = null;
	}

	/**
	 * Runs on the background thread; any exception is logged and yields an empty string, which
	 * handleResult treats as a failed request.
	 */
	protected String executeRequest(Void... params) {
		String result = "";
		try {
			final WSHelper ws = WSHelper.getInstance();
			switch (taskType) {
			case 2: // reserve
				// Before reserving, the trip is stamped with the selected account token, the
				// coupon's record id (or 0 without a coupon), empty remarks, the user's promo code
				// and the pending location text.
				activity.tripInfo.setChargeNumber(activity.selectedAccountToken);
				if (activity.coupon == null)
					activity.tripInfo.setCouponId(0);
				else
					activity.tripInfo.setCouponId(activity.coupon.getRecordId());
				activity.tripInfo.setRemarks("");
				activity.tripInfo.setPromoCode(activity.userInfo.getPromoCode());
				activity.tripInfo.setPickupLocation(activity.pendingText);
				return ws.getReservation(activity.tripInfo, false, activity.getApplicationContext());
			case 1: // fare estimate
				return ws.getFareEstimate(activity.tripInfo);
			case 4: // verify coupon
				return ws.checkCouponCode(activity.userInfo.getPromoCode(), activity.userInfo.getCustomerId(), AppUtil
						.digitsOnly(activity.userInfo.getPhone()), activity.mapData.getFleetId(), activity.mapData.getSite(), activity.mapData.getServerIp());
			case 5: // insert user
				return ws.getCoupons(activity.userInfo, activity.mapData.getFleetId(), activity.mapData.getSite(), activity.mapData.getServerIp());
			case 3: // look up location
				return ws.getLocationInfo(activity.tripInfo.getFleetId(), activity.pendingText, activity.tripInfo.getServerIp());
			case 6: // pricing
				return ws.getPricingMatrix("R,P,K,Y,B", activity.tripInfo.getServerIp());
			case 7: // fleet information
				return ws.getFleetInfo(activity.tripInfo.getFleetId(), activity.tripInfo.getServerIp());
			case 8: // zip lookup
				return ws.getGeocodeAddresses(activity.tripInfo.getPickupStreet(), activity.tripInfo.getPickupCity(), activity.tripInfo.getPickupState());
			case 9: // find fleet
				// A 200 reply with a non-empty Site either carries a fleet with an id, which is
				// inserted or updated locally and reported as "foundFleet", or carries none. In
				// that case the site's own server is asked for its fleets, unless a fixed fleet id
				// is configured, which gives "noService". An empty Site also gives "noService", a
				// non-200 reply gives an empty string, and a reply without a Fleet object throws
				// and ends as an empty string.
				result = ws.getSiteAndFleet(activity.tripInfo.getPickupZip());
				if (result.length() > 0) {
					final WebResponse wr = WebResponse.parse(result);
					if (wr.getStatus() == 200) {
						final JSONObject jo = new JSONObject(wr.getData());
						final String site = jo.optString("Site");
						if (site.length() > 0) {
							final String serverIp = jo.optString("ServerIP");
							final FleetData fd = FleetData.parseData(jo.getJSONObject("Fleet"));
							if (fd.getFleetId().length() > 0) {
								final DBAdapter db = DBAdapter
										.getInstance(activity.getApplicationContext());
								db.open();
								if (db.getFleetData(fd.getFleetId()) == null)
									db.addFleet(fd);
								else
									db.updateFleetData(fd);
								db.close();
								activity.setLocationInfo(fd.getFleetId(), site, serverIp);
								return "foundFleet";
							}
							if (AppUtil.getFixedFleetId() == null) {
								// no fleet record, ask the site's own server
								activity.setLocationInfo("", site, serverIp);
								return ws.getSiteFleet(serverIp, site, activity.tripInfo.getPickupZip());
							}
							return "noService";
						}
						return "noService";
					}
					result = "";
				}
				return result;
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "BookTripActivity.WebServiceTask.doInBackground");
			result = "";
		}
		return result;
	}

	// can safely update the GUI from this method.
	protected void handleResult(String result) {
		// Runs on the UI thread. showError starts true, and each branch that deals with the reply
		// clears it; checked case by case, only task 7 can leave it set, with an empty fleet list
		// or a non-200 status. An exception anywhere is logged, and then neither the dialog nor
		// the next step happens.
		try {
			boolean showError = true;
			String fleetId;
			if (progressDialog != null)// may be null
				progressDialog.dismiss();
			// An empty reply means the request failed. The toast shows only for tasks that had a
			// progress dialog; zip lookup and fleet search end with a failed service check, while
			// other tasks still go on to the next step if busy.
			if (result.length() == 0) {
				showError = false;
				if (progressDialog != null) {
					Toast.makeText(activity, R.string.msg_ws_error,
							Toast.LENGTH_LONG).show();
				}
				switch (taskType) {
				case 9:
				case 8:
					activity.busy = false;
					activity.showServiceCheckFailed(false, true);
					break;
				}
			} else if (result.equals("foundFleet")) {
				showError = false;
				fleetId = AppUtil.getFixedFleetId();
				if (fleetId == null || activity.tripInfo.getFleetId().equals(fleetId))
				{
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				} else {
					activity.busy = false;
					activity.showServiceCheckFailed(true, false);
				}
			} else if (result.equals("noService")) {
				showError = false;
				activity.busy = false;
				activity.showServiceCheckFailed(true, false);
			} else {
				final WebResponse wr = WebResponse.parse(result);
				if (wr.getStatus() == 200) {
					LocationInfo li;
					JSONArray ja;
					String message;
					Address addr;
					JSONObject jo;
					DBAdapter db;
					ArrayList<FleetData> fleetList;
					ArrayList<FleetData> existingFleets;
					switch (taskType) {
					case 1:
						showError = false;
						activity.tripInfo.setFareEstimate(wr.getData());
						activity.updateFareEstimate(true);
						break;
					case 2:
						showError = false;
						// returns a reservation number
						activity.tripInfo.setReservation(wr.getData());
						activity.handleReservation();
						break;
					// The first geocoded location supplies the zip. An empty array, a null parse
					// result or a JSON error leaves showError set, which here means a failed
					// service check; showError is then cleared so the generic dialog never shows
					// for this task.
					case 8:
						try {
							// returns a list of locations
							ja = new JSONArray(wr.getData());
							if (ja.length() > 0) {
								li = LocationInfo.parseGeoInfo(ja
										.getJSONObject(0));
								if (li != null)
								{
									activity.updateZipCode(li.getZip());
									showError = false;
								}
							}
						} catch (JSONException jex) {
						}
						if (showError) {
							activity.showServiceCheckFailed(false, true);
							activity.busy = false;
						}
						showError = false;
						break;
					// Each fleet is updated when the stored list contains it and added otherwise,
					// so matching depends on FleetData equality; the ride request then proceeds.
					// An empty list keeps showError set.
					case 7:
						fleetList = AppUtil
								.parseFleets(wr.getData());
						if (fleetList.size() > 0) {
							db = DBAdapter
									.getInstance(activity.getApplicationContext());
							db.open();
							existingFleets = db
									.getFleets();
							for (final FleetData fd : fleetList) {
								if (existingFleets.contains(fd))
									db.updateFleetData(fd);
								else
									db.addFleet(fd);
							}
							db.close();
							activity.doRequestRide();
							showError = false;
						}
						break;
					// Only the site server's fleet list reaches here, because the marker replies
					// are handled above. The first fleet becomes the trip's fleet, with the trip's
					// current site and server IP. With no fleets, the flow ends with a failed
					// service check.
					case 9:
						fleetList = AppUtil
								.parseFleets(wr.getData());
						if (fleetList.size() > 0) {
							db = DBAdapter
									.getInstance(activity.getApplicationContext());
							db.open();
							existingFleets = db
									.getFleets();
							for (final FleetData fd : fleetList) {
								if (existingFleets.contains(fd))
									db.updateFleetData(fd);
								else
									db.addFleet(fd);
							}
							db.close();
							showError = false;
							activity
									.setLocationInfo(
											fleetList.get(0)
													.getFleetId(),
											activity.tripInfo.getSite(),
											activity.tripInfo.getServerIp());
						}
						if (showError) {
							activity.busy = false;
							activity.showServiceCheckFailed(true, false);
						} else {
							activity.progressDialog.dismiss();
							activity.progressDialog = null;
						}
						showError = false;
						break;
					// A created coupon is stored in the shared list and shown. A refusal that
					// mentions "expired" or "apologize" deletes the verified coupon and clears and
					// saves the user's promo code; other refusals change nothing.
					case 4:
						showError = false;
						jo = new JSONObject(wr.getData());
						if (jo.getBoolean("WasCreated"))
						{
							// create or update
							activity.coupon = CouponData.fromJson(jo
									.getJSONObject("Coupon"));
							if (activity.coupon != null) {
								AppUtil.getInstance().addCoupon(activity.coupon);
								activity.couponView.setText(activity.coupon
										.getDisplayText());
							}
						} else {
							message = jo.getString("Message");
							if (message.contains("expired")
									|| message.contains("apologize")) {
								db = DBAdapter
										.getInstance(activity.getApplicationContext());
								db.open();
								db
										.deleteVerifiedCoupon(activity.userInfo
												.getPromoCode());
								// clear the promo code on the stored
								// account record
								activity.userInfo.setPromoCode("");
								db.saveUserInfo(activity.userInfo);
								db.close();
							}
						}
						break;
					// After the shared coupon list is refreshed, a stored promo code with no
					// chosen coupon is matched to the first coupon with that code.
					case 5:
						showError = false;
						AppUtil appUtil = AppUtil.getInstance();
						appUtil.updateCoupons(wr.getData(), true);// update
														// coupons
														// array
						if (activity.userInfo.getPromoCode().length() > 0
								&& activity.coupon == null) {
							for (final CouponData cd : appUtil.getCoupons())
								if (activity.userInfo.getPromoCode().equals(
										cd.getCouponCode())) {
									activity.coupon = cd;
									activity.couponView
											.setText(activity.coupon
													.getDisplayText());
									break;
								}
						}
						break;
					case 3:
						showError = false;
						jo = new JSONObject(wr.getData());
						li = LocationInfo.parseLocInfo(jo);
						if (li.getLocationId().length() > 0) {
							addr = new Address(Locale.US);
							addr.setAddressLine(0, li.getAddress());
							addr.setAddressLine(1, li.getCity() + ", "
									+ li.getState() + " " + li.getZip());
							addr.setPostalCode(li.getZip());
							addr.setLatitude(li.getLatitude());
							addr.setLongitude(li.getLongitude());
							activity.tripInfo.setPickupAddress(addr);
							activity.tripInfo.setPickupComment(li.getComments());
							activity.tripInfo.setSite(activity.mapData
									.getSite());
							activity.tripInfo.setServerIp(activity.mapData.getServerIp());
							activity.tripInfo.setFleetId(activity.mapData
									.getFleetId());
							activity.postUpdate();
						} else {
							activity.pendingText = "";
							activity.showOkDialog(
									R.string.dlg_title_loc_lookup,
									R.string.dlg_msg_loc_not_found);
						}
						break;
					// Each element becomes a PricingData appended to pricingList, which is created
					// if null. The list is then sorted when AppUtil says so, or else reversed from
					// reply order.
					case 6:
						showError = false;
						ja = new JSONArray(wr.getData());
						if (activity.pricingList == null)
							activity.pricingList = new ArrayList<PricingData>();
						for (int i = 0, len = ja.length(); i < len; i++) {
							final PricingData pd = PricingData
									.fromJson(ja.getJSONObject(i));
							activity.pricingList.add(pd);
						}
						if (AppUtil.sortPricingData())
							Collections
									.sort(((ArrayList<PricingData>) activity.pricingList));
						else
							Collections
									.reverse(((ArrayList<PricingData>) activity.pricingList));
						activity.postUpdate();
						break;
					default:
						showError = false;
						break;
					}
				} else {
					// A non-200 status ends zip lookup and fleet search with a failed service
					// check and drops the pending text for a location lookup; it leaves showError
					// set only for fleet information.
					switch (taskType) {
					case 9:
					case 8:
						showError = false;
						activity.busy = false;
						activity.showServiceCheckFailed(false, true);
						break;
					case 3:
						showError = false;
						activity.pendingText = "";
						break;
					case 7:
						break;
					default:
						showError = false;
						break;
					}
				}
			}
			if (showError) {
				activity.showOkDialog(R.string.btn_request_ride,
						R.string.dlg_msg_no_fleet);
			} else
				// execute next step
				if (activity.busy)
					activity.runNextStep();
		} catch (Exception ex) {
			AppUtil.logException(ex, "BookTripActivity.WebServiceTask.onPostExecute");
		}
	}

	// do not update the GUI on this method, since
	// it's executed in background.
	// any data being returned to onPostExecute must
	// be declared as string and cast later if needed.
	@Override
	protected Object doInBackground(Object... params) {
		return executeRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		// executeRequest returns a String on every path, so this cast holds.
		handleResult((String)result);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work; codes 1, 2, 3, 6 and 7 get a
		// non-cancelable dialog under the tag "dlg_progress".
		switch (taskType) {
		case 1:
			progressDialog = ProgressDialogFragment.newInstance(1, false);
			progressDialog.setMessage("Getting fare estimate...");
			break;
		case 2:
			progressDialog = ProgressDialogFragment.newInstance(1, false);
			progressDialog.setMessage("Reserving car...");
			break;
		case 3:
			progressDialog = ProgressDialogFragment.newInstance(1, false);
			progressDialog.setMessage("Looking up location...");
			break;
		case 6:
			progressDialog = ProgressDialogFragment.newInstance(1, false);
			progressDialog.setMessage("Getting pricing information...");
			break;
		case 7:
			progressDialog = ProgressDialogFragment.newInstance(1, false);
			progressDialog.setMessage("Getting fleet information...");
			break;
		default:
			break;
		}
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.show(activity.getFragmentManager(),
					"dlg_progress");
		}
	}
}
