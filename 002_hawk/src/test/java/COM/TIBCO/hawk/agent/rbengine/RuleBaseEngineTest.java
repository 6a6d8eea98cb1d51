/*
 * Runs one rulebase engine and one level microagent in a container for the whole class, then
 * drives the engine through its microagent methods. Each rulebase test adds a rulebase with
 * addRuleBase whose single rule subscribes to getLevel and is true while the level is above 5. It
 * then changes the shared level value to make the rule true or false, and reads what follows from
 * the subscription handlers' queues and the level microagent's records queue. Because the engine,
 * the level value and the records queue are shared, each of those tests resets the level or
 * deletes its rulebase when it is done. The last test calls the engine's variable resolution
 * directly.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.agent.AgentArgs;
import COM.TIBCO.hawk.agent.AgentConfig;
import COM.TIBCO.hawk.agent.macollection.MicroAgentContainerServer;
import COM.TIBCO.hawk.agent.nest.MicroAgent;
import COM.TIBCO.hawk.config.rbengine.rulebase.ClearAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.ConsequenceAction;
import COM.TIBCO.hawk.config.rbengine.rulebase.DataSource;
import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.config.rbengine.rulebase.Rulebase;
import COM.TIBCO.hawk.config.rbengine.rulebase.RulebaseXML;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval;
import COM.TIBCO.hawk.config.rbengine.rulebase.util.AlertHigh;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.util.log.Log;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The RuleBaseEngine microagent in a microagent container: a rulebase added
 * through its addRuleBase method tests the data of a microagent, posts and
 * clears an alert and runs its actions on that microagent.
 */
public class RuleBaseEngineTest {

    /**
     * Package prefix of the operator classes; levelAbove appends class names to it.
     */
    static final String OPS = "COM.TIBCO.hawk.config.rbengine.rulebase.operators.";
    /**
     * Name of the engine's own microagent, the target of actions it runs on itself, such as
     * sendAlertMessage.
     */
    static final String RBE = "COM.TIBCO.hawk.microagent.RuleBaseEngine";
    static final String LEVEL = "COM.TIBCO.hawk.test.Level";

    static MicroAgentContainerServer container;
    static MicroAgentID rbeID;
    static RBEngineMicroAgent rbema;
    static LevelMicroAgent level = new LevelMicroAgent();

    /** A microagent whose data the test sets, and which records the actions run on it. */
    public static class LevelMicroAgent implements MicroAgent {
        /**
         * volatile because the test thread writes it while getLevel reads it on whatever thread
         * polls the subscription.
         */
        volatile int value = 0;
        /**
         * Unbounded, so record never blocks. Tests take entries with timed polls, in the order the
         * actions ran.
         */
        BlockingQueue<String> records = new LinkedBlockingQueue<String>();

        public void initializeMicroAgent(String[] args) {}
        /**
         * Declares two methods. getLevel returns one Integer field named Level, which rules read
         * as RuleData "Level" and as ${Level}. record takes one String argument named text, which
         * actions pass by that name.
         */
        public MicroAgentDescriptor describeMicroAgent() {
            DataDescriptor text = new DataDescriptor("text", String.class, "text");
            return new MicroAgentDescriptor(LEVEL, "Level", "test data", new MethodDescriptor[] {
                new MethodDescriptor("getLevel", "level", new CompositeDataDescriptor("Level", "level",
                    new DataDescriptor[] { new DataDescriptor("Level", Integer.class, "level") }),
                    null, false, MethodDescriptor.IMPACT_INFO, 5),
                new MethodDescriptor("record", "record", null, new DataDescriptor[] { text },
                    false, MethodDescriptor.IMPACT_ACTION, 5) });
        }
        public void thisMicroAgentAdded(MicroAgentID mid) {}
        public void thisMicroAgentRemoved() {}

        public CompositeData getLevel() {
            // Boxes the current value under the name Level that describeMicroAgent declares.
            return new CompositeData(new DataElement[] { new DataElement("Level", new Integer(value)) });
        }
        public void record(String text) {
            records.add(text);
        }
    }

    /**
     * Queues each data item or error of a subscription so a test can wait on it with a timeout;
     * termination and error clearing are ignored.
     */
    static class Events implements SubscriptionHandler {
        BlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
        public void onData(Subscription s, MicroAgentData d) { data.add(d.getData()); }
        public void onError(Subscription s, MicroAgentException e) { data.add(e); }
        public void onErrorCleared(Subscription s) {}
        public void onTermination(Subscription s, MicroAgentException e) {}
    }

    @BeforeClass
    public static void startEngine() throws Exception {
        Log.initialize(0, null, null, null, 0, 0, "RuleBaseEngineTest", "rbtest", 0);
        // -config_path is the system temporary directory; the rulebases of these tests arrive
        // through addRuleBase.
        String dir = new File(System.getProperty("java.io.tmpdir")).getAbsolutePath();
        AgentConfig cfg = new AgentConfig(new AgentArgs(new String[] {
            "-agent_name", "rbtest", "-hawk_domain", "testdom", "-rvd_session", "7474", "", "tcp:7474", "-M", "RuleBaseEngine", "-config_path", dir }));
        container = new MicroAgentContainerServer(cfg.getAgent());
        container.setAgentConfig(cfg);
        rbema = new RBEngineMicroAgent(container, cfg, cfg.getAgent());
        // Its ID is kept for every later invoke and subscribe.
        container.addMicroAgent(rbema);
        rbeID = rbema.getMicroAgentID();
        container.addMicroAgent(level, new String[0]);
    }

    /**
     * Builds GreaterThan(RuleData "Level", limit); with limit 5, a level of 9 makes it true and a
     * level of 1 false.
     */
    static Operator levelAbove(int limit) {
        return new Operator(OPS + "GreaterThan", new Object[] {
            new Operator(OPS + "RuleData", new Object[] { "Level" }), new Integer(limit) });
    }

    /**
     * The container reports a failure as a MicroAgentException inside the data instead of
     * throwing, so it is rethrown here to fail the test at the call that caused it.
     */
    static MicroAgentData invoke(String method, DataElement[] args) throws Exception {
        MicroAgentData d = container.invoke(rbeID, new MethodInvocation(method, args));
        if (d.getData() instanceof MicroAgentException)
            throw (MicroAgentException) d.getData();
        return d;
    }

    /**
     * One rule on getLevel with one test named "high", true while the level is above 5. Its
     * actions run when it turns true and its clear actions when it turns false again. The rulebase
     * travels as a RulebaseXML argument named RulebaseXML.
     */
    static void addRuleBase(String name, ConsequenceAction[] actions, ClearAction[] clears) throws Exception {
        COM.TIBCO.hawk.config.rbengine.rulebase.Test test =
            new COM.TIBCO.hawk.config.rbengine.rulebase.Test(actions, levelAbove(5));
        test.setName("high");
        // clears may be null, as the escalation test passes it.
        test.setClearActions(clears);
        Rule rule = new Rule(new DataSource(LEVEL, new MethodSubscription("getLevel", new DataElement[0], 300)),
            new COM.TIBCO.hawk.config.rbengine.rulebase.Test[] { test });
        invoke("addRuleBase", new DataElement[] {
            new DataElement("RulebaseXML", new RulebaseXML(new Rulebase(name, new Rule[] { rule }))) });
    }

    static ConsequenceAction record(String text) {
        return new ConsequenceAction(LEVEL, new MethodInvocation("record",
            new DataElement[] { new DataElement("text", text) }));
    }

    @Test
    public void rulebasePostsAndClearsAlertAndRunsItsActions() throws Exception {
        // Separate handlers, so posted and cleared alerts land in different queues.
        Events posted = new Events();
        Events cleared = new Events();
        container.subscribe(rbeID, new MethodSubscription("onAlertPosted", new DataElement[0]), posted, null);
        container.subscribe(rbeID, new MethodSubscription("onAlertCleared", new DataElement[0]), cleared, null);

        // sendAlertMessage on the engine itself. The AlertHigh text is resolved when the action
        // runs, giving "level 9 on rbtest" for level 9 and agent name rbtest.
        ConsequenceAction alert = new ConsequenceAction(RBE, new MethodInvocation("sendAlertMessage",
            new DataElement[] { new DataElement("message", new AlertHigh("level ${Level} on ${Internal.Agent Name}")) }));
        addRuleBase("levelWatch", new ConsequenceAction[] { alert, record("high ${Level}") },
            new ClearAction[] { new ClearAction(LEVEL, new MethodInvocation("record",
                new DataElement[] { new DataElement("text", "cleared in ${Internal.Current RuleBase}") })) });
        TabularData names = (TabularData) invoke("getRuleBaseNames", new DataElement[0]).getData();
        // Only row 0 is checked, which relies on no other rulebase being listed ahead of this one.
        assertEquals("levelWatch", names.getAllDataElements()[0][0].getValue());

        // 9 > 5 makes the test true: the alert is posted and record runs with "high 9".
        level.value = 9;
        Hashtable alertData = (Hashtable) posted.data.poll(10, TimeUnit.SECONDS);
        assertNotNull("no alert posted", alertData);
        assertEquals("level 9 on rbtest", alertData.get("Text"));
        assertEquals("levelWatch", alertData.get("Rulebase"));
        assertEquals(new Integer(4), alertData.get("Alert State"));
        assertEquals("high 9", level.records.poll(10, TimeUnit.SECONDS));

        // 1 is not above 5, so the test turns false. The alert clears with the same ID, and the
        // clear action records the rulebase name through ${Internal.Current RuleBase}.
        level.value = 1;
        Hashtable clearData = (Hashtable) cleared.data.poll(10, TimeUnit.SECONDS);
        assertNotNull("no alert cleared", clearData);
        assertEquals(alertData.get("ID"), clearData.get("ID"));
        assertEquals("cleared in levelWatch", level.records.poll(10, TimeUnit.SECONDS));
        // performed once only while the test was true
        assertNull(posted.data.poll(1, TimeUnit.SECONDS));
        assertTrue(level.records.isEmpty());
        // Deleted so the next test starts with only its own rulebase on the shared engine.
        invoke("deleteRuleBase", new DataElement[] { new DataElement("RuleBaseName", "levelWatch") });
    }

    @Test
    public void escalationDelaysTheActionAndTheCountPolicyLimitsIt() throws Exception {
        // Reset first, so the new rule starts false and the change to 7 below turns it true.
        level.value = 0;
        ConsequenceAction counted = record("n ${Level}");
        // With escalation time 1 and PerformCountOnInterval(2, 0), the test expects no record in
        // the first 600 ms, then two records, then none in the next 1.5 s.
        counted.setPerformActionPolicy(new PerformCountOnInterval(2, 0));
        counted.setEscalationTime(1);
        addRuleBase("counted", new ConsequenceAction[] { counted }, null);

        level.value = 7;
        assertNull("performed before the escalation time", level.records.poll(600, TimeUnit.MILLISECONDS));
        // Both records carry 7, the level when each one ran.
        assertEquals("n 7", level.records.poll(5, TimeUnit.SECONDS));
        assertEquals("n 7", level.records.poll(5, TimeUnit.SECONDS));
        assertNull("performed more than twice", level.records.poll(1500, TimeUnit.MILLISECONDS));
        // Reset before the deletion, so the next test sees a level that keeps its rule false at
        // first.
        level.value = 0;
        invoke("deleteRuleBase", new DataElement[] { new DataElement("RuleBaseName", "counted") });
    }

    @Test
    public void onlyAnAlertMessageArgumentIsWrappedAgainAfterResolving() throws Exception {
        // resolveVariables belongs to the private RBEngine held in _rbEngine, so it is read by
        // reflection; renaming that field breaks this test.
        java.lang.reflect.Field f = RBEngineMicroAgent.class.getDeclaredField("_rbEngine");
        f.setAccessible(true);
        Hashtable vars = new Hashtable();
        vars.put("x", "1");
        // Resolves ${x} with x=1 in each argument. The AlertHigh comes back as an AlertHigh with
        // "a 1", the String as the plain String "b 1", and the Integer unchanged. The other three
        // parameters are passed as null.
        DataElement[] args = ((RBEngine) f.get(rbema)).resolveVariables(new MethodInvocation("m", new DataElement[] {
            new DataElement("alert", new AlertHigh("a ${x}")), new DataElement("text", "b ${x}"),
            new DataElement("count", new Integer(2)) }), null, vars, null).getArguments();
        assertEquals("a 1", ((AlertHigh) args[0].getValue()).getMessage());
        assertEquals("b 1", args[1].getValue());
        assertEquals(new Integer(2), args[2].getValue());
    }
}
