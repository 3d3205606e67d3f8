/*
 * Receives the media scanner's result for one file. It stores the resulting URI as the
 * notification tone or the ringtone, according to the media type given at construction, then
 * releases the semaphore. Any other media type only releases it, so a thread blocked in acquire
 * resumes only after any URI has been stored.
 */
package app.ads;

import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.concurrent.Semaphore;

final class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    final int mediaType;
    final Semaphore semaphore;
    
    ScanCompletionListener(final int mediaType, final Semaphore semaphore) {
        this.mediaType = mediaType;
        this.semaphore = semaphore;
    }
    
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        if (mediaType == RingtoneManager.TYPE_NOTIFICATION) {
            AccountManagerHolder.getInstance4().setTexttoneUri(uri);
        } else if (mediaType == RingtoneManager.TYPE_RINGTONE) {
            AccountManagerHolder.getInstance4().setRingtoneUri(uri);
        }
        
        semaphore.release();
    }
}
