/*
 * Checkbox listener that saves the new checked state through AdPreferences.setLogClassAndMethod.
 */
package app.ads;

import android.widget.CompoundButton;

import com.galvidex.sideline.activities.Logs;

public class LogsToggleListener implements CompoundButton.OnCheckedChangeListener {
    final Logs logs;

    public LogsToggleListener(Logs logs) {
        this.logs = logs;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        AdPreferences.getInstance().setLogClassAndMethod(b);
    }
}
