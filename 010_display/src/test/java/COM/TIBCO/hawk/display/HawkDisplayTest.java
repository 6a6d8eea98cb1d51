/*
 * Exercises display code: sorting a number column that has an empty cell, the newest-first order
 * of the alert container, rule-base validation with operator operands, and command agent lists. It
 * also runs one long end-to-end test. There, a messaging daemon starts in-process,
 * HawkDisplay.main joins it, and an agent is launched as a separate JVM on the same daemon and
 * domain. The test polls until the display lists the agent, loads a rulebase into the agent that
 * raises an alert, and polls for that alert. It then checks right-click selection, saving a
 * display and the advanced test editor, and the finally block tears down the display, agent,
 * daemon and security manager.
 */
package COM.TIBCO.hawk.display;

import static org.junit.Assert.*;

import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.rulebase.HawkRule;
import COM.TIBCO.hawk.console.rulebase.HawkRuleBase;
import COM.TIBCO.hawk.console.rulebase.HawkTest;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpression;
import COM.TIBCO.hawk.console.rulebase.HawkTestExpressionOperator;
import COM.TIBCO.hawk.console.rulebase.LogicalExpression;
import COM.TIBCO.hawk.display.msgdisplay.AlertContainer;
import COM.TIBCO.hawk.display.msgdisplay.AlertDisplayData;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.rulebase.AdvancedTestEditor;
import COM.TIBCO.hawk.display.rulebase.RuleBaseEditor;
import COM.TIBCO.hawk.display.rulebase.RuleBaseListWindow;
import COM.TIBCO.hawk.display.rulebase.RuleDataSource;
import COM.TIBCO.hawk.display.rulebase.RuleEditor;
import COM.TIBCO.hawk.display.rulebase.TestEditor;
import COM.TIBCO.hawk.display.tekmon.AgentCommandDefinitions;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.tibrvd.Rvd;

/**
 * The display as HawkDisplay.main starts it (on an X display), watching an agent that runs in a JVM
 * of its own over the messaging stand-in.
 */
public class HawkDisplayTest {

    /**
     * Class name of the rule-base engine microagent, used both as the rule's data source and as
     * its action target.
     */
    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    /**
     * Prefix for operator class names, since operators are given as full class-name strings.
     */
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";

    /**
     * Calls c every 200 ms until it returns non-null or 30 seconds pass, then returns null;
     * callers turn the null into a failed assertion with a message. A call that starts just before
     * the deadline can still finish after it.
     */
    static Object await(Callable<Object> c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            Object o = c.call();
            if (o != null) return o;
        }
        return null;
    }

    @Test
    public void aNumberColumnWithAnEmptyCellSorts() {
        // Rows hold 3, null and 1; an ascending sort must put the null first, then 1, then 3.
        Vector rows = new Vector();
        for (Object v : new Object[] { 3, null, 1 }) {
            Vector row = new Vector();
            row.add(v);
            rows.add(row);
        }
        Vector names = new Vector();
        names.add("n");
        TableSorter sorter = new TableSorter(rows, names);
        sorter.sortByColumn(0, true);
        assertNull(sorter.getValueAt(0, 0));
        assertEquals(1, sorter.getValueAt(1, 0));
        assertEquals(3, sorter.getValueAt(2, 0));
    }

    @Test(timeout = 120000)
    public void anAgentAndItsAlertShowInTheDisplay() throws Exception {
        // Fails at once with a hint when there is no display, instead of failing later inside AWT.
        assertFalse("the display needs an X display: xvfb-run -a mvn -B install", GraphicsEnvironment.isHeadless());
        Rvd rvd = new Rvd(0).start();
        // The daemon address and the domain are both built from rvd.getPort(), so the display and
        // the agent meet on one daemon and one domain, and the domain changes with the port.
        String daemon = "tcp:" + rvd.getPort();
        String domain = "display" + rvd.getPort();
        // This temp directory serves as user.home for the display and as the agent's config path.
        File dir = Files.createTempDirectory("display").toFile();
        dir.deleteOnExit();
        System.setProperty("user.home", dir.getPath()); // the display's preferences file
        System.setSecurityManager(new SecurityManager() { // the display's exit fails the test, not the JVM
            // Every other permission check passes, so exits are the only thing refused.
            public void checkPermission(Permission p) {}
            public void checkExit(int rc) { throw new SecurityException("the display exited with " + rc); }
        });
        Process agent = null;
        try {
            // The -rvd_session option takes three values here: two empty, then the daemon address.
            HawkDisplay.main(new String[] { "-rvd_session", "", "", daemon, "-hawk_domain", domain });
            // The agent gets the same class path (surefire's test class path when it is set) and
            // native library path, and loads only RuleBaseEngine. Its output is discarded so that
            // an unread pipe cannot stall it.
            agent = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "", "", daemon, "-agent_name", "agent1",
                "-hawk_domain", domain, "-M", "RuleBaseEngine", "-config_path", dir.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Kept in a final local so the polling lambda below can reach it.
            final HawkEvent hEvent = HawkDisplay.getDisplay().getEvent();
            // Polls until the agent has announced itself to the display; after 30 seconds the null
            // fails the next assertion.
            AgentIdentifier aid = (AgentIdentifier) await(() -> hEvent.getCollection().getAgentIDForHost("agent1"));
            assertNotNull("the display saw no agent", aid);

            // a rulebase that posts a high alert once loaded
            COM.TIBCO.hawk.config.rbengine.rulebase.Test test = new COM.TIBCO.hawk.config.rbengine.rulebase.Test(
                new ConsequenceAction[] { new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
                    new DataElement[] { new DataElement("message", new AlertHigh("cpuWatch is loaded")) })) },
                new Operator(OPS + "EqualsObject", new Object[] { new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), "cpuWatch" }));
            // Polls getRuleBaseNames every 1000 ms. The test's condition compares the rule data
            // RuleBaseName with "cpuWatch", so once this rulebase runs, its action sends the high
            // alert.
            Rule rule = new Rule(new DataSource(RBE, new MethodSubscription("getRuleBaseNames", new DataElement[0], 1000)),
                new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
            AgentManager man = HawkDisplay.getAgentManager();
            // Adds the rulebase, in its XML form, to the first RuleBaseEngine microagent the
            // manager knows.
            man.invoke(man.getMicroAgentIDs(RBE, 1)[0], new MethodInvocation("addRuleBase", new DataElement[] {
                new DataElement("RulebaseXML", new RulebaseXML(new Rulebase("cpuWatch", new Rule[] { rule }))) }));

            // An empty vector counts as no alert yet, so polling continues.
            Vector alerts = (Vector) await(() -> {
                Vector v = HawkEvent.getMsgDisplayHandler().getAlertContainer().getAgentAlerts(aid);
                return v.isEmpty() ? null : v;
            });
            assertNotNull("the display got no alert", alerts);
            AlertDisplayData alert = (AlertDisplayData) alerts.get(0);
            assertEquals("cpuWatch is loaded", alert.getAlertText());

            // the menu of a right-clicked host or container acts on it
            HawkHostNode hhn = new HawkHostNode(aid, "c", "Linux", 1, null, null, null, null);
            // One host component and one container component; each must be selected after the
            // right-click menu is shown.
            assertTrue("host selected", selectedByRightClick(new HawkHostComponent("a", "1.1.1.1", hhn.getHostState(), hhn)));
            assertTrue("container selected", selectedByRightClick(new ContainerComponent(null, new HawkNetworkCluster(null, "sub", null), null)));

            // a display saved with no workspace manager
            File saved = new File(dir, "saved.hdp");
            // null goes where a workspace manager would; the file must still be written and be
            // non-empty.
            new SaveDisplay(null, saved.getPath());
            assertTrue(saved.length() > 0);

            // the clear test's builder OK'ed with no expression in the advanced test editor
            HawkRuleBase hrb = new HawkRuleBase("rb", new Vector());
            HawkRule hr = new HawkRule("r", new Vector(), null);
            HawkTest ht = new HawkTest("t", new Vector(), null);
            RuleDataSource rds = new RuleDataSource(hhn, man.getMicroAgentIDs(RBE, 1)[0], "getRuleBaseNames", hrb, hr);
            AdvancedTestEditor ate = new AdvancedTestEditor(rds, ht, new TestEditor(rds, hr.getTests(), ht, false,
                new RuleEditor(hrb, hr, false, new RuleBaseEditor(hhn, new Vector(), hrb, false, false, new RuleBaseListWindow(hhn)))));
            // Nothing is entered between opening the clear-test builder and stateChanged(null), so
            // the test's clear-on test must stay null.
            ate.editClearTest();
            ate.stateChanged(null);
            assertNull(ht.getClearOnTest());
        } finally {
            // Shuts the console only if HawkDisplay got far enough to create its agent monitor.
            if (HawkDisplay.getAgentMonitor() != null) HawkDisplay.getDisplay().shutDownConsole();
            // Killed forcibly and awaited, so the agent JVM is gone before the daemon stops.
            if (agent != null) agent.destroyForcibly().waitFor();
            rvd.stop();
            // Removes the exit-refusing manager so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void alertsOfSeveralAgentsStayNewestFirst() {
        AlertContainer ac = new AlertContainer(null);
        AgentIdentifier a = new AgentIdentifier("a", "a", "d", "1.1.1.1", "1.1.1.0");
        AgentIdentifier b = new AgentIdentifier("b", "b", "d", "1.1.1.2", "1.1.1.0");
        RuleBaseID rb = new RuleBaseID("rb", 0);
        // Agent a posts t1 at 1000 and t3 at 3000, and agent b posts t2 at 2000.
        ac.add(a, new AlertDisplayData[] { new AlertDisplayData(a, 1L, 75, "t1", 1000, rb, null),
            new AlertDisplayData(a, 3L, 75, "t3", 3000, rb, null) });
        ac.add(b, new AlertDisplayData[] { new AlertDisplayData(b, 2L, 75, "t2", 2000, rb, null) });
        // Merged across both agents, newest first: t3, t2, t1.
        Vector all = ac.getAllAlerts(0);
        assertEquals(3, all.size());
        for (int i = 0; i < 3; i++)
            assertEquals("t" + (3 - i), ((AlertDisplayData) all.get(i)).getAlertText());
    }

    @Test
    public void aRuleBaseWithOperatorOperandsValidates() throws Exception {
        // One operator expression, used as both operands of the AND below.
        HawkTestExpression op = new HawkTestExpressionOperator(
            new Operator(OPS + "EqualsObject", new Object[] { new Operator(OPS + "RuleData", new Object[] { "RuleBaseName" }), "x" }));
        Vector tests = new Vector();
        tests.add(new HawkTest("t", null, new LogicalExpression(LogicalExpression.AND, new HawkTestExpression[] { op, op })));
        Vector rules = new Vector();
        rules.add(new HawkRule("r", tests, null));
        // The test counts a null result as a valid rulebase.
        assertNull(new RuleDataSource(new HawkRuleBase("rb", rules)).isAllPostedConditionOK());
    }

    /** Right-clicks c, shown in a frame of its own, on an icon view of the running display; is c then selected? */
    static boolean selectedByRightClick(JComponent c) throws Exception {
        // Array so the event-thread lambda can hand its result back.
        boolean[] selected = new boolean[1];
        // invokeAndWait runs the block on the Swing event thread and returns only after it has
        // finished, so selected[0] is set before it is read.
        SwingUtilities.invokeAndWait(() -> {
            IconView view = new IconView(new ClusterViewProxy(null, new HawkNetworkCluster(null, "c", null), null));
            JFrame f = new JFrame();
            f.add(c);
            f.pack();
            // The component is shown in its own packed, visible frame before the menu opens at (1,
            // 1) on it.
            f.setVisible(true);
            if (c instanceof HawkHostComponent) {
                // A host's selection is read from its HawkHostNode, and a container's from the
                // component itself.
                view.showMenu((HawkHostComponent) c, 1, 1);
                selected[0] = ((HawkHostComponent) c).getHawkHostNode().isSelected();
            } else {
                view.showMenu((ContainerComponent) c, 1, 1);
                selected[0] = ((ContainerComponent) c).isSelected();
            }
            // The frame is disposed inside the same event-thread block, after the selection is
            // read.
            f.dispose();
        });
        return selected[0];
    }

    @Test
    public void aCommandWithNoAgentListAppliesToEveryAgent() {
        Vector agents = new Vector();
        // One agent, named "a".
        agents.add(new HawkHostNode(new AgentIdentifier("a", "a", "d", "1.1.1.1", "1.1.1.0"), "c", "Linux", 1, null, null, null, null));
        // A bare command and a quoted one with a space both include agent a; "ping b" does not
        // include it.
        assertTrue(new AgentCommandDefinitions("ping").includeAgents(agents));
        assertTrue(new AgentCommandDefinitions("\"ping all\"").includeAgents(agents));
        assertFalse(new AgentCommandDefinitions("ping b").includeAgents(agents));
    }
}
