/*
 * Runs command-line mains and command parsing with System.out and System.err sent into one buffer,
 * then checks the captured text. The output helper restores both streams even when the job throws,
 * and lets the exception pass on, so tests that expect an exception still leave the console
 * working. Covers trace levels, message ids, option parsing and help wrapping, resource dumps, and
 * the HawkException error code range.
 */
package COM.TIBCO.hawk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.utilities.command.Argument;
import COM.TIBCO.hawk.utilities.command.CommandException;
import COM.TIBCO.hawk.utilities.command.CommandTest;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.resources.ListResource;
import COM.TIBCO.hawk.utilities.resources.PropertyResource;
import COM.TIBCO.hawk.utilities.trace.Trace;
import COM.TIBCO.hawk.utilities.trace.TraceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The command line jobs of 016_hawk: Trace.main, MsgId.main, CommandTest.main,
 * ListResource.main and PropertyResource.main, run as a user runs them.
 */
public class UtilitiesJobsTest {

    /**
     * Unlike Runnable, it lets the lambdas throw checked exceptions.
     */
    interface Job { void run() throws Exception; }

    /** Runs a job and returns what it printed on System.out and System.err. */
    static String output(Job job) throws Exception {
        // Saved so the finally block can put them back; otherwise later tests would print into
        // this buffer.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, and one stream for both out and err, keeps the lines in the order they were
        // written.
        PrintStream ps = new PrintStream(buf, true);
        System.setOut(ps);
        System.setErr(ps);
        try {
            job.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void traceMainLogsEnabledLevelsOnly() throws Exception {
        // With 6, the output shows WARNING 2 and ERROR 4 on, since 6 = 2 + 4, and nothing for
        // INFO.
        String out = output(() -> Trace.main(new String[] {"6"}));
        assertTrue(out, out.contains("Trace for WARNING 2 is on"));
        assertTrue(out, out.contains("Trace for ERROR   4 is on"));
        assertTrue(out, !out.contains("Trace for INFO"));
        assertTrue(out, out.contains("End of test"));
    }

    @Test
    public void msgIdMainPrintsIdsAndDefault() throws Exception {
        String out = output(() -> MsgId.main(new String[] {"COM.TIBCO.hawk.util.log.Log", "no.such.Class"}));
        // One id per class name, with the default for an unknown class; "\r" is removed so the
        // compare holds on any line separator.
        assertEquals("HWKUTL-5002\nHWKXXX-0000\n", out.replace("\r", ""));
    }

    @Test
    public void commandTestMainParsesAndDumps() throws Exception {
        String out = output(() -> CommandTest.main(new String[] {
            "-rvd_session", "7474", "", "tcp:7474", "-req_nodef", "s", "2", "2.5",
            "-2req_nodef", "a", "1", "1.0", "b", "2", "2.0",
            "-zero_or_more_req", "-one_or_more_req", "x", "3", "3.3", "-req_noargs"}));
        assertTrue(out, out.contains("[0][1] 2(java.lang.Integer)"));
        assertTrue(out, out.contains("[0][2] tcp:7474(java.lang.String)"));
        // -req_def was not given: its defaults are dumped
        assertTrue(out, out.contains("[0][0] TheDefault(java.lang.String)"));
    }

    @Test
    public void commandHelpPrintsWordLongerThanWidth() throws Exception {
        String word = "";
        // Builds a 90-character word with no spaces, so the help text cannot break it.
        for (int i = 0; i < 90; i++)
            word += "w";
        String longWord = word;
        CommandTest c = new CommandTest(null);
        c.addParameter(new Parameter("-longhelp", false, "see " + longWord + " here",
            Parameter.ZERO_OR_MORE, (Argument) null));
        String out = output(() -> {
            try {
                // A CommandException from -help is ignored because only the printed help is
                // checked.
                c.parse(new String[] {"-help", "longhelp"}, false);
            } catch (CommandException ignored) {
            }
        });
        assertTrue(out, out.contains(longWord));
    }

    @Test(expected = CommandException.class)
    public void commandParseRejectsMissingRequiredOption() throws Exception {
        // The exception passes through output after the streams are restored, which meets the
        // expected attribute.
        output(() -> new CommandTest(null).parse(new String[] {"-string", "x"}, false));
    }

    @Test
    public void resourceMainsDumpBundleAndPropertyFile() throws Exception {
        String out = output(() -> ListResource.main(new String[] {"COM.TIBCO.hawk.utilities.command.CommandResources"}));
        assertTrue(out, out.contains("101 = Syntax:"));

        File f = File.createTempFile("res", ".properties");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) {
            w.write("greeting=Hello {0}\n");
        }
        out = output(() -> PropertyResource.main(new String[] {f.getPath()}));
        // The {0} placeholder is printed as <sub0>.
        assertTrue(out, out.contains("greeting = Hello <sub0>"));
    }

    @Test
    public void hawkExceptionCodeMustLieInItsRange() {
        assertEquals(1500, new TraceException(1500, "in range").getCode());
        assertEquals(5, new TraceException(5, "base range").getCode());
        // 2500 lies outside the range, so the exception keeps code 2 and a fixed message instead
        // of the given ones.
        TraceException bad = new TraceException(2500, "out of range");
        assertEquals(2, bad.getCode());
        assertEquals("HawkException error code out of range", bad.getMessage());
    }
}
