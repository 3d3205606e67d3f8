/*
 * Shows a text log file one page of twenty lines at a time, with first, previous, next and last
 * buttons. onCreate takes the file path from the launching intent, wires the buttons and starts
 * LoadLogsTask. The task shows a loading dialog, reads every line into the shared lines list off
 * the UI thread and returns the text of page 0. Each paging method then sets the page index,
 * rebuilds that page from lines and enables or disables buttons to match. The paging methods read
 * lines, which the task fills.
 */
package com.galvidex.sideline.activities;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvidex.common.net.ApiKey;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.ads.AddressNormalizer;
import app.ads.BuildFlags;
import app.ads.Assertions;
import app.ads.FileLogger;

@ApiKey(key = "UDOYE2y03Rc9jVn75woCrq")
public class ViewLogs extends TFActivity implements View.OnClickListener {

	/**
	 * Path taken from the log_file_path intent extra; its file name also becomes the screen title.
	 */
	private String logFilePath;
	private TextView logsContent;
	private Button firstButton;
	private Button nextButton;
	private Button lastButton;
	private Button prevButton;
	/**
	 * Zero-based page on screen; page p covers line indices p*20 through p*20+19. The int default
	 * of 0 is the page the loader builds.
	 */
	private int page;

	/**
	 * Dialog id shared by showDialog in the task and the switch in onCreateDialog.
	 */
	public static final int PD_LOADING = 1;

	/**
	 * Every line of the log file, filled by LoadLogsTask in the background and read by all paging
	 * methods.
	 */
	private List<String> lines;

	private static final int LOGS_PER_PAGE = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_logs);
		logFilePath = getIntent().getStringExtra("log_file_path");
		Assertions.checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(logFilePath), "This activity should receive the path to the log file");

		logsContent = (TextView) findViewById(R.id.logs_content);
		// Lets the text view scroll when a page is taller than the view.
		logsContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		((TextView) findViewById(R.id.title)).setText(new File(logFilePath).getName());

		firstButton = (Button) findViewById(R.id.button_page_first);
		firstButton.setOnClickListener(this);

		prevButton = (Button) findViewById(R.id.button_page_prev);
		prevButton.setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.button_page_next);
		nextButton.setOnClickListener(this);

		lastButton = (Button) findViewById(R.id.button_page_last);
		lastButton.setOnClickListener(this);

		// Starts only after the buttons are assigned, because showLogs toggles them when loading
		// completes.
		new LoadLogsTask().execute();
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PD_LOADING:
			// The loading dialog comes from a helper; the task removes it with removeDialog when
			// done.
			return AddressNormalizer.createLoadingDialog(this);
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view's id against each button's id; other views are ignored.
		if (v.getId() == firstButton.getId())
			showFirstLogs();
		else if (v.getId() == prevButton.getId())
			showPreviousLogs();
		else if (v.getId() == nextButton.getId())
			showNextLogs();
		else if (v.getId() == lastButton.getId())
			showLastLogs();
	}

	private void showNextLogs() {
		page++;
		String newContent = new String();
		// Walks the new page's indices and skips those past the end, so a short final page shows
		// only the lines that exist.
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			if (i < lines.size())
				newContent += lines.get(i);
		}
		logsContent.setText(newContent);

		firstButton.setEnabled(true);
		prevButton.setEnabled(true);

		// Forward buttons turn off once the next page would start at or past the end: with 45
		// lines, page 1 gives 40 < 45 and they stay on, while page 2 gives 60 >= 45 and they turn
		// off.
		if ((page + 1) * LOGS_PER_PAGE >= lines.size()) {
			nextButton.setEnabled(false);
			lastButton.setEnabled(false);
		}
	}

	private void showLastLogs() {
		page = (int) Math.ceil((double) lines.size() / LOGS_PER_PAGE) - 1;
		String newContent = new String();

		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			if (i < lines.size()) {
				newContent += lines.get(i);
			}
		}
		logsContent.setText(newContent);

		firstButton.setEnabled(true);
		prevButton.setEnabled(true);

		nextButton.setEnabled(false);
		lastButton.setEnabled(false);
	}

	private void showPreviousLogs() {
		page--;
		String newContent = new String();
		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++) {
			newContent += lines.get(i);
		}
		logsContent.setText(newContent);

		nextButton.setEnabled(true);
		lastButton.setEnabled(true);

		// Back buttons turn off only on reaching page 0.
		if (page == 0) {
			firstButton.setEnabled(false);
			prevButton.setEnabled(false);
		}
	}

	private void showFirstLogs() {
		page = 0;
		String newContent = new String();

		for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++)
			newContent += lines.get(i);
		logsContent.setText(newContent);

		firstButton.setEnabled(false);
		prevButton.setEnabled(false);

		nextButton.setEnabled(true);
		lastButton.setEnabled(true);
	}

	class LoadLogsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(PD_LOADING);
		}

		@Override
		protected String doInBackground(Void... params) {
			// A new list each run; if reading fails partway, it keeps the lines read before the
			// IOException, which is logged.
			lines = new ArrayList<String>();
			try {
				File file = new File(logFilePath);
				FileInputStream fin = new FileInputStream(file);
				InputStreamReader inReader = new InputStreamReader(fin);
				BufferedReader buffer = new BufferedReader(inReader);
				String readBuffer;

				while ((readBuffer = buffer.readLine()) != null) {
					lines.add(readBuffer);
				}
				fin.close();
			} catch (IOException e) {
				FileLogger.getInstance().logException(Level.SEVERE, e);
			}

			// Builds the first page; stops early when the file has fewer lines
			String toReturn = new String();
			try {
				for (int i = page * LOGS_PER_PAGE; i < (page + 1) * LOGS_PER_PAGE; i++)
					toReturn += lines.get(i);
			} catch (IndexOutOfBoundsException e) {
			}

			return toReturn;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so showLogs can touch the views.
			showLogs(result);
		}

		protected void showLogs(String logs) {
			removeDialog(PD_LOADING);

			firstButton.setEnabled(false);
			prevButton.setEnabled(false);

			// With 20 lines or fewer everything fits on page 0, so the forward buttons are
			// disabled as well; at 21 lines they stay on.
			if (lines.size() <= LOGS_PER_PAGE) {
				nextButton.setEnabled(false);
				lastButton.setEnabled(false);
			}

			logsContent.setText(logs);
		}

	}

	/**
	 * Empty override, so this screen does nothing when the base class runs this check.
	 */
	@Override
	public void checkLoggedState() {

	}

}
