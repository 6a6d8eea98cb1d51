/*
 * Configures a database store over an in-memory HSQLDB and drives one alert post, its clear, and
 * one table of subscription data through PersistenceHooks. It then reads the two tables back over
 * a JDBC connection of its own.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.talon.TabularData;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/** With persist_console_data=true, the database store gets the console's subscription data and alerts. */
public class DatabaseStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void subscriptionDataAndAlertsAreWrittenToTables() throws Exception {
        // An HSQLDB mem: database lives inside the JVM, so this test's connection to the same URL
        // sees the tables the store wrote.
        String url = "jdbc:hsqldb:mem:consoledata";
        PersistenceHooks.configure(tmp.getRoot(), "<property name='store.type' value='database'/>"
            + "<property name='db.driver' value='org.hsqldb.jdbcDriver'/>"
            + "<property name='db.url' value='" + url + "'/>"
            + "<property name='db.user' value='SA'/><property name='db.password' value=''/>");

        // Agent1's rulebase cpuWatch posts alert 42 at state 4 and then clears it with the reason
        // "condition cleared".
        PersistenceHooks.postAndClearAlert();
        // A table is kept as one record per row.
        PersistenceHooks.subscriptionData(new TabularData(new String[] { "Name", "CPU" }, new String[] { "Name" },
            new Object[][] { { "java", 12 }, { "bash", 0 } }));

        Connection c = DriverManager.getConnection(url, "SA", "");
        // ORDER BY CLEARED puts the post (0) before the clear (1).
        ResultSet rs = c.createStatement().executeQuery(
            "SELECT ALERT_ID, AGENT_NAME, RULEBASE_NAME, CLEARED, ALERT_STATE, ALERT_TEXT, ALERT_RULE, CLEARED_REASON"
            + " FROM ALERT_DATA ORDER BY CLEARED");
        assertTrue(rs.next());
        assertEquals(42L, rs.getLong(1));
        assertEquals("agent1", rs.getString(2));
        assertEquals("cpuWatch", rs.getString(3));
        assertEquals(0, rs.getInt(4));
        // State 4 and the text come from the Alert that PersistenceHooks sends; the rule comes
        // from its Rule property.
        assertEquals(4, rs.getInt(5));
        assertEquals("cpu high", rs.getString(6));
        assertEquals("cpu > 90", rs.getString(7));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(4));
        // The clear row carries the reason given in the Clear message.
        assertEquals("condition cleared", rs.getString(8));
        assertFalse(rs.next());

        rs = c.createStatement().executeQuery(
            "SELECT AGENT_NAME, MICROAGENT_NAME, METHOD_NAME, DATA FROM SUBSCRIPTION_DATA ORDER BY DATA_ROW");
        assertTrue(rs.next());
        assertEquals("agent1", rs.getString(1));
        // The microagent name is the first argument of the MicroAgentID in PersistenceHooks.
        assertEquals("COM.TIBCO.hawk.microagent.Self", rs.getString(2));
        assertEquals("getUptime", rs.getString(3));
        assertEquals("Name=java, CPU=12", rs.getString(4));
        assertTrue(rs.next());
        assertEquals("Name=bash, CPU=0", rs.getString(4));
        assertFalse(rs.next());
        c.close();
    }
}
