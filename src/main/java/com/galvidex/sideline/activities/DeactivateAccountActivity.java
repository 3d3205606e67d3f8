/*
 * Shows the account-deactivation help screen with two actions: emailing support or continuing to
 * the deactivation flow. onCreate inflates the layout and wires both buttons to this activity's
 * onClick, which switches on the clicked view's id and logs an analytics event for each path.
 */
package com.galvidex.sideline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AnalyticsEvents;
import app.ads.FlurryManager2;
import app.ads.PhoneUtils;

public class DeactivateAccountActivity extends TFActivity implements View.OnClickListener{
	
	private Button contactUsButton, deactivateButton;
	private TextView contactUsText, deactivateText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deactivate_account_layout);
		initViews();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here reads from the inflated
	 * layout.
	 */
	private void initViews(){
		contactUsText = (TextView)findViewById(R.id.tv_contact_us);
		deactivateText = (TextView)findViewById(R.id.tv_deactivate_account);		
		contactUsButton = (Button)findViewById(R.id.btn_contact_us);
		deactivateButton = (Button)findViewById(R.id.btn_deactivate_account);
		
		//Convert all letters to uppercase
		contactUsText.setText(contactUsText.getText().toString().toUpperCase());
		deactivateText.setText(deactivateText.getText().toString().toUpperCase());
		
		contactUsButton.setOnClickListener(this);
		deactivateButton.setOnClickListener(this);
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setTitle(R.string.deactivate_account);
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_contact_us:
			// Builds an email intent to the fixed support address and wraps it in a chooser, so
			// the user picks which mail app sends it.
			Intent supportEmailIntent = PhoneUtils.createEmailIntent(this, new String[]{"deactivatehelp@support.example"});
			startActivity(Intent.createChooser(supportEmailIntent, getString(R.string.title_send_email)));
			AnalyticsEvents.logHelpEmailSource("Deactivate");
			break;	
		case R.id.btn_deactivate_account:
			// Deactivation is not carried out here. The user is sent to ReasonsForLeavingActivity,
			// and this screen stays on the back stack because finish is not called.
			Intent intent = new Intent(this, ReasonsForLeavingActivity.class);
			FlurryManager2.getInstance().logUntimedEvent("Help Deactivate");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
