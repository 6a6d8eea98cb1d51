/*
 * Starts one rulebase engine for the whole class in manual configuration mode and checks what it
 * loads and does. startEngine writes a schedule file, four rulebase files and a rulebase map into
 * a temporary folder, and starts a local SMTP server. It then builds the agent configuration from
 * command-line style arguments that point at both, and adds a level microagent and the engine to a
 * container. The four tests only observe state that this start-up produces: the engine's
 * getConfigInfo rows, the level microagent's records queue and the mails the SMTP server received.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentConfig;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.config.rbengine.rbmap.RBMap;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The RuleBaseEngine in manual config mode, as the agent starts it: schedules,
 * the rulebase map and the rulebases named by -rulebases come from -config_path,
 * and the email action goes to the SMTP server the agent is given.
 */
public class RuleBaseConfigTest {

    /**
     * The microagent name the level microagent describes, so the rulebases here subscribe to it
     * and act on it.
     */
    static final String LEVEL = RuleBaseEngineTest.LEVEL;
    /**
     * One schedule period with every position of its time-of-day, weekday, day-of-month and month
     * fields set to 1. The schedule "always" includes it and "never" excludes it, and
     * testsActOnlyInTheirSchedule expects only the first to act.
     */
    static final String ALL = "<timeOfDay>" + ones(96) + "</timeOfDay><daysInWeek>1111111</daysInWeek><daysInMonth>"
        + ones(32) + "</daysInMonth><monthsInYear>" + ones(12) + "</monthsInYear>";

    @ClassRule public static TemporaryFolder dir = new TemporaryFolder();
    /**
     * Port 0 with dynamicPort lets GreenMail choose a free port, which getSmtp().getPort() reads
     * back after start.
     */
    static GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
    /**
     * An instance of its own, not the one RuleBaseEngineTest uses, so records from that class
     * cannot reach this queue.
     */
    static RuleBaseEngineTest.LevelMicroAgent level = new RuleBaseEngineTest.LevelMicroAgent();
    static MicroAgentContainerServer container;
    static MicroAgentID rbeID;

    /**
     * The new char array is all '\0' and each of those is replaced by '1'; ones(3) gives "111".
     */
    static String ones(int n) {
        return new String(new char[n]).replace('\0', '1');
    }

    static void write(String file, String text) throws Exception {
        Writer w = new FileWriter(new File(dir.getRoot(), file));
        w.write(text);
        w.close();
    }

    /** A rulebase of one rule on the level microagent, its tests true above 5 */
    static void writeRulebase(String name, COM.TIBCO.hawk.config.rbengine.rulebase.Test... tests) throws Exception {
        // Written as the name plus .hrb in the config folder; the engine is expected to find
        // "mail" there through -rulebases and the others through the map.
        Writer w = new FileWriter(new File(dir.getRoot(), name + ".hrb"));
        new Rulebase(name, new Rule[] { new Rule(new DataSource(LEVEL, new MethodSubscription("getLevel",
            new DataElement[0], 300)), tests) }).toXML(w);
        w.close();
    }

    /**
     * Builds a test that invokes method on microAgent with args while the level is above 5.
     * schedule names one of the schedules in schedules.hsf, and null leaves the test without one,
     * as the mail rulebase does. The name joins method and schedule, so the two tests of
     * "scheduled" get different names.
     */
    static COM.TIBCO.hawk.config.rbengine.rulebase.Test test(String schedule, String microAgent, String method,
            DataElement... args) {
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
            new ConsequenceAction[] { new ConsequenceAction(microAgent, new MethodInvocation(method, args)) },
            RuleBaseEngineTest.levelAbove(5));
        test.setName(method + " " + schedule);
        test.setSchedule(schedule);
        return test;
    }

    @BeforeClass
    public static void startEngine() throws Exception {
        Log.initialize(0, null, null, null, 0, 0, "RuleBaseConfigTest", "cfgtest", 0);
        // The server must be running before the arguments are built, because they read its port.
        smtp.start();
        write("schedules.hsf", "<Schedules><Name>schedules</Name><scheduleList>"
            + "<schedule><name>always</name><timeZone>UTC</timeZone><inclusionPeriods><period>" + ALL
            + "</period></inclusionPeriods><exclusionPeriods/></schedule>"
            + "<schedule><name>never</name><timeZone>UTC</timeZone><inclusionPeriods/><exclusionPeriods><period>" + ALL
            + "</period></exclusionPeriods></schedule></scheduleList></Schedules>");
        writeRulebase("scheduled",
            test("always", LEVEL, "record", new DataElement("text", "in schedule ${Level}")),
            test("never", LEVEL, "record", new DataElement("text", "out of schedule ${Level}")));
        writeRulebase("mail", test(null, RuleBaseEngineTest.RBE, "sendMail",
            new DataElement("To", "ops@example.com"), new DataElement("Subject", "level ${Level}"),
            new DataElement("Content", "on ${Internal.Agent Name}")));
        writeRulebase("grouped", test("never", LEVEL, "record", new DataElement("text", "grouped")));
        writeRulebase("theirs", test("never", LEVEL, "record", new DataElement("text", "theirs")));

        // -config_path points at the temporary folder, so schedules, map and rulebases are read
        // from the files written above. -rulebases names only "mail", which loaded() later reports
        // as loaded by -rulebases.
        String[] args = { "-agent_name", "cfgtest", "-hawk_domain", "testdom", "-rvd_session", "7474", "", "tcp:7474",
            "-M", "RuleBaseEngine", "-config_path", dir.getRoot().getPath(), "-rulebases", "mail",
            "-email_smtp_server", "127.0.0.1", "-email_smtp_port", "" + smtp.getSmtp().getPort(),
            "-email_from", "agent@example.com" };
        AgentConfig cfg = new AgentConfig(new AgentArgs(args));
        RBMap map = new RBMap();
        // "scheduled" is mapped to this host by name, "grouped" to the group +ours, which lists
        // this host, and "theirs" only to otherhost. With "mail", the schedules and the map
        // itself, this gives the five loaded names the tests expect, and "theirs" stays out.
        map.setMembersForRulebase("scheduled", new String[] { cfg.getHostName() });
        map.setMembersForRulebase("grouped", new String[] { "+ours" });
        map.setMembersInGroup("+ours", new String[] { "otherhost", cfg.getHostName() });
        map.setMembersForRulebase("theirs", new String[] { "otherhost" });
        Writer w = new FileWriter(new File(dir.getRoot(), "rbmap.hrm"));
        map.toXML(w);
        w.close();

        container = new MicroAgentContainerServer(cfg.getAgent());
        container.setAgentConfig(cfg);
        container.addMicroAgent(level, new String[0]);
        // Set before the engine exists, so the first getLevel data already gives 9 and makes every
        // test above 5 true. The expected texts "in schedule 9" and "level 9" come from this
        // value.
        level.value = 9;
        // Threads that exist now are remembered, so only the start-up thread this engine creates
        // is interrupted, and not one with the same name from another engine in the JVM.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RBEngineMicroAgent rbema = new RBEngineMicroAgent(container, cfg, cfg.getAgent());
        container.addMicroAgent(rbema);
        rbeID = rbema.getMicroAgentID();
        // The engine loads its start-up configuration 30 s (a fixed delay of its own)
        // after it is made; its start-up thread goes on at once when interrupted.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().equals("Process startup RuleBase thread"))
                t.interrupt();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    /** The names of the config objects the engine has loaded, with why: rows of getConfigInfo. */
    static Set<String> loaded(int count) throws Exception {
        // Polls getConfigInfo every 100 ms for up to 10 s until at least count distinct entries
        // appear, rebuilding the set each round. On timeout it returns what the last round found,
        // so the assertions then print the partial set.
        Set<String> names = new HashSet<String>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            TabularData t = (TabularData) container.invoke(rbeID,
                new MethodInvocation("getConfigInfo", new DataElement[0])).getData();
            names.clear();
            DataElement[][] rows = t.getAllDataElements();
            // rows may be null while nothing is loaded yet, which counts as an empty round.
            for (int i = 0; rows != null && i < rows.length; i++)
                names.add(rows[i][0].getValue() + " by " + rows[i][1].getValue());
            if (names.size() >= count)
                break;
        }
        return names;
    }

    @Test
    public void rulebaseNamedAtStartIsLoadedFromTheConfigPath() throws Exception {
        Set<String> names = loaded(5);
        assertTrue(names.toString(), names.contains("mail by -rulebases"));
        assertTrue(names.toString(), names.contains("schedules by manual config startup"));
    }

    @Test
    public void onlyRulebasesMappedToThisHostOrItsGroupsAreLoaded() throws Exception {
        Set<String> names = loaded(5);
        assertTrue(names.toString(), names.contains("rbmap by manual config startup"));
        assertTrue(names.toString(), names.contains("scheduled by rbmap"));
        assertTrue(names.toString(), names.contains("grouped by rbmap"));
        // Exactly five: finding "theirs by rbmap" as well would make six.
        assertEquals(names.toString(), 5, names.size());
    }

    @Test
    public void testsActOnlyInTheirSchedule() throws Exception {
        // The "always" test records once, with ${Level} resolved to 9. Neither the "never" test
        // nor a repeat of the first may add anything within a further second.
        assertEquals("in schedule 9", level.records.poll(10, TimeUnit.SECONDS));
        assertNull(level.records.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void emailActionReachesTheSmtpServer() throws Exception {
        // The mail rulebase's sendMail action runs on the engine's own microagent. The sender
        // comes from -email_from, and ${Internal.Agent Name} resolves to the -agent_name value
        // cfgtest.
        assertTrue("no mail received", smtp.waitForIncomingEmail(10000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("level 9", m.getSubject());
        assertEquals("agent@example.com", m.getFrom()[0].toString());
        assertEquals("ops@example.com", m.getAllRecipients()[0].toString());
        assertTrue(String.valueOf(m.getContent()), String.valueOf(m.getContent()).contains("on cfgtest"));
    }
}
