/*
 * Payment settings screen that lists the user's credit cards, promo codes and billing accounts as
 * rows rebuilt from the database on every resume. Rows carry their data object as a view tag, and
 * onTouch uses that tag to open the card, account, coupon or terms screen. onClick handles the
 * done, skip, verify and promo-selection buttons. Choosing or clearing a promo code writes the
 * code into userInfo, saves it and rebuilds the promo list. A verify request runs a background
 * task behind progress dialog 1, and accepting the terms of service sets a flag that the next
 * onResume turns into opening the card editor.
 */
package com.norrador.taxiapp.premium.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.AccountInfo;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.DBCCInfo;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;
import com.norrador.taxiapp.premium.dialogs.PromoCodeDialog;

import java.util.ArrayList;

public class PaymentActivity extends MenuActivity implements TextWatcher
{
   /**
    * Coupon whose code matches userInfo's promo code; the done button returns it to the caller,
    * and its row shows a checkmark.
    */
   protected CouponData selectedCoupon;
   protected ArrayList coupons;
   protected EditText promoCodeField;
   protected ProgressDialogFragment progressDialog;

   /**
    * Set by onActivityResult and consumed by the next onResume.
    */
   private boolean termsAccepted;
   /**
    * True when the caller hides the nav menu; in that mode the done button is replaced by the skip
    * button and no coupon result is returned.
    */
   private boolean hideNavMenu;
   private View parentLayout;
   private View instructionLabel;
   private LinearLayout creditCardsLayout;
   private LinearLayout accountsLayout;
   private LinearLayout promoCodesLayout;
   private Button doneButton;
   private Button noThanksButton;
   private Button verifyButton;

   private ArrayList creditCards;
   private ArrayList accounts;
   private PaymentCodeVerifyTask verifyTask;
   
   /**
    * Row background while a finger is down; it is set back to white on release or cancel.
    */
   private int highlightColor;

   private void verifyPromoCode()
   {
      // Uses dialog id 1, which onDialogResult handles by rebuilding the promo list on result 0
      // and cancelling the task otherwise.
      progressDialog = ProgressDialogFragment.newInstance(1, false);
      progressDialog.setMessage("Verifying...");
      progressDialog.show(getFragmentManager(), "dlg_progress_verifying");
      verifyTask = new PaymentCodeVerifyTask(this, 1);
      // The code is trimmed, which matches updatePromoCodeViews enabling this button only for
      // non-blank text.
      verifyTask.code = promoCodeField.getText().toString().trim();
      verifyTask.execute(new Void[]{null});
   }

   private void hideKeyboard()
   {
      try
      {
         InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
         // Uses the parent layout's window token, so it depends on onCreate having found that
         // view.
         imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.hideKeyboard");
      }
   }

   private void populateAccounts()
   {
      try
      {
         accountsLayout.removeAllViews();
         LayoutInflater inflater = LayoutInflater.from(this);

         View li;
         TextView txt;

         for (AccountInfo ai : (ArrayList<AccountInfo>)accounts)
         {
            li = inflater.inflate(R.layout.li_label, accountsLayout, false);
            li.setTag(ai);
            li.setOnTouchListener(this);
            txt = (TextView)li.findViewById(R.id.txtLabel);
            txt.setText(ai.toString());
            accountsLayout.addView(li);
         }

         // Add New Account
         li = inflater.inflate(R.layout.li_add_account, accountsLayout, false);
         // The add row carries a new AccountInfo so that onTouch routes it to AccountActivity; an
         // account extra is sent only when accountId is above zero.
         li.setTag(new AccountInfo());
         li.setOnTouchListener(this);
         accountsLayout.addView(li);
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivtiy.populateAccounts");
      }
   }

   private void populateCreditCards()
   {
      try
      {
         creditCardsLayout.removeAllViews();
         LayoutInflater inflater = LayoutInflater.from(this);
         View li;
         TextView txt;
         ImageView img;

         for (DBCCInfo cc : (ArrayList<DBCCInfo>)creditCards)
         {
            li = inflater.inflate(R.layout.li_credit_card, creditCardsLayout, false);
            li.setTag(cc);
            li.setOnTouchListener(this);
            txt = (TextView)li.findViewById(R.id.txtCCType);
            txt.setText(cc.cardBrand);
            txt = (TextView)li.findViewById(R.id.txtCCNbr);
            txt.setText(cc.lastFour);
            txt = (TextView)li.findViewById(R.id.txtCCExp);
            txt.setText(cc.expiry);

            // The checkbox image stays visible only on a card whose cardId equals the user's
            // customer id.
            if (!cc.cardId.equals(userInfo.getCustomerId()))
            {
               img = (ImageView)li.findViewById(R.id.imgCheckbox);
               img.setVisibility(View.INVISIBLE);
            }

            creditCardsLayout.addView(li);
         }

         // Add New Credit Card
         li = inflater.inflate(R.layout.li_add_card, creditCardsLayout, false);
         li.setOnTouchListener(this);
         creditCardsLayout.addView(li);
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.populateCreditCards");
      }
   }

   private void populatePromoCodes()
   {
      try
      {
         promoCodesLayout.removeAllViews();
         LayoutInflater inflater = LayoutInflater.from(this);
         View li;
         TextView txt;

         // With loaded coupons, each gets a row: the selected one shows a checkmark that clears
         // the selection, and the others show a use button tagged with their coupon.
         if (coupons != null)
         {
            for (CouponData cd : (ArrayList<CouponData>)coupons)
            {
               li = inflater.inflate(R.layout.li_promo_code, promoCodesLayout, false);
               li.setTag(cd);
               li.setOnTouchListener(this);
               txt = (TextView)li.findViewById(R.id.txtCouponCode);
               txt.setText(cd.getCouponCode());
               txt = (TextView)li.findViewById(R.id.txtCouponAmount);
               txt.setText(cd.getAmountText());
               txt = (TextView)li.findViewById(R.id.txtCouponExp);
               txt.setText(AppUtil.formatDate(cd.getExpiresDate()));
               if (selectedCoupon != null && selectedCoupon.getRecordId() == cd.getRecordId())
               {
                  li.findViewById(R.id.btnUsePromoCode).setVisibility(View.GONE);
                  ImageButton btn = (ImageButton) li.findViewById(R.id.imgBtnCheckmark);
                  btn.setVisibility(View.VISIBLE);
                  btn.setOnClickListener(this);
               }
               else
               {
                  Button btn = (Button)li.findViewById(R.id.btnUsePromoCode);
                  btn.setTag(cd);
                  btn.setOnClickListener(this);
               }
               promoCodesLayout.addView(li);
            }
         }
         else if (userInfo.getPromoCode().length() > 0)
         {
            li = inflater.inflate(R.layout.li_promo_code, promoCodesLayout, false);
            txt = (TextView)li.findViewById(R.id.txtCouponCode);
            txt.setText(userInfo.getPromoCode());
            txt = (TextView)li.findViewById(R.id.txtCouponAmount);
            txt.setText("");
            txt = (TextView)li.findViewById(R.id.txtCouponExp);
            txt.setText("");
            li.findViewById(R.id.btnUsePromoCode).setVisibility(View.GONE);
            li.findViewById(R.id.imgBtnCheckmark).setVisibility(View.VISIBLE);
            promoCodesLayout.addView(li);
         }

         // Add New Promo Code
         li = inflater.inflate(R.layout.li_add_promo_code, promoCodesLayout, false);
         // The old field's text is copied into the new field before it is replaced, so a code
         // typed before a rebuild survives. Example: typing a code and verifying rebuilds the list
         // with the same text still entered.
         String code = "";
         if (promoCodeField != null)
            code = promoCodeField.getText().toString();
         promoCodeField = (EditText)li.findViewById(R.id.txtPromoCode);
         promoCodeField.setText(code);
         // Each rebuild registers this activity on the new field, so typing keeps the verify
         // button state current.
         promoCodeField.addTextChangedListener(this);
         promoCodeField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
         verifyButton = (Button)li.findViewById(R.id.btnVerifyCode);
         verifyButton.setOnClickListener(this);
         promoCodesLayout.addView(li);

         // Runs after the new field and button exist, since it enables and disables them.
         updatePromoCodeViews();
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.populatePromoCodes");
      }
   }

   /**
    * Picks the coupon whose code equals the saved promo code; with no saved code or no match,
    * selectedCoupon keeps its previous value. It must run before populatePromoCodes so the
    * checkmark lands on the right row.
    */
   private void setSelectedPromoCode()
   {
      try
      {
         String code = userInfo.getPromoCode();
         if (code.length() > 0)
         {
            for (CouponData cd : (ArrayList<CouponData>)coupons)
            {
               if (cd.getCouponCode().equals(code))
               {
                  selectedCoupon = cd;
                  break;
               }
            }
         }
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.setSelectedPromoCode");
      }
   }

   private void updatePromoCodeViews()
   {
      try
      {
         // Promo codes can be entered only once a card exists. With a card, verify is enabled only
         // for non-blank trimmed text, so a field holding only spaces keeps it disabled.
         if (creditCards == null || creditCards.size() == 0)
         {
            promoCodeField.setEnabled(false);
            verifyButton.setEnabled(false);
         }
         else
         {
            String code = promoCodeField.getText().toString().trim();
            promoCodeField.setEnabled(true);
            if (code.length() > 0)
               verifyButton.setEnabled(true);
            else
               verifyButton.setEnabled(false);
         }
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.updateEnterPromoCodeViews");
      }
   }

   private void updateView()
   {
      try
      {
         // Once any card exists, the hint and skip button are hidden and done is shown; with none,
         // only the hint is forced visible and the buttons stay as onCreate set them.
         if (creditCards != null && creditCards.size() > 0)
         {
            instructionLabel.setVisibility(View.GONE);
            noThanksButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
         }
         else
         {
            instructionLabel.setVisibility(View.VISIBLE);
         }
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.updateView");
      }
   }

   @Override
   public void onDialogResult(int dialogId, int result, int extra)
   {
      switch (dialogId)
      {
         // Dialog 1 is the verify progress dialog: result 0 rebuilds the promo list to show a
         // newly verified code, and any other result cancels the task.
         case 1:
            if (result == 0)
            {
               populatePromoCodes();
            }
            else
            {
               if (verifyTask != null)
                  verifyTask.cancel(true);
            }
            break;

         // Dialog 3 is the TGI skip confirmation; its OK button leaves without adding a card.
         case 3:
            if (result == 0)
            {
               finish();
            }
            break;

         default:
            super.onDialogResult(dialogId, result, extra);
            break;
      }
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
   public void afterTextChanged(Editable s)
   {
      updatePromoCodeViews();
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after)
   {
   }

   /**
    * Android calls this before onResume when returning to the activity, so onResume sees the flag
    * set here.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // terms of service accepted: continue to the credit card screen on resume
      if (requestCode == 1 && resultCode == 1)
      {
         termsAccepted = true;
         return;
      }
   }

   @Override
   public void onClick(View v)
   {
      int id = v.getId();

      switch (id)
      {
         case R.id.btnPaymentDone:
         {
            // The coupon, which may be null, is returned only when the screen was opened with the
            // nav menu shown.
            if (!hideNavMenu)
            {
               Intent intent = new Intent();
               intent.putExtra("com.norrador.taxiapp.coupon", selectedCoupon);
               setResult(RESULT_OK, intent);
            }
            finish();
         }
         break;

         case R.id.btnNoThanks:
            // Only the TGI build asks for confirmation before skipping; otherwise skipping
            // finishes at once.
            if (AppUtil.isTgiBuild())
            {
               MessageDialog dlg = MessageDialog.newInstance(3, true);
               dlg.setTitleText("Confirm");
               dlg.setMessageText("You will not be able to request a ride with us until a credit card has been added.  Are you sure you want to do this later?");
               dlg.setOkButtonText("Do It Later");
               dlg.show(getFragmentManager(), "confirm_skip");
            }
            else
            {
               finish();
            }
            break;
         
         case R.id.btnVerifyCode:
            hideKeyboard();
            verifyPromoCode();
            break;
         
         case R.id.imgBtnCheckmark:
            // Tapping the checkmark clears the selection and saves an empty code before rebuilding
            // the list.
            selectedCoupon = null;
            userInfo.setPromoCode("");
            saveUserInfo();
            populatePromoCodes();
            break;

         case R.id.btnUsePromoCode:
            // The tag was set to this coupon in populatePromoCodes.
            selectedCoupon = (CouponData)v.getTag();
            userInfo.setPromoCode(selectedCoupon.getCouponCode());
            saveUserInfo();
            populatePromoCodes();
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
         // The payment layout is inflated into the base layout's stub, so every lookup below must
         // come after the inflate.
         setContentView(R.layout.activity_base);

         ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
         stub.setLayoutResource(R.layout.activity_payment);
         stub.inflate();

         hideNavMenu = getIntent().getBooleanExtra("com.norrador.taxiapp.hidenavmenu", false);
         initMenus(hideNavMenu);

         parentLayout = findViewById(R.id.layoutParent);
         instructionLabel = findViewById(R.id.lblInstruction);
         creditCardsLayout = (LinearLayout)findViewById(R.id.layoutCreditCards);
         promoCodesLayout = (LinearLayout)findViewById(R.id.layoutPromoCodes);
         accountsLayout = (LinearLayout)findViewById(R.id.layoutAccounts);
         doneButton = (Button)findViewById(R.id.btnPaymentDone);
         noThanksButton = (Button)findViewById(R.id.btnNoThanks);

         if (AppUtil.isTgiBuild())
            noThanksButton.setText(R.string.btn_payment_no_thanks_tgi);
         
         // Fields are reset so onResume loads everything fresh and populatePromoCodes starts with
         // no previous field text.
         termsAccepted = false;
         verifyButton = null;
         promoCodeField = null;
         creditCards = null;
         coupons = null;

         // Computed once here and used by onTouch for the pressed-row highlight.
         highlightColor = AppUtil.adjustColor(Color.WHITE, 0.15);

         // In hidden-menu mode the skip button is the way out; otherwise the done button is.
         if (hideNavMenu)
         {
            doneButton.setVisibility(View.GONE);
            noThanksButton.setOnClickListener(this);
         }
         else
         {
            noThanksButton.setVisibility(View.GONE);
         }

         doneButton.setOnClickListener(this);
         
         loadUserInfo();

         creditCardsLayout.removeAllViews();
         promoCodesLayout.removeAllViews();
         accountsLayout.removeAllViews();
      }
      catch (Exception e)
      {
         AppUtil.logException(e, "PaymentActivity.onCreate");
      }
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // After the terms are accepted, this opens the card editor and skips reloading; the reload
      // happens when the user comes back from that screen.
      if (termsAccepted)
      {
         termsAccepted = false;
         Intent i = new Intent(this, CreditCardActivity.class);
         startActivity(i);
      }
      else
      {
         try
         {
            // All lists and userInfo come from one open database session; accounts are filtered by
            // the company code derived from the user's host.
            DBAdapter db = DBAdapter.getInstance(getApplicationContext());
            db.open();
            creditCards = db.getCreditCards();
            userInfo = db.getUserInfo();
            coupons = db.getVerifiedCoupons();
            accounts = db.getAccounts(AccountInfo.companyCodeForHost(userInfo.getHost()));

            db.close();
         }
         catch (Exception e)
         {
            AppUtil.logException(e, "PaymentActivity.onResume");
         }

         // Order matters: the selected coupon is set before the rows are built, and updateView
         // runs last against the loaded cards.
         setSelectedPromoCode();
         populateCreditCards();
         populatePromoCodes();
         populateAccounts();
         updateView();
      }
   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count)
   {
   }

   @Override
   public boolean onTouch(View v, MotionEvent event)
   {
      boolean ret = false;

      Object tag = v.getTag();

      // Handles only views whose tag is null or one of the three data types; other views go to
      // MenuActivity. Returning true on down is needed to receive the matching up event.
      if (tag == null || tag instanceof DBCCInfo || tag instanceof CouponData || tag instanceof AccountInfo)
      {
         if (event.getAction() == MotionEvent.ACTION_DOWN)
         {
            v.setBackgroundColor(highlightColor);
            ret = true;
         }
         else if (event.getAction() == MotionEvent.ACTION_UP)
         {
            v.setBackgroundColor(Color.WHITE);
            // Acts only when the finger is lifted inside the row, so dragging off cancels the
            // action.
            if (AppUtil.isTouchInside(v, event.getX(), event.getY()))
            {
               // A null tag means the add-card row: without accepted terms, it first opens the
               // terms screen with request code 1.
               if (tag == null && !userInfo.isTosAccepted())
               {
                  Intent i = new Intent(this, ToS.class);
                  startActivityForResult(i, 1);
               }
               else if (tag instanceof CouponData)
               {
                  PromoCodeDialog dlg = PromoCodeDialog.newInstance((CouponData)tag);
                  dlg.show(getFragmentManager(), "dlg_coupon");
               }
               else if (tag instanceof AccountInfo)
               {
                  Intent i = new Intent(this, AccountActivity.class);
                  AccountInfo ai = (AccountInfo)tag;
                  if (ai.accountId > 0L)
                     i.putExtra("com.norrador.taxiapp.account", ai);
                  startActivity(i);
               }
               else
               {
                  Intent i = new Intent(this, CreditCardActivity.class);
                  if (tag != null)
                     i.putExtra("com.norrador.taxiapp.creditcard", (DBCCInfo)tag);
                  startActivity(i);
               }
            }
            // performClick runs on every release, inside the row or not, after any row action.
            v.performClick();
            ret = true;
         }
         else if (event.getAction() == MotionEvent.ACTION_CANCEL)
         {
            v.setBackgroundColor(Color.WHITE);
            ret = true;
         }
      }
      else
      {
         ret = super.onTouch(v, event);
      }

      return ret;
   }
}
