/*
 * Extends the base user profile with number, tone, notification and validation settings, stored in
 * two ways. saveToPreferences and loadFromPreferences map each field to a fixed SharedPreferences
 * key, while toJson and fromJson exchange a few fields with a JSON payload. Each override calls
 * the parent first, so base fields are handled before these. JSON key names depend on whether the
 * build SKU is TFA. The nested ProfileType describes an account kind and picks a display name from
 * up to three names.
 */
package app.ads;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class TFProfile extends UserProfile {

    private int validationState;
    private String textTonePath;
    private String ringTonePath;
    /**
     * Starts true, so an instance never loaded from preferences has autopopulate on, matching the
     * load default.
     */
    private boolean autopopulateEnabled = true;
    private boolean notificationsEnabled;
    private boolean keyImportCallsTexts;
    private String pingerNumber;
    private String registeredNumber;
    private boolean popupEnabled;
    private String signature;
    private ProfileType type;
    private String accountId;

    /**
     * Used as the default for keyImportCallsTexts when no saved value exists.
     */
    public static final boolean ENABLE_DEBUG = BuildFlags.DEBUG;

    @Override
    public void saveToPreferences(SharedPreferences.Editor editor) {
        super.saveToPreferences(editor);

        editor.putBoolean("notifications", notificationsEnabled);
        editor.putInt("validation_state", validationState);
        editor.putString("text_tone", textTonePath);
        editor.putString("ring_tone", ringTonePath);
        editor.putBoolean("autopopulate", autopopulateEnabled);
        editor.putBoolean("popup", popupEnabled);
        editor.putString("signature", signature);
        editor.putString("pinger_number", pingerNumber);
        editor.putString("registered_number", registeredNumber);
        editor.putBoolean("key_import_calls_texts", keyImportCallsTexts);
        // Each key here must match the key read in loadFromPreferences, or the value is lost on
        // the next load. Nothing is committed here: the caller owns the editor and must apply or
        // commit it.
        editor.putString("account_id", accountId);
    }

    @Override
    public void loadFromPreferences(SharedPreferences prefs) {
        super.loadFromPreferences(prefs);

        // Defaults for a missing key: notifications, autopopulate and popup on; both tones
        // "default_tone"; empty signature; validation state 0; and null numbers and account id.
        notificationsEnabled = prefs.getBoolean("notifications", true);
        validationState = prefs.getInt("validation_state", 0);
        textTonePath = prefs.getString("text_tone", "default_tone");
        ringTonePath = prefs.getString("ring_tone", "default_tone");
        autopopulateEnabled = prefs.getBoolean("autopopulate", true);
        popupEnabled = prefs.getBoolean("popup", true);
        signature = prefs.getString("signature", "");
        // Only debug builds start with call and text import on.
        keyImportCallsTexts = prefs.getBoolean("key_import_calls_texts", ENABLE_DEBUG);
        pingerNumber = prefs.getString("pinger_number", null);
        registeredNumber = prefs.getString("registered_number", null);
        accountId = prefs.getString("account_id", null);
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        super.toJson(json);

        // The pending email goes under a key chosen by SKU and is left out when null or empty.
        if (!TextUtils.isEmpty(getPendingEmail())) {
            json.put(BuildSkuManager.getInstance().getBuildSku() == BuildSkuManager.BuildSku.TFA ? "textfreePendingNotifEmail" : "pendingVerificationEmail", getPendingEmail());
        }

        String registrationId = AccountManagerHolder.getInstance4().getGcmRegistrationId();

        // Inside this branch the token is non-empty, so the token is written with status 1 and
        // type "G".
        if (!TextUtils.isEmpty(registrationId)) {
            json.put("notificationToken", TextUtils.isEmpty(registrationId) ? "" : registrationId);
            json.put("notificationStatus", TextUtils.isEmpty(registrationId) ? 0 : 1);
            json.put("notificationType", "G");
        } else {
            try {
                // A missing token does not stop serialization. The AssertionError is caught at
                // once, logged at SEVERE and reported, and the JSON goes out without notification
                // fields.
                throw new AssertionError("Possible GCM registrationId problem: " + registrationId);
            } catch (Throwable t) {
                FileLogger.getInstance().logException(Level.SEVERE, t);
                CrashReporter.report(t);
            }
        }
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        super.fromJson(json);

        if (BuildSkuManager.getInstance().getBuildSku() == BuildSkuManager.BuildSku.TFA) {
            // Inverts the server's privacy flag as |x - 1|. With 1 the result is 0; with 0, or a
            // missing key (optInt gives 0), it is 1; and with 2 it is 1.
            setReverseViralityPrivacy(Math.abs(json.optInt("textfreeNotificationPrivacy") - 1));
        }

        // optString returns an empty string for a missing key, so verifiedEmail is non-null after
        // this.
        verifiedEmail = json.optString(BuildSkuManager.getInstance().getBuildSku() == BuildSkuManager.BuildSku.TFA ? "textfreeNotifEmail" : "verifiedEmail");
    }

    /**
     * "not_set" is treated like null, meaning no number.
     */
    public final boolean isPingerNumberSet() { return pingerNumber != null && !pingerNumber.equals("not_set"); }

    public String getPingerNumber() { return pingerNumber; }

    public String getAccountId() { return accountId; }

    public void setAccountId(String accountId) { this.accountId = accountId; }

    /**
     * Only null counts as absent; an empty string still reports a registered number.
     */
    public final boolean hasRegisteredNumber() { return registeredNumber != null; }

    public int getValidationState() { return validationState; }

    /**
     * Gives the label that toString prints. Codes other than 0, 1, -1 and multiples of 10 from 10
     * to 90 return null; for example, 15 gives null.
     */
    public String getValidationStateName() {
        String result = null;

        switch (validationState) {
            case 0:
                result = "VALIDATION_STATE_NOT_AVAILABLE";
                break;
            case 1:
                result = "VALIDATION_STATE_NUMBER_POSTED";
                break;
            case 10:
                result = "VALIDATION_STATE_VALID";
                break;
            case 20:
                result = "VALIDATION_STATE_PENDING";
                break;
            case 30:
                result = "VALIDATION_STATE_CANCELLED";
                break;
            case 40:
                result = "VALIDATION_STATE_DISCONNECTED";
                break;
            case 50:
                result = "VALIDATION_STATE_DENIED";
                break;
            case 60:
                result = "VALIDATION_STATE_NO_ANSWER";
                break;
            case 70:
                result = "VALIDATION_STATE_NO_RESPONSE";
                break;
            case 80:
                result = "VALIDATION_STATE_BUSY";
                break;
            case 90:
                result = "VALIDATION_STATE_OTHER";
                break;
            case -1:
                result = "VALIDATION_STATE_ERROR";
                break;
        }

        return result;
    }

    public void setValidationState(int validationState) {
        this.validationState = validationState;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setKeyImportCallsTexts(boolean keyImportCallsTexts) {
        this.keyImportCallsTexts = keyImportCallsTexts;
    }

    public boolean isKeyImportCallsTexts() {
        return keyImportCallsTexts;
    }

    public String getTextTonePath() {
        return textTonePath;
    }

    public boolean isPopupEnabled() {
        return popupEnabled;
    }

    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    public void setTextTonePath(String textTonePath) {
        this.textTonePath = textTonePath;
    }

    public String getRingTonePath() {
        return ringTonePath;
    }

    public void setRingTonePath(String ringTonePath) {
        this.ringTonePath = ringTonePath;
    }

    public boolean isAutopopulateEnabled() {
        return autopopulateEnabled;
    }

    public void setAutopopulateEnabled(boolean autopopulateEnabled) {
        this.autopopulateEnabled = autopopulateEnabled;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // accountId, the call and text import flag and the type are not printed.
        builder.append("TFProfile{").
                append("validationState=").append(getValidationStateName()).
                append(", textTonePath='").append(textTonePath).append('\'').
                append(", ringTonePath='").append(ringTonePath).append('\'').
                append(", notificationsEnabled=").append(notificationsEnabled).append("'").
                append(", autopopulateEnabled=").append(autopopulateEnabled).append("'").
                append(", popupEnabled=").append(popupEnabled).append("'").
                append(", signature='").append(signature).append('\'').
                append(", pingerNumber='").append(pingerNumber).append('\'').
                append(", registeredNumber='").append(registeredNumber).append('\'').
                append('}');

        return builder.toString();
    }

    /**
     * Describes an account's kind plus up to three candidate names. It is set through setType, and
     * the preference and JSON methods above neither save nor load it.
     */
    public static class ProfileType {
        /**
         * Read only by decodeBytes; isKnown's comparison depends on these bytes staying as they
         * are.
         */
        private static final byte[] ENCODED_KEY = {52, 126, -114, 25, -17, 17, -6, -16, 10, -15, -2};

        public ProfileType(String primaryName, String secondaryName, String tertiaryName, String kind) {
            this.primaryName = primaryName;
            this.secondaryName = secondaryName;
            this.tertiaryName = tertiaryName;
            this.kind = kind;
        }
        private String primaryName;
        private String secondaryName;
        private String tertiaryName;
        private String kind;
        private static int keySeed;

        static {
            keySeed = 228;
        }

        // Rebuilds an encoded string from the bytes of ENCODED_KEY
        private static String decodeBytes(int base, int offset, int sizeFactor) {
            // Yields 8 - 4*sizeFactor bytes. The first comes from base, and each later one adds
            // the next ENCODED_KEY entry, starting at index offset + 5, plus 2. The isKnown call
            // (offset -1, sizeFactor 0) reads indexes 4 through 10. new String(bytes, 0) maps each
            // byte to a char with a zero high byte.
            byte[] keyBytes = ENCODED_KEY;
            int index = 0;
            int colIndex = offset + 4;
            int rand = (base * 3) + 116;
            byte[] result = new byte[(8 - (sizeFactor * 4))];
            if(keyBytes == null) {
                rand = (result.length + rand) + 2;
            }
            while(true) {
                colIndex++;
                result[index] = (byte) rand;
                index++;
                if(index == result.length) {
                    return new String(result, 0);
                }
                rand = (rand + keyBytes[colIndex]) + 2;
            }
        }

        public String getPrimaryName() { return primaryName; }

        /**
         * Case-sensitive match; a null kind is never pinger.
         */
        public boolean isPinger() { return kind != null && kind.equals("pinger"); }

        public boolean isKnown() {
            // When a kind is set, it must equal the decoded string; without a kind, a non-empty
            // primary name alone counts as known.
            return kind != null ? kind.equals(decodeBytes(0, -1, 0)) : !TextUtils.isEmpty(primaryName);
        }

        /**
         * Returns the first non-empty name among primary, secondary and tertiary, or null if all
         * are empty. For example, primary "" with secondary "Work" gives "Work".
         */
        public String getDisplayName() {
            String result = null;

            if (!TextUtils.isEmpty(primaryName)) {
                result = primaryName;
            } else if (!TextUtils.isEmpty(secondaryName)) {
                result = secondaryName;
            } else if (!TextUtils.isEmpty(tertiaryName)) {
                result = tertiaryName;
            }

            return result;
        }
    }

    public void setPingerNumber(String pingerNumber) { this.pingerNumber = pingerNumber; }

    public void setRegisteredNumber(String registeredNumber) { this.registeredNumber = registeredNumber; }

    public String getRegisteredNumber() { return registeredNumber; }

    public ProfileType getType() {
        return type;
    }

    public void setType(ProfileType type) {
        this.type = type;
    }
}
