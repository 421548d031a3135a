/*
 * Positive-button handler for EnterTextDialog: it hides the keyboard, then passes the dialog id
 * and the field's current text to the activity through CodeListener. Any exception, such as a
 * failed cast of the activity, is swallowed.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class EnterTextOkListener implements DialogInterface.OnClickListener
{
	final EnterTextDialog dialog;

	EnterTextOkListener( EnterTextDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick( DialogInterface dlg, int whichBtn )
	{
		try
		{
			dialog.hideKeyboard();
			Bundle args = dialog.getArguments();
			CodeListener activity = (CodeListener) dialog.getActivity();
			activity.onCodeEntered( args.getInt( "dlgId" ), dialog.inputField.getText().toString() );
		}
		catch( Exception ignore )
		{
		}
	}
}
