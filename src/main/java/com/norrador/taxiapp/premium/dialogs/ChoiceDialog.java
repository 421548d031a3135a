package com.norrador.taxiapp.premium.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.norrador.taxiapp.fyc.R;

import java.util.ArrayList;

// ChoiceDialog
// Builds & displays an AlertDialog with options presented as a single choice radio group.
// Selected option index is returned to the dialog's hosting activity via a call to
// the DialogResultListener.onDialogResult() callback method.
/*
 	Class Usage:
 	ChoiceDialog dlg = ChoiceDialog.newInstance(int dlgId);
 	dlg.addOption(String optionText);
 	[dlg.addOption(String optionText); -- repeat for each option]
 	dlg.setTitleId(int titleResourceId);
 	[dlg.setExpandVisible(boolean uiVisible); -- only required if display of 'Expand Search' button is desired]
 	dlg.setCancelable(false);
 	
 	
 	NOTE: Be sure to include all AddOptions before calling show(); otherwise, the options
 		  will not appear in the dialog display.
*/
public class ChoiceDialog extends DialogFragment implements DialogInterface.OnClickListener
{
	/**
	 * Index of the checked radio item. It starts at 0, so pressing OK without touching the list
	 * reports the first option. It survives recreation via onSaveInstanceState.
	 */
	private int selectedIndex;
	
	// return a new class instance for the specified dialog id
    public static ChoiceDialog newInstance(int dlgId)
    {
		ChoiceDialog cd = new ChoiceDialog();
		
		Bundle args = new Bundle();
        args.putInt("dlgId", dlgId);
        // Every key is seeded here so the setters can change the bundle in place; addOption
        // depends on optionList already existing.
        args.putStringArrayList("optionList", new ArrayList<String>());
        args.putBoolean("expandVisible", false);
        args.putInt("titleId", 0);
        // A non-null titleTxt wins over titleId in onCreateDialog; with neither set, the default
        // choose-address title is used.
        args.putString("titleTxt", null);
        cd.setArguments(args);
        
        return cd;
    }
  
    // add one radio group option to the choice list
	public void addOption(String newOption)
	{
		Bundle args = getArguments();
		ArrayList<String> options = args.getStringArrayList("optionList");
		// Radio items appear in the order of addOption calls, and that position is the index
		// reported on OK.
		options.add(newOption);
		args.putStringArrayList("optionList", options);
		setArguments(args);
	}
	
	// set display of the 'Expand Search' button to configured visibility
	public void setExpandVisible(boolean expandVisibility)
	{
		Bundle args = getArguments();
		args.putBoolean("expandVisible", expandVisibility);
		setArguments(args);
	}
	
	// set the id for the dialog title string from resources
	public void setTitleId(int titleId)
	{
		Bundle args = getArguments();
		args.putInt("titleId", titleId);
		setArguments(args);
	}
	
	// if an index value is passed in, stores the current selected index locally;
	// if the 'OK' or 'Expand Search' button is pressed, calls the DialogResultListener interface
	// for the dialog's host Activity passing in the dialogs id, an event code and,
	// if 'OK' was pressed, the index of the current selected option
	@Override
	public void onClick(DialogInterface dlg, int idx)
	{
		// Item clicks pass their position (0 or more) while button presses pass the negative
		// DialogInterface.BUTTON_* constants, so the sign tells them apart.
		if (idx >= 0)
		{
			// store current item-clicked location index
			selectedIndex = idx;
		}
		else if (idx == DialogInterface.BUTTON_POSITIVE)
		{
			// OK was pressed; return selected choice index to caller
			try
			{
				// Any failure, including a host activity that does not implement
				// DialogResultListener, is swallowed; the dialog still closes with no result sent.
				int dlgId = this.getArguments().getInt("dlgId");
				DialogResultListener cb = (DialogResultListener) getActivity();  // cast parent activity into interface reference
				cb.onDialogResult(dlgId, 3, selectedIndex);  // result code 3: option chosen
			}
			catch (Exception e)
			{}
		}
		else if (idx == DialogInterface.BUTTON_NEUTRAL)
		{
			// 'Expand Search' was pressed; notify caller
			try
			{
				int dlgId = this.getArguments().getInt("dlgId");
				DialogResultListener cb = (DialogResultListener) getActivity();
				cb.onDialogResult(dlgId, 4, 0);  // result code 4: expand search
			}
			catch (Exception e)
			{}
		}
	}

	// create/return the dialog using configured arguments to fill out the alert dialog
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// get instance of the dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle args = getArguments();
		String customTitleTxt = args.getString("titleTxt");
		int customTitleId = args.getInt("titleId");
		ArrayList<String> options = args.getStringArrayList("optionList");
		boolean uiVisible = args.getBoolean("expandVisible");
		
		// set dialog UI elements
		if (customTitleTxt != null)
		{
			builder.setTitle(customTitleTxt);
		}
		else if (customTitleId > 0)
		{
			builder.setTitle(customTitleId);
		}
		else
		{
			builder . setTitle ( R.string.dlg_title_choose_addr );
		}
		
		// A fresh dialog starts on option 0; a recreated one, for example after rotation, keeps
		// the user's last choice.
		selectedIndex = savedInstanceState == null ? 0 : savedInstanceState.getInt("selectedIndex");
		
		// With an empty option list no radio items are shown, yet OK still reports index 0.
		builder.setSingleChoiceItems( options.toArray( new String[options.size()] ), selectedIndex, this );

		builder . setPositiveButton ( android.R.string.ok , this );

		// Cancel falls through every branch of onClick, so the host receives no result for it.
		builder . setNegativeButton ( R.string.btn_cancel , this );

		if (uiVisible)
		{
			// Shown only when setExpandVisible(true) was called; pressing it reports result code 4
			// with data 0.
			builder . setNeutralButton ( R.string.btn_expand_search , this );
		}
		
		return builder.create();
	}

	// keep the selected option when the dialog is recreated
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("selectedIndex", selectedIndex);
	}

}
