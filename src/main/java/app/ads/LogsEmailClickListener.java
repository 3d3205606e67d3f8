package app.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Logs;

import java.io.IOException;
import java.util.logging.Level;

public class LogsEmailClickListener implements DialogInterface.OnClickListener {
    final Logs logs;

    public LogsEmailClickListener(Logs logs) {
        this.logs = logs;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Shown before the intent is built; the success path does not dismiss it here.
        Logs.getSendingDialog(logs).show();
        try {
            Intent sendLogsIntent = new Intent("android.intent.action.SEND");
            sendLogsIntent.setType("text/plain");
            sendLogsIntent.putExtra("android.intent.extra.SUBJECT", logs.getString(R.string.logs_send_subject));
            sendLogsIntent.putExtra("android.intent.extra.TEXT", logs.getString(R.string.logs_send_text));
            // This is the only step in the try block that can throw the checked IOException caught
            // below.
            sendLogsIntent.putExtra("android.intent.extra.STREAM", Uri.parse("file://" + PhoneUtils.toFile(Logs.getLogFilePath(logs)).getAbsolutePath()));

            Intent chooserIntent = Intent.createChooser(sendLogsIntent, logs.getString(R.string.title_send_email));

            // 1010 marks this request when the result comes back to the activity's
            // onActivityResult.
            logs.startActivityForResult(chooserIntent, 1010);
        } catch (IOException e) {
            // On IOException the error is logged, the sending dialog is closed and no intent is started.
            FileLogger.getInstance().logException(Level.SEVERE, e);
            Logs.getSendingDialog(logs).dismiss();
        }
    }
}
