/*
 * Sends a normal message on a bus pool thread. run signals progress start, then stops with a
 * dialog when a carrier send would need an MMS or the native communications import, or when the
 * picture file is missing; otherwise it calls handlePingerSending. That method builds the message
 * from the contact's database row, then either hands it to the native send path or saves it and
 * starts the send service, and finally signals progress end.
 */
package app.ads;

import android.database.Cursor;
import android.text.TextUtils;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.io.File;
import java.util.Collections;

class SendTextTask implements Runnable {

   final NormalMessageSender sender;

   SendTextTask(NormalMessageSender sender) {
      this.sender = sender;
   }

   @Override
   public void run() {
      sender.postProgress(false);

      // show a warning when sending via the carrier
      if (AccountManagerHolder.getInstance4().isSendMessageViaCarrier()) {
         // Via the carrier, a picture is refused with a warning naming the carrier and app; plain
         // text needs the native import setting on, otherwise the import dialog is offered and
         // nothing is sent.
         if (!TextUtils.isEmpty(sender.picturePath)) {
            DialogHelper.showDialog(
               sender.activity.getSupportFragmentManager(),
               DialogHelper.createDialog(
                  String.format(sender.activity.getString(R.string.send_mms_via_carrier), PhoneUtils.getCarrierName(),
                     TFApplication.getInstance().getApplicationContext().getString(R.string.app_name), PhoneUtils.getCarrierName()), null),
               null
            );
            return;
         } else if (!AccountManagerHolder.getInstance4().isImportNativeCommunications()) {
            DialogHelper.showDialog(
               sender.activity.getSupportFragmentManager(),
               NormalMessageSender.NativeImportDialog.newInstance(
                  sender.activity.getString(R.string.display_native),
                  sender.activity.getString(R.string.cancel_camel_case)
               ),
               null
            );
            return;
         }
      }
      if (!TextUtils.isEmpty(sender.picturePath)) {
         // Checking if the file exists
         File file = new File(sender.picturePath);
         // Only the existence of the path is checked; the file is not opened here.
         if (!file.exists()) {
            DialogHelper.showDialog(
               sender.activity.getSupportFragmentManager(),
               DialogHelper.createDialog(sender.activity, R.string.picture_not_found, -1),
               null
            );
            return;
         }
      }

      handlePingerSending();
   }

   void handlePingerSending() {
      RequestService2.getInstance().sendWhat(6005);
      // Analytics - check if the user already sent a message
      JsonSettings appSettings = ContactDatabase.findUserByUserId(TextFreeService.getInstance().getState().getUserId());

      // The first-use event is tracked once: the flag is set both in the loaded settings and in
      // the saved user info, so later sends skip this block.
      if (!appSettings.getBoolean("first_tapped_off_net_contact") && !appSettings
            .getBoolean("sent_text_message")) {
         PhoneUtils.trackEvent("First Use", "Sent Text", 1);
         appSettings.put("sent_text_message", true);
         ContactDatabase.saveUserInfo("sent_text_message", true);
      }

      Cursor cursor = null;
      boolean viaCarrier = AccountManagerHolder.getInstance4().isSendMessageViaCarrier();
      try {
         cursor = ContactDatabase.queryByContactId(sender.contactAddressId);
         // The contact must have a row; the columns named in the comment below are read from the
         // first one.
         Preconditions.check(BuildFlags.DEBUG && DbUtils2.hasRows(cursor), "cursor is not valid: " + cursor);
         cursor.moveToFirst();

         // columns: 3 = address, 4 = address type, 8 = on-net status
         MessageRecord message = new MessageRecord(cursor.getString(3),
            (byte) cursor.getInt(4),
            viaCarrier ? (byte) 5 : (byte) 1, (byte) 2, sender.messageText,
            viaCarrier ? System.currentTimeMillis() : sender.sendTime + 1, sender.toFileUri(sender.picturePath),
            (byte) 1);
         // The record above takes the current time for carrier sends and sendTime + 1 otherwise;
         // the contact address id is attached after construction.
         message.setContactAddressId(sender.contactAddressId);

         if (sender.threadId > 0) {
            // Removing any draft existing in the thread
            ContactDatabase.updateThreadText(sender.threadId, null, null);
         }

         // The carrier path publishes the message after the native send and neither saves it
         // through saveConversationItems nor starts the send service; the other path does both.
         if (viaCarrier) {
            // Handle a native send case
            PhoneUtils.handleNativeSend(sender.activity, message);
            sender.publishMessage(message);

            // Send an analytic event
            byte status = (byte) cursor.getInt(8);
            AnalyticsEvents.logSendTextNetwork(status == 4 || status == 8);
            AnalyticsEvents.logSmsLength(AppUtils.getGsmLength(sender.messageText));

            FlurryManager.getInstance().addEventParam("Sends Text", "network", "native", false);
            FlurryManager.getInstance().logEvent("Sends Text");
         } else {
            sender.publishMessage(message);

            // save the message to the DB
            ContactDatabase.saveConversationItems(Collections.singletonList(message), false);
            PingerCommunicationsService.startSendCommunications(sender.activity);
         }
      } finally {
         // The cursor is closed even if building or sending throws, in which case the progress-end
         // post below is not reached.
         DbUtils2.closeQuietly(cursor);
      }
      sender.postProgress(true);
   }
}
