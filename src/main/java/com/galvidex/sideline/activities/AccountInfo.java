package com.galvidex.sideline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AbstractServiceHandler;
import app.ads.AccountManagerHolder;
import app.ads.AppUtils;
import app.ads.LogoutRequest;
import app.ads.RequestService2;
import app.ads.TFProfile;
import app.ads.TextFreeService;

/**
 * Opened from the account card in the side menu: shows the account's username and number, lets
 * the user edit the profile name, and leads to the settings and to account deactivation, or logs
 * out (LogoutRequest, 2138).
 */
public class AccountInfo extends TFActivity implements View.OnClickListener {

	private EditText firstName, lastName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		TFProfile profile = TextFreeService.getInstance().getState();
		firstName = (EditText) findViewById(R.id.et_first_name);
		lastName = (EditText) findViewById(R.id.et_last_name);
		firstName.setText(profile.getFirstName());
		lastName.setText(profile.getLastName());
		((TextView) findViewById(R.id.tv_username)).setText(profile.getUsername());
		((TextView) findViewById(R.id.phone_number)).setText(profile.getPingerNumber());
		findViewById(R.id.btn_register_me).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.btn_options).setOnClickListener(this);
		findViewById(R.id.btn_deactivate_account).setOnClickListener(this);
		findViewById(R.id.btn_log_out).setOnClickListener(this);
		RequestService2.getInstance().addListener(2138, this);
		// The profile fetched after a login may arrive once the screen is open.
		RequestService2.getInstance().addListener(1021, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			TFProfile profile = TextFreeService.getInstance().getState();
			profile.setFirstName(AppUtils.getViewText(firstName));
			profile.setLastName(AppUtils.getViewText(lastName));
			// Stored locally first, then sent to the server (MyProfileRequest, 1020).
			AbstractServiceHandler.getInstance().refresh();
			AbstractServiceHandler.getInstance().save(true);
			finish();
			break;
		case R.id.btn_register_me:
			startActivity(new Intent(this, RegisterMe.class));
			break;
		case R.id.btn_options:
			startActivity(new Intent(this, Options.class));
			break;
		case R.id.btn_deactivate_account:
			startActivity(new Intent(this, DeactivateAccountActivity.class));
			break;
		case R.id.btn_log_out:
			// Calls that come in meanwhile are ignored (VoiceManager) until the server has been told.
			AccountManagerHolder.getInstance4().setLogoutInProgress(true);
			new LogoutRequest().start();
			break;
		}
	}

	@Override
	public boolean onSuccessMessage(Message message) {
		if (message.what == 1021) {
			firstName.setText(((TFProfile) message.obj).getFirstName());
			lastName.setText(((TFProfile) message.obj).getLastName());
			return true;
		}
		return super.onSuccessMessage(message);
	}

	/**
	 * Once the server has answered the logout (2138), whatever the answer, the session ends; the
	 * username stays as the previous one, which TFSplash sends to Login and Login fills in.
	 */
	@Override
	public boolean onMessage(Message message) {
		if (message.what != 2138) {
			return super.onMessage(message);
		}
		String username = TextFreeService.getInstance().getState().getUsername();
		TextFreeService.getInstance().resetAll();
		TextFreeService.getInstance().getState().setPreviousUsername(username);
		TextFreeService.getInstance().refresh();
		AccountManagerHolder.getInstance4().setLogoutInProgress(false);
		Intent intent = new Intent(this, TFSplash.class);
		intent.putExtra(KEY_FINISH_ALL, true);
		startActivity(intent);
		finish();
		return true;
	}
}
