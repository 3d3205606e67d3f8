/*
 * Saves the signature typed on the options screen. In the background it loads the current user
 * settings, compares the saved signature with the typed one to log a Flurry event, then stores the
 * typed value on the profile and in the contact database. On completion it clears the screen's
 * saving flag.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.sideline.activities.Options;

public class OptionsSignatureSaveTask extends CurrentUserTask {
    final Options options;

    public OptionsSignatureSaveTask(Options options) {
        this.options = options;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards to the typed fetch; params must really be a Void array or the cast throws.
        return fetchCurrentUser((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onSignatureSaved((JsonSettings) result);
    }

    @Override
    protected JsonSettings fetchCurrentUser(Void... params) {
        // The base fetch supplies the stored settings, and getString is called on them.
        JsonSettings result = super.fetchCurrentUser(params);

        TFProfile state = TextFreeService.getInstance().getState();
        String oldSignature = result.getString("key_signature", null);
        String newSignature = Options.getSignatureView(options).getText().toString();

        // Examples: saved "hi" and typed "" logs delete; "hi" and "bye" logs change; none saved
        // and "hi" logs add; equal or both empty logs nothing.
        if (!TextUtils.isEmpty(oldSignature)) {
            if (TextUtils.isEmpty(newSignature)) {
                FlurryManager.getInstance().addEventParam("Edit Signature", "modification", "delete", true);
            } else if (!newSignature.equals(oldSignature)) {
                FlurryManager.getInstance().addEventParam("Edit Signature", "modification", "change", true);
            }
        } else if (!TextUtils.isEmpty(newSignature)) {
            FlurryManager.getInstance().addEventParam("Edit Signature", "modification", "add", true);
        }

        // Saved even when unchanged, so an empty field clears the stored signature.
        state.setSignature(newSignature);
        ContactDatabase.saveUserInfo("key_signature", newSignature);
        // Returns null, so onSignatureSaved gets null and ignores it.
        return null;
    }

    protected void onSignatureSaved(JsonSettings result) {
        options.setSaving(false);
    }
}
