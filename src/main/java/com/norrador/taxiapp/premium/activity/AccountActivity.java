/*
 * Lets the user either add an account or delete an existing one, and the mode depends on whether
 * the launching Intent carries an AccountInfo extra. onCreate wires only the button for that mode.
 * Add runs hideKeyboard, then validateFields, then doAdd, which hands the trimmed number and PIN
 * to an AddAccountTask. Delete opens a confirmation dialog with id 3, and its positive result
 * reaches deleteAccount through onDialogResult. addTask is shared with onDialogResult so that a
 * non-positive result for dialog id 1 can cancel the running add.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;

public class AccountActivity extends MenuActivity
{
    /**
     * Root view whose window token hideKeyboard uses to close the soft keyboard; set in onCreate.
     */
    private View parentLayout;
    /**
     * Looked up only in add mode, so both inputs stay null while an existing account is shown.
     */
    protected EditText  accountNbrInput;
    protected EditText  accountPinInput;
    /**
     * Account passed in by the caller; null selects add mode, non-null selects delete mode.
     */
    protected AccountInfo account;

    /**
     * Kept so onDialogResult can cancel a running add; null until the first add is started.
     */
    private AddAccountTask addTask;

    private void doAdd()
    {
        try
        {
            addTask = new AddAccountTask(this);
            // Uses the same trimming as validateFields, so the values sent are the ones that
            // passed the empty check.
            addTask.username = accountNbrInput.getText().toString().trim();
            addTask.password = accountPinInput.getText().toString().trim();
            addTask.execute((Void) null);
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "AccountActivity.doAdd");
        }
    }

    private void deleteAccount()
    {
        try
        {
            DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
            db.open();
            // Removes the row keyed by the shown account's id and then closes the screen; if any
            // step throws, it is logged and the screen stays open.
            db.deleteRecord(account.accountId);
            db.close();
            finish();
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "AccountActivity.doDelete");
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
            AppUtil.logException(ex, "AccountActivity.hideKeyboard");
        }
    }

    private boolean validateFields()
    {
        boolean result = true;
        String accountNbr = accountNbrInput.getText().toString().trim();
        String accountPin = accountPinInput.getText().toString().trim();

        // Trimming means input made only of spaces counts as empty, so "  " fails just like "".
        if (accountNbr.length() == 0 || accountPin.length() == 0)
        {
            showOkDialog(R.string.txt_add_account, R.string.dlg_msg_missing_account_info);
            result = false;
        }
        return result;
    }

    @Override
    public void onDialogResult(int dialogId, int result, int field)
    {
        switch (dialogId)
        {
        // Any result other than 0, cancel included, stops a running add task if one exists; 0
        // closes the screen.
        case 1:
            // 0: positive button
            if (result != 0)
            {
                if (addTask != null)
                {
                    addTask.cancel(true);
                }
            }
            else
            {
                finish();
            }
            break;
        // Answer to the delete confirmation opened in onClick; only the positive button deletes.
        case 3:
            if (result == 0)
            {
                deleteAccount();
            }
            break;
        default:
            break;
        }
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

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btnAddAccount:
            hideKeyboard();
            if (validateFields())
            {
                doAdd();
            }
            break;
        case R.id.btnDeleteAccount:
            // Id 3 routes the answer back to case 3 of onDialogResult.
            MessageDialog dlg = MessageDialog.newInstance(3, true);
            dlg.setTitleId(R.string.dlg_title_delete_account);
            dlg.setMessageId(R.string.dlg_msg_delete_account);
            dlg.setOkButtonId(R.string.btn_yes);
            dlg.show(getFragmentManager(), "dlg_confirm_delete");
            break;
        default:
            // Clicks on any other view are left to MenuActivity.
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

            // activity_base holds a ViewStub that is swapped for this screen's own layout, so the
            // shared frame must be set before the stub is inflated.
            ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
            stub.setLayoutResource(R.layout.activity_account);
            stub.inflate();
            initMenus(true);
            loadUserInfo();

            Intent data = getIntent();
            // Null when the extra is absent, which selects add mode below.
            account = data.getParcelableExtra("com.norrador.taxiapp.account");
            parentLayout = findViewById(R.id.layoutParent);

            // Each mode hides the other mode's views and wires only its own button, so each button
            // reaches onClick only in its own mode.
            if (account == null)
            {
                findViewById(R.id.btnDeleteAccount).setVisibility(View.GONE);
                findViewById(R.id.layoutInfo).setVisibility(View.GONE);
                findViewById(R.id.btnAddAccount).setOnClickListener(this);
                accountNbrInput = (EditText) findViewById(R.id.txtAccountNbr);
                accountPinInput = (EditText) findViewById(R.id.txtAccountPin);
            }
            else
            { // Active Account
                findViewById(R.id.btnAddAccount).setVisibility(View.GONE);
                findViewById(R.id.layoutInputFields).setVisibility(View.GONE);
                findViewById(R.id.btnDeleteAccount).setOnClickListener(this);
                ((TextView) findViewById(R.id.lblAccountNbr)).setText(account.chargeNumber);
                ((TextView) findViewById(R.id.lblAccountName)).setText(account.accountName);
            }
            // No add task exists until the user presses add.
            addTask = null;
        }
        catch (Exception ex)
        {
            AppUtil.logException(ex, "AccountActivty.onCreate");
        }
    }
}
