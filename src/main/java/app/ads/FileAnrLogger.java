/*
 * Adds a timestamped file copy to ANR logging: each message still goes to the base logger, then is
 * appended to a per-day file when external storage is mounted. The directory path joins the
 * external storage root, the data directory path and the application's base URL, and is created on
 * first write if missing. Static fields remember the last calendar day, so the date part of the
 * file name is rebuilt only when the day changes. I/O exceptions are printed, not rethrown.
 */
package app.ads;

import android.os.Environment;

import com.galvidex.common.app.PingerApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileAnrLogger extends BaseAnrLogger {
    private static final String externalRoot = Environment.getExternalStorageDirectory().getPath();
    private static final String logDir = Environment.getDataDirectory() + "/" +  PingerApplication.getInstance().getBaseUrl();
    private static String currentFileName;
    private static String lastDate;
    private static int lastYear;
    private static int lastMonth;
    private static int lastDay;

    @Override
    protected void logMessage(String message) {
        super.logMessage(message);
        logTimestamped(message);
    }

    public static void logTimestamped(String message) {
        if (isStorageMounted()) {
            String address;
            // Each entry starts with a newline, so consecutive appends stay on separate lines.
            address = "\n" + DateFormatUtils.formatTimeAndDate(System.currentTimeMillis()) + " | " + message;
            writeToFile(address);
        }
    }

    private static void writeToFile(String address) {
        Calendar calendar = Calendar.getInstance();
        FileOutputStream fOut = null;
        try {
            File myDir;
            // logDir already begins with the data directory path, so that path becomes nested
            // folders under the external storage root.
            myDir = new File(externalRoot + logDir);
            if (!myDir.exists()) {
                myDir.mkdirs();
            }

            String fname = buildFileName(calendar);
            File file;
            file = new File(myDir, fname);
            // Append mode keeps earlier entries from the same day in the file.
            fOut = new FileOutputStream(file, true);

            fOut.write(address.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String buildFileName(Calendar calendar) {
        // The fields start at 0 and Calendar.DATE is never 0, so the first call always builds
        // lastDate before it is used.
        if( (lastDay != calendar.get(Calendar.DATE)) ||
              (lastMonth != calendar.get(Calendar.MONTH)) ||
              (lastYear != calendar.get(Calendar.YEAR))  ) {
            lastYear = calendar.get(Calendar.YEAR);
            lastMonth = calendar.get(Calendar.MONTH);
            lastDay = calendar.get(Calendar.DATE);
            // Calendar.MONTH counts from 0, hence the +1. Parts are not zero-padded, so month
            // index 2 and day 7 give year_3_7.
            lastDate = lastYear + "_" + (lastMonth+1) + "_" + lastDay;
        }

        currentFileName = lastDate + "_PingerANR.log";
        return currentFileName;
    }

}
