/*
 * Opens the system ringtone picker from the options screen with the current tone preselected. The
 * existing tone's Uri is resolved from its title and type in the background; then, on the UI
 * thread, the picker intent is built from the type, title and that Uri, with the default entry
 * hidden, and started for a result.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvidex.sideline.activities.Options;

public class OptionsRingtoneTask extends AsyncTask<Void, Void, Uri> {
    final Options options;
    final String ringtoneTitle;
    final int ringtoneType;
    final String title;

    public OptionsRingtoneTask(Options options, String ringtoneTitle, int type, String title) {
        this.options = options;
        this.ringtoneTitle = ringtoneTitle;
        this.ringtoneType = type;
        this.title = title;
    }

    @Override
    protected Uri doInBackground(Void... params) {
        return loadRingtone(params);
    }

    @Override
    protected void onPostExecute(Uri result) {
        launchRingtonePicker(result);
    }

    protected Uri loadRingtone(Void[] params) {
        return NotificationTone.resolveUri(ringtoneTitle, ringtoneType);
    }

    protected void launchRingtonePicker(Uri data) {
        Intent ringtoneIntent = new Intent("android.intent.action.RINGTONE_PICKER");

        ringtoneIntent.putExtra("android.intent.extra.ringtone.TYPE", ringtoneType);
        ringtoneIntent.putExtra("android.intent.extra.ringtone.TITLE", title);
        ringtoneIntent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", false);
        // The Uri resolved in the background becomes the picker's current selection.
        ringtoneIntent.putExtra("android.intent.extra.ringtone.EXISTING_URI", data);

        // RingtoneManager type 1 (TYPE_RINGTONE) gives request code 1024 and any other type 1023,
        // so the result can be told apart: type 2 gives 1023.
        int requestCode = ringtoneType == 1 ? 1024 : 1023;
        options.startActivityForResult(ringtoneIntent, requestCode);
    }
}
