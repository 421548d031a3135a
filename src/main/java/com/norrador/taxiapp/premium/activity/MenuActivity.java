/*
 * Base for screens that carry a menu button and a navigation drawer. initMenus finds the buttons
 * and builds the shared navigation entries into menuItems. Those entries fill a SlidingLayer list,
 * or a popup when there is no layer; the menu button shows the entries the subclass returns from
 * getMenuItems. Selections with ids from 100 go through dispatchMenuAction, which starts screens
 * or dialogs or runs a CitiesRatesTask that calls back showCitiesDialog or showPricingMatrix;
 * lower ids go to the subclass's onMenuAction.
 */
package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.customui.SlidingLayer;
import com.norrador.taxiapp.premium.customui.SlidingListener;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.dialogs.DialogResultListener;
import com.norrador.taxiapp.premium.dialogs.ListDialog;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.OdometerComplaintsDialog;
import com.norrador.taxiapp.premium.dialogs.PricingMatrixDialog;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class MenuActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PopupMenu.OnMenuItemClickListener, DialogResultListener, SlidingListener {
   private ImageButton menuButton;
   private ImageButton drawerButton;
   private AlphaAnimation fadeAnimation;
   /**
    * Drawer entries built by initMenus; null when there is no drawer button.
    */
   private ArrayList menuItems;
   /**
    * Menu background color adjusted by 0.30, used for the current entry and for pressed rows.
    */
   private int highlightColor;
   /**
    * Kept so onDialogResult can cancel the running fetch.
    */
   private CitiesRatesTask loader;
   /**
    * Overlay inside the sliding layer, shown while the drawer is open.
    */
   private View menuBackground;
   protected Handler handler = new Handler();
   /**
    * Cached across all screens once fetched, so RATES only loads it the first time.
    */
   protected static ArrayList pricingMatrix = null;
   /**
    * Filled by loadUserInfo; stays null until that runs successfully.
    */
   protected ClientProfile userInfo;

   // Slider View
   private SlidingLayer slidingLayer = null;

   /**
    * Returns false for DEFAULT and for any action without a case; every other case returns true
    * after acting. The action ids handled here are MenuAction ids, from 100 up.
    */
   private boolean dispatchMenuAction(int action) {
      boolean dispatched = true;
      MenuAction ma = MenuAction.byId(action);
      switch(ma) {
      case DEFAULT:
         dispatched = false;
         break;
      case HOME:
         Intent main = new Intent(this, MainActivity.class);
         // CLEAR_TOP returns to an existing main screen by closing the screens above it instead of
         // stacking a new one.
         main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         this.startActivity(main);
         break;
      case MY_RIDES:
         this.startActivity(new Intent(this, TripListActivity.class));
         break;
      case PROFILE:
         this.startActivity(new Intent(this, ProfileActivity.class));
         break;
      case PAYMENT:
         // The profile is reloaded first so the check sees the latest saved state; payment needs
         // both a verified phone and a complete profile.
         this.loadUserInfo();
         if(!this.userInfo.isPhoneVerified() || !this.userInfo.isProfileComplete()) {
            this.showOkDialog(R.string.title_profile, R.string.dlg_msg_profile_incomplete);
         } else {
            this.startActivity(new Intent(this, PaymentActivity.class));
         }
         break;
      case CITIES_WE_SERVE:
         // A city list built into the app is shown directly; the list is fetched from the server
         // only when none exists.
         String[] regions = AppUtil.getServicedCities();
         if(regions == null) {
            this.loader = new CitiesRatesTask(this, 1);
            this.loader.execute(new Void[]{null});
         } else {
            ArrayList cities = new ArrayList();
            int count = regions.length;

            for(int i = 0; i < count; ++i) {
               String city = regions[i];
               cities.add(city);
            }

            this.showCitiesDialog(cities);
         }
         break;
      case TERMS_OF_SERVICE:
         this.startActivity(new Intent(this, ToS.class));
         break;
      case ODO_METER_RATES:
         this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.cityofchicago.org/city/en/depts/bacp/supp_info/2012_passenger_information.html")));
         break;
      case ODO_COMPLAINTS:
         OdometerComplaintsDialog ocd = OdometerComplaintsDialog.newInstance();
         ocd.show(this.getFragmentManager(), "dlg_odo_complaints");
         break;
      case RATES:
         // Once loaded, the shared pricing matrix is reused without another request.
         if(pricingMatrix == null) {
            this.loader = new CitiesRatesTask(this, 2);
            this.loader.execute(new Void[]{null});
         } else {
            this.showPricingMatrix();
         }
         break;
      default:
         dispatched = false;
      }

      return dispatched;
   }

   protected void showOkDialog(int titleId, int msgId) {
      MessageDialog dialog = MessageDialog.newInstance(100, false);
      dialog.setMessageId(msgId);
      dialog.setTitleId(titleId);
      dialog.show(this.getFragmentManager(), "dlg_ok");
   }

   @Override
   public void onDialogResult(int dlgId, int resultId, int btnIndex) {
      // Dialog 101 is the loader's progress dialog; results 1 and 2 cancel the fetch, allowing its
      // thread to be interrupted.
      if(dlgId == 101 && (resultId == 2 || resultId == 1)) {
         this.loader.cancel(true);
      }

   }

   /**
    * Called directly, or by CitiesRatesTask when the list arrives.
    */
   protected void showCitiesDialog(ArrayList cities) {
      ListDialog ld = ListDialog.newInstance(102, cities, true);
      ld.setTitleText("Cities We Service");
      ld.show(this.getFragmentManager(), "dlg_serviced_cities");
   }

   /**
    * Inflates one row per drawer entry into the sliding layer. Divider rows have no text, and the
    * current screen's row is highlighted and gets no touch listener, so it can't be chosen again.
    * Each row is tagged with its MenuEntry for onTouch. The version label is then filled from the
    * package info, and any failure there is only logged.
    */
   private void initSlideMenuList() {
      LinearLayout itemLayout = (LinearLayout)this.slidingLayer.findViewById(R.id.layoutMenuList);
      LayoutInflater inflater = LayoutInflater.from(this);
      highlightColor = AppUtil.adjustColor(getResources().getColor(R.color.menu_bg), 0.30D);
      Iterator it = menuItems.iterator();

      while(it.hasNext()) {
         MenuEntry item = (MenuEntry)it.next();
         View box;
         if(item.divider) {
            box = inflater.inflate(R.layout.li_menu_divider, itemLayout, false);
         } else {
            box = inflater.inflate(R.layout.li_slide_menu, itemLayout, false);
            ((TextView)box).setText(item.label);
            if(item.current) {
               box.setBackgroundColor(highlightColor);
            } else {
               box.setOnTouchListener(this);
            }
         }

         box.setTag(item);
         itemLayout.addView(box);
      }

      try {
         TextView lbl = (TextView)slidingLayer.findViewById(R.id.lblVersion);

         PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
         lbl.setText(String.format("%s, Version:%s", getString(R.string.app_name), pi.versionName));
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".initSlideMenuList");
      }

   }

   /**
    * Must run after the layout holding these views is set, since it looks them up by id. With
    * noDrawer the drawer button is hidden and dropped, so no drawer entries are built; otherwise
    * the sliding layer, if the layout has one, is set up with a fade-in overlay.
    */
   protected void initMenus(boolean noDrawer) {
      try {
         menuButton = (ImageButton)findViewById(R.id.imgBtnMenu);
         drawerButton = (ImageButton)findViewById(R.id.imgBtnDrawer);
         if(noDrawer) {
            if(drawerButton != null) {
               drawerButton.setVisibility(View.INVISIBLE);
               drawerButton = null;
            }
         } else {
            slidingLayer = (SlidingLayer)findViewById(R.id.slidingLayer);
         }

         if (slidingLayer != null) {
            slidingLayer.setStickTo(SlidingLayer.STICK_TO_LEFT);
            slidingLayer.setVisibility(View.VISIBLE);
            slidingLayer.setOnInteractListener(this);
            menuBackground = slidingLayer.findViewById(R.id.menuBgView);
            // The overlay fades from transparent to half opacity over 200 ms, starting 200 ms
            // after the animation begins.
            fadeAnimation = new AlphaAnimation(0.0F, 0.5F);
            fadeAnimation.setDuration(200L);
            fadeAnimation.setStartOffset(200L);
         }

         if(menuButton != null) {
            menuButton.setOnClickListener(this);
         }

         if(drawerButton != null) {
            drawerButton.setOnClickListener(this);
            // The list is rebuilt on each call; the entry matching the running subclass is marked
            // current.
            menuItems = new ArrayList();
            MenuEntry pi = new MenuEntry();
            pi.actionId = MenuAction.HOME.getId();
            pi.label = "Home";
            if(this instanceof MainActivity) {
               pi.current = true;
            }

            menuItems.add(pi);
            MenuEntry pi2 = new MenuEntry();
            pi2.actionId = MenuAction.MY_RIDES.getId();
            if(this instanceof TripListActivity) {
               pi2.current = true;
            }

            pi2.label = "My Rides";
            menuItems.add(pi2);
            pi = new MenuEntry();
            pi.actionId = MenuAction.PROFILE.getId();
            if(this instanceof ProfileActivity) {
               pi.current = true;
            }

            pi.label = "Profile";
            menuItems.add(pi);
            pi = new MenuEntry();
            pi.actionId = MenuAction.PAYMENT.getId();
            if(this instanceof PaymentActivity) {
               pi.current = true;
            }

            pi.label = "Payment";
            menuItems.add(pi);
            pi = new MenuEntry();
            pi.divider = true;
            menuItems.add(pi);
            pi = new MenuEntry();
            pi.actionId = MenuAction.CITIES_WE_SERVE.getId();
            pi.label = "Cities We Serve";
            menuItems.add(pi);
            // App flags decide whether the terms, rates and odometer entries appear; the odometer
            // flag adds two entries.
            if(AppUtil.hasTermsOfService()) {
               pi = new MenuEntry();
               pi.actionId = MenuAction.TERMS_OF_SERVICE.getId();
               pi.label = "Terms of Service";
               menuItems.add(pi);
            }

            if(AppUtil.hasRatesMenu()) {
               pi = new MenuEntry();
               pi.actionId = MenuAction.RATES.getId();
               pi.label = "Rates";
               menuItems.add(pi);
            }

            if(AppUtil.hasOdometerMenu()) {
               pi = new MenuEntry();
               pi.actionId = MenuAction.ODO_METER_RATES.getId();
               pi.label = "Meter Rates";
               menuItems.add(pi);
               pi = new MenuEntry();
               pi.actionId = MenuAction.ODO_COMPLAINTS.getId();
               pi.label = "Complaints";
               menuItems.add(pi);
            }

            // Without a sliding layer, menuItems is still used by the popup in onClick.
            if(slidingLayer != null) {
               initSlideMenuList();
            }
         }

         updateMenuButton();
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".initMenus");
      }
   }

   /**
    * Handles the subclass's own items, whose ids are below 100.
    */
   protected abstract boolean onMenuAction(int itemId);

   /**
    * Returning null hides the menu button.
    */
   protected abstract MenuEntry[] getMenuItems();

   /**
    * Hides the overlay when the drawer closes; onSlideOpened shows it again with the fade.
    */
   @Override
   public void onSlideClosed() {
      if (menuBackground != null) {
         menuBackground.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onSlideStarted() {
   }

   @Override
   public void onSlideOpened() {
      if (menuBackground != null) {
         menuBackground.setVisibility(View.VISIBLE);
         menuBackground.startAnimation(fadeAnimation);
      }
   }

   @Override
   public void onSlideDragged() {
   }

   @Override
   public void onSlideStopped() {
   }

   @Override
   public void onSlideLayoutChanged() {
   }

   /**
    * Opens the database only around the read; on failure the error is logged and userInfo keeps
    * its previous value.
    */
   protected void loadUserInfo() {
      try {
         DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
         db.open();
         this.userInfo = db.getUserInfo();
         db.close();
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".getUserInfo");
      }

   }

   /**
    * Writes userInfo back in the same way, so it must have been loaded or built first.
    */
   protected void saveUserInfo() {
      try {
         DBAdapter db = DBAdapter.getInstance(this.getApplicationContext());
         db.open();
         db.saveUserInfo(this.userInfo);
         db.close();
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".saveUserInfo");
      }

   }

   /**
    * Shows the menu button only when the subclass has items.
    */
   protected void updateMenuButton() {
      if(menuButton != null) {
         MenuEntry[] info = this.getMenuItems();
         if(info == null) {
            menuButton.setVisibility(View.INVISIBLE);
         } else {
            menuButton.setVisibility(View.VISIBLE);
         }
      }

   }

   protected void showPricingMatrix() {
      PricingMatrixDialog pmd = PricingMatrixDialog.newInstance(pricingMatrix);
      pmd.show(this.getFragmentManager(), "dlg_pricing_matrix");
   }

   @Override
   public void onClick(View v) {
      switch(v.getId()) {
      // With a sliding layer the drawer slides open; without one, its entries except dividers
      // appear in a popup.
      case R.id.imgBtnDrawer: {
         if (slidingLayer != null) {
            slidingLayer.openLayer(true);
         } else {
            PopupMenu popup = new PopupMenu(this, v);
            Menu menu = popup.getMenu();
            Iterator it = menuItems.iterator();

            while(it.hasNext()) {
               MenuEntry item = (MenuEntry)it.next();
               if(!item.divider) {
                  // The action id is also the sort order, so the popup lists entries by id rather
                  // than in build order: Rates (109) comes after Meter Rates (107) and Complaints
                  // (108).
                  menu.add(0, item.actionId, item.actionId, item.label);
               }
            }

            popup.setOnMenuItemClickListener(this);
            popup.show();
         }
         break;
      }
      case R.id.imgBtnMenu: {
         MenuEntry[] info = this.getMenuItems();
         if(info != null) {
            PopupMenu popup = new PopupMenu(this, v);
            Menu menu = popup.getMenu();

            for(MenuEntry pi : info) {
               menu.add(0, pi.actionId, pi.actionId, pi.label);
            }

            popup.setOnMenuItemClickListener(this);
            popup.show();
         }
         break;
      }
      default:
         break;
      }

   }

   @Override
   public boolean onMenuItemClick(MenuItem mi) {
      boolean ret = false;

      try {
         // Ids below 100 belong to the subclass; from 100 up they are shared MenuAction ids.
         // Exceptions are logged and reported as not handled.
         if(mi.getItemId() < 100) {
            ret = this.onMenuAction(mi.getItemId());
         } else {
            ret = this.dispatchMenuAction(mi.getItemId());
         }
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".onMenuItemClick");
      }

      return ret;
   }

   @Override
   public boolean onTouch(View v, MotionEvent event) {
      try {
         // Drawer rows take the highlight color while pressed.
         if(event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(this.highlightColor);
            return true;
         }

         // On release the row color is restored, and the action runs only when the finger is still
         // inside a tagged row; the drawer closes first.
         if(event.getAction() == MotionEvent.ACTION_UP) {
            v.setBackgroundColor(this.getResources().getColor(R.color.menu_bg));
            if(AppUtil.isTouchInside(v, event.getX(), event.getY()) && v.getTag() != null) {
               MenuEntry item = (MenuEntry)v.getTag();
               this.slidingLayer.closeLayer(true);
               this.dispatchMenuAction(item.actionId);
            }

            // performClick is called on every release so accessibility services see the click.
            v.performClick();
            return true;
         }

         // A canceled gesture only restores the color.
         if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setBackgroundColor(this.getResources().getColor(R.color.menu_bg));
            return true;
         }
      } catch (Exception e) {
         AppUtil.logException(e, this.getLocalClassName() + ".onTouch");
      }

      // Other events are not consumed.
      return false;
   }
}
