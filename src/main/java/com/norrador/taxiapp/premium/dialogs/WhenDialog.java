package com.norrador.taxiapp.premium.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.taxiapp.fyc.R;

// Asks the user to choose between the current date/time and a specific date/time in the future.
// The user's choice is returned via the DialogResultListener interface provided by the parent activity.
// A specified dialogId is passed back to allow the DialogResultListener interface to be shared by 
// multiple dialogs.
// The result code passed to the DialogResultListener is 3 (option chosen), with the option index
// 0 for 'Now' and 1 for 'Date/Time'.
public class WhenDialog extends DialogFragment implements View.OnClickListener
{
	// return a new class instance for the specified dialog id
    public static WhenDialog newInstance(int dlgId)
    {
		WhenDialog dlg = new WhenDialog();
		
		Bundle args = new Bundle();
        args.putInt("dlgId", dlgId);
        dlg.setArguments(args);
        
        return dlg;
    }

    // 'Now' and 'Date/Time' button clicks
	@Override
	public void onClick(View btn)
	{
		// Only these two buttons report; closing the dialog any other way sends no result.
		switch (btn.getId())
		{
			case R.id.btnDlgNow:
				// attempt to notify parent with event result (passing selected option index 0 for 'Now' button)
				dismiss();
				// Dismissed before the callback, so the dialog is gone even when the host is
				// missing or the callback throws.
				try
				{
					int dlgId = this.getArguments().getInt("dlgId");
					DialogResultListener cb = (DialogResultListener) getActivity();  // cast parent activity into interface reference
					cb.onDialogResult(dlgId, 3, 0);  // notify parent activity/fragment
				}
				catch (Exception e)
				{}
				break;

			case R.id.btnDlgDateTime:
				// attempt to notify parent with event result (passing selected option index 1 for 'Date/Time' button)
				dismiss();
				try
				{
					int dlgId = this.getArguments().getInt("dlgId");
					DialogResultListener cb = (DialogResultListener) getActivity();
					cb.onDialogResult(dlgId, 3, 1);
				}
				catch (Exception e)
				{}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// View comes from onCreateView, so the title has to be set on the framework dialog.
		View layout = inflater.inflate(R.layout.dlg_set_datetime, container);
		
		// set click listeners for all buttons
		( layout . findViewById(R.id.btnDlgNow) ).setOnClickListener(this);
		( layout.findViewById(R.id.btnDlgDateTime) ).setOnClickListener(this);

		// Requires being shown as a dialog; getDialog() returns null otherwise.
		getDialog().setTitle(R.string.dlg_title_when);
		
		return layout;
	}
}
