/*
 * Runs one of thirteen map-screen web-service requests, chosen by an integer code, on a background
 * thread and then applies the result to the shared MapActivity on the UI thread. onPreExecute
 * shows a non-cancelable progress dialog for codes 7, 9, 10 and 11. doInBackground passes the work
 * to runRequest, which calls WSHelper and returns the raw response string. onPostExecute passes
 * that string to handleResponse, which dismisses any progress dialog, parses the string and
 * updates activity fields, dialogs, markers and the local database. A vehicle-status result starts
 * a chain of ETA tasks: the nearest two vehicles go to a code-8 task, and each code-8 task that
 * holds a second vehicle starts one more task for it.
 */
package com.norrador.taxiapp.premium.activity;

import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.GoogleRoute;
import com.norrador.taxiapp.premium.data.LocationInfo;
import com.norrador.taxiapp.premium.data.MapMarker;
import com.norrador.taxiapp.premium.data.MarkerType;
import com.norrador.taxiapp.premium.data.SearchResults;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.premium.data.VehicleData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.data.WsGenericResponse;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance serves one request, because an AsyncTask can only be executed once, so every
 * caller builds a new task, as the code-5 and code-8 branches below do.
 */
class MapServiceTask extends AsyncTask<Void, Void, String> {
	
	/**
	 * Shared with both threads: runRequest reads inputs from it and also resets some of its
	 * fields, and handleResponse writes the results back into it.
	 */
	final MapActivity activity;
	/**
	 * Picks the branch in onPreExecute, runRequest and handleResponse alike. A code outside 0 to
	 * 12 sends nothing and leaves the response empty.
	 */
	private int requestType;
	/**
	 * Caller-supplied text: the place search term for code 2, the driver message for code 7 and
	 * the location key for code 10. It starts blank, so it must be set before execute.
	 */
	String message;
	private ProgressDialogFragment progressDialog;
	/**
	 * Nearest vehicle found while parsing a code-5 result. It is package-visible so that code can
	 * hand it to the next ETA task, and a code-8 task uses it as the route end point, so it must
	 * be set before that task runs.
	 */
	VehicleData firstCar;
	/**
	 * Second-nearest vehicle. On a code-8 task, a non-null value makes handleResponse start one
	 * more ETA task for it.
	 */
	private VehicleData secondCar;
	
	protected MapServiceTask(MapActivity activity, int reqType) {
		super();
		this.activity = activity;
		requestType = reqType;
		message = "";
		progressDialog = null;
		firstCar = secondCar = null;
	}

	/**
	 * Runs on the worker thread and returns either the server's response envelope or, for code 4,
	 * the marker strings "foundFleet" and "noFleet", which handleResponse checks for. It returns
	 * "" when nothing was assigned.
	 */
	protected String runRequest(Void... params) {
		String response = "";
		
		try {
			WSHelper ws = WSHelper.getInstance();
			
			switch (requestType) {
			case 0: // trip status
				response = ws.getTripStatus(activity.trip.getTripNumber(), activity.trip.getServerIp());
				break;
			case 1: // geocode
				// Clears the match flag before the new geocode results are added in
				// handleResponse.
				activity.geoAddressList.setMatched(false);
				response = ws.getGeocodeAddresses(activity.addressText, activity.cityText, activity.stateText);
				break;
			case 2: // places lookup
				// Starts a fresh result list, so handleResponse adds the places to an empty list
				// instead of to earlier results.
				activity.geoAddressList = new SearchResults();
				double latitude, longitude;
				// When the drop stop is being set, the search is centred on the pickup. Otherwise
				// it is centred on the currently selected address.
				if (activity.mapData.getMarkerType() == StopType.DROP) {
					latitude = activity.pickupAddress.getLatitude();
					longitude = activity.pickupAddress.getLongitude();
				} else {
					latitude = activity.selectedAddress.getLatitude();
					longitude = activity.selectedAddress.getLongitude();
				}
				// The first query uses 100. The wider 500 query replaces it only when the search
				// text is empty. For example, a blank search that returns 3 results is retried at
				// 500, while a search for named text keeps its 3 results.
				response = ws.getPlaces(message, latitude, longitude, 100);
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						// if not enough results, try larger bounding box
						JSONArray data = new JSONArray(rsp.getData());
						if ((data.length() < 5) && (message.length() == 0)) {
							response = ws.getPlaces(message, latitude, longitude, 500);
						}
					} else if (message.length() == 0) {
						// if error, try larger bounding box
						response = ws.getPlaces(message, latitude, longitude, 500);
					}
				}
				break;
			case 3: // reverse geocode
				Location loc = activity.geocoder.getLocation();
				response = ws.getReverseGeocode(loc.getLatitude(), loc.getLongitude());
				break;
			case 4: // zip lookup
				response = ws.getSiteAndFleet(activity.selectedAddress.getPostalCode());
				// A closed socket causes one repeat of the same call. The second answer is kept
				// whatever it is.
				if (ws.getSocketClosed())
					response = ws.getSiteAndFleet(activity.selectedAddress.getPostalCode());
				// look for valid zip
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						JSONObject data = new JSONObject(rsp.getData());
						// test for a site code
						String site = data.optString("Site");
						// No site code means no service here. The response is cleared so that
						// handleResponse takes the not-found path.
						if (site.length() > 0) {
							// get vital site info
							activity.mapData.setSite(site);
							activity.mapData.setServerIp(data.optString("ServerIP"));
							FleetData fd = FleetData.parseData(data.getJSONObject("Fleet"));
							// A fleet came back with the site: it is inserted into or updated in
							// the local database by fleet id, made active, and reported to
							// handleResponse with the marker string.
							if (fd.getFleetId().length() > 0) {
								// we got a valid fleet
								DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
								db.open();
								if (db.getFleetData(fd.getFleetId()) == null)
									db.addFleet(fd);
								else
									db.updateFleetData(fd);
								db.close();
								activity.mapData.setFleetId(fd.getFleetId());
								response = "foundFleet";
							} else {
								// no valid fleet, look on server
								if (AppUtil.getUserFleetId() != null) {
									response = "noFleet";
								} else {
									response = ws.getSiteFleet(activity.mapData.getServerIp(), activity.mapData.getSite(), activity.selectedAddress.getPostalCode());
									if (ws.getSocketClosed())
										response = ws.getSiteFleet(activity.mapData.getServerIp(), activity.mapData.getSite(), activity.selectedAddress.getPostalCode());
								}
							}
						} else {
							response = "";
						}
					}
				}
				break;
			case 5: // veh status
				// Clearing the ETA makes the next code-8 result become the estimate, instead of
				// being compared with an older one.
				activity.etaInfo = null;	// force recalc
				response = ws.getAvailVehicles(activity.mapData.getFleetId(), activity.selectedAddress.getPostalCode(), activity.selectedAddress.getLatitude(),
						activity.selectedAddress.getLongitude(), -1, activity.mapData.getServerIp());
				break;
			case 6: // fleet lookup
				response = ws.getFleetInfo(activity.trip.getFleetId(), activity.trip.getServerIp());
				break;
			case 7: // send message to driver
				response = ws.sendDriverMessage(activity.trip.getTripNumber(), "(Passenger Message): " + message, activity.trip.getServerIp());
				break;
			case 8: // Google ETA
				// Route between the selected address and firstCar, the vehicle handed over by the
				// code-5 branch.
				response = ws.getGoogleRoute(activity.selectedAddress.getLatitude(), activity.selectedAddress.getLongitude(),
						firstCar.getLatitude(), firstCar.getLongitude());
				break;
			case 9: // cancel trip
				response = ws.cancelTrip(activity.trip.getTripNumber(), activity.trip.getServerIp());
				break;
			case 10: // location lookup
				String site;
				String server;
				// check for good values of site in active trip and use those
				site = activity.mapData.getFleetId();
				if ((site == null) || (site.length() == 0)) {
					// use logged in values as fallback
					site = AppUtil.getUserFleetId();
					server = "203.0.113.10";
				} else {
					server = activity.mapData.getServerIp();
				}
				response = ws.getLocationInfo(site, message, server);
				break;
			case 11: // request phone call
				response = ws.createCallPaxMsg(activity.trip.getVehicleId(), activity.trip.getFleetId(), activity.trip.getServerIp());
				break;
			case 12: // driver picture
				response = ws.getDriverPicUrl(activity.trip.getTripNumber(), activity.trip.getServerIp());
				break;
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.WebServiceTask.doInBackground");
		}
		
		return response;
	}
	
	/**
	 * Runs on the UI thread with the string from runRequest. An empty string means the request
	 * failed or found nothing, and most branches then do nothing.
	 */
	protected void handleResponse(String response) {
		try {
			// Only codes 7, 9, 10 and 11 create this dialog in onPreExecute.
			if (progressDialog != null)
				progressDialog.dismiss();
			
			switch (requestType) {
			case 0: // trip status
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						TripStatusData status = TripStatusData.parse(rsp.getData());
						activity.trip.updateFrom(status);
						// A canceled trip that has a positive replacement number is moved to the
						// new trip. Any other status just refreshes the trip display.
						if (activity.trip.isCanceled() && (status.getNewTripNumber() > 0)) {
							activity.copyToNewTrip(status.getNewTripNumber());
						} else
							activity.updateTripStatus(true,  true);
						activity.mapData.setFleetId(activity.trip.getFleetId());
					}
				}
				break;
			case 1: // geocode address
				activity.activeDialog.dismiss();
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						JSONArray data = new JSONArray(rsp.getData());
						for (int i = 0, len = data.length(); i < len; ++i) {
							LocationInfo loc = LocationInfo.parseGeoInfo(data.getJSONObject(i));
							if (loc != null) {
								Address addr = new Address(Locale.US);
								addr.setAddressLine(0, loc.getAddress());
								addr.setAddressLine(1, loc.getCity() + ", " + loc.getState() + " " + loc.getZip());
								addr.setPostalCode(loc.getZip());
								addr.setLatitude(loc.getLatitude());
								addr.setLongitude(loc.getLongitude());
								addr.setFeatureName(loc.getName());
								activity.geoAddressList.addAddress(addr);
							}
						}
					}
				}
				// A single match to the typed text is selected right away. Zero results show the
				// failure dialog, and anything else opens the chooser.
				if (activity.geoAddressList.hasSingleMatch(activity.addressText)) {
					activity.selectedAddress = activity.geoAddressList.getAddresses().get(0);
					activity.finishMapAddress(false);
				} else {
					if (activity.geoAddressList.getCount() == 0) {
						activity.showOkDialog(R.string.dlg_title_addr_lookup, R.string.dlg_msg_search_failed);
					} else {
						activity.showChooseAddressDialog();
					}
				}
				break;
			case 2: // places lookup
				activity.activeDialog.dismiss();
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						JSONArray data = new JSONArray(rsp.getData());
						for (int i = 0, len = data.length(); i < len; ++i) {
							LocationInfo loc = LocationInfo.parseGeoInfo(data.getJSONObject(i));
							if (loc != null) {
								Address addr = new Address(Locale.US);
								addr.setAddressLine(0, loc.getAddress());
								addr.setAddressLine(1, loc.getCity() + ", " + loc.getState() + " " + loc.getZip());
								addr.setPostalCode(loc.getZip());
								addr.setLatitude(loc.getLatitude());
								addr.setLongitude(loc.getLongitude());
								addr.setFeatureName(loc.getName());
								activity.geoAddressList.addAddress(addr);
							}
						}
					}
				}
				// Places are never selected automatically, so even one result goes through the
				// chooser.
				if (activity.geoAddressList.getCount() == 0) {
					activity.showOkDialog(R.string.dlg_title_place_search, R.string.dlg_msg_no_places);
				} else {
					activity.showChooseAddressDialog();
				}
				break;
			case 3: // reverse geocode
				activity.activeDialog.dismiss();
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						JSONArray data = new JSONArray(rsp.getData());
						for (int i = 0, len = data.length(); i < len; ++i) {
							LocationInfo loc = LocationInfo.parseGeoInfo(data.getJSONObject(i));
							if (loc != null) {
								Address addr = new Address(Locale.US);
								addr.setAddressLine(0, loc.getAddress());
								addr.setAddressLine(1, loc.getCity() + ", " + loc.getState() + " " + loc.getZip());
								addr.setPostalCode(loc.getZip());
								addr.setLatitude(loc.getLatitude());
								addr.setLongitude(loc.getLongitude());
								addr.setFeatureName(loc.getName());
								activity.geoAddressList.addAddress(addr);
							}
						}
					}
				}
				if (activity.geoAddressList.getCount() == 0) {
					activity.showOkDialog(R.string.dlg_title_addr_lookup, R.string.dlg_msg_no_addr);
				} else {
					// Unlike a place search, a reverse geocode with exactly one address selects it
					// right away.
					if (activity.geoAddressList.getCount() == 1) {
						activity.selectedAddress = activity.geoAddressList.getAddresses().get(0);
						activity.finishMapAddress(false);
					} else {
						activity.showChooseAddressDialog();
					}
				}
				break;
			case 4: // zip lookup
				boolean siteFound = false;
				// check for new fleet ID
				if (response.length() > 0) {
					// "foundFleet" means runRequest already stored the fleet, and "noFleet" means
					// no fleet could be used. Any other text is the server's fleet list for the
					// site.
					if (response.equals("foundFleet")) {
						// new fleet saved, no further processing needed
						siteFound = true;
					} else if (response.equals("noFleet")) {
						// new fleet needed we have site code
						siteFound = false;
					} else {
						WebResponse rsp = WebResponse.parse(response);
						if (rsp.getStatus() == 200) {
							// Same database upsert as code 6: the fleets already stored are found
							// with contains, which relies on FleetData equality. The first fleet
							// returned becomes the active one.
							ArrayList<FleetData> fleets = AppUtil.parseFleets(rsp.getData());
							if (fleets.size() > 0) {
								// update DB
								DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
								db.open();
								ArrayList<FleetData> dbFleets = db.getFleets();
								for (FleetData fd : fleets) {
									if (dbFleets.contains(fd)) {
										db.updateFleetData(fd);
									} else {
										db.addFleet(fd);
									}
								}
								db.close();
								activity.mapData.setFleetId(fleets.get(0).getFleetId());
								siteFound = true;
							}
						}
					}
					if (siteFound) {
						String site = AppUtil.getUserFleetId();
						if (site != null) {
							// compared with the user's fleet; the result does not change siteFound
							activity.mapData.getFleetId().equals(site);
						}
					}
				}
				// Clearing site and fleet leaves later requests that read mapData, such as the
				// code-5 vehicle query, with empty values.
				if (!siteFound) {
					// no service has been found in this area
					activity.activeDialog.dismiss();
					activity.mapData.setSite("");
					activity.mapData.setFleetId("");
				} else {
					// With a pickup date set, the dialog is dismissed here. Without one, the
					// dialog stays open and only serviceCheckTime is set to 0.
					if (activity.pickupDate != null) {
						activity.activeDialog.dismiss();
					} else {
						activity.serviceCheckTime = 0;
					}
				}
				break;
			case 5: // veh status
				// Records whether dialog 4 is showing, so that each result path below can dismiss
				// it.
				boolean dlgActive = false;
				if ((activity.activeDialog != null) && (activity.activeDialog.getDlgId() == 4))
					if (!activity.activeDialog.isHidden())
						dlgActive = true;
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						// Old cab markers are removed first, so the map shows only this response's
						// vehicles.
						activity.clearCabMarkers();
						JSONArray data = new JSONArray(rsp.getData());
						for (int i = 0, len = data.length(); i < len; ++i) {
							VehicleData vd = VehicleData.fromJson(data.getJSONObject(i));
							MapMarker marker = new MapMarker(vd.describe(), vd.getVehStatus(), vd.getLatitude(),
									vd.getLongitude(), MarkerType.CAB);
							marker.setHeading(vd.getDirection());
							marker.setSpeed(vd.getSpeed());
							marker.setVehicleType(vd.getVehicleType(), vd.getFleetId());
							activity.addMapMarker(marker, false);
							// Keeps the two smallest distances in one pass. For distances 5, 3 and
							// 4: firstCar becomes 5; then 3 moves 5 to second place and becomes
							// first; then 4 is not below 3 but is below 5, so it becomes second.
							// The result is 3 and 4.
							if (firstCar != null) {
								if (vd.getDistance() < firstCar.getDistance()) {
									// we have a new closest cab
									secondCar = firstCar;
									firstCar = vd;
								} else if (secondCar == null || vd.getDistance() < secondCar.getDistance()) {
									// no second cab yet, or a closer one
									secondCar = vd;
								}
							} else {
								firstCar = vd;
							}
						}
						if (data.length() > 0) {
							if (dlgActive)
								activity.activeDialog.dismiss();
							if (!activity.userZoomed)
								activity.fitMapToMarkers();
							// One ETA task gets both vehicles. Its own handleResponse starts the
							// task for the second vehicle.
							if (!AppUtil.isEtaDisabled()) {
								activity.etaTask = new MapServiceTask(activity, 8);
								activity.etaTask.firstCar = this.firstCar;
								activity.etaTask.secondCar = this.secondCar;
								activity.etaTask.execute((Void)null);
							}
						} else {
							// no vehicles found
							if (activity.bookingMode) {
								if (activity.initialized) {
									if (dlgActive)
										activity.activeDialog.dismiss();
									activity.bookingMode = false;
									activity.showOkDialog(R.string.dlg_title_no_cars, R.string.dlg_msg_no_cars);
								} else {
									activity.initialized = true;
									activity.serviceCheckTime = 0;
								}
							} else {
								if (dlgActive)
									activity.activeDialog.dismiss();
							}
						}
					}
				} else {
					// Even an empty response dismisses the waiting dialog, so it does not stay on
					// screen after a failed request.
					if (dlgActive)
						activity.activeDialog.dismiss();
				}
				break;
			case 6: // fleet lookup
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						ArrayList<FleetData> fleets = AppUtil.parseFleets(rsp.getData());
						if (fleets.size() > 0) {
							// update DB
							DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
							db.open();
							ArrayList<FleetData> dbFleets = db.getFleets();
							for (FleetData fd : fleets) {
								if (dbFleets.contains(fd)) {
									db.updateFleetData(fd);
								} else {
									db.addFleet(fd);
								}
							}
							db.close();
							activity.mapData.setFleetId(fleets.get(0).getFleetId());
						}
					}
				}
				break;
			case 7: // send message to driver
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						WsGenericResponse rd = WsGenericResponse.parse(rsp.getData());
						if (rd.isSuccess()) {
							activity.showOkDialog(R.string.btn_msg_to_driver, R.string.dlg_msg_message_sent);
						} else {
							activity.showOkDialog(R.string.btn_msg_to_driver, R.string.dlg_msg_message_not_sent);
						}
					} else {
						activity.showOkDialog(R.string.btn_msg_to_driver, R.string.dlg_msg_message_not_sent);
					}
				}
				break;
			case 8: // Google ETA
				if (response.length() > 0) {
					GoogleRoute route = GoogleRoute.parseData(response);
					if (route != null) {
						AppUtil.logDebug("Google route: " + route.toString());
						// Keeps the shorter duration. With a stored 600 and a new 420, the
						// estimate becomes 420; a new 700 leaves 600 in place.
						if ((activity.etaInfo != null) && (activity.etaInfo.duration > route.duration)) {
							// keep the shorter route
							activity.etaInfo = route;
						} else if (activity.etaInfo == null) {
							activity.etaInfo = route;
						}
						// During a trip the ETA text is updated. Otherwise the booking label is
						// updated.
						if (activity.trip != null)
							activity.updateEtaText();
						else
							activity.updateEtaLabel();
					}
				}
				// The follow-up task gets secondCar as its firstCar and has no secondCar of its
				// own, so the chain stops after two routes.
				if (secondCar != null) {
					// run for second veh
					activity.etaTask = new MapServiceTask(activity, 8);
					activity.etaTask.firstCar = secondCar;
					activity.etaTask.execute((Void)null);
				}
				break;
			case 9: // cancel trip
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						WsGenericResponse rd = WsGenericResponse.parse(rsp.getData());
						if (rd.isSuccess()) {
							// cancel succeeded trip over
							activity.trip.markCancelPending();
							activity.updateTripStatus(true, false);
						} else {
							// show error
							MessageDialog dlg = MessageDialog.newInstance(12, false);
							dlg.setMessageText(rd.getErrorMessage());
							dlg.setTitleText("Cancel Failed");
							dlg.show(activity.getFragmentManager(), "dlg_cancel_failed");
						}
					}
				}
				break;
			case 10: // location lookup
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						LocationInfo loc = LocationInfo.parseLocInfo(new JSONObject(rsp.getData()));
						// An empty location id means the lookup found nothing. A match is used
						// right away, and true is passed to finishMapAddress.
						if (loc.getLocationId().length() == 0) {
							activity.showOkDialog(R.string.dlg_title_loc_lookup, R.string.dlg_msg_loc_not_found);
						} else {
							Address addr = new Address(Locale.US);
							addr.setAddressLine(0, loc.getAddress());
							addr.setAddressLine(1, loc.getCity() + ", " + loc.getState() + " " + loc.getZip());
							addr.setPostalCode(loc.getZip());
							addr.setLatitude(loc.getLatitude());
							addr.setLongitude(loc.getLongitude());
							activity.selectedAddress = addr;
							activity.finishMapAddress(true);
						}
					}
				}
				break;
			case 11: // request phone call
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						WsGenericResponse rd = WsGenericResponse.parse(rsp.getData());
						if (rd.isSuccess()) {
							// call succeeded
							activity.showOkDialog(R.string.dlg_title_call_driver, R.string.dlg_msg_call_driver_success);
						} else {
							// show error
							MessageDialog dlg = MessageDialog.newInstance(15, false);
							dlg.setMessageText(rd.getErrorMessage());
							dlg.setTitleText("Request Failed");
							dlg.show(activity.getFragmentManager(), "dlg_call_failed");
						}
					}
				}
				break;
			case 12: // driver picture
				if (response.length() > 0) {
					WebResponse rsp = WebResponse.parse(response);
					if (rsp.getStatus() == 200) {
						WsGenericResponse rd = WsGenericResponse.parse(rsp.getData());
						if (rd.isSuccess()) {
							// On success, an empty message is stored as "N/A". A non-empty message
							// is the picture URL, so pictureLookupTime is set to 0 and the image
							// download starts. In both cases the trip is saved to the database.
							if (rd.getErrorMessage().length() == 0) {
								activity.trip.setDriverPicture("N/A");
							} else {
								// we have a picture
								activity.trip.setDriverPicture(rd.getErrorMessage());
								activity.pictureLookupTime = 0;
								ImageDownloadTask task = new ImageDownloadTask(activity);
								task.url = activity.trip.getDriverPicture();
								task.execute((Void)null);
							}
							DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
							db.open();
							db.updateTripInfo(activity.trip);
							db.close();
						}
					}
				}
				break;
			}
		} catch (Exception ex) {
			AppUtil.logException(ex, "MapActivity.WebServiceTask.onPostExecute");
		}
	}
	
	/**
	 * Runs on the worker thread and only calls runRequest.
	 */
	@Override
	protected String doInBackground(Void... params) {
		return runRequest(params);
	}
	
	/**
	 * Runs on the UI thread after doInBackground and passes its result to handleResponse.
	 */
	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}
	
	@Override
    protected void onPreExecute() {
		switch (requestType) {
		case 7:
			progressDialog = ProgressDialogFragment.newInstance(9, false);
			progressDialog.setMessage("Sending message to driver...");
			break;
		case 9:
			progressDialog = ProgressDialogFragment.newInstance(9, false);
			progressDialog.setMessage("Canceling ride...");
			break;
		case 10:
			progressDialog = ProgressDialogFragment.newInstance(9, false);
			progressDialog.setMessage("Looking up location...");
			break;
		case 11:
			progressDialog = ProgressDialogFragment.newInstance(9, false);
			progressDialog.setMessage("Requesting phone call with driver...");
			break;
		default:
			break;
		}
		if (progressDialog != null) {
			progressDialog.setCancelable(false);
			progressDialog.show(activity.getFragmentManager(), "dlg_progress");
		}
    }
}
