/*
 * Builds a message box with an OK button and an optional cancel button, and reports which one
 * ended it to the activity through DialogResultListener. newInstance fills the arguments Bundle
 * with defaults, the setters overwrite single keys, and onCreateDialog reads them all back when
 * the dialog is built. Results are sent with code 0 by MessageOkListener, 1 by
 * MessageCancelListener and 2 by onCancel, each with 0 as the third value.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialog extends DialogFragment
{
	/**
	 * Zero ids and null texts mean unset, and the dialog starts cancelable.
	 */
	public static MessageDialog newInstance( int dlgId, boolean showCancelBtn )
	{
		MessageDialog dlg;
		Bundle args;

		dlg = new MessageDialog();
		args = new Bundle();
		args.putInt( "dlgId", dlgId );
		args.putInt( "iconId", 0 );
		args.putInt( "msgId", 0 );
		args.putInt( "titleId", 0 );
		args.putInt( "btnOkId", 0 );
		args.putInt( "btnCancelId", 0 );
		args.putString( "msgTxt", null );
		args.putString( "titleTxt", null );
		args.putString( "btnOkTxt", null );
		args.putString( "btnCancelTxt", null );
		args.putBoolean( "showCancel", showCancelBtn );
		args.putBoolean( "cancelable", true );
		dlg.setArguments( args );
		return dlg;
	}

	/**
	 * Setters must run before the dialog is built, because onCreateDialog is where the values are
	 * read.
	 */
	public void setCancelButtonId( int btnTxtId )
	{
		Bundle args = getArguments();
		args.putInt( "btnCancelId", btnTxtId );
		setArguments( args );
	}

	public void setCancelButtonText( String btnTxt )
	{
		Bundle args = getArguments();
		args.putString( "btnCancelTxt", btnTxt );
		setArguments( args );
	}

	public void setMessageId( int msgId )
	{
		Bundle args = getArguments();
		args.putInt( "msgId", msgId );
		setArguments( args );
	}

	public void setMessageText( String msgText )
	{
		Bundle args = getArguments();
		args.putString( "msgTxt", msgText );
		setArguments( args );
	}

	public void setOkButtonId( int btnTxtId )
	{
		Bundle args = getArguments();
		args.putInt( "btnOkId", btnTxtId );
		setArguments( args );
	}

	public void setOkButtonText( String btnTxt )
	{
		Bundle args = getArguments();
		args.putString( "btnOkTxt", btnTxt );
		setArguments( args );
	}

	public void setTitleId( int titleId )
	{
		Bundle args = getArguments();
		args.putInt( "titleId", titleId );
		setArguments( args );
	}

	public void setTitleText( String titleText )
	{
		Bundle args = getArguments();
		args.putString( "titleTxt", titleText );
		setArguments( args );
	}

	/**
	 * Called for back-press or outside-touch cancels when the dialog is cancelable; reports code
	 * 2.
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

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		Bundle args;
		String msgTxt, titleTxt, btnOkTxt, btnCancelTxt;
		int iconId, msgId, titleId, btnOkId, btnCancelId;
		boolean bShowCancel, bCancelable;

		args = getArguments();
		msgTxt = args.getString( "msgTxt" );
		titleTxt = args.getString( "titleTxt" );
		btnOkTxt = args.getString( "btnOkTxt" );
		btnCancelTxt = args.getString( "btnCancelTxt" );
		msgId = args.getInt( "msgId" );
		titleId = args.getInt( "titleId" );
		iconId = args.getInt( "iconId" );
		btnOkId = args.getInt( "btnOkId" );
		btnCancelId = args.getInt( "btnCancelId" );
		bShowCancel = args.getBoolean( "showCancel" );
		bCancelable = args.getBoolean( "cancelable" );

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder( getActivity() );

		// For the title, message and button labels, a literal string takes priority over a
		// resource id, and an id of 0 or less counts as unset.
		if( titleTxt != null )
			dlgBuilder.setTitle( titleTxt );
		else if( titleId > 0 )
			dlgBuilder.setTitle( titleId );

		if( msgTxt != null )
			dlgBuilder.setMessage( msgTxt );
		else if( msgId > 0 )
			dlgBuilder.setMessage( msgId );

		if( iconId > 0 )
			dlgBuilder.setIcon( iconId );
		// With btnOkTxt null and btnOkId 0, the label falls back to the platform's
		// android.R.string.ok.
		if( btnOkTxt == null )
		{
			if( btnOkId > 0 )
				btnOkTxt = getString( btnOkId );
			else
				btnOkTxt = getString( android.R.string.ok );
		}
		// The cancel label is resolved even when the cancel button is not shown.
		if( btnCancelTxt == null )
		{
			if( btnCancelId > 0 )
				btnCancelTxt = getString( btnCancelId );
			else
				btnCancelTxt = getString( android.R.string.cancel );
		}

		dlgBuilder.setCancelable( bCancelable );
		dlgBuilder.setPositiveButton( btnOkTxt, new MessageOkListener( this ) );
		// Without showCancel only the positive button is added.
		if( bShowCancel )
			dlgBuilder.setNegativeButton( btnCancelTxt, new MessageCancelListener( this ) );

		return dlgBuilder.create();
	}

	/**
	 * Storing the flag in the arguments lets onCreateDialog apply it again whenever the dialog is
	 * rebuilt, while super keeps the fragment's own cancelable state in step.
	 */
	@Override
	public void setCancelable( boolean cancelable )
	{
		Bundle args = getArguments();
		args.putBoolean( "cancelable", cancelable );
		setArguments( args );
		super.setCancelable( cancelable );
	}
}
