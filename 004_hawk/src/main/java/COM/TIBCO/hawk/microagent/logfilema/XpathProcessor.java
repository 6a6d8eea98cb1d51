package COM.TIBCO.hawk.microagent.logfilema;

import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Gathers log lines into one XML element that runs from startTag to endTag, parses it and passes
 * the result to the listener. The builder and buffer are shared across calls, so one instance must
 * be fed from a single thread.
 */
public class XpathProcessor {
    public static String CNAME = XpathProcessor.class.getName();
    public static boolean DEBUG = false;

    private DocumentBuilder builder;
    private String startTag;
    private String endTag;
    private XPListener listener;
    private XPathExpression xpathExp;
    private StringBuilder sb;
    private boolean inTag;

    XpathProcessor(String elementTag, String xpathExpStr, XPListener listener)
            throws ParserConfigurationException, XPathExpressionException {

        this.listener = listener;

        DocumentBuilderFactory domFactory = DocumentBuilderFactory
                .newInstance();
        // DOCTYPE declarations are refused, so parsing an element that carries a DTD fails instead
        // of resolving it. The parser must support this feature, or the constructor throws
        // ParserConfigurationException.
        domFactory.setFeature(
                "http://apache.org/xml/features/disallow-doctype-decl", true);
        domFactory.setXIncludeAware(false);
        domFactory.setExpandEntityReferences(false);

        builder = domFactory.newDocumentBuilder();

        // Create XPathFactory object
        XPathFactory factory = XPathFactoryRegistry.getIntance().getFactory();

        // Create XPath object
        XPath xpath = factory.newXPath();

        // When the expression string is null or zero length, use a null
        // xpathExp
        // as a flag to distinguish this case. When this flag is deteted, do not
        // use
        // the xpathQuery command. whole tag string is sent out, and XPath match
        // is
        // always considered true.

        XPathExpression xpathExp = null;

        if (xpathExpStr != null && xpathExpStr.length() != 0) {
            xpathExp = xpath.compile(xpathExpStr);
        }

        this.xpathExp = xpathExp;

        // construct start tag
        startTag = "<" + elementTag;

        // construct end tage
        endTag = "</" + elementTag + ">";

        // create string-builder to aggregate xml tag, not thread-safe
        sb = new StringBuilder();
    }

    /**
     * Drops any partly gathered element, so the next line is scanned for a fresh start tag.
     */
    void reset() {

        this.inTag = false;
        this.sb.setLength(0);
    }

    /**
     * Two states: outside an element, looking for startTag; or inside one, appending lines until
     * endTag. Text after the end tag on the same line is never kept.
     */
    void onNextLine(String line) throws XPathExpressionException,
            SAXException, IOException {

        // if we are in a multi-line XML element, continue
        if (inTag) {
            // see if this is the last true line of the element
            if (line.contains(endTag)) {
                // Keeps text up to and including the end tag. For elementTag "e" and the line
                // "v</e> tail", "v</e>" is appended.
                sb.append(line, 0, line.indexOf(endTag) + endTag.length());
                inTag = false;
                processXmlTag();
            } else {
                sb.append(line);
            }
        } else {
            // see if a start tag is here, if so grab the tag, if not return
            int startIdx = line.indexOf(startTag);
            if (startIdx != -1) {
                sb.append(line, startIdx, line.length());
                inTag = true;
            }

            // If we are inside a tag check if it is a single or multi-line tag
            if (inTag && (line.indexOf(endTag) != -1)) {
                sb.setLength(0);
                sb.append(line, line.indexOf(startTag), line.indexOf(endTag)
                        + endTag.length());
                inTag = false;
                processXmlTag();
            }
        }
    }

    /**
     * The buffer is cleared even when parsing or evaluation throws, so a malformed element cannot
     * run into the next one.
     */
    private void processXmlTag() throws SAXException, IOException,
            XPathExpressionException {
        try {
            processTag(sb.toString());
        } finally {
            sb.setLength(0);
        }
    }

    private void processTag(String xml) throws SAXException, IOException,
            XPathExpressionException {
        if (DEBUG) {
            Log.debug(CNAME, MsgId.MSG_ID_42, "In processTag(), XML=" + xml);
        }

        // Malformed XML throws SAXException, which reaches the caller of onNextLine.
        Document myDoc = builder.parse(new InputSource(new StringReader(xml)));

        String result = null;
        if (xpathExp == null) {
            result = xml;
        } else {
            // The result is the XPath string value; it is empty when nothing matches.
            result = xpathExp.evaluate(myDoc);
        }

        this.listener.onXpathEval(result);
    }

    public static void main(String[] args) {
    }

}
