package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.volley.PingerNetworkImageView;

/**
 * Shows a conversation picture full screen. ConversationFragment opens it with the picture's
 * "media_url" (and its "server_external_id").
 */
public class MediaViewer extends TFActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_viewer);
		PingerNetworkImageView picture = (PingerNetworkImageView) findViewById(R.id.iv_media);
		picture.setProgressBar((ProgressBar) findViewById(R.id.pb_loading));
		picture.setErrorImageResId(R.drawable.media_not_supported);
		picture.setImageUrl(getIntent().getStringExtra("media_url"));
	}
}
