/*
 * Marks the tapped row as the checked item of ListDialog's list, which ListSelectListener later
 * reads as the selected position.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final ListDialog dialog;

	ListItemClickListener( ListDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id )
	{
		dialog.list.setItemChecked( position, true );
	}
}
