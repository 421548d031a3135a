/*
 * Walks the user through a series of text prompts one at a time and hands every answer back to the
 * hosting activity in a single array. The question strings arrive in the fragment arguments.
 * onCreateDialog turns the non-empty ones into WizardQuestion entries and sizes the answers array
 * to the full list, so each answer keeps its original position. The index field drives the screen:
 * -1 shows the instruction page, and 0 upward shows that question. showCurrentQuestion redraws the
 * label, input and button texts after every move. onClick saves the input and steps index back and
 * forth, and on the last step casts the activity to OptionsListener and dismisses.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;

import java.util.ArrayList;

public class EnterInfoWizardDialog extends DialogFragment implements View.OnClickListener
{
	private TextView instructionLabel;
	private EditText inputField;
	private Button cancelButton;
	/**
	 * Package-visible and read by the TextWatcher, which enables it only while the field holds
	 * text.
	 */
	Button nextButton;

	/**
	 * Only the non-empty prompts, in the order given; index counts positions in this list.
	 */
	private ArrayList<WizardQuestion> questions;

	private String instruction;
	/**
	 * -1 for the instruction page, otherwise a position in questions; Done replaces Next when it
	 * equals questions.size() - 1.
	 */
	private int index;
	/**
	 * One slot per string passed in, each starting as "", including empty strings that get no
	 * question; stays null when no question list was supplied.
	 */
	private String[] answers;

	/**
	 * Everything goes into the arguments Bundle so the dialog can be rebuilt from it; the list is
	 * stored as a Serializable.
	 */
	public static EnterInfoWizardDialog newInstance( int dlgId, String title, String instruction, ArrayList<String> questions )
	{
		EnterInfoWizardDialog dlg = new EnterInfoWizardDialog();
		Bundle args = new Bundle();
		args.putInt( "dlgId", dlgId );
		args.putString( "title", title );
		args.putString( "instruction", instruction );
		args.putSerializable( "questions", questions );
		dlg.setArguments( args );
		return dlg;
	}

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( inputField.getWindowToken(), 0 );
	}

	/**
	 * Writes to the question's original position, not to index: with prompts ["Name", "",
	 * "Phone"], the second question has index 1 but stores into answers[2].
	 */
	private void saveAnswer()
	{
		String answer = inputField.getText().toString();
		WizardQuestion question = questions.get( index );
		answers[ question.index ] = answer;
	}

	private void showKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.showSoftInput( inputField, InputMethodManager.SHOW_IMPLICIT );
	}

	private void showCurrentQuestion()
	{
		// The instruction page hides the input and re-enables Next explicitly, since the
		// TextWatcher may have disabled it on an empty answer.
		if( index == -1 )
		{
			instructionLabel.setText( instruction );
			inputField.setVisibility( View.GONE );
			cancelButton.setText( R.string.btn_cancel );
			nextButton.setText( R.string.btn_next );
			nextButton.setEnabled( true );
			hideKeyboard();
		}
		else
		{
			WizardQuestion question = questions.get( index );
			instructionLabel.setText( question.text );
			// Setting the stored answer fires the TextWatcher, so Next starts disabled when this
			// answer is still empty.
			inputField.setText( answers[ question.index ] );
			inputField.setVisibility( View.VISIBLE );
			cancelButton.setText( R.string.btn_prev );
			showKeyboard();
		}

		// With no questions, size() - 1 is -1, so the instruction page itself shows Done.
		if( index == questions.size() - 1 )
			nextButton.setText( R.string.btn_done );
		else
			nextButton.setText( R.string.btn_next );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.btnWizardCancel:
				// On the first page the left button is Cancel. On later pages it acts as Prev and
				// saves the typed text first, so the text reappears when the user comes back.
				if( index == -1 )
					dismiss();
				else
				{
					saveAnswer();
					index--;
					showCurrentQuestion();
				}
				break;

			case R.id.btnWizardNext:
				// Nothing is saved from the instruction page because no question is shown there.
				if( index >= 0 )
					saveAnswer();

				// On the last step the answers array goes to the activity and the dialog closes;
				// if the cast or callback throws, the exception is discarded and the dialog stays
				// open.
				if( index == questions.size() - 1 )
					try
					{
						int id = getArguments().getInt( "dlgId" );
						OptionsListener listener = (OptionsListener) getActivity();
						listener.onOptionsSelected( id, answers );
						dismiss();
					}
					catch( Exception ignore )
					{
					}
				else
				{
					index++;
					showCurrentQuestion();
				}
				break;

			default:
				break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		AlertDialog.Builder dlgBuilder;
		View view;
		TextView textView;
		String title;
		ArrayList<String> qArray;
		int i;

		dlgBuilder = new AlertDialog.Builder( getActivity() );
		view = getActivity().getLayoutInflater().inflate( R.layout.dlg_enter_info_wizard, null );

		Bundle args = getArguments();
		title = args.getString( "title", "" );
		instruction = args.getString( "instruction", "" );
		qArray = (ArrayList<String>) args.getSerializable( "questions" );
		questions = new ArrayList<WizardQuestion>();
		if( qArray != null )
		{
			int numQuestions = qArray.size();
			answers = new String[ numQuestions ];
			for( i = 0; i < numQuestions; i++ )
			{
				answers[ i ] = "";
				// Empty strings keep an answer slot but get no question, so Prev/Next never visit
				// them and their answer remains "".
				if( qArray.get( i ).length() > 0 )
				{
					WizardQuestion question = new WizardQuestion( this );
					question.text = qArray.get( i );
					question.index = i;
					questions.add( question );
				}
			}
		}

		// Each build of the dialog starts over at the instruction page with fresh empty answers.
		index = -1;

		textView = (TextView) view.findViewById( R.id.lblWizardTitle );
		textView.setText( title );
		instructionLabel = (TextView) view.findViewById( R.id.lblWizardInstruction );
		inputField = (EditText) view.findViewById( R.id.txtWizardInput );
		cancelButton = (Button) view.findViewById( R.id.btnWizardCancel );
		nextButton = (Button) view.findViewById( R.id.btnWizardNext );

		cancelButton.setOnClickListener( this );
		nextButton.setOnClickListener( this );

		inputField.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Only question pages gate Next on non-empty input; on the instruction page the
				// field is hidden and Next stays enabled.
				if( index >= 0 )
				{
					boolean value = false;
					if( s.length() > 0 )
					{
						value = true;
					}
					nextButton.setEnabled( value );
				}
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		} );

		// Draws the instruction page before the view is handed to the builder.
		showCurrentQuestion();
		dlgBuilder.setView( view );
		return dlgBuilder.create();
	}
}
