/*
 * Lists the coupons held in AppUtil, lets the user select one or check a new code, and returns the
 * selection to the caller. populatePromoCodes rebuilds the whole list on each change. Each coupon
 * row shows either a "set" button or, for the selected coupon, a checkmark that clears the
 * selection, and an entry row for a new code comes last. The Check button starts
 * PromoCodeCreateTask behind progress dialog 1, and closing that dialog with result 0 rebuilds the
 * list. Touching a coupon row highlights it, and releasing inside the row opens its details in
 * PromoCodeDialog.
 */
package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.CouponData;
import com.norrador.taxiapp.premium.data.MapData;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;
import com.norrador.taxiapp.premium.dialogs.PromoCodeDialog;

import java.util.ArrayList;

/**
 * Lists the user's promo codes, lets one be selected and lets a new code be checked.
 */
public class PromoCodesActivity extends MenuActivity implements TextWatcher {

	/**
	 * Untyped list; populatePromoCodes casts each element to CouponData, and a null list leaves
	 * only the entry row.
	 */
	ArrayList				coupons;

	private View			parentLayout;

	protected MapData		mapData;

	/**
	 * Comes from the intent and is matched by coupon code, not identity, so a copy passed in the
	 * intent still marks its row; null means none is selected.
	 */
	CouponData				selectedCoupon;

	private LinearLayout	promoCodesLayout;

	private Button			verifyCodeButton;

	/**
	 * Replaced by a new view on every rebuild; the typed text is carried over into the new field.
	 */
	protected EditText		promoCodeField;
	private int				highlightColor;

	protected ProgressDialogFragment	progressDialog;
	/**
	 * Kept so cancelling progress dialog 1 can stop the check in the background.
	 */
	private PromoCodeCreateTask	checkTask;



	/**
	 * The trimmed code is set on the task before execute; the list is refreshed when progress
	 * dialog 1 reports result 0.
	 */
	private void checkPromoCode() {
		progressDialog = ProgressDialogFragment.newInstance(1, false);
		progressDialog.setMessage("Checking Code...");
		progressDialog.show(getFragmentManager(), "dlg_progress_verifying");
		checkTask = new PromoCodeCreateTask(this, 1);
		checkTask.code = promoCodeField.getText().toString().trim();
		checkTask.execute((Void)null);
	}



	private void hideKeyboard() {
		try {
			InputMethodManager imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
		} catch (Exception e) {
			AppUtil.logException(e, "PaymentActivity.hideKeyboard");
		}
	}



	private void populatePromoCodes() {
		try {

			// Clears the old rows so each rebuild does not stack rows onto the previous list.
			promoCodesLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(this);
			View listItemView;
			CouponData coupon;
			Button button;

			if (coupons != null) {
				for (Object item : coupons) {
					coupon = (CouponData) item;
					listItemView = inflater.inflate(R.layout.li_promo_code, promoCodesLayout, false);
					// The tag lets onTouch tell coupon rows from other views and gives the touched
					// coupon to PromoCodeDialog.
					listItemView.setTag(coupon);
					listItemView.setOnTouchListener(this);
					// Set the values
					((TextView) listItemView.findViewById(R.id.txtCouponCode)).setText(coupon.getCouponCode());
					((TextView) listItemView.findViewById(R.id.txtCouponAmount)).setText(coupon.getAmountText());
					((TextView) listItemView.findViewById(R.id.txtCouponExp)).setText(AppUtil.formatDate(coupon.getExpiresDate()));
					// Comparing codes means only one row shows the checkmark, provided the coupon
					// codes differ.
					if (selectedCoupon != null && selectedCoupon.getCouponCode().equals(coupon.getCouponCode())) {
						listItemView.findViewById(R.id.btnUsePromoCode).setVisibility(View.GONE);
						ImageButton checkImageBtn = (ImageButton) listItemView.findViewById(R.id.imgBtnCheckmark);
						checkImageBtn.setVisibility(View.VISIBLE);
						checkImageBtn.setOnClickListener(this);
					} else {
						button = (Button) listItemView.findViewById(R.id.btnUsePromoCode);
						button.setText(R.string.btn_set_all_caps);
						// onClick reads the coupon back from this tag when the button is pressed.
						button.setTag(coupon);
						button.setOnClickListener(this);
					}
					promoCodesLayout.addView(listItemView);
				}
			}

			// Add the promo code entry field at the end
			listItemView = inflater.inflate(R.layout.li_add_promo_code, promoCodesLayout, false);
			// Reads the text from the field of the previous build before the new one replaces it;
			// on the first build the field is null and the text starts empty.
			String promoCodeValue = (promoCodeField != null ? promoCodeField.getText().toString() : "");
			promoCodeField = (EditText)listItemView.findViewById(R.id.txtPromoCode);
			promoCodeField.setText(promoCodeValue);
			promoCodeField.addTextChangedListener(this);	// to update enabled state of Verify button
			// Upper-case input with no suggestions, for code entry.
			promoCodeField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			verifyCodeButton = (Button)listItemView.findViewById(R.id.btnVerifyCode);
			verifyCodeButton.setText(R.string.btn_check_code);
			verifyCodeButton.setOnClickListener(this);

			promoCodesLayout.addView(listItemView);
			// Sets the new Check button's state from the carried-over text.
			updateVerifyButton();

		} catch (Exception e) {
			AppUtil.logException(e, "PromoCodesActivity.populatePromoCodes");
		}
	}



	/**
	 * Trims before testing, so text made only of spaces leaves the button disabled; errors are
	 * logged.
	 */
	private void updateVerifyButton() {
		try {
			String enteredCode = promoCodeField.getText().toString().trim();

			// Enable the button only when a code has been entered
			if (enteredCode.length() > 0)
				verifyCodeButton.setEnabled(true);
			else
				verifyCodeButton.setEnabled(false);
		} catch (Exception e) {
			AppUtil.logException(e, "PromoCodesActivity.updateEnterPromoCodeViews");
		}
	}



	@Override
	public void onDialogResult(int dialogId, int modalResult, int infoValue) {
		switch (dialogId) {
		case 1:
			// Dismiss progress dialog (only one possible), but check modalResult first, and if it was cancelled,
			// stop the AsyncTask in the background
			if (modalResult == 0) {
				// Result 0 rebuilds the list.
				populatePromoCodes();
			} else {
				if (checkTask != null) {
					checkTask.cancel(true);
				}
			}
			break;
		default:
			super.onDialogResult(dialogId, modalResult, infoValue);
			break;
		}
	}



	/* ---------------- Event Handlers --------------- */


	@Override
	protected boolean onMenuAction(int resId) {
		// No menus or menu items
		return false;
	}



	@Override
	protected MenuEntry[] getMenuItems() {
		// No menu items
		return null;
	}



	/**
	 * Called on each edit of the current promo code field, keeping the Check button in step with
	 * its text.
	 */
	@Override
	public void afterTextChanged(Editable editableValue) {
		// Update the Verify button's enabled state
		updateVerifyButton();
	}



	@Override
	public void beforeTextChanged(CharSequence text, int start, int count,
			int after) {
		// do nothing
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPromoCodeDone:
			Intent result = new Intent();
			// Returns RESULT_OK even when no coupon is selected; the extra is then null.
			result.putExtra("com.norrador.taxiapp.coupon", selectedCoupon);
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
		case R.id.btnUsePromoCode:
			// Selecting a coupon rebuilds the list so that the chosen row shows the checkmark.
			selectedCoupon = (CouponData) view.getTag();
			populatePromoCodes();
			break;
		case R.id.imgBtnCheckmark:
			// The checkmark clears the selection.
			selectedCoupon = null;
			populatePromoCodes();
			break;
		case R.id.btnVerifyCode:
			hideKeyboard();
			checkPromoCode();
			break;
		default:
			super.onClick(view);
			break;
		}
	}



	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_base);
			ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
			stub.setLayoutResource(R.layout.activity_promo_codes);
			stub.inflate();

			// Get the map data and the selected coupon from Intent extras
			Intent intent = getIntent();
			// Either extra may be missing; a missing coupon just means nothing starts selected.
			mapData = intent.getParcelableExtra("com.norrador.taxiapp.mapdata");
			selectedCoupon = intent.getParcelableExtra("com.norrador.taxiapp.coupon");
			initMenus(true);	// hide the navigation menu

			// Intialize field references
			parentLayout = findViewById(R.id.layoutParent);
			promoCodesLayout = (LinearLayout) findViewById(R.id.layoutPromoCodes);
			// Reset here and always set again by populatePromoCodes, which must run before
			// updateVerifyButton is used.
			verifyCodeButton = null;	// set up by populatePromoCodes()
			Button button = (Button) findViewById(R.id.btnPromoCodeDone);
			button.setOnClickListener(this);

			coupons = AppUtil.getInstance().getCoupons();

			// Highlight color for touched list items
			highlightColor = AppUtil.adjustColor(Color.WHITE, .15);

			loadUserInfo();
			// Runs last, since the rebuild needs promoCodesLayout, coupons, selectedCoupon and
			// highlightColor.
			populatePromoCodes();
		} catch (Exception e) {
			AppUtil.logException(e, "PromoCodesActivity.onCreate");
		}
	}	



	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// do nothing
	}



	/**
	 * Coupon rows consume down, up and cancel events. Down sets the highlight; up and cancel
	 * restore white. Releasing inside the row opens the details dialog and then calls
	 * performClick. Other actions on a row return false, and views without a coupon tag go to
	 * MenuActivity's handler.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Object coupon = view.getTag();
		if (coupon != null && coupon instanceof CouponData) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Set the highlight color
				view.setBackgroundColor(highlightColor);
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				view.setBackgroundColor(Color.WHITE);
				if (AppUtil.isTouchInside(view, event.getX(), event.getY())) {
					PromoCodeDialog dialog = PromoCodeDialog.newInstance((CouponData)coupon);
					dialog.show(getFragmentManager(), "dlg_coupon");
				}
				view.performClick();	// call the event handler for button and ImageButton views
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setBackgroundColor(Color.WHITE);
				return true;
			}
		} else {
			// Allow other clicks to be handled by the parent
			return super.onTouch(view, event);
		}
		return false;
	}
}
