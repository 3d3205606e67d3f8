package app.ads;

import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.ads.MessageBus.DispatchHandler;

import com.galvidex.sideline.R;

import java.util.logging.Level;

/**
 * Base class for the senders. Worker tasks post codes through the handler, and onMessage forwards
 * them to the SenderCallback.
 */
public abstract class MessageSender implements MessageListener {

   protected DispatchHandler handler;
   protected String messageText;
   protected String picturePath;
   protected long sendTime;
   protected long threadId;
   protected SenderCallback listener;

   public MessageSender() {
      // The handler is taken when the sender is built and is kept for the sender's lifetime.
      handler = MessageBus.getDispatchHandler();
   }

   /**
    * Sends the message based on the information set in the instance
    */
   public abstract void send();

   /**
    * Sets the recipient(s) of the message. If the type of sender was created with a type that
    * specifies specific order of the param then the argument object included here has to be in accordance
    * with the type of sender (e.g.: Long contact address id for NormalMessageSender)
    */
   public abstract void setRecipient(Object recipient);

   public void setContent(String messageText, String imagePath, long threadId, long sendTime) {
      // && binds tighter than ||, so a non-empty imagePath passes this check no matter what.
      Preconditions.check(
         BuildFlags.DEBUG && !TextUtils.isEmpty(messageText) || !TextUtils.isEmpty(imagePath),
         "Message and picture is empty or null"
      );
      this.threadId = threadId;
      this.messageText = messageText;
      this.picturePath = imagePath;
      this.sendTime = sendTime;
   }

   // Message codes: 0 = message ready, 1 = progress started, 2 = progress ended,
   // 3 = invite message ready, 4 = message state changed
   protected void registerHandlers() {
      // Every sender registers for the same shared codes, so each one receives every sender's
      // messages and forwards them to its own listener.
      MessageBus.getInstance().addListener(1, this);
      MessageBus.getInstance().addListener(0, this);
      MessageBus.getInstance().addListener(2, this);
      MessageBus.getInstance().addListener(3, this);
      // Message sender result notification callback
      MessageBus.getInstance().addListener(4, this);
   }

   public void setListener(SenderCallback listenerCallback) {
      listener = listenerCallback;
   }

   @Override
   public void onMessage(Message msg) {
      // The obj is null for progress messages (codes 1 and 2), and the cast allows that.
      MessageRecord message = (MessageRecord) msg.obj;
      switch (msg.what) {
         // The order is onProgress(true), then onSendStarted, then onMessageReady. Code 3 uses a
         // different order.
         case 0: {
            // showing the message in the view asap
            if (listener != null) {
               listener.onProgress(true);

               if (message != null) {
                  listener.onSendStarted();
                  listener.onMessageReady(message);
                  FileLogger.getInstance().log(Level.INFO, "Publish message sent");
               }
            }
            break;
         }
         case 1: {
            notifyProgress(false);
            break;
         }
         case 2: {
            notifyProgress(true);
            break;
         }
         case 3: {
            // invite message ready
            if (listener != null && message != null) {
               listener.onMessageReady(message);
               listener.onProgress(false);
               listener.onSendStarted();
               FileLogger.getInstance().log(Level.INFO, "Publish invite message sent");
            }
            break;
         }
         // The last case, so falling off its end is harmless.
         case 4: {
            if (listener != null && message != null) {
               listener.onStateChanged(message.getMessageState());
            }
         }
      }
   }

   public void notifyProgress(boolean end) {
      if (listener != null) {
         listener.onProgress(end);
      }
   }

   public void publishMessage(MessageRecord message) {
      Message msg = Message.obtain();
      msg.what = 0;
      msg.obj = message;
      handler.sendMessage(msg);
   }

   /**
    * false posts code 1 and true posts code 2. Both reach listener.onProgress with the same
    * boolean.
    */
   public void postProgress(boolean end) {
      // Send a message that will be displayed as a progress
      Message progressMsg = Message.obtain();
      progressMsg.what = end ? 2 : 1;
      handler.sendMessage(progressMsg);
   }

   /**
    * Only return codes 2158 and 2162 show anything. Other codes are ignored.
    */
   public void handleErrorMessage(Message returnMessage, FragmentActivity activity) {
      switch (returnMessage.what) {
         case 2158:
            DialogHelper.showDialog(
               activity.getSupportFragmentManager(),
               DialogHelper.createDialog(activity.getString(R.string.group_create_error), null),
               "group_create_error_dialog"
            );
            break;

         case 2162:
            PhoneUtils.showErrorFor(activity, returnMessage);
            break;
      }
   }

   public void sendInvite(MessageRecord message) {
      Message msg = Message.obtain();
      msg.what = 3;
      msg.obj = message;
      handler.sendMessage(msg);
   }

   public void updateMessageState(MessageRecord message) {
      Message msg = Message.obtain();
      msg.what = 4;
      msg.obj = message;
      handler.sendMessage(msg);
   }

   public interface SenderCallback {

      void onMessageReady(MessageRecord message);

      void onProgress(boolean b);

      void onSendStarted();

      void onStateChanged(int messageState);
   }
}
