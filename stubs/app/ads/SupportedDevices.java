// Stand-in for the story video ad SDK's list of supported device models, under the name the code
// uses: it lists no model (the fetched JSON is not read), so the story never starts here.
package app.ads;

import org.json.JSONException;

class SupportedDevices {

    SupportedDevices() {
    }

    SupportedDevices(String json) throws JSONException {
    }

    String getVersion() {
        return "";
    }

    boolean isModelSupported(String model) {
        return false;
    }
}
