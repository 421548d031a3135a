package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;

class RepeatTripListener implements DialogInterface.OnClickListener
{
	final RepeatTripDialog dialog;
	
	RepeatTripListener ( RepeatTripDialog dlg )
	{
		dialog = dlg;
	}
	
	@Override
	public void onClick ( DialogInterface dlg, int idx )
	{
		// do OK responses
		try
		{
			int dlgId = dialog.getArguments ().getInt ( "dlgId" );
			// Data is 0 when rbRepeatNow is checked and 1 for anything else, including nothing
			// checked. Failures are swallowed, and the dialog still closes.
			DialogResultListener caller = (DialogResultListener) dialog.getActivity ();
			
			// notify caller which option has been chosen (result code 3)
			if ( dialog.repeatNowButton.isChecked () )
			{
				caller.onDialogResult ( dlgId, 3, 0 );
			}
			else
			{
				caller.onDialogResult ( dlgId, 3, 1 );
			}
		}
		catch ( Exception e )
		{
			// parent interface doesn't exist
		}
	}
}
