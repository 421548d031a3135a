/*
 * Keeps a card expiry field in MM/YY form as the user types, padding single-digit months with a
 * zero, adding the slash after the month and dropping misplaced slashes. Each edit to the Editable
 * calls this method again, so the steps repeat until the text stops changing.
 */
package com.norrador.taxiapp.premium.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ExpiryDateTextWatcher implements TextWatcher
{
	final CreditCardActivity activity;
	
	ExpiryDateTextWatcher(CreditCardActivity activ)
	{
		activity = activ;
	}
	
	
	public void afterTextChanged(Editable s) {
		// For example, "3" becomes "03", "1/" becomes "01/", "0/" and "00" shrink to "0", "123"
		// becomes "12/3" and "1234" becomes "12/34".
		switch (s.length()){
		case 1:
			if (s.charAt(0) == '/')
				s.delete(0, 1);
			else if (s.charAt(0) > '1')
				s.insert(0, "0");
			break;
		case 2:
			if (s.charAt(0) != '0' && s.charAt(1)=='/')
			{// if month is a single digit
				s.insert(0, "0");
			}
			else if (s.charAt(0) == '0' && s.charAt(1)=='/')
			{// if don't have a valid month
				s.delete(1, 2);//delete slash
			}
			else if (s.charAt(0) == '0' && s.charAt(1)=='0')
			{// if don't have a valid month
				s.delete(1, 2);//delete zero
			}
			break;
		case 3:
			if (!s.toString().contains("/")){
				if (Character.isDigit(s.charAt(2)))
					s.insert(2, "/");
			}
			break;
		case 4:
			if (!s.toString().contains("/")){
				s.insert(2, "/");
			}
			break;
		}
		
		// At most one slash goes per pass: the first one when it is not at index 2, otherwise a
		// later one.
		final String str = s.toString();
		int idx = str.indexOf('/');
		if (idx >= 0) {
			if (idx == 2)
				idx = str.indexOf('/', 3);
			if (idx != -1)
				s.delete(idx, idx + 1);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
