/*
 * Ringtone loader for the options screen: once a tone and its path are loaded, it saves the path
 * as the profile's text tone and updates the shown tone.
 */
package app.ads;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.galvidex.sideline.activities.Options;

public class OptionsTextToneLoadTask extends Options.RingtoneLoader {
    final Options options;
    final TFProfile callback;

    public OptionsTextToneLoadTask(Options options, Context context, Uri uri, int type, TFProfile callback) {
        // options.super runs the inner RingtoneLoader constructor with options as its enclosing
        // instance.
        options.super(context, uri, type);
        this.options = options;
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object result) {
        applyRingtone((Pair<NotificationTone, String>) result);
    }

    protected void applyRingtone(Pair<NotificationTone, String> result) {
        // An unchanged path does nothing; equals is called on result.second.
        if (!result.second.equals(callback.getTextTonePath())) {
            callback.setTextTonePath(result.second);
            updateRingtone(result.first);
        }
    }
}
