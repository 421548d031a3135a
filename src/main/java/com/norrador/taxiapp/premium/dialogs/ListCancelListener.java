/*
 * Negative-button handler for ListDialog that reports result code 1 with position 0 to the
 * activity's DialogResultListener under the dialog's id; a failed cast or callback is ignored.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

class ListCancelListener implements DialogInterface.OnClickListener
{
	final ListDialog dialog;

	ListCancelListener( ListDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick( DialogInterface dlg, int whichBtn )
	{
		Bundle args;
		int id;

		try
		{
			args = dialog.getArguments();
			id = args.getInt( "dlgId" );
			DialogResultListener activity = (DialogResultListener) dialog.getActivity();
			// Code 1 marks the Cancel button; back-press or outside-touch cancels arrive as code 2
			// from ListDialog.onCancel.
			activity.onDialogResult( id, 1, 0 );
		}
		catch( Exception ignore )
		{
		}
	}
}
