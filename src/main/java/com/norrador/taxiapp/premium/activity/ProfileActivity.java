/*
 * Lets the user edit their name, email and mobile number, verify a changed number with a texted
 * code, and store the result in the shared userInfo profile. The Save button runs validateInput,
 * which copies the trimmed fields into registrationData and then either saves through saveProfile
 * or shows a continue-profile dialog whose answer comes back through onDialogResult. Verification
 * runs from sendVerificationCode (SendCodeTask behind progress dialog 1) to CodeEntryDialog 4 and
 * then to onCodeEntered, which marks the phone verified and shows dialog 2. The hidenavmenu extra
 * selects the setup flow, which asks for missing data and continues to PaymentActivity. Outside
 * that flow the activity shows "Saved" and closes.
 */
package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.MenuEntry;
import com.norrador.taxiapp.premium.data.RegistrationData;
import com.norrador.taxiapp.premium.dialogs.CodeEntryDialog;
import com.norrador.taxiapp.premium.dialogs.CodeListener;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;
import com.norrador.taxiapp.premium.dialogs.ProgressDialogFragment;

public class ProfileActivity extends MenuActivity implements CodeListener {

	private EditText			firstNameField;
	private EditText			lastNameField;
	private EditText			phoneField;
	private EditText			emailField;
	private EditText			verifyEmailField;
	private View				verifyEmailLayout;
	private Button				verifyNumberButton;
	private ImageView			checkmarkImage;
	/**
	 * Holds the trimmed field values captured by validateInput; saveProfile reads only these, so
	 * validateInput must have run before any save, including saves started later from the dialogs.
	 */
	private RegistrationData	registrationData;

	/**
	 * True when launched with the hidenavmenu extra, as StartActivity does; in that case
	 * validateInput demands complete, verified data and saveProfile continues to PaymentActivity
	 * instead of showing "Saved".
	 */
	private boolean				hideNavMenu;
	/**
	 * Starts as the stored flag and is recomputed on each validation, so it stays true only while
	 * the entered number matches the stored, already verified number.
	 */
	private boolean				phoneVerified;
	private boolean				emailBlank;
	/**
	 * Set to true at the start of each validation and cleared by a blank email or phone; saved as
	 * the profile-complete flag.
	 */
	private boolean				inputValid;
	private boolean				verifyRequested;
	private boolean				nameMissing;

	private View				parentLayout;

	/**
	 * Kept so onCodeEntered can dismiss the code dialog once the right code is entered.
	 */
	private CodeEntryDialog		enterCodeDialog;
	/**
	 * Kept so cancelling progress dialog 1 can stop the send in the background.
	 */
	private SendCodeTask		smsTask;

	protected ProgressDialogFragment	progressDialog;

	/**
	 * Digits of the number being validated or sent; onCodeEntered checks the code against
	 * AppUtil.expectedCode(mobileNumber), so this must still hold the number the code was sent to.
	 */
	protected String			mobileNumber;



	/**
	 * Copies registrationData and the current flags into userInfo, persists them and then leaves
	 * the screen according to hideNavMenu; exceptions are logged and the user stays on the screen.
	 */
	private void saveProfile(boolean forceSave) {
		try {
			userInfo.setFirstName(registrationData.getFirstName());
			userInfo.setLastName(registrationData.getLastName());
			userInfo.setEmail(registrationData.getEmailAddress());
			userInfo.setPhone(registrationData.getPhoneNumber());
			userInfo.setPhoneVerified(phoneVerified);
			// An incomplete profile is also marked opted out, and StartActivity.onResume moves on
			// to MainActivity when a profile is either complete or opted out, so the start screen
			// is not shown again.
			userInfo.setProfileComplete(inputValid);
			if (!inputValid) {
				userInfo.setOptedOut(true);
			}

			// Saved before navigating so the payment screen and StartActivity read the new values.
			saveUserInfo();
			
			if (hideNavMenu) {
				if (phoneVerified) {
					// Allow them to enter a credit card #
					Intent intent = new Intent(this, PaymentActivity.class);
					intent.putExtra("com.norrador.taxiapp.hidenavmenu", true);	// no menu this time around
					startActivity(intent);
				}
				// Finishes in both setup cases, so Back does not return here; an unverified number
				// skips the payment screen.
				finish();
			} else  {
				// Dialog id 3 means that when this dialog closes after its 2000 ms delay,
				// onDialogResult case 3 finishes the activity.
				progressDialog = ProgressDialogFragment.newInstance(3, true);
				progressDialog.setMessage("Saved");
				progressDialog.show(getFragmentManager(), "dlg_progress_saved");
				progressDialog.dismissAfterDelay(2000);
			}
			
		} catch (Exception e) {
			AppUtil.logException(e, "ProfileActivity.doSave");
		}
	}

	
	
	 /**
	  * Sends a code only when AppUtil.digitsOnly leaves exactly 10 digits; otherwise it shows the
	  * invalid-mobile dialog and starts nothing.
	  */
	 private void sendVerificationCode() {
		 mobileNumber = AppUtil.digitsOnly(phoneField.getText().toString());
		 if (mobileNumber.length() == 10) {
			 hideKeyboard();
			 // Progress dialog 1 stays up while SendCodeTask runs; its result in onDialogResult
			 // either opens the code dialog (result 0) or cancels the task.
			 progressDialog = ProgressDialogFragment.newInstance(1, false);
			 progressDialog.setMessage("Sending Code...");
			 progressDialog.show(getFragmentManager(), "dlg_progress");
			 smsTask = new SendCodeTask(this, 1);
			 smsTask.execute((Void)null);
		 } else {
			 showOkDialog(R.string.dlg_title_invalid_mobile, R.string.dlg_msg_phone_not_ten_digits);
		 }
	 }
	
		
	
	/**
	 * Uses the window token of parentLayout, so it must run after onCreate has looked that view
	 * up; failures are only logged.
	 */
	private void hideKeyboard() {
		try {
			InputMethodManager imm=(InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(parentLayout.getWindowToken(), 0);
		} catch (Exception e) {
			AppUtil.logException(e, "ProfileActivity.hideKeyboard");
		}
	}


	
	/**
	 * The verify-email row follows emailBlank, which onCreate always leaves false, so the row ends
	 * up hidden.
	 */
	private void updateVisibility() {
		if (emailBlank)
			verifyEmailLayout.setVisibility(View.VISIBLE);
		else 
			verifyEmailLayout.setVisibility(View.GONE);

		// The checkmark and the verify button are always hidden
		checkmarkImage.setVisibility(View.GONE);
		verifyNumberButton.setVisibility(View.GONE);
	}



	/**
	 * Returns true only when the name is present, a non-blank number has 10 digits, and, in the
	 * setup flow, all data is complete and the number is verified. Every other path shows a dialog
	 * and returns false. Outside the setup flow a blank email or phone still returns true and is
	 * only saved as incomplete. Exceptions are logged and give false.
	 */
	private boolean validateInput() {
		boolean isValid = false;
		try {
			inputValid = true;
			
			// Validate name
			registrationData.setFirstName(firstNameField.getText().toString().trim());
			registrationData.setLastName(lastNameField.getText().toString().trim());
			// A missing name stops here with inputValid still true; nothing else is checked or
			// copied.
			if (registrationData.getFirstName().length() == 0 || registrationData.getLastName().length() == 0) {
				showOkDialog(R.string.dlg_title_missing_info, R.string.dlg_msg_missing_name);
			} else {
				// Validate email
				registrationData.setEmailAddress(emailField.getText().toString().trim());
				if (registrationData.getEmailAddress().length() == 0) {
					inputValid = false;
				} else if (!registrationData.getEmailAddress().equals(userInfo.getEmail())) {
					// A changed address is accepted as is
				}
				
				// validate phone #
				registrationData.setPhoneNumber(phoneField.getText().toString().trim());
				// A changed number is verified only once its code is entered
				phoneVerified = userInfo.isPhoneVerified() && AppUtil.digitsOnly(registrationData.getPhoneNumber()).equals(AppUtil.digitsOnly(userInfo.getPhone()));
				// A blank number makes the profile incomplete but skips the 10-digit check.
				if (registrationData.getPhoneNumber().length() == 0) {
					inputValid = false;
				} else {
					// Kept so that a later "Verify Number" from dialog 7 checks the code against
					// this number.
					mobileNumber = AppUtil.digitsOnly(registrationData.getPhoneNumber());
					if (mobileNumber.length() != 10) {
						// The mobile number must have exactly 10 digits
						showOkDialog(R.string.dlg_title_invalid_mobile, R.string.dlg_msg_phone_not_ten_digits);
						// The invalid-number dialog replaces the continue-profile dialog, and
						// nothing is saved.
						return isValid;
					}
				}

				// Only the setup flow asks before saving; from the menu an incomplete or
				// unverified profile goes straight to saveProfile.
				if (hideNavMenu && (!phoneVerified || !inputValid)) {
					// Ask the user if he wants to continue setting up the application and skip payment info for now
					MessageDialog dialog;
					// Both problems and a missing-data-only case share dialog id 6; an
					// unverified-only case uses id 7, whose OK button starts verification. The
					// text differs by whether payment is required for rides.
					if (!phoneVerified && !inputValid) {
						dialog = MessageDialog.newInstance(6, true); // missing information and verification
						if (AppUtil.requiresPaymentForRides()) {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will need to be completed at some point to request a ride with us), please enter all your information above and verify you mobile number.");
						} else {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will give you access to promo codes), please enter all your information above and verify you mobile number.");
						}
					} else if (!inputValid) {
						dialog = MessageDialog.newInstance(6, true); // missing information only
						if (AppUtil.requiresPaymentForRides()) {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will need to be completed at some point to request a ride with us), please enter all your information above.");
						} else {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will give you access to promo codes), please enter all your information above.");
						}
					} else {
						dialog = MessageDialog.newInstance(7, true); // missing verification only
						if (AppUtil.requiresPaymentForRides()) {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will need to be completed at some point to request a ride with us), please verify you mobile number.");
						} else {
							dialog.setMessageText("In order to continue with your profile and enter credit card information (which will give you access to promo codes), please verify you mobile number.");
						}
						dialog.setOkButtonText("Verify Number");
					}
					dialog.setTitleText("Create Profile");
					dialog.setCancelButtonText("Do It Later");
					dialog.show(getFragmentManager(), "dlg_continue_profile");
				} else {
					isValid = true;
				}
			}

		} catch (Exception e) {
			AppUtil.logException(e, "ProfileActivity.verifyInput");
		}
		return isValid;
	}



	/**
	 * Routes the results of the dialogs this screen opened, by the id given at creation, and
	 * passes all other ids to MenuActivity.
	 */
	@Override
	public void onDialogResult(int dialogId, int modalResult, int infoValue) {
		switch (dialogId) {
		case 1:
			// Dismiss progress dialog (only one possible), but check modalResult first, and if it was cancelled, stop the AsyncTask in the background
			if (modalResult == 0) {
				// Id 4 is the id that onCodeEntered accepts.
				enterCodeDialog = CodeEntryDialog.newInstance(4); // enter mobile activation code
				enterCodeDialog.show(getFragmentManager(), "dlg_enter_code");
			} else {
				if (smsTask != null) {
					smsTask.cancel(true);
				}
			}
			break;
		case 2:
			// "Verified" progress dialog finished
			if (modalResult == 0) {
				// verifyRequested is set only by the dialog 7 path, so a verification started
				// there continues straight into saving the profile.
				if (verifyRequested) {
					// Verification was requested from the continue-profile dialog, so save now
					saveProfile(true);
				} else {
					updateVisibility();
				}
			}
			break;
		// Runs when the "Saved" dialog from saveProfile closes.
		case 3:
			// "Saved" progress dialog finished
			finish();
			break;
		// Only result 1 saves; any other result leaves the user on the form.
		case 6:
			// Continue-profile dialog: save and continue
			if (modalResult == 1) {
				saveProfile(true);
			}
			break;
		// Result 1 saves without verifying; any other result sends a code and, once it is
		// verified, saves through case 2.
		case 7:
			// Continue-profile dialog: save and continue, or verify the number first
			if (modalResult == 1) {
				saveProfile(true);
			} else {
				verifyRequested = true;
				sendVerificationCode();
			}
			break;
		case 8:
			if (modalResult == 0) {
				saveProfile(false);
			}
			break;
		default:
			super.onDialogResult(dialogId, modalResult, infoValue);
			break;
		}
	}



	/**
	 * A matching code dismisses the dialog, saves the verified number at once and shows "Verified"
	 * (id 2), which continues in onDialogResult. A wrong code only shows the incorrect-code
	 * message and leaves the code dialog undismissed. Other dialog ids are ignored.
	 */
	@Override
	public void onCodeEntered(int dialogId, String value) {
		if (dialogId == 4) {	// mobile activation code
			if (value.equals(AppUtil.expectedCode(mobileNumber))) {
				enterCodeDialog.dismiss();
				// Stores the number as typed (trimmed), not the digits-only form held in
				// mobileNumber.
				userInfo.setPhone(phoneField.getText().toString().trim());
				userInfo.setPhoneVerified(true);
				phoneVerified = true;
				saveUserInfo();
				progressDialog = ProgressDialogFragment.newInstance(2, true);
				progressDialog.setMessage("Verified");
				progressDialog.show(getFragmentManager(), "dlg_progress_verified");
				progressDialog.dismissAfterDelay(2000);
			} else {
				showOkDialog(R.string.dlg_title_incorrect_code, R.string.dlg_msg_incorrect_code);
			}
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



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnProfileSave:
			// Saves only when validateInput returns true; otherwise any save comes later from a
			// dialog result.
			if (validateInput()) {
				saveProfile(true);
			}
			break;
		case R.id.btnVerifyNbr:
			// A direct verify only refreshes the view when it succeeds; it does not save the rest
			// of the form.
			verifyRequested = false;
			sendVerificationCode();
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
			// The shared base layout supplies the menu frame; the profile form is inflated into
			// its stub before any view lookup below.
			ViewStub stub = (ViewStub)findViewById(R.id.layoutStub);
			stub.setLayoutResource(R.layout.activity_profile);
			stub.inflate();

			// Defaults to false, so a launch without the extra behaves as the menu-driven edit
			// screen.
			hideNavMenu = getIntent().getBooleanExtra("com.norrador.taxiapp.hidenavmenu", false);
			initMenus(hideNavMenu);

			parentLayout = findViewById(R.id.layoutParent);
			firstNameField = (EditText) findViewById(R.id.txtFirstName);
			lastNameField  = (EditText) findViewById(R.id.txtLastName);
			emailField = (EditText) findViewById(R.id.txtEmail);
			verifyEmailLayout = findViewById(R.id.layoutVerifyEmail);
			verifyEmailField = (EditText) findViewById(R.id.txtVerifyEmail);
			phoneField = (EditText) findViewById(R.id.txtPhone);
			verifyNumberButton = (Button) findViewById(R.id.btnVerifyNbr);
			checkmarkImage = (ImageView) findViewById(R.id.imgCheckmark);

			// Loads the stored profile before the fields are filled from it.
			loadUserInfo();
			firstNameField.setText(userInfo.getFirstName());
			lastNameField.setText(userInfo.getLastName());
			emailField.setText(userInfo.getEmail());
			phoneField.setText(userInfo.getPhone());
			emailBlank = (userInfo.getEmail().length() == 0);
			nameMissing = (userInfo.getFirstName().length() == 0 || userInfo.getLastName().length() == 0);
			emailBlank = false;  // the verify email field stays hidden
			// Starts from the stored flag, so a number verified earlier needs no new code unless
			// it is changed.
			phoneVerified = userInfo.isPhoneVerified();
			updateVisibility();

			verifyNumberButton.setOnClickListener(this);
			Button button = (Button) findViewById(R.id.btnProfileSave);
			button.setOnClickListener(this);
			// The label is changed only outside the setup flow.
			if (!hideNavMenu) {
				button.setText(R.string.btn_save_caps);
			}

			smsTask = null;
			// Created empty; it holds data only after validateInput has run.
			registrationData = new RegistrationData();

		} catch (Exception e) {
			AppUtil.logException(e, "ProfileActivity.onCreate");
		}
	}	
}
