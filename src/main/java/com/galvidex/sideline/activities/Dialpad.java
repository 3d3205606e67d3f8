/*
 * A dial-pad screen that hosts a DialpadFragment for number entry and turns the typed number into
 * a call, a text conversation or a contact entry. onCreate builds the views, attaches click
 * handlers, creates a CallStarter and subscribes to RequestService2 messages whose codes refresh
 * the remaining-minutes and voice-quality labels. The typed number lives only in the fragment,
 * which is looked up by tag, and it is carried across recreation under "call_key_number". Call and
 * text taps run tasks on the normalized number. placeCall and openConversation, reachable from
 * other classes through static wrappers, start CallScreen or Conversation.
 */
package com.galvidex.sideline.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.BaseActionBarFragmentActivity;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.PTAPICallBase;

import app.ads.ContactAddress;
import app.ads.AnalyticsEvents;
import app.ads.AccountManagerHolder;
import app.ads.CallStarter;
import app.ads.DialogHelper;
import app.ads.DialpadCallLogTask;
import app.ads.DialpadFragment;
import app.ads.DialpadLookupTask;
import app.ads.FlurryManager2;
import app.ads.MenuFragment;
import app.ads.PhoneUtils;
import app.ads.RequestService2;

public class Dialpad extends BaseActionBarFragmentActivity implements DialpadFragment.DialpadListener, CallStarter.CallDispatcher {

	private TextView voiceQualityText, minutesText, callButton, textButton;
	private CallStarter callController;
	
	/**
	 * These static wrappers give other classes access to the private openConversation and
	 * placeCall.
	 */
	public static void openConversation(Dialpad dialpad, ContactAddress record) {
		dialpad.openConversation(record);
	}

	public static void placeCall(Dialpad dialpad, ContactAddress record) {
		dialpad.placeCall(record);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad_layout);

		initViews();
		setupClickListeners();
		createCallController();
		registerMessageHandlers();
	}

	@Override
	protected void onStart() {
		ignoreMOS();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// prefill the number passed in the intent
		if (getIntent().getStringExtra("call_key_number") != null) {
			setDialpadNumber(getIntent().getStringExtra("call_key_number"));
		}

		updateMinutesRemaining();
		updateVoiceQuality();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		String number = getDialpadNumber();
		// Empty numbers are not saved, so onRestoreInstanceState finds no key and leaves the
		// fragment unchanged.
		if (!TextUtils.isEmpty(number)) {
			outState.putString("call_key_number", number);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("call_key_number")) {
			setDialpadNumber(savedInstanceState.getString("call_key_number"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 1012 clears the typed number. Other codes and
		// cancelled results change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1012:
				setDialpadNumber("");
				break;
			}
		}
	}

	private void initViews() {
		voiceQualityText = (TextView) findViewById(R.id.tv_dialpad_quality);
		minutesText = (TextView) findViewById(R.id.tv_dialpad_get_minutes);
		callButton = (TextView) findViewById(R.id.tv_dialpad_call);
		textButton = (TextView) findViewById(R.id.tv_dialpad_text);
		
		// Texting starts disabled. Later, setAddEnabled turns the call and text buttons on or off
		// together.
		textButton.setEnabled(false);

		// create the dialpad fragment and stick it in its place
		Bundle args = new Bundle();
		args.putInt("dialpad_type", DialpadFragment.DialType.NORMAL.ordinal());
		// After recreation the fragment manager may already hold the fragment under this tag. In
		// that case it is reused with its dial type reset to NORMAL, instead of building a new one
		// from the arguments bundle.
		DialpadFragment fragment = (DialpadFragment) getSupportFragmentManager().findFragmentByTag("dialpad_fragment");
		if (fragment == null) {
			fragment = new DialpadFragment();
			fragment.setArguments(args);
		}
		else {
			fragment.setDialType(DialpadFragment.DialType.NORMAL.ordinal());
		}
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.dialpad_fragment, fragment, "dialpad_fragment");
		// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws once
		// the activity's state has been saved.
		tx.commitAllowingStateLoss();
	}

	private void setupClickListeners() {
		DialpadClickListener listener = new DialpadClickListener();
		minutesText.setOnClickListener(listener);
		callButton.setOnClickListener(listener);
		textButton.setOnClickListener(listener);
	}

	private void createCallController() {
		callController = new CallStarter(this, this, true);
	}
	
	private void registerMessageHandlers() {
		// update the fields when data changes
		RequestService2.getInstance().addListenerWithPriority(2106, this, 0);
		RequestService2.getInstance().addListenerWithPriority(2099, this, 0);
		RequestService2.getInstance().addListenerWithPriority(2097, this, 0);
		RequestService2.getInstance().addListener(2037, this);
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		// Codes 2099, 2106 and 2097 refresh the minutes label and 2037 refreshes the voice-quality
		// label, matching the subscriptions made in registerMessageHandlers. Returning true marks
		// the message as handled, and any other code goes to the base class.
		switch (msg.what) {
		case 2099:
		case 2106:
		case 2097:
			updateMinutesRemaining();
			return true;
			
		case 2037:
			updateVoiceQuality();
			return true;
		}

		return super.onSuccessMessage(msg);
	}

	private void updateVoiceQuality() {
		ConnectionQuality q = VoiceManager.getInstance().getConnectionQuality();
		// The label text and its left-side icon both come from the same ConnectionQuality value,
		// so they always agree.
		voiceQualityText.setText(getString(R.string.voice_quality, getString(PhoneUtils.getQualityLabel(q))));
		voiceQualityText.setCompoundDrawablesWithIntrinsicBounds(PhoneUtils.getQualityIcon(q), 0, 0, 0);
	}

	private void updateMinutesRemaining() {
		long secondsRemaining = VoiceManager.getInstance().getRemainingSeconds();
		// Converts seconds to whole minutes using integer division, which rounds down. For
		// example, 150 seconds gives 150000 / 60000 = 2.
		long minutesRemaining = (secondsRemaining * 1000) / DateUtils.MINUTE_IN_MILLIS;
		minutesText.setText(getString(R.string.minutes_remaining_plain, minutesRemaining));
	}

	private void setDialpadNumber(String number) {
		// Relies on the fragment registered under "dialpad_fragment" in initViews. The activity
		// keeps no copy of the number itself.
		DialpadFragment dialpad = (DialpadFragment) getSupportFragmentManager().findFragmentByTag("dialpad_fragment");
		dialpad.setPhoneNumber(number);
	}

	private String getDialpadNumber() {
		DialpadFragment dialpad = (DialpadFragment) getSupportFragmentManager().findFragmentByTag("dialpad_fragment");
		return dialpad.getPhoneNumber();
	}

	private void makeCall() {
		String number = getDialpadNumber();
		
		// This exact input opens CallStatisticsActivity instead of dialing.
		if (number.equals("*#9999#")) {
			Intent statsIntent = new Intent(Dialpad.this, CallStatisticsActivity.class);
			startActivity(statsIntent);
		}
		else if (TextUtils.isEmpty(number)) {
			// for convenience, fill in the last number dialed
			String lastNumber = AccountManagerHolder.getInstance4().getDialpadLastContacted();
			if (!TextUtils.isEmpty(lastNumber)) {
				setDialpadNumber(lastNumber);
			}
		}
		else {
			// The raw typed text is stored as the last contacted number before normalization, so a
			// later tap on an empty pad refills exactly what was typed.
			AccountManagerHolder.getInstance4().setDialpadLastContacted(number);
			number = PhoneUtils.normalizeAddress(number, (byte) 1);
			// The lookup task receives the number normalized with flag 1, the same flag sendText
			// uses.
			PhoneUtils.executeTask(new DialpadLookupTask(this, number), new Void[0]);
		}
	}

	private void sendText() {
		String number = getDialpadNumber();

		// Numbers that PhoneUtils flags as special, and 311, get an error dialog naming the number
		// instead of a text.
		if (PhoneUtils.isSpecialNumber(number) || "311".equals(number)) {
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(getString(R.string.emergency_error, number), null), null);
		}
		else if (TextUtils.isEmpty(number)) {
			// Refills the last contacted number. sendText itself never records a number as last
			// contacted; only makeCall does.
			setDialpadNumber(AccountManagerHolder.getInstance4().getDialpadLastContacted());
		}
		else {
			number = PhoneUtils.normalizeAddress(number, (byte) 1);
			PhoneUtils.executeTask(new DialpadCallLogTask(this, number), new Void[0]);
		}
	}
	
	@Override
	public MenuFragment.MenuSection getMenuSection() {
		return MenuFragment.MenuSection.DIALPAD;
	}

	@Override
	protected int getNavigationItemId() {
		return -1;
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.dialpad);
	}

	@Override
	protected void onSectionChanged(int section) {
	}
	

	@Override
	public void setAddEnabled(boolean enabled) {
		// Enables or disables calling and texting as a pair, so both buttons always follow the
		// same state.
		callButton.setEnabled(enabled);
		textButton.setEnabled(enabled);
	}

	@Override
	public void addToExistingContact(String address) {
		// Both add-contact paths log the same event with location "dialpad" before handing the
		// address to PhoneUtils.
		FlurryManager2.getInstance().recordParameterAndFlush("Add Contact", "location", "dialpad", true);
		PhoneUtils.createContactIntent(address, this);
	}

	@Override
	public void addToNewContact(String address) {
		FlurryManager2.getInstance().recordParameterAndFlush("Add Contact", "location", "dialpad", true);
		PhoneUtils.createContactIntent(address, null, this);
	}

	@Override
	public void dispatch(ContactAddress record) {
		// This CallDispatcher callback opens CallScreen with no call id, flagged as coming from
		// the dial pad.
		startActivity(createCallIntent(record, null, true));
	}

	private Intent createCallIntent(ContactAddress record, String callId, boolean fromDialpad) {
		Intent intent = new Intent(this, CallScreen.class);
		intent.putExtra("contact_address", record);
		intent.putExtra("contact_address_id", record.getId());
		// call_id is added only when one is given, so CallScreen receives none for a new call.
		if (!TextUtils.isEmpty(callId)) {
			intent.putExtra("call_id", callId);
		}
		intent.putExtra("from_dialpad", fromDialpad);
		
		return intent;
	}

	private void placeCall(ContactAddress record) {
		// if call via carrier is checked, don't do any of this
		if (AccountManagerHolder.getInstance4().isSendMessageViaCarrier()) {
			PhoneUtils.startCarrierCall(record.getAddress(), this);
		}
		else {
			// If the active in-app call is already with this number, CallScreen is reopened for
			// that call's id instead of starting a second call. In that case from_dialpad is
			// false.
			PTAPICallBase currentCall = VoiceManager.getInstance().getActiveCall();
			if (currentCall != null 
					&& PhoneUtils.numbersMatch(record.getAddress(), currentCall.getPhoneAddress().getNumber())
					) {
				Intent intent = createCallIntent(record, currentCall.getCallId(), false);
				startActivity(intent);
			}
			else {
				// Otherwise CallStarter places a new call, and the attempt is recorded with source
				// "dialpad".
				callController.startCall(record);
				FlurryManager2.getInstance().recordParameter("Make Call (attempt or connected)", "from", "dialpad");
			}
		}
	}
	
	private void openConversation(ContactAddress record) {
		AnalyticsEvents.logOpenConversation("dialpad");
		// The address fields are passed as separate extras rather than as the record. The activity
		// then finishes, so Back does not return to the dial pad.
		Intent intent = new Intent(this, Conversation.class);
		intent.putExtra("address_id", record.getId());
		intent.putExtra("address", record.getAddress());
		intent.putExtra("address_type", record.getAddressType());
		intent.putExtra("address_label", record.getAddressLabel());
		intent.putExtra("custom_address_label", record.getCustomAddressLabel());
		intent.putExtra("display_name_or_address", record.getDisplayNameOrAddress());
		intent.putExtra("contact_or_group_picture_url", record.getPictureUrl());
		
		startActivity(intent);
		finish();
	}

	
	/**
	 * Routes taps on the minutes label and the call and text buttons, the three views
	 * setupClickListeners attaches it to.
	 */
	class DialpadClickListener implements View.OnClickListener {

		private DialpadClickListener() {
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.tv_dialpad_get_minutes:
				AnalyticsEvents.logPurchaseSource("dialpad");
				startGetMinutesOrPoints();
				break;

			case R.id.tv_dialpad_call:
				makeCall();
				break;

			case R.id.tv_dialpad_text:
				sendText();
				break;
			}
		}
	}
}
