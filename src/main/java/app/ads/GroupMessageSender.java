/*
 * Holds the recipient of a group message, either an existing group or a list of members for a
 * group still to be created, and hands sending to a GroupCreateTask on the bus thread pool. The
 * fields stay package-visible because that task reads and fills them in.
 */
package app.ads;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.sideline.beans.ContactAddressAndName;

import java.util.List;

public class GroupMessageSender extends MessageSender {
   private static GroupMessageSender instance;

   String groupPhoneNumber; // may be null
   long groupId;
   List<ContactAddressAndName> groupMembers; // mutually exclusive with groupPhoneNumber and groupId
   FragmentActivity activity;

   public GroupMessageSender() {
      super();
      registerHandlers();
   }

   /**
    * One shared instance; each call rebinds it to the given activity, so the last caller's
    * activity is the one that gets dialogs.
    */
   public static GroupMessageSender getInstance(FragmentActivity activity) {
      if (instance == null) {
         instance = new GroupMessageSender();
      }
      Preconditions.check(BuildFlags.DEBUG && activity != null, "Invalid activity");
      instance.activity = activity;
      return instance;
   }

   @Override
   public void setRecipient(Object recipient) {
      if (recipient instanceof Pair) {
         // Send message to existing group
         Pair<String, Long> p = (Pair<String, Long>) recipient;
         groupPhoneNumber = p.first;
         groupId = p.second;
         groupMembers = null; // mutually exclusive
         Preconditions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(groupPhoneNumber), "groupPhoneNumber is empty or null");
         Preconditions.check(BuildFlags.DEBUG && groupId > 0, "groupId is invalid: " + groupId);
      } else if (recipient instanceof List<?>) {
         // Creating a group and sending a message to it
         groupPhoneNumber = null; // mutually exclusive
         // -1 marks that no group exists yet; GroupCreateTask replaces it with the contact id
         // after creating the group.
         groupId = -1;
         groupMembers = (List<ContactAddressAndName>) recipient;
         Preconditions.check(BuildFlags.DEBUG && groupMembers != null && groupMembers.size() > 0, "groupMembers is empty or null");
      } else {
         Preconditions.check(BuildFlags.DEBUG && false, "recipient is invalid");
      }
   }

   @Override
   public void send() {
      // A new task is made per send, but it reads the sender's fields when it runs, so changing
      // them before it starts changes what is sent.
      GroupCreateTask task = new GroupCreateTask(this);
      MessageBus.getInstance().execute(task);
   }
}
