/*
 * Shows one coupon's details as label/value rows in a table inside an alert dialog with a Close
 * button. newInstance stores the CouponData as a parcelable argument, and onCreateDialog reads it
 * back, clears the table and adds rows. The code and discount rows are always added. The minimum
 * amount, expiry date, fleet name and description rows are added only when those values are
 * present, in that order.
 */
package com.norrador.taxiapp.premium.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.CouponData;

import java.util.Locale;

// PromoCodeDialog
// Displays coupon details as passed into dialog.
public class PromoCodeDialog extends DialogFragment 
{
    // return a new class instance 
    public static PromoCodeDialog newInstance(CouponData coupon) 
    {
		PromoCodeDialog dialog = new PromoCodeDialog();
		
		Bundle args = new Bundle();
        args.putParcelable("couponData", coupon);
        dialog.setArguments(args);
        
        return dialog;
    }

    @SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.dlg_promo_code, null);
		TableLayout promoTable = (TableLayout) layout.findViewById(R.id.tablePromoCode);
		
		CouponData coupon = getArguments().getParcelable("couponData");
		
		TableRow row;
		// Removes any rows defined in the layout file, so only the rows added below appear.
		promoTable.removeAllViews();
		
		// add all coupon data to table below title
		row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
		((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(coupon.getCouponCode());
		// No label is set on the code row, so it keeps whatever label row_promo_code defines.
		promoTable.addView(row);
		// Each row is inflated with attachToRoot false, so it gets TableLayout's layout params but
		// is still added explicitly by addView.
		row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
		((TextView) row.findViewById(R.id.txtPromoCodeLabel)).setText(R.string.lbl_discount);
		((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(coupon.getAmountOffText());
		promoTable.addView(row);
		// A minimum of zero counts as none. A value such as 15.5 shows as $15.50, and Locale.US
		// fixes the decimal point.
		if (coupon.getMinimumRideAmount() > 0.0)
		{
			row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
			((TextView) row.findViewById(R.id.txtPromoCodeLabel)).setText(R.string.lbl_min_amount);
			((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(String.format(Locale.US, "$%.2f", coupon.getMinimumRideAmount()));
			promoTable.addView(row);
		}
		if (coupon.getExpiresDate() != null)
		{
			// %tF renders the expiry as a four-digit year, two-digit month and two-digit day
			// joined by hyphens.
			String dateStr = String.format("%tF", coupon.getExpiresDate());
			row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
			((TextView) row.findViewById(R.id.txtPromoCodeLabel)).setText(R.string.lbl_exp_date);
			((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(dateStr);
			promoTable.addView(row);
		}
		// An empty fleet name or description skips its row. Both getters must not return null, or
		// length() throws.
		if (coupon.getFleetName().length() > 0)
		{
			row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
			((TextView) row.findViewById(R.id.txtPromoCodeLabel)).setText(R.string.lbl_fleet_name);
			((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(coupon.getFleetName());
			promoTable.addView(row);
		}
		if (coupon.getDescription().length() > 0)
		{
			row = (TableRow) inflater.inflate(R.layout.row_promo_code, promoTable, false);
			((TextView) row.findViewById(R.id.txtPromoCodeLabel)).setText(R.string.lbl_description);
			((TextView) row.findViewById(R.id.txtPromoCodeValue)).setText(coupon.getDescription());
			promoTable.addView(row);
		}
		
		builder.setView(layout);
		
		builder . setNegativeButton ( R.string.btn_close, null  );  // specifying null for Listener allows dialog to close without firing the Listener

		return builder.create();
	}	}
