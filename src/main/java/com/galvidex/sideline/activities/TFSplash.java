/*
 * Routes the app's launch: it decides whether to go straight on or to wait on startup requests,
 * then picks which screen to open from the incoming intent and the account state. With a session
 * or a previous username, checkAndNavigate moves on at once through next2; otherwise it shows the
 * splash layout, posts a 5 second timeout and queues the UDID and phone-availability requests,
 * plus a country request when no country code is stored. Results come back through
 * onSuccessMessage and onErrorMessage for the codes registered in onCreate, and proceedIfReady
 * moves on once a country code is known and the 2115 service-ready signal has arrived.
 * getNextIntent then builds the destination intent. It shares countryCode with the lookup path and
 * reads the current intent, which onNewIntent replaces before routing again.
 */
package com.galvidex.sideline.activities;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.activities.base.Splash;
import com.galvidex.common.location.PingerLocationManager;
import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import app.ads.AbstractServiceHandler;
import app.ads.AnalyticsEvents;
import app.ads.Assertions;
import app.ads.BuildFlags;
import app.ads.CallNotificationHelper;
import app.ads.CheckUdidRequest;
import app.ads.ContactAddress;
import app.ads.ContactDatabase;
import app.ads.CountryManager;
import app.ads.CountryRequest;
import app.ads.JsonSettings;
import app.ads.DeepLinkAction;
import app.ads.DeviceSettings2;
import app.ads.FileLogger;
import app.ads.FlurryManager2;
import app.ads.LocalizedEntry;
import app.ads.MessageCodes;
import app.ads.MosRequest;
import app.ads.PhoneAvailabilityRequest;
import app.ads.PhoneUtils;
import app.ads.RequestService2;
import app.ads.SplashContactsRunnable;
import app.ads.SplashTimeoutRunnable;
import app.ads.TFProfile;
import app.ads.TextFreeService;
import app.ads.AccountManagerHolder;

public class TFSplash extends Splash {
	/**
	 * Key table read by decodeString, starting at index index1 * 3 + 4 and moving up one entry per
	 * output byte.
	 */
	private static final byte[] keyBytes = {57,66,-26,100,17,-17,6};
	private static int seedValue = 138;

	/**
	 * Set only when the 2115 message arrives; proceedIfReady needs it together with a non-empty
	 * countryCode.
	 */
	private boolean serviceReady;
	/**
	 * Wall-clock time of onCreate, used only for the elapsed-milliseconds figures in the log
	 * lines.
	 */
	private long startTimeMs;
	/**
	 * Filled from the selected or stored code in loadCountryAndLocation or from a 1042 result,
	 * possibly rewritten to "US" by proceedIfReady, and read by getNextIntent for the Welcome
	 * screen.
	 */
	private String countryCode;
	/**
	 * One instance for the activity's life, so removeCallbacks can find and cancel the exact
	 * runnable that postDelayed queued.
	 */
	private Runnable timeoutRunnable = new SplashTimeoutRunnable(this);

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTimeMs = System.currentTimeMillis();
		// Listeners are added before checkAndNavigate queues any request, so the replies have a
		// receiver.
		registerMessageHandlers();

		checkAndNavigate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start asks for its marketing opening sequence (TextFreeService keeps the answer),
		// once super.onStart has brought the app to the foreground, where requests are let through.
		new MosRequest(TextFreeService.getInstance().hasSession() ? "normal" : "no_registration").start();
	}

	/**
	 * Fixed answers for base-class hooks: no MOS dialog is offered from here and the launch is not
	 * treated as coming from a notification.
	 */
	@Override
	protected boolean hasMOS() {
		return false;
	}

	@Override
	protected Dialog createMOS() {
		return null;
	}

	@Override
	protected boolean fromNotification() {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent, which getNextIntent reads, before the
		// routing runs again.
		setIntent(intent);

		checkAndNavigate();
	}
	private void registerMessageHandlers() {
		// These register for 1023 (the UDID result), 2115 (the service-ready signal) and 1042
		// (the country), all handled in onSuccessMessage.
		RequestService2.getInstance().addListenerWithPriority(1023, this, -1);
		RequestService2.getInstance().addListenerWithPriority(2115, this, Integer.MIN_VALUE);
		RequestService2.getInstance().addListenerWithPriority(1042, this, -1);
	}

	/**
	 * Splits launches by whether an account is already known: a session or a stored previous
	 * username skips the network wait, and anything else shows the splash and waits on
	 * loadCountryAndLocation.
	 */
	protected void checkAndNavigate() {
		if (TextFreeService.getInstance().hasSession() || TextFreeService.getInstance().getState().getPreviousUsername() != null) {
			next2();
		} else {
			// trackAppLaunch sets the paused flag, so a launch that was already recorded is not
			// counted again here while that flag stays set.
			if(!TextFreeService.getInstance().isPaused()) {
				trackAppLaunch("launcher/recents");
			}
			setContentView(R.layout.splash);
			loadCountryAndLocation();
		}
	}

    private void loadCountryAndLocation() {
		// Check the UDID and phone availability and, if no country code is known yet, look up the country.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 5000L);

        List requests = new ArrayList<>();
		requests.add(new CheckUdidRequest(DeviceSettings2.getInstance().getDeviceId2()));
		requests.add(new PhoneAvailabilityRequest(false));

		// The selected code wins over the stored found code; only when both are empty is a
		// CountryRequest added, and countryCode then stays empty until a 1042 result fills it.
		String selectedCountryCode = AccountManagerHolder.getInstance4().getSelectedCc();
		if (!TextUtils.isEmpty(selectedCountryCode)) {
			countryCode = selectedCountryCode;
		} else {
			String cachedCountryCode = AccountManagerHolder.getInstance4().getFoundCc();
			if (!TextUtils.isEmpty(cachedCountryCode)) {
				countryCode = cachedCountryCode;
			} else {
				Location location = PingerLocationManager.getInstance().getLocation();
				CountryRequest countryRequest;
				// With a known location the lookup uses its coordinates; otherwise a location-free
				// request goes out and a location fix is asked for.
				if (location != null) {
					countryRequest = new CountryRequest(location.getLatitude(), location.getLongitude());
				} else {
					countryRequest = new CountryRequest();
					PingerLocationManager.getInstance().request();
				}
				requests.add(countryRequest);
			}
		}

        // The request list is handed to SplashContactsRunnable, posted to the handler rather than
        // run inline.
        handler.post(new SplashContactsRunnable(this, requests));
    }

	@Override
	public void next2() {
		// Cancels the pending splash timeout before the base class moves on, so it is not left
		// queued after navigation has started.
		handler.removeCallbacks(timeoutRunnable);
		super.next2();
	}

	/**
	 * Builds the destination intent in priority order: a matching deep link first, then the
	 * signed-in routes, then the signed-out ones. Except for the deep-link return, every branch
	 * ends in the shared block at the bottom. That block adds KEY_SHOW_MOS while showMOS holds and
	 * resets the flags with setFlags, replacing any flags the incoming intent carried.
	 */
	@Override
	public Intent getNextIntent() {
		Intent intent = getIntent();
		// showMOS is cleared only for a signed-in launch whose intent carries data; shouldClearTop
		// is set only by the landing_screen 2 case.
		boolean showMOS = true;
		boolean shouldClearTop = false;

		// A deep link keeps the incoming intent, now pointing at its new class, together with its
		// data and extras.
		if (handleDeepLink(intent)) {
			if (showMOS) {
				intent.putExtra(KEY_SHOW_MOS, true);
			}
			if (shouldClearTop) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			return intent;
		}

		if (TextFreeService.getInstance().hasSession()) {
			if (intent.getData() != null) {
				showMOS = false;
			}
			// landing_screen selects the target: 1 reuses the incoming intent for Recents, and 2
			// and 4 build new intents that copy all incoming extras. 3 opens CallScreen only while
			// a call is active; otherwise it cancels the call notification. Any case that leaves
			// launchNewHistoryStack false, such as 3 with no active call, falls back to Recents or
			// MainScreen.
			if (intent.hasExtra("from_notification")) {
				int launch = getIntent().getIntExtra("landing_screen", -1);
				boolean launchNewHistoryStack = false;
				switch (launch) {
					case 1:
						intent.setClass(TFApplication.getApplication(), Recents.class);
						launchNewHistoryStack = true;
						break;
					case 2:
						AnalyticsEvents.logOpenConversation("notification tray");
						launchNewHistoryStack = true;
						// With only FLAG_ACTIVITY_CLEAR_TOP and no SINGLE_TOP, an existing
						// Conversation in the task is finished and recreated with this intent
						// rather than receiving it through onNewIntent.
						shouldClearTop = true;
						intent = new Intent(this, Conversation.class);
						intent.putExtra("from_notification", true);
						intent.putExtras(getIntent());
						break;
					case 3:
						if (VoiceManager.getInstance().isCallActive()) {
							intent.setClass(this, CallScreen.class);
							launchNewHistoryStack = true;
						} else {
							CallNotificationHelper.cancelCallNotification(TFApplication.getApplication().getApplicationContext());
						}
						break;
					case 4:
						intent = new Intent(this, BSMConversation.class);
						launchNewHistoryStack = true;
						intent.putExtras(getIntent());
						break;
					default:
						break;
				}

				if (launchNewHistoryStack) {
					intent.putExtra("from_notification", true);
				} else {
					if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
						intent = new Intent(this, Recents.class);
					} else {
						intent = new Intent(this, MainScreen.class);
					}
				}
				trackAppLaunch("notification tray");
			} else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_CALL)) {
				// The number is the part of the data URI after the scheme, so tel:5551234 yields
				// 5551234 before normalizing; the matching contact supplies the CallScreen extras.
				String cleanNumber = PhoneUtils.normalize(intent.getData().getSchemeSpecificPart());
				ContactAddress contactAddress = ContactDatabase.findContactByDefaultType(cleanNumber);
				intent = new Intent(this, CallScreen.class);
				intent.putExtra("contact_address", contactAddress);
				intent.putExtra("contact_address_id", contactAddress.getId());
			} else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_SENDTO)) {
				String cleanNumber = PhoneUtils.normalize(getIntent().getData().getSchemeSpecificPart());
				// Only a non-empty value that PhoneUtils accepts as a phone number opens a
				// Conversation filled from the contact's fields; anything else goes to the home
				// screen.
				if (!TextUtils.isEmpty(cleanNumber) && PhoneUtils.isPhoneNumber(cleanNumber)) {
					intent = new Intent(this, Conversation.class);
					ContactAddress contactAddress = ContactDatabase.findContactByDefaultType(cleanNumber);
					intent.putExtra("address_id", contactAddress.getId());
					intent.putExtra("address", contactAddress.getAddress());
					intent.putExtra("address_type", contactAddress.getAddressType());
					intent.putExtra("address_label", contactAddress.getAddressLabel());
					intent.putExtra("custom_address_label", contactAddress.getCustomAddressLabel());
					intent.putExtra("display_name_or_address", contactAddress.getDisplayNameOrAddress());
					intent.putExtra("contact_or_group_picture_url", contactAddress.getPictureUrl());

					String sms = getIntent().getStringExtra("sms_body");
					if (!TextUtils.isEmpty(sms)) {
						// The message body is stored under the key that decodeString(0, 0, 0)
						// returns, the same key the ACTION_SEND text path uses.
						intent.putExtra(decodeString(0, 0, 0), sms);
					}
					intent.putExtra("finish_all", true);
				} else {
					if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
						intent = new Intent(this, Recents.class);
					} else {
						intent = new Intent(this, MainScreen.class);
					}
				}
			} else if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(Intent.ACTION_SEND)) {
				//Conversation from 3rd party app
				if (intent.getExtras() != null && intent.getExtras().containsKey(android.content.Intent.EXTRA_TEXT)) {
					// Shared text is checked before a shared stream, so an intent carrying both
					// passes only the text to SearchContacts in mode 1.
					String text = intent.getExtras().getString(android.content.Intent.EXTRA_TEXT);
					intent = new Intent(this, SearchContacts.class);
					intent.putExtra("mode", 1);
					intent.putExtra(decodeString(0, 0, 0), text);
					intent.putExtra("finish_all", true);
				} else if (intent.getExtras() != null && intent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
					//Probably a email attachment
					String attachment_path = intent.getExtras().get(Intent.EXTRA_STREAM).toString();
					intent = new Intent(this, SearchContacts.class);
					intent.putExtra("mode", 1);
					intent.putExtra("attachment_path", attachment_path);
					intent.putExtra("finish_all", true);
				} else {
					if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
						intent = new Intent(this, Recents.class);
					} else {
						intent = new Intent(this, MainScreen.class);
					}
				}
			} else if (isNotificationPrefsIntent(getIntent())) {
				intent = new Intent(this, Options.class);
			} else {
				// A plain signed-in launch goes to the home screen and is counted as a launcher
				// launch.
				intent = getHomeIntent();
				intent.putExtra("finish_all", true);
				trackAppLaunch("launcher/recents");
			}
		} else if (isNotificationPrefsIntent(getIntent())) {
			// Without a session, the notification-settings entry point sends the user to Welcome
			// with show_must_be_logged set.
			intent = new Intent(this, Welcome.class);
			intent.putExtra("show_must_be_logged", true);
		} else if (TextFreeService.getInstance().needsPhoneNumber()) {
			intent = getHomeIntent();
			intent.putExtra("finish_all", true);
		} else if (AbstractServiceHandler.getInstance().getConfig().getAuthToken() != null) {

			// An auth token with an empty username leads to CreateAccount. With a username, the
			// stored user record's key_new_user flag chooses AssignNumber, which carries any
			// selected_zip, over Login.
			if (TextUtils.isEmpty(AbstractServiceHandler.getInstance().getConfig().getUsername())) {
				intent = new Intent(this, CreateAccount.class);
				trackAppLaunch("launcher/recents");
			} else {
				JsonSettings user = ContactDatabase.findUserByUserId(TextFreeService.getInstance().getState().getUserId());

				boolean newUser = user.getBoolean("key_new_user");
				if (newUser) {
					intent = new Intent(this, AssignNumber.class);
					intent.putExtra("do_not_finish", true);
					String zip = user.getString("selected_zip", null);
					if (zip != null) {
						intent.putExtra("key_zip", user.getString("selected_zip", null));
					}
				} else {
					intent = new Intent(this, Login.class);
				}

				trackAppLaunch("launcher/recents");
				intent.putExtra("finish_all", true);
			}

		} else if(AccountManagerHolder.getInstance4().isStartCreateAccount()) {
			intent = new Intent(this, CreateAccount.class);
		} else if (AccountManagerHolder.getInstance4().isStartLogin()) {
			intent = new Intent( this, Login.class );
		} else {
			// Login or CreateAccount is reached only when a temp email or previous username exists
			// and the selected country is supported; otherwise the user lands on Welcome.
			if ((TextFreeService.getInstance().getState().getTempEmail() != null || TextFreeService.getInstance().getState().getPreviousUsername() != null) && isCountrySupported()) {

				// Without a previous account and without a confirmed or pending email, start account creation.
				if (TextFreeService.getInstance().getState().getPreviousUsername() == null
					&& (TextFreeService.getInstance().getState().getTempEmail() == null
					|| TextUtils.isEmpty(TextFreeService.getInstance().getState().getVerifiedEmail()) && TextUtils.isEmpty(TextFreeService.getInstance().getState().getPendingEmail()))) {
					intent = new Intent(this, CreateAccount.class);
				} else {
					intent = new Intent(this, Login.class);
				}
				trackAppLaunch("launcher/recents");
			} else {
				intent = new Intent(this, Welcome.class);
 
				// Country code for Welcome: the selected code, else the one found during the
				// splash, else "US".
				if (!TextUtils.isEmpty(AccountManagerHolder.getInstance4().getSelectedCc())) {
					countryCode = AccountManagerHolder.getInstance4().getSelectedCc();
				} else if (TextUtils.isEmpty(countryCode)) {
					countryCode = "US";
				}
				intent.putExtra("extra_country_code", countryCode);

				trackAppLaunch("launcher/recents");
			}

		}
		if (showMOS) {
			intent.putExtra(KEY_SHOW_MOS, true);
		}
		if (shouldClearTop) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		return intent;
	}

	/**
	 * Accepts only URIs whose scheme is in TFApplication.allowedSchemes and whose host is the
	 * fixed app-links host. The action query parameter must map to a DeepLinkAction whose login
	 * requirement matches whether a session exists; an action needing login while signed out
	 * returns false and falls through to normal routing. Signed-in actions all open the home
	 * screen, and among signed-out ones only OPEN_REGISTRATION has a target, CreateAccount. The
	 * passed intent is changed in place through setClass.
	 */
	private boolean handleDeepLink(Intent intent) {
		Assertions.check(BuildFlags.DEBUG && intent != null, "Intent is null...");
		Uri uri = intent.getData();

		//Handle deep linking
		if (uri != null && TFApplication.allowedSchemes.contains(uri.getScheme())) {
			String host = uri.getHost();
			if ("www.app-links.example".equals(host)) {
				String action = uri.getQueryParameter("action");
				DeepLinkAction deepLinkAction = DeepLinkAction.fromString(action);
				if (deepLinkAction == null) {
					return false;
				}

				if (deepLinkAction.getHasToLoggedIn() != TextFreeService.getInstance().hasSession()) {
					return false;
				}

				if (deepLinkAction.getHasToLoggedIn()) {
					if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
						intent.setClass(this, Recents.class);
					} else {
						intent.setClass(this, MainScreen.class);
					}
				} else {
					switch (deepLinkAction) {
						case OPEN_REGISTRATION:
							intent.setClass(this, CreateAccount.class);
							break;
						default:
							Assertions.check(false, "This will never happen...");
							break;
					}
				}

				return true;
			}
		}
		return false;
	}

	private boolean isNotificationPrefsIntent(Intent intent) {
		// Recognizes the MAIN action with the notification-preferences category, which the system
		// uses on API 21 and later to open an app's notification settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
			&& !TextUtils.isEmpty(intent.getAction())
			&& intent.getAction().equals("android.intent.action.MAIN")
			&& intent.hasCategory("android.intent.category.NOTIFICATION_PREFERENCES")) {
			return true;
		}

		return false;
	}

	private boolean isCountrySupported() {
		// Looks up the selected country code, not the found one, and reports that entry's
		// isSelected flag.
		return CountryManager.getInstance().getCountryByCode(AccountManagerHolder.getInstance4().getSelectedCc()).isSelected();
	}

	private void trackAppLaunch(final String from) {
		// Records a "Launches App" event with its source and marks the service paused, which
		// checkAndNavigate tests before counting a launch.
		FlurryManager2.getInstance().recordParameterAndFlush("Launches App", "from", from, true);
		TextFreeService.getInstance().setPaused(true);
	}

	@Override
	public boolean onErrorMessage(final Message msg) {
		// For 1028, 2004 and 2005, a network error is consumed by returning true, which skips the
		// base handler. Any other network error logs the elapsed time and moves on through next2
		// without waiting for the timeout, then still reaches the base handler. Non-network errors
		// go straight to the base.
		switch (msg.what) {
			case 1028:
			case 2004:
			case 2005:
				if (MessageCodes.isNetworkError(msg)) {
					return true;
				}
				break;

			default:
				if (MessageCodes.isNetworkError(msg)) {
					FileLogger.getInstance().log(Level.INFO, "TFSplash onErrorMessage moving on after: "+(System.currentTimeMillis()-startTimeMs));
					next2();
				}
				break;
		}

		return super.onErrorMessage(msg);
	}

	@Override
	protected void onLogoutConfirmed() {
		// Goes on to the next screen through next2 when the base class reports a confirmed logout.
		next2();
	}

	@Override
	public boolean onSuccessMessage(final Message msg) {

		switch (msg.what) {
			case 1023: {
				CheckUdidRequest.CheckUdidResult result = (CheckUdidRequest.CheckUdidResult) msg.obj;
				// When the UDID is already tied to a username, a profile type built from the
				// result's username, country code, assigned phone and product is saved to the
				// service state before readiness is checked.
				if (result.isUsernameFound()) {
					TFProfile.ProfileType type = new TFProfile.ProfileType(
							result.getUsername(),
							result.getCountryCode(),
							result.getAssignedPhone(),
							result.getProduct());
					TextFreeService.getInstance().getState().setType(type);
				}

				FileLogger.getInstance().log(Level.INFO, "TFSplash got UDID and init service after: "+(System.currentTimeMillis()-startTimeMs));
				// The UDID result sets no flag, so this proceeds only if the country code and
				// service-ready signal are already in place.
				proceedIfReady();
				break;
			}
			case 2115:
				serviceReady = true;
				proceedIfReady();
				break;
			case 1042:
				FileLogger.getInstance().log(Level.INFO, "TFSplash found CC after: "+(System.currentTimeMillis()-startTimeMs));
				CountryRequest.CountryResult countryResult = (CountryRequest.CountryResult)msg.obj;
				// The looked-up code replaces any earlier value; proceedIfReady may still rewrite
				// it to "US".
				countryCode = countryResult.getCountryCode();
				proceedIfReady();
				break;
			default:
				break;
		}

		// Every message, handled or not, is passed on to the base handler.
		return super.onSuccessMessage(msg);
	}

	/**
	 * Synchronized, so the readiness test and the countryCode rewrite run under the activity's
	 * lock. A code whose entry is not selected, or whose subtitle is "US", becomes "US": a code
	 * "XX" whose entry reports isSelected false is stored and used as "US".
	 */
	private synchronized void proceedIfReady() {
		if (!TextUtils.isEmpty(countryCode) && serviceReady) {
			LocalizedEntry countryDetails = CountryManager.getInstance().getCountryByCode(countryCode);

			if (!countryDetails.isSelected() || "US".equals(countryDetails.getSubtitle())) {
				countryCode = "US";
			}

			// Cache the country code so the next launch can skip the country lookup
			AccountManagerHolder.getInstance4().setFoundCc(countryCode);

			FileLogger.getInstance().log(Level.INFO, "TFSplash got both UDID & CC moving on after: "+(System.currentTimeMillis()-startTimeMs));
			next2();
		}
	}

	private Intent getHomeIntent() {
		// Home is Recents when the inbox was last used, otherwise MainScreen.
		if (AccountManagerHolder.getInstance4().isInboxLastUsed()) {
			return new Intent(this, Recents.class);
		} else {
			return new Intent(this, MainScreen.class);
		}
	}

	/**
	 * Decodes an encoded string from the local key bytes.
	 */
	private static String decodeString(int index1, int index2, int index3){
		// Builds 4 - index3 * 4 bytes: the first is index2 * 3 + 116, and each later one is the
		// previous value minus keyBytes[localKeyIndex] plus 2. The key is read from index1 * 3 + 4
		// upward, and each value is cut to its low 8 bits when stored.
		int localKeyIndex = index1 * 3 + 4;
		byte[] keyStringByte = keyBytes;
		int op = index2 * 3 + 116;
		int pos = 0;
		int keyStringLength = 4 - index3 * 4;
		byte[] originStringByte = new byte[keyStringLength];
		if (keyStringByte == null) {
			op = op + (- keyStringLength) + 2;
			localKeyIndex++;
		}

		while(true){
			originStringByte[pos++] = (byte) op;
			if(pos == keyStringLength) {
				// new String(bytes, 0) is the hibyte constructor, so each char takes the byte's 8
				// bits with a zero high byte instead of going through a charset.
				return new String(originStringByte, 0);
			}
			op = op + (- keyStringByte[localKeyIndex]) + 2;
			localKeyIndex++;
		}
	}
}
