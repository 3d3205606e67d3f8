/*
 * Copies an image into the device pictures directory on a background thread and reports the result
 * to the user. saveImage resolves the source: a file URI is used directly and keeps its own name,
 * and anything else is looked up in the image cache and saved under fileName. The Boolean result
 * goes through onPostExecute to showResult. showResult shows a toast on success or a message
 * dialog otherwise, and does nothing if the activity is finishing.
 */
package app.ads;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

@SuppressWarnings({"rawtypes", "unchecked"})
final class SaveImageTask extends AsyncTask {
    final String path;
    final String fileName;
    final FragmentActivity activity;

    SaveImageTask(final String path, final String fileName, final FragmentActivity activity) {
        this.path = path;
        this.fileName = fileName;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveImage((Void[]) params);
    }

    @Override
    protected void onPostExecute(final Object result) {
        showResult((Boolean)result);
    }

    protected Boolean saveImage(final Void... ignored) {
        boolean result = false;

        // Without mounted external storage nothing is attempted and the result stays false, which
        // showResult reports with the no-SD-card dialog.
        if (AppUtils.isExternalStorageMounted()) {
            try {
                String sourcePath = null;
                String name = null;

                Uri uri = Uri.parse(path);

                if (uri.toString().startsWith("file")) {
                    // local file: use its path and keep its file name
                    String filePath = uri.toString().replace("file://", "");
                    filePath = Uri.decode(filePath); // unescape the path
                    sourcePath = filePath;
                    name = new File(sourcePath).getName();
                } else {
                    // otherwise look up the cached copy
                    sourcePath = AppCaches.getInstance().getImageCache().getCachedFile(path);
                    name = fileName;
                }
                
                final File outputDir = new File(PhoneUtils.getPicturesDirectory());
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }

                File destinationFile = new File(PhoneUtils.getPicturesDirectory(), name);
                // An existing file with the same name is kept, not overwritten, and a null or
                // empty source path skips the copy. In both cases the result still becomes true
                // below.
                if (!destinationFile.exists() && !TextUtils.isEmpty(sourcePath)) {
                    IoUtils.copyFile(new File(sourcePath), destinationFile);

                    // let the media scanner index the saved file
                    MediaScannerConnection.scanFile(PingerApplication.getInstance().getApplicationContext(), new String[] {
                        destinationFile.getAbsolutePath()
                    }, null, null);
                }

                // This is reached whether the copy ran or was skipped. Only an IOException from
                // the copy leaves the result false.
                result = true;
            } catch (IOException e) {
                FileLogger.getInstance().logException(Level.SEVERE, e);
            }
        }

        return result;
    }

    protected void showResult(final Boolean result) {
        // The result is dropped when the activity is finishing, so no toast or dialog is attached
        // to it.
        if (!activity.isFinishing()) {
            if (result) {
                Toast.makeText(activity, activity.getString(R.string.picture_saved, activity.getString(R.string.brand_name)), 
                        Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown with a null tag, through DialogHelper.showDialog.
                DialogHelper.showDialog(activity.getSupportFragmentManager(),
                        DialogHelper.createDialog(activity.getString(R.string.no_sdcard_found), null), null);
            }
        }
    }
}
