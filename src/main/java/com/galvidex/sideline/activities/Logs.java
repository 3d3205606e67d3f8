package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AdPreferences;
import app.ads.AppLogger;
import app.ads.LogsEmailClickListener;
import app.ads.LogsSendLogsClickListener;
import app.ads.LogsShareToggleListener;
import app.ads.LogsToggleListener;

/**
 * Opened from Support once the log is exported ("log_file_path", "log_level"): the logging
 * switches (class and method, one per log area) and the choice to email the log or view it.
 */
public class Logs extends TFActivity implements View.OnClickListener {

	private Dialog sendingDialog;

	public static Dialog getSendingDialog(Logs logs) {
		return logs.sendingDialog;
	}

	public static String getLogFilePath(Logs logs) {
		return logs.getIntent().getStringExtra("log_file_path");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logs);
		((TextView) findViewById(R.id.tv_log_level)).setText(getIntent().getStringExtra("log_level"));

		CheckBox classAndMethod = (CheckBox) findViewById(R.id.cb_class_and_method);
		classAndMethod.setChecked(AdPreferences.getInstance().isLogClassAndMethod());
		classAndMethod.setOnCheckedChangeListener(new LogsToggleListener(this));

		LinearLayout areas = (LinearLayout) findViewById(R.id.ll_log_areas);
		for (AppLogger.LogArea area : AppLogger.LogArea.values()) {
			CheckBox areaBox = new CheckBox(this);
			areaBox.setText(area.name());
			areaBox.setChecked(AdPreferences.getInstance().isLogArea(area));
			areaBox.setOnCheckedChangeListener(new LogsShareToggleListener(this, area));
			areas.addView(areaBox);
		}

		findViewById(R.id.btn_send_logs).setOnClickListener(this);
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.loading));
		sendingDialog = progress;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(this).setTitle(R.string.logs_send_subject)
				.setPositiveButton(R.string.logs_email, new LogsEmailClickListener(this))
				.setNegativeButton(R.string.logs_view, new LogsSendLogsClickListener(this)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1010 is the email chooser opened by LogsEmailClickListener.
		if (requestCode == 1010) {
			sendingDialog.dismiss();
		}
	}

	@Override
	public void checkLoggedState() {
		// Reachable without a session.
	}
}
