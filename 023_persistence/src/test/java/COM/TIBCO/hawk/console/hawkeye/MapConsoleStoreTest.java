/*
 * Builds a console through TIBHawkConsoleFactory from a map that gives the domain and a discovery
 * URL but no transport. It checks that alerts sent to its monitor are saved, and that initializing
 * the monitor creates a data grid resource for the domain.
 */
package COM.TIBCO.hawk.console.hawkeye;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.tibco.hawk.as.kit.ASResourceFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A console built from a map that names no transport runs over the data grid (the default) and
 * saves its alerts with persist_console_data=true.
 */
public class MapConsoleStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void alertsAreSaved() throws Exception {
        File dir = new File(tmp.getRoot(), "data");
        PersistenceHooks.configure(tmp.getRoot(), "<property name='store.type' value='file'/>"
            + "<property name='file.directory' value='" + dir.getPath() + "'/>");
        Map props = new HashMap();
        props.put("hawk_domain", PersistenceHooks.DOMAIN);
        props.put("as_discover_url", "tibpgm://8993/");
        AgentMonitor am = TIBHawkConsoleFactory.getInstance().createHawkConsole(props).getAgentMonitor();
        // The alerts are sent before initialize; the file store already writes both lines.
        PersistenceHooks.postAndClearAlert(am);
        assertEquals(2, Files.readAllLines(new File(dir, "alerts.txt").toPath()).size());
        // After initialize, ASResourceFactory holds an instance for the domain.
        am.initialize();
        assertNotNull(ASResourceFactory.getInstance(PersistenceHooks.DOMAIN));
        // Shut down so the console does not outlive the test.
        am.shutdown();
    }
}
