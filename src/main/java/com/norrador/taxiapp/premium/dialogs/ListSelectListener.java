/*
 * Handles the OK button of ListDialog. When a row is checked, it dismisses the dialog and reports
 * code 3 with that row's position. With no row checked it does nothing, so the dialog stays open.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.os.Bundle;
import android.view.View;

class ListSelectListener implements View.OnClickListener
{
	final ListDialog dialog;

	ListSelectListener( ListDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick( View v )
	{
		int pos;
		Bundle args;
		int id;

		try
		{
			pos = dialog.list.getCheckedItemPosition();
			// getCheckedItemPosition returns -1 when no row is checked.
			if( pos >= 0 )
			{
				dialog.dismiss();
				args = dialog.getArguments();
				id = args.getInt( "dlgId" );
				DialogResultListener act = (DialogResultListener) dialog.getActivity();
				act.onDialogResult( id, 3, pos );
			}
		}
		catch( Exception ignore )
		{
		}
	}
}
