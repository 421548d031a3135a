package com.norrador.taxiapp.premium.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.norrador.taxiapp.util.AppUtil;
import com.norrador.taxiapp.fyc.R;
import com.norrador.taxiapp.premium.data.ClientProfile;
import com.norrador.taxiapp.premium.database.DBAdapter;

/**
 * Shows the terms of service page.
 */
public class ToS extends Activity {
	// Private Instance Fields
	private ClientProfile userProfile;

	// Binding Actions
	private Button continueButton = null;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_tos);
			// The profile is read once. The adapter is opened only for that read.
			DBAdapter mgr = DBAdapter.getInstance(getApplicationContext());
			mgr.open();
			userProfile = mgr.getUserInfo();
			mgr.close();

			// Link to HTML page in assets
			WebView tosView = (WebView)findViewById(R.id.webView1);
			// Loads the page bundled in the app's assets.
			tosView.loadUrl("file:///android_asset/ToS.html");

			// The accept checkbox and the continue button are always hidden
			CheckBox tosAccept = (CheckBox)findViewById(R.id.cbToSAccept);
			userProfile.isTosAccepted();
			tosAccept.setVisibility(View.GONE);
			continueButton = (Button)findViewById(R.id.btnContinue);
			userProfile.isTosAccepted();
			continueButton.setVisibility(View.GONE);
		} catch (Exception e) {
			AppUtil.logException(e, "ToS.onCreate");
		}
	}	
}
