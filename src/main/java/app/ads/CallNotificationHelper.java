package app.ads;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.TFSplash;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.CallState;
import com.galvidex.voice.PTAPICallBase;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

/**
 * Holds the state of the single ongoing-call notification. It is kept between the 1-second refresh
 * ticks and cleared when the call is TERMINATED.
 */
public class CallNotificationHelper {
    private static CallHandlerThread callHandler;
    private static NotificationCompat.Builder callNotificationBuilder;
    private static Long conversationId;
    private static Pair<Long, Long> conversationPair;
    private static ContactAddress contactAddress;

    /**
     * Background looper that refreshes the call notification. The constructor starts the thread,
     * so the handler appears asynchronously, once onLooperPrepared runs.
     */
    static class CallHandlerThread extends HandlerThread implements Handler.Callback {
        private Handler handler;
        private Semaphore readySignal = new Semaphore(0);

        public CallHandlerThread() {
            super("CallHandlerThread");
            start();
        }

        @Override
        protected void onLooperPrepared() {
            this.handler = new Handler(getLooper(), this);
            // One permit, released once the handler field is set, wakes any getHandler caller
            // waiting for it.
            this.readySignal.release();
        }

        // Blocks until the looper has been prepared and the handler exists
        public Handler getHandler() {
            if (this.handler == null) {
                try {
                    this.readySignal.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return this.handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Reschedules the next tick before redrawing, so the text refreshes about once a
                // second for as long as the call lasts. A null call still reaches
                // showCallNotification, which then cancels the call notification.
                case 7001:
                    PTAPICallBase call = (PTAPICallBase) msg.obj;
                    if (call != null) {
                        CallNotificationHelper.scheduleCallUpdate(call);
                    }
                    CallNotificationHelper.showCallNotification(TFApplication.getInstance2().getApplicationContext(), call);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean quit() {
            this.handler = null;
            return super.quit();
        }
    }

    /**
     * Plays the ringtone. If music is playing and the ringer mode is 2 (normal), it pauses the
     * music first and resumes it when the ringtone ends.
     */
    static class RingtoneThread extends Thread {
        private Context context;
        private NotificationTone tone;

        public RingtoneThread(Context context) {
            super("ring tone");
            this.context = context;
        }

        @Override
        public void run() {
            this.tone = new NotificationTone(TextFreeService.getInstance().getState().getRingTonePath(), 2);
            AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            // The music command is a toggle, so the second broadcast below is sent only when the
            // first one was. Otherwise it would start music the user had not been playing.
            boolean shouldPause = audioManager.isMusicActive() && audioManager.getRingerMode() == 2;
            Intent pauseIntent = new Intent("com.android.music.musicservicecommand.togglepause");
            FileLogger.getInstance().info("NM 1 Pausing Music  = " + shouldPause);
            if (shouldPause) {
                this.context.sendBroadcast(pauseIntent);
            }
            try {
                // Keeps the IOException handler valid for the compiler
                if (false) {
                    throw (IOException) null;
                }
                FileLogger.getInstance().info("NM 2 Playing Ringtone");
                PhoneUtils.playRingtone(this.tone.getRingtone());
            } catch (IOException e) {
                FileLogger.getInstance().log(Level.SEVERE, e.getMessage());
            }
            // Polls every 500 ms until the ringtone stops. With no ringtone, the music is toggled
            // back straight away.
            if (shouldPause) {
                if (this.tone.getRingtone() != null) {
                    FileLogger.getInstance().info("NM 3 has Ringtone");
                    while (this.tone.getRingtone().isPlaying()) {
                        try {
                            Thread.sleep(500);
                            FileLogger.getInstance().info("NM 4 Sleeping Thread for : " + 500);
                        } catch (InterruptedException e2) {
                            FileLogger.getInstance().log(Level.SEVERE, e2.getMessage());
                        }
                    }
                }
                FileLogger.getInstance().info("NM 5 Broadcasting Toggle Music Pause");
                this.context.sendBroadcast(pauseIntent);
            }
        }
    }

    /**
     * Set key for counting distinct conversations, by id and id kind. showUnreadNotification uses
     * kind 2 for a column-6 id, 1 when column 12 is null, and 3 otherwise.
     */
    static class ConversationKey {
        private long id;
        private byte idType;

        public ConversationKey(long id2, byte idType2) {
            this.id = id2;
            this.idType = idType2;
        }

        public long getId() {
            return this.id;
        }

        public byte getIdType() {
            return this.idType;
        }

        @Override
        public int hashCode() {
            // Equal keys hash equally; only the low 32 bits of the id survive. Example: id 5, type
            // 2 gives 5 ^ 2 = 7.
            return (int) (this.id ^ ((long) this.idType));
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ConversationKey) {
                return this.id == ((ConversationKey) o).getId() && this.idType == ((ConversationKey) o).getIdType();
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * Falls back to the formatted address in column 2 when the column-1 text is null or empty.
     */
    private static String getMessageText(Cursor cursor) {
        String text = cursor.getString(1);
        if (TextUtils.isEmpty(text)) {
            return PhoneUtils.formatPhoneNumber(cursor.getString(2));
        }
        return text;
    }

    public static void setConversationPair(Long contactId, Long addressId) {
        conversationPair = new Pair<>(contactId, addressId);
    }

    public static void setConversationId(Long addressId) {
        conversationId = addressId;
    }

    public static boolean isConversation(long threadId) {
        return conversationId != null && conversationId.longValue() == threadId;
    }

    public static boolean matchesConversation(long contactId, long addressId) {
        return (conversationPair == null || (conversationPair.first.longValue() != contactId && conversationPair.second.longValue() != addressId)) ? false : true;
    }

    private static void postNotification(Context context, NotificationCompat.Builder builder, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    private static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    private static NotificationCompat.Builder buildNotification(Context context, int iconId, CharSequence contentTitle, CharSequence tickerText, CharSequence contentText, long when, PendingIntent intent) {
        if (iconId == -1) {
            iconId = getNotificationIcon();
        }
        return new NotificationCompat.Builder(context).setSmallIcon(iconId).setContentTitle(contentTitle).setContentText(contentText).setWhen(when).setTicker(tickerText).setContentIntent(intent);
    }

    private static int getNotificationIcon() {
        switch (BuildSkuManager.getInstance().getBuildSku()) {
            case PPA:
                return R.drawable.notification_pinger_logo;
            case SL:
                return R.drawable.notification_sideline_logo;
            default:
                return R.drawable.text_free_icon_status_bar;
        }
    }

    /**
     * Rebuilds the unread summary (notification id 1) from the cursor. It always closes the
     * cursor, so the caller must not reuse it.
     */
    public static void showUnreadNotification(Context context, Cursor cursor) {
        int numMsgs = 0;
        int numMissedCalls = 0;
        int numVoicemail = 0;
        byte lastType = 0;
        HashSet<ConversationKey> conversations = new HashSet<>();
        String lastCallNumber = "";
        String lastMessage = "";
        String lastVoicemail = "";
        try {
            while (cursor.moveToNext()) {
                // Keys are added before the open-conversation skip, so rows that get skipped still
                // count toward the single-conversation check below.
                if (!cursor.isNull(6)) {
                    conversations.add(new ConversationKey(cursor.getLong(6), (byte) 2));
                } else {
                    long group = cursor.getLong(5);
                    if (cursor.isNull(12)) {
                        conversations.add(new ConversationKey(group, (byte) 1));
                    } else {
                        conversations.add(new ConversationKey(group, (byte) 3));
                    }
                }
                long threadId = cursor.getLong(12);
                // Items of the conversation that is currently open are not counted
                if (threadId > 0 ? isConversation(threadId) : matchesConversation(cursor.getLong(6), cursor.getLong(5))) {
                    continue;
                }
                // Method 1, 5 and 6 are messages, 3 is a missed call, and 4 is a voicemail.
                // lastType records which kind came last: 2 for a message, 1 for a call, 3 for a
                // voicemail.
                switch ((byte) cursor.getInt(10)) {
                    case (byte) 1:
                    case (byte) 5:
                    case (byte) 6:
                        lastMessage = getMessageText(cursor);
                        numMsgs++;
                        lastType = (byte) 2;
                        break;
                    case (byte) 3:
                        lastCallNumber = cursor.getString(11);
                        numMissedCalls++;
                        lastType = (byte) 1;
                        break;
                    case (byte) 4:
                        lastVoicemail = getMessageText(cursor);
                        numVoicemail++;
                        // A voicemail from the last missed caller replaces that missed call
                        if (TextUtils.equals(lastCallNumber, cursor.getString(11))) {
                            numMissedCalls--;
                        }
                        lastType = (byte) 3;
                        break;
                    default:
                        break;
                }
            }
            // The old summary is cancelled first, so with nothing left to count, or when not
            // registered, no summary remains.
            cancelNotification(context, 1);
            if (!TextFreeService.getInstance().getState().isPingerNumberSet() || (numMissedCalls == 0 && numVoicemail == 0 && numMsgs == 0)) {
                return;
            }
            TextFreeService.getInstance().acquireWakeLock();
            String notificationText = "";
            // Non-empty parts are joined with ", " in the order messages, missed calls,
            // voicemails.
            if (numMsgs > 0) {
                notificationText = "" + String.format(context.getString(numMsgs == 1 ? R.string.notification_text_message : R.string.notification_ticker_messages), new Object[]{Integer.valueOf(numMsgs)});
            }
            if (numMissedCalls > 0) {
                if (!TextUtils.isEmpty(notificationText)) {
                    notificationText = notificationText + ", ";
                }
                notificationText = notificationText + String.format(context.getString(numMissedCalls == 1 ? R.string.notification_ticker_missed_call : R.string.notification_ticker_missed_calls), new Object[]{Integer.valueOf(numMissedCalls)});
            }
            if (numVoicemail > 0) {
                if (!TextUtils.isEmpty(notificationText)) {
                    notificationText = notificationText + ", ";
                }
                notificationText = notificationText + String.format(context.getString(numVoicemail == 1 ? R.string.notification_text_voicemail : R.string.notification_text_voicemails), new Object[]{Integer.valueOf(numVoicemail)});
            }
            String ticker;
            // The ticker names the most recent item. For missed calls only, it is the combined
            // summary text.
            if (lastType == (byte) 2) {
                Assertions.assertThat(BuildFlags.enabled && SkuManager.getInstance().getSku() != SkuManager.Sku.ROW, "ROW SKU not supported yet!");
                int strId = -1;
                switch (SkuManager.getInstance().getSku()) {
                    case NON_SYM:
                        strId = R.string.notification_ticker_message;
                        break;
                    case SYM:
                        strId = R.string.notification_ticker_message_SYM;
                        break;
                    default:
                        break;
                }
                Assertions.assertCondition(BuildFlags.enabled && strId != -1, "text resource id was not set!");
                ticker = String.format(TFApplication.getInstance2().getApplicationContext().getString(strId), new Object[]{lastMessage});
            } else if (lastType == (byte) 3) {
                if (numVoicemail > 1) {
                    ticker = String.format(TFApplication.getInstance2().getApplicationContext().getString(R.string.notification_ticker_voicemails), new Object[]{lastVoicemail});
                } else {
                    ticker = String.format(TFApplication.getInstance2().getApplicationContext().getString(R.string.notification_ticker_voicemail), new Object[]{lastVoicemail});
                }
            } else {
                ticker = notificationText;
            }
            Intent intent = new Intent(TFApplication.getInstance2().getApplicationContext(), TFSplash.class);
            intent.putExtra("from_notification", true);
            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With exactly one conversation, the first row is re-read to deep-link straight into
            // it. Otherwise the intent lands on screen 1.
            if (conversations.size() == 1 && cursor.moveToFirst()) {
                intent.putExtra("address", cursor.getString(2));
                intent.putExtra("address_id", cursor.getLong(5));
                intent.putExtra("display_name_or_address", cursor.getString(1));
                intent.putExtra("contact_or_group_picture_url", cursor.getString(4));
                if (conversations.toArray(new ConversationKey[conversations.size()])[0].getIdType() == (byte) 3) {
                    intent.putExtra("conversation_mode", 2);
                }
                if (numVoicemail > 0) {
                    intent.putExtra("play_voicemail", true);
                }
                intent.putExtra("landing_screen", 2);
            } else {
                intent.putExtra("landing_screen", 1);
            }
            // Each notification uses its own request code (1009, 1022, 1030, 1035). Because the
            // activity is the same for all of them, this keeps their PendingIntents apart.
            // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so the extras are replaced on each
            // post.
            PendingIntent contentIntent = PendingIntent.getActivity(TFApplication.getInstance2().getApplicationContext(), 1009, intent, 134217728);
            postNotification(context, buildNotification(context, -1, context.getString(R.string.app_name), ticker, notificationText, System.currentTimeMillis(), contentIntent), 1);
            if (!TFApplication.getAppInstance().isProduction()) {
                cancelMessageNotifications(context);
            }
        } finally {
            DbUtils2.closeQuietly(cursor);
        }
    }

    /**
     * Requires a non-null, non-empty list. lastEvt is the id of the last message-type record, and
     * lastMMS is the id of the last record with method 1.
     */
    public static void handleConversationItems(List<MessageRecord> records) {
        Preconditions.checkCondition(BuildFlags.enabled && records != null && !records.isEmpty(), "Conversation item list cannot be empty or null");
        long lastEvt = -1;
        long lastMMS = -1;
        boolean hasVoicemail = false;
        for (MessageRecord r : records) {
            switch (r.getMethod()) {
                case (byte) 1:
                case (byte) 5:
                case (byte) 6:
                    lastEvt = r.getId();
                    if (r.getMethod() == (byte) 1) {
                        lastMMS = lastEvt;
                    }
                    break;
                case (byte) 4:
                    hasVoicemail = true;
                    break;
                default:
                    break;
            }
        }
        // The ringtone plays for any voicemail, or when the final message is method 1 and the
        // service is registered.
        if (hasVoicemail || (lastMMS > -1 && lastEvt == lastMMS && TextFreeService.getInstance().getState().isPingerNumberSet())) {
            RingtoneThread ringtone = new RingtoneThread(TFApplication.getInstance2().getApplicationContext());
            ringtone.start();
        }
        if (TextFreeService.getInstance().getState().isNotificationsEnabled() && TFApplication.getInstance2().isProduction() && !VoiceManager.getInstance().isAbyssShown()) {
            // When the package on top starts with "com.android.mms", nothing is opened unless the
            // final message is method 1.
            if (isMessagingAppForeground() && lastEvt != lastMMS) {
                return;
            }
            // -1 means no message-type record was in the list, so there is no conversation to
            // open.
            if (lastEvt != -1) {
                Intent intent = PhoneUtils.createConversationIntent();
                intent.putExtra("conversation_id", lastEvt);
                TFApplication.getInstance2().getApplicationContext().startActivity(intent);
            }
        }
    }

    private static boolean isMessagingAppForeground() {
        List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) TFApplication.getInstance2().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        ActivityManager.RunningTaskInfo topTask = taskInfo.size() != 0 ? taskInfo.get(0) : null;
        return topTask != null && topTask.topActivity != null && topTask.topActivity.getPackageName().startsWith("com.android.mms");
    }

    /**
     * Notification id 4 is posted only while registered; otherwise any earlier one is cancelled.
     */
    public static void showSuccessNotification(Context context, String msg) {
        if (TextFreeService.getInstance().getState().isPingerNumberSet()) {
            postNotification(context, buildNotification(context, -1, context.getString(R.string.success), msg, msg, System.currentTimeMillis(), PendingIntent.getActivity(TFApplication.getInstance2().getApplicationContext(), 1030, new Intent(TFApplication.getInstance2().getApplicationContext(), TFSplash.class), 134217728)), 4);
            return;
        }
        cancelNotification(context, 4);
    }

    /**
     * Starts the refresh thread on first use. Each call state updates notification id 3, and
     * TERMINATED tears down the thread and the cached contact and builder, so the next call starts
     * fresh. The refresh thread's tick and the call's own state change both come here; one at a
     * time, so neither finds the other's thread half torn down (quit empties its handler).
     */
    public static synchronized void showCallNotification(Context context, PTAPICallBase call) {
        if (TextFreeService.getInstance().getState().isPingerNumberSet()) {
            if (callHandler == null) {
                callHandler = new CallHandlerThread();
            }
            if (call != null) {
                String statusText;
                int textId;
                switch (call.getNotifiedCallState()) {
                    case INC_RINGING:
                        statusText = context.getString(R.string.incoming_call_notification);
                        textId = R.string.incoming_call_notification;
                        break;
                    case RINGING:
                        statusText = context.getString(R.string.ongoing_call_notification);
                        textId = R.string.ongoing_call_notification;
                        break;
                    case ESTABLISHED:
                        // ESTABLISHED shows the running duration in place of a status string,
                        // which is why the notification is refreshed every second.
                        statusText = PhoneUtils.formatDuration(context, (long) call.getCallStatistics().getCallDurationSeconds(), R.string.duration_format);
                        textId = R.string.ongoing_call_notification;
                        break;
                    case TERMINATED:
                        cancelCallNotification(context);
                        callHandler.quit();
                        callHandler.interrupt();
                        callHandler = null;
                        contactAddress = null;
                        callNotificationBuilder = null;
                        return;
                    default:
                        return;
                }
                if (TextFreeService.getInstance().getState().isPingerNumberSet() || call.getNotifiedCallState() == CallState.INC_RINGING) {
                    // The contact is looked up once per call and then reused on every refresh
                    // tick.
                    if (contactAddress != null) {
                        String name = contactAddress.getDisplayNameOrAddress();
                        showOngoingCallNotification(context, name, contactAddress, statusText, textId, call.getCallId());
                        return;
                    }
                    contactAddress = ContactDatabase.findContactByDefaultType(PhoneUtils.normalizeAddress(call.getPhoneAddress().getNumber(), false));
                    showOngoingCallNotification(context, contactAddress.getDisplayNameOrAddress(), contactAddress, statusText, textId, call.getCallId());
                    return;
                }
                return;
            }
            cancelCallNotification(context);
            return;
        }
        cancelNotification(context, 3);
    }

    /**
     * The builder is created once per call. Later ticks only replace the content text, so the
     * ticker, title and tap intent, including call id and contact, stay as they were first set.
     */
    private static void showOngoingCallNotification(Context context, String number, ContactAddress address, String status, int statusDrawable, String callId) {
        String text = String.format(context.getString(R.string.notification_text_call), new Object[]{number, status});
        if (callNotificationBuilder == null) {
            Intent i = new Intent(TFApplication.getInstance2().getApplicationContext(), TFSplash.class);
            i.putExtra("from_notification", true);
            i.putExtra("call_id", callId);
            i.putExtra("contact_address", address);
            i.putExtra("contact_address_id", address.getId());
            i.putExtra("landing_screen", 3);
            // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callNotificationBuilder = buildNotification(context, R.drawable.phone_icon, context.getString(R.string.app_name), context.getString(statusDrawable), text, System.currentTimeMillis(), PendingIntent.getActivity(TFApplication.getInstance2().getApplicationContext(), 1022, i, 134217728));
        } else {
            callNotificationBuilder.setContentText(text);
        }
        postNotification(context, callNotificationBuilder, 3);
    }

    public static void showMessageNotification(Context context, String title, String contentText, String threadId, String mediaUrl) {
        // Clears the message-related ids 1, 2, 4 and 5 before posting this one as id 5.
        cancelMessageNotifications(context);
        Intent intent = new Intent(TFApplication.getInstance2().getApplicationContext(), TFSplash.class);
        intent.putExtra("from_notification", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("landing_screen", 4);
        intent.putExtra("key_title", title);
        intent.putExtra("key_thread_id", threadId);
        intent.putExtra("key_media_url", mediaUrl);
        postNotification(context, buildNotification(context, -1, context.getString(R.string.app_name), String.format(context.getString(R.string.notification_ticker_message), new Object[]{title}), contentText, System.currentTimeMillis(), PendingIntent.getActivity(TFApplication.getInstance2().getApplicationContext(), 1035, intent, 134217728)), 5);
    }

    /**
     * Requires callHandler to exist, which showCallNotification ensures. The update runs 1000 ms
     * later on the handler thread.
     */
    public static void scheduleCallUpdate(PTAPICallBase call) {
        Message msg = Message.obtain();
        msg.what = 7001;
        msg.obj = call;
        callHandler.getHandler().sendMessageDelayed(msg, 1000);
    }

    public static void clearAllNotifications(Context context) {
        cancelCallNotification(context);
        cancelMessageNotifications(context);
    }

    /**
     * Pending refresh ticks are removed too, so a queued tick cannot re-post the notification just
     * cancelled.
     */
    public static synchronized void cancelCallNotification(Context context) {
        cancelNotification(context, 3);
        if (callHandler != null) {
            callHandler.getHandler().removeMessages(7001);
        }
    }

    public static void cancelMessageNotifications(Context context) {
        cancelNotification(context, 4);
        cancelNotification(context, 2);
        cancelNotification(context, 1);
        cancelNotification(context, 5);
    }
}
