/*
 * Runs a card add (action 1) or a card delete (action 2) against the web service off the UI thread
 * and applies the result to the CreditCardActivity it was built with. onPreExecute shows a
 * progress dialog stored in activity.dialog, and doInBackground calls WSHelper and returns an
 * HttpsResponse. onPostExecute then either saves the card locally or shows an error dialog. Adding
 * takes two remote steps, creating a customer and then updating it, and a failed second step
 * deletes the customer again and turns the response into a failure. The task reads and writes the
 * activity's registration, userInfo, card and dialog fields directly.
 */
package com.norrador.taxiapp.premium.activity;

import android.os.AsyncTask;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.HttpsResponse;
import com.norrador.taxiapp.premium.data.WebResponse;
import com.norrador.taxiapp.premium.data.WsGenericResponse;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.WSHelper;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;

class CreditCardTask extends AsyncTask<Void, Void, HttpsResponse> {

    final CreditCardActivity activity;
    /**
     * 1 adds a card and 2 deletes one; any other value calls no web method and shows no progress
     * dialog.
     */
    private final int action;

    public CreditCardTask(CreditCardActivity act, int action) {
        super();
        activity = act;
        this.action = action;
    }

    @Override
    protected HttpsResponse doInBackground(Void... params) {
        // Starting from a fresh response keeps resp non-null in the catch block and in
        // onPostExecute, even when a web call throws.
        HttpsResponse resp = new HttpsResponse();
        try {
            WSHelper svc = WSHelper.getInstance();

            switch (action) {
                // Call the appropriate web method to add the credit card
                case 1:
                    // Copies the stored user's name, phone and email into the registration before
                    // the customer is created with it.
                    activity.registration.setFirstName(activity.userInfo.getFirstName());
                    activity.registration.setLastName(activity.userInfo.getLastName());
                    activity.registration.setPhone(activity.userInfo.getPhone());
                    activity.registration.setEmail(activity.userInfo.getEmail());

                    resp = svc.addCustomer(activity.registration, activity.getApplicationContext());
                    if (resp.isSuccess()) {
                        // The update is keyed by the customer id returned from addCustomer and
                        // answers with a raw string rather than a parsed HttpsResponse.
                        String uResp = svc.updateCustomer(activity.registration, resp.getCustomerId());
                        // hasError stays true unless every check passes; an empty reply or a
                        // status other than 200 also counts as failure but leaves errMsg empty, so
                        // the generic message is used.
                        boolean hasError = true;
                        String errMsg = "";

                        if (uResp.length() > 0) {
                            WebResponse webResp = WebResponse.parse(uResp);
                            if (webResp.getStatus() == 200) {
                                WsGenericResponse genResp = WsGenericResponse.parse(webResp.getData());
                                if (genResp.isSuccess()) {
                                    hasError = false;
                                } else {
                                    errMsg = genResp.getErrorMessage();
                                }
                            }
                        }

                        if (hasError) {
                            // Remove the created customer and notify the user of the failure
                            svc.deleteCustomer(resp.getCustomerId(), activity.getApplicationContext());
                            // Marking resp as failed makes onPostExecute show the error dialog
                            // instead of saving the card.
                            resp.setSuccess(false);
                            if (errMsg.length() == 0) {
                                resp.setErrorMsg("An error occurred during the add card process. Please try again later.");
                            } else {
                                resp.setErrorMsg(errMsg);
                            }
                        }
                    }
                    break;

                // Delete the credit card
                case 2:
                    // The stored cardId serves as the customer id here, matching onPostExecute,
                    // which sets cardId from getCustomerId for a new card.
                    resp = svc.deleteCustomer(activity.card.cardId, activity.getApplicationContext());
                    break;
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "CreditCardActivty.WebServiceTask.doInBackground");
            // Rollback is only needed for an add whose customer was already created; if the
            // exception came before a successful addCustomer, resp is returned unchanged.
            if (action == 1 && resp.isSuccess()) {
                // The customer was added: remove it again and notify the user of the failure
                WSHelper.getInstance().deleteCustomer(resp.getCustomerId(), activity.getApplicationContext());
                resp.setSuccess(false);
                resp.setErrorMsg("An error occurred during the add card process. Please try again later.");
            }
        }

        return resp;
    }

    @Override
    protected void onPostExecute(HttpsResponse resp) {
        try {
            if (resp.isSuccess()) {
                // For add, save the credit card to the database
                switch (action) {
                    case 1:
                        // Save the new credit card information
                        if (activity.card == null) {
                            activity.card = new DBCCInfo();
                            activity.card.cardId = resp.getCustomerId();
                        }
                        activity.card.nameOnCard = activity.registration.getCardName();
                        activity.card.lastFour = resp.getCardNbr();
                        // Keeps at most the last five characters: a 16-character number gives
                        // substring(11), which is its final five characters, while a number of
                        // five or fewer is kept whole.
                        if (activity.card.lastFour.length() > 5) {
                            activity.card.lastFour = activity.card.lastFour.substring(activity.card.lastFour.length() - 5);
                        }
                        activity.card.cardBrand = resp.getCardType();
                        activity.card.expiry = activity.registration.getCardExpiry();
                        activity.card.displayName = activity.nicknameInput.getText().toString().trim();

                        // When the default box is checked, populateFields is given the card and
                        // userInfo is written after the card in the same database session.
                        boolean linkToPhone = false;
                        if (activity.defaultCardCheck.isChecked()) {
                            activity.populateFields(activity.card);
                            linkToPhone = true;
                        }

                        // Both writes share one open and close of the DBAdapter instance.
                        DBAdapter db = DBAdapter.getInstance(activity.getApplicationContext());
                        db.open();
                        db.addCard(activity.card);
                        if (linkToPhone) {
                            db.saveUserInfo(activity.userInfo);
                        }
                        db.close();

                        // Show popup that the card has been saved
                        activity.showSavedDialog();
                        break;

                    case 2:
                        // On a successful delete the progress dialog is reused to show a checkmark
                        // and is dismissed after a delay of 2000 rather than at once.
                        activity.dialog.setMessageText("Deleted");
                        activity.dialog.showCheckmark();
                        activity.dialog.dismissAfterDelay(2000);

                        // Process the deletion locally
                        activity.finishDeleteCard();
                        break;
                }
            } else {

                // The progress dialog is dismissed and cleared only on failure, so the error
                // dialog below takes its place.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                    activity.dialog = null;
                }

                // Handle the failed credit card request
                switch (action) {
                    // Adding the credit card failed
                    case 1:
                        // For an add, the text comes from the addCustomer failure or from the
                        // messages set in doInBackground.
                        MessageDialog dlgError = MessageDialog.newInstance(3, false);
                        dlgError.setMessageText(resp.getErrorMsg());
                        dlgError.setTitleText("Save Card");
                        dlgError.show(activity.getFragmentManager(), "dlg_save_failed");
                        break;

                    // Deleting the credit card failed
                    case 2:
                        // The yes and no labels let the user choose between removing the card from
                        // the phone anyway and trying the delete again.
                        MessageDialog dlgContinue = MessageDialog.newInstance(5, true);
                        dlgContinue.setMessageText("Failed to delete the credit card from processing server. Do you wish to continue and delete the card from your phone? Click NO if you would like to try deleting again.");
                        dlgContinue.setTitleText("Delete Card");
                        dlgContinue.setOkButtonId(R.string.btn_yes);
                        dlgContinue.setCancelButtonId(R.string.btn_no);
                        dlgContinue.show(activity.getFragmentManager(), "dlg_continue_delete");
                        break;
                }
            }
        } catch (Exception ex) {
            AppUtil.logException(ex, "CreditCardActivty.WebServiceTask.doInBackground");
        }
    }

    @Override
    protected void onPreExecute() {
        switch (action) {
            // Show progress for adding the credit card
            case 1:
                // Each action gets its own dialog id and tag; activity.dialog is set here so
                // onPostExecute can reuse or dismiss it.
                activity.dialog = ProgressDialogFragment.newInstance(1, false);
                activity.dialog.setMessage("Saving Credit Card...");
                // Not cancelable, so the progress stays on screen while the web call runs.
                activity.dialog.setCancelable(false);
                activity.dialog.show(activity.getFragmentManager(), "dlg_progress_save_card");
                break;

            // Show progress for deleting the credit card
            case 2:
                activity.dialog = ProgressDialogFragment.newInstance(2, false);
                activity.dialog.setMessage("Deleting Card...");
                activity.dialog.setCancelable(false);
                activity.dialog.show(activity.getFragmentManager(), "dlg_progress_delete_card");
                break;
        }
    }
}
