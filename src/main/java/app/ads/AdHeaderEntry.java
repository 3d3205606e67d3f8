package app.ads;

import java.util.Arrays;
import java.util.List;

/**
 * One tracking URL of a story ad, under the VAST event (or element) it belongs to. The event ids
 * are the positions in NAMES.
 */
class AdHeaderEntry {
    private static final List<String> NAMES = Arrays.asList(null, "Impression", "creativeView",
            "firstQuartile", "midpoint", "thirdQuartile", "complete", "exitFullscreen", "fullscreen",
            "close", "skip", "expand", "collapse", "start", "ClickTracking", "Error",
            "CompanionClickTracking", "rewind");

    private final String name;
    private final String value;

    AdHeaderEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    static String getHeaderName(int id) {
        return id > 0 && id < NAMES.size() ? NAMES.get(id) : null;
    }

    int getHeaderId() {
        return NAMES.indexOf(name);
    }

    String getHeaderValue() {
        return value;
    }
}
