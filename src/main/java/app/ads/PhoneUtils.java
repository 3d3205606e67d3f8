package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.Ringtone;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.activities.InstantReply;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.voice.ConnectionQuality;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberMatch;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Static helpers for phone numbers and addresses, analytics events, tasks, intents and the call
 * screen. Phone numbers are kept in E.164 form ("+15551234567") when they can be parsed against
 * the device's country; address type 1 is a phone number, 2 an email, 3 a user id.
 */
public final class PhoneUtils {

    private static final PhoneNumberUtil NUMBERS = PhoneNumberUtil.getInstance();

    private static PowerManager.WakeLock screenLock;

    private PhoneUtils() {
    }

    private static Context context() {
        return PingerApplication.getInstance().getApplicationContext();
    }

    private static String region() {
        return AppUtils.getCountryCode(context(), false);
    }

    // ---- analytics

    public static void trackEvent(String event, String key, String value) {
        FlurryManager.getInstance().addEventParam(event, key, value, true);
    }

    public static void trackEvent(String event, String subEvent, int count) {
        EventLogger.getInstance().logEvent(event, subEvent, count);
    }

    public static void logTapEvent(String button) {
        trackEvent("Tap", "button", button);
    }

    public static void reportException(Throwable t, String message) {
        CrashReporter.log(message);
        CrashReporter.report(t);
    }

    // ---- addresses and numbers

    public static boolean isEmail(String address) {
        return address != null && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }

    /**
     * True for text made only of dialable digits and the usual separators, with at least 3 digits.
     */
    public static boolean isPhoneNumber(String address) {
        return address != null && address.trim().matches("\\+?[0-9 ().\\-]+") && extractDigits(address).length() >= 3;
    }

    public static String extractDigits(String text) {
        return text == null ? "" : PhoneNumberUtil.normalizeDigitsOnly(text);
    }

    /**
     * Keeps only the dialable characters: digits, '+', '*', '#', ',' and ';'.
     */
    public static String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("[^0-9+*#,;]", "");
    }

    /**
     * The comparable form of an address: lower-case for an email, the digits otherwise.
     */
    public static String normalize(String address) {
        if (address == null) {
            return "";
        }
        return isEmail(address) ? address.trim().toLowerCase() : extractDigits(address);
    }

    public static String normalizeAddress(String address) {
        return normalizeAddress(address, (byte) 1);
    }

    /**
     * The stored form of an address of the given type: E.164 for a phone number (digits when it
     * can't be parsed), lower-case for an email, unchanged otherwise.
     */
    public static String normalizeAddress(String address, byte addressType) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        switch (addressType) {
            case 1:
                return toE164(address, true);
            case 2:
                return address.trim().toLowerCase();
            default:
                return address.trim();
        }
    }

    /**
     * With digitsOnly, a partial number (search text) is reduced to its digits; otherwise it gets
     * the stored phone form.
     */
    public static String normalizeAddress(String address, boolean digitsOnly) {
        return digitsOnly ? extractDigits(address) : normalizeAddress(address, (byte) 1);
    }

    private static Phonenumber.PhoneNumber parse(String number) {
        try {
            return NUMBERS.parse(number, region());
        } catch (NumberParseException e) {
            return null;
        }
    }

    public static String toE164(String number) {
        return toE164(number, false);
    }

    /**
     * E.164 form of the number, read against the device's country. With internationalFallback,
     * digits that don't form a number there are tried as an international number. A number that
     * can't be read either way comes back as its digits ("" for none).
     */
    public static String toE164(String number, boolean internationalFallback) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if ((parsed == null || !NUMBERS.isPossibleNumber(parsed)) && internationalFallback) {
            parsed = parse("+" + extractDigits(number));
        }
        if (parsed == null || !NUMBERS.isPossibleNumber(parsed)) {
            return extractDigits(number);
        }
        return NUMBERS.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * With e164 the stored form (toE164's: a short number stays its digits), otherwise the number
     * as shown (national for the device's country, international for others; a short number, or
     * one whose country can't be told, as its digits, after a '+' and its calling code where that
     * isn't the device's). Text that is not a number is returned as it is.
     */
    public static String format(String number, boolean e164) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null) {
            return number;
        }
        if (e164) {
            return toE164(number);
        }
        String country = NUMBERS.getRegionCodeForNumber(parsed);
        if (country == null) {
            return !NUMBERS.isPossibleNumber(parsed) ? extractDigits(number)
                    : parsed.getCountryCode() == NUMBERS.getCountryCodeForRegion(region())
                    ? NUMBERS.getNationalSignificantNumber(parsed) : NUMBERS.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        return NUMBERS.format(parsed, region().equals(country) ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public static String formatPhoneNumber(String address) {
        return isPhoneNumber(address) ? format(address, false) : address;
    }

    public static String getNumberText(TextView entry) {
        return normalizeNumber(entry.getText().toString());
    }

    /**
     * The first phone number found in the text, or the text itself when it is a number; null when
     * there is none.
     */
    public static String extractPhoneNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Iterator<PhoneNumberMatch> matches = NUMBERS.findNumbers(text, region()).iterator();
        if (matches.hasNext()) {
            return normalizeNumber(matches.next().rawString());
        }
        return isPhoneNumber(text) ? normalizeNumber(text) : null;
    }

    /**
     * The ISO country of a number given in international form, with or without its '+'; that of
     * its calling code's main country where the number is valid in none of them.
     */
    public static String getCountryCode(String number) {
        Phonenumber.PhoneNumber parsed = parse(number.startsWith("+") ? number : "+" + number);
        if (parsed == null) {
            return region();
        }
        String country = NUMBERS.getRegionCodeForNumber(parsed);
        return country != null ? country : NUMBERS.getRegionCodeForCountryCode(parsed.getCountryCode());
    }

    /**
     * True when both addresses have the same stored form (as emails, or else as phone numbers).
     */
    public static boolean numbersMatch(String first, String second) {
        return first != null && second != null && normalizeAddress(first, isEmail(first) ? (byte) 2 : (byte) 1)
                .equals(normalizeAddress(second, isEmail(second) ? (byte) 2 : (byte) 1));
    }

    public static boolean isMobile(String number) {
        Phonenumber.PhoneNumber parsed = parse(number);
        if (parsed == null) {
            return false;
        }
        PhoneNumberUtil.PhoneNumberType type = NUMBERS.getNumberType(parsed);
        return type == PhoneNumberUtil.PhoneNumberType.MOBILE
                || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
    }

    public static boolean isEmergencyNumber(String number) {
        return new EmergencyNumberChecker().isEmergencyNumber(number, region());
    }

    /**
     * Emergency numbers and the N11 service codes (211 ... 911).
     */
    public static boolean isSpecialNumber(String number) {
        return number != null && (number.matches("[2-9]11") || isEmergencyNumber(number));
    }

    /**
     * The number without its international prefix ('+', "00" or "011").
     */
    public static String stripCountryCode(String number) {
        return extractDigits(number).replaceFirst("^(011|00)", "");
    }

    /**
     * True when an international number (digits with country code) is outside the US/Canada
     * calling code 1.
     */
    public static boolean isUnsupportedRegion(String number) {
        return !TextUtils.isEmpty(number) && !number.startsWith("1");
    }

    public static String getLocalNumber() {
        return ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    public static boolean isNewNumber(String knownNumber, String number) {
        return !TextUtils.isEmpty(number) && !numbersMatch(knownNumber, number);
    }

    public static String getCarrierName() {
        return ((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }

    public static String buildCallBlockedText(boolean voip) {
        return (voip ? "VoIP" : "Call") + " blocked by " + getCarrierName();
    }

    /**
     * Server address types ("phone", "email", "userId") as stored types 1, 2, 3; 0 when unknown.
     */
    public static byte parseAddressType(String type) {
        if ("phone".equals(type)) {
            return 1;
        } else if ("email".equals(type)) {
            return 2;
        } else if ("userId".equals(type)) {
            return 3;
        }
        return 0;
    }

    /**
     * Server message types as stored types: "group" 5, "flagshipGroup" 6, anything else 1.
     */
    public static byte parseMessageType(String type) {
        if ("group".equals(type)) {
            return 5;
        } else if ("flagshipGroup".equals(type)) {
            return 6;
        }
        return 1;
    }

    public static String getInitials(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String part : name.trim().split("\\s+")) {
                if (part.length() > 0 && initials.length() < 2) {
                    initials.append(Character.toUpperCase(part.charAt(0)));
                }
            }
        }
        return initials.toString();
    }

    public static String toCacheKey(String url) {
        return "#W0#H0" + url;
    }

    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    // ---- general

    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static String getOptionalString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public static String bundleToString(Bundle bundle) {
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            builder.append(builder.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    public static BatchRequest2 createBatchRequest(RequestService2 service, ApiRequest[] requests) {
        for (ApiRequest request : requests) {
            if (request.getListener() == null) {
                request.setListener(service);
            }
        }
        return new BatchRequest2(new ArrayList<ApiRequest>(Arrays.asList(requests)));
    }

    /**
     * Calling is offered in the SKUs with voice (not ROW).
     */
    public static boolean isCallingEnabled() {
        return SkuManager.getInstance().getSku() != SkuManager.Sku.ROW;
    }

    /**
     * True when the device can place carrier calls and texts.
     */
    public static boolean isPhoneEnabled() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * The kind of device for the server: "tablet" for a large screen, else "phone".
     */
    public static String getDeviceType() {
        return AdUtils.isTablet(context()) ? "tablet" : "phone";
    }

    /**
     * A call ended by a server error counts as one only while a network is connected.
     */
    public static boolean shouldHandleServerError() {
        return AppUtils.isAnyNetworkConnected();
    }

    // ---- UI

    public static DisplayMetrics getDisplayMetrics() {
        return context().getResources().getDisplayMetrics();
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Toast makeToast(Context context, int textId) {
        return Toast.makeText(context, textId, Toast.LENGTH_SHORT);
    }

    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Shows the server's user message of a failed request, or the no-network text.
     */
    public static void showErrorFor(FragmentActivity activity, Message message) {
        String text = message.obj instanceof ServerError2 ? ((ServerError2) message.obj).getUserMessage()
                : activity.getString(R.string.error_no_network);
        DialogHelper.showDialog(activity.getSupportFragmentManager(), DialogHelper.createDialog(text, null), "error_dialog");
    }

    public static boolean isValidName(Activity activity, String name, boolean showError, boolean required,
            android.content.DialogInterface.OnClickListener listener) {
        boolean valid = required ? name != null && name.trim().length() > 0 : true;
        return valid || showInvalid(activity, showError, R.string.error_invalid_name, listener);
    }

    public static boolean isValidPassword(Activity activity, String password, boolean showError,
            android.content.DialogInterface.OnClickListener listener) {
        boolean valid = password != null && password.length() >= 6;
        return valid || showInvalid(activity, showError, R.string.error_invalid_password, listener);
    }

    public static boolean isValidEmail(Activity activity, String email, boolean showError,
            android.content.DialogInterface.OnClickListener listener) {
        boolean valid = email != null && AppUtils.isValidEmail(email);
        return valid || showInvalid(activity, showError, R.string.error_invalid_email, listener);
    }

    private static boolean showInvalid(Activity activity, boolean showError, int messageId,
            android.content.DialogInterface.OnClickListener listener) {
        if (showError) {
            AppUtils.showDialog(activity, activity.getString(messageId), null, listener);
        }
        return false;
    }

    public static int getQualityLabel(ConnectionQuality quality) {
        switch (quality == null ? ConnectionQuality.UNKNOWN : quality) {
            case EXCELLENT:
                return R.string.quality_excellent;
            case GOOD:
                return R.string.quality_good;
            case FAIR:
                return R.string.quality_fair;
            case POOR:
                return R.string.quality_poor;
            case NO_SIGNAL:
                return R.string.quality_no_signal;
            default:
                return R.string.quality_unknown;
        }
    }

    public static int getQualityIcon(ConnectionQuality quality) {
        switch (quality == null ? ConnectionQuality.UNKNOWN : quality) {
            case EXCELLENT:
            case GOOD:
                return android.R.drawable.presence_online;
            case FAIR:
                return android.R.drawable.presence_away;
            case POOR:
                return android.R.drawable.presence_busy;
            default:
                return android.R.drawable.presence_offline;
        }
    }

    /**
     * Minutes and seconds through the given format, for example "%1$02d:%2$02d".
     */
    public static String formatDuration(Context context, long seconds, int formatId) {
        return context.getString(formatId, seconds / 60, seconds % 60);
    }

    // ---- call screen

    /**
     * Holds the screen on (and turns it on) while an incoming call is shown.
     */
    public static synchronized void wakeScreen(Activity activity) {
        if (screenLock == null) {
            PowerManager power = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            screenLock = power.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:incoming_call");
        }
        if (!screenLock.isHeld()) {
            screenLock.acquire();
        }
    }

    public static synchronized void releaseScreen(Activity activity) {
        if (screenLock != null && screenLock.isHeld()) {
            screenLock.release();
        }
    }

    public static void playRingtone(Ringtone ringtone) {
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Hands the number to the phone's own dialer.
     */
    public static void startCarrierCall(String number, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    // ---- intents

    /**
     * Opens the contacts app to add the address to an existing contact.
     */
    public static void createContactIntent(String address, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        activity.startActivity(putContactAddress(intent, address));
    }

    /**
     * Opens the contacts app to create a new contact with the address (and name, if given).
     */
    public static void createContactIntent(String address, String name, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (name != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        }
        activity.startActivity(putContactAddress(intent, address));
    }

    private static Intent putContactAddress(Intent intent, String address) {
        return intent.putExtra(isEmail(address) ? ContactsContract.Intents.Insert.EMAIL
                : ContactsContract.Intents.Insert.PHONE, address);
    }

    /**
     * The new-message pop-up (InstantReply); the caller adds the item's "conversation_id".
     */
    public static Intent createConversationIntent() {
        return new Intent(context(), InstantReply.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createNotificationIntent() {
        return TFApplication.getInstance().getLastUsedMainActivity().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent createEmailIntent(Context context, String[] recipients) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        return intent;
    }

    /**
     * Lets the user mail support, with the app's log file attached when attachLog is set.
     */
    public static void sendSupportEmail(Activity activity, boolean attachLog) {
        Intent intent = createEmailIntent(activity, new String[]{"support@support.example"});
        if (attachLog) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(DeviceSettings2.getInstance().getLogFilePath())));
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.title_send_email)));
    }

    /**
     * Sends a message through the carrier: a text by SMS (the result comes back to
     * MessageSentBroadcastReceiver), a picture through the phone's messaging app.
     */
    public static void handleNativeSend(Activity activity, MessageRecord message) {
        if (!TextUtils.isEmpty(message.getMediaUrl())) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra("address", message.getAddress());
            intent.putExtra("sms_body", message.getMessageText());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(message.getMediaUrl()));
            activity.startActivity(intent);
            return;
        }
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> parts = sms.divideMessage(message.getMessageText());
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        Intent sent = new Intent("com.galvidex.textfree.SMS_SENT").setPackage(activity.getPackageName())
                .putExtra("conversation_item", message);
        for (int i = 0; i < parts.size(); i++) {
            sentIntents.add(PendingIntent.getBroadcast(activity, (int) message.getTimestamp() + i, sent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        sms.sendMultipartTextMessage(message.getAddress(), null, parts, sentIntents, null);
    }

    // ---- files and pictures

    public static String getPicturesDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context().getString(R.string.app_name)).getAbsolutePath();
    }

    /**
     * A new file path for a camera picture, in the app's own pictures folder.
     */
    public static String createCapturePath(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static boolean isCameraImage(Context context, String path) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return path != null && dir != null && path.startsWith(dir.getAbsolutePath());
    }

    /**
     * The file at the path, created empty if it doesn't exist yet.
     */
    public static File toFile(String path) throws java.io.IOException {
        File file = new File(path);
        if (!file.exists() && !file.createNewFile()) {
            throw new java.io.IOException("Cannot create " + path);
        }
        return file;
    }

    public static boolean isValidPicturePath(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The file path behind a picked picture: the path of a file URI, or the media store's data
     * column for a content URI (the URI's path when it has none).
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    /**
     * Stores the picture as the photo of the native contact (on its first raw contact).
     */
    public static void savePicture(long contactId, byte[] picture) {
        ContentResolver resolver = context().getContentResolver();
        Cursor raw = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
        if (raw == null) {
            return;
        }
        try {
            if (!raw.moveToFirst()) {
                return;
            }
            String rawId = raw.getString(0);
            String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            String[] args = {rawId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, picture);
            if (resolver.update(ContactsContract.Data.CONTENT_URI, values, where, args) == 0) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                resolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
        } finally {
            raw.close();
        }
    }
}
