package COM.TIBCO.hawk.util.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlReader parses an XML document and returns its root element as an
 * XmlElementNode.
 */
public class XmlReader {

    private XmlReader() {
    }

    /**
     * Parses the named XML file.
     * @param fileName name of the file to read
     * @return the root element, or null if the document has none
     */
    public static XmlElementNode getXmlElement(String fileName)
        throws IOException, SAXException {
        // The file is closed even when parsing fails.
        InputStream in = new FileInputStream(fileName);
        try {
            return getXmlElement(in);
        } finally {
            in.close();
        }
    }

    /**
     * Parses an XML document from a Reader.
     * @return the root element, or null if the document has none
     */
    public static XmlElementNode getXmlElement(Reader reader)
        throws IOException, SAXException {
        // The Reader is not closed here; the caller keeps ownership of it.
        return parse(new InputSource(reader));
    }

    /**
     * Parses an XML document from an InputStream.
     * @return the root element, or null if the document has none
     */
    public static XmlElementNode getXmlElement(InputStream inStream)
        throws IOException, SAXException {
        // The stream is not closed here; the caller keeps ownership of it.
        return parse(new InputSource(inStream));
    }

    private static XmlElementNode parse(InputSource source)
        throws IOException, SAXException {
        DocumentBuilder builder;
        try {
            // A new factory with default settings is made on each call, so parsing is neither
            // namespace-aware nor validating.
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // Wrapped so callers only have to handle IOException and SAXException.
            throw new SAXException(e);
        }
        Document doc = builder.parse(source);
        // A document with no root element gives null instead of a node.
        if (doc == null || doc.getDocumentElement() == null)
            return null;
        return new XmlElementNode(doc.getDocumentElement());
    }
}
