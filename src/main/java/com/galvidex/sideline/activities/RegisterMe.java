package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AppUtils;
import app.ads.MessageCodes;
import app.ads.PhoneNumberInfo;
import app.ads.PhoneRegisterRequest;
import app.ads.PhoneUtils;
import app.ads.RegisterMeTask;

/**
 * Registers the user's own phone number with the account (PhoneRegisterRequest, 2064); the
 * server then places a confirmation call, which ConfirmNumber waits for.
 */
public class RegisterMe extends TFActivity implements View.OnClickListener {

	private EditText numberField;
	private View registerButton;
	private PhoneNumberInfo registrationInfo;
	private String registrationError;

	/**
	 * Runs on RegisterMeTask's worker thread; a refusal's text goes on to ConfirmNumber, or the
	 * confirmation failure where the answer has none or an empty one (no server, an answer that
	 * can't be read).
	 */
	public static void performRegistration(RegisterMe registerMe) {
		Message answer = new PhoneRegisterRequest(registerMe.registrationInfo.getNumber()).execute();
		String text = MessageCodes.getErrorText(answer);
		registerMe.registrationError = !MessageCodes.isErrorMessage(answer) ? null
				: !TextUtils.isEmpty(text) ? text : registerMe.getString(R.string.error_confirmation_call_failure);
	}

	public static String getRegistrationError(RegisterMe registerMe) {
		return registerMe.registrationError;
	}

	public static PhoneNumberInfo getRegistrationInfo(RegisterMe registerMe) {
		return registerMe.registrationInfo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_me);
		numberField = (EditText) findViewById(R.id.et_phone_number);
		numberField.setText(PhoneUtils.getLocalNumber());
		registerButton = findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The stored (E.164) form: the request takes the number with its country code.
		String number = PhoneUtils.normalizeAddress(AppUtils.getViewText(numberField));
		registrationInfo = new PhoneNumberInfo(number, AppUtils.getViewText(numberField), (byte) 0, null, null, null);
		setRegistering(true);
		new RegisterMeTask(this).execute(new Void[0]);
	}

	public void setRegistering(boolean registering) {
		registerButton.setEnabled(!registering);
		findViewById(R.id.pb_loading).setVisibility(registering ? View.VISIBLE : View.GONE);
	}
}
