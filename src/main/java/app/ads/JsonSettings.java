/*
 * Wraps a named JSONObject for typed reads and writes of settings. Reads use the opt methods, so a
 * missing or mistyped key gives false, 0 or the supplied default instead of throwing.
 */
package app.ads;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSettings {

    private String name;
    private JSONObject json;

    public JsonSettings(String name, String jsonString) {
        this.name = name;

        // Null or empty input and text that fails to parse all leave an empty object, so every
        // later read returns its default.
        if (TextUtils.isEmpty(jsonString)) {
            json = new JSONObject();
        } else {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                json = new JSONObject();
            }
        }
    }

    public String getName() {
        return name;
    }

    public String toJsonString() {
        return getJsonObject().toString();
    }

    public String getString(String name, String defaultValue) {
        return getJsonObject().optString(name, defaultValue);
    }

    public boolean getBoolean(String name) {
        return getJsonObject().optBoolean(name);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return getJsonObject().optBoolean(name, defaultValue);
    }

    public long getLong(String name) {
        return getJsonObject().optLong(name);
    }

    public void put(String name, Object value) {
        try {
            getJsonObject().put(name, value);
        } catch (JSONException e) {
            // A JSONException, such as one raised for a NaN or infinite number, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Created on demand, so every accessor works on a non-null object.
     */
    protected JSONObject getJsonObject() {
        if (json == null) {
            json = new JSONObject();
        }

        return json;
    }
}
