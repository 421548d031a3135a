/*
 * Mirrors the hidden code field into CodeEntryDialog's four digit boxes, choosing the box from the
 * text length after each edit.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

class CodeTextWatcher implements TextWatcher
{
	final CodeEntryDialog dialog;
	
	CodeTextWatcher(CodeEntryDialog dlg)
	{
		this.dialog = dlg;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// An insertion fills only the box matching the new length. For example, the third
		// character makes the length 3 and sets box three to charAt(2). Reaching length 4 enables
		// Verify, and lengths above 4 match no case.
		if (count > 0)
		{
			// user has added to the string
			switch (s.length())
			{
				case 1:
					dialog.digit1View.setText(String.valueOf(s.charAt(0)));
					break;
					
				case 2:
					dialog.digit2View.setText(String.valueOf(s.charAt(1)));
					break;
					
				case 3:
					dialog.digit3View.setText(String.valueOf(s.charAt(2)));
					break;
					
				case 4:
					dialog.digit4View.setText(String.valueOf(s.charAt(3)));
					dialog.verifyButton.setEnabled(true);
					break;
			}
		}
		else
		{
			// user has deleted char(s)
			dialog.verifyButton.setEnabled(false);

			// Any deletion disables Verify and clears the box just past the new length. For
			// example, going from length 4 to 3 clears box four.
			switch (s.length())
			{
				case 0:
					dialog.digit1View.setText("");
					break;
					
				case 1:
					dialog.digit2View.setText("");
					break;
					
				case 2:
					dialog.digit3View.setText("");
					break;
					
				case 3:
					dialog.digit4View.setText("");
					break;
			}
		}
	}
}
