/*
 * Manages one payment card. With no card extra in the Intent, it collects new card details, checks
 * them in validateCardInput and saves them through a CreditCardTask in mode 1. With a card extra,
 * it shows the stored details and lets the user change the nickname, make the card the default, or
 * delete it. Deletion takes two steps: dialog 4 confirms and starts a CreditCardTask in mode 2,
 * then a positive result on dialog 5 removes the local record and re-picks the default in
 * finishDeleteCard. The default card lives in userInfo, whose customer id holds that card's
 * cardId.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.RegistrationData;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class CreditCardActivity extends MenuActivity
{
    /**
     * Root view whose window token hideKeyboard uses; set in onCreate.
     */
    private View parentLayout;
    /**
     * Card from the Intent; null selects new-card mode, non-null selects view and edit mode.
     */
    protected DBCCInfo card;
    /**
     * Holds the checked new-card values; created at the end of onCreate, and filled by
     * validateCardInput.
     */
    protected RegistrationData registration;
    /**
     * Progress fragment reused by showSavedDialog; null until the first save.
     */
    protected ProgressDialogFragment dialog;
    /**
     * Default-card checkbox; it is disabled when the card already is the default.
     */
    protected CheckBox defaultCardCheck;
    protected EditText nicknameInput;
    /**
     * Last task started; mode 1 is the save and mode 2 is the delete.
     */
    private CreditCardTask saveTask;

    /**
     * The inputs below are looked up only in new-card mode.
     */
    private EditText cardNbrInput;
    private EditText expDateInput;
    private EditText cvvInput;
    private EditText zipInput;
    private EditText nameOnCardInput;

    private void deleteCard()
    {
        try
        {
            // Mode 2 asks for the delete; the local record is removed only later, when dialog 5
            // reports a positive result.
            saveTask = new CreditCardTask(this, 2);
            saveTask.execute((Void) null);
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCardActivity.doDelete");
        }
    }

    private void saveCard()
    {
        try
        {
            // Runs only after validateCardInput has returned true and filled registration.
            saveTask = new CreditCardTask(this, 1);
            saveTask.execute((Void) null);
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCardActivity.doSave");
        }
    }

    private void hideKeyboard()
    {
        try
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCardActivity.hideKeyboard");
        }
    }

    private void setDefaultCard()
    {
        try
        {
            DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
            db.open();
            // The box is disabled when the card is already the default, so only a non-default card
            // the user has ticked becomes the new default, and userInfo is then saved.
            if (defaultCardCheck.isEnabled() && defaultCardCheck.isChecked())
            {
                populateFields(card);
                db.saveUserInfo(userInfo);
            }
            // The nickname is written in every case, whether or not the default changed.
            card.displayName = nicknameInput.getText().toString().trim();
            db.updateCardInfo(card);
            db.close();
            showSavedDialog();
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCard.setDefault");
        }
    }

    private boolean validateCardInput()
    {
        String expiry;
        String cardName = nameOnCardInput.getText().toString().trim();
        // Only the name is trimmed; the other values reach the setters exactly as typed.
        String cardNbr = cardNbrInput.getText().toString();
        String expDate = expDateInput.getText().toString();
        String zipCode = zipInput.getText().toString();
        String cvv = cvvInput.getText().toString();
        boolean result = false;

        // Each value goes through a RegistrationData setter and is checked as read back from its
        // getter, so the tests apply to the stored form. Fields are checked in a fixed order, and
        // only the first failure shows a dialog.
        registration.setCardName(cardName);
        if (registration.getCardName().length() == 0)
        {
            showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_missing_cc_name);
        }
        else
        {
            registration.setCardNumber(cardNbr);
            if (registration.getCardNumber().length() == 0)
            {
                showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_missing_cc_nbr);
            }
            else
            {
                registration.setCardExpiry(expDate);
                if (registration.getCardExpiry().length() == 0)
                {
                    showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_missing_cc_exp_date);
                }
                else
                {
                    registration.setZipCode(zipCode);
                    if (registration.getZipCode().length() == 0)
                    {
                        showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_missing_zip_code);
                    }
                    else
                    {
                        registration.setCardCvv(cvv);
                        expiry = registration.getCardExpiry();
                        // Expiry must look like MM/YY with the slash at index 2; "7/25" has it at
                        // index 1 and is rejected here.
                        if (expiry.indexOf('/') != 2)
                        {
                            showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_bad_cc_exp_date);
                        }
                        else
                        { // Check EXP date
                            int expMonth;
                            int expYear;
                            try 
                            {
                                expMonth = Integer.parseInt(expiry.substring(0, 2));
                                // The year is everything after the slash, so "08/27" gives month 8
                                // and year 27; a non-numeric part such as "ab/27" lands in the
                                // catch below.
                                expYear = Integer.parseInt(expiry.substring(3));
                            }
                            catch (Exception ignore)
                            {
                                showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_bad_cc_exp_date);
                                return result;
                            }
                            // Months outside 1 to 12, such as "13/27" or "00/27", get their own
                            // message.
                            if (expMonth < 1 || expMonth > 12)
                            {
                                showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_bad_cc_exp_month);
                            }
                            else
                            {
                                // Calendar months start at 0, hence the +1, and subtracting 2000
                                // gives a two-digit year. In current month 3 of two-digit year Y,
                                // "02/Y" is expired, "03/Y" passes, and any year below Y is
                                // expired.
                                Calendar cal = Calendar.getInstance();
                                int dateMonth = cal.get(Calendar.MONTH) + 1;
                                int dateYear = cal.get(Calendar.YEAR) - 2000;
                                if (expYear < dateYear || (expYear == dateYear && expMonth < dateMonth))
                                {
                                    showOkDialog(R.string.dlg_title_save_card, R.string.dlg_msg_card_expired);
                                }
                                else
                                {
                                    // This is the only path that returns true, so any failed check
                                    // blocks the save.
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onDialogResult(int dlgId, int result, int extra)
    {
        switch (dlgId)
        {
        // Id 1 is the id showSavedDialog gives its progress fragment; both ids 1 and 2 close the
        // screen.
        case 1:
            finish();
            break;
        case 2:
            finish();
            break;
        // Answer to the delete confirmation; only the positive button starts the delete task.
        case 4:
            // 0: positive button
            if (result == 0)
            {
                deleteCard();
            }
            break;
        // A positive result finishes the delete locally: the record is removed, the default is
        // re-picked, and the screen closes.
        case 5:
            if (result == 0)
            {
                finishDeleteCard();
                finish();
            }
            break;
        default:
            // Any other dialog id is handled by MenuActivity.
            super.onDialogResult(dlgId, result, extra);
            break;
        }
    }

    /**
     * Makes the given card the default in userInfo: its cardId becomes the customer id, and its
     * last four digits and brand are kept for display. Callers save userInfo themselves
     * afterwards.
     */
    protected void populateFields(DBCCInfo card)
    {
        userInfo.setCustomerId(card.cardId);
        userInfo.setCardNumber(card.lastFour);
        userInfo.setCardType(card.cardBrand);
    }

    @Override
    protected boolean onMenuAction(int menuId)
    {
        return false;
    }

    @Override
    protected MenuEntry[] getMenuItems()
    {
        return null;
    }

    protected void finishDeleteCard()
    {
        try
        {
            DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
            db.open();
            // The record is deleted first, so the card list read below is taken after the removal.
            db.deleteRecord(card.cardId);
            // userInfo changes only when the deleted card was the default. The first remaining
            // card is then promoted, or, with none left, all three default fields are set to empty
            // strings.
            if (card.cardId.equals(userInfo.getCustomerId()))
            { // Default card has been deleted;
                ArrayList<DBCCInfo> cards = db.getCreditCards();
                if (cards.size() > 0)
                {
                    populateFields(cards.get(0));
                }
                else
                {
                    userInfo.setCustomerId("");
                    userInfo.setCardNumber("");
                    userInfo.setCardType("");
                }
                db.saveUserInfo(userInfo);
            }
            db.close();
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCardActivity.finishDeleteCard");
        }
    }

    protected void showSavedDialog()
    {
        // The fragment is created once with id 1 and then reused; a later save only changes its
        // text and shows the checkmark.
        if (dialog == null)
        {
            dialog = ProgressDialogFragment.newInstance(1, true);
            dialog.setMessage("Saved");
            dialog.show(getFragmentManager(), "dlg_progress_saved");
        }
        else
        {
            dialog.setMessageText("Saved");
            dialog.showCheckmark();
        }
        // In both branches the fragment is asked to close after 2000.
        dialog.dismissAfterDelay(2000L);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btnSaveCard: 
            hideKeyboard();
            // An existing card skips validation; only its nickname and default flag are saved
            // locally.
            if (card != null)
            { // Editing default flag
                setDefaultCard();
            }
            else if (validateCardInput())
            {
                // A new card is sent only after every check in validateCardInput passes.
                saveCard();
            }
            break;
        case R.id.btnDeleteCard:
            {
                hideKeyboard();
                // Id 4 routes the answer to case 4 of onDialogResult.
                MessageDialog dlg = MessageDialog.newInstance(4, true);
                dlg.setTitleId(R.string.dlg_title_delete_card);
                dlg.setMessageId(R.string.dlg_msg_delete_card);
                dlg.setOkButtonId(R.string.btn_yes);
                dlg.show(getFragmentManager(), "dlg_confirm_delete");
            }
            break;
        default:
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_base);

            ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
            stub.setLayoutResource(R.layout.activity_credit_card);
            stub.inflate();
            initMenus(true);
            loadUserInfo();

            Intent data = getIntent();
            card = data.getParcelableExtra("com.norrador.taxiapp.creditcard");
            parentLayout = findViewById(R.id.layoutParent);

            // Starts true so that a first card, with no others stored, becomes the default;
            // cleared below when cards already exist, or recomputed for an existing card.
            boolean isDefaultCard = true;
            defaultCardCheck = (CheckBox) findViewById(R.id.cbDefaultCard);
            nicknameInput = (EditText) findViewById(R.id.txtNickname);
            if (card == null)
            {
                findViewById(R.id.btnDeleteCard).setVisibility(View.GONE);
                // See if there are any card; if none, set this one to be default
                DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
                db.open();
                ArrayList<DBCCInfo> cards = db.getCreditCards();
                if (cards.size() != 0)
                {
                    isDefaultCard = false;
                }
                db.close();
                // Hide credit card data fields
                findViewById(R.id.liNameOnCard).setVisibility(View.GONE);
                findViewById(R.id.liCardType).setVisibility(View.GONE);
                findViewById(R.id.liCardNbr).setVisibility(View.GONE);
                findViewById(R.id.liExpDate).setVisibility(View.GONE);

                nameOnCardInput = (EditText) findViewById(R.id.txtCCName);
                // The card name is prefilled from the user's full name and locked, so
                // validateCardInput reads that name rather than typed text.
                nameOnCardInput.setText(userInfo.getFullName());
                nameOnCardInput.setEnabled(false);

                cardNbrInput = (EditText) findViewById(R.id.txtCCNbr);
                expDateInput = (EditText) findViewById(R.id.txtCCExp);
                zipInput = (EditText) findViewById(R.id.txtZipCode);
                cvvInput = (EditText) findViewById(R.id.txtCcCVV);
                expDateInput.addTextChangedListener(new ExpiryDateTextWatcher(this));
            }
            else
            { // Active card
                ((TextView) findViewById(R.id.lblTitle)).setText(R.string.title_credit_card);
                // A shown card is the default when its id matches the customer id stored in
                // userInfo.
                isDefaultCard = card.cardId.equals(userInfo.getCustomerId());
                // Hide input data fields
                findViewById(R.id.layoutNameOnCard).setVisibility(View.GONE);
                findViewById(R.id.layoutCardNbr).setVisibility(View.GONE);
                findViewById(R.id.layoutExpDate).setVisibility(View.GONE);
                findViewById(R.id.layoutZipCode).setVisibility(View.GONE);
                findViewById(R.id.layoutCcCVV).setVisibility(View.GONE);
                // Delete is wired only in this mode, so a new card cannot reach the delete path.
                findViewById(R.id.btnDeleteCard).setOnClickListener(this);
                // Populate static data fields
                View container = findViewById(R.id.liNameOnCard);
                TextView label = (TextView) container.findViewById(R.id.txtLabel);
                label.setText(R.string.lbl_name);
                TextView value = (TextView) container.findViewById(R.id.txtValue);
                value.setText(card.nameOnCard);

                container = findViewById(R.id.liCardType);
                label = (TextView) container.findViewById(R.id.txtLabel);
                label.setText(R.string.lbl_cc_type);
                value = (TextView) container.findViewById(R.id.txtValue);
                value.setText(card.cardBrand);

                container = findViewById(R.id.liCardNbr);
                label = (TextView)container.findViewById(R.id.txtLabel);
                label.setText(R.string.lbl_cc_nbr);
                value = (TextView) container.findViewById(R.id.txtValue);
                value.setText(card.lastFour);

                container = findViewById(R.id.liExpDate);
                label = (TextView)container.findViewById(R.id.txtLabel);
                label.setText(R.string.lbl_exp_date);
                value = (TextView) container.findViewById(R.id.txtValue);
                value.setText(card.expiry);

                // Populate input fields
                nicknameInput.setText(card.displayName);
            }
            // Save is wired in both modes; onClick chooses the path by whether card is null.
            findViewById(R.id.btnSaveCard).setOnClickListener(this);

            // A default card's box is checked, disabled and dimmed. The user cannot untick it, and
            // setDefaultCard skips rewriting userInfo for it.
            if (isDefaultCard)
            {
                defaultCardCheck.setChecked(true);
                defaultCardCheck.setEnabled(false);
                defaultCardCheck.setAlpha(0.5f);
            }
            registration = new RegistrationData();
            // Reset so that the first save creates a new progress fragment.
            dialog = null;
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "CreditCardActivity.onCreate");
        }
    }
}
