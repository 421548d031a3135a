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
    Calendar calendar;
    private AlertDialog dialog;

	// return a new class instance for the specified dialog id
    public static DateTimePickerDialog newInstance(int dlgId, Calendar cal)
    {
		DateTimePickerDialog d = new DateTimePickerDialog();
		
		Bundle args = new Bundle();
        args.putInt("dlgId", dlgId);
        args.putSerializable("cal", cal);

        d.setArguments(args);
        
        return d;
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
        calendar.set(year, month, day, hour, minute, 0);
        
        // get dialog activity and create builder instance
        Activity a = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        LayoutInflater inflater = a.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dlg_dt_picker, null);
		DatePicker dtpd = (DatePicker) layout.findViewById(R.id.datePicker1);
		TimePicker dtpt = (TimePicker) layout.findViewById(R.id.timePicker1);
		
		// initialize date/time controls
	    dtpd.init(year, month, day, this);
		dtpd.setCalendarViewShown(false);
		dtpt.setOnTimeChangedListener(this);
		dtpt.setIs24HourView(false);
		dtpt.setCurrentHour(hour);
		dtpt.setCurrentMinute(minute);
		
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
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
	}

	@Override
	public void onDateChanged(DatePicker picker, int year, int month, int day)
	{
        calendar.set(year, month, day);
        dialog.setTitle( String.format("%ta, %tb %te, %tY", calendar, calendar, calendar, calendar));
	}
}
