/*
 * Builds an indeterminate ProgressDialog whose icon, title, message and buttons come from the
 * fragment's argument Bundle. newInstance fills every key with a default, the setters overwrite
 * single keys, and onCreateDialog reads the keys when the dialog is built, so the setters must run
 * before the dialog is shown. Results go to the host activity through
 * DialogResultListener.onDialogResult with the dialog id, using 0 for positive, 1 for negative and
 * 2 for cancel. The two click listener classes and onCancel send these results.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

public class MessageDialogFragment extends DialogFragment
{
    public static MessageDialogFragment newInstance(int id)
    {
        // Every key gets a value here so onCreateDialog can read them all; 0 and null mean unset,
        // and center defaults to true.
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dlgId", id);
        args.putInt("iconId", 0);
        args.putInt("msgId", 0);
        args.putString("msgTxt", null);
        args.putInt("titleId", 0);
        args.putString("titleTxt", null);
        args.putInt("btnNegId", 0);
        args.putString("btnNegTxt", null);
        args.putInt("btnPosId", 0);
        args.putString("btnPosTxt", null);
        args.putBoolean("center", true);
        frag.setArguments(args);
        return frag;
    }

    public int getDlgId()
    {
        Bundle args = getArguments();
        // Returns the id given to newInstance, which callers use to tell dialogs apart in
        // onDialogResult.
        return args.getInt("dlgId");
    }

    /**
     * Text set here wins over a message resource id in onCreateDialog.
     */
    public void setMessageText(String msg)
    {
        Bundle args = getArguments();
        args.putString("msgTxt", msg);
        this.setArguments(args);
    }

    public void setCenter(boolean isCentered)
    {
        Bundle args = getArguments();
        args.putBoolean("center", isCentered);
        this.setArguments(args);
    }

    public void setMessageId(int msgId)
    {
        Bundle args = getArguments();
        args.putInt("msgId", msgId);
        this.setArguments(args);
    }

    public void setTitleId(int titleId)
    {
        Bundle args = getArguments();
        args.putInt("titleId", titleId);
        this.setArguments(args);
    }

    public void setNegButtonId(int btnTxtId)
    {
        Bundle args = getArguments();
        args.putInt("btnNegId", btnTxtId);
        this.setArguments(args);
    }

    public void setPosButtonId(int btnTxtId)
    {
        Bundle args = getArguments();
        args.putInt("btnPosId", btnTxtId);
        this.setArguments(args);
    }

    @Override
    public void onCancel(DialogInterface di)
    {
        // Any error here is swallowed, such as a host that is not a DialogResultListener, and the
        // cancel then goes unreported.
        try
        {
            Bundle args = getArguments();
            int dlgId = args.getInt("dlgId");
            DialogResultListener parent = (DialogResultListener) getActivity();
            // 2: dialog was cancelled
            parent.onDialogResult(dlgId, 2, 0);
        }
        catch (Exception ex)
        { // Ignore this exception
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        int iconId = args.getInt("iconId");
        String msgTxt = args.getString("msgTxt");
        String posBtn = args.getString("btnPosTxt");
        String negBtn = args.getString("btnNegTxt");
        int msgId = args.getInt("msgId");
        String titleTxt = args.getString("titleTxt");
        int titleId = args.getInt("titleId");
        int posBtnId = args.getInt("btnPosId");
        int negBtnId = args.getInt("btnNegId");
        boolean isCentered = args.getBoolean("center");

        ProgressDialog dialog = new ProgressDialog(getActivity());

        if (iconId > 0)
        {
            dialog.setIcon(iconId);
        }
        // Literal text is preferred over a resource id, and an id counts only when it is above 0.
        if (msgTxt != null)
        {
            dialog.setMessage(msgTxt);
        }
        else if (msgId > 0)
        {
            dialog.setMessage(getResources().getString(msgId));
        }
        if (titleTxt != null)
        {
            dialog.setTitle(titleTxt);
        }
        else if (titleId > 0)
        {
            dialog.setTitle(titleId);
        }
        // Each button takes its literal text if present, otherwise the text for its id; a button
        // with neither is left out.
        if (posBtn == null)
        {
            if (posBtnId > 0)
            {
                posBtn = this.getString(posBtnId);
            }
        }
        if (negBtn == null)
        {
            if (negBtnId > 0)
            {
                negBtn = this.getString(negBtnId);
            }
        }
        if (posBtn != null)
        {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, posBtn, new PositiveClickListener(this));
        }
        if (negBtn != null)
        {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negBtn, new NegativeClickListener(this));
        }
        dialog.setIndeterminate(true);
        // Carries the fragment's non-cancelable setting over to the dialog itself.
        if (!this.isCancelable())
        {
            dialog.setCancelable(false);
        }
        // A dialog that is not centered is pinned to the top, centered horizontally, and moved 200
        // pixels down.
        if (!isCentered)
        {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = 200;
            dialog.getWindow().setAttributes(params);
        }
        return dialog;
    }
}
