/*
 * Lists stored trips in two sections, active and previous, rebuilding both from the database on
 * every resume. Each row is an inflated li_trip view tagged with its trip. onTouch highlights the
 * row and then opens either the details screen or the map. Each row's repeat button leads through
 * RepeatTripDialog and an optional date picker to BookTripActivity. While any active trip is
 * listed, a refresh runnable is posted on the inherited handler and removed on pause. The static
 * AppUtil.showTripOnResume flag makes one resume jump straight to the map for a trip.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.dialogs.DateTimeListener;
import com.norrador.taxiapp.premium.dialogs.DateTimePickerDialog;
import com.norrador.taxiapp.premium.dialogs.RepeatTripDialog;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TripListActivity extends MenuActivity implements DateTimeListener {

	/**
	 * Dialog ids returned to onDialogResult; other ids go to the parent class.
	 */
	private static final int DLG_REPEAT_RIDE = 1;
	private static final int DLG_DATE_TIME = 2;

	/**
	 * The database adapter fills both lists in place; onDestroy nulls them, after which
	 * populateTripLayouts does nothing.
	 */
	protected ArrayList<OldTripData> activeTrips;
	protected ArrayList previousTrips;
	/**
	 * Trip whose repeat button was pressed last; repeatTrip reads it after the dialogs close.
	 */
	protected OldTripData repeatTrip;

	private TextView emptyLabel;
	private ScrollView scrollView;
	private LinearLayout activeContainer;
	private LinearLayout previousContainer;

	/**
	 * Row background while a finger is down, derived once in onCreate from the even-row color.
	 */
	private int highlightColor;
	/**
	 * Trip number from the launching intent, tried first when showTripOnResume opens the map.
	 */
	private int tripNumber;
	/**
	 * Repeat time; null means repeat now.
	 */
	private Calendar repeatDate;

	Runnable refreshRunnable = new TripListStatusRunnable(this);

	/**
	 * There are no menu entries, so no action is handled.
	 */
	@Override
	protected boolean onMenuAction(int menuID)
	{

		return false;
	}

	@Override
	protected MenuEntry[] getMenuItems()
	{

		return null;
	}

	/**
	 * Alternates row colors by index within a section. Example: index 2 gives 0xFFC4D9F2 and index
	 * 3 gives 0xFFDEF2FF.
	 */
	private void setRowColor(View row, int rowIndex)
	{
		int color = (rowIndex % 2 == 0) ? 0xFFC4D9F2 : 0xFFDEF2FF;
		row.setBackgroundColor(color);
	}

	private void repeatTrip()
	{
		Intent repeatIntent = new Intent(this, BookTripActivity.class);
		repeatIntent.putExtra("com.norrador.taxiapp.tripnbr", repeatTrip.getTripNumber());
		repeatIntent.putExtra("com.norrador.taxiapp.date", repeatDate);
		startActivity(repeatIntent);
	}

	private void showMap(OldTripData trip)
	{
		try
		{
			Intent mapIntent = new Intent(this, MapActivity.class);

			MapData data = new MapData();
			data.setMarkerType(StopType.TRIP);
			mapIntent.putExtra("com.norrador.taxiapp.mapdata", data);

			mapIntent.putExtra("com.norrador.taxiapp.tripnbr", trip.getTripNumber());
			startActivity(mapIntent);
		} 
		catch (Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.showMap");
		}
	}

	private void showTripDetail(OldTripData trip)
	{
		try
		{
			Intent intent = new Intent(this, TripDetailsActivity.class);
			intent.putExtra("com.norrador.taxiapp.tripnbr", trip.getTripNumber());
			startActivity(intent);
		} 
		catch (Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.showTripDetail");
		}
	}

	/**
	 * Refills the two lists from the database; both lists must already exist, which onCreate
	 * ensures.
	 */
	private void updateTripList()
	{
		try
		{
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.populateTripLists(activeTrips, previousTrips);
			db.close();
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.updateTripList");
		}
	}

	/**
	 * Rebuilds both sections from scratch; when both lists are empty, the scroll view is hidden
	 * and the empty label is shown instead.
	 */
	protected void populateTripLayouts()
	{
		try
		{
			if(activeTrips == null || previousTrips == null)
				return;

			if(activeTrips.size() == 0 && previousTrips.size() == 0)
			{
				scrollView.setVisibility(View.INVISIBLE);
				emptyLabel.setVisibility(View.VISIBLE);
				return;
			}

			emptyLabel.setVisibility(View.INVISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			LayoutInflater li = LayoutInflater.from(this);
			int index;

			activeContainer.removeAllViews();
			for(index = 0; index < activeTrips.size(); index++)
			{
				OldTripData trip = activeTrips.get(index);
				// listIndex restarts at 0 in each section, and onTouch uses it to restore this
				// row's color after a highlight.
				trip.listIndex = index;
				View entryView = li.inflate(R.layout.li_trip, activeContainer, false);
				entryView.setTag(trip);
				entryView.setOnTouchListener(this);
				setRowColor(entryView, index);

				TextView txtViewAddr = (TextView) entryView.findViewById(R.id.txtTripListAddr);
				txtViewAddr.setText(trip.getDisplayAddress());

				TextView txtViewBookDT = (TextView) entryView.findViewById(R.id.txtTripListBookDT);
				// Trips where isAsap is true show their creation time; the others show their
				// pickup time.
				if(trip.isAsap())
					txtViewBookDT.setText(AppUtil.formatDateTime(trip.getCreatedTime()));
				else
					txtViewBookDT.setText(AppUtil.formatDateTime(trip.getPickupTime()));

				Button repeatBtn = (Button)entryView.findViewById(R.id.btnRepeat);
				// The repeat button carries the same trip as its tag, which tells onClick which
				// trip to repeat.
				repeatBtn.setOnClickListener(this);
				repeatBtn.setTag(trip);

				activeContainer.addView(entryView);
			}

			previousContainer.removeAllViews();
			for(index = 0; index < previousTrips.size(); index++)
			{
				// previousTrips is a raw list, so each element is cast back.
				OldTripData trip = (OldTripData) previousTrips.get(index);
				trip.listIndex = index;
				View entryView = li.inflate(R.layout.li_trip, previousContainer, false);
				entryView.setTag(trip);
				entryView.setOnTouchListener(this);
				setRowColor(entryView, index);

				TextView txtViewAddr = (TextView) entryView.findViewById(R.id.txtTripListAddr);
				txtViewAddr.setText(trip.getDisplayAddress());

				TextView txtViewBookDT = (TextView) entryView.findViewById(R.id.txtTripListBookDT);
				if(trip.isAsap())
					txtViewBookDT.setText(AppUtil.formatDateTime(trip.getCreatedTime()));
				else
					txtViewBookDT.setText(AppUtil.formatDateTime(trip.getPickupTime()));

				Button repeatBtn = (Button)entryView.findViewById(R.id.btnRepeat);
				repeatBtn.setOnClickListener(this);
				repeatBtn.setTag(trip);

				previousContainer.addView(entryView);
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.populateTripLayouts");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnRepeat:
			// A repeat button without a tag is ignored.
			if(v.getTag() != null)
			{
				repeatTrip = (OldTripData)v.getTag();
				RepeatTripDialog repeatDialog = RepeatTripDialog.newInstance(DLG_REPEAT_RIDE);
				repeatDialog.show(getFragmentManager(), "dlg_repeat");
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		try 
		{
			setContentView(R.layout.activity_base);
			ViewStub stub = ((ViewStub)findViewById(R.id.layoutStub));
			stub.setLayoutResource(R.layout.activity_triplist);
			stub.inflate();
			initMenus(false);
			emptyLabel = (TextView)findViewById(R.id.lblNoRides);
			scrollView = (ScrollView)findViewById(R.id.scrollViewTripList);
			activeContainer = (LinearLayout)findViewById(R.id.layoutActiveRides);
			previousContainer = (LinearLayout)findViewById(R.id.layoutPreviousRides);

			activeTrips = new ArrayList();
			previousTrips = new ArrayList();
			highlightColor = AppUtil.adjustColor(0xFFC4D9F2, 0.2);

			Intent intent = getIntent();
			tripNumber = intent.getIntExtra("com.norrador.taxiapp.tripnbr", 0);
		} 
		catch (Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.onCreate");
		}
	}

	/**
	 * Only views tagged with a trip are handled here; all others go to the parent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Object tag = v.getTag();
		if(tag == null || !(tag instanceof OldTripData))
			return super.onTouch(v, event);

		// Returning true on ACTION_DOWN keeps the following events for this row.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			v.setBackgroundColor(highlightColor);
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			OldTripData trip = (OldTripData)tag;
			setRowColor(v, trip.listIndex);

			// The action runs only when the finger lifts inside the row, so dragging off the row
			// drops it.
			if(AppUtil.isTouchInside(v, event.getX(), event.getY()))
			{
				// Inactive trips, and trips with isAsap false that are not in progress, open
				// details; an active trip that is isAsap or in progress opens the map. Example:
				// active, isAsap false and in progress gives the map.
				if (!trip.isActive() || (!trip.isAsap() && !trip.isInProgress()))
					showTripDetail(trip);
				else
					showMap(trip);
			}
			// performClick runs on every release, whether inside the row or not.
			v.performClick();
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			OldTripData trip = (OldTripData)tag;
			setRowColor(v, trip.listIndex);
			return true;
		}

		// Other actions, such as moves, are not consumed.
		return false;
	}

	@Override
	public void onDateTimeSet(int dialogId, Calendar date)
	{
		repeatDate = date;
		repeatTrip();
	}

	@Override
	public void onDialogResult(int id, int action, int data)
	{
		switch(id)
		{
		case DLG_REPEAT_RIDE:
			// Action 3 comes from RepeatTripDialog; data 0 repeats now, and data 1 opens the
			// picker seeded with the last date or the current time.
			if(action == 3)
			{
				if(data == 0)
				{
					//Repeat Trip Now
					repeatDate = null;
					repeatTrip();
				}
				else if(data == 1)
				{
					//Get date
					if(repeatDate == null)
						repeatDate = Calendar.getInstance();
					DateTimePickerDialog dateDialog = DateTimePickerDialog.newInstance(DLG_DATE_TIME, repeatDate);
					dateDialog.show(getFragmentManager(), "dlg_date_time");
				}
			}
			break;
		default:
			super.onDialogResult(id, action, data);
			break;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clearing and nulling the lists makes any later populateTripLayouts return early.
		super.onDestroy();

		if(activeTrips != null)
		{
			activeTrips.clear();
			activeTrips = null;
		}

		if(previousTrips != null)
		{
			previousTrips.clear();
			previousTrips = null;
		}
	}

	@Override
	protected void onPause() 
	{
		try
		{
			handler.removeCallbacks(refreshRunnable);
		} 
		catch (Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.onPause");
		}
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		try
		{
			updateMenuButton();
			// The lists are reloaded before the rows are rebuilt.
			updateTripList();
			populateTripLayouts();

			// The flag is cleared first so the jump happens only once; the trip from the intent is
			// tried first, then the first active trip.
			if (AppUtil.showTripOnResume)
			{
				AppUtil.showTripOnResume = false;
				DBAdapter db = DBAdapter.getInstance(getApplicationContext());
				db.open();
				OldTripData trip = null;

				if ((tripNumber > 0) && (trip == null))
					trip = db.getTripInfo(tripNumber);

				if ((trip == null) && (activeTrips != null) && (activeTrips.size() > 0))
					trip = activeTrips.get(0);

				if (trip != null)
				{
					// The chosen trip's last poll time is reset to 0 and saved before the map
					// opens; returning here skips posting the refresh runnable.
					trip.setLastPollTime(0);
					db.updateTripInfo(trip);
					db.close();
					showMap(trip);
					return;
				}
				db.close();
			}

			// The refresh runs only when at least one trip is active, starting half a second after
			// resume.
			if((activeTrips != null) && (activeTrips.size() > 0))
				handler.postDelayed(refreshRunnable, 500);
		} 
		catch (Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.onResume");
		}
		
	}
}
