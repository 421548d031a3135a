/*
 * Reports a positive-button press to the host activity with the fragment's dialog id and result 0.
 * Any failure is swallowed, such as a host that is not a DialogResultListener.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class PositiveClickListener implements DialogInterface.OnClickListener
{
    final MessageDialogFragment dialog;

    PositiveClickListener(MessageDialogFragment dialog)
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
            // 0: positive button
            parent.onDialogResult(dlgId, 0, 0);
        }
        catch (Exception ex)
        { // Ignore this exception
        }
    }
}
