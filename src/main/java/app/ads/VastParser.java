/*
 * Parses a VAST document and follows its VASTAdTagURI chain, fetching each next document and
 * appending every one under a single VASTS root. Once a document has no tag URI, the combined tree
 * becomes a VastAd, and the selector must then pick a media file for the parse to succeed. Any
 * failure returns a VastError.
 */
package app.ads;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document, follows its wrappers (at most five) and picks the media file the
 * selector chooses.
 */
public class VastParser {
    private static final int MAX_WRAPPERS = 5;

    private final MediaFileSelector selector;
    private VastAd ad;

    public VastParser(MediaFileSelector selector) {
        this.selector = selector;
    }

    public VastError parse(String xml) {
        Document vasts;
        try {
            vasts = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            return VastError.ERROR_XML_PARSE;
        }
        vasts.appendChild(vasts.createElement("VASTS"));
        String next = xml;
        // The loop counts fetches: with wrappers running 0 to 5, at most five documents are
        // fetched, six are kept, and a sixth that still wraps fails.
        for (int wrappers = 0; ; wrappers++) {
            // A fetch that returned null, an empty body, ends here as a parse error.
            Document vast = next != null ? VastXmlUtils.parseXml(next) : null;
            if (vast == null) {
                return VastError.ERROR_XML_PARSE;
            }
            vasts.getDocumentElement().appendChild(vasts.importNode(vast.getDocumentElement(), true));
            NodeList tagUris = vast.getElementsByTagName("VASTAdTagURI");
            if (tagUris.getLength() == 0) {
                break;
            }
            if (wrappers == MAX_WRAPPERS) {
                return VastError.ERROR_EXCEEDED_WRAPPER_LIMIT;
            }
            try {
                next = read(tagUris.item(0).getTextContent().trim());
            } catch (Exception e) {
                return VastError.ERROR_XML_OPEN_OR_READ;
            }
        }
        // The ad is set only after the whole chain has been read; on an earlier error, getAd keeps
        // what it held before.
        ad = new VastAd(vasts);
        return MediaSelectionHelper.selectMediaFile(ad, selector) ? VastError.ERROR_NONE : VastError.ERROR_POST_VALIDATION;
    }

    public VastAd getAd() {
        return ad;
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The "\A" delimiter makes the whole stream a single token.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            in.close();
        }
    }
}
