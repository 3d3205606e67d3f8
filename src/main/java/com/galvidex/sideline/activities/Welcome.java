/*
 * Shows the welcome screen: two styled texts that include the app name, a login button and a
 * sign-up button, with the action bar hidden. A tap on either button records an analytics event,
 * opens the login or account creation screen and closes this one. When the launching intent
 * carries the show_must_be_logged extra, a dialog telling the user to log in appears right away.
 * Every start logs a screen event, and the search key is swallowed.
 */
package com.galvidex.sideline.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.ui.PTextView;

import app.ads.DialogHelper;
import app.ads.FlurryManager2;
import app.ads.FontCache;
import app.ads.TouchHelper;

public class Welcome extends TFActivity implements View.OnClickListener {

	private Button loginButton;
	private Button signUpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		PTextView welcomeOne = (PTextView) findViewById(R.id.welcome_screen_text_1);
		welcomeOne.setTypeface(FontCache.getInstance().getRomanFont(1));
		welcomeOne.setText(getString(R.string.welcome_to, getString(R.string.app_name)));

		PTextView welcomeTwo = (PTextView) findViewById(R.id.welcome_screen_text_2);
		welcomeTwo.setTypeface(FontCache.getInstance().getLightFont());
		welcomeTwo.setText(getString(R.string.textfree_voice_talk_free_planet, getString(R.string.app_name)));
		
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);
		signUpButton = (Button) findViewById(R.id.sign_up_button);
		signUpButton.setOnClickListener(this);
		TouchHelper.attachTouchListener(this, findViewById(R.id.iv_welcome));
		
		// Only the presence of the extra matters; its value is never read.
		if (getIntent().hasExtra("show_must_be_logged")) {
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(getString(R.string.must_login_message, getString(R.string.app_name)), getString(R.string.must_login_title), false), "dialog_must_be_logged");
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Logged in onStart, so each return of this screen to the foreground counts again.
		FlurryManager2.getInstance().logUntimedEvent("Welcome Screen");
	}
	
	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	/**
	 * Empty overrides of both base hooks, so nothing happens on this screen when the base class
	 * invokes them.
	 */
	@Override
	public void checkLoggedState() {

	}

	@Override
	public void handleExpiredPhoneNumber() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_button:
			openLoginOrSignUp(false);
			break;
		case R.id.login_button:
			openLoginOrSignUp(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * true opens Login and false opens CreateAccount; each path records and flushes its own
	 * analytics event first.
	 */
	private void openLoginOrSignUp(boolean option) {
		Intent intent;
		
		if (option) {
			FlurryManager2.getInstance().recordParameterAndFlush("Welcome Screen", "Login", "Login", true);
			intent = new Intent(this, Login.class);
		} else {
			FlurryManager2.getInstance().recordParameterAndFlush("Welcome Screen", "Sign Up!", "SignUp!", true);
			intent = new Intent(this, CreateAccount.class);
		}
		
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task instead
        // of stacking a new one, and finish then removes this screen so Back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key so its default action does not run; every other
		// key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Do Nothing
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
