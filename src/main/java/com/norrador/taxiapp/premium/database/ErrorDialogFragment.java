/*
 * Builds the Play services error dialog for the code passed in the "dialog_error" argument, with
 * request code 1001, the code LocationTracker uses for connection resolution.
 */
package com.norrador.taxiapp.premium.database;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * UI for displaying error.
 */
class ErrorDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int errorCode = getArguments().getInt("dialog_error");
        return GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(), 1001);
    }
}
