/*
 * Wraps an existing Dialog in a support DialogFragment so a FragmentManager can show it, and
 * relays cancel events to an optional listener. newInstance stores the dialog and listener on a
 * new fragment; onCreateDialog later returns that same dialog, and onCancel forwards to the
 * listener.
 */
package com.google.android.gms.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.Objects;

public class CancelableDialogFragment extends DialogFragment {

    private Dialog dialog;
    private DialogInterface.OnCancelListener cancelListener;

    public CancelableDialogFragment() {
        dialog = null;
        cancelListener = null;
    }

    public static CancelableDialogFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener listener) {
        CancelableDialogFragment cancelableDialogFragment = new CancelableDialogFragment();
        // A null dialog throws NullPointerException here, before any fragment state is set.
        dialog = Objects.requireNonNull(dialog, "Cannot display null dialog");
        // The fragment handles cancel events itself, so the dialog's own listeners are cleared
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        cancelableDialogFragment.dialog = dialog;
        if(listener != null)
        {
            cancelableDialogFragment.cancelListener = listener;
        }
        return cancelableDialogFragment;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag){
        super.show(fragmentManager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // An instance built with the no-argument constructor has no dialog; turning off
        // showsDialog lets the fragment skip displaying one.
        if(dialog == null){
            setShowsDialog(false);
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface){
        // A null listener means cancel events are simply ignored.
        if(cancelListener != null){
            cancelListener.onCancel(dialogInterface);
        }
    }
}
