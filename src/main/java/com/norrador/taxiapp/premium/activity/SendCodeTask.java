/*
 * Asks the web service to send a verification code to the activity's mobileNumber, then on the UI
 * thread shows a "Code Sent" checkmark or an error dialog. requestSendCode returns the raw reply,
 * which is empty when the call fails or taskType isn't 1. handleSendCodeResult tells apart an
 * empty reply, a non-200 status and a generic response whose success flag is false. The activity's
 * progressDialog closes on every outcome: after 1500 ms on success and at once otherwise.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.data.WsGenericResponse;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;

class SendCodeTask extends AsyncTask {
	
	final ProfileActivity activity;
	private final int taskType;

	public SendCodeTask(ProfileActivity activity, int taskType) {
		
		this.activity = activity;		
		this.taskType = taskType;
		
	}
	
	/**
	 * Exceptions are logged and leave resp empty, so the UI step reports a connection error.
	 */
	protected String requestSendCode(Void... params) {
		
		String resp = "";
		
		try {
		
			WSHelper ws = WSHelper.getInstance();
			
			if (taskType == 1)
				resp = ws.sendVerifyCode(activity.mobileNumber);
				
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "ProfileActivty.WebServiceTask.doInBackground");
		}
		
		return resp;
		
	}
	
	protected void handleSendCodeResult(final String resp) {
		
		try {
			
			if (taskType == 1) {
				
				String errorText = "";
				boolean showError = false;
				
				if (resp.length() > 0) {
					
					WebResponse response = WebResponse.parse(resp);
					if (response.getStatus() == 200) {
						
						// Only the success flag of the generic response is used; on failure a
						// fixed message is shown, not any server text.
						WsGenericResponse wsResp = WsGenericResponse.parse(response.getData());						
						if (wsResp.isSuccess()) {
							
							activity.progressDialog.setMessageText("Code Sent");
							activity.progressDialog.showCheckmark();
							activity.progressDialog.dismissAfterDelay(1500L);
							
						}
						else {
							
							showError = true;
							errorText = "Failed to send code. Please try again later.";
							
						}						
						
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
				
				if (showError) {
					
					activity.progressDialog.dismiss();
					
					MessageDialog dlg = MessageDialog.newInstance(5, false);
					dlg.setMessageText(errorText);
					dlg.setTitleText("Send Code");
					dlg.show(activity.getFragmentManager(), "dlg_send_failed");
					
				}				
				
			}
			
		}
		catch (Exception ex) {
			AppUtil.logException(ex, "ProfileActivty.WebServiceTask.onPostExecute");
		}
		
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		return requestSendCode();
	}
	
	@Override
	protected void onPostExecute(final Object result) {
		handleSendCodeResult((String) result);
	}		

}
