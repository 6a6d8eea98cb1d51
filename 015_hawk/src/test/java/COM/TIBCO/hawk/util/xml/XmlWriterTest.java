/*
 * Writes one node value containing '&' and '<' with XmlWriter, and checks that XmlReader returns
 * the same text, so escaping on write matches unescaping on read.
 */
package COM.TIBCO.hawk.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Text written by XmlWriter, read back by XmlReader.
 */
public class XmlWriterTest {

    @Test
    public void nodeValueWithAmpersandAndLessThanReadsBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XmlWriter out = new XmlWriter(bytes);
        out.writeNodeValue("v", "a & b < c");
        // Flushed before the bytes are taken, so no written text is left buffered.
        out.flush();
        XmlElementNode root = XmlReader.getXmlElement(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("a & b < c", root.getValue());
    }
}
