/*
 * Reports a negative-button press to the host activity with the fragment's dialog id and result 1.
 * Any failure is swallowed, such as a host that is not a DialogResultListener.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class NegativeClickListener implements DialogInterface.OnClickListener
{
    final MessageDialogFragment dialog;

    NegativeClickListener(MessageDialogFragment dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int btn)
    {
        try
        {
            // The dialog id is read when the button is pressed, so it matches the id given to
            // newInstance.
            Bundle args = dialog.getArguments();
            int dlgId = args.getInt("dlgId");
            DialogResultListener parent = (DialogResultListener) dialog.getActivity();
            // 1: negative button
            parent.onDialogResult(dlgId, 1, 0);
        }
        catch (Exception ex)
        { // Ignore this exception
        }
    }
}
