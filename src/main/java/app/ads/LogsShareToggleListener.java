/*
 * Checkbox listener that sets logging for one log area, fixed at construction, to the new checked
 * state in the ad preferences.
 */
package app.ads;

import android.widget.CompoundButton;

import com.galvidex.sideline.activities.Logs;

public class LogsShareToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Logs logs;
    final AppLogger.LogArea callback;

    public LogsShareToggleListener(Logs logs, AppLogger.LogArea callback) {
        this.logs = logs;
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        AdPreferences.getInstance().setLogArea(callback, b);
    }
}
