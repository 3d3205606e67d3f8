/*
 * A diagnostic screen that shows stored push statistics: the GCM and poll counters, plus the last
 * received and last registered GCM times. The values are read once in onCreate, and the refresh
 * button's action is handled by GCMSupportClickListener.
 */
package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AccountManagerHolder;
import app.ads.DateFormatUtils;
import app.ads.GCMSupportClickListener;

public class GCMSupportScreen extends TFActivity {
	private Button refreshButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcm_support_layout);
		showGcmStats();
	}
	
	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setTitle(getString(R.string.gcm_information));
	}
	
	@Override
	public void checkLoggedState() {
		// don't do any checks
	}
	
	private void showGcmStats(){
		((TextView)findViewById(R.id.gcm_counter)).setText(getString(R.string.gcm_counter, AccountManagerHolder.getInstance4().getGcmCounter()));
		((TextView)findViewById(R.id.poll_counter)).setText(getString(R.string.poller_counter, AccountManagerHolder.getInstance4().getPollCounter()));
		// A stored time of 0 means the event has not happened, so the "never" string is shown
		// instead of a clock time. The same rule applies to the last registration time below.
		long lastReceivedGcm = AccountManagerHolder.getInstance4().getLastReceivedGcm();
		((TextView)findViewById(R.id.last_GCM)).setText(getString(R.string.last_GCM, 
				lastReceivedGcm != 0 ? DateFormatUtils.formatClockTime(lastReceivedGcm) : getString(R.string.never)));
		
		long lastRegisteredGcm = AccountManagerHolder.getInstance4().getLastRegisteredGcm();
		((TextView)findViewById(R.id.last_registered_GCM)).setText(getString(R.string.last_registered_GCM, 
				lastRegisteredGcm!= 0 ? DateFormatUtils.formatClockTime(lastRegisteredGcm) : getString(R.string.never)));
		refreshButton = (Button)findViewById(R.id.btn_refresh_gcm);
				
		// The listener receives this activity, which links the refresh action back to this screen.
		refreshButton.setOnClickListener(new GCMSupportClickListener(this));
	}
}
