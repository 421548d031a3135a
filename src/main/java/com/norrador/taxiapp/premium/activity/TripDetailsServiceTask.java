/*
 * Runs one of three calls against the trip's own server, chosen by taskType: 1 fetches trip
 * status, 2 fetches fleet info, and 3 cancels the trip. callService returns the raw reply on the
 * background thread. handleServiceResult acts on it only when it is non-empty with status 200,
 * updating the activity's trip, fleet or view. Only a cancel gets a progress dialog, created in
 * onPreExecute and dismissed first in handleServiceResult. Empty or non-200 replies are dropped
 * silently, and exceptions are only logged.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.TripStatusData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.data.WsGenericResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialogFragment;

import java.util.ArrayList;

class TripDetailsServiceTask extends AsyncTask {
	
	final TripDetailsActivity activity;
	private final int taskType;
	
	/**
	 * Set only for taskType 3 and null otherwise, which handleServiceResult checks before
	 * dismissing.
	 */
	private MessageDialogFragment progressDialog;
	
	public TripDetailsServiceTask(TripDetailsActivity activity, int taskType) {
		
		this.activity = activity;
		this.taskType = taskType;
		this.progressDialog = null;
		
	}
	
	protected String callService(Void... params) {
		
		String resp = "";
		
		try {
		
			WSHelper ws = WSHelper.getInstance();
			
			switch (taskType) {
			
				case 1:
					resp = ws.getTripStatus(activity.trip.getTripNumber(), activity.trip.getServerIp());
					break;
					
				case 2:
					// Clearing fleet first means it is null during the request and stays null
					// unless a non-empty fleet list comes back.
					activity.fleet = null;
					resp = ws.getFleetInfo(activity.trip.getFleetId(), activity.trip.getServerIp());
					break;
					
				case 3:
					resp = ws.cancelTrip(activity.trip.getTripNumber(), activity.trip.getServerIp());
					break;
			}
				
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "TripDetailsActivity.WebServiceTask.doInBackground");
		}
		
		return resp;
		
	}
	
	protected void handleServiceResult(final String resp) {
		
		try {
			
			if (progressDialog != null)
				progressDialog.dismiss();
						
			if (resp.length() > 0) {
				
				WebResponse response = WebResponse.parse(resp);
				if (response.getStatus() == 200) {
					
					switch (taskType) {
						
						case 1:
	    					
	    					TripStatusData statusData = TripStatusData.parse(response.getData());
	    					activity.trip.updateFrom(statusData);
	    					
	    					// A canceled trip with a positive replacement trip number is copied to
	    					// the new trip; otherwise the details are redrawn.
	    					if (activity.trip.isCanceled() && statusData.getNewTripNumber() > 0)
	    						activity.copyToNewTrip(statusData.getNewTripNumber());
	    					else
	    						activity.updateDetails(true);
	    					
							break;
							
						case 2:
							
							ArrayList<FleetData> fleetList = AppUtil.parseFleets(response.getData());
							if (fleetList.size() > 0) {
								
								DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
								db.open();
								
								// Each returned fleet is updated if the stored list contains it,
								// by FleetData equality, and added otherwise; the first returned
								// fleet becomes the activity's fleet.
								ArrayList<FleetData> currFleetList = db.getFleets();
								for (FleetData fd : fleetList) {
									if (currFleetList.contains(fd))
										db.updateFleetData(fd);
									else
										db.addFleet(fd);
								}
								
								db.close();
								
								activity.fleet = fleetList.get(0);
								
							}
							
							break;
							
						case 3:
							
							WsGenericResponse cancelResp = WsGenericResponse.parse(response.getData());
							// A successful cancel marks the trip cancel-pending and redraws the
							// view; a refused one shows the server's error text.
							if (cancelResp.isSuccess()) {
								
								activity.trip.markCancelPending();
								
								activity.updateDetails(true);

							}
							else {
								
								MessageDialog dlg = MessageDialog.newInstance(5, false);	
								dlg.setMessageText(cancelResp.getErrorMessage());
	    						dlg.setTitleText("Cancel Failed");
	    						dlg.show(activity.getFragmentManager(), "dlg_cancel_failed");									
	        					
							}
							
							break;
												
					}
											
				}

			}
			
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "TripDetailsActivity.WebServiceTask.onPostExecute");
		}
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return callService();
	}
	
	@Override
	protected void onPostExecute(final Object result) {
		handleServiceResult((String) result);
	}
	
	@Override
	protected void onPreExecute() {
		
		// Only the cancel call gets a progress dialog, and it is non-cancelable, so the user can't
		// dismiss it while the request runs.
		if (taskType == 3) {
			progressDialog = MessageDialogFragment.newInstance(4);
			progressDialog.setMessageText("Canceling ride...");
			progressDialog.setCancelable(false);
			progressDialog.show(activity.getFragmentManager(), "dlg_progress_cancel");
		}
		
	}	

}
