/*
 * Receives address-lookup results posted to the map screen's handler and decides the next step:
 * take the single match, show a chooser, or start another MapServiceTask search. The activity is
 * held through a weak reference, and every message is ignored once the activity's searchCanceled
 * flag is set. Message 1 falls back to MapServiceTask mode 3 when nothing is found, and message 2
 * falls back to mode 1.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.Handler;
import android.os.Message;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.SearchResults;

import java.lang.ref.WeakReference;

class MapCallbackHandler extends Handler {

    /**
     * Weak, so a queued message does not keep the activity alive; once it has been collected, get
     * returns null and the resulting exception is only logged.
     */
    private final WeakReference activityRef;

    MapCallbackHandler(MapActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            MapActivity activity = ((MapActivity) activityRef.get());

            if (!activity.searchCanceled) {
                switch (msg.what) {
                    case 1:
                        // Use the results if any were found
                        activity.geoAddressList = (SearchResults) msg.obj;
                        // One result is used directly without a chooser, and two or more open the
                        // chooser; the active dialog is dismissed in both cases.
                        if (activity.geoAddressList != null && activity.geoAddressList.getCount() > 0) {
                            activity.activeDialog.dismiss();
                            if (activity.geoAddressList.getCount() == 1) {
                                activity.selectedAddress = activity.geoAddressList.getAddresses().get(0);
                                activity.finishMapAddress(false);
                                break;
                            }
                            activity.showChooseAddressDialog();
                            break;
                        } else {
                            // An empty results object replaces null, so geoAddressList is never
                            // null while the next search runs.
                            if (activity.geoAddressList == null) {
                                activity.geoAddressList = new SearchResults();
                            }

                            // Nothing found, so run the search task
                            activity.backgroundTask = new MapServiceTask(activity, 3);
                            activity.backgroundTask.execute((Void) null);
                        }
                        break;

                    case 2:
                        activity.geoAddressList = (SearchResults) msg.obj;
                        // Stripped or empty results start the address search, and the active
                        // dialog stays open for that task.
                        if (activity.geoAddressList.isStripped() || activity.geoAddressList.getCount() == 0) {
                            // Nothing usable was found, so run the address search task
                            activity.backgroundTask = new MapServiceTask(activity, 1);
                            activity.backgroundTask.execute((Void) null);
                            break;
                        }

                        if (activity.geoAddressList.isFiltered()) {
                            activity.activeDialog.dismiss();
                            activity.showChooseAddressDialog();
                            break;
                        }

                        activity.activeDialog.dismiss();
                        // The first address is taken only when hasSingleMatch accepts the results
                        // for the typed addressText.
                        if (activity.geoAddressList.hasSingleMatch(activity.addressText)) {
                            activity.selectedAddress = activity.geoAddressList.getAddresses()
                                    .get(0);
                            activity.finishMapAddress(false);
                        } else {
                            if (activity.geoAddressList.getCount() == 0) {
                                activity.showOkDialog(R.string.dlg_title_addr_lookup, R.string
                                        .dlg_msg_search_failed);
                            } else {
                                activity.showChooseAddressDialog();
                            }
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "MapActivity.CallbackHandler.handleMessage");
        }
    }
}
