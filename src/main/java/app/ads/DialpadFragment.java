/*
 * Drives a phone dialpad used in two modes: NORMAL, for composing a number and matching it to a
 * contact, and ACTIVE_CALL, for sending tones with mute and speaker toggles. The mode comes from
 * the "dialpad_type" argument, and the activity it attaches to must match it: Dialpad for NORMAL,
 * CallScreen for ACTIVE_CALL. Every edit to phoneNumber goes through the same steps: format it for
 * the entry field, refresh the contact and button state, then restart the background contact
 * lookup. Key touches queue tones in pendingTones, which a chain of DtmfToneTask runs plays one at
 * a time. In NORMAL mode the number is saved as a draft in onPause and restored in onResume.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.CallScreen;
import com.galvidex.sideline.activities.Dialpad;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.ui.callscreen.DialpadKey;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.DTMFTone;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for dialpad (used in Dialpad and Call Screen). Container for it must contain proper arguments and implement correct listener.
 * The instance is retained (setRetainInstance(true)).
 */
public class DialpadFragment extends LoggingFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * The two dialpad modes. Their ordinals are what callers pass in the "dialpad_type" argument
     * and to setDialType.
     */
    public enum DialType {
        NORMAL,
        ACTIVE_CALL;

        /**
         * Does a linear search over values() instead of indexing, so an out-of-range ordinal
         * reaches the check below rather than throwing ArrayIndexOutOfBoundsException.
         */
        public static DialType fromOrdinal(int ordinal) {
            for (final DialType type : DialType.values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            // Only reached when no constant matches, for example ordinal 2 or -1. If the check
            // returns, the caller gets null.
            Assertions.check(false, "Bad ordinal: " + ordinal);
            return null;
        }
    }

    /**
     * Only changes the mode field. Views that were already inflated keep the layout chosen in
     * initViews.
     */
    public void setDialType(int ordinal) {
        dialType = DialType.fromOrdinal(ordinal);
    }
    /**
     * Set from the arguments in onViewCreated. Nearly every lifecycle and update method branches
     * on it, so it must be set before initViews runs.
     */
    private DialType dialType;

    /**
     * Implemented by the Dialpad activity (see onAttach). It receives the raw, unformatted number
     * and decides whether the add-to-contact actions are enabled.
     */
    public interface DialpadListener {
        void addToNewContact(String phoneNumber);

        void addToExistingContact(String phoneNumber);

        void setAddEnabled(boolean enabled);
    }

    /**
     * Implemented by the CallScreen activity. It is told the new state after the fragment has
     * already updated its own toggle.
     */
    public interface CallScreenListener {
        void setMuted(boolean muted);

        void setSpeakerOn(boolean on);
    }

    private DialpadListener dialpadListener;
    private CallScreenListener callScreenListener;
    private TextView phoneNumberEntry, contactName, muteText, speakerText;
    private LinearLayout addToLayout, muteContainer, speakerContainer;
    private ImageView clearButton;
    /**
     * Raw digits and symbols as the user typed them. The formatted text is only ever written to
     * phoneNumberEntry and never stored here.
     */
    private String phoneNumber = "";
    /**
     * Result of the latest contact lookup that was not cancelled. It is reset to null whenever the
     * entry field becomes empty.
     */
    private ContactAddress contact;
    private ContactLookupTask contactLookupTask;
    private DtmfToneTask tonePlayTask;
    /**
     * FIFO queue of tones waiting to play. The head is the tone being played or the next one to
     * play, and duplicates are allowed when a key is pressed repeatedly.
     */
    private List<DTMFTone> pendingTones = new ArrayList<>();
    /**
     * Created once, with the country code selected at construction time. getFormattedNumber clears
     * it before every use, so it keeps no state between edits.
     */
    private AsYouTypeFormatter asYouTypeFormatter;
    /**
     * Read from system settings in onResume, then read on the background thread by DtmfToneTask.
     */
    private boolean hapticEnabled;
    private boolean dtmfToneEnabled;

    public DialpadFragment() {
        super();
        asYouTypeFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter
                (AccountManagerHolder.getInstance4().getSelectedCc());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied.
        return inflater.inflate(R.layout.dialer_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Preconditions.check(BuildFlags.ASSERTIONS_ENABLED && getArguments() != null, "arguments must be provided!");
        super.onViewCreated(view, savedInstanceState);
        // The mode must be read here, before initViews, because initViews picks which views to
        // look up and register based on it.
        dialType = DialType.fromOrdinal(getArguments().getInt("dialpad_type"));
        initViews(view);
    }

    /**
     * Fields that belong to the other mode stay null. That is why later code touching addToLayout,
     * clearButton, muteContainer or speakerContainer first checks dialType.
     */
    private void initViews(View view) {
        phoneNumberEntry = (TextView) view.findViewById(R.id.phone_number_entry);
        if (dialType == DialType.NORMAL) {
            addToLayout = (LinearLayout) view.findViewById(R.id.add_to_layout);
            contactName = (TextView) view.findViewById(R.id.contact_name);
            contactName.setVisibility(View.VISIBLE);
            clearButton = (ImageView) view.findViewById(R.id.phone_number_clear);
        } else if (dialType == DialType.ACTIVE_CALL) {
            view.findViewById(R.id.incall_buttons_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.phone_number_clear).setVisibility(View.GONE);
            muteContainer = (LinearLayout) view.findViewById(R.id.incall_button_mute_container);
            // Mute stays disabled until the owner calls setMuteEnabled(true). The toggle's
            // starting states come from VoiceManager.
            muteContainer.setEnabled(false);
            muteText = (TextView) view.findViewById(R.id.incall_button_mute);
            updateToggle(muteContainer, muteText, VoiceManager.getInstance().isMuted(),
                    getString(R.string.mute), getString(R.string.muted));
            speakerContainer = (LinearLayout) view.findViewById(R.id.incall_button_speaker_container);
            speakerText = (TextView) view.findViewById(R.id.incall_button_speaker);
            updateToggle(speakerContainer, speakerText, VoiceManager.getInstance().isSpeakerOn(),
                    getString(R.string.speaker), getString(R.string.speaker_on));
            // Sets the right padding equal to the left padding, since this mode hides the clear
            // button.
            phoneNumberEntry.setPadding(phoneNumberEntry.getPaddingLeft(), phoneNumberEntry.getPaddingTop(),
                    phoneNumberEntry.getPaddingLeft(), phoneNumberEntry.getPaddingBottom());
        }
        setupDialpadKeys(view);
        registerListeners(view);
    }

    /**
     * The selected state of the container doubles as the toggle's value. onClick reads it back
     * with isSelected() to find out the current state.
     */
    private void updateToggle(LinearLayout container, TextView text, boolean checked, String defaultText,
                              String checkedText) {
        container.setSelected(checked);
        text.setText(checked ? checkedText : defaultText);
    }

    /**
     * Key 1 shows an icon instead of letters, key 0 gets long-click characters, and * and # show
     * only their symbol. Every key gets the same click, long-click and touch listeners.
     */
    private void setupDialpadKeys(View view) {
        setupKeyWithIcon((DialpadKey) view.findViewById(R.id.dialkey_one), getString(R.string.one),
                getResources().getDrawable(R.drawable.dialpad_voicemail_icon), DTMFTone.ONE);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_two), getString(R.string.two), getString(R.string.two_chars), DTMFTone.TWO);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_three), getString(R.string.three), getString(R.string.three_chars), DTMFTone.THREE);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_four), getString(R.string.four), getString(R.string.four_chars), DTMFTone.FOUR);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_five), getString(R.string.five), getString(R.string.five_chars), DTMFTone.FIVE);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_six), getString(R.string.six), getString(R.string.six_chars), DTMFTone.SIX);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_seven), getString(R.string.seven), getString(R.string.seven_chars), DTMFTone.SEVEN);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_eight), getString(R.string.eight), getString(R.string.eight_chars), DTMFTone.EIGHT);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_nine), getString(R.string.nine), getString(R.string.nine_chars), DTMFTone.NINE);
        setupKeyWithLongClickChars((DialpadKey) view.findViewById(R.id.dialkey_zero), getString(R.string.zero), getString(R.string.zero_chars), DTMFTone.ZERO, true);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_star), null, getString(R.string.star), DTMFTone.ASTERISK);
        setupKey((DialpadKey) view.findViewById(R.id.dialkey_diez), null, getString(R.string.diez), DTMFTone.HASH);
    }

    /**
     * The context menu is registered in both modes, so copy and paste work during a call as well.
     */
    private void registerListeners(View view) {
        if (dialType == DialType.NORMAL) {
            view.findViewById(R.id.add_to_new).setOnClickListener(this);
            view.findViewById(R.id.add_to_existing).setOnClickListener(this);
            clearButton.setOnClickListener(this);
            clearButton.setOnLongClickListener(this);
        } else if (dialType == DialType.ACTIVE_CALL) {
            muteContainer.setOnClickListener(this);
            speakerContainer.setOnClickListener(this);
        }
        registerForContextMenu(phoneNumberEntry);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the raw draft so onResume can restore it, and cancels the lookup so it does not
        // post a result while paused. onResume always starts a new task.
        if (dialType == DialType.NORMAL) {
            AccountManagerHolder.getInstance4().setDialpadDraft(phoneNumber);
            contactLookupTask.cancel(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both settings are re-read on every resume, so a change made in system settings applies
        // the next time the dialpad is shown. A missing setting counts as 0, meaning off.
        hapticEnabled = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        dtmfToneEnabled = Settings.System.getInt(getActivity().getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 0) != 0;
        if (dialType == DialType.NORMAL) {
            // In ACTIVE_CALL mode phoneNumber is not restored. It keeps whatever the retained
            // instance held.
            phoneNumber = AccountManagerHolder.getInstance4().getDialpadDraft();
        }
        updatePhoneNumberDisplay(getFormattedNumber());
        startContactLookup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance is retained, fields such as phoneNumber and pendingTones survive
        // configuration changes. onAttach then assigns the listener again for the new activity.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts require that Dialpad implements DialpadListener and that CallScreen implements
        // CallScreenListener.
        if (activity instanceof Dialpad) {
            this.dialpadListener = (Dialpad) activity;
        } else if (activity instanceof CallScreen) {
            this.callScreenListener = (CallScreen) activity;
        } else {
            Assertions.check(false, "Activity (" + activity.getClass().getSimpleName() +
                    ") must implement correct interface from DialpadFragment!");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checks that the listener set in onAttach matches the mode read from the arguments, for
        // example NORMAL needs a non-null dialpadListener.
        Assertions.check(BuildFlags.ASSERTIONS_ENABLED && ((dialType == DialType.NORMAL && dialpadListener != null) ||
                        (dialType == DialType.ACTIVE_CALL && callScreenListener != null)),
                "wrong listeners set for dialType: " + dialType);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        switch (v.getId()) {
            case R.id.phone_number_entry:
                ClipboardManager cm = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                menu.clearHeader();
                menu.clear();
                getActivity().getMenuInflater().inflate(R.menu.context_phone_number, menu);
                // Copy, cut and delete make no sense on an empty field, so those items are
                // removed.
                if (TextUtils.isEmpty(phoneNumberEntry.getText())) {
                    menu.removeItem(R.id.menu_item_number_copy);
                    menu.removeItem(R.id.menu_item_number_delete);
                    menu.removeItem(R.id.menu_item_number_cut);
                }
                // Paste is offered only when the clipboard text still yields a non-empty number
                // after PhoneUtils.extractPhoneNumber.
                if (!cm.hasText() || TextUtils.isEmpty(PhoneUtils.extractPhoneNumber(cm.getText().toString()))) {
                    menu.removeItem(R.id.menu_item_number_paste);
                }
                break;
            default:
                super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager cm = (ClipboardManager)
                getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        switch (item.getItemId()) {
            case R.id.menu_item_number_copy:
                cm.setText(PhoneUtils.getNumberText(phoneNumberEntry));
                break;
            case R.id.menu_item_number_paste:
                // Goes through setPhoneNumber, so the pasted text replaces the draft, gets
                // formatted, and triggers a new lookup.
                setPhoneNumber(PhoneUtils.extractPhoneNumber(cm.getText().toString()));
                break;
            case R.id.menu_item_number_cut:
                cm.setText(PhoneUtils.getNumberText(phoneNumberEntry));
                clearPhoneNumber();
                break;
            case R.id.menu_item_number_delete:
                clearPhoneNumber();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Writes the empty string straight to the display without formatting, since getFormattedNumber
     * returns "" for empty input anyway.
     */
    private void clearPhoneNumber() {
        phoneNumber = "";
        updatePhoneNumberDisplay(phoneNumber);
        startContactLookup();
    }

    /**
     * Turns on the mute toggle that initViews disabled. It only exists in ACTIVE_CALL mode.
     */
    public void setMuteEnabled(boolean enabled) {
        muteContainer.setEnabled(enabled);
    }

    /**
     * Public entry point for replacing the number. It runs the same format, display and lookup
     * steps as a key press.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        updatePhoneNumberDisplay(getFormattedNumber());
        startContactLookup();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * The tone is stored on the key so onTouch can queue it by key, independent of the digit text.
     */
    private void setupKey(DialpadKey key, String numberText, String charactersText, DTMFTone tone) {
        key.setTextNumber(numberText);
        key.setTextCharacters(charactersText);
        key.setTone(tone);
        key.setOnClickListener(this);
        key.setOnLongClickListener(this);
        key.setOnTouchListener(this);
    }

    private void setupKeyWithLongClickChars(DialpadKey key, String numberText, String charactersText,
                                            DTMFTone tone, boolean displayCharsOnLongClick) {
        setupKey(key, numberText, charactersText, tone);
        key.setDisplayCharactersOnLongClick(true);
    }

    /**
     * Passes empty letter text because the drawable takes the place of the character line.
     */
    private void setupKeyWithIcon(DialpadKey key, String numberText, Drawable icon, DTMFTone tone) {
        setupKey(key, numberText, "", tone);
        key.setDrawableInsteadOfCharacters(icon);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DialpadKey) {
            // A key click appends one digit and runs the full format, display and lookup steps.
            phoneNumber += ((DialpadKey) v).getDigit();
            updatePhoneNumberDisplay(getFormattedNumber());
            startContactLookup();
        } else {
            switch (v.getId()) {
                case R.id.add_to_new:
                    dialpadListener.addToNewContact(phoneNumber);
                    break;
                case R.id.add_to_existing:
                    dialpadListener.addToExistingContact(phoneNumber);
                    break;
                case R.id.incall_button_speaker_container:
                    // The new state is the opposite of the container's selected state. The UI is
                    // updated before the listener is told, and the same pattern is used for mute
                    // below.
                    boolean speakerOn = !speakerContainer.isSelected();
                    updateToggle(speakerContainer, speakerText, speakerOn,
                            getString(R.string.speaker), getString(R.string.speaker_on));
                    callScreenListener.setSpeakerOn(speakerOn);
                    break;
                case R.id.incall_button_mute_container:
                    boolean mutedOn = !muteContainer.isSelected();
                    updateToggle(muteContainer, muteText, mutedOn,
                            getString(R.string.mute), getString(R.string.muted));
                    callScreenListener.setMuted(mutedOn);
                    break;
                case R.id.phone_number_clear:
                    phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
                    updatePhoneNumberDisplay(getFormattedNumber());
                    startContactLookup();
                    break;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on a key with long-click characters replaces the click behavior. It drops
        // one queued copy of that key's tone and appends the characters instead.
        if (v instanceof DialpadKey) {
            DialpadKey key = ((DialpadKey) v);
            String charactersLong = key.getLongClickCharacters();
            if (!TextUtils.isEmpty(charactersLong)) {
                pendingTones.remove(key.getTone());
                phoneNumber += charactersLong;
                updatePhoneNumberDisplay(getFormattedNumber());
                startContactLookup();
                return true;
            }
        } else {
            switch (v.getId()) {
                case R.id.phone_number_clear:
                    clearPhoneNumber();
                    updatePhoneNumberDisplay(phoneNumber);
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only queues tones or starts playback. It returns false so the click and long-click
        // handlers still run for the same gesture.
        if (v instanceof DialpadKey) {
            DialpadKey key = ((DialpadKey) v);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The tone is queued on finger-down, but it is not played until a finger-up.
                    pendingTones.add(key.getTone());
                    break;
                case MotionEvent.ACTION_UP:
                    // Starts a new task only when none is running, because a running task plays
                    // the next queued tone itself in onTonePlayed. Example: pressing 1 and 2
                    // quickly queues [ONE, TWO], one task plays ONE, then chains TWO.
                    if (tonePlayTask == null || tonePlayTask.getStatus() != AsyncTask.Status.RUNNING) {
                        tonePlayTask = new DtmfToneTask();
                        if (pendingTones.size() > 0) {
                            tonePlayTask.execute(pendingTones.get(0));
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture removes the first queued copy of this tone, so it is
                    // never played.
                    pendingTones.remove(key.getTone());
                    break;
            }
        }
        return false;
    }

    /**
     * Lookups only happen in NORMAL mode. Each call cancels the previous task, and because
     * cancellation is not interrupting, that task's result is only discarded, which keeps the last
     * edit's lookup as the one that counts.
     */
    private void startContactLookup() {
        if (dialType == DialType.NORMAL) {
            if (contactLookupTask != null) {
                contactLookupTask.cancel(false);
            }
            contactLookupTask = new ContactLookupTask();
            contactLookupTask.execute();
        }
    }

    /**
     * Takes the text to show, which may be formatted, while the enabled states are still based on
     * the raw phoneNumber field.
     */
    private void updatePhoneNumberDisplay(String phoneNumber) {
        phoneNumberEntry.setText(phoneNumber);
        if (dialType == DialType.NORMAL) {
            if(TextUtils.isEmpty(phoneNumberEntry.getText())){
                contact = null;
            }
            updateContactDisplay();
            clearButton.setEnabled(!TextUtils.isEmpty(phoneNumber));
            // Add stays enabled with an empty field if a last-contacted number is stored.
            dialpadListener.setAddEnabled(!TextUtils.isEmpty(phoneNumber) ||
                    !TextUtils.isEmpty(AccountManagerHolder.getInstance4().getDialpadLastContacted()));
        }
    }

    /**
     * A contact counts as known when it has a native id above 0, or a non-empty display name that
     * differs from its address. Otherwise the add-to-contact row is shown for a non-empty number.
     */
    private void updateContactDisplay() {
        if (contact != null && (contact.getNativeContactId() > 0 ||
                (!TextUtils.isEmpty(contact.getDisplayNameOrAddress()) &&
                        !contact.getDisplayNameOrAddress().equals(contact.getAddress())))) {
            addToLayout.setVisibility(View.GONE);
            contactName.setVisibility(View.VISIBLE);
            contactName.setText(
                    !TextUtils.isEmpty(contact.getDisplayNameOrAddress()) ?
                            contact.getDisplayNameOrAddress() : getActivity().getString(R.string.no_name)
            );
        } else {
            addToLayout.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.GONE : View.VISIBLE);
            // When empty, INVISIBLE keeps the name's space in the layout, while GONE collapses it
            // once the add row is showing.
            contactName.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.INVISIBLE : View.GONE);
        }
    }

    // Returns the part of the number before the first ',', '*' or '#' that is not at the start.
    private String truncateAtSeparator(String phoneNumber) {
        int phoneNumberToSeparationIndex = phoneNumber.length();

        if (phoneNumber.indexOf(",") > 0) {
            if (phoneNumberToSeparationIndex > phoneNumber.indexOf(",")) {
                phoneNumberToSeparationIndex = phoneNumber.indexOf(",");
            }
        }

        if (phoneNumber.indexOf("*") > 0) {
            if (phoneNumberToSeparationIndex > phoneNumber.indexOf("*")) {
                phoneNumberToSeparationIndex = phoneNumber.indexOf("*");
            }
        }

        if (phoneNumber.indexOf("#") > 0) {
            if (phoneNumberToSeparationIndex > phoneNumber.indexOf("#")) {
                phoneNumberToSeparationIndex = phoneNumber.indexOf("#");
            }
        }

        // Example: "123,45#6" gives comma index 3 and hash index 6, so the result is "123". For
        // "*67", the star is at index 0, which fails the > 0 test, so the whole string is
        // returned.
        return phoneNumber.substring(0, phoneNumberToSeparationIndex);
    }

    /**
     * Returns "" for an empty number. Otherwise it splits off everything from the first separator
     * onward and re-appends that part unchanged.
     */
    private String getFormattedNumber() {
        String phoneNumber = PhoneUtils.normalizeNumber(this.phoneNumber);
        String formattedNumber = "";
        if (!TextUtils.isEmpty(phoneNumber)) {
            String firstPart = truncateAtSeparator(phoneNumber);
            String lastPart = phoneNumber.substring(firstPart.length(), phoneNumber.length());

            // The formatter is used only when the number has no separator at all. Example:
            // "5551234" is fed digit by digit, and the last inputDigit result becomes the text.
            if (!phoneNumber.contains("*") &&
                    !phoneNumber.contains(",") &&
                    !phoneNumber.contains("#")) {
                asYouTypeFormatter.clear();
                for (int i = 0; i < firstPart.length(); i++) {
                    char nextChar = firstPart.charAt(i);
                    formattedNumber = asYouTypeFormatter.inputDigit(nextChar);
                }
            } else {
                // With any separator the leading part is kept as typed. For example "555*12"
                // becomes "555" followed by "*12", and "*67" passes through unchanged.
                formattedNumber = firstPart;
            }
            formattedNumber += lastPart;
        }
        return formattedNumber;
    }

    /**
     * Plays a single tone off the main thread. onPostExecute then continues with the rest of the
     * queue on the main thread.
     */
    class DtmfToneTask extends AsyncTask<DTMFTone, Void, DTMFTone> {

        @Override
        protected DTMFTone doInBackground(DTMFTone... tones) {
            return playTones(tones);
        }

        @Override
        protected void onPostExecute(DTMFTone result) {
            onTonePlayed(result);
        }

        /**
         * Only tones[0] is used. A null tone skips both vibration and sound, but it is still
         * returned so onTonePlayed can remove it from the queue.
         */
        protected DTMFTone playTones(final DTMFTone... tones) {
            DTMFTone playedTone = tones[0];
            if (playedTone != null) {
                AudioManager audioManager = (AudioManager) TFApplication.getInstance2()
                        .getSystemService(Context.AUDIO_SERVICE);
                boolean silentMode = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
                if (hapticEnabled) {
                    Vibrator vibrator = (Vibrator) TFApplication.getInstance2()
                            .getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(80); //(milliseconds)
                }
                // During a call the tone is always sent, ignoring the system DTMF setting and
                // silent ringer mode. In NORMAL mode both settings must allow it.
                if ((dtmfToneEnabled && !silentMode) || dialType == DialType.ACTIVE_CALL) {
                    VoiceManager.getInstance().sendDtmf(playedTone);
                }
            }
            return playedTone;
        }

        /**
         * Removes the tone that just played from the queue, then starts the next head if one
         * remains. This chain is what keeps tones playing one after another in press order.
         */
        protected void onTonePlayed(DTMFTone tone) {
            pendingTones.remove(tone);
            if (!isCancelled() && pendingTones.size() > 0) {
                tonePlayTask = new DtmfToneTask();
                tonePlayTask.execute(pendingTones.get(0));
            }
        }
    }

    /**
     * Looks up a contact for the current number in the background, and applies the match on the
     * main thread unless the task was cancelled.
     */
    class ContactLookupTask extends AsyncTask<Void, Void, ContactAddress> {

        private String number;

        @Override
        protected ContactAddress doInBackground(Void... params) {
            return lookupContact(params);
        }

        @Override
        protected void onPostExecute(ContactAddress result) {
            applyContact(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The number is captured on the main thread before the background work starts, so
            // doInBackground never reads the changing field.
            number = PhoneUtils.normalizeNumber(DialpadFragment.this.phoneNumber);
        }

        protected ContactAddress lookupContact(Void... arg0) {
            // An empty number or an already cancelled task yields null, and applyContact then
            // clears the contact.
            if (!isCancelled() && !TextUtils.isEmpty(number)) {
                return ContactDatabase.findByAddress(number);
            }
            return null;
        }

        protected void applyContact(ContactAddress result) {
            // Drops results from a lookup that was superseded by startContactLookup or cancelled
            // in onPause.
            if (!isCancelled()) {
                contact = result;
                updateContactDisplay();
            }
        }
    }

}
