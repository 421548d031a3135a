/*
 * Negative-button handler for EnterTextDialog; it only hides the soft keyboard and reports nothing
 * to the activity.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;

class EnterTextCancelListener implements DialogInterface.OnClickListener
{
	final EnterTextDialog dialog;

	EnterTextCancelListener( EnterTextDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick( DialogInterface dlg, int whichBtn )
	{
		dialog.hideKeyboard();
	}
}
