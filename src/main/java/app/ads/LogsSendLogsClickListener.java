/*
 * Dialog click handler that opens the ViewLogs screen for the current log file.
 */
package app.ads;

import android.content.DialogInterface;
import android.content.Intent;

import com.galvidex.sideline.activities.Logs;
import com.galvidex.sideline.activities.ViewLogs;

public class LogsSendLogsClickListener implements DialogInterface.OnClickListener {
    final Logs logs;

    public LogsSendLogsClickListener(Logs logs) {
        this.logs = logs;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // An explicit intent aimed at the ViewLogs class within this app, so no chooser is shown;
        // which is ignored, so any button it is attached to opens it.
        Intent sendLogsIntent = new Intent(logs, ViewLogs.class);
        // The path travels under the log_file_path extra; ViewLogs reads that exact key.
        sendLogsIntent.putExtra("log_file_path", Logs.getLogFilePath(logs));
        logs.startActivity(sendLogsIntent);
    }
}
