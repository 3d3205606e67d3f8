/*
 * Formats a time in seconds as minutes and zero-padded seconds, followed by an optional label.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * TextView used for time elapsed/remaining
 */
class TimeTextView extends TextView {

	TimeTextView(Context context) {
		super(context);
	}

	void setTimeAndLabel(int completedMs, int time, String label) {
		// For time = 125 and label "left" the text is "2:05  left". An empty or null label adds
		// nothing.
		int minutes = time/60;
		StringBuilder timeStr = new StringBuilder();
		timeStr.append(minutes).append(':');
		int seconds = time%60;
		
		if(seconds < 10) {
			timeStr.append('0');
		}
		timeStr.append(seconds);
		
		if(!TextUtils.isEmpty(label)) {
			timeStr.append("  ").append(label);
		}
		
		setText(timeStr.toString());
	}
}
