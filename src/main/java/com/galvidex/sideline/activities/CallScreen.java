/*
 * Runs the in-call screen for one voice call: it reads a call id and contact from the launching
 * intent, picks incoming, active/outgoing or uninitialized mode, and swaps in the matching
 * fragment. The contact comes from the intent or from a background load task, and a new outgoing
 * call is placed only when no call id was supplied. Call events registered in onCreate arrive
 * through onSuccessMessage, where they refresh quality, balance and a half-second duration tick
 * and switch the mode. On termination the same path shows error dialogs, decides whether to sample
 * the call for feedback and sends the call log. Dialog dismissals and button clicks lead to
 * exitToConversation, which opens the conversation for incoming calls and then finishes the
 * activity.
 */
package com.galvidex.sideline.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.ui.callscreen.AnswerDeclineView;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.sideline.volley.PingerNetworkImageView;
import com.galvidex.voice.CallDisposition;
import com.galvidex.voice.CallState;
import com.galvidex.voice.CallType;
import com.galvidex.voice.ConnectionQuality;
import com.galvidex.voice.PTAPICallBase;

import java.util.Random;

import app.ads.AppUtils;
import app.ads.ContactAddress;
import app.ads.FlurryManager2;
import app.ads.AccountManagerHolder;
import app.ads.Assertions;
import app.ads.BuildFlags;
import app.ads.BuildSkuManager;
import app.ads.CallLogRequest;
import app.ads.CallMuteRunnable;
import app.ads.CallScreenContactTask;
import app.ads.CallScreenIncomingRunnable;
import app.ads.CallScreenLoadTask;
import app.ads.CallScreenRunnable;
import app.ads.CallStarter;
import app.ads.ContactDatabase;
import app.ads.DialogHelper;
import app.ads.DialpadFragment;
import app.ads.FileLogger;
import app.ads.IncomingCallFragment;
import app.ads.PhoneUtils;
import app.ads.Preconditions;
import app.ads.RequestService2;
import app.ads.SkuManager;

public class CallScreen extends TFActivity implements View.OnClickListener, AnswerDeclineView.CallActionListener,
		DialpadFragment.CallScreenListener, CallStarter.CallDispatcher {

	/**
	 * Intent extra keys: the address id is read as a long with -1 when absent, the address as a
	 * Serializable, the call id as a string and the dialpad flag as a boolean defaulting to false.
	 */
	private static final String extra_contact_address_id = "contact_address_id";
	private static final String extra_contact_address = "contact_address";
	private static final String extra_call_id = "call_id";
	private static final String extra_from_dialpad = "from_dialpad";

	/**
	 * Dismissing a dialog with any of these tags makes onDismiss leave the screen through
	 * exitToConversation.
	 */
	private static final String terminate_dialog = "terminate_dialog",
			voip_blocked_dialog = "voip_blocked_dialog",
			native_call_in_progress_dialog = "native_call_in_progress";

    /**
     * Dismissing this dialog does not leave the screen; onDismiss instead hands answer/decline
     * handling back to the incoming call fragment.
     */
    private static final String cant_answer_call_native_in_progress = "cannot_answer_native_call_in_progress";

	/**
	 * Delay in milliseconds for each status tick (message 7001) and for the delayed exit scheduled
	 * when the call was already terminated at launch; the field is static, so it is shared by
	 * every instance.
	 */
	private static int timerIntervalMs = 500;

	/**
	 * Decides which fragment fills the call area and whether the end-call button shows; the status
	 * text also stores a value of this type as its tag, to remember what it last displayed.
	 */
	public enum ScreenState {
		INCOMING, ACTIVE_OR_OUTGOING, UNINITIALIZED
	}

    /**
     * Null or empty when the screen was opened to place a new call, in which case dialContact
     * starts one; otherwise it names an existing call in VoiceManager.
     */
    private String callId;

	/**
	 * Set from the intent extra or through setContactAddress; updateContactDisplay, the number
	 * check in onSuccessMessage and exitToConversation for incoming calls all dereference it.
	 */
	private ContactAddress contactAddress;

	private ScreenState screenState;

	private TextView contactText;

	private ImageButton endCallButton;

	/**
	 * callFailureShown stops a second termination event from showing another error or exiting
	 * again; twoMinsDialogShown records that the two-minute warning got a button click;
	 * callTerminated is set only when the call was already terminated at launch and is read in
	 * onResume.
	 */
	private boolean callFailureShown, twoMinsDialogShown, callTerminated;

	private TextView qualityText, balanceText, contactNameText, phoneNumberText,
			statusText;

	private PingerNetworkImageView contactPicture;

	/**
	 * Created in onCreate with this activity as both context and dispatcher; dialContact uses it
	 * when the call did not come from the dialpad.
	 */
	private CallStarter callController;

	// Entry points for the helper tasks and runnables
	public static void showContact(CallScreen screen) {
		screen.updateContactDisplay();
	}

	public static void exit(CallScreen screen) {
		screen.exitToConversation();
	}

	public static void onContactLoaded(CallScreen screen) {
		screen.dialContact();
	}

	public static ContactAddress getContactAddress(CallScreen screen) {
		return screen.contactAddress;
	}

	/**
	 * Returns the address it stored, so a caller can assign and use the value in one expression.
	 */
	public static ContactAddress setContactAddress(CallScreen screen, ContactAddress address) {
		screen.contactAddress = address;
		return address;
	}

	/**
	 * Lets outside runnables switch the fragment and the end-call button through the same path as
	 * the activity itself.
	 */
	public static void applyScreenState(CallScreen screen, ScreenState screenState) {
		screen.showScreenState(screenState);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_screen_layout);

        // Views are bound first because setupListeners and showScreenState both touch
        // endCallButton.
        initViews();
        setupListeners();
        registerEventListeners();

        // Must exist before loadContact, since an address passed in the intent is dialed
        // synchronously through this controller.
        callController = new CallStarter(this, this, false);

        // Get state from intent and init view
        readCallState();
        // readCallState must run first, because it is what sets screenState.
        showScreenState(screenState);

        // Load contact from db
        loadContact();
    }

    private void initViews() {
		qualityText = (TextView) findViewById(R.id.call_quality);
        balanceText = (TextView) findViewById(R.id.balance);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        phoneNumberText = (TextView) findViewById(R.id.phone_number);
        contactText = (TextView) findViewById(R.id.contact_text);
        statusText = (TextView) findViewById(R.id.status);
        endCallButton = (ImageButton) findViewById(R.id.end_call);
        contactPicture = (PingerNetworkImageView) findViewById(R.id.contact_picture);
        // Caps the picture at 100 dp square and uses transparent placeholder and error images, so
        // nothing is drawn while the image loads or when it fails.
        contactPicture.setMaxSize(AppUtils.dpToPx(100), AppUtils.dpToPx(100));
        contactPicture.setDefaultImageResId(android.R.color.transparent);
        contactPicture.setErrorImageResId(android.R.color.transparent);
        contactPicture.setEmptyView(findViewById(R.id.rl_empty_layout));
    }

	@Override
	protected boolean hasMOS() {
		return false;
	}

    /**
     * With the address in the intent, dialing happens at once; otherwise the stored id, or -1 when
     * absent, goes to CallScreenLoadTask, and onContactLoaded is the entry point that runs
     * dialContact.
     */
    private void loadContact() {
        // check from intent
        if (getIntent().hasExtra(extra_contact_address)) {
            contactAddress = (ContactAddress) getIntent()
                    .getSerializableExtra(extra_contact_address);
            dialContact();
        } else {
            new CallScreenLoadTask(this, getIntent().getLongExtra(
                    extra_contact_address_id, -1)).execute();
        }
    }

	/**
	 * A call is placed only when no call id came in; with a call id the screen is showing an
	 * existing call, so only the contact labels are refreshed. Calls from the dialpad go through
	 * dispatch, which checks the network first, and all others go through CallStarter.
	 */
	private void dialContact() {
		if (TextUtils.isEmpty(callId)) {
			if (getIntent().getBooleanExtra(extra_from_dialpad, false)) {
				dispatch(contactAddress);
			} else {
				callController.startCall(contactAddress);
			}
		}
		
        updateContactDisplay();
	}

	/**
	 * Derives the mode. No call id gives ACTIVE_OR_OUTGOING, and an id VoiceManager doesn't know
	 * gives UNINITIALIZED. An outgoing or established call gives ACTIVE_OR_OUTGOING, and anything
	 * else, such as a ringing incoming call, gives INCOMING.
	 */
	private void readCallState() {
		callId = getIntent().getStringExtra(extra_call_id);
		if (TextUtils.isEmpty(callId)) {
			screenState = ScreenState.ACTIVE_OR_OUTGOING;
		} else {
			PTAPICallBase call = VoiceManager.getInstance().getCall(callId);
			if (call == null) {
				screenState = ScreenState.UNINITIALIZED;
			} else {
				Preconditions.checkCondition(BuildFlags.ASSERTS_ENABLED && call != null, "Call should not be null");
				if (call.getCallType() == CallType.OUTGOING
						|| call.getCallState() == CallState.ESTABLISHED) {
					screenState = ScreenState.ACTIVE_OR_OUTGOING;
				} else {
					screenState = ScreenState.INCOMING;
				}
				// Remembered so that onResume can schedule leaving a screen whose call already
				// ended.
				callTerminated = call.getCallState() == CallState.TERMINATED;
			}
		}

		// An incoming call must show over the lock screen and wake the display; onSuccessMessage
		// clears the lock-screen flags once the call becomes established.
		if (screenState == ScreenState.INCOMING) {

			Window w = getWindow();
			w.addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD
					| LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			w.addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON
					| LayoutParams.FLAG_TURN_SCREEN_ON);
			PhoneUtils.wakeScreen(this);
		}
	}

	/**
	 * Only ACTIVE_OR_OUTGOING shows the end-call button; incoming and uninitialized calls are
	 * handled from the incoming fragment.
	 */
	private void showScreenState(ScreenState screenState) {
		replaceFragment(screenState);

		// only show End Call button for active calls
		endCallButton.setVisibility(screenState == ScreenState.ACTIVE_OR_OUTGOING ? View.VISIBLE
				: View.GONE);
	}

    private void replaceFragment(ScreenState screenState) {
        Fragment fragment = null;
        switch (screenState) {
            case INCOMING:
                fragment = new IncomingCallFragment();
                break;
            // Reuses the incoming fragment with a "not_initialized" flag. The Handler, built with
            // no looper argument, uses the current thread's looper, so CallScreenIncomingRunnable
            // runs after the current work, such as onCreate, has returned.
            case UNINITIALIZED:
                fragment = new IncomingCallFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("not_initialized", true);
                fragment.setArguments(bundle);
                final Handler handler = new Handler();
                handler.post(new CallScreenIncomingRunnable(this, handler));
                break;
            case ACTIVE_OR_OUTGOING:
                // The dialpad mode travels as an enum ordinal, so the receiving fragment must map
                // it back with the same enum order.
                bundle = new Bundle();
                bundle.putInt("dialpad_type",
                        DialpadFragment.DialType.ACTIVE_CALL.ordinal());
                fragment = new DialpadFragment();
                fragment.setArguments(bundle);
                break;
            default:
                Assertions
                        .assertCondition(BuildFlags.ASSERTS_ENABLED && false, "This should not happen");
                break;
        }

        // The fragment is always tagged "call_fragment" so onDismiss can find it again.
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved, for example when a call event arrives while the screen is in the background.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.dialpad_fragment, fragment,
                "call_fragment");
        transaction.commitAllowingStateLoss();
    }

	private void setupListeners() {
		endCallButton.setOnClickListener(this);
	}

	/**
	 * Subscribes this activity to request-service events by code; onSuccessMessage handles each of
	 * these codes.
	 */
	private void registerEventListeners() {
		RequestService2.getInstance().addListener(2106, this);

		RequestService2.getInstance().addListener(2099, this);

		RequestService2.getInstance().addListener(2097, this);

		RequestService2.getInstance().addListener(2037, this);

		RequestService2.getInstance().addListener(2038, this);

		RequestService2.getInstance().addListener(2098, this);

		RequestService2.getInstance().addListener(3010, this);

		RequestService2.getInstance().addListener(3011, this);

		RequestService2.getInstance().addListener(3012, this);

		RequestService2.getInstance().addListener(3017, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Runs on every resume: if the call was already terminated at launch, CallScreenRunnable
        // is posted after timerIntervalMs.
        scheduleExitIfTerminated();

		// Refreshes every label from VoiceManager's current state, since these only otherwise
		// change when an event arrives.
		updateQualityText();
		updateBalanceText();
		updateStatusText();

		refreshEstablishedState();
	}

	/**
	 * Re-applies the in-call mute state whenever an established call is found; postMuteUpdate
	 * expects the ACTIVE_OR_OUTGOING mode in that case.
	 */
	private void refreshEstablishedState() {
		PTAPICallBase currentCall = VoiceManager.getInstance()
				.getActiveCall();
		if (currentCall != null
				&& currentCall.getCallState() == CallState.ESTABLISHED) {
			postMuteUpdate(true);
		}
	}

    private void scheduleExitIfTerminated() {
        if (callTerminated) {
            handler.postDelayed(new CallScreenRunnable(this),
                    timerIntervalMs);
        }
    }

	/**
	 * When the display name equals the raw address (no contact name), the formatted number becomes
	 * the name and the second line is hidden. Otherwise the name goes on top and the formatted
	 * number underneath.
	 */
	private void updateContactDisplay() {
		Preconditions.checkCondition(
				BuildFlags.ASSERTS_ENABLED && contactAddress != null, "ContactAddress is null");

		String displayNameOrAddress = contactAddress.getDisplayNameOrAddress();
		// set the "Name" field
		if (TextUtils.equals(displayNameOrAddress,
				contactAddress.getAddress())) {
			contactNameText.setText(PhoneUtils
					.formatPhoneNumber(contactAddress.getAddress()));
			phoneNumberText.setVisibility(View.GONE);
		} else {
			contactNameText.setText(displayNameOrAddress);
			phoneNumberText.setVisibility(View.VISIBLE);

			// keep "phone" field with phone number
            phoneNumberText.setText(PhoneUtils.formatPhoneNumber(contactAddress
                    .getAddress()));
		}

        // set the contact text
        contactText.setText(PhoneUtils.formatPhoneNumber(displayNameOrAddress));

        // Handle contact picture
        // Set the placeholder image
        contactPicture.setDefaultImageResId(android.R.color.transparent);
        contactPicture.setErrorImageResId(android.R.color.transparent);
        // The URL comes from the contact record and is loaded by the network image view.
        contactPicture.setImageUrl(contactAddress.getPictureUrl());
    }

	/**
	 * Ringing shows a blank status tagged INCOMING. An established call shows its duration and
	 * schedules message 7001, which comes back here through onSuccessMessage, so the duration
	 * refreshes every 500 ms for as long as the call stays established. A call that isn't
	 * established yet shows "connecting".
	 */
	private void updateStatusText() {
		PTAPICallBase currentCall = VoiceManager.getInstance()
				.getActiveCall();

		boolean callRinging = currentCall != null
				&& currentCall.getCallState() == CallState.INC_RINGING;

		if (!callRinging) {
			if (currentCall != null) {
				if (currentCall.isEstablished()) {
					int callDuration = currentCall.getCallStatistics()
							.getCallDurationSeconds();
					statusText.setText(PhoneUtils.formatDuration(this,
							callDuration, R.string.duration_format));

					// Schedule one 'tick'
					sendEmptyMessage(7001,
							timerIntervalMs);
				} else {
					statusText.setText(R.string.call_connecting);
				}

				statusText.setTag(ScreenState.ACTIVE_OR_OUTGOING);
			} else {
				// stop await for the 'tick'
				handler.removeMessages(7001);

				statusText
						.setText(statusText.getTag() == ScreenState.ACTIVE_OR_OUTGOING ? getString(R.string.call_ending)
								: "");
			}
		} else {
			statusText.setTag(ScreenState.INCOMING);
			statusText.setText("");
		}
	}

	/**
	 * Both the label and the icon come from the same quality value, so they always change
	 * together.
	 */
	private void updateQualityText() {
		ConnectionQuality quality = VoiceManager.getInstance()
				.getConnectionQuality();
		qualityText.setText(getString(R.string.voice_quality,
				getString(PhoneUtils.getQualityLabel(quality))));
		qualityText.setCompoundDrawablesWithIntrinsicBounds(
				PhoneUtils.getQualityIcon(quality), 0, 0, 0);
	}

	private void updateBalanceText() {
		// check if is call free
		PTAPICallBase currentCall = VoiceManager.getInstance()
				.getActiveCall();
		// A toll-free call shows the free-call text instead of the remaining minutes; the minutes
		// string is run through Html.fromHtml, so it may contain markup.
		if (currentCall != null && currentCall.isTollFree()) {
			balanceText.setText(R.string.free_call);
		} else {
			balanceText.setText(Html.fromHtml(getString(
					R.string.minutes_remaining_plain, 
					VoiceManager.getInstance().getRemainingMinutes())));
		}
	}

	@Override
	protected void configureActionBar() {
		getSupportActionBar().hide();
	}

	// region Activity
	@Override
	public void dispatch(ContactAddress addressRecord) {
		// Check if there's a connection
		if (!AppUtils.isAnyNetworkConnected()) {
			FlurryManager2.getInstance().recordParameterAndFlush(
					"Make Call (attempt or connected)",
					"error or connected", "NO INTERNET", true);
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(
					getString(R.string.error_no_network), null),
					"connection_dialog");
		} else {
			// The number is normalized before dialing. The second argument is true when the
			// address's onPinger() check is false or its on-net status is 8.
			PTAPICallBase call = VoiceManager.getInstance().placeCall(PhoneUtils.normalizeNumber(addressRecord.getAddress()),
					!addressRecord.onPinger() || addressRecord.getOnnetStatus() == 8);
			if (call != null) {
				PhoneUtils.releaseScreen(this);
			} else {
				FlurryManager2.getInstance().recordParameterAndFlush(
						"Make Call (attempt or connected)",
						"error or connected", "NO INTERNET", true);
				DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(
						getString(R.string.low_internet_connection_for_good_call),
						null), "connection_dialog");
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow home, back and search while an incoming call is ringing
        PTAPICallBase currentCall = VoiceManager.getInstance()
                .getActiveCall();
        boolean callRinging = currentCall != null
                && currentCall.getCallState() == CallState.INC_RINGING;

        // Home, back and search are consumed only while an incoming call rings; every other key,
        // or any key once ringing stops, goes to the default handling.
        return ((keyCode == KeyEvent.KEYCODE_HOME ||
        		keyCode == KeyEvent.KEYCODE_BACK ||
        		keyCode == KeyEvent.KEYCODE_SEARCH
        		) && callRinging)
                || super.onKeyDown(keyCode, event);
    }

    /**
     * With no active call there is nothing to end, so the activity just finishes. Otherwise the
     * call is ended and the activity stays open here; the termination event in onSuccessMessage
     * handles leaving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.end_call:
                PTAPICallBase currentCall = VoiceManager.getInstance().getActiveCall();
                if (currentCall == null) {
                    FileLogger.getInstance().info("Ending call but call is null already, nothing left to do only to return to last activity");
                    finish();
                    return;
                }
                FileLogger.getInstance().info("Ending call...");
                currentCall.endCall();
                break;
        }
    }

	@Override
	public void onDismiss(DialogFragment dialog) {
		if (terminate_dialog.equals(dialog.getTag())
				|| "connection_dialog".equals(dialog.getTag())
				|| "invite_dialog".equals(dialog.getTag())
				|| "server_unreachable_dialog".equals(dialog.getTag())
				|| "no_connection_dialog".equals(dialog.getTag())
				|| "voice_not_ready_dialog".equals(dialog.getTag())
				|| voip_blocked_dialog.equals(dialog.getTag())
				|| native_call_in_progress_dialog.equals(dialog.getTag())){

			// Leave the call screen
			exitToConversation();
        } else if (cant_answer_call_native_in_progress.equals(dialog.getTag())) {
            // hand the call actions back to the incoming call fragment
            boolean checkScreenState = BuildFlags.ASSERTS_ENABLED
                    && screenState == ScreenState.INCOMING;
            Preconditions
                    .checkCondition(checkScreenState, "This should be called when in incoming screen");
            IncomingCallFragment fragment = (IncomingCallFragment) getSupportFragmentManager()
                    .findFragmentByTag("call_fragment");

            boolean nullFragment = BuildFlags.ASSERTS_ENABLED
                    && fragment != null;
            Assertions
                    .assertCondition(nullFragment, "IncomingCallFragment cannot be null when dismissing native call dialog");
            fragment.setCallActionListener(this);
        } else {
			super.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogFragment dialog) {
	}

	/**
	 * Each dialog tag has its own branch. The invite branch applies only to non-SL builds. Either
	 * button of the insufficient-balance dialog other than negative opens GetMinutes with request
	 * 1034, while negative leaves the screen.
	 */
	@Override
	public void onDialogButtonClick(int button, DialogFragment dialog) {
		String dialogTag = dialog.getTag();
		if ("invite_dialog".equals(dialogTag) && BuildSkuManager.getInstance().getBuildSku() != BuildSkuManager.BuildSku.SL) {
			switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				// before starting conversation activity, start main screen
				startActivity(getLastUsedMainActivity());

				Intent intent = new Intent(this, Conversation.class);
				intent.putExtra("sending_invite", true);
				// Pack the address into the conversation activity
				intent.putExtra("address_id",
						contactAddress.getId());
				intent.putExtra("address",
						contactAddress.getAddress());
				intent.putExtra("address_type",
						contactAddress.getAddressType());
				intent.putExtra("address_label",
						contactAddress.getAddressLabel());
				intent.putExtra("custom_address_label",
						contactAddress.getCustomAddressLabel());
				intent.putExtra("display_name_or_address",
						contactAddress.getDisplayNameOrAddress());
				intent.putExtra("contact_or_group_picture_url",
						contactAddress.getPictureUrl());

				AppUtils.startActivityClearingStack(this, intent,
						Recents.class, MainScreen.class);
				break;
			default:
				break;
			}
		} else if ("insufficient_balance_dialog".equals(dialogTag)
				&& button == DialogInterface.BUTTON_NEGATIVE) {
			exitToConversation();
		} else if ("insufficient_balance_dialog".equals(dialogTag)) {
			startActivityForResult(new Intent(this, GetMinutes.class), 1034);
        } else if ("two_mins_dialog".equals(dialogTag)) {
            // Set before any activity starts, so the flag is already true when onActivityResult
            // sees request 1033.
            this.twoMinsDialogShown = true;
            if (button == DialogInterface.BUTTON_POSITIVE) {
                startActivityForResult(new Intent(this, GetMinutes.class), 1033);
            }
            super.onDialogButtonClick(button, dialog);
		} else {
			super.onDialogButtonClick(button, dialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1033 comes from the two-minute warning and 1034 from the insufficient-balance dialog.
		// For 1034 the screen is left only if that dialog was shown.
		switch (requestCode) {
		case 1033:

			if (twoMinsDialogShown) {
				return;
			}

			if (resultCode != Activity.RESULT_OK) {
				exitToConversation();
			}
			break;
		case 1034:
			if (isInsufficientMinutesDialogShown) {
				exitToConversation();
			}
			break;
		}
	}

	// endregion

	// region Message
	@Override
    public boolean onSuccessMessage(Message msg) {
		// Cases that return true skip the base handler. Cases that break, including the 2038 path
		// that falls into 7001, also pass the message on to super.
		switch (msg.what) {
            case 2037:
                updateQualityText();
                return true;
            case 2038:
                PTAPICallBase call = (PTAPICallBase) msg.obj;

                // Normalizes the contact's address and compares it with the call's number, so
                // events for a different call don't change this screen.
                String currentContactNumber = PhoneUtils
                        .normalizeAddress(contactAddress.getAddress(), true);

                if (!PhoneUtils.numbersMatch(currentContactNumber, call
                        .getPhoneAddress().getNumber())) {
                    FileLogger
                            .getInstance()
                            .info("The received callback has different number as it should have: expected = "
                                    + currentContactNumber
                                    + " received = "
                                    + call.getPhoneAddress().getNumber());
                    return true;
                }

                switch (call.getNotifiedCallState()) {
                    // An incoming call that gets answered switches to the dialpad and stops
                    // showing over the lock screen. Every established call then re-applies mute,
                    // starts the duration tick and stores the SIP call id and number for later
                    // feedback.
                    case ESTABLISHED:

                        if (screenState == ScreenState.INCOMING) {
                            screenState = ScreenState.ACTIVE_OR_OUTGOING;
                            // We need to show dialpad
                            showScreenState(screenState);
                            PhoneUtils.releaseScreen(this);
                            // Stop showing over the lock screen
                            Window w = getWindow();
                            w.clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                            w.clearFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
                        }

                        postMuteUpdate(true);

                        sendEmptyMessage(7001,
                                timerIntervalMs);

                        AccountManagerHolder.getInstance4().setSipCallId(call.getSIPCallId());
                        AccountManagerHolder.getInstance4().setFeedbackAddress(call.getPhoneAddress().getNumber());
                        // Cleared here so that maybeShowSurvey can later tell a normal hang-up
                        // from a forced end.
                        AccountManagerHolder.getInstance4().setForcedEndCall(false);
                        break;
                    case TERMINATED:

                        // The no-network dialog is shown even on a repeated event; hasConnection
                        // then keeps the screen open, because dismissing that dialog leaves
                        // anyway.
                        boolean hasConnection = true;
                        if (!AppUtils.isAnyNetworkConnected()) {
                            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(
                                    getString(R.string.error_no_network),
                                    null), "connection_dialog");
                            hasConnection = false;
                        }

                        // Make sure we don't retrigger
                        if (callFailureShown) {
                            return true;
                        }

                        if (screenState == ScreenState.ACTIVE_OR_OUTGOING) {
                            postMuteUpdate(false);
                        }

                        // Check for an outgoing call that ended before it was established
                        if (call.getCallType() == CallType.OUTGOING
                                && call.getCallEstablishedDate() == null) {
                            // check termination error
                            callFailureShown = showTerminationError(
                                    call.getPhoneAddress().getNumber(),
                                    call.getCallStatistics()
                                            .getCallDisposition());
                        }

                        PhoneUtils.releaseScreen(this);
                        maybeShowSurvey(call);
                        // Leaves only when no dialog is pending, since each of those dialogs
                        // leaves the screen on dismissal or after a button click.
                        if (!callFailureShown
                                && !isInsufficientMinutesDialogShown
                                && !isFinishing()
                                && hasConnection) {
                            // Leave the call screen
                            exitToConversation();
                        }
                        break;
                    default:
                        break;
                }

                // Falls through into 7001 so the status text also shows "ending" or the final
                // duration.
                updateBalanceText();
                // fall through to refresh the status text
            case 7001:
                updateStatusText();
                break;
            case 2097:
            case 2099:
            case 2106:
                updateBalanceText();
                return true;
            case 2098:
                // VoiceManager's 1: the call ended for lack of balance; 0: two minutes are left.
                if (((Integer) msg.obj).intValue() == 1) {
                    // The flag lets the termination path stay on screen, and lets the GetMinutes
                    // result (request 1034) leave it.
                    isInsufficientMinutesDialogShown = true;
                    DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(getString(R.string.insufficient_balance),
                            null, -1, getString(R.string.get_minutes), getString(R.string.button_cancel), false), "insufficient_balance_dialog");
                } else {
                    DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(getString(R.string.two_minutes_left),
                            null, -1, getString(R.string.get_minutes), getString(R.string.no_thanks)), "two_mins_dialog");
                }
                return true;
            case 3010:
			case 3011:
			case 3012:
			case 3017:
				// Each of these codes reloads the contact by the id stored in the intent, or -1
				// when absent.
				new CallScreenContactTask(this, getIntent().getLongExtra(
						extra_contact_address_id, -1)).execute();
				break;
			default:
				break;
		}

		return super.onSuccessMessage(msg);
	}

	// endregion

	// region Call control callbacks
	@Override
	public void setSpeakerOn(boolean isOn) {
		VoiceManager.getInstance().toggleSpeaker();
	}

	@Override
	public void setMuted(boolean isMuted) {
		VoiceManager.getInstance().toggleMute();
	}

	@Override
	public void onAnswer() {
        // A native call is in progress, so the call can't be answered here
        if (VoiceManager.getInstance().isNativeCallInProgress()) {
            DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createDialog(
                    getString(R.string.error_native_call_in_progress),
                            null), cant_answer_call_native_in_progress);
        } else {
            VoiceManager.getInstance().answerCall();
        }
	}

	@Override
	public void onDecline() {
		VoiceManager.getInstance().endCall();
	}

	// endregion

	@Override
	protected boolean clearNotifications() {
		// Notifications are cleared only when an active or outgoing call is on screen.
		return screenState == ScreenState.ACTIVE_OR_OUTGOING;
	}

	/**
	 * Shows the dialog that matches how the call ended and returns true when the caller must not
	 * exit right away. Client-terminated calls return false and show nothing; no-balance calls
	 * return true and also show nothing here.
	 */
	private boolean showTerminationError(String number, CallDisposition disposition) {
		FileLogger.getInstance().info(
				"Call terminated by disposition: " + disposition
						+ ", number = " + number);
		int messageId = -1;

		switch (disposition) {
		case TERMINATED_BY_NO_ROUTE_FOUND:
			// The message for an unroutable number depends on the SKU.
			switch (SkuManager.getInstance().getSku()) {
			case SYM:
				messageId = R.string.error_calling_invalid_number_SYM;
				break;
			case NON_SYM:
				messageId = R.string.error_not_ten_digit_US_number;
				break;
			default:
				Assertions
						.assertCondition(BuildFlags.ASSERTS_ENABLED && false, "Row is not implemented");
				break;
			}
			break;

		// For NON_SYM, a number from an unsupported region gets the plain unsupported message. Any
		// other number gets an "outside US/Canada" dialog tagged invite_dialog, with invite and
		// cancel buttons on non-SL builds or a single OK otherwise, and the method returns at
		// once.
		case TERMINATED_BY_RESTRICTED_NUMBER:
			boolean nonUSCanadianCountry = false;
			switch (SkuManager.getInstance().getSku()) {
			case SYM:
				messageId = R.string.error_calling_unsupported_number;
				break;
			case NON_SYM:
				nonUSCanadianCountry = PhoneUtils.isUnsupportedRegion(PhoneUtils
						.stripCountryCode(number));

				if (nonUSCanadianCountry) {
					messageId = R.string.error_calling_unsupported_number;
				} else if (BuildSkuManager.getInstance().getBuildSku() != BuildSkuManager.BuildSku.SL) {
					DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper
							.createDialog(
									getString(
											R.string.error_calling_outside_US_Canada,
											getString(R.string.brand_name)),
									null, -1, getString(R.string.button_invite),
									getString(R.string.button_cancel), false),
							"invite_dialog");

					return true;
				} else {
					DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper
							.createDialog(
									getString(
											R.string.error_calling_outside_US_Canada,
											getString(R.string.brand_name)),
									null, -1, getString(R.string.button_ok),
									false),
							"invite_dialog");

					return true;
				}
				break;
			default:
				Assertions
						.assertCondition(BuildFlags.ASSERTS_ENABLED && false, "Row is not implemented");
				break;
			}
			break;

		case TERMINATED_BY_TOO_EXPENSIVE:
			// Check if this is a call to Hawaii/Alaska
			messageId = R.string.message_number_not_supported;
			// A leading 1 is stripped before the area code check. For example, a number starting
			// 1808 becomes one starting 808, and gets the Hawaii/Alaska message instead of the
			// generic one.
			if (number.startsWith("1")) {
				number = number.substring("1".length());
				if (number.startsWith("808") || number.startsWith("907")) {
					messageId = R.string.error_call_to_Hawaii_Alaska_not_supported;
				}
			}
			break;
		case TERMINATED_BY_NO_EMERGENCY_CALLS:
			messageId = R.string.message_no_emergency_calls_dialing;
			break;

		case TERMINATED_BY_NO_BALANCE:
			// no message shown here
			return true;
		case TERMINATED_BY_CLIENT:
			// no error message to show;
			return false;
		default:
			messageId = R.string.general_call_error;
			break;
		}

		boolean validMessage = BuildFlags.ASSERTS_ENABLED
				&& messageId != -1;
		Assertions.assertCondition(validMessage, "We should have an error message");

		// Only the emergency message takes an argument, the brand name; every other message is
		// used as it is.
		String message = messageId != R.string.message_no_emergency_calls_dialing ? getString(messageId)
				: getString(messageId, getString(R.string.brand_name));

		// Tagged terminate_dialog, so dismissing it leaves the screen.
		DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper
				.createDialog(message, null, false), terminate_dialog);
		return true;
	}

	/**
	 * Posted to the activity's handler rather than run inline, so the runnable runs after the
	 * current event has finished.
	 */
	private void postMuteUpdate(final boolean isMuted) {
		Preconditions.checkCondition(
				BuildFlags.ASSERTS_ENABLED
						&& screenState == ScreenState.ACTIVE_OR_OUTGOING,
				"This should be called when in active or outgoing");

		handler.post(new CallMuteRunnable(this, isMuted));
	}

	@Override
	public boolean shouldShowFullScreenAd() {
		return false;
	}

	// region Call exit handling
	private void exitToConversation() {

		PTAPICallBase call = VoiceManager.getInstance().getCall(
				getIntent().getStringExtra(extra_call_id));
		if (call != null && call.getCallType() == CallType.INCOMING) {
			// before starting conversation activity, start main screen
			startActivity(getLastUsedMainActivity());

			Intent intent = new Intent(this, Conversation.class);
			// Pack the address into the conversation activity
			intent.putExtra("address_id",
					contactAddress.getId());
			intent.putExtra("address",
					contactAddress.getAddress());
			intent.putExtra("address_type",
					contactAddress.getAddressType());
			intent.putExtra("address_label",
					contactAddress.getAddressLabel());
			intent.putExtra("custom_address_label",
					contactAddress.getCustomAddressLabel());
			intent.putExtra("display_name_or_address",
					contactAddress.getDisplayNameOrAddress());
			intent.putExtra("contact_or_group_picture_url",
					contactAddress.getPictureUrl());

			AppUtils.startActivityClearingStack(this, intent, Recents.class,
					MainScreen.class);
		}

		finish();
	}

	// endregion

	private void maybeShowSurvey(final PTAPICallBase call) {
		// Check the user's preferences and call duration to decide whether to
		// sample the call
		boolean shouldSampleCall = AccountManagerHolder.getInstance4().isAlwaysShowCallQuality() ||
				(!AccountManagerHolder.getInstance4().isForcedEndCall() &&
						call.getCallStatistics().getCallDurationSeconds() > 0
						&& shouldSampleCall());

		// Records the decision, and when the call isn't sampled the statistics are sent at once
		// with CallLogRequest.
		AccountManagerHolder.getInstance4().setVoiceFeedbackShown(shouldSampleCall);

		if (!shouldSampleCall) {
			// Send the call report right away
			new CallLogRequest(call.getCallStatistics()).start();
		}
	}

	/**
	 * The probability is scaled to a whole percentage and compared with a draw from 1 to 100. For
	 * example, 0.25 gives 25, so draws 1 to 25 (25 of 100) pass; 0 never passes and 1.0 always
	 * does.
	 */
	private boolean shouldSampleCall() {
		int probabilityPercentage = (int) (AccountManagerHolder.getInstance4()
				.getVoiceFeedbackProbability() * 100);
		long randomNumber = new Random().nextInt(100) + 1;

		return randomNumber <= probabilityPercentage;
	}

    /**
     * Looks up a contact by address id on AsyncTask's background thread. The constructor checks
     * that the id is not the -1 used for an absent extra.
     */
    public static class ContactLoadTask extends AsyncTask<Void, Void, ContactAddress> {

        private long contactId;

        public ContactLoadTask(long contactId) {
            Preconditions.checkCondition(BuildFlags.ASSERTS_ENABLED
                    && contactId != -1, "Contact id should not be empty");
            this.contactId = contactId;
        }

        @Override
        protected ContactAddress doInBackground(Void... params) {
            return ContactDatabase.findContactByAddressId(contactId);
        }
    }
}
