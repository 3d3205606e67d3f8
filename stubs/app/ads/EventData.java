// Stand-in for the AdColony SDK's event payload, under the name the code uses.
package app.ads;

import java.util.HashMap;

class EventData {

    static class ParameterMap extends HashMap<String, Object> {

        void set(String key, Object value) {
            put(key, value);
        }
    }
}
