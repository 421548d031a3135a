/*
 * Collects a four-character code through a hidden text field whose characters are mirrored, one
 * per box, into four digit views. onCreateDialog inflates the layout, blanks the boxes and
 * attaches a CodeTextWatcher that writes into this dialog's package-visible fields, so those
 * fields are set before any text can arrive. Tapping the placeholder row refocuses the hidden
 * field and asks for the keyboard. Verify hands the dialog id and the typed text to the host
 * activity through CodeListener.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;

public class CodeEntryDialog extends DialogFragment implements View.OnClickListener
{
	/**
	 * Package-visible so CodeTextWatcher can write each typed character into its own box; assigned
	 * in onCreateDialog.
	 */
	TextView digit1View;
	TextView digit2View;
	TextView digit3View;
	TextView digit4View;

	private EditText hiddenCodeInput;
	/**
	 * CodeTextWatcher enables this when the fourth character arrives and disables it on any
	 * deletion.
	 */
	Button verifyButton;
	
	// return a new class instance for the specified dialog id
	public static CodeEntryDialog newInstance(int dlgId)
	{
		CodeEntryDialog cd = new CodeEntryDialog();
		
		Bundle args = new Bundle();
		args.putInt("dlgId", dlgId);
		cd.setArguments(args);
		
		return cd;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The layout's placeholder row holds the visible boxes; focusing the hidden field
			// makes the next keystrokes land where the watcher sees them.
			case R.id.layoutPlaceHolders:
				hiddenCodeInput.requestFocus();
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(hiddenCodeInput, InputMethodManager.SHOW_IMPLICIT);				
				break;
				
			case R.id.btnCancel:
				dismiss();
				break;
				
			case R.id.btnVerify:
				try
				{
					int dlgId = this.getArguments().getInt("dlgId");
					CodeListener cb = (CodeListener) getActivity();  // cast parent activity into interface reference
					// Sends the hidden field's whole text, not the boxes. The dialog stays open
					// afterwards, and if the host activity doesn't implement CodeListener the cast
					// throws and the tap is silently ignored.
					cb.onCodeEntered(dlgId, hiddenCodeInput.getText().toString());  // notify parent activity/fragment
				}
				catch (Exception e)
				{}
				break;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dlg_enter_code, null);
		
		digit1View = (TextView) layout.findViewById(R.id.txtDigit1);
		digit2View = (TextView) layout.findViewById(R.id.txtDigit2);
		digit3View = (TextView) layout.findViewById(R.id.txtDigit3);
		digit4View = (TextView) layout.findViewById(R.id.txtDigit4);

		hiddenCodeInput = (EditText) layout.findViewById(R.id.txtHiddenCode);
		verifyButton = (Button) layout.findViewById(R.id.btnVerify);

		digit1View.setText("");
		digit2View.setText("");
		digit3View.setText("");
		digit4View.setText("");
	
		// set click listeners for all controls
		layout . findViewById(R.id.layoutPlaceHolders).setOnClickListener(this);
		layout . findViewById(R.id.btnCancel).setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		hiddenCodeInput.addTextChangedListener(new CodeTextWatcher(this));

		builder.setView(layout);
		AlertDialog dlg = builder.create();
		// Opens the keyboard together with the dialog, so typing can start without tapping the
		// boxes first.
		dlg . getWindow().setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		
		return dlg;
	}
}
