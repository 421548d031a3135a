/*
 * Shows a single-line text prompt and passes the entered text to the activity through
 * CodeListener.onCodeEntered. All settings live in the arguments Bundle: newInstance writes
 * defaults, the setters overwrite single keys, and onCreateDialog reads them when the dialog is
 * built, so setters must run before it is shown. The text is reported either by the OK button
 * through EnterTextOkListener or by the keyboard's Done action in onEditorAction. Cancel, through
 * EnterTextCancelListener, only hides the keyboard. inputField is package-visible so those
 * listeners can read it.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;

public final class EnterTextDialog extends DialogFragment implements TextView.OnEditorActionListener
{
	/**
	 * Assigned in onCreateDialog and null until then.
	 */
	EditText inputField;

	/**
	 * Zero ids and null strings mean unset: onCreateDialog then skips the title and message and
	 * keeps the layout's own input type.
	 */
	public static EnterTextDialog newInstance( int dlgId )
	{
		EnterTextDialog dlg;
		Bundle args;

		dlg = new EnterTextDialog();
		args = new Bundle();
		args.putInt( "dlgId", dlgId );
		args.putInt( "msgId", 0 );
		args.putInt( "titleId", 0 );
		args.putString( "msgTxt", null );
		args.putString( "titleTxt", null );
		args.putString( "enteredTxt", null );
		args.putInt( "inputType", 0 );
		dlg.setArguments( args );

		return dlg;
	}

	/**
	 * Uses the field's window token, so it needs inputField and an attached activity; any failure
	 * is logged instead of thrown.
	 */
	final void hideKeyboard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow( inputField.getWindowToken(), 0 );
		}
		catch( Exception ex )
		{
			AppUtil.logException( ex, "DlgEnterText.hideKeyboard" );
		}
	}

	/**
	 * Needs the arguments Bundle created by newInstance, because it rewrites one key of that
	 * Bundle.
	 */
	public void setEnteredText( String txt )
	{
		Bundle args = getArguments();
		args.putString( "enteredTxt", txt );
		setArguments( args );
	}

	public void setInputType( int inputType )
	{
		Bundle args = getArguments();
		args.putInt( "inputType", inputType );
		setArguments( args );
	}

	public void setMessageText( String msgText )
	{
		Bundle args = getArguments();
		args.putString( "msgTxt", msgText );
		setArguments( args );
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

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		// Selecting the pre-filled text lets the first keystroke replace it; the null check skips
		// this when the field was never created.
		if( inputField != null )
			inputField.selectAll();
		super.onActivityCreated( savedInstanceState );
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		AlertDialog.Builder dlgBuilder;
		View view;
		Dialog dlg;

		Bundle args;
		int msgId, titleId, inputType;
		String msgTxt, titleTxt;
		String enteredTxt;

		dlgBuilder = new AlertDialog.Builder( getActivity() );
		view = getActivity().getLayoutInflater().inflate( R.layout.dlg_enter_txt, null );

		args = getArguments();
		msgId = args.getInt( "msgId" );
		titleId = args.getInt( "titleId" );
		inputType = args.getInt( "inputType" );
		msgTxt = args.getString( "msgTxt" );
		titleTxt = args.getString( "titleTxt" );

		// Literal text wins over a resource id; an id of 0 or less leaves the title unset.
		if( titleTxt != null )
			dlgBuilder.setTitle( titleTxt );
		else if( titleId > 0 )
			dlgBuilder.setTitle( titleId );

		// The message label keeps its layout visibility unless text or an id is supplied.
		if( msgTxt != null )
		{
			TextView msgLabel = (TextView) view.findViewById( R.id.lblDlgInput );
			msgLabel.setText( msgTxt );
			msgLabel.setVisibility( View.VISIBLE );
		}
		else if( msgId > 0 )
		{
			TextView msgLabel = (TextView) view.findViewById( R.id.lblDlgInput );
			msgLabel.setText( msgId );
			msgLabel.setVisibility( View.VISIBLE );
		}

		inputField = (EditText) view.findViewById( R.id.txtDlgInput );
		inputField.setOnEditorActionListener( this );
		// 0 keeps the input type from the layout XML.
		if( inputType > 0 )
			inputField.setInputType( inputType );

		enteredTxt = args.getString( "enteredTxt" );
		if( enteredTxt != null )
			inputField.setText( enteredTxt );

		dlgBuilder.setPositiveButton( android.R.string.ok, new EnterTextOkListener( this ) );
		dlgBuilder.setNegativeButton( R.string.btn_cancel, new EnterTextCancelListener( this ) );

		dlgBuilder.setView( view );

		dlg = dlgBuilder.create();
		// Asks for the soft keyboard to open as soon as the window shows.
		dlg.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		return dlg;
	}

	@Override
	public boolean onEditorAction( TextView view, int actionId, KeyEvent event )
	{
		boolean retval = false;

		// Done on the keyboard acts like OK: it reports the text, hides the keyboard and closes.
		// Returning true marks the action as handled; other actions return false.
		if( actionId == EditorInfo.IME_ACTION_DONE )
		{
			Bundle args;
			CodeListener activity;

			args = getArguments();
			activity = (CodeListener) getActivity();
			activity.onCodeEntered( args.getInt( "dlgId" ), inputField.getText().toString() );
			hideKeyboard();
			dismiss();
			retval = true;
		}
		return retval;
	}
}
