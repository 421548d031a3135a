package com.norrador.taxiapp.premium.dialogs;

/**
 * Result codes used by these dialogs: 0 done, 1 cancelled, 3 option chosen, 4 expand search or
 * rating comment.
 */
public interface DialogResultListener 
{
	// dlgId = the unique Id passed to the dialog's newInstance() factory method
	// result = a code specifying the nature of why the dialog was closed
	// data = any data returned from the dialog; use 0 to represent no explicit data value

	void onDialogResult(int dlgId, int result, int data);
}
