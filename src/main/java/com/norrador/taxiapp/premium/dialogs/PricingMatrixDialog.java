/*
 * Shows a rate table built from a list of PricingData, one row per entry under a fixed header row.
 * The list travels as a Parcelable array in the arguments. onCreateDialog inflates the table
 * layout and appends a row per entry with a vehicle image, name, drop charge and rate text. It
 * then sets the table as the dialog's view. Any exception while building the table is logged, and
 * the dialog still opens with its title and OK button.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.PricingData;

import java.util.ArrayList;

public class PricingMatrixDialog extends DialogFragment
{
	public static PricingMatrixDialog newInstance( ArrayList<PricingData> matrix )
	{
		PricingMatrixDialog dialog = new PricingMatrixDialog();
		Bundle args = new Bundle();
		args.putParcelableArrayList( "matrix", matrix );
		dialog.setArguments( args );
		return dialog;
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder( getActivity() );

		try
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();
			TableLayout matrixTableLayout = (TableLayout) inflater.inflate( R.layout.table_pricing, null );

			Bundle args = getArguments();
			ArrayList<PricingData> dataMatrix = args.getParcelableArrayList( "matrix" );

			// Remove all old table rows, but not the header row
			matrixTableLayout.removeViews( 1, matrixTableLayout.getChildCount() - 1 );

			for( PricingData data : dataMatrix )
			{
				// Create new TableRow View
				View row = inflater.inflate( R.layout.row_pricing, matrixTableLayout, false );
				// Inflating against the table with attachToRoot false gives the row
				// TableLayout.LayoutParams, which this cast relies on; the top and bottom margins
				// are set to 2 pixels.
				TableLayout.LayoutParams params = (TableLayout.LayoutParams)row.getLayoutParams();
				params.setMargins( params.leftMargin, 2, params.rightMargin, 2 );
				row.setLayoutParams( params );

				// Set vehicle type
				ImageView imgCar = (ImageView)row.findViewById( R.id.imgRowCar );
				// Fleet "P" and fleets "R" or "B" get their own images; any other id keeps the
				// image from the row layout.
				if( data.fleetId.equals( "P" ) )
					imgCar.setImageResource( R.drawable.car_pfleet_45 );
				else if( data.fleetId.equals( "R" ) || data.fleetId.equals( "B" ) )
					imgCar.setImageResource( R.drawable.car_redtop_45 );
				// Set service name
				TextView txtCarType = (TextView)row.findViewById( R.id.txtRowCarType );
				txtCarType.setText( data.getVehicleName() );

				// Set drop charge
				TextView txtStartAmt = (TextView)row.findViewById( R.id.txtRowStartAmt );
				txtStartAmt.setText( AppUtil.formatCurrency( data.dropCharge ) );

				// Set fare rate text
				TextView txtRates = (TextView)row.findViewById( R.id.txtRowRates );
				txtRates.setText( data.getRateText() );

				// Add TableRow to the matrix table
				matrixTableLayout.addView( row );
			}
			// If an exception skips this line, the dialog shows no table, only its title and OK
			// button.
			dlgBuilder.setView( matrixTableLayout );
		}
		catch( Exception ex )
		{
			AppUtil.logException( ex, "DlgPricingMatrix.onCreateDialog" );
		}

		dlgBuilder.setTitle( "Rates" );
		// A null listener means OK only closes the dialog.
		dlgBuilder.setPositiveButton( android.R.string.ok, null );
		return dlgBuilder.create();
	}
}
