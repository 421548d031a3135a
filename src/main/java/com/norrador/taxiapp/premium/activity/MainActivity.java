/*
 * Home screen that offers three ways in: request a car now, schedule one for later, or repeat a
 * past trip. Before a request it may warn about active trips loaded from the database. In the TGI
 * build it may also warn about an unfinished profile, an unverified phone or a missing credit
 * card. These warnings are message dialogs whose button presses come back through onDialogResult,
 * keyed by dialog id. The scheduleLater flag, set by whichever request button was pressed, decides
 * whether a confirmed request opens a date-time picker or MapActivity directly, and the trip list
 * is reloaded on every resume.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.OldTripData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.database.LocationTracker;
import com.norrador.taxiapp.premium.dialogs.DateTimePickerDialog;
import com.norrador.taxiapp.premium.dialogs.DateTimeListener;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.gcm.GcmHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends MenuActivity implements DateTimeListener
{
   /**
    * Set to true only when the setup in onCreate's try block completes without an exception.
    */
   protected boolean created;
   /**
    * Active trips filled by updateTripList; it is created in onCreate and cleared and dropped in
    * onDestroy. Its size picks which warning the request-now button shows.
    */
   protected ArrayList<OldTripData> trips;
   
   /**
    * Posted on the inherited handler 1.5 seconds after a resume that finds trips, and removed in
    * onPause so it does not run while the activity is hidden.
    */
   Runnable tripListRefresher = new StatusUpdateTask(this);

   /**
    * True when the request-later button started the flow; onDialogResult reads it when the user
    * picks the demo button, so the flow goes on to the date-time picker instead of the map.
    */
   private boolean scheduleLater;
   /**
    * Static, so the GPS-disabled warning is shown at most once per process even if this activity
    * is recreated.
    */
   private static boolean gpsWarningPending = true;

   /**
    * Returns true when a blocking dialog was shown, so callers continue the request themselves
    * only on false. Outside the TGI build nothing is checked and it returns false.
    */
   private boolean showRequestRideDialog()
   {
      boolean ret = false;

      if (AppUtil.isTgiBuild())
      {
         boolean valid = false;

         String msg = null;
         String cancelText = "";
         int dialogId = 4;

         boolean isProfileComplete = userInfo.isProfileComplete();
         boolean isPhoneVerified = userInfo.isPhoneVerified();
         boolean hasCreditCard = false;

         // The card count is read from the database on each call, so a card added on the payment
         // screen counts as soon as the user comes back.
         DBAdapter db = DBAdapter.getInstance(getApplicationContext());
         db.open();
         ArrayList creditCards = db.getCreditCards();
         if (creditCards.size() > 0)
            hasCreditCard = true;
         db.close();

         // Checks run from most to fewest missing items, so the first match names everything
         // outstanding. Example: profile complete, phone unverified and no card fail the first
         // three tests and land on the phone-and-card message with Verify Number.
         if (!isProfileComplete && !isPhoneVerified && !hasCreditCard)
         {
            msg = "In order to request a ride with us, you will need to finish entering your profile, verify your phone number, and add a credit card.  Would you like to demo the app or enter your profile?";
            dialogId = 4;
            cancelText = "Enter Profile";
         }
         else if (!isProfileComplete && !isPhoneVerified)
         {
            msg = "In order to request a ride with us, you will need to finish entering your profile and verify your phone number.  Would you like to demo the app or enter your profile?";
            dialogId = 4;
            cancelText = "Enter Profile";
         }
         else if (!isProfileComplete && !hasCreditCard)
         {
            msg = "In order to request a ride with us, you will need to finish entering your profile and add a credit card.  Would you like to demo the app or enter your profile?";
            dialogId = 4;
            cancelText = "Enter Profile";
         }
         else if (!isPhoneVerified && !hasCreditCard)
         {
            msg = "In order to request a ride with us, you will need to verify your phone number and add a credit card.  Would you like to demo the app or verify your phone number?";
            dialogId = 4;
            cancelText = "Verify Number";
         }
         else if (!isProfileComplete)
         {
            msg = "In order to request a ride with us, you will need to finish entering your profile.  Would you like to demo the app or enter your profile?";
            dialogId = 4;
            cancelText = "Enter Profile";
         }
         else if (!isPhoneVerified)
         {
            msg = "In order to request a ride with us, you will need to verify your phone number.  Would you like to demo the app or verify your phone number?";
            dialogId = 4;
            cancelText = "Verify Number";
         }
         else if (!hasCreditCard)
         {
            // Only the card-only case uses dialog 5, whose second button opens PaymentActivity;
            // every other gap uses dialog 4, whose second button opens ProfileActivity.
            dialogId = 5;
            msg = "In order to request a ride with us, you will need to add a credit card.  Would you like to demo the app or add a credit card?";
            cancelText = "Add Card";
         }
         else
         {
            valid = true;
         }

         if (!valid)
         {
            // The OK button always reads Demo App, and pressing it lets the request continue
            // anyway through onDialogResult.
            MessageDialog dlg = MessageDialog.newInstance(dialogId, true);
            dlg.setTitleText("Request Ride");
            dlg.setMessageText(msg);
            dlg.setOkButtonText("Demo App");
            dlg.setCancelButtonText(cancelText);
            dlg.show(getFragmentManager(), "dlg_request_ride");
            ret = true;
         }
      }

      return ret;
   }

   /**
    * Refills the trips list in place from the database; a failure is only logged.
    */
   private void updateTripList()
   {
      try
      {
         DBAdapter db = DBAdapter.getInstance(getApplicationContext());
         db.open();
         db.populateTripLists(trips, null);
         db.close();
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "TripListActivity.updateTripList");
      }
   }

   // result 0 is the ok button, 1 the cancel button
   @Override
   public void onDialogResult(int dialogId, int result, int checked)
   {
      // Ids match the dialogs built in this class: 4 and 5 are the TGI request checks, 3 the
      // active-ride warning and 2 the GPS warning; any other id goes to MenuActivity.
      switch (dialogId)
      {
         case 4:
            if (result == 0)
            {
               // The demo choice still follows the original button: later opens the picker
               // starting at the current time, now goes straight to the map.
               if (scheduleLater)
               {
                  DateTimePickerDialog dlg = DateTimePickerDialog.newInstance(1, Calendar.getInstance());
                  dlg.show(getFragmentManager(), "dlg_date_time");
               }
               else
               {
                  Intent i = new Intent(this, MapActivity.class);
                  startActivity(i);
               }
            }
            else if (result == 1)
            {
               Intent i = new Intent(this, ProfileActivity.class);
               startActivity(i);
            }
            break;

         case 5:
            if (result == 0)
            {
               if (scheduleLater)
               {
                  DateTimePickerDialog dlg = DateTimePickerDialog.newInstance(1, Calendar.getInstance());
                  dlg.show(getFragmentManager(), "dlg_date_time");
               }
               else
               {
                  Intent i = new Intent(this, MapActivity.class);
                  startActivity(i);
               }
            }
            else if (result == 1)
            {
               Intent i = new Intent(this, PaymentActivity.class);
               startActivity(i);
            }
            break;

         case 3:
            if (result == 0)
            {
               // Confirming an extra car goes straight to the map without running the TGI checks.
               Intent i = new Intent(this, MapActivity.class);
               startActivity(i);
            }
            break;

         case 2:
            if (result == 0)
            {
               // Opens the system location settings so the user can turn location on.
               Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
               startActivity(i);
            }
            break;

         default:
            super.onDialogResult(dialogId, result, checked);
            break;
      }
   }

   @Override
   public void onDateTimeSet(int requestId, Calendar dateTime)
   {
      // The chosen time is passed as a serializable Calendar extra to the same map screen an
      // immediate request opens; requestId is not used.
      Intent i = new Intent(this, MapActivity.class);
      i.putExtra("com.norrador.taxiapp.date", dateTime);
      startActivity(i);
   }

   @Override
   protected boolean onMenuAction(int menuId)
   {
      return false;
   }

   @Override
   protected MenuEntry[] getMenuItems()
   {
      return null;
   }

   @Override
   public void onClick(View v)
   {
      try
      {
         int id = v.getId();

         switch (id)
         {
            case R.id.btnGetMeNow:
            {
               boolean requestRide = true;
               String msg = null;

               scheduleLater = false;

               // With exactly one trip, the message depends on its state, tested in order: picked
               // up, car assigned, then waiting. Example: a trip not picked up with vehicle id 12
               // shows the car 12 message. A single trip matching none of these leaves msg null,
               // so the request goes ahead as if there were no trips.
               if (trips.size() == 1)
               {
                  OldTripData trip = trips.get(0);
                  if (trip.isPickedUp())
                     msg = String.format(Locale.US, "You currently have a passenger that was picked up by car %d.  Do you want to request an additional car for another passenger?", trip.getVehicleId());
                  else if (trip.getVehicleId() > 0)
                     msg = String.format(Locale.US, "Car %d is on the way.  Do you want to request an additional car for additional passengers?", trip.getVehicleId());
                  else if (trip.isAsap() || trip.isUpcoming())
                     msg = String.format("We are currently getting you a car for pickup at %s.  Do you want to request an additional car for additonal passengers?", trip.getPickupAddress());
               }
               else if (trips.size() > 1)
               {
                  msg = "You currently have active rides.  Do you want to request another car?";
               }

               // Any warning hands the decision to dialog 3.
               if (msg != null)
               {
                  MessageDialog dlg = MessageDialog.newInstance(3, true);
                  dlg.setTitleText("Active Ride");
                  dlg.setMessageText(msg);
                  dlg.setOkButtonId(R.string.btn_yes);
                  dlg.setCancelButtonId(R.string.btn_no);
                  dlg.show(getFragmentManager(), "dlg_active_ride");
               }
               else
               {
                  requestRide = !showRequestRideDialog();

                  if (requestRide)
                  {
                     Intent i = new Intent(this, MapActivity.class);
                     startActivity(i);
                  }
               }
            }
            break;

            case R.id.btnGetMeLater:
               // Set before the check so that a demo choice in dialog 4 or 5 still ends at the
               // date-time picker.
               scheduleLater = true;
               if (!showRequestRideDialog())
               {
                  DateTimePickerDialog dlg = DateTimePickerDialog.newInstance(1, Calendar.getInstance());
                  dlg.show(getFragmentManager(), "dlg_date_time");
               }
               break;

            case R.id.btnRepeatTrip:
            {
               Intent i = new Intent(this, TripListActivity.class);
               startActivity(i);
            }
            break;

            default:
               super.onClick(v);
               break;
         }

      }
      catch (Exception e)
      {
         // Any exception raised while handling a button is logged and that click is dropped.
         AppUtil.logException(e, "MainActivity.onClick");
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      try
      {
         setContentView(R.layout.activity_main);

         findViewById(R.id.btnGetMeNow).setOnClickListener(this);
         findViewById(R.id.btnGetMeLater).setOnClickListener(this);
         findViewById(R.id.btnRepeatTrip).setOnClickListener(this);

         // Push registration and the location check run only when Play Services are usable.
         if (GcmHelper.checkPlayServices(this))
         {
            GcmHelper.ensureRegistered(getApplicationContext());

            // gpsWarningPending is cleared before the dialog is shown, so rotating or reopening
            // this screen does not repeat the warning.
            if (!LocationTracker.isLocationEnabled(getApplicationContext()) && gpsWarningPending)
            {
               gpsWarningPending = false;
               MessageDialog dlg = MessageDialog.newInstance(2, true);
               dlg.setTitleId(R.string.dlg_title_gps_disabled);
               dlg.setMessageId(R.string.dlg_msg_no_gps);
               dlg.setOkButtonId(R.string.title_settings);
               dlg.setCancelButtonId(R.string.btn_continue);
               dlg.show(getFragmentManager(), "dlg_gps_disabled");
            }
         }
         else
         {
            AppUtil.logWarning("No valid Google Play Services APK found.");
         }

         initMenus(false);

         // Created after the menus are set up; onResume, which the system calls after onCreate,
         // fills it.
         trips = new ArrayList();
         created = true;
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "MainActivity.onCreate");
      }
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      if (trips != null)
      {
         trips.clear();
         trips = null;
      }
   }

   @Override
   protected void onPause()
   {
      try
      {
         // Stops the pending refresher; onResume posts it again if trips exist.
         handler.removeCallbacks(tripListRefresher);
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "TripListActivity.onPause");
      }

      super.onPause();
   }

   @Override
   protected void onResume()
   {
      super.onResume();
      try
      {
         // User info is reloaded first because the TGI checks in showRequestRideDialog read it.
         loadUserInfo();

         updateTripList();
         // Refreshing starts only when at least one trip exists.
         if (trips != null && trips.size() > 0)
            handler.postDelayed(tripListRefresher, 1500);
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "MainActivity.onResume");
      }
   }
}
