/*
 * Process-wide link handler: after the inherited URL action, it sends a click tracking request for
 * the tapped link. The widget's tag must hold a Pair of two strings, which are sent together with
 * the span's URL.
 */
package app.ads;

import android.text.style.URLSpan;
import android.util.Pair;
import android.widget.TextView;

public class LinkTapHandler extends UrlClickHandler {
    private static LinkTapHandler instance;

    private LinkTapHandler() {
    }

    /**
     * Created on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized LinkTapHandler getInstance() {
        if (instance == null) {
            instance = new LinkTapHandler();
        }

        return instance;
    }

    @Override
    protected void onUrlTap(URLSpan span, TextView widget) {
        super.onUrlTap(span, widget);
        Preconditions.checkArgument(BuildFlags.DEBUG && widget.getTag() instanceof Pair, "Incorrect tag");
        Pair<String, String> tag = (Pair<String, String>) widget.getTag();
        TrackingEventRequest request = new TrackingEventRequest(TrackingEventRequest.TrackingType.CLICK, tag.first, tag.second, span.getURL());
        request.start();
    }
}
