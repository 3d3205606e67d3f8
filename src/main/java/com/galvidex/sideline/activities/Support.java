package com.galvidex.sideline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvidex.adlib.activities.AdsSupportScreen;
import com.galvidex.background.activities.RestrictionWSActivity;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import java.util.Arrays;

import app.ads.AddressNormalizer;
import app.ads.SupportLogTask;

/**
 * The support screen, opened by holding the title (TouchHelper). Every user can export and send
 * the log; "userType" 1 (the fast-support mode, or support staff from SupportLogin) also lists the
 * debug screens.
 */
public class Support extends TFActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView items = new ListView(this);
		String[] labels = getResources().getStringArray(R.array.support_items);
		int count = getIntent().getIntExtra("userType", 0) == 1 ? labels.length : 1;
		items.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				Arrays.asList(labels).subList(0, count)));
		items.setOnItemClickListener(this);
		setContentView(items);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows follow R.array.support_items.
		switch (position) {
		case 0:
			// SupportLogTask removes dialog 1 once the log is exported, then opens Logs.
			showDialog(1);
			new SupportLogTask(this).execute(new Void[0]);
			break;
		case 1:
			startActivity(new Intent(this, Servers.class));
			break;
		case 2:
			startActivity(new Intent(this, GCMSupportScreen.class));
			break;
		case 3:
			startActivity(new Intent(this, DbHelperActivity.class));
			break;
		case 4:
			startActivity(new Intent(this, AdsSupportScreen.class));
			break;
		case 5:
			startActivity(new Intent(this, RestrictionWSActivity.class));
			break;
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		return id == 1 ? AddressNormalizer.createLoadingDialog(this) : super.onCreateDialog(id);
	}

	@Override
	public void checkLoggedState() {
		// Reachable without a session.
	}
}
