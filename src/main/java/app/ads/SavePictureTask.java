/*
 * Background task that copies a picture into a folder named after the brand_name string on
 * external storage, then shows a toast with the outcome. doInBackground runs saveInBackground off
 * the main thread and onPostExecute hands its string to showResult. A file already present at the
 * destination is not copied again but still reports success; an IOException is logged and returns
 * null, so no toast appears.
 */
package app.ads;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.R;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

public class SavePictureTask extends AsyncTask {

    private String filePath;
    private Context context;

    @Override
    protected Object doInBackground(Object[] params) {
        return saveInBackground();
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    public SavePictureTask(String path, Context context) {
        this.filePath = path;
        this.context = context;
    }

    public String getSavePath(String fileName) {
        // The folder is created with mkdir if missing, which makes only that one level.
        File target = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + context.getString(R.string.brand_name));
        if (!target.exists()) {
            target.mkdir();
        }
        return target.getPath() + File.separator + fileName;
    }

    protected String saveInBackground(String... params) {
        if (AppUtils.isExternalStorageMounted()) {
            try {
                File source = new File(filePath);
                File dest = new File(getSavePath(FileNames.getFileName(filePath)));

                if (!dest.exists()) {
                    IoUtils.copyFile(source, dest);
                    // The media scan makes the new copy visible to apps that read the media store.
                    MediaScannerConnection.scanFile(PingerApplication.getInstance().getApplicationContext(), new String[] { dest.getAbsolutePath() }, null, null);
                }
                return context.getString(R.string.picture_saved, context.getString(R.string.brand_name)).toString();
            } catch (IOException e) {
                FileLogger.getInstance().logException(Level.SEVERE, e);
                return null;
            }
        } else {
            // Without mounted storage the user is told so and no copy is attempted.
            return context.getString(R.string.no_sdcard_found);
        }
    }

    protected void showResult(String result) {
        super.onPostExecute(result);
        if (!TextUtils.isEmpty(result)) {
            Toast toast = Toast.makeText(context, result, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
