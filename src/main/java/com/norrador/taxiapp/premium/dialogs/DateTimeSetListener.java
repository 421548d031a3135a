package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;

class DateTimeSetListener implements DialogInterface.OnClickListener
{
	final DateTimePickerDialog dialog;
	
	DateTimeSetListener(DateTimePickerDialog dlg)
	{
		dialog = dlg;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int idx)
	{
		try
		{
			// notify caller that date/time has been set
			int dlgId = dialog.getArguments().getInt("dlgId");
			DateTimeListener cb = (DateTimeListener) dialog.getActivity();  // cast parent activity into interface reference
			// Passes the dialog's live Calendar itself. Any failure, such as a host that isn't a
			// DateTimeListener, is swallowed.
			cb.onDateTimeSet(dlgId, dialog.calendar);  // notify parent activity/fragment
		}
		catch (Exception e)
		{}
	}
}
