/*
 * Debug screen with one button; each tap starts a new DatabaseBackupTask bound to this activity.
 */
package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.DatabaseBackupTask;

public class DbHelperActivity extends TFActivity implements View.OnClickListener{

	private Button saveDbButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_helper_layout);
		initViews();
		setListeners();
	}

	@Override
	protected void configureActionBar() {
		super.configureActionBar();
		getSupportActionBar().setTitle(getString(R.string.db_helper));
	}

	private void initViews(){
		saveDbButton = (Button) findViewById(R.id.btn_save_db);
	}

	private void setListeners(){
		saveDbButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click starts a new task, so repeated taps start backups that run independently of
		// each other.
		new DatabaseBackupTask(this).execute();
	}
}
