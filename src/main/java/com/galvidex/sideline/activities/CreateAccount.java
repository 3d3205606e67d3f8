/*
 * Runs the sign-up form: six text fields plus a gender chooser feed client-side checks, and the
 * create button stays enabled only while every field is non-empty and a gender is chosen. A valid
 * form either goes straight to the terms dialog or, for users under 13 or those the holder marks
 * as forced, first through a login activity started with request code 1. Accepting the terms calls
 * submitAccount, which sends a RegisterRequest when the profile has no account id and a
 * UsernameAndPasswordRequest otherwise. Replies come back as message codes handled in
 * onSuccessMessage, onErrorMessage and showNetworkErrorAlert, where each code can be retried once
 * before the error dialog appears.
 */
package com.galvidex.sideline.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFRegistrationActivity;
import com.galvidex.sideline.ui.GenderChooser;

import java.util.logging.Level;
import java.util.regex.Pattern;

import app.ads.AppUtils;
import app.ads.AbstractServiceHandler;
import app.ads.AnalyticsEvents;
import app.ads.AccountManagerHolder;
import app.ads.ContactDatabase;
import app.ads.CreateAccountSslErrorRunnable;
import app.ads.DeviceSettings2;
import app.ads.DialogHelper;
import app.ads.FileLogger;
import app.ads.FlurryManager2;
import app.ads.OAuthConnectionManager;
import app.ads.PhoneUtils;
import app.ads.RegisterRequest;
import app.ads.RequestService2;
import app.ads.SkuManager;
import app.ads.Task2;
import app.ads.TextFreeService;
import app.ads.TFProfile;
import app.ads.UsernameAndPasswordRequest;

public class CreateAccount extends TFRegistrationActivity implements
		View.OnClickListener, TextWatcher, View.OnTouchListener, TextView.OnEditorActionListener, View.OnFocusChangeListener,
		android.content.DialogInterface.OnClickListener {

	/**
	 * The form inputs; submitAccount reads all six, and isFormFilled and onFocusChange check them
	 * for emptiness.
	 */
	private EditText username, password, firstName, lastName, email, age;

	private RadioButton maleRadioButton, femaleRadioButton;

	private CheckedTextView showPasswordCheckbox;

	private Button createAccountButton;

	/**
	 * Set on the first text change or male-button click, so the "entered data" events fire only
	 * once per screen instance.
	 */
	private boolean enteredData;

	/**
	 * Kept so the shared dialog click handler can tell, by identity, the terms dialog from other
	 * dialogs that use this activity as their listener.
	 */
	private AlertDialog confirmationDialog;

	/**
	 * Built lazily by onCreateDialog for dialog id 1; showProgress reads its showing state before
	 * it shows or dismisses.
	 */
	private ProgressDialog progressDialog;

	private GenderChooser genderChooser;

	/**
	 * Set once a 1053 request completes, and from then on it blocks the automatic retry in
	 * showNetworkErrorAlert.
	 */
	private boolean accountRequestDone;

	/**
	 * Exposes the network error dialog to helper classes.
	 */
	public static AlertDialog getNetworkErrorDialog(CreateAccount account) {
		// Both accessors return the same inherited adNetworkError dialog.
		return account.adNetworkError;
	}

	/**
	 * Exposes the network error dialog to helper classes.
	 */
	public static AlertDialog getNetworkErrorAlertDialog(CreateAccount account) {
		return account.adNetworkError;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks account creation as in progress; it is cleared again on the 1016 success path and
		// in onBackPressed.
		AccountManagerHolder.getInstance4().setStartCreateAccount(true);
		setContentView(R.layout.create_account);

		// Subscribes to codes 1047 and 1053, whose replies arrive in onSuccessMessage,
		// onErrorMessage and onRequestCompleted.
		RequestService2.getInstance().addListener(1047, this);
		RequestService2.getInstance().addListener(1053, this);

		username = (EditText) findViewById(R.id.et_username);
		password = (EditText) findViewById(R.id.et_password);
		Typeface face = Typeface.DEFAULT;
		// Switches the password field to the default typeface so it renders in the same face as
		// the other fields.
		password.setTypeface(face);
		firstName = (EditText) findViewById(R.id.et_first_name);
		lastName = (EditText) findViewById(R.id.et_last_name);
		email = (EditText) findViewById(R.id.et_email);
		age = (EditText) findViewById(R.id.et_age);
		showPasswordCheckbox = (CheckedTextView) findViewById(R.id.show_password_checkbox);

		genderChooser = (GenderChooser)findViewById(R.id.gender_chooser);
		genderChooser.setOnClickListener(this);
		genderChooser.setOnFocusChangeListener(this);

		maleRadioButton = (RadioButton) findViewById(R.id.rb_gender_male);
		femaleRadioButton = (RadioButton) findViewById(R.id.rb_gender_female);
		maleRadioButton.setOnClickListener(this);
		femaleRadioButton.setOnClickListener(this);
		createAccountButton = (Button) findViewById(R.id.button_create_account);
		createAccountButton.setOnClickListener(this);
		showPasswordCheckbox.setOnClickListener(this);

		username.setOnEditorActionListener(this);
		password.setOnEditorActionListener(this);
		firstName.setOnEditorActionListener(this);
		lastName.setOnEditorActionListener(this);
		email.setOnEditorActionListener(this);
		age.setOnEditorActionListener(this);

		username.setOnFocusChangeListener(this);
		password.setOnFocusChangeListener(this);
		firstName.setOnFocusChangeListener(this);
		lastName.setOnFocusChangeListener(this);
		email.setOnFocusChangeListener(this);
		age.setOnFocusChangeListener(this);

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(this);
		// Prefills the email with the first account name that matches the email pattern; if no
		// account of this type exists, every account on the device is searched instead.
		Account[] accounts = accountManager.getAccountsByType("com.google");

		if (accounts.length == 0) {
			accounts = AccountManager.get(this).getAccounts();
		}

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				email.setText(account.name);
				break;
			}
		}

		username.addTextChangedListener(this);
		password.addTextChangedListener(this);
		firstName.addTextChangedListener(this);
		lastName.addTextChangedListener(this);
		email.addTextChangedListener(this);
		age.addTextChangedListener(this);

		// The container and scroll view get the touch listener so that tapping outside the inputs
		// hides the keyboard (see onTouch).
		View registrationContainer = findViewById(R.id.registration);
		registrationContainer.setOnClickListener(this);
		registrationContainer.setOnFocusChangeListener(this);
		registrationContainer.setOnTouchListener(this);

		((ScrollView)findViewById(R.id.scroll_view)).setOnTouchListener(this);

		username.setOnTouchListener(this);
		password.setOnTouchListener(this);
		firstName.setOnTouchListener(this);
		lastName.setOnTouchListener(this);
		email.setOnTouchListener(this);
		age.setOnTouchListener(this);
		genderChooser.setOnTouchListener(this);

		AccountManagerHolder.getInstance4().setRegistrationSuccessful(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Keeps the soft keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Timed analytics event that is ended in onDestroy.
		FlurryManager2.getInstance().startTimedEvent("REG1c: On Create Account Screen", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FlurryManager2.getInstance().endTimedEvent("REG1c: On Create Account Screen", true);
	}

	@Override
	public void checkLoggedState() {

	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
			case R.id.show_password_checkbox: {
				showPasswordCheckbox.toggle();
				if (showPasswordCheckbox.isChecked()) {
					// A null transformation shows the password as plain text; the password
					// transformation masks it again.
					password.setTransformationMethod(null);
				} else {
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			} break;
			case R.id.button_create_account: {
				// Disables the button before validating to block repeat taps; it is re-enabled
				// right away on failure, or later by the 7001 message or an activity result.
				setCreateButtonEnabled(false);
				if (validateForm()) {
					int currentAge = Integer.parseInt(age.getText().toString());
					// Example: with an age of 12, or with the forced flag set, the login activity
					// opens instead of the terms dialog, and the analytics parameter records
					// "underage" when the age is under 13.
					if (!AccountManagerHolder.getInstance4().isUserForcedToFacebookPage() && currentAge >= 13) {
						confirmAccount();
					} else {
						Intent intent = new Intent(CreateAccount.this, FacebookLoginActivity.class);
						startActivityForResult(intent, 1);
					}

					FlurryManager2.getInstance().recordParameterAndFlush("REG3b: Confirm Account Success",
							"Age", currentAge < 13 ? "underage": "13+", true);
				} else {
					setCreateButtonEnabled(true);
				}
			} break;
			case R.id.rb_gender_male: {
				if (!enteredData) {
					PhoneUtils.trackEvent("Registration Revised", "Entered data", 1);
					enteredData = true;
				}

				maleRadioButton.setSelected(true);
				createAccountButton.setEnabled(isFormFilled());
				imm.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
			} break;
			case R.id.rb_gender_female: {
				femaleRadioButton.setSelected(true);
				createAccountButton.setEnabled(isFormFilled());
				imm.hideSoftInputFromWindow(maleRadioButton.getWindowToken(), 0);
			} break;
			// Matches the id that confirmAccount gives the terms TextView; its clickable span
			// reports taps on the link text here and opens the terms page in a browser.
			case R.string.registration_dialog_confirmation_link : {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.textapp.example/content/eula/index.html"));
				startActivity(browserIntent);
			} break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-enables the button whatever the outcome, because the create click left it disabled.
		setCreateButtonEnabled(true);

		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// -1 marks an extra as absent, so only values that were returned overwrite the age
			// field or the gender choice before the terms step.
			int currentAge = data.getIntExtra("age", -1);
			int currentGender= data.getIntExtra("gender", -1);

			if (currentAge > -1) {
				age.setText("" + currentAge);
			}

			if (currentGender > -1) {
				genderChooser.setGender(currentGender);
			}

			confirmAccount();
		}
	}

	private void confirmAccount() {
		PhoneUtils.trackEvent("Registration Revised", "Successful Confirm Account", 1);
		// Once the terms have been accepted, later confirmations submit directly without showing
		// the dialog again.
		if (AccountManagerHolder.getInstance4().isEulaPopupShown()) {
			submitAccount();
		} else {
			StringBuilder builder = new StringBuilder("");
			// The first paragraph depends on the SKU; any other SKU leaves it empty, so the text
			// begins with the two line breaks.
			switch (SkuManager.getInstance().getSku()) {
				case NON_SYM:
					builder.append(getString(R.string.registration_dialog_confirmation_part1, getString(R.string.app_name)));
					break;
				case SYM:
					builder.append(getString(R.string.emergency_calling_message));
					break;
				default:
					break;
			}
			builder.append("<br><br>")
					.append(getString(R.string.registration_dialog_confirmation_part2, getString(R.string.app_name)))
					.append("<br><br>").append(getString(R.string.registration_dialog_confirmation_part3));

			String linkToSearch = getString(R.string.registration_dialog_confirmation_link);
			TextView tv = new TextView(this);
			tv.setPadding(AppUtils.dpToPx(15), AppUtils.dpToPx(7), AppUtils.dpToPx(10), AppUtils.dpToPx(9));
			// On API levels below 14 the whole text is wrapped in a white font tag plus a trailing
			// period.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tv.setText(Html.fromHtml("<font color = \"#FFFFFF\"> " + builder + ".</font>"));
			} else {
				tv.setText(Html.fromHtml(builder.toString()));
			}
			tv.setId(R.string.registration_dialog_confirmation_link);
			// Makes the text from the first occurrence of the link string up to the end clickable,
			// with this activity as the click target.
			AppUtils.setClickableSpan(tv, tv.getText(), tv.getText().toString().indexOf(linkToSearch), tv.length(), this, false);

			confirmationDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.registration_dialog_confirmation_title)
					.setPositiveButton(R.string.button_accept, this)
					.setNegativeButton(R.string.button_decline, this)
					.create();
			// Both buttons route to onClick(DialogInterface, int), where only the positive button
			// on this dialog submits.
			confirmationDialog.setView(tv);
			confirmationDialog.show();
			FlurryManager2.getInstance().logUntimedEvent("REG4: TOS shown");
		}
		// re-enables the create button shortly afterwards
		sendEmptyMessage(7001, 500);
	}

	private void setCreateButtonEnabled(boolean enabled) {
		// Sound effects follow the requested state, but the button is enabled only when the form
		// is also filled.
		createAccountButton.setSoundEffectsEnabled(enabled);
		createAccountButton.setEnabled(isFormFilled() && enabled);
	}

	@Override
	public boolean onMessage(Message message) {
		switch (message.what) {
			case 7001: {
				setCreateButtonEnabled(true);
			} break;
		}
		// The base handler still receives every message, including 7001.
		return super.onMessage(message);
	}

	@Override
	public void onRequestCompleted(Task2 task, Message message) {
		super.onRequestCompleted(task, message);
		switch (message.what) {
			case 1053: {
					accountRequestDone = true;
					// Hands follow-up work to CreateAccountSslErrorRunnable after a 300 ms delay.
					handler.postDelayed(new CreateAccountSslErrorRunnable(this), 300);
			} break;
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 1: {
				progressDialog = PhoneUtils.createProgressDialog(this, getString(R.string.registering), false);
				return progressDialog;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		Intent intent;
		switch (msg.what) {
			// On 1016 success, sets the first-use and invite flags, logs age and gender from the
			// stored profile, ends the in-progress flag and opens AssignNumber marked as started
			// from registration.
			case 1016: {
				showProgress(false);
				AccountManagerHolder.getInstance4().setDisplayInviteDialog(true);
				AccountManagerHolder.getInstance4().setDisplayInviteAtFirstLogin(false);
				AccountManagerHolder.getInstance4().setEnterApp(true);
				AccountManagerHolder.getInstance4().setFirstUse(true);
				AccountManagerHolder.getInstance4().setLogOnNetContacts(true);
				TFProfile profile = TextFreeService.getInstance().getState();
				AnalyticsEvents.logAgeRange(profile.getAge().intValue());
				AnalyticsEvents.logGender(profile.getGenderCode().intValue());

				AccountManagerHolder.getInstance4().setStartCreateAccount(false);
				intent = new Intent(this, AssignNumber.class);
				intent.putExtra("started_from_registration", true);
				startActivity(intent);
				return true;
			}
			case 1047: {
				// On 1047 the payload is a RegisterResult; its email, when present, is registered
				// in device settings before the profile is submitted again.
				RegisterRequest.RegisterResult result = (RegisterRequest.RegisterResult) msg.obj;
				if (result.getEmail() != null) {
					DeviceSettings2.getInstance().registerEmail(result.getEmail(), true);
				}
				PhoneUtils.trackEvent("Registration", "Created Account", 1);
				// The new account's first session (read by the invite and settings screens).
				ContactDatabase.updateUserInfo("first_session", true, result.getName());
				ContactDatabase.updateUserInfo("first_session_timestamp", System.currentTimeMillis(), result.getName());
				// Calls submitAccount again, which sends the username-and-password request if the
				// profile now has an account id.
				submitAccount();
				return true;
			}
		}
		return super.onSuccessMessage(msg);
	}

	protected void showProgress(boolean show) {
		if (show) {
			// Shows dialog 1 only if it does not exist yet or is hidden, and dismisses it only
			// while it is showing, because dismissDialog throws for a dialog that was never shown.
			if(progressDialog == null || !progressDialog.isShowing()) {
				showDialog(1);
			}

		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				dismissDialog(1);
			}
		}
	}

	@Override
	protected void showNetworkErrorAlert(Message message) {
		switch (message.what) {
			// Only codes 1016 and 1047 reach an alert from here; other codes show nothing.
			case 1016 :
			case 1047 : {
				AbstractServiceHandler tfHandler = AbstractServiceHandler.getInstance();
				// Example: the first 1047 network failure, with retry enabled, resends silently; a
				// second failure, or any failure after a 1053 completion, hides progress, shows
				// the alert and clears the retry record.
				if (tfHandler.isRetryEnabled() && !super.hasRetried(message.what) && !accountRequestDone) {
					super.retryRequest(message.what);
				} else {
					showProgress(false);
					super.showNetworkErrorAlert(message);
					if (tfHandler.isRetryEnabled()) {
						super.clearRetry(message.what);
					}
				}
			} break;
		}
	}

	@Override
	protected CharSequence getNetworkErrorButtonText() {
		// With retry enabled the alert button reads "try again", and doOnNetworkErrorClick
		// resubmits.
		if (AbstractServiceHandler.getInstance().isRetryEnabled()) {
			return getString(R.string.button_try_again);
		} else {
			return super.getNetworkErrorButtonText();
		}
	}


	@Override
	public void doOnNetworkErrorClick(Message message) {
		if (AbstractServiceHandler.getInstance().isRetryEnabled()) {
			switch (message.what) {
				// Both codes end in submitAccount, which picks the request from the profile's
				// account id.
				case 1016: {
					retryAccountCreation();
				} break;
				case 1047: {
					retryCreateAccount();
				} break;
			}
		}
	}


	@Override
	protected void retryCreateAccount() {
		submitAccount();
	}


	@Override
	protected void retryAccountCreation() {
		submitAccount();
	}


	@Override
	public boolean onErrorMessage(Message msg) {
		CharSequence errorMessage;
		switch (msg.what) {
			case 1016: {
				switch (msg.arg1) {
					// Result -6 means the server rejected the request: the button and progress are
					// reset first, then arg2 picks the message and the field to focus.
					case -6: {
						resetUiState();
						switch (msg.arg2) {
							case 115:
							case 116: {
								errorMessage = getString(R.string.error_username_taken);
								focusField(username);
								// When the username is taken, stored OAuth credentials are cleared
								// as well.
								OAuthConnectionManager.getInstance().clearCredentials();
							} break;
							case 118 : {
								errorMessage = getString(R.string.error_invalid_email);
								focusField(email);
							} break;
							default: {
								// Any other arg2 shows the server's text from msg.obj; if that is
								// null, handling falls through to the base class.
								errorMessage = (String) msg.obj;
							} break;
						}
						if (errorMessage != null) {
							AppUtils.showDialog(this, errorMessage);
							return true;
						}
					} break;
				}
			} break;
			case 1047: {
				switch (msg.arg1) {
					case -6: {
						resetUiState();
						switch (msg.arg2) {
							// 101 is only logged and then passed to the base class; 106 shows a
							// dialog and is consumed here.
							case 101:
								FileLogger.getInstance().log(Level.SEVERE, "101 code returned by the server!");
								break;
							case 106:
								DialogHelper.showDialog(getSupportFragmentManager(),
										DialogHelper.createDialog(getString(R.string.error_account_cannot_be_created), null), null);
								return true;
						}
					} break;
				}
			} break;
		}

		return super.onErrorMessage(msg);
	}

	private void resetUiState(){
		setCreateButtonEnabled(true);
		showProgress(false);
	}

	private void submitAccount() {
		// The progress dialog stays up until a success, error or network-error handler hides it.
		showProgress(true);
		TFProfile tfProfile = TextFreeService.getInstance().getState();
		String userNameText = AppUtils.getViewText(username);
		String passwordText = AppUtils.getViewText(password);
		String firstNameText = AppUtils.getViewText(firstName);
		String lastNameText = AppUtils.getViewText(lastName);
		String emailText = AppUtils.getViewText(email);
		String ageText = AppUtils.getViewText(age);

		// No account id yet: the form values are stored on the profile with country "US", and a
		// RegisterRequest is sent with a random 10-character string, the device identifiers, the
		// names and the Android ID.
		if (tfProfile.getAccountId() == null) {
			tfProfile.setFirstName(firstNameText);
			tfProfile.setLastName(lastNameText);
			tfProfile.setPendingEmail(emailText);
			// The age text is parsed as an int, so it must hold a number by this point.
			tfProfile.setAge(Integer.parseInt(ageText));
			tfProfile.setGenderCode(genderChooser.getGender());
			tfProfile.setCountryCode("US");

			String androidId = Settings.Secure.getString(PingerApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			String encodedNewNumber = PhoneUtils.randomString(10);
			new RegisterRequest(
					encodedNewNumber,
					AccountManagerHolder.getInstance4().getIid(),
					AccountManagerHolder.getInstance4().getDeviceId2(),
					AccountManagerHolder.getInstance4().getDeviceModel(),
					firstNameText,
					lastNameText,
					"US",
					androidId
			).start();

		} else {
			// The email goes with the username and password only if registerEmail(emailText,
			// false) returns true; otherwise null is sent.
			String emailToRegister = !DeviceSettings2.getInstance().registerEmail(emailText, false) ? null : emailText;
			new UsernameAndPasswordRequest(userNameText, passwordText, emailToRegister).start();
		}

	}

	/**
	 * Validates the registration form
	 */
	protected boolean validateForm() {
		// Checks run in a fixed order and stop at the first failure, which sets a status message,
		// logs it and usually focuses the bad field; an empty message means the form is valid.
		FlurryManager2.getInstance().logUntimedEvent("REG3a: Presses Confirm Account");
		String validationErrorMessage = null;

		String usernameText = validateUsername(AppUtils.getViewText(username));
		if (!TextUtils.isEmpty(usernameText)) {
			focusField(username);
			validationErrorMessage = "Invalid Username";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", usernameText);
		} else if (!PhoneUtils.isValidPassword(this, AppUtils.getViewText(password), true, null)) {
			validationErrorMessage = "Invalid Password";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "Invalid Password");
			clearPasswordField();
		} else if (AppUtils.getViewText(username).equals(AppUtils.getViewText(password))) {
			AppUtils.showDialog(this, R.string.error_username_must_differ_password);
			validationErrorMessage = "Invalid Password";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "Password Same As Username");
			clearPasswordField();
		} else if (!PhoneUtils.isValidName(this, AppUtils.getViewText(firstName), true, true, null)) {
			validationErrorMessage = "Invalid First Name";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "Invalid First Name");
			focusField(firstName);
		} else if (!PhoneUtils.isValidName(this, AppUtils.getViewText(lastName), true, true, null)) {
			validationErrorMessage = "Invalid Last Name";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "Invalid Last Name");
			focusField(lastName);
		} else if (!PhoneUtils.isValidEmail(this, AppUtils.getViewText(email), true, null)) {
			validationErrorMessage = "Invalid Email";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "Invalid Email");
			focusField(email);
		} else if (!genderChooser.isGenderSelected()) {
			validationErrorMessage = "No Gender Selected";
			FlurryManager2.getInstance().recordParameter("REG3c: Confirm Account Failure", "status", "No Gender Selected");
			AppUtils.showDialog(this, R.string.error_missing_gender);
			genderChooser.requestFocus();
		}

		// Failures are also sent as a tracked event, and the pending failure parameter is flushed.
		if (!TextUtils.isEmpty(validationErrorMessage)) {
			PhoneUtils.trackEvent("Confirm Account Error", validationErrorMessage, 1);
			FlurryManager2.getInstance().flushEvent("REG3c: Confirm Account Failure");
		}
		return TextUtils.isEmpty(validationErrorMessage);
	}


	/**
	 * Checks only that each field has text and a gender is chosen, not that the values are valid;
	 * it decides whether the create button is enabled.
	 */
	private boolean isFormFilled() {
		boolean formFilled =
				!TextUtils.isEmpty(username.getText()) &&
				!TextUtils.isEmpty(password.getText()) &&
				!TextUtils.isEmpty(firstName.getText()) &&
				!TextUtils.isEmpty(lastName.getText()) &&
				!TextUtils.isEmpty(email.getText()) &&
				!TextUtils.isEmpty(age.getText()) &&
				genderChooser.isGenderSelected();

		return formFilled;
	}

	private String validateUsername(String username) {
		// Emptiness is read from the field itself, and the later checks use the string argument.
		if (AppUtils.isTextViewEmpty(this.username)) {
			AppUtils.showDialog(this, R.string.error_missing_username);
			return "Username Missing";
		}
		// Returns a status label for analytics after showing the matching dialog, or null when the
		// name passes; e.g. "ab" fails the length check, and "a b" passes length 3 but fails the
		// space check.
		if (!AppUtils.isStartingWithLetter(username)) {
			AppUtils.showDialog(this, R.string.error_username_must_start_with_letter);
			return "Username Not Starting With Letter";
		}
		if (username.length() < 3) {
			AppUtils.showDialog(this, R.string.error_username_too_short);
			return "Username Too Short";
		}

		if (username.length() > 12) {
			AppUtils.showDialog(this, R.string.error_username_too_long);
			return "Username Too Long";
		}
		if (username.contains(" ")) {
			AppUtils.showDialog(this, R.string.error_username_contains_spaces);
			return "Username Contains Spaces";
		}
		// Reports the offending characters returned by findInvalidChar in the dialog text.
		String badCharacters = AppUtils.findInvalidChar(username);
		if (badCharacters != null) {
			AppUtils.showDialog(this, String.format(getString(R.string.error_username_contains_bad_chars), badCharacters));
			return "Username Contains Bad Characters";
		}
		return null;
	}

	private void clearPasswordField() {
		// The password is wiped on every password failure and its field refocused.
		password.setText("");
		focusField(password);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts only to fields whose IME action is currently "next", as set by onFocusChange; any
		// other case returns false so default handling runs.
		if (EditorInfo.IME_ACTION_NEXT == v.getImeOptions()) {
			if (v.getId() == age.getId()) {
				// From age, focus moves to the gender chooser with the keyboard hidden, because
				// the chooser takes no typing.
				age.clearFocus();
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(genderChooser.getWindowToken(), 0);
				genderChooser.requestFocus();
				return true;
			} else if (v.getId() == email.getId()) {
				age.requestFocus();
				return true;
			}
		}
		return false;
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when a TextView gains focus, and sets its IME action to "done" when submitting
		// is the next step, otherwise to "next".
		if (v instanceof TextView && hasFocus) {
			int filledFields = 0;
			if (!TextUtils.isEmpty(username.getText())) {
				filledFields++;
			}
			if (!TextUtils.isEmpty(password.getText())) {
				filledFields++;
			}
			if (!TextUtils.isEmpty(firstName.getText())) {
				filledFields++;
			}
			if (!TextUtils.isEmpty(lastName.getText())) {
				filledFields++;
			}
			if (!TextUtils.isEmpty(email.getText())) {
				filledFields++;
			}
			if (!TextUtils.isEmpty(age.getText())) {
				filledFields++;
			}

			// the focused field counts as filled once the user types into it
			TextView currentText = (TextView) v;
			if (TextUtils.isEmpty(currentText.getText())) {
				filledFields++;
			}

			// Example: username, password, names and email filled, age focused and empty, gender
			// chosen: the count is 5 + 1 = 6, so age gets the "done" action.
			if ((filledFields == 6) && genderChooser.isGenderSelected()) {
				currentText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			} else {
				currentText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Every dialog button re-enables the create button and closes the dialog.
		setCreateButtonEnabled(true);
		dialog.dismiss();
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (dialog == confirmationDialog) {
					PhoneUtils.trackEvent("Registration Revised", "Accept TOS", 1);
					FlurryManager2.getInstance().logUntimedEvent("REG5: TOS accepted");
					// Recorded so that confirmAccount skips the terms dialog on later submits.
					AccountManagerHolder.getInstance4().setEulaPopupShown(true);
					submitAccount();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is consumed and does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			//don't handle
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the inputs or the chooser keep the keyboard; touches elsewhere hide it, and
		// returning false lets the touch continue to the view.
		switch (v.getId()) {
			case R.id.et_username:
			case R.id.et_password:
			case R.id.et_first_name:
			case R.id.et_last_name:
			case R.id.et_email:
			case R.id.et_age:
			case R.id.gender_chooser:
				break;

			default: {
				final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				View focusedView = getWindow().getCurrentFocus();
				if (focusedView != null) {
					imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
			}
		}
		return false;
	}

	private void focusField(EditText editText) {
		editText.requestFocus();
		// Puts the cursor at the end of the existing text.
		editText.setSelection(editText.getText().length());
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can correct the field.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// On the first edit only, logs the start of data entry, sends message 6001 and tracks the
		// event.
		if (!enteredData) {

			FlurryManager2.getInstance().logUntimedEvent("REG2: Starts entering data into the Create Account Screen");
			RequestService2.getInstance().sendWhat(6001);
			PhoneUtils.trackEvent("Registration Revised", "Entered data", 1);
			enteredData = true;
		}
		// Re-evaluated on every keystroke in any of the six fields.
		createAccountButton.setEnabled(isFormFilled());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, Welcome.class);
		// Returns to an existing Welcome screen, clearing activities above it instead of stacking
		// a new one, and clears the in-progress flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		AccountManagerHolder.getInstance4().setStartCreateAccount(false);
	}

}
