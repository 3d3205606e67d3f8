package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import app.ads.AccountManagerHolder;
import app.ads.JsonSerializer;

/**
 * Debug screen opened by dialing "*#9999#": shows the statistics saved for the last call.
 */
public class CallStatisticsActivity extends TFActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_statistics);
		CallStatisticsSnapshot snapshot = AccountManagerHolder.getInstance4().getLastCallStatistics();
		// Nothing is saved until the first call ends.
		((TextView) findViewById(R.id.tv_call_statistics)).setText(snapshot == null ? getString(R.string.no_call_statistics)
				: AccountManagerHolder.getInstance4().getLastCallType() + "\n" + new JsonSerializer().serialize(snapshot));
	}
}
