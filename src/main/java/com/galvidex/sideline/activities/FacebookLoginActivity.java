/*
 * Runs a Facebook login to read the user's gender and minimum age, and returns them to the caller
 * as extras with RESULT_OK. A tap on the login button opens or reuses a read-permission Session.
 * State changes reach onSessionStateChanged through SessionStatusCallback, and an opened session
 * triggers the age-and-gender request. loginAttempted stays true from the tap until a profile
 * parses, and trackLoginResult reports it once as Failure or Success. The forced-to-Facebook flag
 * is set on entry and cleared only after a profile response is handled.
 */
package com.galvidex.sideline.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import java.util.logging.Level;

import app.ads.FileLogger;
import app.ads.AccountManagerHolder;
import app.ads.AppUtils;
import app.ads.BuildFlags;
import app.ads.DialogHelper;
import app.ads.FacebookLoginCallback;
import app.ads.FacebookManager;
import app.ads.FlurryManager2;
import app.ads.PhoneUtils;
import app.ads.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends TFActivity implements View.OnClickListener {
	
	private LoginButton facebookLoginButton;	
	private TextView supportText;
	private boolean loginAttempted;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already finds the
		// inflated views.
		setContentView(R.layout.facebook_login_layout);
		super.onCreate(savedInstanceState);
		
		initViews();
		facebookLoginButton.setReadPermissions(FacebookManager.PUBLIC_PROFILE_PERMISSIONS);
		facebookLoginButton.setOnClickListener(this);
		AccountManagerHolder.getInstance4().setUserForcedToFacebookPage(true);
		FlurryManager2.getInstance().logUntimedEvent("REGFB1: Arrives on FB verify screen");
	}
	
	private void initViews(){
		supportText = (TextView)findViewById(R.id.support_text);
		facebookLoginButton = (LoginButton) findViewById(R.id.facebook_login_button);
		
		String text = getString(R.string.dont_have_facebook_account);
		String support = getString(R.string.support_mail);
		// The clickable span covers the last support.length() characters, so the full string is
		// expected to end with the support text. For example, with 40 and 15 characters the span
		// runs from 25 to 40.
		AppUtils.setClickableSpan(supportText, text, text.length() - support.length(), text.length(), this, true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.facebook_login_button: {
				loginAttempted = true;
				// An offline tap records the result immediately, as Failure because loginAttempted
				// was just set, and then shows the no-connection dialog.
				if(AppUtils.isAnyNetworkConnected())
					startFacebookLogin();
				else{
					trackLoginResult();
					showNoNetworkDialog();	
				}
				break;
			}
			case R.id.support_text:{
				FlurryManager2.getInstance().logUntimedEvent("No FB account email");
				PhoneUtils.sendSupportEmail(this, true);
				break;
			}
		}
	}
	
	private void showNoNetworkDialog() {
		DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.NoConnectionDialog.createConnectionDialog(AppUtils.isAnyNetworkConnected()), "tag_no_network_connection");
	}

	@Override
	public void checkLoggedState() {
		// do nothing
	}
	
	/**
	 * Attempt a login using the current session if it is open, or a new session if it is closed or
	 * does not exist
	 * 
	 */
	private void startFacebookLogin(){
		Session session = Session.getActiveSession();
		
		// A closed session cannot be reopened, so a fresh one is built from the application
		// context and made the active session.
		if (session == null || session.getState().isClosed()) {
			
			session = new Session.Builder(getApplicationContext()).build();
			Session.setActiveSession(session);
		}
		session.addCallback(statusCallback);
        if (!session.isOpened()) {
        	openSession(session, this);
        }
	}
	
	private void trackLoginResult(){
		// The result is recorded only once per account, because the stored tapped flag blocks any
		// later report.
		if(!AccountManagerHolder.getInstance4().isUserTappedOnFacebookVerify()){
			
			FlurryManager2.getInstance().recordParameterAndFlush(
												"REGFB2:Taps on FB verify", 
												"Result", 
												loginAttempted ? 
														"Failure" : 
														"Success", 
												true);
			AccountManagerHolder.getInstance4().setUserTappedOnFacebookVerify(true);
		}
	}
	
	/**
	 * Opens the session for reading, prompting the user to log in.
	 */
	public void openSession(Session session, Activity activity){
		Session.OpenRequest openRequest = new Session.OpenRequest(activity);
		session.openForRead(openRequest);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The active Session receives the login result first, so it can finish opening and fire
	    // statusCallback.
	    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * This method is called when the current session state changes.
	 */
	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        if (state == SessionState.CLOSED_LOGIN_FAILED) {
              // The no-network dialog appears only after a tap in this activity, but the failure
              // is tracked either way.
              if(!AppUtils.isAnyNetworkConnected()){
            	  if(loginAttempted)
            		  showNoNetworkDialog();
              }
        	  trackLoginResult();
        } 
        else if (state.isOpened()) {
        	// Once the session is open, age and gender are requested, with a FacebookLoginCallback
        	// built around this activity.
        	FacebookManager.getInstance().requestAgeAndGender(this, new FacebookLoginCallback(this));
        } 
	}	
	
	/**
	 * Reads the user's age and gender from the response, returns them as the result
	 * and finishes the activity.
	 * @param response response object with the User Age and Gender
	 */
	private void handleProfileResponse(Response response){
		
		// A value of -1 marks a field that was not received, and such fields are left out of the
		// result intent.
		int gender = -1;
        int userAge = -1;
        Intent result = new Intent();
        try {
            JSONObject responseObject = new JSONObject(response.getRawResponse());
            JSONObject userAgeObject = responseObject.getJSONObject("age_range");
            String userGender = responseObject.getString("gender");
            // The comparison is case-insensitive. Any gender other than male (1) or female (2)
            // stays -1.
            if (userGender.toLowerCase().equals("male"))
            	gender = 1;
            else if (userGender.toLowerCase().equals("female"))
            	gender= 2;
            // Only the lower bound of age_range is used. For example, an age_range with min 21
            // yields age 21.
            userAge = userAgeObject.getInt("min");
            // loginAttempted is cleared only after every field has parsed. A JSON error therefore
            // leaves it true, and the result is reported as Failure.
            loginAttempted = false;
        }
        catch (JSONException e) {
        	trackLoginResult();
            FileLogger.getInstance().log(Level.SEVERE, e.getMessage());
        }
        
        trackLoginResult();
        
        Preconditions.checkArgument(BuildFlags.DEBUG && gender>-1, "GENDER can not be empty from facebook");
        Preconditions.checkArgument(BuildFlags.DEBUG && userAge>-1, "MIN AGE can not be empty from facebook");
        
        if(gender>-1)
        	result.putExtra("gender", gender);
        else
        	FileLogger.getInstance().log(Level.SEVERE, "GENDER not received from facebook");
        
        if(userAge>-1)
        	result.putExtra("age", userAge);
        else
        	FileLogger.getInstance().log(Level.SEVERE, "AGE not received from facebook");
        
        // Clears the forced flag, logs the event, logs out of Facebook, and then returns the
        // collected extras to the caller.
        AccountManagerHolder.getInstance4().setUserForcedToFacebookPage(false);
        FlurryManager2.getInstance().logUntimedEvent("REGFB3: Age verified via FB");
        FacebookManager.getInstance().logout(); //logout from facebook
		setResult(Activity.RESULT_OK, result);
		finish();
	}
	
	/**
	 * These static wrappers expose trackLoginResult and handleProfileResponse to other classes.
	 */
	public static void reportLoginResult(FacebookLoginActivity activity){
		activity.trackLoginResult();
	}
	
	public static void handleProfileResponse(FacebookLoginActivity activity, Response response){
		activity.handleProfileResponse(response);
	}

	/**
	 * Forwards every Session state change to onSessionStateChanged.
	 */
	class SessionStatusCallback implements Session.StatusCallback {

		private SessionStatusCallback() {
		}

        @Override
        public void call(Session session, SessionState state, Exception exception) {
        	onSessionStateChanged(session, state, exception);
        }
	}
}
