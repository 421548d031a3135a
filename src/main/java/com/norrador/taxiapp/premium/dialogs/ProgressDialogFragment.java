package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;

// ProgressDialogFragment
// Builds & displays an indeterminate progress spinner dialog.
// If showCheckmark property is set to true, then the spinner is hidden and a checkmark is shown instead.
/*
 	Class Usage:
 	ProgressDialogFragment dlg = ProgressDialogFragment.newInstance(int dlgId, false);
 	dlg.setMessage(String progMessage);  // - this is optional
 	dlg.setCancelable(false);
*/
public class ProgressDialogFragment extends DialogFragment
{
	// link to the spinner
	private ProgressBar progressBar = null;
	private ImageView checkmarkView = null;
	private TextView messageView = null;

	// Public empty constructor, which the framework needs to recreate the dialog; callers use the factory method
	public ProgressDialogFragment() { }
	
	// create dialog for the specified dialog id and starting visual state
	public static ProgressDialogFragment newInstance(int dlgId, boolean showCheckmarkState)
	{
		ProgressDialogFragment pd = new ProgressDialogFragment();
		Bundle args = new Bundle();
		
		args.putInt("dlgId", dlgId);
		args.putInt("msgId", 0);
		args.putString("msgTxt", null);
		args.putBoolean("showCheckmark", showCheckmarkState);

		pd.setArguments(args);
		return pd;
	}
	
	// Called from parent routines to handle changing "spinner" icon to "checkmark" image.
	public void showCheckmark()
	{
		// The views exist only after onCreateDialog. Before that this call does nothing, so pass
		// true to newInstance to start with the checkmark.
		if (progressBar != null)
		{
			progressBar.setVisibility(View.INVISIBLE);
			checkmarkView.setVisibility(View.VISIBLE);
		}
	}
	
	// Dialog timer/dismissal routine; called by parent routines when an operation is completed.
	public void dismissAfterDelay(long delay)  // delay is in milliseconds
	{
		// The Handler posts to the calling thread's looper, so call this from a thread that has
		// one, such as the UI thread.
		new Handler().postDelayed(new ProgressDismissTask(this), delay);
	}

	// Called from parent routines to set the message text shown when the dialog is created.
	public void setMessage(String msg)
	{
	    // Stored in the arguments, so the text is used when the dialog is created or recreated. To
	    // change a dialog already shown, use setMessageText.
	    Bundle args = getArguments();
	    args.putString("msgTxt", msg);
	    setArguments(args);
	}
	
	// Called from parent routines to change message text.
	public void setMessageText(String msg)
	{
		if (messageView != null)
		messageView.setText(msg);
	}
	
	// Called when the dialog is cancelled; returns a cancel result code (2) to the parent.
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The activity must implement DialogResultListener. If it doesn't, the failed cast is
		// swallowed and no result is sent.
		try
		{
			int dlgId = this.getArguments().getInt("dlgId");
			DialogResultListener cb = (DialogResultListener) getActivity();  // cast parent activity into interface reference
			cb.onDialogResult(dlgId, 2, 0);  // notify parent activity/fragment
		}
		catch (Exception e)
		{}
	}

	/**
	 * Inflated with a null parent because the AlertDialog supplies the container for the view.
	 */
	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dlg_progress, null);
		Bundle args = getArguments();

		// additional variables to hold state data about this dialog & its button(s)
		boolean startChecked = args.getBoolean("showCheckmark");
		int msgId = args.getInt("msgId");
		String msgTxt = args.getString("msgTxt");
		
		// get references to visible UI elements
		progressBar = (ProgressBar) layout.findViewById(R.id.progressBar1);
		checkmarkView = (ImageView) layout.findViewById(R.id.imgProgressCheckmark);
		messageView = (TextView) layout.findViewById(R.id.txtProgressMsg);

		// set the user message text
		if (msgTxt != null)
		{
			// Text from setMessage takes precedence. msgId is a string resource id and is used
			// only when positive. Otherwise the message is blank.
			messageView.setText(msgTxt);
		}
		else if (msgId > 0)
		{
			messageView.setText(msgId);
		}
		else
		{
			messageView.setText("");
		}
		
		// hide/show the current icon, according to the starting state of this dialog box
		if (startChecked == true)
		{
			// This is only the starting state. showCheckmark() switches an open dialog later.
			progressBar.setVisibility(View.INVISIBLE);
			checkmarkView.setVisibility(View.VISIBLE);
		}
		
		builder.setView(layout);
		
		return builder.create();
	}
}
