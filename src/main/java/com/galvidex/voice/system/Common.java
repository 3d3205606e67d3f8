/*
 * Package-private helper that turns a JSONObject's keys into a String array.
 */
package com.galvidex.voice.system;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Common {

    /**
     * The object's keys; an empty array for {}.
     */
    static String[] getNames(JSONObject object) throws JSONException {
        JSONArray names = object.names();
        // names() gives null for an empty object, so the length falls to 0 and the loop never
        // runs.
        String[] result = new String[names == null ? 0 : names.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = names.getString(i);
        }
        return result;
    }
}
