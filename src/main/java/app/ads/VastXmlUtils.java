/*
 * Converts XML text to a DOM and back, turning every failure into a plain value: null from
 * parseXml, an empty string from toXml.
 */
package app.ads;

import org.w3c.dom.Document;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class VastXmlUtils {

    /**
     * Returns null for text that is not XML.
     */
    public static Document parseXml(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Every external entity or DTD resolves to empty input, so nothing outside the text is
            // fetched while parsing.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Trimming removes whitespace ahead of an XML declaration, which would otherwise make
            // the parse fail; null text throws and also yields null.
            return builder.parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            return null;
        }
    }

    public static String toXml(Document document) {
        try {
            StringWriter writer = new StringWriter();
            // A default transformer writes the whole document out unchanged.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
