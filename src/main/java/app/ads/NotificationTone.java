/*
 * Notification or ring tone chosen by an id and a RingtoneManager type. The constructor resolves
 * the id to a Uri and loads the matching Ringtone once. getTitle reads and caches that ringtone's
 * title. resolveUri maps the two special ids, and any tone the system does not list, to a Uri.
 * Loading and title lookups use PingerApplication.getInstance as their Context.
 */
package app.ads;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;

/**
 * Wraps a tone id and type and resolves the matching system ringtone
 */
public class NotificationTone {

    public static enum ToneKind {
        TEXTONE,
        RINGTONE,
        UNKNOWN
    }

    private String title;

    private String toneId;

    private Ringtone ringtone;

    private int toneType;

    public NotificationTone(String toneId, int toneType) {
        this.toneId = toneId;
        this.toneType = toneType;
        loadRingtone();
    }

    public String getTitle() {
        if(title == null) {
            // Cached after the first call; a silent tone, which has a null ringtone, is titled
            // "Silent".
            title = ringtone != null ? ringtone.getTitle(PingerApplication.getInstance()) : "Silent";
        }
        return title;
    }

    public String getToneId() {
        return toneId;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    public int getToneType() {
        return this.toneType;
    }

    public ToneKind getToneKind() {
        // TYPE_RINGTONE maps to RINGTONE and TYPE_NOTIFICATION to TEXTONE; any other type, such as
        // alarm or all, gives UNKNOWN.
        switch(this.toneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return ToneKind.RINGTONE;
            case RingtoneManager.TYPE_NOTIFICATION:
                return ToneKind.TEXTONE;
            default:
                return ToneKind.UNKNOWN;
        }
    }

    private void loadRingtone() {
        // "silent_tone" gives no ringtone at all. toneId must not be null, or equals throws
        // NullPointerException.
        if(toneId.equals("silent_tone")) {
            ringtone = null;
        }
        else {
            ringtone = RingtoneManager.getRingtone(PingerApplication.getInstance(), getUri());
        }
        // Clears the cached title so that the next getTitle reads it from the ringtone just
        // loaded.
        title = null;
    }

    public Uri getUri() {
        return resolveUri(toneId, toneType);
      }

    public static Uri resolveUri(String toneId, int toneType) {
        Uri uri = null;
        // "default_tone" gives the system default Uri for the given type.
        if(toneId.equals("default_tone")) {
            uri = RingtoneManager.getDefaultUri(toneType);
        }
        else {
            RingtoneManager manager = new RingtoneManager(PingerApplication.getInstance());
            manager.setType(toneType);
            // For "silent_tone" the Uri stays null. Otherwise the id is parsed as a Uri; if the
            // manager for this type does not list it (position -1), the default Uri is used
            // instead. For example, an id naming a tone no longer on the device falls back to the
            // default.
            if(!TextUtils.equals(toneId, "silent_tone")) {
                uri = Uri.parse(toneId);
                if((uri == null) || (manager.getRingtonePosition(uri) == -1)) {
                    uri = RingtoneManager.getDefaultUri(toneType);
                }
            }
        }
        return uri;
    }
}
