/*
 * Returns the shared sender instance for a sender type, each rebound to the given activity; an
 * unhandled type fails the debug assertion and yields null.
 */
package app.ads;

import android.support.v4.app.FragmentActivity;

public class MessageSenderFactory {

   public static MessageSender create(SenderType senderType, FragmentActivity activity) {
      switch (senderType) {
         case NORMAL:
            return NormalMessageSender.getInstance(activity);
         case INVITE:
            return InviteMessageSender.getInstance(activity);
         case GROUP:
            return GroupMessageSender.getInstance(activity);
         default:
            Assertions.check(BuildFlags.DEBUG && false, "Unhandled message sender type: " + senderType);
            return null;
      }
   }

   public enum SenderType {
      NORMAL, INVITE, GROUP;
   }
}
