/*
 * Reads an ad's fields straight from a DOM that holds several VAST documents side by side. Each
 * getter searches the whole tree by tag name, so matching elements from every document, wrapper or
 * inline, are gathered in document order. Nothing is cached: each call walks the DOM again and
 * returns new lists. The picked media file URL is the only mutable state and is set from outside
 * once a file has been chosen from getMediaFiles.
 */
package app.ads;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ads.VideoClicks;

/**
 * A VAST ad read from its document, which holds the VAST documents of its wrapper chain one after
 * the other: impressions and tracking come from all of them, media files from the inline ad.
 */
public class VastAd {
    private final Document vasts;
    private String pickedMediaFileURL;

    public VastAd(Document vasts) {
        this.vasts = vasts;
    }

    public Document getVastsDocument() {
        return vasts;
    }

    public String getPickedMediaFileURL() {
        return pickedMediaFileURL;
    }

    public void setPickedMediaFileURL(String url) {
        pickedMediaFileURL = url;
    }

    public List<String> getImpressions() {
        return texts("Impression");
    }

    public List<MediaFile> getMediaFiles() {
        List<MediaFile> files = new ArrayList<MediaFile>();
        // Scans all documents, so a MediaFile in any of them is listed.
        NodeList nodes = vasts.getElementsByTagName("MediaFile");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            MediaFile file = new MediaFile();
            file.setValue(e.getTextContent().trim());
            file.setId(attr(e, "id"));
            file.setDelivery(attr(e, "delivery"));
            file.setType(attr(e, "type"));
            // Null when the attribute is missing or not a whole number.
            file.setBitrate(number(e, "bitrate"));
            file.setWidth(number(e, "width"));
            file.setHeight(number(e, "height"));
            // Absent gives null, so three states are kept; Boolean.valueOf gives true only for
            // "true" in any case, anything else false.
            file.setScalable(e.hasAttribute("scalable") ? Boolean.valueOf(e.getAttribute("scalable")) : null);
            file.setMaintainAspectRatio(e.hasAttribute("maintainAspectRatio") ? Boolean.valueOf(e.getAttribute("maintainAspectRatio")) : null);
            file.setApiFramework(attr(e, "apiFramework"));
            files.add(file);
        }
        return files;
    }

    /**
     * Events this player does not report are left out.
     */
    public HashMap<TrackingEvent, List<String>> getTrackingUrls() {
        HashMap<TrackingEvent, List<String>> urls = new HashMap<TrackingEvent, List<String>>();
        NodeList nodes = vasts.getElementsByTagName("Tracking");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            TrackingEvent event;
            try {
                // valueOf is case-sensitive, so "Start" or an event missing from TrackingEvent
                // throws and that element is skipped.
                event = TrackingEvent.valueOf(e.getAttribute("event"));
            } catch (IllegalArgumentException unknown) {
                continue;
            }
            if (!urls.containsKey(event)) {
                urls.put(event, new ArrayList<String>());
            }
            // URLs of the same event from different documents accumulate in one list, wrappers
            // first.
            urls.get(event).add(e.getTextContent().trim());
        }
        return urls;
    }

    public VideoClicks getVideoClicks() {
        List<String> clickThrough = texts("ClickThrough");
        // The first non-blank ClickThrough of any document wins; null when there is none.
        return new VideoClicks(clickThrough.isEmpty() ? null : clickThrough.get(0), texts("ClickTracking"));
    }

    private List<String> texts(String tag) {
        List<String> texts = new ArrayList<String>();
        NodeList nodes = vasts.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String text = nodes.item(i).getTextContent().trim();
            // Blank elements are dropped, so an empty Impression adds nothing.
            if (text.length() != 0) {
                texts.add(text);
            }
        }
        return texts;
    }

    private static String attr(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static BigInteger number(Element e, String name) {
        try {
            // The value is trimmed first, so " 500 " gives 500, while "5.5" throws and yields
            // null.
            return e.hasAttribute(name) ? new BigInteger(e.getAttribute(name).trim()) : null;
        } catch (NumberFormatException notANumber) {
            return null;
        }
    }
}
