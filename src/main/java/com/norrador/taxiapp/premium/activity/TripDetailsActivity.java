/*
 * Shows one stored trip, looked up by the trip number in the launching intent, and lets the user
 * cancel, delete, repeat or rate it. onCreate applies any paid fare or forced update to the
 * database record, then populateDetails fills the views. onResume posts a delayed status runnable
 * on the inherited handler, and onPause removes it. Dialogs report back through onDialogResult,
 * onCodeEntered and onDateTimeSet using the DLG_ ids below. Chained dialogs share state through
 * fields: the repeat dialog and date picker use tripDate, and the rating and comment dialogs use
 * comments. Many steps catch and log their own exceptions instead of passing them up.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.LruCache;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.cache.ImageCacheFragment;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.MyLocation;
import com.norrador.taxiapp.premium.dialogs.CodeListener;
import com.norrador.taxiapp.premium.dialogs.DateTimeListener;
import com.norrador.taxiapp.premium.dialogs.DateTimePickerDialog;
import com.norrador.taxiapp.premium.dialogs.EnterTextDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.RateDriverDialog;
import com.norrador.taxiapp.premium.dialogs.RepeatTripDialog;
import com.norrador.taxiapp.util.AppUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class TripDetailsActivity extends MenuActivity implements DateTimeListener, CodeListener {

	/**
	 * Ids passed to each dialog and returned as the first argument of onDialogResult; any other id
	 * falls through to the parent class.
	 */
	private static final int DLG_CANCEL_RIDE = 1;
	private static final int DLG_DELETE_RIDE = 2;
	private static final int DLG_REPEAT_RIDE = 3;
	private static final int DLG_RATE_DRIVER = 6;
	private static final int DLG_ENTER_COMMENT = 7;
	private static final int DLG_DATE_TIME = 8;

	/**
	 * Action id of the only menu entry, which getMenuItems creates when showMap is set.
	 */
	private static final int MNU_MAP_TRIP = 1;

	/**
	 * Reloaded from the database by applyTripUpdates; it stays null when no record matches
	 * tripNumber, and onCreate then hides the trip buttons.
	 */
	protected OldTripData trip;
	protected FleetData fleet;
	/**
	 * Cancelled with interruption in onPause when set.
	 */
	protected TripDetailsServiceTask loadTask;
	/**
	 * Shared through ImageCacheFragment; see onCreate.
	 */
	protected LruCache imageCache;
	protected RateDriverDialog rateDialog;

	/**
	 * Holds the most recent cancel or fleet-fetch task started by this screen.
	 */
	protected TripDetailsServiceTask updateTask;

	private int tripNumber;
	private boolean showMap;
	/**
	 * Set only by onBackPressed; it decides whether a finished rating closes this screen or
	 * returns to MainActivity.
	 */
	private boolean finishAfterRate;
	private Button deleteButton;
	/**
	 * Pickup time chosen for a repeat; null means repeat now.
	 */
	private Calendar tripDate;
	/**
	 * True when the launching intent carried a positive paid amount; onResume consumes it once to
	 * open the rating dialog.
	 */
	private boolean ratePending;
	/**
	 * Rating comment; rateDriver resets it to empty and onCodeEntered fills it before the rating
	 * is sent.
	 */
	private String comments;

	/**
	 * Posted 500 ms after each resume and removed on pause.
	 */
	Runnable statusUpdater = new TripDetailsRefreshRunnable(this);

	@Override
	public void onDialogResult(int id, int action, int data) {
		
		try
		{
			switch(id)
			{
			case DLG_CANCEL_RIDE:
				// Only action 0 from the confirmation dialog starts the cancel task; any other
				// action leaves the trip as it is.
				if(action == 0)
				{
					//Cancel the ride
					updateTask = new TripDetailsServiceTask(this, 3);
					updateTask.execute((Void)null);
				}
				break;
			case DLG_DELETE_RIDE:
				if(action == 0)
				{
					//Delete the trip record
					deleteTrip();
				}
				break;
			case DLG_REPEAT_RIDE:
				// RepeatTripDialog reports its choice with action 3; data 0 repeats at once and
				// data 1 asks for a date first.
				if(action == 3)
				{
					if(data == 0)
					{
						//Repeat Trip Now
						tripDate = null;
						repeatTrip();
					}
					else if(data == 1)
					{
						//Get date
						if(tripDate == null)
							tripDate = Calendar.getInstance();
						DateTimePickerDialog dateDialog = DateTimePickerDialog.newInstance(DLG_DATE_TIME, tripDate);
						dateDialog.show(getFragmentManager(), "dlg_date_time");
					}
				}
				break;

			case DLG_RATE_DRIVER:
				// Action 4 asks for a comment without ending the rating flow; onCodeEntered keeps
				// the comment in comments, and it is sent with the later rating.
				if (action == 4)
				{
					EnterTextDialog commentDialog = EnterTextDialog.newInstance(DLG_ENTER_COMMENT);
					commentDialog.setInputType(InputType.TYPE_CLASS_TEXT);
					commentDialog.setMessageId(R.string.dlg_title_rating_comments);
					commentDialog.show(getFragmentManager(), "dlg_enter_comment");
				}
				else
				{
					// Any other action stores the rating locally, but only action 0 also sends it,
					// with the comment, to the trip's server.
					trip.setDriverRating(data);
					updateDetails(false);
					if(action == 0)
					{
						MyLocation currentLocation = MyLocation.getInstance();
						currentLocation.sendRating(getApplicationContext(), tripNumber, data, comments, trip.getServerIp());
					}
					// A rating started by the back key closes this screen with RESULT_OK; one
					// started from onResume instead returns to MainActivity, clearing the
					// activities above it.
					if (finishAfterRate)
					{
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						Intent intent = new Intent(this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;
			default:
				super.onDialogResult(id, action, data);
				break;
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.onDialogAction");
		}
	}

	@Override
	public void onCodeEntered(int reason, String code)
	{
		if (reason == DLG_ENTER_COMMENT)
		{
			// Trimmed, so a comment of only spaces is sent as an empty string.
			comments = code.trim();
		}
	}

	@Override
	public void onDateTimeSet(int id, Calendar date)
	{
		// The picked date becomes the repeat time, which repeatTrip reads from this field.
		tripDate = date;
		repeatTrip();
	}

	/**
	 * Reloads trip and its fleet, and writes the record back only when something changed. Example:
	 * fare 12.5 with forceUpdate false sets the final charge to 12.5 and writes it. forceUpdate
	 * true resets the last poll time to 0 and writes the record. Fare 0 with forceUpdate false
	 * writes nothing.
	 */
	private void applyTripUpdates(double fare, boolean forceUpdate)
	{
		try
		{
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			trip = db.getTripInfo(tripNumber);

			if(trip != null)
			{
				fleet = db.getFleetData(trip.getFleetId());

				if(fare > 0)
					trip.setFinalCharge(fare);

				if (forceUpdate == true)
					trip.setLastPollTime(0);

				if((fare > 0) || (forceUpdate == true))
					db.updateTripInfo(trip);
			}

			db.close();
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.loadTrip");
		}
	}

	/**
	 * Fills every detail view from trip, or blanks the text views when trip is null; when trip is
	 * set, deleteButton must already be found.
	 */
	private void populateDetails()
	{
		try
		{
			TextView txtTripNbr = (TextView) findViewById(R.id.txtDetailTripNbr);
			if(trip != null)
				txtTripNbr.setText(AppUtil.formatConfirmation(tripNumber));
			else
				txtTripNbr.setText("");

			TextView txtName = (TextView) findViewById(R.id.txtDetailName);
			if(trip != null)
				txtName.setText(trip.getPassengerName());
			else
				txtName.setText("");

			TextView txtPhone = (TextView) findViewById(R.id.txtDetailPhone);
			if(trip != null)
				txtPhone.setText(AppUtil.formatPhone(trip.getPassengerPhone()));
			else
				txtPhone.setText("");

			TextView txtPickup = (TextView) findViewById(R.id.txtDetailPickup);
			if(trip != null)
				txtPickup.setText(trip.getPickupAddress());
			else
				txtPickup.setText("");

			TextView txtWhen = (TextView) findViewById(R.id.txtDetailWhen);
			if(trip != null)
			{
				if(trip.isAsap())
					txtWhen.setText(R.string.txt_now);
				else
					txtWhen.setText(AppUtil.formatDateTime(trip.getPickupTime()));
			}
			else
				txtWhen.setText("");

			TextView txtNotes = (TextView) findViewById(R.id.txtDetailNotes);
			if(trip != null)
				txtNotes.setText(trip.getNotes());
			else
				txtNotes.setText("");

			TextView txtStatus = (TextView) findViewById(R.id.txtDetailStatus);
			if(trip != null)
				txtStatus.setText(trip.getDisplayStatus());
			else
				txtStatus.setText("");

			TextView txtFare = (TextView) findViewById(R.id.txtDetailFare);
			if(trip != null)
			{
				// A positive final charge is shown as paid and relabels the field; otherwise the
				// estimate is shown under the layout's own label.
				if(trip.getFinalCharge() > 0)
				{
					txtFare.setText(AppUtil.formatCurrency(trip.getFinalCharge()));
					TextView lblFare = (TextView) findViewById(R.id.lblTripFare);
					lblFare.setText(R.string.lbl_paid);
				}
				else
					txtFare.setText(AppUtil.formatCurrency(trip.getEstimatedCharge()));
			}
			else
				txtFare.setText("");

			// One button serves several roles: it cancels while the trip is cancelable, deletes
			// once the trip is inactive, and is hidden for an active trip that can't be cancelled;
			// onClick checks isCancelable again to pick the matching dialog.
			if(trip != null)
			{
				if(trip.isCancelable())
				{
					deleteButton.setText(R.string.btn_cancel_ride);
					deleteButton.setVisibility(Button.VISIBLE);
				}
				else if(!trip.isActive())
				{
					deleteButton.setText(R.string.btn_delete_ride);
					deleteButton.setVisibility(Button.VISIBLE);
				}
				else
				{
					deleteButton.setVisibility(Button.GONE);
				}
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.populateDetails");
		}
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			switch(v.getId())
			{
			case R.id.btnDeleteRide:
				// The cancel dialog sets both No and Yes labels; the delete dialog sets only the
				// OK label.
				if(trip.isCancelable())
				{
					MessageDialog dlg = MessageDialog.newInstance(DLG_CANCEL_RIDE, true);
					dlg.setMessageId(R.string.dlg_msg_cancel_ride);
					dlg.setTitleId(R.string.dlg_title_cancel_ride);
					dlg.setCancelButtonId(R.string.btn_no);
					dlg.setOkButtonId(R.string.btn_yes);
					dlg.show(getFragmentManager(), "dlg_cancel");
				}
				else
				{
					MessageDialog dlg = MessageDialog.newInstance(DLG_DELETE_RIDE, true);
					dlg.setMessageId(R.string.dlg_msg_delete_ride);
					dlg.setTitleId(R.string.dlg_title_delete_ride);
					dlg.setOkButtonId(android.R.string.yes);
					dlg.show(getFragmentManager(), "dlg_delete");
				}
				break;
			case R.id.btnRepeatRide:
				RepeatTripDialog repeatDialog = RepeatTripDialog.newInstance(DLG_REPEAT_RIDE);
				repeatDialog.show(getFragmentManager(), "dlg_repeat");
				break;
			case R.id.btnFleetInfo:
				Intent intent = new Intent(this, FleetInfoActivity.class);
				// FleetInfoActivity receives the fleet id and the trip's server address as extras.
				intent.putExtra("com.norrador.taxiapp.fleetid", trip.getFleetId());
				intent.putExtra("com.norrador.taxiapp.serverip", trip.getServerIp());
				startActivity(intent);
				break;
			default:
				super.onClick(v);
				break;
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.onClick");
		}
	}

	@Override
	protected boolean onMenuAction(int menuAction)
	{
		boolean result = false;

		switch (menuAction)
		{
		case MNU_MAP_TRIP:
			Intent intent = new Intent(this, MapActivity.class);

			MapData data = new MapData();
			data.setMarkerType(StopType.TRIP);
			intent.putExtra("com.norrador.taxiapp.mapdata", data);

			intent.putExtra("com.norrador.taxiapp.tripnbr", trip.getTripNumber());
			intent.putExtra("com.norrador.taxiapp.showtrip", false);
			startActivity(intent);
			result = true;
			break;
		}

		return result;
	}

	@Override
	protected MenuEntry[] getMenuItems()
	{
		// Returns null, meaning no extra entries, when the intent turned showMap off; otherwise
		// returns the single map entry.
		MenuEntry[] menuItems = null;

		if(showMap)
		{
			ArrayList<MenuEntry> items = new ArrayList<MenuEntry>();
			MenuEntry menuItem = new MenuEntry();
			menuItem.actionId = MNU_MAP_TRIP;
			menuItem.label = "Show Ride On Map";
			items.add(menuItem);

			menuItems = new MenuEntry[items.size()];
			menuItems = items.toArray(menuItems);
		}

		return menuItems;
	}

	/**
	 * Copies the loaded trip under a new number and switches tripNumber to it before starting task
	 * mode 1, which books the copy; later reads of tripNumber refer to the copy.
	 */
	protected void copyToNewTrip(int tripNbr)
	{
		try
		{
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.copyToNewTrip(trip, tripNbr);
			tripNumber = tripNbr;
			db.close();
			// Book the copied trip
			TripDetailsServiceTask task = new TripDetailsServiceTask(this, 1);
			task.execute((Void)null);
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.copyToNewTrip");
		}
	}

	/**
	 * Opens BookTripActivity with the source trip number and tripDate; tripDate is null for an
	 * immediate repeat.
	 */
	private void repeatTrip() 
	{
		Intent repeatIntent = new Intent(this, BookTripActivity.class);
		repeatIntent.putExtra("com.norrador.taxiapp.tripnbr", trip.getTripNumber());
		repeatIntent.putExtra("com.norrador.taxiapp.date", tripDate);
		startActivity(repeatIntent);
	}

	/**
	 * Writes the in-memory trip back first, then reloads its fleet, and a null fleet starts task
	 * mode 2 to fetch it; refresh only controls whether the views are redrawn.
	 */
	protected void updateDetails(boolean refresh)
	{
		try 
		{
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.updateTripInfo(trip);
			fleet = db.getFleetData(trip.getFleetId());
			db.close();

			if (refresh == true)
				populateDetails();

			if (fleet == null)
			{
				// Fleet data is missing locally, fetch it
				updateTask = new TripDetailsServiceTask(this, 2);
				updateTask.execute((Void)null);
			}
		} 
		catch (Exception ex) 
		{
			AppUtil.logException(ex, "TripDetailsActivity.updateDetails");
		}
	}

	/**
	 * Removes the record and returns RESULT_OK to the caller; if the database step throws, the
	 * screen stays open.
	 */
	private void deleteTrip()
	{
		try
		{
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.deleteTrip(tripNumber);
			db.close();
			this.setResult(RESULT_OK);
			finish();
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.deleteTrip");
		}
	}

	/**
	 * Clears any old comment and shows the rating dialog. When the driver picture is neither empty
	 * nor "N/A", it also starts a download of the picture while the dialog is up.
	 */
	private void rateDriver()
	{
		comments = "";
		rateDialog = RateDriverDialog.newInstance(DLG_RATE_DRIVER);
		rateDialog.show(getFragmentManager(), "dlg_rate_driver");
		if (trip.getDriverPicture().length() > 0 && !trip.getDriverPicture().equals("N/A"))
		{
			TripDetailsImageDownloadTask task = new TripDetailsImageDownloadTask(this);
			task.imageUrl = trip.getDriverPicture();
			task.execute((Void)null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any child activity that finishes with RESULT_OK closes this screen too, forwarding its
		// data with result code 2; other results are ignored.
		if (resultCode == RESULT_OK)
		{
			setResult(2, data);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		try
		{
			// The shared base layout is inflated first, then the details layout is swapped into
			// its stub, before any view lookup.
			setContentView(R.layout.activity_base);
			ViewStub stub = ((ViewStub)findViewById(R.id.layoutStub));
			stub.setLayoutResource(R.layout.activity_tripdetails);
			stub.inflate();

			trip = null;
			fleet = null;
			deleteButton = null;
			tripDate = null;
			finishAfterRate = false;

			Intent intent = getIntent();
			// The trip number defaults to 0 when missing, the map menu defaults to shown, and the
			// forced update defaults to off.
			tripNumber = intent.getIntExtra("com.norrador.taxiapp.tripnbr", 0);
			showMap = intent.getBooleanExtra("com.norrador.taxiapp.showmap", true);
			boolean forceUpdate = intent.getBooleanExtra("com.norrador.taxiapp.forceupdate", false);

			// A positive paid amount becomes the trip's final charge in applyTripUpdates and also
			// queues a rating for onResume.
			double finalCharge = intent.getDoubleExtra("com.norrador.taxiapp.paid", 0);
			if(finalCharge > 0)
				ratePending = true;
			else
				ratePending = false;

			// Must be found before populateDetails, which sets this button's text and visibility.
			deleteButton = (Button)findViewById(R.id.btnDeleteRide);
			initMenus(false);
			applyTripUpdates(finalCharge, forceUpdate);
			populateDetails();
			if(trip != null)
			{
				deleteButton.setOnClickListener(this);
				findViewById(R.id.btnRepeatRide).setOnClickListener(this);
				findViewById(R.id.btnFleetInfo).setOnClickListener(this);

				ImageCacheFragment cache = ImageCacheFragment.getInstance(getFragmentManager());
				imageCache = cache.cache;
				// The cache lives in the fragment; a new one with maximum size 10 is created only
				// when the fragment holds none.
				if(imageCache == null)
				{
					imageCache = new LruCache(10);
					cache.cache = imageCache;
				}
			}
			else
			{
				// Without a trip, the action buttons are hidden and no click listeners are
				// attached.
				findViewById(R.id.layoutTripButtons).setVisibility(Button.GONE);
				findViewById(R.id.btnFleetInfo).setVisibility(Button.GONE);
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripListActivity.onCreate");
		}
	}

	@Override
	public void onBackPressed()
	{
		if (trip == null)
			super.onBackPressed();
		else if (trip.getDriverRating() < 0 && (trip.isComplete() || trip.getFinalCharge() > 0))
		{
			finishAfterRate = true;
			rateDriver();
		}
		else
			super.onBackPressed();
	}

	@Override
	protected void onPause() 
	{
		try
		{
			if(trip != null)
			{
				AppUtil.logDebug("Stoping status updates...");
				handler.removeCallbacks(statusUpdater);

				// cancel(true) also interrupts the task if it is running.
				if(loadTask != null)
					loadTask.cancel(true);
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.onPause");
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
			if(trip != null)
			{
				MyLocation.getInstance().refreshLocation(getApplicationContext());

				AppUtil.logDebug("Starting status updates...");
				// Status polling starts half a second after resume.
				handler.postDelayed(statusUpdater, 500);

				if(ratePending)
				{
					// Cleared before the dialog is shown, so the rating prompt appears only once
					// and not on every resume.
					ratePending = false;
					if(trip != null)
						rateDriver();
				}
			}
		}
		catch(Exception ex)
		{
			AppUtil.logException(ex, "TripDetailsActivity.onResume");
		}
	}
}
