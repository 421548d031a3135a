/*
 * Shows a list of strings either for reading only or for picking one, and reports the pick to the
 * activity through DialogResultListener. newInstance and the setters store settings in the
 * arguments Bundle, and onCreateDialog reads them back. In pick mode ListItemClickListener checks
 * the tapped row. onStart swaps the OK button's click handler for ListSelectListener, which sends
 * code 3 with the checked position and dismisses only when a row is checked. Cancel sends code 1,
 * and other cancels arrive in onCancel with code 2.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;

import java.util.ArrayList;

public class ListDialog extends DialogFragment
{
	/**
	 * Package-visible so the item-click and select listeners can set and read the checked row.
	 */
	ListView list;

	/**
	 * readOnly is stored under "dispOnly"; the title and message start unset.
	 */
	public static ListDialog newInstance( int dlgId, ArrayList<String> list, boolean readOnly )
	{
		ListDialog dlg = new ListDialog();
		Bundle args = new Bundle();
		args.putInt( "dlgId", dlgId );
		args.putStringArrayList( "list", list );
		args.putInt( "titleId", 0 );
		args.putString( "titleTxt", null );
		args.putInt( "msgId", 0 );
		args.putString( "msgTxt", null );
		args.putBoolean( "dispOnly", readOnly );
		dlg.setArguments( args );
		return dlg;
	}

	public void setMessageId( int msgId )
	{
		Bundle args = getArguments();
		args.putInt( "msgId", msgId );
		setArguments( args );
	}

	public void setTitleText( String titleText )
	{
		Bundle args = getArguments();
		args.putString( "titleTxt", titleText );
		setArguments( args );
	}

	public void setTitleId( int titleId )
	{
		Bundle args = getArguments();
		args.putInt( "titleId", titleId );
		setArguments( args );
	}

	/**
	 * Reached for back-press or outside-touch cancels; reports code 2 with position 0 and swallows
	 * any failure of the cast or callback.
	 */
	@Override
	public void onCancel( DialogInterface dialog )
	{
		Bundle args;
		int id;

		try
		{
			args = getArguments();
			id = args.getInt( "dlgId" );
			DialogResultListener listener = (DialogResultListener) getActivity();
			listener.onDialogResult( id, 2, 0 );
		}
		catch( Exception ignore )
		{
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		AlertDialog.Builder dlgBuilder;
		View view;
		ArrayAdapter<String> adapter;

		Bundle args;
		int titleId, msgId;
		ArrayList<String> arrayList;
		String titleTxt, msgTxt;
		boolean dispOnly;

		dlgBuilder = new AlertDialog.Builder( getActivity() );
		view = getActivity().getLayoutInflater().inflate( R.layout.dlg_list, null );

		args = getArguments();
		arrayList = args.getStringArrayList( "list" );
		titleId = args.getInt( "titleId" );
		titleTxt = args.getString( "titleTxt" );
		msgId = args.getInt( "msgId" );
		msgTxt = args.getString( "msgTxt" );
		dispOnly = args.getBoolean( "dispOnly" );

		if( titleTxt != null )
			dlgBuilder.setTitle( titleTxt );
		else if( titleId > 0 )
			dlgBuilder.setTitle( titleId );

		TextView lblMsg = (TextView) view.findViewById( R.id.txtListMsg );
		// Text wins over an id; with neither, the label is removed from the layout.
		if( msgTxt != null )
			lblMsg.setText( msgTxt );
		else if( msgId > 0 )
			lblMsg.setText( msgId );
		else
			lblMsg.setVisibility( View.GONE );

		list = (ListView) view.findViewById( R.id.lvList );
		// Read-only mode has no choice mode and a single Close button, whose null listener just
		// closes the dialog.
		if( dispOnly )
		{
			list.setChoiceMode( AbsListView.CHOICE_MODE_NONE );
			adapter = new ArrayAdapter<String>( getActivity(),
					android.R.layout.simple_list_item_1, arrayList );
			list.setAdapter( adapter );
			dlgBuilder.setNegativeButton( R.string.btn_close, null );
		}
		else
		{
			list.setChoiceMode( AbsListView.CHOICE_MODE_SINGLE );
			adapter = new ArrayAdapter<String>( getActivity(),
					android.R.layout.simple_list_item_single_choice, arrayList );
			list.setAdapter( adapter );
			// Tapping a row sets it as checked explicitly, which ListSelectListener relies on.
			list.setOnItemClickListener( new ListItemClickListener( this ) );
			// ListOkListener's handler body is empty; onStart replaces this button's click
			// handling.
			dlgBuilder.setPositiveButton( android.R.string.ok, new ListOkListener( this ) );
			dlgBuilder.setNegativeButton( R.string.btn_cancel, new ListCancelListener( this ) );
		}

		dlgBuilder.setView(view);
		return dlgBuilder.create();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// getDialog() is null when the fragment is not shown as a dialog. The replacement handler
		// bypasses the AlertDialog's own dismiss-on-click, so an OK tap with nothing checked
		// leaves the dialog open.
		AlertDialog dlg = (AlertDialog) getDialog();
		if( dlg != null )
		{
			Button btnOk = dlg.getButton( Dialog.BUTTON_POSITIVE );
			btnOk.setOnClickListener( new ListSelectListener( this ) );
		}
	}
}
