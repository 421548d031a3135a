/*
 * Receives the dialog id and text typed into CodeEntryDialog.
 */
package com.norrador.taxiapp.premium.dialogs;

public interface CodeListener
{
	public void onCodeEntered(int dlgId, String code);
}
