/*
 * Turns app actions into Flurry analytics events, mostly by mapping raw values to fixed labels and
 * handing them to FlurryManager2. Calls that use recordParameter only stage a parameter under an
 * event name; a later recordEvent or recordParameterAndFlush on the same name sends everything
 * staged as one event, so staging must come first. Launch-time events (app version, screen size)
 * are instead appended as JSON strings to a value held by AccountManagerHolder, and flushEvents
 * later sends and clears them. The message, image and send-failure helpers pick labels from sizes,
 * formats, states and error codes.
 */
package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.flurry.android.FlurryAgent;
import com.galvidex.sideline.app.TFApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvents {
    /**
     * Ten days in milliseconds, 864,000,000; the product is computed in int arithmetic and stays
     * below the int limit.
     */
    public static long TEN_DAYS_MS = 24 * 60 * 60 * 1000 * 10;

    public static void logInviteIntent(String from, String where) {
        // Both values stay staged until InviteIntentTask completes, adds the "when" parameter and
        // flushes "Intent to Invite".
        FlurryManager2.getInstance().recordParameter("Intent to Invite", "location", where);
        FlurryManager2.getInstance().recordParameter("Intent to Invite", "method", from);

        PhoneUtils.executeTask(new InviteIntentTask(), new Void[]{});
    }

    public static void logPurchaseSource(String launchSource){
        // The current sku picks the event name: minutes for NON_SYM and points for SYM; ROW goes
        // to an assertion and is not tracked.
        switch (SkuManager.getInstance().getSku()){
            case NON_SYM:
                PhoneUtils.trackEvent("Get Minutes","from",launchSource);
                break;
            case SYM:
                PhoneUtils.trackEvent("Get Points","from",launchSource);
                break;
            case ROW:
                Assertions.require(false,"Something is wrong ... ROW Sku is not supported yet !");
                break;
        }
    }

    public static void logMinutesLeft(int minutes){
        // Buckets by strict lower bounds: 51 and up gives "Greater than 50", 7 falls to "6-10",
        // and 0 or any negative count gives "0".
        String x = minutes > 50 ? "Greater than 50":
                minutes > 10 ? "11-50":
                        minutes > 5 ? "6-10":
                                minutes > 2 ? "3-5":
                                        minutes > 0 ? "1-2" : "0";
        FlurryManager2.getInstance().recordParameterAndFlush("Get Minutes","minutes left",x,true);
    }

    public static void logAgeRange(int age){
        // Each bound is inclusive, so 18 gives "16 - 18" and 19 gives "19 - 25"; any age at or
        // below 15, including ages under 13, falls in "13 - 15".
        String x = age <= 15 ? "13 - 15" : age <= 18 ? "16 - 18" : age <= 25 ? "19 - 25" :
                age <= 35 ? "26 - 35" : age <= 50 ? "36 - 50" : "51 and greater";
        FlurryManager2.getInstance().recordParameterAndFlush("Registration", "Age", x, true);
    }

    public static void logGender(int gender){
        // Only 1 maps to "Male"; every other value, including 0, is reported as "Female".
        String genderStr = gender == 1 ? "Male" : "Female";
        FlurryManager2.getInstance().recordParameterAndFlush("Registration", "Gender", genderStr, true);
    }

    public static void logSettingsSource(MenuFragment.MenuSection menuSection){
        // Sections not listed keep the empty name; recordParameterAndFlush then skips the empty
        // value, so this call adds nothing and the flush sends only what was already staged for
        // "Settings".
        String name = "";
        switch (menuSection){
            case INBOX:
                name = "Inbox";
                break;
            case FAVORITIES:
                name = "Favorites";
                break;
            case DIALPAD:
                name = "Dialpad";
                break;
            case GET_MINTUES:
                name = "Get Minutes";
                break;
        }

        FlurryManager2.getInstance().recordParameterAndFlush("Settings", "from", name,true);
    }

    public static void logOpenConversation(String openConversationSource) {
        FlurryManager2.getInstance().recordParameterAndFlush("Opens Conversation", "open conversation from", openConversationSource, true);
    }

    public static void logSettingsEvent(String key, String val){
        // Each call sends its own "Settings" event with one pair; logSettingsClick uses it with
        // the key "Clicks".
        FlurryManager2.getInstance().recordParameterAndFlush("Settings", key, val, true);
    }

    public static void logSettingsClick(String val){
        logSettingsEvent("Clicks", val);
    }

    public static void logAccountInfoClick(String val){
        FlurryManager2.getInstance().recordParameterAndFlush("Account Info", "Clicks", val, true);
    }

    public static void logAccountInfo(String eventName, String val){
        FlurryManager2.getInstance().recordParameterAndFlush("Account Info", eventName, val, true);
    }

    public static void logLogout(String val){
        FlurryManager2.getInstance().recordParameterAndFlush("Logout", "Logout", val, true);
    }

    public static void logStartMode(){
        // Without a session the mode is "Unknown"; otherwise the GCM flag from
        // AccountManagerHolder chooses between the GCM and Poller labels.
        if (TextFreeService.getInstance().hasSession()) {
            if (AccountManagerHolder.getInstance4().isGcmActive())
                FlurryManager2.getInstance().recordParameterAndFlush("Start mode - Poller or GCM","Mode","GCM mode", true);
            else
                FlurryManager2.getInstance().recordParameterAndFlush("Start mode - Poller or GCM","Mode","Poller mode", true);
        } else {
            FlurryManager2.getInstance().recordParameterAndFlush("Start mode - Poller or GCM","Mode","Unknown", true);
        }
    }

    public static void logModeTransition(boolean fromPollerToGcm) {
        FlurryManager2.getInstance().recordParameterAndFlush("Transition to GCM vs Poller", "Mode",
                fromPollerToGcm ? "From Poller to GCM" : "From GCM to Poller", true);
    }

    public static void logProfilePictureUpload(String mimeType, long length){
        // The size is passed in whole kilobytes, since integer division drops the remainder, and
        // the format comes from the extension mapped from the MIME type. Both are staged first so
        // that the recordEvent after them sends them as one event.
        logImageSize("Profile picture uploaded", length / 1024);
        logImageFormat("Profile picture uploaded", MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType));
        FlurryManager2.getInstance().recordEvent("Profile picture uploaded", true);
    }

    public static void logImageSent(String path){
        // The camera or gallery check picks one event name, so the size, the format and the flush
        // all go to that same event.
        String eventName = PhoneUtils.isCameraImage(TFApplication.getInstance2().getApplicationContext(),path) ? "Camera Image Sent" :
                "Gallery Image Sent";
        // File.length returns 0 for a missing file, which lands in the smallest size bucket.
        logImageSize(eventName, new File(path).length() / 1024);
        logImageFormat(eventName, MimeTypeMap.getFileExtensionFromUrl(path));
        FlurryManager2.getInstance().recordEvent(eventName, true);
    }

    public static void logImageSize(String cameraImageSent, long imageSize) {
        // imageSize is in kilobytes, and each branch is an upper bound checked in order: 1600
        // passes 1536 but not 2048, so it is staged as ">= 1.5 MB and < 2 MB". Only the parameter
        // is staged; the caller's recordEvent sends it.
        if (imageSize < 500) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size","< 500 KB");
        } else if (imageSize < 750) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 500 KB and < 750 KB");
        } else if (imageSize < 980){
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 750 KB and < 980 KB");
        } else if (imageSize < 1024) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 980 KB and < 1 MB");
        } else if (imageSize < 1536) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 1 MB and < 1.5 MB");
        } else if (imageSize < 2 * 1024) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 1.5 MB and < 2 MB");
        } else if (imageSize < 2 * 1024 + 512) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 2 MB and < 2.5 MB");
        } else if (imageSize < 3 * 1024) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 2.5 MB and < 3 MB");
        } else if (imageSize < 3 * 1024 + 512) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 3 MB and < 3 .5 MB");
        } else if (imageSize < 6 * 1024) {
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 3.5 MB and < 6 MB");
        } else
            FlurryManager2.getInstance().recordParameter(cameraImageSent, "Image size",">= 6 MB");

    }

    public static void logImageFormat(String eventName, String extension) {
        // equalsIgnoreCase on a constant returns false for a null extension, so an unknown MIME
        // type or a path without an extension is staged as "Other"; "jpg" and "jpeg" share one
        // label.
        if ("PNG".equalsIgnoreCase(extension))
            FlurryManager2.getInstance().recordParameter(eventName, "Image format","PNG");
        else if ("JPG".equalsIgnoreCase(extension) || "JPEG".equalsIgnoreCase(extension))
            FlurryManager2.getInstance().recordParameter(eventName, "Image format","JPEG");
        else if ("WEBP".equalsIgnoreCase(extension))
            FlurryManager2.getInstance().recordParameter(eventName, "Image format","WEBP");
        else
            FlurryManager2.getInstance().recordParameter(eventName, "Image format","Other");
    }

    public static void flushEvents() {
        // Sends the events queued by logAppVersion and logScreenSize straight through FlurryAgent,
        // bypassing the staging map, and clears the stored string only after the loop.
        if (AccountManagerHolder.getInstance4().hasSendFlurryFirstLaunch()) {
            // A malformed stored value parses to an empty list, so nothing is sent, yet the value
            // is still cleared.
            List<AnalyticsEvent> analyticsEvents = parseEvents(AccountManagerHolder.getInstance4().getSendFlurryFirstLaunch());
            for (AnalyticsEvent analyticsEvent : analyticsEvents) {
                Map<String, String> parameters = analyticsEvent.getParameters();
                if (parameters != null && !parameters.isEmpty()) {
                    FlurryAgent.logEvent(analyticsEvent.getEventName(), parameters);
                }
            }
            AccountManagerHolder.getInstance4().clearSendFlurryFirstLaunch();
        }
    }

    public static void logAppVersion(){
        // The event is queued rather than logged: its text is appended to the stored array and
        // sent later by flushEvents.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("version", TFApplication.getInstance2().getVersionName());
        AccountManagerHolder.getInstance4().setSendFlurryFirstLaunch(
                AnalyticsEvents.appendEvent(AccountManagerHolder.getInstance4().getSendFlurryFirstLaunch(),
                        new AnalyticsEvent("App Version", parameters).toString()));
    }

    public static void logScreenSize(int screenLayout) {
        String displaySize;
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                displaySize = "xlarge";
                break;

            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                displaySize = "large";
                break;

            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                displaySize = "normal";
                break;

            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                displaySize = "small";
                break;
            default:
                // Other layouts store an empty label; when the queue is parsed, fromJson drops the
                // empty value, the map ends up empty, and the whole event is discarded.
                displaySize = "";
                break;
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Screen size", displaySize);
        AccountManagerHolder.getInstance4().setSendFlurryFirstLaunch(
                AnalyticsEvents.appendEvent(AccountManagerHolder.getInstance4().getSendFlurryFirstLaunch(),
                        new AnalyticsEvent("Device size (Distribution of Tablets to phones)", parameters).toString()));
    }

    /**
     * Appends the event as a string element, not as a nested object, so starting from "" the
     * result is ["{\"event_name\":...}"]. If the existing content fails to parse, the array stays
     * null and "" is returned, and that is what callers store back.
     */
    public static String appendEvent(String content, String event) {
        JSONArray jsonArray = null;
        try {
            if (TextUtils.isEmpty(content))
                jsonArray = new JSONArray();
            else
                jsonArray = new JSONArray(content);
            jsonArray.put(event.toString());
        } catch (JSONException e) {
        }

        return jsonArray != null ? jsonArray.toString() : "";
    }

    public static List<AnalyticsEvent> parseEvents(String content) {
        JSONArray arr = null;
        List<AnalyticsEvent> result = new ArrayList<AnalyticsEvent>();
        JSONException jsonException = null;
        try {
            // Malformed content leaves the exception set, which skips the loop, so an empty list
            // is returned rather than an error.
            arr = new JSONArray(content);
        } catch (JSONException e) {
            jsonException = e;
        }

        if (jsonException == null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = null;
                try {
                    // Each element is turned into text and parsed again, so both the string
                    // elements written by appendEvent and plain JSON objects are read; an element
                    // that is neither is skipped.
                    obj = new JSONObject(arr.get(i).toString());
                } catch (JSONException e) {
                }
                if (obj != null) {
                    // fromJson returns null for an event that lacks a name or any non-empty pair,
                    // and such events are left out.
                    AnalyticsEvent analyticsEvent = AnalyticsEvent.fromJson(obj);
                    if (analyticsEvent != null)
                        result.add(analyticsEvent);
                }
            }
        }

        return result;
    }

    public static void logCarrier(){
        TelephonyManager telephonyManager = (TelephonyManager) TFApplication.getInstance2().getSystemService(Context.TELEPHONY_SERVICE);
        // An empty SIM operator name is reported as "cannot tell"; the event is recorded only on
        // GSM phones, and other phone types log nothing.
        String name = TextUtils.isEmpty(telephonyManager.getSimOperatorName()) ? "cannot tell" : telephonyManager.getSimOperatorName();
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            FlurryManager2.getInstance().recordParameterAndFlush("REG0: First App Launch", "carrier", name, true);
    }

    public static void logCommunicationStatus(boolean incoming, boolean outgoing) {
        // While either the device-calls flag or the SMS/MMS flag is set, the statuses are only
        // saved. Otherwise they are OR-ed with the saved values and one of four labels is flushed:
        // for example, incoming false, outgoing true and a saved incoming true give "incoming and
        // outgoing".
        if (AccountManagerHolder.getInstance4().isSendDeviceCalls() || AccountManagerHolder.getInstance4().isSendDeviceSmsMms()) {
            AccountManagerHolder.getInstance4().setSendDeviceIncoming(incoming);
            AccountManagerHolder.getInstance4().setSendDeviceOutgoing(outgoing);
        } else {
            boolean si = incoming || AccountManagerHolder.getInstance4().isSendDeviceIncoming();
            boolean so = outgoing || AccountManagerHolder.getInstance4().isSendDeviceOutgoing();
            if (si && so) {
                FlurryManager2.getInstance().recordParameterAndFlush("REG0: First App Launch", "carrier communication", "incoming and outgoing", true);
            } else if (si) {
                FlurryManager2.getInstance().recordParameterAndFlush("REG0: First App Launch", "carrier communication", "incoming", true);
            } else if (so) {
                FlurryManager2.getInstance().recordParameterAndFlush("REG0: First App Launch", "carrier communication", "outgoing", true);
            } else {
                FlurryManager2.getInstance().recordParameterAndFlush("REG0: First App Launch", "carrier communication", "no communications", true);
            }
        }
    }

    public static void logSendTextNetwork(boolean isOnNet) {
        // Stages two parameters on "Sends Text" without flushing; logMessageEvents sends them with
        // its recordEvent right after.
        if (isOnNet){
            FlurryManager2.getInstance().recordParameter("Sends Text", "Pinger network status", "contact on-net");
            FlurryManager2.getInstance().recordParameter("Sends Text", "network", "on-net");
        } else {
            FlurryManager2.getInstance().recordParameter("Sends Text", "Pinger network status", "contact off-net");
            FlurryManager2.getInstance().recordParameter("Sends Text", "network", "off-net");
        }
    }

    public static void logSmsLength(int size) {
        // The comparison is strict, so exactly 160 characters is staged as "greater than 160".
        if (size < 160)
            FlurryManager2.getInstance().recordParameter("Sends Text", "characters", "less than 160");
        else
            FlurryManager2.getInstance().recordParameter("Sends Text", "characters", "greater than 160");
    }

    /**
     * Each pair holds a message record and a flag read as on-net; an empty list returns before
     * anything is staged.
     */
    public static void logMessageEvents(List<Pair<MessageRecord,Boolean>> messages, boolean isTextsReceived) {
        if (messages.isEmpty())
            return;

        // For received messages only those in state 5 that isPingerMessage rejects count. A text
        // without a media URL is logged only for method 1 or 5, and one with media is flushed at
        // once as "Receives MMS"; a text with another method and no media logs nothing.
        if (isTextsReceived){
            for (Pair<MessageRecord, Boolean> mess : messages) {
                if (mess.first.getMessageState() == 5
                        && !mess.first.isPingerMessage()) {
                    if (TextUtils.isEmpty(mess.first.getMediaUrl())
                            && (mess.first.getMethod() == 1
                            || mess.first.getMethod() == 5)) {
                        // The length comes from AppUtils.getGsmLength, and as in logSmsLength a
                        // length of exactly 160 counts as "greater than 160".
                        if (AppUtils.getGsmLength(mess.first.getMessageText()) < 160)
                            FlurryManager2.getInstance().recordParameter("Receives Text", "characters", "less than 160");
                        else
                            FlurryManager2.getInstance().recordParameter("Receives Text", "characters", "greater than 160");

                        if (mess.second)
                            FlurryManager2.getInstance().recordParameter("Receives Text","network", "on-net");
                        else
                            FlurryManager2.getInstance().recordParameter("Receives Text","network", "off_net");

                        FlurryManager2.getInstance().recordEvent("Receives Text", true);
                    } else if (!TextUtils.isEmpty(mess.first.getMediaUrl())) {
                        if (mess.second)
                            FlurryManager2.getInstance().recordParameterAndFlush("Receives MMS", "on-net or SMTP", "on-net", true);
                        else
                            FlurryManager2.getInstance().recordParameterAndFlush("Receives MMS", "on-net or SMTP", "SMTP", true);
                    }
                }
            }
        } else {
            // For sent messages the pair's flag picks on-net or off-net. An MMS is flushed on its
            // own event, while a text stages its length and network, and the recordEvent at the
            // end of each pass sends them.
            for (Pair<MessageRecord, Boolean> mess : messages) {
                if (!TextUtils.isEmpty(mess.first.getMediaUrl())) {
                    if (mess.second)
                        FlurryManager2.getInstance().recordParameterAndFlush("Sends MMS", "Pinger network status", "on-net", true);
                    else
                        FlurryManager2.getInstance().recordParameterAndFlush("Sends MMS", "Pinger network status", "off-net", true);
                } else {
                    logSmsLength(AppUtils.getGsmLength(mess.first.getMessageText()));
                    logSendTextNetwork(mess.second);
                }
                // This runs for every sent message; after an MMS nothing was staged on "Sends
                // Text" in that pass, so it sends only what was already pending, if anything.
                FlurryManager2.getInstance().recordEvent("Sends Text", true);
            }
        }
    }

    public static void logMessageSendFailure(int errCode) {
        // Only the listed error codes are tracked; any other code records nothing.
        switch (errCode) {
            // Missing Parameter
            case 100:
                PhoneUtils.trackEvent("Message Send Failure","reason","Missing Parameter");
                break;

            // Account has no Username
            case 126:
                PhoneUtils.trackEvent("Message Send Failure","reason","Account has no Username");
                break;

            // Twitter not supported
            case 209:
                PhoneUtils.trackEvent("Message Send Failure","reason","Twitter not supported");
                break;

            // Temporary Server Error
            case 400:
                PhoneUtils.trackEvent("Message Send Failure","reason","Temporary Server Error");
                break;

            // Invalid Recipient Phone Number
            case 402:
                PhoneUtils.trackEvent("Message Send Failure","reason","Invalid Recipient Phone Number");
                break;

            // Rate Limited
            case 403:
                PhoneUtils.trackEvent("Message Send Failure","reason","Rate Limited");
                break;

            // Invalid Recipient Email Address
            case 406:
                PhoneUtils.trackEvent("Message Send Failure","reason","Invalid Recipient Email Address");
                break;

            // Insufficient Credit Balance
            case 408:
                PhoneUtils.trackEvent("Message Send Failure","reason","Insufficient Credit Balance");
                break;

            // Account Has No Phone number
            case 409:
                PhoneUtils.trackEvent("Message Send Failure","reason","Account Has No Phone number");
                break;

            // Blocked device
            case 410:
                PhoneUtils.trackEvent("Message Send Failure","reason","Blocked device");
                break;

            // Recipient Out of Country
            case 411:
                PhoneUtils.trackEvent("Message Send Failure","reason","Recipient Out of Country");
                break;

            // Account Soft Blocked
            case 412:
                PhoneUtils.trackEvent("Message Send Failure","reason","Account Soft Blocked");
                break;

            // Send blocked by fair use system
            case 413:
                PhoneUtils.trackEvent("Message Send Failure","reason","Send blocked by fair use system");
                break;

            // Account has no registered phone in fair use country
            case 414:
                PhoneUtils.trackEvent("Message Send Failure","reason","Account has no registered phone in fair use country");
                break;
        }
    }

    public static void logGcmRegister(String src) {
        FlurryManager2.getInstance().recordParameterAndFlush("GCM Register", "Source", src, true);
    }

    public static void logGcmClearRegistration(String src) {
        FlurryManager2.getInstance().recordParameterAndFlush("GCM Clear Registration", "Source", src, true);
    }

    public static void logGcmRegistrationSuccess(boolean isNew) {
        // Each GCM helper flushes one parameter at once; isNew becomes the text "True" or "False".
        FlurryManager2.getInstance().recordParameterAndFlush("GCM Registration Success", "New Token", isNew ? "True" : "False", true);
    }

    public static void logGcmRegistrationReplaced(String newToken) {
        FlurryManager2.getInstance().recordParameterAndFlush("GCM Registration Replaced", "New Token", newToken, true);
    }

    public static void logHelpDestination(String name) {
        FlurryManager2.getInstance().recordParameterAndFlush("Help", "Destination", name, true);
    }

    public static void logHelpSource(String name) {
        FlurryManager2.getInstance().recordParameterAndFlush("Help", "Source", name, true);
    }

    public static void logHelpEmailSource(String name) {
        FlurryManager2.getInstance().recordParameterAndFlush("Help email", "Source", name, true);
    }

    public static void logDeactivateReason(String name) {
        FlurryManager2.getInstance().recordParameterAndFlush("Deactivate", "Reason", name, true);
    }

    public static void logEmojiSent(Emoji emoji){
        // The emoji code is staged before the category so that both go out in the single "Sends
        // Text" event flushed at the end.
        FlurryManager2.getInstance().recordParameter("Sends Text", "Emoji code used", emoji.getEmojiCode());
        String emojiTypeString = null;
        switch (emoji.getEmojiType()){
            case RECENTLY_USED:
                emojiTypeString = "Recently used";
                break;
            case PEOPLE:
                emojiTypeString = "People";
                break;
            case NATURE:
                emojiTypeString = "Nature";
                break;
            case OBJECT:
                emojiTypeString = "Object";
                break;
            case PLACE:
                emojiTypeString = "Place";
                break;
            case SYMBOL:
                emojiTypeString = "Special";
                break;
        }

        Assertions.check(BuildFlags.debug && !TextUtils.isEmpty(emojiTypeString),
                "Cannot send empty or null emoji type");

        // A type outside the switch leaves the string null, and recordParameter skips a null
        // value, so only the code is sent.
        FlurryManager2.getInstance().recordParameter("Sends Text", "Emoji used from category", emojiTypeString);
        FlurryManager2.getInstance().recordEvent("Sends Text", true);
    }
}
