/*
 * Receives a dialog id and an array of answer strings.
 */
package com.norrador.taxiapp.premium.dialogs;

public interface OptionsListener 
{
	void onOptionsSelected(int dlgId, String[] answers);
}
