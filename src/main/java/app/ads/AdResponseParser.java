/*
 * Walks one VAST XML document with a pull parser, all inside the constructor, and feeds what it
 * finds into the given response as it goes: media files, companion resources, tracking URLs and
 * the click-through. Each companion's size, resource and click come from separate tags, so they
 * are gathered across tags and turned into one tracker at the Companion end tag. A wrapper's tag
 * URI is kept, and isReady and getNextUrl then tell the caller which document to read next.
 */
package app.ads;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one VAST document into the response: its media files, companion resources and tracking
 * URLs. A wrapper's ad tag URL is the next document to read.
 */
class AdResponseParser {
    /**
     * Null unless a VASTAdTagURI was read; a later one replaces an earlier one.
     */
    private String nextUrl;

    AdResponseParser(String source, AdResponse2 result) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(source));
        // These live across loop passes because one companion spans several tags; each Companion
        // start tag resets them.
        int companionWidth = 0;
        int companionHeight = 0;
        String companionClick = null;
        String companionType = null;
        String companionUrl = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // A companion without a resource URL is dropped. This check comes before the START_TAG
            // filter, which skips end tags.
            if (event == XmlPullParser.END_TAG && "Companion".equals(parser.getName()) && companionUrl != null) {
                result.addTracker(new AdTracker(companionType, companionWidth, companionHeight, companionUrl, companionClick));
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("MediaFile".equals(name)) {
                String delivery = parser.getAttributeValue(null, "delivery");
                String type = parser.getAttributeValue(null, "type");
                int bitrate = number(parser, "bitrate");
                int width = number(parser, "width");
                int height = number(parser, "height");
                // A missing type becomes empty, any delivery other than "streaming" (including
                // none) counts as progressive, and priority is 0.
                result.addAdUnit(new AdUnit(parser.nextText().trim(), type == null ? "" : type,
                        "streaming".equals(delivery) ? AdUnit.DeliveryType.streaming : AdUnit.DeliveryType.progressive,
                        bitrate, width, height, 0));
            } else if ("Companion".equals(name)) {
                companionWidth = number(parser, "width");
                companionHeight = number(parser, "height");
                companionClick = null;
                companionType = null;
                companionUrl = null;
            } else if ("StaticResource".equals(name) || "IFrameResource".equals(name) || "HTMLResource".equals(name)) {
                // A later resource in the same companion overwrites an earlier one, so only the
                // last is kept.
                companionType = name;
                companionUrl = parser.nextText().trim();
            } else if ("CompanionClickThrough".equals(name)) {
                companionClick = parser.nextText().trim();
            } else if ("Tracking".equals(name)) {
                String eventName = parser.getAttributeValue(null, "event");
                // A Tracking tag without an event attribute is added under a null name.
                result.addHeader(eventName, parser.nextText().trim());
            } else if ("Impression".equals(name) || "ClickTracking".equals(name) || "Error".equals(name)
                    || "CompanionClickTracking".equals(name)) {
                result.addHeader(name, parser.nextText().trim());
            } else if ("ClickThrough".equals(name)) {
                result.setRedirectUrl(parser.nextText().trim());
            } else if ("VASTAdTagURI".equals(name)) {
                nextUrl = parser.nextText().trim();
            }
        }
    }

    private static int number(XmlPullParser parser, String attribute) {
        try {
            // A missing attribute (null) or a non-number such as "auto" throws, and the method
            // returns 0.
            return Integer.parseInt(parser.getAttributeValue(null, attribute).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * True when the document was a wrapper, so the ad continues at getNextUrl.
     */
    boolean isReady() {
        return nextUrl != null;
    }

    String getNextUrl() {
        return nextUrl;
    }
}
