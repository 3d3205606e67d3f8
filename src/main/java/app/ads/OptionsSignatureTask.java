/*
 * Loads the current user settings and shows the saved signature in the options screen's signature
 * field, or empties the field when none is saved.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.sideline.activities.Options;

public class OptionsSignatureTask extends CurrentUserTask {
    final Options options;

    public OptionsSignatureTask(Options options) {
        this.options = options;
    }

    @Override
    protected void onPostExecute(Object result) {
        applySignature((JsonSettings) result);
    }

    protected void applySignature(JsonSettings result) {
        String signature = result.getString("key_signature", null);
        // A null and an empty saved value both leave the field set to an empty string.
        if (TextUtils.isEmpty(signature)) {
            Options.getSignatureView(options).setText("");
        } else {
            Options.getSignatureView(options).setText(signature);
        }
    }
}
