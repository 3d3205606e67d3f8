package ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import app.ads.AdPreferences;

/**
 * Saves the number typed on the support screen: the native ad display time for row 18, the ad
 * history limit otherwise.
 */
public class ValueSaveListener implements DialogInterface.OnClickListener {
    private final EditText input;
    private final int position;

    public ValueSaveListener(Activity screen, EditText input, int position) {
        this.input = input;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (position == 18) {
            AdPreferences.getInstance().setNativeAdMinDisplayTime(Long.parseLong(text));
        } else {
            AdPreferences.getInstance().setAdHistoryLimit(Integer.parseInt(text));
        }
    }
}
