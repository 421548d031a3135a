/*
 * Fetches fleet information for the activity's fleetId from its serverIp in the background, then
 * stores each returned fleet in the local database and shows the first one. A message dialog is
 * shown in onPreExecute and dismissed when the result arrives, whatever the outcome.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialogFragment;

import java.util.ArrayList;

class FleetInfoTask extends AsyncTask<Void, Void, String> {

    final FleetInfoActivity activity;

    private MessageDialogFragment dialog = null;

    public FleetInfoTask(FleetInfoActivity act) {
        super();
        activity = act;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays empty on any exception, which onPostExecute treats as no data, leaving the view
        // unchanged.
        String resp = "";

        try {
            WSHelper svc = WSHelper.getInstance();

            resp = svc.getFleetInfo(activity.fleetId, activity.serverIp);
        } catch (Exception ex) {
            AppUtil.logException(ex, "FleetInfoActivity.WebServiceTask.doInBackground");
        }

        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Null if newInstance threw in onPreExecute.
            if (dialog != null) {
                dialog.dismiss();
            }

            if (result.length() > 0) {
                WebResponse resp = WebResponse.parse(result);

                if (resp.getStatus() == 200) {
                    ArrayList<FleetData> fleets = AppUtil.parseFleets(resp.getData());
                    if (fleets.size() > 0) {

                        DBAdapter adapter = DBAdapter.getInstance(activity.getApplicationContext());
                        adapter.open();

                        // A fleet is inserted only when contains finds no equal entry among the
                        // stored ones; otherwise the stored row is updated, so whether a fleet
                        // counts as existing depends on FleetData equality.
                        ArrayList<FleetData> existing = adapter.getFleets();
                        for (FleetData f : fleets) {
                            if (existing.contains(f)) {
                                adapter.updateFleetData(f);
                            } else {
                                adapter.addFleet(f);
                            }
                        }

                        adapter.close();

                        // Only the first fleet of the response is shown, even when several were
                        // saved.
                        activity.fleet = fleets.get(0);
                        activity.updateView();
                    }
                }
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "FleetInfoActivity.WebServiceTask.onPostExecute");
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            dialog = MessageDialogFragment.newInstance(1);
            dialog.setMessageText("Getting fleet information...");
            dialog.show(activity.getFragmentManager(), "dlg_progress");
        } catch (Exception ex) {
            AppUtil.logException(ex, "FleetInfoActivity.WebServiceTask.onPreExecute");
        }
    }
}
