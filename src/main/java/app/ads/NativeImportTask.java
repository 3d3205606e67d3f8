/*
 * Removes the loading dialog tagged import_native_inprogress, which NativeImportDialog shows
 * before starting this task, once the task's onPostExecute runs.
 */
package app.ads;

import android.support.v4.app.FragmentActivity;

class NativeImportTask extends ToggleSyncTask {
   final FragmentActivity activity;
   final NormalMessageSender.NativeImportDialog dialog;

   NativeImportTask(NormalMessageSender.NativeImportDialog dialog, FragmentActivity activity) {
      this.dialog = dialog;
      this.activity = activity;
   }

   @Override
   protected void onPostExecute(Object result) {
      dismissProgressDialog((Void) result);
   }

   protected void dismissProgressDialog(Void result) {
      DialogHelper.removeDialog(
         activity.getSupportFragmentManager(),
         "import_native_inprogress"
      );
   }
}
