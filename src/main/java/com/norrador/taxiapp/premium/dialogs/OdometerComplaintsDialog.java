/*
 * Shows how to file a taxi meter complaint in an AlertDialog built from string resources, with one
 * OK button whose null listener only dismisses it. newInstance takes no arguments, so the fragment
 * holds no state to save.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.norrador.taxiapp.fyc.R;

// Tells the passenger how to file a taxi meter (odometer) complaint ("Complaints" slide menu item).
public class OdometerComplaintsDialog extends DialogFragment
{
	public static OdometerComplaintsDialog newInstance()
	{
		return new OdometerComplaintsDialog();
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder( getActivity() );
		dlgBuilder.setTitle( R.string.dlg_title_odo_complaints );
		dlgBuilder.setMessage( R.string.dlg_msg_odo_complaints );
		dlgBuilder.setPositiveButton( android.R.string.ok, null );
		return dlgBuilder.create();
	}
}
