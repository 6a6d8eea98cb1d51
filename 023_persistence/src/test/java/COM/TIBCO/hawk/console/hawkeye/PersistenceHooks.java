/*
 * configure writes a config file and sets two system properties, which stay set for any later test
 * in the same JVM. postAndClearAlert first announces agent1 with rulebase cpuWatch, then sends a
 * post and a clear of alert 42. It asserts that the listener saw exactly two events.
 * subscriptionData builds a minimal Subscription and passes one data item through
 * PersistenceSubscriptionWrapper. It asserts the wrapped handler received it once.
 */
package COM.TIBCO.hawk.console.hawkeye;

import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.AgentStaticInfo;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.Clear;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentStatus;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;

/**
 * Drives the console's persistence hooks the way the console calls them, with no agent and no
 * daemon: alerts reach AgentMonitor as its transport hands them on, subscription data passes the
 * handler wrapper that AgentManager.subscribe installs.
 */
class PersistenceHooks {

    /**
     * The domain is shared by the console, the agent id and MapConsoleStoreTest.
     */
    static final String DOMAIN = "persistdom";

    /**
     * Every message carries this id, so the stores record agent1 as the source.
     */
    static final AgentInstanceID AIID = new AgentInstanceID("agent1", "host1", DOMAIN, 1000L, 1);

    /** Turns persistence on with a config file holding these store properties. */
    static void configure(File dir, String storeProperties) throws Exception {
        // The file is overwritten on each call, so the latest configure wins.
        File config = new File(dir, "persistence_config.xml");
        FileWriter w = new FileWriter(config);
        // Only a store section is written; with no subscription or alert entries, everything is
        // saved.
        w.write("<persistence><store>" + storeProperties + "</store></persistence>");
        w.close();
        System.setProperty("persistence_config_file_path", config.getPath());
        System.setProperty("persist_console_data", "true");
    }

    static COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus rbStatus(int state) {
        // Only the state varies between calls; the name, the 11L and the empty array stay the
        // same.
        return new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus("cpuWatch", 11L, state, new long[0]);
    }

    /** Agent1's rulebase cpuWatch posts alert 42 and clears it; returns what the listener got. */
    static List<AlertMonitorEvent> postAndClearAlert() throws Exception {
        // This console is built but never initialized, so its monitor only gets the events handed
        // in below.
        return postAndClearAlert(new TIBHawkConsole(DOMAIN, "", "", "tcp:7500").getAgentMonitor());
    }

    /** The same through the given console's monitor. */
    static List<AlertMonitorEvent> postAndClearAlert(AgentMonitor am) throws Exception {
        final List<AlertMonitorEvent> seen = new ArrayList<AlertMonitorEvent>();
        // Both callbacks record into seen, so a retransmitted alert would also count toward the
        // two expected.
        am.addAlertMonitorListener(new AlertMonitorListener() {
            public void onAlertMonitorEvent(AlertMonitorEvent e) { seen.add(e); }
            public void onRetransmittedAlert(AlertMonitorEvent e) { seen.add(e); }
        });
        AgentStaticInfo asi = new AgentStaticInfo(AIID, "cluster1", "_INBOX.agent1",
            new byte[] { 127, 0, 0, 1 }, new byte[] { 1 }, 5, 2, 0, "Linux", "6.1", "amd64");
        // The agent and its rulebase in state 1 are announced before any rulebase event.
        am.onAgentInitialEvent(new AgentInitialMsg(new MicroAgentStatus[0],
            new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] { rbStatus(1) }, 1, asi));
        Properties p = new Properties();
        // Rule becomes ALERT_RULE in the database and field 7 in the file; Action becomes field
        // 11.
        p.put("Rule", "cpu > 90");
        p.put("Action", "sendMail");
        // Event 3 posts alert 42 with text "cpu high" at state 4 and moves the rulebase to state
        // 4.
        am.onRuleBaseEvent(new RuleBaseEventMsg(AIID, 3,
            new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] { rbStatus(4) }, rbStatus(4), 1,
            new Alert("cpu high", 4, 42L, 5000L, p, rbStatus(4), true, false), null));
        // Event 4 clears alert 42 with a reason and returns the rulebase to state 1.
        am.onRuleBaseEvent(new RuleBaseEventMsg(AIID, 4,
            new COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus[] { rbStatus(1) }, rbStatus(1), 1,
            null, new Clear(42L, 1, "condition cleared", true, false)));
        // Exactly one listener event is expected per rulebase event.
        assertEquals(2, seen.size());
        return seen;
    }

    /** Hands one data of a subscription to agent1's Self.getUptime to the subscriber. */
    static void subscriptionData(Object data) throws Exception {
        // As AgentManager.initialize and AgentManager.subscribe get the manager and wrap the handler.
        PersistenceManager psManager = PersistenceManagerFactory.getInstance().getPersistenceManager();
        final List<MicroAgentData> seen = new ArrayList<MicroAgentData>();
        // This handler records data so the test can check that the wrapper forwards it.
        SubscriptionHandler handler = new SubscriptionHandler() {
            public void onData(Subscription s, MicroAgentData d) { seen.add(d); }
            public void onError(Subscription s, MicroAgentException e) { }
            public void onErrorCleared(Subscription s) { }
            public void onTermination(Subscription s, MicroAgentException e) { }
        };
        // The class name of the MicroAgentID and its Agent supply the microagent and agent names
        // the stores write.
        final MicroAgentID id = new MicroAgentID("COM.TIBCO.hawk.microagent.Self", "Self", "0", 7L, false,
            new Agent("agent1", "host1", DOMAIN, 1000L));
        Subscription sub = new Subscription() {
            public void cancel() { }
            public MicroAgentID getMicroAgentID() { return id; }
            // getUptime is recorded as the method name.
            public MethodSubscription getMethodSubscription() { return new MethodSubscription("getUptime", null, 10000L); }
            public Object getHandback() { return null; }
        };
        // The stores receive the data through this call; the handler must still get it once
        // afterwards.
        new PersistenceSubscriptionWrapper(handler, psManager).onData(sub, new MicroAgentData(id, data));
        assertEquals(1, seen.size());
    }
}
