package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import java.util.Arrays;

import app.ads.AbstractServiceHandler;
import app.ads.AppUtils;
import app.ads.AssignNumberDialogListener;
import app.ads.AssignNumberDismissListener;
import app.ads.AssignNumberTextWatcher;
import app.ads.ContactDatabase;
import app.ads.NearbyPhoneNumbersRequest;
import app.ads.PhoneNumberPurchaseRequest;
import app.ads.PhoneUtils;
import app.ads.RequestService2;
import app.ads.TextFreeService;

/**
 * Picks the account's phone number: lists the numbers available near the user's location, or
 * near a zip or postal code ("key_zip", or typed), and assigns the chosen one
 * (PhoneNumberPurchaseRequest, 2095).
 */
public class AssignNumber extends TFActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private NearbyPhoneNumbersRequest request;
	private boolean dismissed;
	private boolean usePostalCode;
	private EditText zipField;
	private ListView numbersList;
	private Button assignButton;
	private View progress;

	public static void setDismissed(AssignNumber assignNumber, boolean dismissed) {
		assignNumber.dismissed = dismissed;
	}

	public static void setRequest(AssignNumber assignNumber, NearbyPhoneNumbersRequest request) {
		assignNumber.request = request;
	}

	public static NearbyPhoneNumbersRequest getRequest(AssignNumber assignNumber) {
		return assignNumber.request;
	}

	/**
	 * Whether the code searched with is a postal code rather than a US zip code.
	 */
	public static boolean getLocation(AssignNumber assignNumber) {
		return assignNumber.usePostalCode;
	}

	public static boolean isValidNumber(AssignNumber assignNumber, String zip) {
		return zip.matches("\\d{5}|[A-Za-z]\\d[A-Za-z] ?\\d[A-Za-z]\\d");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_number);
		zipField = (EditText) findViewById(R.id.et_zip);
		Button searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		zipField.addTextChangedListener(new AssignNumberTextWatcher(this, searchButton));
		numbersList = (ListView) findViewById(R.id.lv_numbers);
		numbersList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		numbersList.setOnItemClickListener(this);
		assignButton = (Button) findViewById(R.id.btn_assign);
		assignButton.setOnClickListener(this);
		progress = findViewById(R.id.pb_loading);
		RequestService2.getInstance().addListener(2094, this);
		RequestService2.getInstance().addListener(2095, this);

		String zip = getIntent().getStringExtra("key_zip");
		if (zip != null) {
			zipField.setText(zip);
			searchZip(zip);
		} else {
			// Dismissing the intro starts the search near the user (AssignNumberDismissListener).
			AlertDialog intro = new AlertDialog.Builder(this).setMessage(R.string.assign_number_intro)
					.setPositiveButton(android.R.string.ok, null).create();
			intro.setOnDismissListener(new AssignNumberDismissListener(this));
			intro.show();
		}
		updateDisplay();
	}

	private void searchZip(String zip) {
		dismissed = true;
		usePostalCode = !zip.matches("\\d+");
		ContactDatabase.updateUserInfo("selected_zip", zip);
		numbersList.setAdapter(null);
		updateDisplay();
		request = new NearbyPhoneNumbersRequest(zip, usePostalCode);
		request.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_search) {
			PhoneUtils.hideKeyboard(this, zipField);
			searchZip(AppUtils.getViewText(zipField));
		} else {
			new AlertDialog.Builder(this).setMessage(getString(R.string.assign_number_confirm, getSelectedNumber()))
					.setPositiveButton(android.R.string.ok, new AssignNumberDialogListener(this))
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		updateDisplay();
	}

	private String getSelectedNumber() {
		int position = numbersList.getCheckedItemPosition();
		return position == ListView.INVALID_POSITION ? null : (String) numbersList.getItemAtPosition(position);
	}

	/**
	 * Shows progress from the start of the search until numbers arrive, and enables Assign once a
	 * number is chosen.
	 */
	public void updateDisplay() {
		progress.setVisibility(dismissed && numbersList.getAdapter() == null ? View.VISIBLE : View.GONE);
		assignButton.setEnabled(getSelectedNumber() != null);
	}

	public void submitNumber() {
		progress.setVisibility(View.VISIBLE);
		new PhoneNumberPurchaseRequest(getSelectedNumber(), false).start();
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 2094:
			String[] numbers = ((NearbyPhoneNumbersRequest.NearbyPhoneNumbersResult) msg.obj).getPhoneNumbers();
			numbersList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
					Arrays.asList(numbers)));
			progress.setVisibility(View.GONE);
			updateDisplay();
			return true;
		case 2095:
			TextFreeService.getInstance().getState().setPingerNumber(
					((PhoneNumberPurchaseRequest.PhoneNumberPurchaseResult) msg.obj).getPhoneNumber());
			AbstractServiceHandler.getInstance().refresh();
			// With its number a new account's session begins: its messages and contacts sync.
			TextFreeService.getInstance().startSync();
			// TFSplash sends a new user back here until a number is assigned.
			ContactDatabase.updateUserInfo("key_new_user", false);
			Intent intent = getLastUsedMainActivity();
			intent.putExtra("finish_all", true);
			// Then the extra registration fields of the user's country (it closes at once when
			// there are none).
			intent.putExtra(KEY_FINISH_EXCLUDE_CLASSES, AdditionalRegistration.class.getName());
			startActivity(intent);
			startActivity(new Intent(this, AdditionalRegistration.class));
			finish();
			return true;
		case 2096:
			// The number is being replaced here: the account check sent beside the purchase may
			// still answer that the old one expired.
			return true;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public void checkLoggedState() {
		// Reachable before the account has its number, and so its session.
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		if (msg.what == 2094 || msg.what == 2095) {
			progress.setVisibility(View.GONE);
			if (msg.obj instanceof String) {
				AppUtils.showDialog(this, (String) msg.obj);
				return true;
			}
		}
		return super.onErrorMessage(msg);
	}
}
