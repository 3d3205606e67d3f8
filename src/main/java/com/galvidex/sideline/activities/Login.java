package com.galvidex.sideline.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AccountManagerHolder;
import app.ads.AppUtils;
import app.ads.DeviceSettings2;
import app.ads.LoginSslErrorRunnable;
import app.ads.MessageCodes;
import app.ads.PhoneAccountRequest;
import app.ads.RequestService2;
import app.ads.SwitchDeviceRequest;
import app.ads.Task2;
import app.ads.TextFreeService;

/**
 * Logs in to an existing account with its username and password, moving the account to this
 * device (SwitchDeviceRequest, 1018), then gets its phone account (2096). On success the user
 * lands on the inbox; a failed login shows the server's message, or a generic one.
 */
public class Login extends TFActivity implements View.OnClickListener {

	private EditText username, password;
	private Dialog progressDialog;

	/**
	 * The dialog shown while the secure login request runs.
	 */
	public static Dialog getSslDialog(Login login) {
		return login.progressDialog;
	}

	public static Dialog getProgressDialog(Login login) {
		return login.progressDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Until the login succeeds or is left, the app comes back here on the next start.
		AccountManagerHolder.getInstance4().setStartLogin(true);
		setContentView(R.layout.login);
		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		username.setText(TextFreeService.getInstance().getState().getPreviousUsername());
		findViewById(R.id.btn_login).setOnClickListener(this);
		RequestService2.getInstance().addListener(1018, this);
		RequestService2.getInstance().addListener(1053, this);
		RequestService2.getInstance().addListener(2096, this);
	}

	@Override
	public void onClick(View v) {
		String usernameText = AppUtils.getViewText(username);
		String passwordText = AppUtils.getViewText(password);
		if (TextUtils.isEmpty(usernameText) || TextUtils.isEmpty(passwordText)) {
			AppUtils.showDialog(this, getString(R.string.error_missing_username_or_password));
			return;
		}
		progressDialog = ProgressDialog.show(this, null, getString(R.string.loading));
		new SwitchDeviceRequest(usernameText, passwordText, DeviceSettings2.getInstance().getDeviceId2()).start();
	}

	@Override
	public void onRequestCompleted(Task2 task, Message message) {
		super.onRequestCompleted(task, message);
		if (message.what == 1053) {
			handler.postDelayed(new LoginSslErrorRunnable(this), 300);
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		if (msg.what == 1018) {
			// The account's own number comes with its phone account, as after a number is chosen.
			new PhoneAccountRequest().start();
			return true;
		}
		if (msg.what == 2096 && ((PhoneAccountRequest.PhoneAccountInfo) msg.obj).isExpired()) {
			// TFActivity tells the user and moves on to a new number.
			progressDialog.dismiss();
			return super.onSuccessMessage(msg);
		}
		if (msg.what == 2096) {
			progressDialog.dismiss();
			TextFreeService.getInstance().getState().setPingerNumber(((PhoneAccountRequest.PhoneAccountInfo) msg.obj).getPhoneNumber());
			TextFreeService.getInstance().refresh();
			AccountManagerHolder.getInstance4().setStartLogin(false);
			RequestService2.getInstance().sendWhat(6002);
			Intent intent = getLastUsedMainActivity();
			intent.putExtra("finish_all", true);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		if (msg.what == 1018 || msg.what == 2096) {
			progressDialog.dismiss();
			// The server's text where it gave one; any other failure (no network, an answer that
			// can't be read) gets the generic one.
			String text = MessageCodes.getErrorText(msg);
			AppUtils.showDialog(this, TextUtils.isEmpty(text) ? getString(R.string.error_login_failed) : text);
			return true;
		}
		return super.onErrorMessage(msg);
	}

	@Override
	public void onBackPressed() {
		AccountManagerHolder.getInstance4().setStartLogin(false);
		super.onBackPressed();
	}

	@Override
	public void checkLoggedState() {
		// Reachable without a session.
	}
}
