/*
 * Runs the screen where a passenger fills in and submits a taxi booking. It builds a BookTripData
 * from the launching intent or from a saved trip, and lets each tapped row edit one field through
 * a dialog or the map. It submits through BookTripWebServiceTask. Dialogs report back through
 * onDialogResult, onCodeEntered, onDateTimeSet and onOptionsSelected, each keyed by the integer id
 * the dialog was created with. Pending work is kept in boolean flags that runNextStep checks in a
 * fixed order, starting at most one task per call; onResume and a pricing-row tap call it. Screen
 * refreshes go through postUpdate, which posts the shared BookTripViewUpdater to the handler.
 */
package com.norrador.taxiapp.premium.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.premium.dialogs.CodeListener;
import com.norrador.taxiapp.premium.dialogs.DateTimeListener;
import com.norrador.taxiapp.premium.dialogs.DateTimePickerDialog;
import com.norrador.taxiapp.premium.dialogs.EnterInfoWizardDialog;
import com.norrador.taxiapp.premium.dialogs.EnterTextDialog;
import com.norrador.taxiapp.premium.dialogs.ListDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.OptionsListener;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;
import com.norrador.taxiapp.premium.dialogs.WhenDialog;
import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.BookTripData;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.FareEstimate;
import com.norrador.taxiapp.premium.data.FleetData;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.PricingData;
import com.norrador.taxiapp.premium.data.StopType;
import com.norrador.taxiapp.premium.data.TripData;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.MyLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the radio-group, date/time, options and text-entry callbacks itself, so every dialog
 * and the payment group report back to this one instance.
 */
public class BookTripActivity extends MenuActivity
      implements RadioGroup.OnCheckedChangeListener, DateTimeListener, 
    				OptionsListener, CodeListener {
	
	/**
	 * True when the intent carried a positive trip number. After a successful booking with an
	 * immediate pickup, it makes the app show the trip when it resumes.
	 */
	private boolean isExistingTrip;
	/**
	 * Read from the intent and 0 when the extra is absent. 0 builds a fresh booking; any other
	 * value loads that saved trip from the database and keys the row that updateZipCode rewrites.
	 */
	private int tripNumber;
	
	/**
	 * Holds the most recently started task; every step replaces it with a new instance. The second
	 * constructor argument picks the request: each booking submission passes 2, a pricing refresh
	 * 6, a coupon check 4, a fare estimate 1, a location code or landmark 3, and a service check
	 * 9.
	 */
	protected BookTripWebServiceTask currentTask;
	
	/**
	 * Background shown while an ordinary row is pressed; rows go back to white on release or
	 * cancel.
	 */
	private int highlightColor;
	/**
	 * Background of a pressed or selected pricing row; the selected row keeps it until another row
	 * is chosen.
	 */
	int selectedColor;
	
	/**
	 * At most one of these is set after a card or account choice; paying in the cab clears both.
	 */
	protected String selectedCardToken, selectedAccountToken;
	/**
	 * Id of the checked payment radio button, -1 while none is checked. The promo-code row
	 * compares it with the app-payment button's id.
	 */
	protected int selectedPaymentId;
	
	/**
	 * Saved just before a card or account list opens, so a cancelled choice can put the radio
	 * group back.
	 */
	private int previousPaymentOption;
	/**
	 * Answers from the account-options dialog. They are passed to setClientInfo on each submission
	 * and dropped when the payment method changes.
	 */
	private String[] questionAnswers;
	
	private RadioGroup paymentGroup;
	private RadioButton appRadio, cabRadio, accountRadio;
	
	/**
	 * Set false in onCreate. While false, the payment section stays hidden, promo codes are
	 * refused, and in fleet-select mode the Request Ride button only shows a message.
	 */
	protected boolean merchantEnabled;
	
	/**
	 * Consumed once by runNextStep to start the coupon task; it is set only when merchant mode is
	 * on and the user has a customer id.
	 */
	private boolean needsCouponCheck;
	
	/**
	 * Set by the Request Ride button and consumed in doRequestRide. With it set, a missing fleet
	 * or merchant id starts task 7 instead of showing a dialog.
	 */
	private boolean pendingRequest;
	
	/**
	 * Fleet record looked up in doRequestRide. saveTrip later reads its booking charge and
	 * customer-rating setting.
	 */
	private FleetData selectedFleet;
		
	/**
	 * Value text views of the tapped rows. wheelchairView stays null unless wheelchair mode is on.
	 */
	TextView nameView, phoneView, pickupView, pickupSecondaryView, whenView, notesView, paxView,
			 wheelchairView;
		
	private TextView destinationLabel, destinationView, destinationSecondaryView;
		
	/**
	 * The booking being edited. It is set to null just before finish after a successful booking.
	 */
	protected BookTripData tripInfo;	
	/**
	 * Map state passed to and from MapActivity and PromoCodesActivity. Its site, server and fleet
	 * values are kept in step with tripInfo.
	 */
	protected MapData mapData;
	/**
	 * The chosen car-type row. Its tag is a PricingData whose fleetId is copied into tripInfo and
	 * mapData; null means no car type has been chosen yet.
	 */
	protected TableRow selectedPriceRow;
	/**
	 * Promo coupon returned by PromoCodesActivity. It is dropped whenever the car type changes or
	 * a non-app payment is chosen.
	 */
	protected CouponData coupon;
	
	private boolean paymentChanged;
	
	/**
	 * True in fleet-select mode for an allowed fleet. Booking or estimating with no pricing row
	 * selected then shows a confirmation dialog first.
	 */
	boolean carTypeRequired;
	
	/**
	 * Null means pricing has not been loaded, and updateCarType then queues a pricing refresh.
	 */
	protected ArrayList pricingList;
	
	/**
	 * Set after a destination comes back from a draggable map; runNextStep turns it into a
	 * fare-estimate task.
	 */
	private boolean needsFareEstimate;
	
	private View fareEstLayout;
		
	/**
	 * Set at the start of runNextStep. It is cleared there only when nothing is left to start or
	 * the service check fails.
	 */
	protected boolean busy;
	
	/**
	 * Created once in the constructor, so every postUpdate reposts the same updater.
	 */
	private Runnable updateRunnable;
	
	/**
	 * Progress dialog for the service check. runNextStep reuses an existing one rather than
	 * creating a second.
	 */
	protected ProgressDialogFragment progressDialog;
		
	/**
	 * Consumed once by runNextStep to start the pricing task.
	 */
	private boolean needsPricingRefresh;
	
	/**
	 * True for a saved trip. The check stays pending while the pickup zip code is missing.
	 */
	private boolean needsServiceCheck;
	
	/**
	 * Location code or landmark text that task 3 works on.
	 */
	protected String pendingText;
	
	/**
	 * Lists offered in the card and account choice dialogs. The "which" index a dialog returns is
	 * an index into the matching list.
	 */
	private ArrayList creditCards, accounts;
	
	protected TextView couponView;
	
	public BookTripActivity() {
		// The updater gets this activity so it can read the fields when posted.
		updateRunnable = new BookTripViewUpdater(this);
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity is created first so initMenus, loadUserInfo and the handler can be
		// used below.
		super.onCreate(savedInstanceState);
		
		try {
			// The shared base layout holds a stub. The booking layout is inflated into it, and
			// only after that do the row lookups below find anything.
			setContentView(R.layout.activity_base);
			
			ViewStub mainStub = (ViewStub) findViewById(R.id.layoutStub);
			mainStub.setLayoutResource(R.layout.activity_booktrip);			
			mainStub.inflate();

			initMenus(false);

			// User info must be loaded before initTripInfo, which copies the user's name and phone
			// into a new booking.
			loadUserInfo();
			
			// Resets all per-booking state, so nothing carries over from an earlier use of this
			// instance.
			tripInfo = null;
			mapData = null;
			needsFareEstimate = false;
			isExistingTrip = false;
			busy = false;
			pendingRequest = false;
			paymentChanged = false;
			needsServiceCheck = false;
			
			pendingText = "";			
			pricingList = null;
			selectedPriceRow = null;
			coupon = null;
			selectedCardToken = null;
			selectedAccountToken = null;
			questionAnswers = null;
			selectedPaymentId = -1;
			progressDialog = null;
									
			// Colors are computed once here and reused by every touch.
			highlightColor = AppUtil.adjustColor(0xffffffff, 0.15);
			selectedColor = AppUtil.darken(0xffa00405, 0.4);
			
			View view;
			View paymentLayout = findViewById(R.id.layoutPayment);
			View promoCodeLayout = findViewById(R.id.liBookTripPromoCode);
			
			// Payment and promo sections start hidden, matching merchantEnabled being false.
			paymentLayout.setVisibility(View.GONE);
			merchantEnabled = false;
			
			promoCodeLayout.setVisibility(View.GONE);
			
			// Every row uses the same label/value layout: the label is set, the value view is kept
			// for the updater, and touches go to onTouch.
			view = findViewById(R.id.liBookTripName);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_name);
			nameView = ((TextView)view.findViewById(R.id.txtBookTripVal));			
			view.setOnTouchListener(this);
			
			view = findViewById(R.id.liBookTripPhone);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_phone);
			phoneView = ((TextView)view.findViewById(R.id.txtBookTripVal));						
			view.setOnTouchListener(this);
						
			view = findViewById(R.id.liBookTripPickup);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_pickup);
			pickupView = ((TextView)view.findViewById(R.id.txtBookTripVal));
			pickupSecondaryView = ((TextView)view.findViewById(R.id.txtBookTripVal2));
			view.setOnTouchListener(this);
						
			view = findViewById(R.id.liBookTripWhen);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_when);
			whenView = ((TextView)view.findViewById(R.id.txtBookTripVal));			
			view.setOnTouchListener(this);

			view = findViewById(R.id.liBookTripNotes);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_notes);
			notesView = ((TextView)view.findViewById(R.id.txtBookTripVal));
			view.setOnTouchListener(this);
						
			view = findViewById(R.id.liBookTripNbrPax);
			((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_nbr_pax);
			paxView = ((TextView)view.findViewById(R.id.txtBookTripVal));
			view.setOnTouchListener(this);
			
			// The wheelchair row only exists on screen in wheelchair mode; otherwise
			// wheelchairView is null and the row keeps its layout visibility.
			if (AppUtil.isWheelchairMode()) {
				view = findViewById(R.id.liBookTripNbrWC);
				((TextView)view.findViewById(R.id.txtBookTripLbl)).setText(R.string.lbl_nbr_wheelchairs);
				wheelchairView = ((TextView)view.findViewById(R.id.txtBookTripVal));
				view.setOnTouchListener(this);
				view.setVisibility(View.VISIBLE);
			}
			else
				wheelchairView = null;
			
			// The destination label is kept because updateFareEstimate switches its text once a
			// destination is set.
			view = findViewById(R.id.liBookTripDestination);
			destinationLabel = (TextView) view.findViewById(R.id.txtBookTripLbl);
			destinationLabel.setText(R.string.lbl_dest_and_fare_est);
			destinationView = ((TextView)view.findViewById(R.id.txtBookTripVal));
			destinationSecondaryView = ((TextView)view.findViewById(R.id.txtBookTripVal2));
			view.setOnTouchListener(this);
			
			fareEstLayout = findViewById(R.id.tableLayoutFareEst);
			
			findViewById(R.id.btnPricingTryAgain).setOnClickListener(this);
			findViewById(R.id.btnRequestRide).setOnClickListener(this);
			
			Intent intent = getIntent();
			
			tripNumber = intent.getIntExtra("com.norrador.taxiapp.tripnbr", 0);
			
			// Reopening a saved trip forces a service check on the first runNextStep.
			if (tripNumber > 0) {
				isExistingTrip = true;
				needsServiceCheck = true;
			}
			
			Address pickupAddress = intent.getParcelableExtra("com.norrador.taxiapp.addr");
			
			// A missing map extra gets a default MapData, so the code below can read and write it.
			mapData = intent.getParcelableExtra("com.norrador.taxiapp.mapdata");
			
			if (mapData == null)
				mapData = new MapData();
			
			mapData.setVisible(false);
			
			Calendar date = (Calendar) intent.getSerializableExtra("com.norrador.taxiapp.date");
			
			// Must run after mapData is ready. A new booking copies site, server, fleet and zip
			// from mapData, while a saved trip writes its values into mapData.
			initTripInfo(pickupAddress);
			
			// A date passed in turns the booking into a scheduled one instead of immediate.
			if (date != null) {				
				tripInfo.setPickupTime(date);
				tripInfo.setImmediate(false);
			}
			
			if (merchantEnabled && userInfo.getCustomerId().length() > 0)
				needsCouponCheck = true;
			else
				needsCouponCheck = false;
		
			// Settings are refreshed before updateCarType and later payment checks read them.
			AppUtil.getAppSettings().refresh();
				
			// May queue a pricing refresh, which runNextStep starts from onResume.
			updateCarType();
		
		} catch (Exception e) {
			// Any failure here is only logged, so the screen can open partly set up.
			AppUtil.logException(e, "BookTripActivity.onCreate");
		}
	}
	
	/**
	 * Creates tripInfo: a fresh booking for the user when tripNumber is 0, otherwise one built
	 * from the saved trip record, copying that trip's site, server and fleet into mapData.
	 */
	private void initTripInfo(Address location) {
		DBAdapter db = null;
		
		try {												
			// The adapter opened here is always closed in the finally block, even when loading
			// fails.
			db = DBAdapter.getInstance(getApplicationContext()).open();
			
			if (tripNumber == 0) {
				
				tripInfo = new BookTripData(userInfo.getFullName().trim(), userInfo.getPhone());
				
				// A null pickup address leaves the new booking without one, and doRequestRide will
				// then refuse to submit.
				if (location != null)
					tripInfo.setPickupAddress(location);
			
				tripInfo.setSite(mapData.getSite());
				tripInfo.setServerIp(mapData.getServerIp());
				tripInfo.setFleetId(mapData.getFleetId());
				// The map's zip code is placed in the pickup comment of a new booking.
				tripInfo.setPickupComment(mapData.getZipCode());
			}
			else {
				OldTripData trip = db.getTripInfo(tripNumber);
		
				tripInfo = trip.createBookTrip();
				
				// The saved trip's notes become the pickup comment shown in the notes row.
				tripInfo.setPickupComment(trip.getNotes());
				
				mapData.setSite(trip.getSite());
				mapData.setServerIp(trip.getServerIp());
				mapData.setFleetId(trip.getFleetId());
			}
			
		} catch (SQLiteException e) {
			// On a database error an empty-named booking is used so later code still has a
			// tripInfo. Other exceptions only log and leave tripInfo as it was.
			tripInfo = new BookTripData("", "");
			AppUtil.logException(e, "BookTripActivity.initInfo.db");
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.initInfo");
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Records a confirmed booking in the local database from the server reservation and the
	 * entered details, then shows success dialog 8; onDialogResult returns the trip to the caller
	 * for that id.
	 */
	private void saveTrip() {

		TripData trip = tripInfo.getReservation();
		OldTripData dbTrip = new OldTripData();
		
		dbTrip.setSite(tripInfo.getSite());
		dbTrip.setServerIp(tripInfo.getServerIp());
		dbTrip.setFleetId(tripInfo.getFleetId());
		
		dbTrip.setTripNumber(trip.getConfirmationNumber());
		dbTrip.setPassengerName(tripInfo.getFullName());
		dbTrip.setPassengerPhone(tripInfo.getPhone());
		
 	    dbTrip.setPickupStreet(tripInfo.getPickupStreet());
 	    
 	    // The city column stores the whole formatted address rather than just the city.
 	    dbTrip.setPickupCity(AppUtil.formatAddress(tripInfo.getPickupAddress()));
 	        	    
 	    dbTrip.setPickupZip(tripInfo.getPickupZip());
 	    
 	    dbTrip.setDestStreet(tripInfo.getDestStreet());
 	    
 	    dbTrip.setDestCity(AppUtil.formatAddress(tripInfo.getDestAddress()));
 	        	           
        // Coordinates are stored as integer microdegrees: 38.8951 becomes 38895100, and the cast
        // drops any further digits toward zero.
        dbTrip.setPickupLatitude((int)(1E6 * tripInfo.getPickupLat()));
        dbTrip.setPickupLongitude((int)(1E6 * tripInfo.getPickupLon()));
        
        dbTrip.setDestLatitude((int)(1E6 * tripInfo.getDestLat()));
        dbTrip.setDestLongitude((int)(1E6 * tripInfo.getDestLon()));
           	    
        dbTrip.setNotes(tripInfo.getDisplayComment());
                                
 	    dbTrip.setPassengerCount(tripInfo.getPassengerCount());
 	    
 	    if (selectedFleet != null)
 	    	dbTrip.setBookingFee(selectedFleet.getBookingCharge());
 	         	      	       
 	    // Only a scheduled booking stores a pickup time; an immediate one leaves it unset.
 	    if (!tripInfo.isImmediate())
 		    dbTrip.setPickupTime(tripInfo.getPickupCalendar().getTimeInMillis());
 	    
 	    dbTrip.setRefreshSeconds(trip.getVehicleUpdateFrequency());
 	    
 	    // A fleet without customer rating gets a driver rating of 0.
 	    if (selectedFleet != null && !selectedFleet.isCustomerRating())
			 dbTrip.setDriverRating(0);
 	    
		DBAdapter db = DBAdapter.getInstance(getApplicationContext());
		
		db.open();
		db.addTrip(dbTrip);
		db.close();
			
		// Not cancelable, and its id 8 drives the finish-with-result path in onDialogResult.
		MessageDialog dlg = MessageDialog.newInstance(8, false);

		dlg.setMessageText(trip.getConfirmationMessage());			
		dlg.setTitleId(R.string.dlg_title_sucess);
			
		dlg.show(getFragmentManager(), "dlg_success");
	}
	
	/**
	 * Selects the default car type when the user goes on without choosing one: the third table row
	 * for sedan builds, otherwise the second, so index 0 is never picked. Callers only reach it
	 * when no row is selected yet, so there is no old highlight to clear.
	 */
	private void selectDefaultPrice() {
		
		try {
			View row;
			TableLayout table = (TableLayout) findViewById(R.id.tablePricingMatrix);
						
			if (AppUtil.isSedan())
				row = table.getChildAt(2);
			else
				row = table.getChildAt(1);
						
			// A table with too few rows returns null here, and nothing is selected.
			if (row != null) {
				row.setBackgroundColor(selectedColor);
				
				// A row whose tag is not PricingData throws, and the exception is only logged.
				PricingData data = (PricingData) row.getTag();
				
				tripInfo.setFleetId(data.fleetId);
				mapData.setFleetId(data.fleetId);
				selectedPriceRow = (TableRow) row;
				
				ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
				
				// Scrolls back to the top so the booking fields are in view again.
				scrollView.scrollTo(0, 0);
			}
			
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivtiy.setDefaultPriceSelected");
		}
	}
	
	/**
	 * Opens the map in drop-marker mode with request code 2; onActivityResult stores the chosen
	 * destination and queues a fare estimate.
	 */
	private void openDropMap() {
		Intent intent = new Intent(this, MapActivity.class);
		
		mapData.setMarkerType(StopType.DROP);
		// Draggable mode is what later makes onActivityResult ask for a fare estimate.
		mapData.setDraggable(true);
		
		intent.putExtra("com.norrador.taxiapp.mapdata", mapData);

		intent.putExtra("com.norrador.taxiapp.pkupaddr", tripInfo.getPickupAddress());
		intent.putExtra("com.norrador.taxiapp.dropaddr", tripInfo.getDestAddress());

		startActivityForResult(intent, 2);
	}
	
	private void reloadState() {
	}
	
	/**
	 * Decides whether a car type must be chosen and keeps the fleet id in step with it. Example:
	 * fleet-select mode, an allowed fleet, no row selected and a sedan build set fleet "P" on both
	 * tripInfo and mapData.
	 */
	private void updateCarType() {
			
		if (AppUtil.isFleetSelectMode() && AppUtil.isFleetAllowed(tripInfo.getFleetId())) {
			carTypeRequired = true;
			
			// Unloaded pricing is fetched on the next runNextStep.
			if (pricingList == null)
				needsPricingRefresh = true;
			
			if (selectedPriceRow != null) {
				PricingData data = (PricingData) selectedPriceRow.getTag();
				tripInfo.setFleetId(data.fleetId);
				mapData.setFleetId(data.fleetId);
			}				
			else if (AppUtil.isSedan()) {
				tripInfo.setFleetId("P");
				mapData.setFleetId("P");
			}
		}			
		else
			carTypeRequired = false;
	}

	/**
	 * Opens the date/time picker as dialog 7. It starts at the current time when the booking's
	 * year is 0, otherwise at the booking's pickup time; onDateTimeSet receives the choice.
	 */
	private void showDateTimePicker() {
		
		if (tripInfo.getYear() == 0) {
			DateTimePickerDialog dlg = DateTimePickerDialog.newInstance(7, Calendar.getInstance());
			
			dlg.show(getFragmentManager(), "dlg_date_time");
		}
		else {
			DateTimePickerDialog dlg = DateTimePickerDialog.newInstance(7, tripInfo.getPickupCalendar());
			
			dlg.show(getFragmentManager(), "dlg_date_time");
		}
	}
	
	/**
	 * Handles the button or list result of every dialog this screen opens, keyed by dialog id. For
	 * list dialogs a result of 3 means an item was picked and which is its index. Ids not listed
	 * go to the base class.
	 */
	@Override 
	public void onDialogResult(int id, int result, int which) {			
		
		// only a cancelled card or account choice puts the previous payment option back
		boolean restorePayment = false;
		
		try {
			switch (id) {
				case 4: // when
					// The when dialog's first item means "now" and its second opens the picker;
					// other results are ignored.
					if (result == 3) {
					
						switch (which) {
							case 0: 
								tripInfo.setImmediate(true);
								postUpdate();
								break;
						
							case 1:
								showDateTimePicker();
								break;
						}
					}
					
					break;
								
				case 8: // booking succeeded
					// Hands the confirmed trip back to the caller with a trip marker and the
					// confirmation number.
					mapData.setVisible(true);
				
					Intent intent = new Intent();
				
					mapData.setMarkerType(StopType.TRIP);
				
					intent.putExtra("com.norrador.taxiapp.mapdata", mapData);
					intent.putExtra("com.norrador.taxiapp.tripnbr", tripInfo.getReservation().getConfirmationNumber());
				
					setResult(RESULT_OK, intent);
				
					if (isExistingTrip && tripInfo.isImmediate())
						AppUtil.showTripOnResume = true;
				
					// Cleared before finish, so nothing else can act on the completed booking.
					tripInfo = null;
				
					finish();
				
					break;
					
				case 10: // trip question
					// Result 1 answers the server's question with no and 0 with yes; both resubmit
					// the booking with task 2, and any other result does nothing.
					if (result == 1) {
						tripInfo.setAnswer(false);						
						
						currentTask = new BookTripWebServiceTask(this, 2);						
						currentTask.execute((Void)null);
					}
					else if (result == 0) {
						tripInfo.setAnswer(true);												
						
						currentTask = new BookTripWebServiceTask(this, 2);
						currentTask.execute((Void)null);
					}
					
					break;
					
				case 13: // no merchant
					// For the no-merchant and booking-fee confirmations, only result 0 goes ahead
					// with the booking.
					if (result == 0) {						
						currentTask = new BookTripWebServiceTask(this, 2);						
						currentTask.execute((Void)null);
					}
					
					break;
					
				case 11: // booking fee
					if (result == 0) {														
						currentTask = new BookTripWebServiceTask(this, 2);						
						currentTask.execute((Void)null);
					}
					
					break;
					
				case 16: // no car type, estimate
					if (result == 0) {
						
						// The default car type is selected first so the estimate or booking uses a
						// real fleet.
						selectDefaultPrice();
						
						openDropMap();
					}
					
					break;
					
				case 15: // no car type, book it
					if (result == 0) {						
						selectDefaultPrice();
																				
						doRequestRide();
					}
					
					break;
					
				case 17: // booking failed for lack of service, switch to the second car type
					if (result == 0) {
						// Offers the third table row as the other car type. Nothing happens if
						// that row is missing or already selected, and the booking is not
						// resubmitted here.
						View row = ((TableLayout) findViewById(R.id.tablePricingMatrix)).getChildAt(2);
						
						if (row != null && row != selectedPriceRow) {
							row.setBackgroundColor(selectedColor);
							
							PricingData data = (PricingData) row.getTag();
							
							tripInfo.setFleetId(data.fleetId);
							mapData.setFleetId(data.fleetId);
							
							if (selectedPriceRow != null)
								selectedPriceRow.setBackgroundColor(0xffffffff);
							
							selectedPriceRow = (TableRow) row;
							
							// The old estimate belonged to the previous fleet.
							tripInfo.clearFareEstimate();
							
							((ScrollView) findViewById(R.id.scrollView1)).scrollTo(0, 0);
						}
					}
					
					break;
					
				case 22: // service check failed
					// Any result of the service-check failure dialog closes the screen.
					finish();
					
					break;
					
				case 19: // choose credit card
					// Storing a card drops any account token and earlier account answers.
					if (result == 3) {
						DBCCInfo card = (DBCCInfo) creditCards.get(which);
				   		    		    	        
						selectedCardToken = card.cardId;   		        
						selectedAccountToken = null;
						questionAnswers = null;
					}
					else if (result == 2 || result == 1)
						restorePayment = true;
					
					break;
					
				case 20: // choose account
					if (result == 3) {
						AccountInfo account = (AccountInfo) accounts.get(which);
				   		    		    	        
						selectedCardToken = null;   		        
						selectedAccountToken = account.chargeNumber;
						
						// An account payment cannot keep a promo code, so any coupon is dropped
						// with a notice.
						if (coupon != null) {
							coupon = null;
							
							showOkDialog(R.string.dlg_title_promo_code, R.string.dlg_msg_promo_code_app_payment_only);
							
							postUpdate();
						}
					}
					else if (result == 2 || result == 1)
						restorePayment = true;
									
					break;
					
				default:
					super.onDialogResult(id, result, which);
			}
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.onDialogAction");
		}
		
		// The listener is detached while checking, so the programmatic check does not run
		// onCheckedChanged and open the choice list again. With a saved option of -1 the group is
		// cleared; otherwise the old button is checked and selectedPaymentId follows it.
		if (restorePayment) {
			paymentGroup.setOnCheckedChangeListener(null);
			
			if (previousPaymentOption == -1) 
				paymentGroup.clearCheck();
			else
				paymentGroup.check(previousPaymentOption);
		
			paymentGroup.setOnCheckedChangeListener(this);
			
			selectedPaymentId = previousPaymentOption;
		}
	}
	
	@Override
	public void onCodeEntered(int id, String value) {
		
		try {
			String val;
			
			val = value.trim();
			
			switch (id) {
				case 2: // name
					tripInfo.setFullName(val);
					postUpdate();
					break;
					
				case 3: // phone
					tripInfo.setPhone(val);					
					postUpdate();
					break;
					
				case 5: // notes
					tripInfo.setPickupComment(val);
					postUpdate();
					break;
					
				case 6: // number of passengers
					// The passenger count falls back to 1: an empty field, "0", "-2" or "abc" all
					// give 1, while "3" gives 3.
					int nbr = 1;
					
					val = val.trim();
					
					if (val.length() > 0) {
						try {
							nbr = Integer.parseInt(val);
						
							if (nbr <= 0)
								nbr = 1;					
						} catch (Exception e) {}
					}
					
					tripInfo.setPassengerCount(nbr);
					postUpdate();
					break;
					
				case 18: // wheelchairs
					tripInfo.setWcInfo(val.trim());
					
					postUpdate();
					
					break;
					
				case 12: // location code
					// An empty code is ignored; otherwise task 3 works on pendingText.
					if (val.length() > 0) {
						pendingText = val;
						
						currentTask = new BookTripWebServiceTask(this, 3);											
						currentTask.execute((Void)null);						
					}
					
					break;
					
			}
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.onInputDialogDone");
		}
	}
	
	@Override
	public void onDateTimeSet(int id, Calendar date) {
		
		tripInfo.setImmediate(false);
		tripInfo.setPickupTime(date);
				
		postUpdate();
	}
	
	/**
	 * Stores the account-question answers and resubmits the booking with task 2. The answers stay
	 * in questionAnswers, so later submissions from doRequestRide send them again.
	 */
	@Override
	public void onOptionsSelected(int id, String[] responses) {
		questionAnswers = responses;
		
		tripInfo.setClientInfo(questionAnswers);
		
		currentTask = new BookTripWebServiceTask(this, 2);						
		currentTask.execute((Void)null);
	}

	@Override
	public void onCheckedChanged(RadioGroup paymentGroup, int id) {
				
		AppUtil.logDebug("Payment option changed...");
		
		boolean doReset = false;
		
		switch (id) {
		
		    case R.id.rbPaymentCab:
		    	selectedAccountToken = null;   		        
		    	selectedCardToken = null;
		    	questionAnswers = null;
				doReset = true;
		    	break;
		    	
		    case R.id.rbPaymentApp:
		    				    	
		    	// A single card uses the default: tokens are cleared and the coupon is kept,
		    	// because doReset stays false.
		    	if (creditCards.size() > 1) {
		    		previousPaymentOption = selectedPaymentId;
		    		
		    		ArrayList values = new ArrayList();
		    		
		    		for (int i = 0; i < creditCards.size(); i++) {
		    			DBCCInfo info = (DBCCInfo) creditCards.get(i);
		    			
		    			values.add(info.toString());
		    		}
		    		
		    		ListDialog dlg = ListDialog.newInstance(19, values, false);
		    			    	    
		    	    dlg.setTitleId(R.string.dlg_title_app_payment);
		    	    dlg.setMessageId(R.string.dlg_msg_choose_credit_card);
		    	    
		    	    dlg.show(getFragmentManager(), "dlg_choose_card");
		    	}
		    	else {
		    		selectedAccountToken = null;   		        
		    		selectedCardToken = null;
		    		questionAnswers = null;
		    		doReset = false;
		    	}
		    				    	
		        break;
		    
		    case R.id.rbPaymentAccount:
		    	if (accounts.size() > 1) {
		    		previousPaymentOption = selectedPaymentId;
		    		
		    		ArrayList values = new ArrayList();
		    		
		    		for (int i = 0; i < accounts.size(); i++) {
		    			AccountInfo info = (AccountInfo) accounts.get(i);
		    			
		    			values.add(info.toString());
		    		}
		    		
		    		ListDialog dlg = ListDialog.newInstance(20, values, false);
		    			    	    
		    	    dlg.setTitleId(R.string.dlg_title_account_payment);
		    	    dlg.setMessageId(R.string.dlg_msg_choose_account);
		    	    
		    	    dlg.show(getFragmentManager(), "dlg_choose_account");
		    	}
		    	else {
		    		// With one account it is used directly, without a list.
		    		AccountInfo info = (AccountInfo) accounts.get(0);
		    							
			   		selectedAccountToken = info.chargeNumber;   		        
			   		selectedCardToken = null;		    		
			   		doReset = true;
		    	}
		        break;
		    
		}
		
		paymentChanged = true;
		selectedPaymentId = id;
		
		// The coupon is dropped only for the cases that set doReset; app payment keeps it.
		if (coupon != null && doReset) {
			coupon = null;
			
			showOkDialog(R.string.dlg_title_promo_code, R.string.dlg_msg_promo_code_app_payment_only);
			
			postUpdate();
		}
	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();

		switch (id) {	    	
	    	case R.id.btnRequestRide:
	    		
	    		// In fleet-select mode without merchant support, booking from this screen is
	    		// refused.
	    		if (!merchantEnabled && AppUtil.isFleetSelectMode()) {
	    			showOkDialog(R.string.dlg_title_request_a_ride, R.string.dlg_msg_tgi_cant_req_ride);
	    			
	    			break;	    			
	    		}
		    			
				// Marks this as a button-started request for doRequestRide.
				pendingRequest = true;
			   		
				// With no car type chosen, the user confirms first; dialog 15 then selects the
				// default row and books.
				if (carTypeRequired && selectedPriceRow == null) {
					MessageDialog dlg = MessageDialog.newInstance(15, true);
					        
					if (AppUtil.isSedan())
						dlg.setMessageId(R.string.dlg_msg_no_car_type_sedan_book_it);
					else
						dlg.setMessageId(R.string.dlg_msg_no_car_type_book_it);
					    			    
					dlg.setTitleId(R.string.btn_book_it);
					dlg.setOkButtonId(R.string.btn_continue);
					    			    
					dlg.show(getFragmentManager(), "dlg_no_car_type_book_it");
				}
				else
					doRequestRide();
			
	    		break;
	    		
	    	case R.id.btnPricingTryAgain:
				// Retries the pricing load that filled the car-type table.
				currentTask = new BookTripWebServiceTask(this, 6);											
				currentTask.execute((Void)null);		
		    	break;
		    
	    	default:
				super.onClick(view);
	    }
	} 
	
	/**
	 * Writes the zip code to the saved trip row for tripNumber and to the in-memory pickup
	 * address; failures are only logged.
	 */
	protected void updateZipCode(String zip) {
		
		try {
			DBAdapter db = DBAdapter.getInstance(getApplicationContext());
			db.open();
			db.updateTripZipCode(tripNumber, zip);
			db.close();
			
			tripInfo.getPickupAddress().setPostalCode(zip);
		
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.updateZipCode");
		}
	}
		
	/**
	 * Sets fleet, site and server on both mapData and tripInfo so the two stay in agreement.
	 */
	protected void setLocationInfo(String fleetId, String site, String serverIp) {
		mapData.setFleetId(fleetId);
		
		mapData.setSite(site);
		mapData.setServerIp(serverIp);
		
		tripInfo.setFleetId(fleetId);
		tripInfo.setSite(site);
		tripInfo.setServerIp(serverIp);
	}
	
	/**
	 * Shows dialog 22, which closes the screen on any result. The first flag chooses between the
	 * out-of-area message and the generic one.
	 */
	protected void showServiceCheckFailed(boolean outside_service_area, boolean allow_retry) {
		MessageDialog dlg = MessageDialog.newInstance(22, false);
		
		dlg.setTitleText("Service Check");
		
		if (outside_service_area)
			dlg.setMessageText("Sorry, but we no longer provide service for the area of this address. " +
						   "Please check back later with us by creating a new ride.");
		else
			dlg.setMessageText("Was unable to verify service for this ride. " +
								   "Please try to repeat it again later.");
				
		dlg.show(getFragmentManager(), "dlg_check_service_failed");
	}

	@Override
	protected boolean onMenuAction(int id) {
		
		boolean handled = true;
		
		switch (id) {
			case 1: // location code
				
				EnterTextDialog dlg = EnterTextDialog.newInstance(12);
				
		    	dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		    	dlg.setTitleId(R.string.dlg_title_loc_code);
		    	dlg.setMessageId(R.string.dlg_msg_loc_code);
			    
			    dlg.show(getFragmentManager(), "dlg_loc_code");
				
				break;
				
			default:
				handled = false;
				
				break;
		}
		
		return handled;
	}
	
	@Override
	protected MenuEntry[] getMenuItems() {
		ArrayList items = new ArrayList();
		
		MenuEntry pi = new MenuEntry();
		
		pi.actionId = 1;
		pi.label = "Location Code";
		
		items.add(pi);
		
		return (MenuEntry[]) items.toArray(new MenuEntry[items.size()]);
	}
		
	/**
	 * Redraws the destination row and the fare-estimate table from tripInfo. Example: 3.456 miles
	 * and 12.34 minutes are shown as "3.46 miles" and "12.3 minutes if no traffic delays". With
	 * autoscroll, a scroll to the bottom runs 500 ms later on the handler.
	 */
	protected void updateFareEstimate(boolean autoscroll) {
				
		try {
			if (tripInfo.getDestAddress() == null) {
				destinationLabel.setText(R.string.lbl_dest_and_fare_est);				
				destinationView.setText("");				
				destinationSecondaryView.setVisibility(View.GONE);
			}
			else {
				destinationLabel.setText(R.string.lbl_destination);
				destinationView.setText(tripInfo.getDestStreet());
								
				// The second address line is shown only when it is not empty.
				if (tripInfo.getDestLine().length() > 0) {
					destinationSecondaryView.setText(tripInfo.getDestLine());
					destinationSecondaryView.setVisibility(View.VISIBLE);
				}
				else 
					destinationSecondaryView.setVisibility(View.GONE);									
			}
		
			FareEstimate estimate = tripInfo.getFareEstimate();
			
			// Without an estimate the whole table is hidden.
			if (estimate == null)
				fareEstLayout.setVisibility(View.GONE);
			else {
				((TextView)findViewById(R.id.txtFareEstMiles)).setText(String.format("%.2f miles", estimate.getMiles()));
				((TextView)findViewById(R.id.txtFareEstTime)).setText(String.format("%.1f minutes if no traffic delays", estimate.getTime()));
				((TextView)findViewById(R.id.txtFareEstEstimate)).setText(estimate.getDisplayText());
	
				fareEstLayout.setVisibility(View.VISIBLE);
			}
			
			if (autoscroll) 	            	
				handler.postDelayed(new ScrollToBottomTask(this), 500);
			
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.updateFareEst");
		}
	}
	
	/**
	 * Checks the booking before submitting and picks how to go on. It stops at the first failed
	 * check with a toast or dialog: pickup, name, phone, then wheelchair details and destination
	 * in wheelchair mode, then the region rule. Next it looks up the fleet and either starts a
	 * task, asks for a confirmation dialog, or submits with task 2.
	 */
	protected void doRequestRide() {
		
		try {
			String state;
			DBAdapter database;
			
			if (tripInfo.getPickupAddress() == null) {
    			Toast.makeText(this, R.string.msg_need_pickup_addr, Toast.LENGTH_LONG).show();
				
    			return;
			}
			
			if (tripInfo.getFullName().length() == 0) {
				Toast.makeText(this, R.string.msg_need_name, Toast.LENGTH_LONG).show();
					
				return;
			}
			
			if (tripInfo.getPhone().length() == 0) {
				Toast.makeText(this, R.string.msg_need_phone_nbr, Toast.LENGTH_LONG).show();
					
				return;
			}
			
			if (AppUtil.isWheelchairMode()) {
				
				if (tripInfo.getWcInfo().length() == 0) {
					Toast.makeText(this, R.string.msg_need_wc, Toast.LENGTH_LONG).show();
				
					return;
				}
				
				if (tripInfo.getDestAddress() == null) {
			    	Toast.makeText(this, R.string.msg_need_drop_addr, Toast.LENGTH_LONG).show();
					
			    	return;
				}
			}
			
			// Region rule: a pickup in "MD" or "DC" needs a destination outside both. Example:
			// pickup "md" with destination "VA" passes and sets the answer to true, while
			// destination "DC" shows the service-limitation message.
			if (AppUtil.isRegionRestricted() && AppUtil.getRegionCode() != null) {
				
				state = tripInfo.getPickupState().toUpperCase(Locale.US);
				
				if (state.equals("MD") || state.equals("DC")) {
					if (tripInfo.getDestAddress() == null) {
						showOkDialog(R.string.dlg_title_need_dest_addr, R.string.dlg_msg_need_dest_addr_tgi);
						
						return;
					}
						
					state = tripInfo.getDestState().toUpperCase(Locale.US);
					
					if (state.equals("MD") || state.equals("DC")) {
						showOkDialog(R.string.dlg_title_service_limitation, R.string.dlg_msg_service_limitation);
						
						return;
					}
						
					tripInfo.setAnswer(true);
				}
			}
			
			// The fleet is read fresh on each request, so it matches the fleet id set by the
			// latest car-type choice.
			database = DBAdapter.getInstance(getApplicationContext());
				
			database.open();					
			selectedFleet = database.getFleetData(tripInfo.getFleetId());					
			database.close();
									
			// A request from the button with no fleet or no merchant id goes straight to task 7;
			// the flag is cleared either way.
			if (pendingRequest) {				
				pendingRequest = false;
					
				if (selectedFleet == null || selectedFleet.getMerchantId().length() == 0) {
					currentTask = new BookTripWebServiceTask(this, 7);						
					currentTask.execute((Void)null);
					
					return;
				}
			}
			else if (selectedFleet == null) {
				MessageDialog dlg = MessageDialog.newInstance(14, false);
				        			    
				dlg.setMessageId(R.string.dlg_msg_no_fleet);
				dlg.setTitleId(R.string.btn_book_it);
			        
				dlg.show(getFragmentManager(), "dlg_no_fleet");
				    			
				return;
			}
			    		
			// In merchant mode, a fleet without a merchant id or with a booking charge needs
			// confirmation; dialogs 13 and 11 start task 2 when accepted.
			if (merchantEnabled && selectedFleet.getMerchantId().length() == 0) {
			    MessageDialog dlg = MessageDialog.newInstance(13, true);
			        			    
			    dlg.setMessageId(R.string.dlg_msg_no_merchant);
			    dlg.setTitleId(R.string.dlg_title_trip_payment);
			    dlg.setOkButtonId(R.string.btn_confirm);
			    dlg.setCancelButtonId(android.R.string.cancel);
			        
			    dlg.show(getFragmentManager(), "dlg_no_merchant");
			}
			else if (merchantEnabled && selectedFleet.getBookingCharge() > 0) {			    				        
			    MessageDialog dlg = MessageDialog.newInstance(11, true);
			    			    
			    String msg = getResources().getString(R.string.dlg_msg_booking_fee, selectedFleet.getBookingCharge());
				    				   
			    dlg.setMessageText(msg);
			    dlg.setTitleId(R.string.dlg_title_booking_fee);
			    dlg.setOkButtonId(android.R.string.ok);
			    dlg.setCancelButtonId(android.R.string.cancel);
			        
			    dlg.show(getFragmentManager(), "dlg_booking_fee");
			}
			else {	
				// Stored account answers, or null, go with a direct submission.
				tripInfo.setClientInfo(questionAnswers);
				
				currentTask = new BookTripWebServiceTask(this, 2);														
				currentTask.execute((Void)null);
			}
			
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.doRequestRide");
		}
	}
	
	/**
	 * Acts on the server's reservation reply; a null reservation does nothing. A question flag
	 * asks the yes/no question as dialog 10. Otherwise success saves the trip, account questions
	 * open the info wizard as dialog 21, and anything else shows the error.
	 */
	protected void handleReservation() {		
		
		try {
			TripData trip = tripInfo.getReservation();
			            
			if (trip != null) {
				MessageDialog dlg;
				
				if (trip.hasQuestionFlag()) {
					dlg = MessageDialog.newInstance(10, true);
				    				    		
					// The question must be answered, so it cannot be dismissed.
					dlg.setCancelable(false);
				    	    	
				    dlg.setMessageText(trip.getQuestion());
				    dlg.setTitleId(R.string.dlg_title_trip_question);
				    dlg.setOkButtonId(R.string.btn_yes);
				    dlg.setCancelButtonId(R.string.btn_no);
				    	    
				    dlg.show(getFragmentManager(), "dlg_trip_question");		    	    				    		
				}
				else {
					ArrayList questions = trip.getAccountQuestions();
					
					if (trip.isSuccess())
						saveTrip();
					else if (questions != null && questions.size() > 0) {						
						String msg = "This account requires some information to continue.  Click Next " +
								 	 "to start entering info or Cancel to select another method of payment.";						
						
						EnterInfoWizardDialog wizard = EnterInfoWizardDialog.newInstance(21, "Account Info",msg, questions);
						
						wizard.setCancelable(false);
					  
					    wizard.show(getFragmentManager(), "dlg_account_questions");
					}
					else {
						String errorMsg = trip.getErrorMessage();
						
						// An error text containing "cannot provide service" offers the other car
						// type through dialog 17; other errors get the plain dialog 9.
						if (errorMsg.contains("cannot provide service")) {
							dlg = MessageDialog.newInstance(17, true);
							
					    	dlg.setOkButtonId(R.string.btn_yes);
					    	dlg.setCancelButtonId(R.string.btn_no);							
						}
						else {
							dlg = MessageDialog.newInstance(9, false);
						}
				    	
				    	dlg.setMessageText(errorMsg);
				    	dlg.setTitleId(R.string.dlg_title_booking_failed);
				    						
				    	dlg.show(getFragmentManager(), "dlg_failure");
					}
				}
			} 			
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.handleReservation");
		}
	}
	
	/**
	 * Starts the next pending step, in priority order: service check, pricing refresh, coupon
	 * check, fare estimate, payment check, then a pending landmark. Each flag is cleared as its
	 * step starts, so a later call moves on to the next one.
	 */
	protected void runNextStep() {
				
		busy = true;
		
		if (needsServiceCheck) {			
			boolean zipMissing = false;			
			String zipCode;
			boolean dialogCreated = false;
			
			
			// A progress dialog that already exists is reused. dialogCreated records whether this
			// call made it, which decides below whether to show or dismiss it.
			if (progressDialog == null) {
				dialogCreated = true;
				
				progressDialog = ProgressDialogFragment.newInstance(1, false);
				
				progressDialog.setMessage("Checking for service...");
				progressDialog.setCancelable(false);
			}
			
			zipCode = tripInfo.getPickupZip();
			
			// A null or empty zip code means the pickup must be geocoded first, so
			// needsServiceCheck stays set.
			if (zipCode == null || zipCode.length() == 0)
				zipMissing = true;
			
			if (zipMissing) {			
				progressDialog.show(getFragmentManager(), "dlg_progress");
			
				// the service check stays pending until the pickup address is located
				MyLocation.getInstance().getLocationByAddress(
						this, tripInfo.getPickupStreet(), tripInfo.getPickupCity(), 
						tripInfo.getPickupState(), null, new BookTripCallbackHandler(this));
			}
			else {
				needsServiceCheck = false;
				
				boolean inServiceRegion = false;
								
				// Region-restricted builds decide locally: a pickup in "VA", "MD" or "DC" gets the
				// fixed location info, and any other state fails the check.
				if (AppUtil.isRegionRestricted() && AppUtil.getRegionCode() != null) {
					String state = tripInfo.getPickupState().toUpperCase(Locale.US);
					
					if (state.equals("VA") || state.equals("MD") || state.equals("DC"))
						inServiceRegion = true;
												
					if (inServiceRegion)
						setLocationInfo(AppUtil.getRegionCode(), "FLEET3251", "203.0.113.10");
					else {
						busy = false;
						showServiceCheckFailed(true, false);
					}
					
					// A dialog created in this call was never shown, so only an earlier one is
					// dismissed; either way the reference is dropped.
					if (!dialogCreated)
						progressDialog.dismiss();
					progressDialog = null;
				}
				else {
										
					// A dialog created here is shown before task 9 starts; an existing one is
					// assumed to be showing already.
					if (dialogCreated)
						progressDialog.show(getFragmentManager(), "dlg_progress");
			    				
					currentTask = new BookTripWebServiceTask(this, 9);										
					currentTask.execute((Void)null);
				}
			}
		}
		else if (needsPricingRefresh) {
			needsPricingRefresh = false;
			
			currentTask = new BookTripWebServiceTask(this, 6);											
			currentTask.execute((Void)null);			
		}
		else if (needsCouponCheck) {
			needsCouponCheck = false;
			
			currentTask = new BookTripWebServiceTask(this, 4);											
			currentTask.execute((Void)null);	
		}
		else if (needsFareEstimate) {
			needsFareEstimate = false;
			
			currentTask = new BookTripWebServiceTask(this, 1);																
			currentTask.execute((Void)null);			
		}
		else if (merchantEnabled && AppUtil.getAppSettings().isPaymentRequired()) {				
			currentTask = new BookTripWebServiceTask(this, 5);						
			currentTask.execute((Void)null);
		}
		else {
			// A landmark from the map is sent once as a location code and then cleared so it is
			// not repeated.
			if (mapData.getLandmark().length() > 0) {
				pendingText = mapData.getLandmark();
				mapData.setLandmark("");
				
				currentTask = new BookTripWebServiceTask(this, 3);											
				currentTask.execute((Void)null);
			}
			else
				busy = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		
		loadUserInfo();
		
		reloadState();
		
		postUpdate();	
		
		runNextStep();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled map or promo screen leaves everything unchanged; any other result clears
			// the old fare estimate first.
			if (resultCode != RESULT_CANCELED) {
			   	tripInfo.clearFareEstimate();	    
		    
			    if (requestCode == 1) {                    	
			    	// For a pickup result the returned map data replaces mapData. A returned
			    	// landmark skips the address update, and runNextStep then sends it as a
			    	// location code.
			    	mapData = data.getParcelableExtra("com.norrador.taxiapp.mapdata");
			    	
				    if (mapData.getLandmark().length() == 0) {			    	
				    	pendingText = "";
				    	
				        Address address = data.getParcelableExtra("com.norrador.taxiapp.addr");
				    	            	
				    	tripInfo.setPickupAddress(address);
				    	tripInfo.setSite(mapData.getSite());
				    	tripInfo.setServerIp(mapData.getServerIp());
				    	tripInfo.setFleetId(mapData.getFleetId());
				    	
				    	// A new pickup may change the fleet, so the car-type rules are checked
				    	// again.
				    	updateCarType();				    	
				    }			    	
			    }
			    else if (requestCode == 2) {
			    	Address address = data.getParcelableExtra("com.norrador.taxiapp.addr");
			    	
			    	tripInfo.setDestAddress(address);
			    	
			    	// Only a draggable-map result queues a fare estimate.
			    	if (mapData.isDraggable())
			    		needsFareEstimate = true;			    	
			    }
			    else if (requestCode == 3) {
			    	coupon = data.getParcelableExtra("com.norrador.taxiapp.coupon");
			    }
			}
		} catch (Exception e) {
			AppUtil.logException(e, "BookTripActivity.onActivityResult");
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		PricingData pData = null;
		boolean handled = false;
		Object tag = view.getTag();
		
		boolean pricingRow = false;
				
		if (tag != null && tag instanceof PricingData) {
			pricingRow = true;
			pData = (PricingData)tag;
		}
		
		if (tag != null && !pricingRow) 
			handled = super.onTouch(view, event);
		else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pricingRow)
				view.setBackgroundColor(selectedColor);
			else
				view.setBackgroundColor(highlightColor);
						
			handled = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
				        
			if (pricingRow) {				
							
				// Choosing a new pricing row changes the fleet, drops the estimate and coupon,
				// refreshes settings, may queue a coupon check, and runs the next step immediately
				// rather than waiting for onResume.
				if (AppUtil.isTouchInside(view, event.getX(), event.getY())) {
			        if (view != selectedPriceRow) {
			        	tripInfo.setFleetId(pData.fleetId);
						mapData.setFleetId(pData.fleetId);
											
						if (selectedPriceRow != null)
							selectedPriceRow.setBackgroundColor(0xffffffff);										
							
						selectedPriceRow = (TableRow) view;
							
						tripInfo.clearFareEstimate();
						coupon = null;
					
						AppUtil.getAppSettings().refresh();
						
						if (merchantEnabled && userInfo.getCustomerId().length() > 0)
							needsCouponCheck = true;

						postUpdate();
							
						runNextStep();
			        }	
			    }
				else if (view != selectedPriceRow)
					view.setBackgroundColor(0xffffffff);
			}
			else {
				
				// The press highlight is removed before the row's action runs.
				view.setBackgroundColor(0xffffffff);
				
				if (AppUtil.isTouchInside(view, event.getX(), event.getY())) {					
					int viewId = view.getId();
				
					switch (viewId) {
				    	case R.id.liBookTripName:
							EnterTextDialog dlg = EnterTextDialog.newInstance(2);
					    	
					    	dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
					    	dlg.setTitleId(R.string.dlg_title_name);
					    	dlg.setEnteredText(tripInfo.getFullName());
						    
						    dlg.show(getFragmentManager(), "dlg_enter_name"); 
							break;
						    	
				    	case R.id.liBookTripPhone:
				    		dlg = EnterTextDialog.newInstance(3);
					    	
					    	dlg.setInputType(InputType.TYPE_CLASS_PHONE);
					    	dlg.setTitleId(R.string.dlg_title_phone);
					    	
					    	// The phone is shown formatted for editing; onCodeEntered stores the
					    	// trimmed text as entered.
					    	dlg.setEnteredText(AppUtil.formatPhone(tripInfo.getPhone()));
						    
						    dlg.show(getFragmentManager(), "dlg_enter_phone");
				    		
							break;
							
				    	case R.id.liBookTripPickup:
							Intent intent = new Intent(this, MapActivity.class);
					        
							mapData.setMarkerType(StopType.PICKUP);
					        
							intent.putExtra("com.norrador.taxiapp.mapdata", mapData);
					        
							intent.putExtra("com.norrador.taxiapp.pkupaddr", tripInfo.getPickupAddress());
							intent.putExtra("com.norrador.taxiapp.dropaddr", tripInfo.getDestAddress());
					    
							// A scheduled booking passes its date to the map screen as well.
							if (!tripInfo.isImmediate()) {
							    intent.putExtra("com.norrador.taxiapp.date", tripInfo.getPickupCalendar());
							}
					    
							startActivityForResult(intent, 1);
							break;
						    	
				    	case R.id.liBookTripWhen:
				    		
				    		WhenDialog wDlg = WhenDialog.newInstance(4);
				    		
				    		wDlg.show(getFragmentManager(), "dlg_datetime");
					    
							break;
							
				    	case R.id.liBookTripNotes:
							dlg = EnterTextDialog.newInstance(5);
					    	
					    	dlg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
					    	dlg.setMessageId(R.string.dlg_msg_notes);
					    	dlg.setTitleId(R.string.dlg_title_notes);
					    	dlg.setEnteredText(tripInfo.getPickupComment());
					    
						    dlg.show(getFragmentManager(), "dlg_enter_notes");
							break;
					    	
				    	case R.id.liBookTripNbrPax:
							dlg = EnterTextDialog.newInstance(6);
					    	
					    	dlg.setInputType(InputType.TYPE_CLASS_NUMBER);
					    	dlg.setMessageId(R.string.dlg_msg_nbr_pax);
					    	dlg.setTitleId(R.string.dlg_title_nbr_pax);
					    	dlg.setEnteredText("" + tripInfo.getPassengerCount());
					    
						    dlg.show(getFragmentManager(), "dlg_nbr_pax");
							break;
							
				    	case R.id.liBookTripNbrWC:
							dlg = EnterTextDialog.newInstance(18);
					    	
					    	dlg.setInputType(InputType.TYPE_CLASS_TEXT);
					    	dlg.setMessageId(R.string.dlg_msg_nbr_wc);
					    	dlg.setTitleId(R.string.dlg_title_nbr_wc);
					    	dlg.setEnteredText(tripInfo.getWcInfo());
					    
						    dlg.show(getFragmentManager(), "dlg_nbr_wc");
							break;
							
				    	case R.id.liBookTripDestination:
				    		// With no car type chosen, dialog 16 asks first, then selects the
				    		// default row and opens the drop map.
				    		if (carTypeRequired && selectedPriceRow == null) {
				    			MessageDialog msgDlg = MessageDialog.newInstance(16, true);
						        			    
				    			if (AppUtil.isSedan())
				    				msgDlg.setMessageId(R.string.dlg_msg_no_car_type_sedan_estimate);
				    			else
				    				msgDlg.setMessageId(R.string.dlg_msg_no_car_type_estimate);
						    			    
				    			msgDlg.setTitleId(R.string.btn_estimate);
				    			msgDlg.setOkButtonId(R.string.btn_continue);
						    			    
				    			msgDlg.show(getFragmentManager(), "dlg_no_car_type_estimate");
				    		}
				    		else														
				    			openDropMap();
					    
							break;
							
				    	case R.id.liBookTripPromoCode:
				    		if (merchantEnabled) {
				    			// Promo codes need merchant mode and app payment. The pickup
				    			// coordinates are placed in mapData before opening the promo
				    			// screen with request code 3.
				    			if (selectedPaymentId == appRadio.getId()) {
				    				Intent pIntent = new Intent(this, PromoCodesActivity.class);
							        
				    				mapData.setLocation(tripInfo.getPickupLat(), tripInfo.getPickupLon());
				    				pIntent.putExtra("com.norrador.taxiapp.mapdata", mapData);
				    				pIntent.putExtra("com.norrador.taxiapp.coupon", coupon);
							        
				    				startActivityForResult(pIntent, 3);
				    			}
				    			else
				    				showOkDialog(R.string.dlg_title_promo_code, R.string.dlg_msg_promo_code_select_app_payment);
				    		}
				    		else
				    			showOkDialog(R.string.dlg_title_promo_code, R.string.dlg_msg_cant_set_promo);
				    		
				    		break;
					}
				}
			}
			
			// Reports a click for every touch-up handled here, including lifts outside the row.
			view.performClick();
			
			handled = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(0xffffffff);
						
			handled = true;
		}
			
        return handled;
	}
	
	/**
	 * Posts the shared updater to the handler, so the redraw runs after the current callback and
	 * not inside it.
	 */
	protected void postUpdate() {
		handler.post(updateRunnable);
	}
}
