/*
 * Refreshes the booking screen from the activity's fields and does nothing until tripInfo is set.
 * When a car type is required, it either shows the no-pricing panel for a null or empty
 * pricingList or rebuilds the pricing table, keeping the previously selected fleet highlighted. It
 * then fills the coupon, contact, pickup, time, notes, passenger and wheelchair views and ends
 * with a fare-estimate refresh. Any exception is logged, and the rest of the update is skipped.
 */
package com.norrador.taxiapp.premium.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.PricingData;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;

class BookTripViewUpdater implements Runnable {
	final BookTripActivity activity;

	BookTripViewUpdater(BookTripActivity activity) {
		this.activity = activity;
	}

	public void run() {

		try {
			if (activity.tripInfo == null)
				return;

			if (activity.carTypeRequired) {
				if (activity.pricingList == null
						|| activity.pricingList.size() == 0) {
					activity.findViewById(R.id.layoutNoPricing).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.layoutPricing).setVisibility(
							View.GONE);
				} else {
					activity.findViewById(R.id.layoutNoPricing).setVisibility(
							View.GONE);
					activity.findViewById(R.id.layoutPricing).setVisibility(
							View.VISIBLE);
					// Child 0 is kept as the header row and every other row is removed, so the
					// rows added below are the only data rows.
					final TableLayout table = (TableLayout) activity
							.findViewById(R.id.tablePricingMatrix);
					// remove all rows but the header
					table.removeViews(1, table.getChildCount() - 1);
					// The selected fleet id is read from the old row's tag before the rebuild
					// replaces that row; with no selection it stays null, and no new row matches
					// it.
					String selectedId = null;
					if (activity.selectedPriceRow != null) {
						final PricingData sel = (PricingData) activity.selectedPriceRow
								.getTag();
						selectedId = sel.fleetId;
					}
					// add new rows
					View row;
					ImageView icon;
					final LayoutInflater inflater = LayoutInflater
							.from(activity);
					for (final PricingData pd : (ArrayList<PricingData>) activity.pricingList) {
						row = inflater.inflate(R.layout.row_pricing,
								table, false);
						final TableLayout.LayoutParams params = (TableLayout.LayoutParams) row
								.getLayoutParams();
						params.setMargins(params.leftMargin, 2,
								params.rightMargin, 2);
						row.setLayoutParams(params);
						// This tag is what the selection lookup above reads back on the next
						// rebuild.
						row.setTag(pd);
						icon = (ImageView) row.findViewById(R.id.imgRowCar);
						// Only fleets "P" and "R" get a specific icon; other fleets keep whatever
						// image the row layout defines.
						if (pd.fleetId.equals("P"))
							icon.setImageResource(R.drawable.car_pfleet_45);
						else if (pd.fleetId.equals("R"))
							icon.setImageResource(R.drawable.car_redtop_45);
						((TextView) row.findViewById(R.id.txtRowCarType))
								.setText(pd.getVehicleName());
						((TextView) row.findViewById(R.id.txtRowStartAmt))
								.setText(AppUtil.formatCurrency(pd.dropCharge));
						((TextView) row.findViewById(R.id.txtRowRates))
								.setText(pd.getRateText());
						if (pd.fleetId.equals(selectedId))// was selected
						{
							row.setBackgroundColor(activity.selectedColor);
							activity.selectedPriceRow = (TableRow) row;
						}
						row.setOnTouchListener(activity);
						table.addView(row);
					}
				}
			}
			if (activity.couponView != null)
			{
				if (activity.coupon == null)
					activity.couponView.setText("");
				else
					activity.couponView.setText(activity.coupon
							.getDisplayText());
			}

			activity.nameView.setText(activity.tripInfo.getFullName());
			activity.phoneView.setText(AppUtil.formatPhone(activity.tripInfo
					.getPhone()));
			activity.pickupView.setText(activity.tripInfo.getPickupStreet());
			if (activity.tripInfo.getPickupLine().length() > 0) {
				activity.pickupSecondaryView.setText(activity.tripInfo
						.getPickupLine());
				activity.pickupSecondaryView.setVisibility(View.VISIBLE);
			} else
				activity.pickupSecondaryView.setVisibility(View.GONE);
			if (activity.tripInfo.isImmediate())
				activity.whenView.setText(R.string.txt_now);
			else
				activity.whenView.setText(AppUtil.formatPickupDate(activity.tripInfo
						.getPickupCalendar()));
			if (activity.tripInfo.getPickupComment().length() > 0)
				activity.notesView.setText(activity.tripInfo.getPickupComment());
			else
				activity.notesView.setText(" ");// text empty
			// Concatenating with an empty string passes a String to setText; an int on its own
			// would be taken as a string resource id.
			activity.paxView.setText(""
					+ activity.tripInfo.getPassengerCount());
			if (activity.wheelchairView != null)
				activity.wheelchairView.setText(activity.tripInfo.getWcInfo());
			activity.updateFareEstimate(false);
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.updateViewTask.run");
		}
	}
}
