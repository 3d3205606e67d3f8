package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.voice.system.CallStatisticsSnapshot;

import app.ads.AccountManagerHolder;
import app.ads.CallFeedbackReporter;
import app.ads.CallLogRequest;
import app.ads.VoiceFeedbackRequest;

/**
 * The survey shown after a sampled call: the user rates the call quality, and the rating goes to
 * the server with the call's log (VoiceFeedbackRequest and CallLogRequest); a survey that goes away
 * unrated (Back, Up, or closed by the app) sends the log alone.
 */
public class CallFeedback extends TFActivity implements View.OnClickListener {

	private ListView ratings;
	// The sampled call's log, held back by CallScreen so it can carry the rating; taken now, as a
	// later call's log takes its place.
	private CallStatisticsSnapshot statistics;
	private boolean rated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		statistics = AccountManagerHolder.getInstance4().getLastCallStatistics();
		// One row per VoiceFeedbackRequest.CallQuality, in the same order.
		ratings = (ListView) findViewById(R.id.lv_choices);
		ratings.setAdapter(ArrayAdapter.createFromResource(this, R.array.call_quality_ratings,
				android.R.layout.simple_list_item_single_choice));
		ratings.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int position = ratings.getCheckedItemPosition();
		if (position == ListView.INVALID_POSITION) {
			return;
		}
		CallFeedbackReporter reporter = CallFeedbackReporter.getInstance();
		reporter.setCallStatistics(statistics);
		rated = true;
		reporter.submit(VoiceFeedbackRequest.CallQuality.values()[position], null,
				getIntent().getStringExtra("calledPhone"), getIntent().getStringExtra("sipCallId"));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Gone without a rating, the held-back log goes out as an unsampled call's does.
		if (isFinishing() && !rated) {
			new CallLogRequest(statistics).start();
		}
		super.onDestroy();
	}
}
