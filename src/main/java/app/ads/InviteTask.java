/*
 * Sends one invite message to each of an InviteMessageSender's recipients on a bus pool thread and
 * reports the outcome. It first posts the message to the sender's listener, picks the request
 * intent from the current SKU, then sends a SendTextRequest per recipient and tallies successes
 * and error statuses. After the loop, unless the activity is finishing, it updates the message
 * state and shows one result dialog chosen from those tallies, or opens the main activity.
 */
package app.ads;

import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Pair;

import com.galvidex.sideline.R;
import com.galvidex.sideline.beans.ContactAddressNameOnnetStatus;

import java.util.Collections;
import java.util.List;

class InviteTask implements Runnable {

   final InviteMessageSender owner;
   final MessageRecord message;

   InviteTask(InviteMessageSender owner, MessageRecord message) {
      this.owner = owner;
      this.message = message;
   }

   @Override
   public void run() {
      // notify that the new message should be shown
      owner.sendInvite(message);

      // send message to the server for all recipients
      int counter = 0;
      int sent = 0; // every successful send
      int invalidCounter = 0; // for status 402
      int fairUseLimitCounter = 0; // for status 413
      int errors = 0;
      String intentApply = null;
      // SYM and NON_SYM set intentApply to "announcement" and "invite"; ROW returns after the
      // message was already posted, so nothing is sent.
      switch (SkuManager.getInstance().getSku()) {
         case SYM:
            intentApply = "announcement";
            break;
         case NON_SYM:
            intentApply = "invite";
            break;
         case ROW:
            Preconditions.check(BuildFlags.DEBUG && false, "ROW SKU is not supported yet !!!");
            return;
      }

      for (ContactAddressNameOnnetStatus entry : owner.recipients) {
         // stop once two sends have hit the fair use limit
         if (fairUseLimitCounter > 1) {
            FileLogger.getInstance().info("Exceeded fair use limits for 2 messages => Quit sending invites!");
            break;
         }
         FileLogger.getInstance().info("Sending invite to: " + entry.getAddress());
         SendTextRequest smReq = new SendTextRequest(message.getMessageText(), entry.getAddress(), 1,
               message.getAddress(), message.getAddressType(), TextFreeService.getInstance().getState().getPingerNumber()
               , -1L, false, intentApply);
         Message requestReturnMsg = smReq.execute();
         if (MessageCodes.isErrorMessage(requestReturnMsg)) {
            FileLogger.getInstance().info(
                  "Sending invite to address " + entry.getAddress() + " FAILED. Message: " + requestReturnMsg);
            // arg2 carries the server status; each failure is counted once, in exactly one tally.
            switch (requestReturnMsg.arg2) {
               case 402:
                  invalidCounter++;
                  break;
               case 413:
                  fairUseLimitCounter++;
                  break;
               default:
                  // Some other generic error
                  errors++;
                  break;
            }
            // Any single failure marks the shared record with state 4; a later success in the loop
            // does not reset it, only the sent > 0 step below does.
            message.setMessageState((byte) 4);
         } else {
            FileLogger.getInstance()
                  .info("Sending invite to address " + entry.getAddress() + " SUCCESS");
            final SendTextRequest.SendResult result = (SendTextRequest.SendResult) requestReturnMsg.obj;
            // Every success is tallied in sent; only successes with no info messages count in
            // counter. Both tallies decide which result dialog appears.
            sent++;
            if (result.getInfoMessages().size() == 0) {
               counter++;
            }

            // log analytics event
            List<Pair<MessageRecord, Boolean>> list = Collections
                  .singletonList(new Pair<>(message, ContactAddress.onPinger(entry.getOnnetStatus())));
            AnalyticsEvents.logMessageEvents(list, false);

         }
         // Logged for both outcomes whenever the reply object is a ServerError2.
         if (requestReturnMsg.obj instanceof ServerError2) {
            ServerError2 serverError = (ServerError2) requestReturnMsg.obj;
            FileLogger.getInstance()
                  .info("Sending invite to address " + entry.getAddress() + " SYSTEM ERROR:" + serverError.getSysError() + ", msg: " + serverError.getUserMessage());
         }
      }
      // immediately terminate if the Activity is finished
      if (owner.activity.isFinishing()) {
         return;
      }
      // update message result UI
      if (owner.listener != null) {
         if (sent > 0) {
            message.setMessageState((byte) 2);
         }
         owner.postProgress(true);
         owner.updateMessageState(message);
      }

      // show a message for the result
      if (counter == owner.recipients.size()) {
         // add confirmation overlay to tell everyone that the invite was sent
         int messageResId = R.string.invite_successfully_sent;
         // Reached only when every recipient succeeded with no info messages; an empty recipient
         // list also lands here, since 0 equals 0.
         DialogHelper.showDialog(
            owner.activity.getSupportFragmentManager(),
            DialogHelper.createDialog(owner.activity.getString(messageResId), null),
            "successfully_invited"
         );
      } else if (invalidCounter == owner.recipients.size()) {
         // just update the message status.
         message.setMessageState((byte) 4);
         // Every recipient was invalid: the record goes back to state 4 and the dialog is built
         // with should_finish true, so dismissing it finishes the activity.
         owner.updateMessageState(message);
         DialogFragment dlg = InviteMessageSender.InviteResultDialog.newInstance(
               owner.activity.getString(R.string.error_mass_invite_only_invalid_addresses), true);
         DialogHelper.showDialog(
            owner.activity.getSupportFragmentManager(),
            dlg,
            null
         );
      } else if (invalidCounter > 0) {
         // just update the results dialog.
         DialogFragment dlg = InviteMessageSender.InviteResultDialog.newInstance(
               owner.activity.getString(R.string.error_mass_invite_some_valid_some_invalid_addresses), false);
         // Branches are tried in order, so a mix of invalid addresses and fair-use limits shows
         // only the invalid-address dialog.
         DialogHelper.showDialog(
            owner.activity.getSupportFragmentManager(),
            dlg,
            null
         );
      } else if (fairUseLimitCounter > 0) {
         // just update the results dialog.
         DialogFragment dlg = InviteMessageSender.InviteResultDialog
               .newInstance(owner.activity.getString(R.string.error_mass_invite_block_limit, owner.activity.getString(R.string.brand_name)),
                     false);
         DialogHelper.showDialog(
            owner.activity.getSupportFragmentManager(),
            dlg,
            null
         );
      } else if (sent > 0) {
         // just update the results dialog.
         DialogFragment dlg = InviteMessageSender.InviteResultDialog.newInstance(
               owner.activity.getString(R.string.error_mass_invite_warning_limit, owner.recipients.size(), counter,
                     owner.activity.getString(R.string.brand_name)), false);
         // Reached when some sends succeeded but not all cleanly, with no 402 or 413. Example:
         // five recipients all sent, one with info messages, gives sent 5 and counter 4, so the
         // text gets 5, 4 and the brand name.
         DialogHelper.showDialog(
            owner.activity.getSupportFragmentManager(),
            dlg,
            null
         );
      } else {
         FileLogger.getInstance().info("Generic error!! Bad stuff happened");
         // Only generic errors remain here: nothing was sent and no 402 or 413 came back, so no
         // dialog is shown and the main activity opens.
         Assertions.check(BuildFlags.DEBUG && errors > 0, "landed here with no generic errors???");
         InviteMessageSender.showMainActivity(owner.activity);
      }
   }
}
