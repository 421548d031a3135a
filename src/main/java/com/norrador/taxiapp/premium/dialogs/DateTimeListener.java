/*
 * Receives the dialog id and the Calendar picked in DateTimePickerDialog.
 */
package com.norrador.taxiapp.premium.dialogs;

import java.util.Calendar;

public interface DateTimeListener 
{
	void onDateTimeSet(int dlgId, Calendar cal);
}
