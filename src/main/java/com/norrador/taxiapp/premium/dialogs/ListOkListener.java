/*
 * Positive-button listener for ListDialog with an empty handler; ListSelectListener handles the OK
 * click.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.content.DialogInterface;

class ListOkListener implements DialogInterface.OnClickListener
{
	final ListDialog dialog;

	ListOkListener( ListDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
	}
}
