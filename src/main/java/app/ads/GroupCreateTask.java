/*
 * Sends a group message on a bus pool thread, creating the group first when no group phone number
 * is set. For a new group it shows a progress dialog, asks the server for a group number, stores
 * that address locally, reads back its contact id and adds the chosen members. Any failure removes
 * the dialog and ends the task. Otherwise both paths clear the thread draft, publish the message
 * to the sender's listener, save it and start the send service. It reads and fills the shared
 * GroupMessageSender fields, so setRecipient and setContent must run before send queues it.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.sideline.R;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.util.Collections;

class GroupCreateTask implements Runnable {
   final GroupMessageSender sender;

   GroupCreateTask(GroupMessageSender sender) {
      this.sender = sender;
   }

   @Override
   public void run() {
      // Posts what code 1 through the dispatch handler, which the sender turns into
      // listener.onProgress(false) on the handler's thread.
      sender.postProgress(false);

      // An empty or null number means setRecipient got a member list; for an existing group the
      // Pair set both number and id, so the creation block is skipped.
      boolean isNewGroup = TextUtils.isEmpty(sender.groupPhoneNumber);

      if (isNewGroup) {
         DialogHelper.showDialog(
            sender.activity.getSupportFragmentManager(),
            DialogHelper.createProgressDialog(sender.activity, R.string.sending),
            "sending_dialog"
         );
      }

      if (isNewGroup) {
         FlagshipGroupCreateRequest createRequest = new FlagshipGroupCreateRequest();
         createRequest.setListener(RequestService2.getInstance());
         createRequest.setAlertOnNetworkError(false);
         Message returnMessage = createRequest.execute();
         if (MessageCodes.isErrorMessage(returnMessage)) {
            DialogHelper.removeDialog(
               sender.activity.getSupportFragmentManager(),
               "sending_dialog"
            );
            // Retryable errors go to RequestService2 as code 1051. Code -6 shows an error dialog.
            // Any other error ends the task without a dialog.
            if (MessageCodes.isNetworkError(returnMessage)) {
               Message msg = Message.obtain();
               msg.what = 1051;
               msg.obj = returnMessage;
               RequestService2.getInstance().sendMessage(msg);
            } else if (returnMessage.arg1 == -6) {
               sender.handleErrorMessage(returnMessage, sender.activity);
            }
            return;
         }
         FlagshipGroupCreateRequest.GroupPhoneResult result = (FlagshipGroupCreateRequest.GroupPhoneResult) returnMessage
               .obj;
         // Group created successfully
         sender.groupPhoneNumber = result.getPhoneNumber();
         // Add the new group's address to the address book
         // pair: (phone, type)
         ContactDatabase.insertAddressPair(Pair.create(sender.groupPhoneNumber, (byte) 1));
         // The id is read back after the insert, so it is the local contact id of the just-stored
         // address, used by the add-members request and the saved message.
         sender.groupId = ContactDatabase.getContactIdByAddress(sender.groupPhoneNumber);

         AddGroupMembersRequest addMembersRequest = new AddGroupMembersRequest(sender.groupId,
               sender.groupPhoneNumber,
               sender.groupMembers);
         addMembersRequest.setListener(RequestService2.getInstance());
         Message addMembersReturnMessage = addMembersRequest.execute();
         AddGroupMembersRequest.AddMembersResult addMembersResult = (AddGroupMembersRequest.AddMembersResult) addMembersReturnMessage
               .obj;
         // An empty getAddressesNotRemoved list counts as a failure too, with the same dialog
         // removal and error handling as an error reply.
         if (MessageCodes.isErrorMessage(addMembersReturnMessage) || addMembersResult.getAddressesNotRemoved().size() == 0) {
            DialogHelper.removeDialog(
               sender.activity.getSupportFragmentManager(),
               "sending_dialog"
            );
            sender.handleErrorMessage(addMembersReturnMessage, sender.activity);
            return;
         }
         sender.handleErrorMessage(addMembersReturnMessage, sender.activity);
         // Example: three addresses in the list log a Members value of "4", the extra one being
         // the session's user.
         FlurryManager.getInstance().addEventParam("Group Created",
               "Members",
               String.valueOf(addMembersResult.getAddressesNotRemoved().size() + 1), true);//Members count +1 (user of this session)
      }

      if (sender.threadId > 0) {
         // Removing any draft existing in the thread
         ContactDatabase.updateThreadText(sender.threadId, null, null);
      }

      // The record uses the group id and number filled in above for a new group, or those from
      // setRecipient for an existing one.
      final MessageRecord message = new MessageRecord(sender.groupId, sender.groupPhoneNumber, (byte) 1,
            null, (byte) 2, sender.messageText, (byte) 1,
            sender.sendTime + 1, 0L, false, (byte) 1, (byte) 1, (byte) 5);
      sender.publishMessage(message);

      // save the message to the DB
      ContactDatabase.saveConversationItems(Collections.singletonList(message), false);
      PingerCommunicationsService.startSendCommunications(sender.activity);
      // This removal also runs for an existing group, where no dialog was shown under this tag.
      DialogHelper.removeDialog(
         sender.activity.getSupportFragmentManager(),
         "sending_dialog"
      );
   }
}
