/*
 * Checks authorization by the Trusted security plug-in against a trusted-users file written under
 * a fresh temp hawk root. Class setup writes security/Trusted.txt with allow lines, a deny line
 * marked '!', a '+' node line and a line with quoted fields. It then points hawk.hawk_root at that
 * root and initializes HsFramework with the Trusted class. Each test calls HsFramework.authorize
 * with a user id and a node or group operation; other tests cover pack and unpack and the main
 * methods of AccessControl and TrustedLog. Teardown deletes the file and its directories.
 */
package COM.TIBCO.hawk.security.trusted;

import COM.TIBCO.hawk.console.security.HsFramework;
import COM.TIBCO.hawk.console.security.HsGroupOperation;
import COM.TIBCO.hawk.console.security.HsIdentifier;
import COM.TIBCO.hawk.console.security.HsNode;
import COM.TIBCO.hawk.console.security.HsNodeOperation;
import COM.TIBCO.hawk.console.security.HsOperation;
import COM.TIBCO.hawk.console.security.HsPackedOperation;
import COM.TIBCO.hawk.console.security.HsUnpackedOperation;
import COM.TIBCO.hawk.security.util.AccessControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class TrustedTest {

    static File root;

    @BeforeClass
    public static void writeTrustedFile() throws Exception {
        // The nanoTime suffix gives each run its own root.
        root = new File(System.getProperty("java.io.tmpdir"), "trusted-test-" + System.nanoTime());
        File sec = new File(root, "security");
        sec.mkdirs();
        FileWriter w = new FileWriter(new File(sec, "Trusted.txt"));
        // Fields are user, node, microagent and method. alice may call any Self method on agent1
        // except stop; bob's node is '+'; dave's line quotes two single-word fields.
        w.write("# user node microagent method\n"
              + "alice agent1 Self *\n"
              + "!alice agent1 Self stop\n"
              + "bob + Self describe\n"
              + "\"dave\" agent1 \"Self\" describe\n");
        w.close();
        // Points the plug-in at the temp root before HsFramework.init and initialize run.
        System.setProperty("hawk.hawk_root", root.getPath());
        HsFramework.init("COM.TIBCO.hawk.security.trusted.Trusted");
        HsFramework.initialize();
    }

    @AfterClass
    public static void cleanUp() {
        // The file is deleted first, then the directories innermost first, because File.delete
        // removes only empty directories.
        new File(root, "security/Trusted.txt").delete();
        new File(root, "security").delete();
        root.delete();
    }

    /**
     * Builds a node operation for one agent with a fixed DNS name and domain, the INFO type and an
     * empty payload.
     */
    static HsOperation nodeOp(String agent, String microagent, String method) throws Exception {
        return new HsNodeOperation(new HsNode(agent, "dns1", "dom1"), microagent, method,
                                   HsOperation.INFO, new byte[0]);
    }

    /**
     * A user id is the raw bytes of the name.
     */
    static HsIdentifier user(String name) throws Exception {
        return new HsIdentifier(name.getBytes());
    }

    @Test
    public void trustedFileAllowsAndRefuses() throws Exception {
        // alice's wildcard line allows Self.describe on agent1, but not another microagent,
        // another agent, or a user with no lines.
        assertTrue(HsFramework.authorize(user("alice"), nodeOp("agent1", "Self", "describe")));
        assertFalse(HsFramework.authorize(user("alice"), nodeOp("agent1", "Process", "getProcess")));
        assertFalse(HsFramework.authorize(user("alice"), nodeOp("agent2", "Self", "describe")));
        assertFalse(HsFramework.authorize(user("carol"), nodeOp("agent1", "Self", "describe")));
    }

    @Test
    public void denyLineAndUserCaseAndNullId() throws Exception {
        // The '!' line refuses stop despite the wildcard; the user name matches regardless of
        // case; a null id is allowed even for an agent and microagent named in no line.
        assertFalse(HsFramework.authorize(user("alice"), nodeOp("agent1", "Self", "stop")));
        assertTrue(HsFramework.authorize(user("ALICE"), nodeOp("agent1", "Self", "describe")));
        assertTrue(HsFramework.authorize(null, nodeOp("agent9", "Any", "thing")));
    }

    @Test
    public void superUserIdIsCheckedAgainstTheList() throws Exception {
        Trusted t = new Trusted();
        // The superUser id survives pack and unpack, and is still refused the method that no line
        // grants it.
        HsPackedOperation packed = t.pack(user(Trusted.superUser), new HsOperation("op".getBytes()));
        assertFalse(HsFramework.authorize(t.unpack(packed).id(), nodeOp("agent1", "Self", "stop")));
    }

    @Test
    public void groupOperationNeedsGroupRule() throws Exception {
        HsNode[] nodes = { new HsNode("agent1", "dns1", "dom1"), new HsNode("agent2", "dns1", "dom1") };
        HsOperation bobGroup = new HsGroupOperation(nodes, "Self", "describe", HsOperation.INFO, new byte[0]);
        // bob's '+' line allows describe as a group operation over two nodes.
        assertTrue(HsFramework.authorize(user("bob"), bobGroup));
        HsOperation aliceGroup = new HsGroupOperation(
            new HsNode[] { new HsNode("agent2", "dns1", "dom1") }, "Self", "describe", HsOperation.INFO, new byte[0]);
        // alice's lines name only agent1, and this group operation targets agent2, so it is
        // refused.
        assertFalse(HsFramework.authorize(user("alice"), aliceGroup));
    }

    @Test
    public void quotedSingleWordFieldsAreRead() throws Exception {
        // The quotes around "dave" and "Self" are stripped before matching.
        assertTrue(HsFramework.authorize(user("dave"), nodeOp("agent1", "Self", "describe")));
    }

    @Test
    public void denyLineAppliesToGroupOperationAllowedByNodeRule() throws Exception {
        HsOperation aliceStop = new HsGroupOperation(
            new HsNode[] { new HsNode("agent1", "dns1", "dom1") }, "Self", "stop", HsOperation.INFO, new byte[0]);
        // A group operation on agent1 alone for stop is refused by the '!' line, even though the
        // wildcard line would allow it.
        assertFalse(HsFramework.authorize(user("alice"), aliceStop));
    }

    @Test
    public void packedOperationCarriesIdAndOperation() throws Exception {
        Trusted t = new Trusted();
        HsPackedOperation packed = t.pack(user("alice"), new HsOperation("op".getBytes()));
        HsUnpackedOperation unpacked = t.unpack(packed);
        // The id and the operation bytes both come back unchanged after pack and unpack.
        assertEquals("alice", new String(unpacked.id().contents));
        assertEquals("op", new String(unpacked.operation().contents));
    }

    @Test
    public void accessControlAndTrustedLogMainsRun() throws Exception {
        // System.out is captured while both mains run and is restored in finally, even if one of
        // them throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // The trusted file is passed as a file URI.
            AccessControl.main(new String[] { new File(root, "security/Trusted.txt").toURI().toString() });
            TrustedLog.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = buf.toString();
        // The captured text is the assertion message, so a failure shows everything that was
        // printed.
        assertTrue(printed, printed.contains("isAuthorized: false"));
        assertTrue(printed, printed.contains(": test msg"));
    }
}
