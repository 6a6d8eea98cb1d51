/*
 * Checks MsgHmaUtil lookups on messages built in memory, without any transport. It also checks
 * MsgHma's configuration checks: each test writes a one-method XML that points rvDaemon at a fresh
 * Rvd, calls initializeMicroAgent, then calls setMicroAgentContainer(null). A bad configuration
 * passes initializeMicroAgent but throws at setMicroAgentContainer, and afterwards
 * describeMicroAgent returns null.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.talon.MicroAgentException;

import com.tibco.tibrv.TibrvMsg;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * How the message microagent reads the fields its configuration names, and how
 * it reports a mistake in that configuration.
 */
public class MsgHmaConfigTest {

    /**
     * A method rule, so each test gets a new empty folder.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fieldNamesReachNestedRepeatedAndArrayFields() throws Exception {
        TibrvMsg first = new TibrvMsg();
        first.add("name", "a");
        TibrvMsg second = new TibrvMsg();
        second.add("name", "b");
        second.add("values", new long[] { 7, 8, 9 });
        // root holds two repeated "item" fields; only the second one carries the array values =
        // {7, 8, 9}.
        TibrvMsg root = new TibrvMsg();
        root.add("item", first);
        root.add("item", second);

        // {2} counts from 1 and so selects the second item, whose name is "b". Each call gets a
        // new Hashtable so that no cached base carries over.
        MsgHmaFieldInfo f = MsgHmaFieldInfo.getFieldInfo("item{2}.name");
        assertEquals("b", MsgHmaUtil.resolveValue(f, MsgHmaUtil.resolveBase(f.base, root, new Hashtable())));
        // [1] counts from 0 within {7, 8, 9}, giving 8, which Array.get returns boxed as a Long.
        f = MsgHmaFieldInfo.getFieldInfo("item{2}.values[1]");
        assertEquals(Long.valueOf(8), MsgHmaUtil.resolveValue(f, MsgHmaUtil.resolveBase(f.base, root, new Hashtable())));
        f = MsgHmaFieldInfo.getFieldInfo("item{3}.name");
        // There are only two items, so {3} finds no field and the base resolves to null.
        assertNull(MsgHmaUtil.resolveBase(f.base, root, new Hashtable()));
        // Index 3 equals the array length of 3, so resolveValue returns null rather than throwing.
        assertNull(MsgHmaUtil.resolveValue(MsgHmaFieldInfo.getFieldInfo("item{2}.values[3]"), second));
    }

    @Test
    public void requestMethodWithoutTimeoutOutputIsReported() throws Exception {
        Rvd rvd = new Rvd(0).start();
        try {
            MsgHma ma = configured(rvd, "bad.xml", "  <microagent name=\"COM.TIBCO.hawk.hma.Bad\">\n"
                + "    <method name=\"request\" handlerType=\"RPC\" subject=\"A.B\">\n"
                + "      <inputParameter name=\"Request\" type=\"STRING\"/>\n"
                + "      <outputParameter name=\"Reply\" type=\"STRING\"/>\n");
            try {
                // The missing Timeout output is caught here, not in initializeMicroAgent; the
                // expected text says Timeout must be the first output parameter.
                ma.setMicroAgentContainer(null);
                fail("configuration accepted");
            } catch (MicroAgentException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("The first output parameter of method request must be Timeout."));
            }
            assertNull(ma.describeMicroAgent());
        } finally {
            rvd.stop();
        }
    }

    @Test
    public void topLevelArrayFieldsAreAccepted() throws Exception {
        Rvd rvd = new Rvd(0).start();
        try {
            // Top-level fields with an array index, v[0] and v[1], are accepted, and the method is
            // then described.
            MsgHma ma = configured(rvd, "array.xml", "  <microagent name=\"COM.TIBCO.hawk.hma.Array\">\n"
                + "    <method name=\"send\" handlerType=\"P\" subject=\"A.B\">\n"
                + "      <inputParameter name=\"First\" fieldName=\"v[0]\" type=\"I32\"/>\n"
                + "      <inputParameter name=\"Second\" fieldName=\"v[1]\" type=\"I32\"/>\n");
            ma.setMicroAgentContainer(null);
            assertEquals("send", ma.describeMicroAgent().getMethodDescriptors()[0].getName());
        } finally {
            rvd.stop();
        }
    }

    /** Writes a one-method configuration on the given daemon and initializes a MsgHma from it. */
    private MsgHma configured(Rvd rvd, String fileName, String microagentAndMethod) throws Exception {
        // The caller's fragment opens the microagent and method tags without closing them; the
        // closing tags are appended here.
        File xml = dir.newFile(fileName);
        FileWriter w = new FileWriter(xml);
        w.write("<TIBHAWK_AMI dtd_type=\"MSGHMA\" dtd_version=\"1.0\" rvDaemon=\"tcp:" + rvd.getPort() + "\">\n"
            + microagentAndMethod + "    </method>\n  </microagent>\n</TIBHAWK_AMI>\n");
        w.close();
        MsgHma ma = new MsgHma();
        ma.initializeMicroAgent(new String[] { "-xml_file", xml.getPath() });
        return ma;
    }
}
