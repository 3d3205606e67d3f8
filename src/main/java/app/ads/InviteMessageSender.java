/*
 * Sends an invite text to a list of contacts. send builds one message record for the current user
 * and queues an InviteTask on the bus pool, which posts it, sends it to each recipient and ends
 * with a result dialog or a return to the main screen. InviteResultDialog carries whether
 * dismissing it finishes the activity or opens the main activity.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.beans.ContactAddressNameOnnetStatus;

import java.util.List;

public class InviteMessageSender extends MessageSender {

   private static InviteMessageSender instance;
   List<ContactAddressNameOnnetStatus> recipients;
   TFActivity activity;

   public InviteMessageSender() {
      registerHandlers();
   }

   /**
    * The single instance is rebound to each caller's activity, which must be a TFActivity or the
    * cast throws.
    */
   public static InviteMessageSender getInstance(FragmentActivity activity) {
      if (instance == null) {
         instance = new InviteMessageSender();
      }

      Preconditions.check(BuildFlags.DEBUG && activity != null, "Invalid input");
      instance.activity = (TFActivity) activity;

      return instance;
   }

   @Override
   public void setRecipient(Object recipient) {
      Preconditions.check(BuildFlags.DEBUG && recipient instanceof List, "recipient should be a list of ContactEntry");
      recipients = (List<ContactAddressNameOnnetStatus>) recipient;
      Preconditions.check(BuildFlags.DEBUG && recipients != null, "Contact list is null");
   }

   @Override
   public void send() {
      final String myId = TextFreeService.getInstance().getState().getUserId();
      // sendTime + 1 is the message time; the same record is sent to all recipients and its state
      // is changed by the task.
      final MessageRecord message = new MessageRecord(myId, (byte) 1, (byte) 1,
            (byte) 2, messageText, sendTime + 1, null, (byte) 1);
      InviteTask inviteTask = new InviteTask(this, message);
      MessageBus.getInstance().execute(inviteTask);
   }

   static void showMainActivity(TFActivity activity) {
      Intent intent = activity.getLastUsedMainActivity();
      intent.putExtra("extra_slide", true);
      activity.startActivity(intent);
   }

   public static class InviteResultDialog extends DialogHelper.MessageDialog {

      public static DialogFragment newInstance(String message, boolean shouldExit) {
         Bundle args = new Bundle();
         args.putCharSequence("positiveButtonText", TFApplication.getAppContext().getString(R.string.button_ok));
         args.putCharSequence("message", message);
         args.putBoolean("should_finish", shouldExit);
         InviteResultDialog dialog = new InviteResultDialog();
         dialog.setArguments(args);
         return dialog;
      }

      @Override
      public void onDismiss(DialogInterface dialog) {
         super.onDismiss(dialog);
         // should_finish comes from newInstance: true finishes the hosting activity, false opens
         // the main activity through showMainActivity.
         boolean shouldExit = getArguments().getBoolean("should_finish");
         if (shouldExit) {
            getActivity().finish();
         } else {
            showMainActivity((TFActivity) getActivity());
         }
      }
   }

}
