/*
 * Sends a one-to-one message to a single contact address id: send queues a SendTextTask on the bus
 * pool and records the text with KeywordManager. The nested NativeImportDialog offers importing
 * native communications and runs a NativeImportTask when confirmed.
 */
package app.ads;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class NormalMessageSender extends MessageSender {
   private static NormalMessageSender instance;

   long contactAddressId;
   FragmentActivity activity;

   /**
    * Private, so getInstance is the only way in; construction registers the instance for bus codes
    * 0 to 4.
    */
   private NormalMessageSender() {
      super();
      registerHandlers();
   }

   public static NormalMessageSender getInstance(FragmentActivity activity) {
      if (instance == null) {
         instance = new NormalMessageSender();
      }

      Preconditions.check(BuildFlags.DEBUG && activity != null, "Invalid activity");
      instance.activity = activity;

      return instance;
   }

   @Override
   public void setRecipient(Object recipient) {
      Preconditions.check(BuildFlags.DEBUG && recipient instanceof Long, "recipient should be a long");
      // The Long unboxes into a positive contact address id that SendTextTask later looks up.
      contactAddressId = (Long) recipient;
      Preconditions.check(BuildFlags.DEBUG && contactAddressId > 0, "contactAddressId is invalid: " + contactAddressId);
   }

   @Override
   public void send() {
      SendTextTask task = new SendTextTask(this);
      // KeywordManager gets the text on the calling thread, possibly before the queued task has
      // sent anything.
      MessageBus.getInstance().execute(task);

      // Adding message content to KeywordManager
      KeywordManager.getInstance().addMessage(messageText);
   }

   protected String toFileUri(String path) {
      if (TextUtils.isEmpty(path)) {
         return null;
      }

      if (path.startsWith("file")) {
         return path;
      } else {
         return "file://" + path;
      }
   }

   public static class NativeImportDialog extends DialogHelper.MessageDialog {

      public static NativeImportDialog newInstance(CharSequence positiveButtonText, CharSequence negativeButtonText) {
         Bundle args = new Bundle();
         args.putCharSequence("positiveButtonText", positiveButtonText);
         args.putCharSequence("negativeButtonText", negativeButtonText);

         NativeImportDialog dialog = new NativeImportDialog();
         dialog.setArguments(args);

         return dialog;
      }

      @Override
      public void onClick(DialogInterface dialog, int which) {
         super.onClick(dialog, which);
         switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
               final FragmentActivity activity = getActivity();
               // This dialog's tag matches the one NativeImportTask removes in onPostExecute, so
               // the two must stay in sync.
               DialogHelper.showDialog(
                  activity.getSupportFragmentManager(),
                  DialogHelper.createLoadingDialog(activity, false),
                  "import_native_inprogress"
               );
               new NativeImportTask(this, activity).execute(new Void[0]);
               break;
            default:
               break;
         }
      }
   }
}
