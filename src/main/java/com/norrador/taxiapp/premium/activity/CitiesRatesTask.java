/*
 * Fetches either the serviced cities list (mode 1) or the pricing matrix (mode 2) in the
 * background while a progress dialog is shown, then hands the parsed data back to the MenuActivity
 * that started it. loadData runs on the worker thread and handleResponse on the UI thread. Pricing
 * results are added to the static MenuActivity.pricingMatrix, which is shared by every menu
 * screen.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.PricingData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialogFragment;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

class CitiesRatesTask extends AsyncTask {
   final MenuActivity activity;
   private final int mode;
   /**
    * Progress dialog with id 101; MenuActivity.onDialogResult uses that id to cancel this task.
    */
   private MessageDialogFragment dialog;

   public CitiesRatesTask(MenuActivity activity, int mode) {
      super();
      this.activity = activity;
      this.mode = mode;
   }

   protected String loadData(Void ... params) {
      // Any mode other than 1 or 2, or a request that throws, yields an empty string.
      String response = "";

      try {
         WSHelper wsh = WSHelper.getInstance();
         if(mode == 1) {
            response = wsh.getServicedCities();
         } else if(mode == 2) {
            response = wsh.getPricingMatrix("R,P,K,Y,B", "203.0.113.20");
         }
      } catch(Exception e) {
         AppUtil.logException(e, "MainNew.WebServiceTask.doInBackground");
      }

      return response;
   }

   protected void handleResponse(String response) {
      try {
         // The dialog is dismissed first so it closes on every outcome, including parse errors.
         this.dialog.dismiss();
         if(this.mode == 1) {
            if(response.length() > 0) {
               WebResponse wr = WebResponse.parse(response);
               if(wr.getStatus() == 200) {
                  // The data is a JSON array of strings, so ["A","B"] becomes a two-item list in
                  // the same order.
                  JSONArray array = new JSONArray(wr.getData());
                  ArrayList cities = new ArrayList();

                  for(int i = 0; i < array.length(); ++i) {
                     cities.add(array.getString(i));
                  }

                  this.activity.showCitiesDialog(cities);
                  return;
               }
            }
         } else if(this.mode == 2) {
            WebResponse wr = WebResponse.parse(response);
            if(wr.getStatus() == 200) {
               JSONArray array = new JSONArray(wr.getData());
               // The list is created once and kept; each successful load appends its entries to
               // it.
               if(MenuActivity.pricingMatrix == null) {
                  MenuActivity.pricingMatrix = new ArrayList();
               }

               for(int i = 0; i < array.length(); ++i) {
                  PricingData pd = PricingData.fromJson(array.getJSONObject(i));
                  MenuActivity.pricingMatrix.add(pd);
               }

               // An app flag decides whether the list is sorted by PricingData's natural order or
               // simply has its order reversed.
               if(AppUtil.sortPricingData()) {
                  Collections.sort(MenuActivity.pricingMatrix);
               } else {
                  Collections.reverse(MenuActivity.pricingMatrix);
               }

               this.activity.showPricingMatrix();
            }
         }
      } catch(Exception e) {
         AppUtil.logException(e, "MainNew.WebServiceTask.onPostExecute");
      }

   }

   @Override
   protected Object doInBackground(Object ... params) {
      return this.loadData();
   }

   @Override
   protected void onCancelled() {
      super.onCancelled();
   }

   @Override
   protected void onPostExecute(Object result) {
      this.handleResponse((String)result);
   }

   @Override
   protected void onPreExecute() {
      // Dialog id 101 ties button results back to MenuActivity.onDialogResult, which cancels the
      // loader.
      this.dialog = MessageDialogFragment.newInstance(101);
      switch(this.mode) {
      case 1:
         this.dialog.setMessageText("Getting serviced cities list...");
         break;
      case 2:
         this.dialog.setMessageText("Getting rate information...");
         break;
      default:
         this.dialog.setMessageText("");
      }

      this.dialog.show(this.activity.getFragmentManager(), "dlg_progress");
   }
}
