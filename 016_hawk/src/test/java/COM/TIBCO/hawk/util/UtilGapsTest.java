/*
 * Small checks of util classes: variable lookup and ${NAME} substitution through a hash
 * dictionary, and the insertion index a binary search gives on an empty array. They also cover the
 * class filter of Serialization.deserialize on bytes carried in a TibrvMsg, and a misc Queue list
 * taken while another thread holds the queue's lock.
 */
package COM.TIBCO.hawk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import COM.TIBCO.hawk.util.serialize.Serialization;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.StringComparator;
import COM.TIBCO.hawk.util.variables.HashVariableDictionary;
import COM.TIBCO.hawk.util.variables.HawkVariable;

import com.tibco.tibrv.TibrvMsg;

import java.awt.Point;
import java.io.InvalidClassException;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The classes of the util packages that callers in other parts rely on.
 */
public class UtilGapsTest {

    @Test
    public void variablesResolveThroughDictionary() {
        Hashtable h = new Hashtable();
        h.put("HOST", "box1");
        HashVariableDictionary d = new HashVariableDictionary(h);
        assertEquals("box1", d.getVarValue("HOST"));
        // An unknown name yields null.
        assertNull(d.getVarValue("NONE"));
        assertEquals("on box1", HawkVariable.resolveVariables("on ${HOST}", d));
    }

    @Test
    public void binarySearcherPlacesFirstEntryAtZero() {
        // With an empty array, the first entry's insertion index is 0.
        assertEquals(0, new BinarySearcher(new StringComparator(0)).locateIndex(new Object[0], "a"));
    }

    @Test
    public void deserializeReadsTheProgramsObjectsAndRefusesOthersFromABusField() throws Exception {
        TibrvMsg inner = new TibrvMsg();
        inner.add("name", "agentA");
        TibrvMsg msg = new TibrvMsg();
        // Both objects are serialized uncompressed into byte fields, and the message is rebuilt
        // from its wire bytes, so the fields are read as a receiver would get them.
        msg.add("ok", Serialization.serialize(new HawkRvMsg(inner), false));
        msg.add("other", Serialization.serialize(new Point(1, 2), false));
        msg = new TibrvMsg(msg.getAsBytes());
        // HawkRvMsg lies under COM.TIBCO.hawk, so the filter lets it through.
        HawkRvMsg ok = (HawkRvMsg)Serialization.deserialize((byte[])msg.get("ok"), false);
        assertEquals("agentA", ok.getTibrvMsg().get("name"));
        try {
            // java.awt.Point matches no allowed pattern, so the filter refuses it with
            // InvalidClassException. fail throws an AssertionError, which this catch does not
            // take.
            fail("read " + Serialization.deserialize((byte[])msg.get("other"), false));
        } catch (InvalidClassException e) {
        }
    }

    @Test
    public void queueListHoldsAnEntryAddedWhileTheListWaitsForTheQueue() throws Exception {
        final COM.TIBCO.hawk.utilities.misc.Queue q = new COM.TIBCO.hawk.utilities.misc.Queue(4);
        final Object[][] list = new Object[1][];
        q.enqueue("a");
        Thread t = new Thread() {
            public void run() { list[0] = q.getList(); }
        };
        // This thread holds q's monitor, so the list thread stays BLOCKED until "b" has been
        // enqueued; its list then holds both entries, newest first: [b, a].
        synchronized (q) {
            t.start();
            while (t.getState() != Thread.State.BLOCKED)
                Thread.yield();
            q.enqueue("b");
        }
        t.join();
        assertEquals("[b, a]", Arrays.toString(list[0]));
    }
}
