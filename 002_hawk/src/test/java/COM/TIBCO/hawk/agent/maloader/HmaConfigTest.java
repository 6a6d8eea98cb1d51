/*
 * Checks that HmaConfig.main, given a directory path, prints a line for the .hma microagent file
 * there with its classname, arguments and classpath, and leaves out a file with another ending.
 * Standard output is swapped for a buffer during the call.
 */
package COM.TIBCO.hawk.agent.maloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * HmaConfig.main lists the plug-in microagent files of a directory.
 */
public class HmaConfigTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void mainPrintsEachPluginFile() throws Exception {
        FileWriter w = new FileWriter(new File(dir.getRoot(), "counter.hma"));
        w.write("<microagent>\n  <classname> test.Counter </classname>\n"
            + "  <arguments><arg>-start</arg><arg> 5 </arg></arguments>\n"
            + "  <classpath><path>/opt/counter.jar</path></classpath>\n</microagent>\n");
        w.close();
        // A file without the .hma ending; the second assertion expects it to be left out of the
        // listing.
        new File(dir.getRoot(), "ignored.txt").createNewFile();

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // System.out is global, so the original stream is kept and put back in finally; otherwise
        // later tests would write into this buffer.
        System.setOut(new PrintStream(buf));
        try {
            HmaConfig.main(new String[] { dir.getRoot().getPath() });
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        // The spaces around the class name and around " 5 " in the XML are expected to be gone,
        // and arguments and paths appear in braces separated by ", ".
        assertTrue(s, s.contains("counter.hma, classname:test.Counter, args:{-start, 5}, classpath:{/opt/counter.jar}"));
        assertFalse(s, s.contains("ignored.txt"));
    }
}
