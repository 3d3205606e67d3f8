/*
 * Keeps at most one HtmlAd per string key in a private SharedPreferences file, stored as JSON
 * text. saveWithFlag turns a boolean into one of two keys and hands off to saveStatus, which
 * either removes the key or writes the ad after comparing it with what loadStatus reads back.
 * Every caller goes through getInstance, so all of them share one instance and one preferences
 * object.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvidex.common.app.PingerApplication;

import java.util.logging.Level;

import org.json.JSONObject;

public class MosStore {
    protected static MosStore instance = null;
    protected SharedPreferences preferences = PingerApplication.getInstance().getSharedPreferences("com.galvidex.adlib.mos.store", Context.MODE_PRIVATE);

    protected MosStore() {
    }

    public static MosStore getInstance() {
        if (instance == null) {
            instance = new MosStore();
        }
        return instance;
    }

    public void saveWithFlag(HtmlAd ad, boolean registration) {
        saveStatus(ad, registration ? "normal" : "no_registration");
    }

    /**
     * A null ad removes the key instead of storing anything, so a later loadStatus for that key
     * returns null.
     */
    public void saveStatus(HtmlAd ad, String location) {
        if (ad == null) {
            SharedPreferences.Editor edit = this.preferences.edit();
            edit.remove(location);
            AppUtils.commitPreferences(edit);
            return;
        }
        HtmlAd old = loadStatus(location);
        // An ad with the same getMosId as the stored one is not written, e.g. saving ad X twice
        // under "normal" writes only the first time, and other changed fields of the second copy
        // are not saved.
        if (old == null || !old.getMosId().equals(ad.getMosId())) {
            JSONObject json = new JSONObject();
            try {
                ad.toJson(json);
                SharedPreferences.Editor edit2 = this.preferences.edit();
                edit2.putString(location, json.toString());
                AppUtils.commitPreferences(edit2);
            } catch (Exception ex) {
                FileLogger.getInstance().logException(Level.SEVERE, ex);
            }
        }
    }

    /**
     * Returns null both when the key is absent and when the stored text fails to parse; the parse
     * error is only logged.
     */
    public HtmlAd loadStatus(String location) {
        String data = this.preferences.getString(location, null);
        HtmlAd ad = null;
        if (data != null) {
            try {
                ad = HtmlAd.fromJson(new JSONObject(data));
            } catch (Exception ex) {
                FileLogger.getInstance().logException(Level.SEVERE, ex);
            }
        }
        return ad;
    }
}
