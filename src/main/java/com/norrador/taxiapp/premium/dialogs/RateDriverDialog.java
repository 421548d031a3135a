package com.norrador.taxiapp.premium.dialogs;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;

// DialogFragment used to collect a driver rating
public class RateDriverDialog extends DialogFragment implements View.OnClickListener
{
	private ImageView driverImage;
	private RatingBar ratingBar;
	
	// return a new class instance for the specified dialog id
    public static RateDriverDialog newInstance(int dlgId)
    {
		RateDriverDialog dialog = new RateDriverDialog();
		
		// pass the caller-id during creation
		Bundle args = new Bundle();
        args.putInt("dlgId", dlgId);
        dialog.setArguments(args);
        
        return dialog;
    }

    // called from the activity/fragment, passing in the driver's photo as a bitmap
    public void setDriverImage(Bitmap photo)
    {
    	try
    	{
    		// driverImage exists only after onCreateView has run. An earlier call throws, the
    		// exception is logged, and no image is set.
    		driverImage.setImageBitmap(photo);
        }
        catch (Exception e)
        {
        	AppUtil.logException(e, "DlgRateDriver.setDriverImage");
        }
    }

    // 'Send Rating' and 'Cancel' button click; 'Add Rating Comment' text link click
	@Override
	public void onClick(View btn)
	{
		int dlgId = this.getArguments().getInt("dlgId");
		DialogResultListener cb = null;
		
		// get reference to parent interface, if available
		try
		{
			// A host that isn't a DialogResultListener leaves cb null, so the buttons still work
			// but nothing is reported.
			cb = (DialogResultListener) getActivity();  // cast parent activity into interface reference
		}
		catch (Exception e)
		{}
		
		switch (btn.getId())
		{
			// The comment link leaves the dialog open; only the host reacts to code 4.
			case R.id.btnRatingComment:
				// attempt to notify parent with event result code of comment btn click (4)
				if (cb != null)  cb.onDialogResult(dlgId, 4, 0);
				break;

			case R.id.btnDlgSendRating:
				// Fractional stars are truncated, e.g. 3.5 becomes 3, and anything under 1 counts
				// as no rating.
				int rating = (int) ratingBar.getRating();
				if (rating > 0)
				{
					// rating was provided; attempt to notify parent with event result code (0),
					// and passing the selected rating value
					dismiss();
					// Dismissed before the callback, so the dialog closes even when there is no
					// listener.
					if (cb != null)  cb.onDialogResult(dlgId, 0, rating);
				}
				else
				{
					// rating not provided; notify user with a message dialog
					// (its id is passed to the parent's onDialogResult: not 1, TripDetailsActivity's cancel-ride id)
					MessageDialog md = MessageDialog.newInstance(9, false);
					md . setTitleText ( "Driver Rating" );
					md . setMessageText ( "Please specify a driver rating." );
					md . show ( getFragmentManager(), "dlg_no_stars" );
				}
				break;

			case R.id.btnDlgCancel:
				// attempt to notify parent with cancel result code (1)
				dismiss();
				if (cb != null)  cb.onDialogResult(dlgId, 1, 0);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Layout comes from onCreateView, not onCreateDialog, so the title is set on the framework
		// dialog below.
		View layout = inflater.inflate(R.layout.dlg_rate_driver, container);
		
		// get handles to UI elements
		driverImage = (ImageView) layout.findViewById(R.id.imgDriverPic);
		ratingBar = (RatingBar) layout.findViewById(R.id.ratingDriver);
		
		// set click listeners for all buttons
		( layout . findViewById(R.id.btnDlgSendRating) ).setOnClickListener(this);
		( layout . findViewById(R.id.btnDlgCancel) ).setOnClickListener(this);
		( layout . findViewById(R.id.btnRatingComment) ).setOnClickListener(this);

		// Requires the fragment to be shown as a dialog; getDialog() returns null otherwise.
		getDialog().setTitle(R.string.dlg_title_rate_driver);
		
		return layout;
	}
}
