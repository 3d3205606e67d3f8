// Stand-in for the story video ad SDK's list of supported device models, under the name the code
// uses: the fetched JSON gives its version and the models it supports; with no list (before one is
// read), no model is excluded.
package app.ads;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SupportedDevices {

    private String version = "";
    private List<Object> models;

    SupportedDevices() {
    }

    SupportedDevices(String json) throws JSONException {
        JSONObject list = new JSONObject(json);
        version = list.getString("version");
        JSONArray names = list.getJSONArray("models");
        models = new java.util.ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            models.add(names.get(i));
        }
    }

    String getVersion() {
        return version;
    }

    boolean isModelSupported(String model) {
        return models == null || models.contains(model);
    }
}
