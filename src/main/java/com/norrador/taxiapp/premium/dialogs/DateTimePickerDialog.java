/*
 * Lets the user pick a date and time, starting from the Calendar passed to newInstance, and
 * returns the pick to the host activity. onCreateDialog copies the passed date, hour and minute
 * into a fresh Calendar with seconds zeroed. The date and time pickers then write each change into
 * that same field, which DateTimeSetListener reads when Set is pressed. The title shows the chosen
 * date and is redrawn on every date change.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.norrador.taxiapp.fyc.R;

import java.util.Calendar;

public class DateTimePickerDialog extends DialogFragment implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener
{
    /**
     * Package-visible so DateTimeSetListener can pass it to the host. It is rebuilt in each
     * onCreateDialog, so the argument Calendar is not modified here.
     */
    Calendar calendar;
    /**
     * Kept so onDateChanged can retitle the dialog while it is showing.
     */
    private AlertDialog dialog;

	// return a new class instance for the specified dialog id
    public static DateTimePickerDialog newInstance(int dlgId, Calendar cal)
    {
		DateTimePickerDialog dlg = new DateTimePickerDialog();
		
		Bundle args = new Bundle();
        args.putInt("dlgId", dlgId);
        args.putSerializable("cal", cal);

        dlg.setArguments(args);
        
        return dlg;
    }
  
    @SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // get the passed-in date/time to use as defaults
		Calendar cal = (Calendar) getArguments().getSerializable("cal");
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        
        // reset the reference calendar
        calendar = Calendar.getInstance();
        // set() does not touch milliseconds, so they keep whatever getInstance() produced.
        calendar.set(year, month, day, hour, minute, 0);
        
        // get dialog activity and create builder instance
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dlg_dt_picker, null);
		DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker1);
		TimePicker timePicker = (TimePicker) layout.findViewById(R.id.timePicker1);
		
		// initialize date/time controls
	    datePicker.init(year, month, day, this);
		datePicker.setCalendarViewShown(false);
		timePicker.setOnTimeChangedListener(this);
		// Shows a 12-hour clock, but the hour set below is still 0 to 23, so 14 shows as 2 PM.
		timePicker.setIs24HourView(false);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		// build the remainder of the dialog UI
		builder.setTitle( String.format("%ta, %tb %te, %tY", calendar, calendar, calendar, calendar));
		builder.setView(layout);
		builder . setNegativeButton ( R.string.btn_cancel , null );
		builder . setPositiveButton ( R.string.btn_set , new DateTimeSetListener(this) );
		
		dialog = builder.create();
		return dialog;
	}

	@Override
	public void onTimeChanged(TimePicker picker, int hour, int minute)
	{
        // Only hour and minute change here; the date part stays as the date picker last left it.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int month, int day)
	{
        // This three-argument set() leaves hour and minute untouched. Month is zero-based, as
        // DatePicker reports it.
        calendar.set(year, month, day);
        // Same pattern as the first title: short weekday, short month, unpadded day and four-digit
        // year, in the default locale.
        dialog.setTitle( String.format("%ta, %tb %te, %tY", calendar, calendar, calendar, calendar));
	}
}
