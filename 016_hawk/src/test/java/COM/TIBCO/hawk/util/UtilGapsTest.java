package COM.TIBCO.hawk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;
import COM.TIBCO.hawk.util.release.Release;
import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.sort.SortedListModel;
import COM.TIBCO.hawk.util.sort.StringComparator;
import COM.TIBCO.hawk.util.variables.HashVariableDictionary;
import COM.TIBCO.hawk.util.variables.HawkVariable;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The classes of the util packages that callers in other parts rely on.
 */
public class UtilGapsTest {

    static class TestVersion extends AbstractComponentVersion implements Component {
        TestVersion() { super("UtilGapsTest", TestVersion.class, false); }
    }

    @Test
    public void constructingAComponentVersionRegistersIt() {
        new TestVersion();
        Hashtable info = (Hashtable) Release.getComponentInfo().get("UtilGapsTest");
        assertEquals("UtilGapsTest", info.get("Name"));
        assertTrue(info.get("Version") instanceof String);
        assertTrue(info.get("Major") instanceof Integer);
        assertTrue(Release.getReleaseInfo().containsKey("Date"));
    }

    @Test
    public void serializationRoundTripsWithAndWithoutCompression() throws Exception {
        String[] value = {"a", "b"};
        for (boolean compress : new boolean[] {true, false}) {
            byte[] bytes = Serialization.serialize(value, compress);
            assertArrayEquals(value, (String[]) Serialization.deserialize(bytes, compress));
        }
        // compressed bytes are GZIP (magic 0x1f 0x8b)
        assertEquals((byte) 0x1f, Serialization.serialize(value, true)[0]);
    }

    @Test
    public void sortedListModelKeepsAscendingOrderOnlyWhenSorting() {
        SortedListModel sorted = new SortedListModel(true, new StringComparator(0));
        SortedListModel plain = new SortedListModel(false, new StringComparator(0));
        for (String s : new String[] {"m", "a", "z", "c"}) {
            sorted.addElement(s);
            plain.addElement(s);
        }
        assertArrayEquals(new Object[] {"a", "c", "m", "z"}, sorted.toArray());
        assertArrayEquals(new Object[] {"m", "a", "z", "c"}, plain.toArray());
    }

    @Test
    public void xmlReaderReturnsRootElement() throws Exception {
        XmlElementNode root = XmlReader.getXmlElement(new StringReader(
            "<?xml version=\"1.0\"?><rulebase><name>rb1</name></rulebase>"));
        assertEquals("rulebase", root.getNodeName());
        assertEquals("rb1", root.getElementByTagName("name").getFirstChild().getNodeValue());
    }

    @Test
    public void variablesResolveThroughDictionary() {
        Hashtable h = new Hashtable();
        h.put("HOST", "box1");
        HashVariableDictionary d = new HashVariableDictionary(h);
        assertEquals("box1", d.getVarValue("HOST"));
        assertNull(d.getVarValue("NONE"));
        assertEquals("on box1", HawkVariable.resolveVariables("on ${HOST}", d));
    }
}
