/*
 * Entry screen that sends the user either into ProfileActivity or past it to MainActivity.
 * onResume reloads the stored ClientProfile on every showing, normalizes its phone number and
 * moves on once the profile is complete or opted out, so coming back after a ProfileActivity save,
 * which sets one of these, leaves this screen. The Skip button, hidden when rides require payment,
 * asks for confirmation with dialog 1; result 0 marks the profile opted out and continues.
 * onCreate also stores the device's own number, normalized, in AppUtil.phone.
 */
package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.database.DBAdapter;
import com.norrador.taxiapp.premium.dialogs.DialogResultListener;
import com.norrador.taxiapp.premium.dialogs.MessageDialog;

/**
 * Start screen offering to create a profile or to skip it.
 */
public class StartActivity extends Activity implements View.OnClickListener, DialogResultListener {

	/**
	 * Starts from an empty string and returns whatever was reached before any exception, which is
	 * only logged.
	 */
	private String getMyPhoneNumber() {
		String phoneNumber = "";
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			phoneNumber = mTelephonyMgr.getLine1Number();
			phoneNumber = stripLeadingOne(phoneNumber);
		} catch (Exception e) {
			AppUtil.logException(e, "StartActivity.getMyPhoneNbr");
		}
		return phoneNumber;
	}



	/**
	 * Removes a single leading "1" and then a single leading "-", trimming after each. For
	 * example, "1-5551234567" becomes "-5551234567" and then "5551234567", while "-15551234567"
	 * loses only the dash, giving "15551234567".
	 */
	private String stripLeadingOne(String phoneNumber) {
		try {
			if (phoneNumber.startsWith("1")) {
				phoneNumber = phoneNumber.substring(1).trim();
			}
			if (phoneNumber.startsWith("-")) {
				phoneNumber = phoneNumber.substring(1).trim();
			}
		} catch (Exception e) {
			AppUtil.logException(e, "StartActivity.stripLeadingOne");
		}
		return phoneNumber;
	}



	@Override
	public void onDialogResult(int dialogId, int modalResult, int infoValue) {
		switch (dialogId) {
		case 1:
			// Skip profile setup anyway
			if (modalResult == 0) {
				// Forcibly skip profile/payt setup by marking the device as opted out
				DBAdapter mgr = DBAdapter.getInstance(getApplicationContext());
				mgr.open();
				ClientProfile info = mgr.getUserInfo();
				// The opted-out flag is what lets later onResume calls skip this screen.
				info.setOptedOut(true);
				mgr.saveUserInfo(info);
				mgr.close();

				// Continue with rest of the application
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}
	}



	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.btnCreateProfile:
				Intent intent = new Intent(this, ProfileActivity.class);
				// Selects ProfileActivity's setup flow, which demands full data and continues to
				// the payment screen.
				intent.putExtra("com.norrador.taxiapp.hidenavmenu", true);	// no menu this time around
				startActivity(intent);
				break;
			case R.id.btnSkip:
				// Dialog id 1 brings the answer to onDialogResult case 1.
				MessageDialog dialog = MessageDialog.newInstance(1, true);
				dialog.setMessageId(R.string.dlg_msg_skip_profile);
				dialog.setTitleId(R.string.dlg_title_heads_up);
				dialog.setOkButtonId(R.string.btn_continue);
				dialog.show(getFragmentManager(), "dlg_skip_reg");
				break;
			}
		} catch (Exception e) {
			AppUtil.logException(e, "StartActivity.onClick");
		}
	}



	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_start);
			findViewById(R.id.btnCreateProfile).setOnClickListener(this);
			// When rides require payment, Skip is hidden, so the profile cannot be bypassed from
			// here.
			if (AppUtil.requiresPaymentForRides()) {
				findViewById(R.id.btnSkip).setVisibility(View.GONE);
			} else {
				findViewById(R.id.btnSkip).setOnClickListener(this);
			}

			TextView textView = (TextView) findViewById(R.id.txtRedTopSelect);
			// The text view is optional in the layout; links inside it become clickable only when
			// the feature is enabled.
			if (textView != null) {
				if (!AppUtil.isRedTopSelectEnabled()) {
					textView.setVisibility(View.GONE);
				} else {
					textView.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			AppUtil.phone = getMyPhoneNumber();
		} catch (Exception e) {
			AppUtil.logException(e, "StartActivity.onCreate");
		}
	}	



	/**
	 * Called when the activity is resumed
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Strip a leading 1 or - from the stored phone # and save it if it changed
			DBAdapter mgr = DBAdapter.getInstance(getApplicationContext());
			mgr.open();
			ClientProfile info = mgr.getUserInfo();
			String phone = info.getPhone();
			info.setPhone(stripLeadingOne(phone));
			if (!phone.equals(info.getPhone())) {
				mgr.saveUserInfo(info);
			}
			mgr.close();

			// Continue with rest of the application once the profile is done or skipped
			if (info.isProfileComplete() || info.isOptedOut()) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				finish();
			}

		} catch (Exception e) {
			AppUtil.logException(e, "StartActivity.onResume");
		}
	}	
}
