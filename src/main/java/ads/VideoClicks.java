package ads;

import java.util.List;

/**
 * The VideoClicks of a VAST linear ad: where a click goes and the URLs that track it.
 */
public class VideoClicks {
    private final String clickThrough;
    private final List<String> clickTrackings;

    public VideoClicks(String clickThrough, List<String> clickTrackings) {
        this.clickThrough = clickThrough;
        this.clickTrackings = clickTrackings;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTrackings() {
        return clickTrackings;
    }
}
