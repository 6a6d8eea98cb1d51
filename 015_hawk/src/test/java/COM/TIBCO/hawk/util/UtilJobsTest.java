/*
 * Runs the ArgumentTable and HawkDataObject mains, the ArgumentTable file parser and the rotating
 * log of Log against files in the working directory or a temporary one. The output helper swaps
 * System.out for an in-memory stream around a Job and restores it even when the job throws.
 */
package COM.TIBCO.hawk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.TIBCO.hawk.util.arguments.ArgumentParsingException;
import COM.TIBCO.hawk.util.arguments.ArgumentTable;
import COM.TIBCO.hawk.util.data.HawkDataObject;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The jobs of 015_hawk: ArgumentTable.main with -file,
 * HawkDataObject.main and the rotating log file of Log.
 * Mains run in the working directory (target/), as from the README.
 */
public class UtilJobsTest {

    /**
     * Unlike Runnable, lets a lambda throw checked exceptions.
     */
    interface Job { void run() throws Exception; }

    static String output(Job job) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            job.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    static void write(String file, String text) throws IOException {
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
    }

    @Test
    public void argumentTableMainParsesFileAndMergesAgentconfig() throws Exception {
        // The quoted value keeps its space, the '#' line must not appear, and two values of one
        // option are printed joined with ','.
        write("args.cfg", "-M Self\n-agent_name \"my agent\"\n# -cluster hidden\n-M RuleBaseEngine -rulebases a b\n");
        // hma_plugin_dir comes only from this agentconfig file in the working directory, so its
        // presence in the output shows the merge.
        write("agentconfig", "-hma_plugin_dir plugins\n");
        String out = output(() -> ArgumentTable.main(new String[] {"-file", "args.cfg"}));
        assertTrue(out, out.contains("Prop: agent_name {{my agent}}"));
        assertTrue(out, out.contains("Prop: rulebases {{a,b}}"));
        assertTrue(out, out.contains("Prop: hma_plugin_dir {{plugins}}"));
        assertTrue(out, !out.contains("hidden"));
    }

    @Test
    public void argumentTableFileKeepsRepeatedQuotedValue() throws Exception {
        // The same quoted text is given to two options, and both must keep it whole.
        write("args2.cfg", "-a \"x y\" -b \"x y\"\n");
        ArgumentTable t = new ArgumentTable("args2.cfg", "M", "Self");
        assertEquals("x y", t.getPropertyTable("Self").getPropertyValueTable("a")[0][0]);
        assertEquals("x y", t.getPropertyTable("Self").getPropertyValueTable("b")[0][0]);
    }

    @Test
    public void argumentTableRejectsValueBeforeFirstOption() {
        try {
            // "value" comes before any option, so there is no option to attach it to.
            new ArgumentTable(new String[] {"value", "-x"}, "M", "Self");
            fail("no ArgumentParsingException");
        } catch (ArgumentParsingException expected) {
        }
    }

    @Test
    public void hawkDataObjectMainRoundTripsThroughXml() throws Exception {
        String out = output(() -> HawkDataObject.main(new String[0]));
        assertTrue(out, out.contains("Unarchived: 123.0"));
        assertTrue(out, out.contains("<dataObject class=\"java.util.Date\""));
        assertTrue(out, !out.contains("Unarchived: null"));
        assertTrue(out, out.contains("Unarchived: 456.789"));
    }

    @Test
    public void hawkDataObjectRoundTripsStringWithCdataEnd() throws Exception {
        HawkDataObject hdo = new HawkDataObject();
        // "]]>" ends a CDATA section, so this text tests that the XML round trip survives it.
        assertEquals("a]]>b", hdo.fromXML(hdo.toXML("a]]>b")));
    }

    @Test
    public void logFileRotatesAtMaxSize() throws Exception {
        File dir = Files.createTempDirectory("hawklog").toFile();
        // Run inside output so anything printed while logging does not reach the test console.
        output(() -> {
            Log.initialize(3, dir.getPath(), "hawk", "log", 400, 2);
            for (int i = 0; i < 40; i++)
                Log.info(Log.CNAME, MsgId.MSG_ID_03, "line " + i);
            Log.setDestination(1, null, null, null, 0, 0);
        });
        // Forty lines exceed the 400-byte limit, leaving hawk1.log and hawk2.log but no hawk3.log.
        // The current hawk.log stays under 600 bytes and holds the newest line.
        assertTrue(new File(dir, "hawk1.log").exists());
        assertTrue(new File(dir, "hawk2.log").exists());
        assertTrue(!new File(dir, "hawk3.log").exists());
        assertTrue(new File(dir, "hawk.log").length() < 400 + 200);
        String last = new String(Files.readAllBytes(new File(dir, "hawk.log").toPath()));
        assertTrue(last, last.contains("line 39"));
    }
}
