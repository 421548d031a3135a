/*
 * Registers an account on a background thread by sending the username, password and the profile
 * phone digits to up to three servers in turn, then saves the account locally and reports the
 * outcome in dialogs. onPreExecute shows a progress dialog, doInBackground runs tryServers, and
 * onPostExecute passes the chosen host to handleResult. The added and message fields carry the
 * outcome from the worker thread to the result step.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.WsGenericResponse;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;

class AddAccountTask extends AsyncTask {
   private ProgressDialogFragment progressDialog;
   /**
    * Set only when a server reports success; tryServers reads it to stop trying, and handleResult
    * reads it to pick the outcome.
    */
   private boolean added;
   private String userId;
   /**
    * Last error text from a server response, or null if no server answered with status 200; on
    * success it becomes the account name.
    */
   private String message;
   /**
    * Package-visible; they start empty and are sent to verifyAccount exactly as they are, so any
    * values must be assigned before the task is executed.
    */
   String username;
   String password;

   final AccountActivity activity;

   public AddAccountTask(AccountActivity activity) {
      super();
      progressDialog = null;
      username = "";
      password = "";
      this.activity = activity;
      // userId is read from the activity's profile at construction, so activity.userInfo must
      // already be loaded.
      userId = AppUtil.digitsOnly(activity.userInfo.getPhone());
      added = false;
      message = null;
   }

   /**
    * A message containing "active" or "match" counts as a definite rejection, so no further server
    * is tried; a null message is never a conflict.
    */
   private boolean isAccountConflict() {
      boolean retval = false;
      if(message != null) {
         retval = message.contains("active") || message.contains("match");
      }

      return retval;
   }

   private void tryAddAccount(String baseUrl) {
      try {
         // Any exception, including a parse failure, is logged and leaves added and message as
         // they were, so the caller moves on to the next host.
         String response = WSHelper.getInstance().verifyAccount(username, password, userId, baseUrl);
         if(response.length() > 0) {
            WebResponse wr = WebResponse.parse(response);
            if(wr.getStatus() == 200) {
               WsGenericResponse wsResp = WsGenericResponse.parse(wr.getData());
               if(wsResp.isSuccess()) {
                  added = true;
               }

               // message is taken even on success, because handleResult stores it as the account
               // name.
               message = wsResp.getErrorMessage();
            }
         }
      } catch(Exception e) {
         AppUtil.logException(e, "AccountActivity.WebServiceTask.addAccount");
      }

   }

   // Tries each server in turn until the account is added or rejected.
   protected String tryServers(Void ... params) {
      // App flags set the order of the three hosts; the domain-first flag is checked before the
      // terms-of-service flag.
      String[] hosts = null;
      if(AppUtil.useDomainServerFirst()) {
         hosts = new String[]{"services.fleet.example", "203.0.113.10", "203.0.113.20"};
      } else if(AppUtil.hasTermsOfService()) {
         hosts = new String[]{"203.0.113.20", "203.0.113.10", "services.fleet.example"};
      } else {
         hosts = new String[]{"203.0.113.10", "services.fleet.example", "203.0.113.20"};
      }

      String host = hosts[0];
      tryAddAccount(host);
      if(this.isCancelled()) {
         host = null;
      } else if(!added) {
         if(isAccountConflict()) {
            host = null;
         } else {
            host = hosts[1];
            tryAddAccount(host);
            if(this.isCancelled()) {
               host = null;
            } else if(!added) {
               if(isAccountConflict()) {
                  host = null;
               } else {
                  host = hosts[2];
                  tryAddAccount(host);
               }
            }
         }
      }

      // The result is the host that accepted the account, or null after cancellation or a
      // conflict; when all three fail without a conflict it is hosts[2]. Example: the first host
      // throws and the second succeeds, so hosts[1] is returned.
      return host;
   }

   /**
    * Runs on the UI thread after the background step; progressDialog was created in onPreExecute.
    */
   protected void handleResult(String host) {
      if(added) {
         // The new account replaces activity.account and is written to the local database, which
         // is opened and closed around the single insert.
         activity.account = new AccountInfo();
         activity.account.chargeNumber = username;
         activity.account.accountName = message;
         activity.account.phoneNumber = userId;
         // The host that accepted the account decides the stored site code.
         activity.account.site = AccountInfo.companyCodeForHost(host);
         DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
         db.open();
         db.addAccount(activity.account);
         db.close();
         progressDialog.setMessageText("Account Added");
         progressDialog.showCheckmark();
         // The progress dialog shows a checkmark and closes itself 2000 ms later.
         progressDialog.dismissAfterDelay(2000L);
      } else {
         progressDialog.dismiss();
         if(message == null) {
            // A null message means no server returned status 200, so a generic communication error
            // is shown instead.
            message = "There was a problem communicating with the web server, please try again later.";
         }

         MessageDialog dialog = MessageDialog.newInstance(2, false);
         dialog.setMessageText(message);
         dialog.setTitleText("Add Account Failed");
         dialog.show(activity.getFragmentManager(), "dlg_add_failed");
      }

   }

   @Override
   protected Object doInBackground(Object ... params) {
      // Runs off the UI thread; every network call happens here.
      return this.tryServers();
   }

   @Override
   protected void onPostExecute(Object result) {
      this.handleResult((String)result);
   }

   @Override
   protected void onPreExecute() {
      // Runs on the UI thread before doInBackground, so the progress dialog exists before
      // handleResult uses it.
      this.progressDialog = ProgressDialogFragment.newInstance(1, false);
      this.progressDialog.setMessage("Adding Account...");
      this.progressDialog.show(activity.getFragmentManager(), "dlg_progress_add");
   }
}
