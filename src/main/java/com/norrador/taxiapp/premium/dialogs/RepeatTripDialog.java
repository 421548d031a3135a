package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.norrador.taxiapp.fyc.R;

// Builds & displays an AlertDialog with option for scheduling now or current time as a single choice radio group.
// Remembered option is returned to the dialog's hosting activity via a call to the
// DialogResultListener.onDialogResult() callback method.
/*
 	Class Usage:
 	RepeatTripDialog dlg = RepeatTripDialog.newInstance(int dlgId);
 	dlg.setCancelable(false);
 	
*/
public class RepeatTripDialog extends DialogFragment
{
	/**
	 * Package-visible so RepeatTripListener can read its checked state on OK.
	 */
	RadioButton repeatNowButton;
	
	// return a new class instance for the specified dialog id
	public static RepeatTripDialog newInstance ( int dialogId )
	{
		RepeatTripDialog dialog = new RepeatTripDialog();
		
		Bundle args = new Bundle();
		args.putInt ( "dlgId", dialogId );
		dialog.setArguments ( args );
		
		return dialog;
	}
	
	@SuppressLint ( "InflateParams" )
	@Override
	public Dialog onCreateDialog ( Bundle savedInstanceState )
	{
		// get instance of the dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder ( getActivity () );
		
		// inflate the entire dialog layout
		LayoutInflater inflater = getActivity ().getLayoutInflater ();
		// Only rbRepeatNow is looked up. OK reports 0 when it is checked and 1 otherwise, so any
		// other option in the layout counts as 1.
		View repeatTripLayout = inflater.inflate ( R.layout.dlg_repeat_trip, null );
		
		// capture the RadioButtons from the layout
		repeatNowButton = (RadioButton) repeatTripLayout.findViewById ( R.id.rbRepeatNow );
		
		// insert the inflated layout into the dialog's view
		builder.setView ( repeatTripLayout );
		
		// add button press responders
		builder.setPositiveButton ( android.R.string.ok, new RepeatTripListener ( this ) );
		// Cancel has no listener, so the host gets no result when it is pressed.
		builder.setNegativeButton ( R.string.btn_cancel, null );
		
		// return the built dialog back to the activity
		return builder.create ();
	}
}
