/*
 * Stores the final send status of an outgoing SMS on devices below API 19. The receiver checks the
 * action and API level, reads the broadcast result code and hands both to a worker thread. The
 * thread marks the message sent or failed, fills in an error text and saves it to the conversation
 * database.
 */
package com.galvidex.sideline.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;

import java.util.Collections;

import app.ads.ContactDatabase;
import app.ads.MessageRecord;

public class MessageSentBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.galvidex.textfree.SMS_SENT".equals(intent.getAction()) && Build.VERSION.SDK_INT < 19) {
            MessageRecord message = (MessageRecord) intent.getSerializableExtra("conversation_item");
            // getResultCode() is read here, on the receiver thread, and passed to the thread,
            // because a broadcast's result is only available during onReceive.
            new SentStatusUpdater(message, getResultCode()).start();
        }
    }
    /// store the new status
    static class SentStatusUpdater extends Thread {

        private MessageRecord message;
        private int resultCode;

        public SentStatusUpdater(MessageRecord message, int resultCode) {
            this.message = message;
            this.resultCode = resultCode;
        }

        @Override
        public void run() {
            String errorMessage;
            message.setSyncState((byte) 1);
            // A message without a server ID gets one built from its timestamp, for example
            // timestamp 1000 gives "SMS_1000".
            if (TextUtils.isEmpty(message.getServerExternalId())) {
                message.setServerExternalId("SMS_" + message.getTimestamp());
            }
            if (resultCode == Activity.RESULT_OK) {
                ///message was sent
                message.setMessageState((byte) 2);//mark as sent
                message.setErrorCode(0);
                message.setErrorMessage("");
                ContactDatabase.saveConversationItems(Collections.singletonList(message), true);//and save to database
            } else {
                // mark as failed
                message.setMessageState((byte) 4);
                message.setErrorCode(resultCode);
                // Codes 1 to 4 pick the matching SMS error string; any other failure code leaves
                // the error message null while still storing the code.
                switch (resultCode) {
                    case 1:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_generic_failure);
                        break;
                    case 4:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_no_service);
                        break;
                    case 3:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_null_pdu);
                        break;
                    case 2:
                        errorMessage = PingerApplication.getInstance().getApplicationContext().getString(R.string.sms_manager_error_radio_off);
                        break;
                    default:
                        errorMessage = null;
                }
                message.setErrorMessage(errorMessage);
                ContactDatabase.saveConversationItems(Collections.singletonList(message), true);
            }
        }
    }

}
