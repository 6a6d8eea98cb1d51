/*
 * Configures a file store in a data subdirectory, then sends the same alert post and clear plus
 * one composite value. It then reads the written files back. Alerts go to alerts.txt as one
 * tab-separated line per event.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** With persist_console_data=true, the file store gets the console's subscription data and alerts. */
public class FileStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subscriptionDataAndAlertsAreWrittenToFiles() throws Exception {
        File dir = new File(tmp.getRoot(), "data");
        PersistenceHooks.configure(tmp.getRoot(), "<property name='store.type' value='file'/>"
            + "<property name='file.directory' value='" + dir.getPath() + "'/>");

        List<AlertMonitorEvent> alerts = PersistenceHooks.postAndClearAlert();
        PersistenceHooks.subscriptionData(new CompositeData(new DataElement[] { new DataElement("Uptime", 1234L) }));

        // Two lines: the post, then the clear.
        List<String> lines = Files.readAllLines(new File(dir, "alerts.txt").toPath(), StandardCharsets.UTF_8);
        assertEquals(2, lines.size());
        // Field 0 is not checked.
        String[] post = lines.get(0).split("\t");
        assertEquals("agent1", post[1]);
        assertEquals("cpuWatch", post[2]);
        assertEquals("42", post[3]);
        assertEquals("POST", post[4]);
        // The state is compared with what the listener received, not with a fixed number.
        assertEquals(String.valueOf(((PostAlertEvent)alerts.get(0)).getAlertState()), post[5]);
        assertEquals("cpu high", post[6]);
        assertEquals("cpu > 90", post[7]);
        // Field 11 holds the Action property set in PersistenceHooks.
        assertEquals("sendMail", post[11]);
        // Only the leading field may vary; the clear line ends with its reason.
        assertTrue(lines.get(1), lines.get(1).matches(".*\tagent1\tcpuWatch\t42\tCLEAR\t0\tcondition cleared"));

        // The data file is named agent_microagent_method.txt.
        lines = Files.readAllLines(new File(dir, "agent1_COM.TIBCO.hawk.microagent.Self_getUptime.txt").toPath(),
            StandardCharsets.UTF_8);
        assertEquals(1, lines.size());
        // The CompositeData is written as composite{Uptime=1234} at the end of a tab-separated
        // line.
        assertTrue(lines.get(0), lines.get(0).endsWith("\tagent1\tCOM.TIBCO.hawk.microagent.Self\tgetUptime\tcomposite{Uptime=1234}"));
    }
}
