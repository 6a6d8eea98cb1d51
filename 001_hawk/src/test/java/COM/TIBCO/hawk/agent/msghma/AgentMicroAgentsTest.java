/*
 * Starts one agent process for the whole class on a local Rvd daemon and then reaches it only
 * through the console API. startAgent waits until the console sees the agent alive before any test
 * runs, and stopAgent shuts down the console, the process and the daemon in that order. The tests
 * share the static manager man and the name-to-ID cache ids, so they depend on startAgent having
 * run first. Each test either calls a method synchronously through invoke, or subscribes with an
 * Events handler and polls its queue with a timeout, so a silent agent fails an assertion instead
 * of hanging the run.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.AgentManager;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitor;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorEvent;
import COM.TIBCO.hawk.console.hawkeye.AgentMonitorListener;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsole;
import COM.TIBCO.hawk.console.hawkeye.TIBHawkConsoleFactory;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;
import COM.TIBCO.hawk.talon.TabularData;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.tibrvd.Rvd;

import static org.junit.Assert.*;

/**
 * The agent started with the README's arguments over the messaging stand-in, its
 * microagents invoked through the console API: the built-in ones, a plug-in
 * microagent from an .hma file and the message microagent of bin/msghma.xml.
 */
public class AgentMicroAgentsTest {

    /**
     * A class rule, so one folder serves every test: it holds the plug-in folder, agent.log and
     * the files the tests create. JUnit creates it before startAgent and deletes it after
     * stopAgent.
     */
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    /** The module's folder: bin/msghma.xml is the agent's message microagent configuration. */
    static final String ROOT = new File(System.getProperty("basedir", "")).getAbsolutePath();

    static Rvd rvd;
    static String daemon;
    static Process agent;
    static AgentMonitor am;
    static AgentManager man;
    /**
     * Seeded with the status microagents reported when the agent is first seen, and filled in
     * later by id() for any other name.
     */
    static Map<String, MicroAgentID> ids = new HashMap<String, MicroAgentID>();

    @BeforeClass
    public static void startAgent() throws Exception {
        // The port is not fixed here; getPort supplies it. Both daemon and the domain name are
        // built from it, so runs on different daemons also use different Hawk domains.
        rvd = new Rvd(0).start();
        daemon = "tcp:" + rvd.getPort();
        String domain = "matest" + rvd.getPort();

        // A plug-in microagent made of two files. props.xml maps getProperty onto
        // System.getProperty, with one String input and one String output. props.hma points
        // PluginMicroagent at that XML. The agent finds props.hma through -hma_plugin_dir.
        File hma = dir.newFolder("hma");
        File xml = new File(hma, "props.xml");
        write(xml, "<TIBHAWK_AMI>\n"
            + "  <microagent name=\"COM.TIBCO.hawk.hma.Props\" displayName=\"Props\" help=\"System properties\">\n"
            + "    <method name=\"getProperty\" type=\"INFO\" invokeClass=\"java.lang.System\" invokeMethod=\"getProperty\">\n"
            + "      <inputParameter name=\"Name\" type=\"String\"/>\n"
            + "      <outputParameter name=\"Value\" type=\"String\"/>\n"
            + "    </method>\n  </microagent>\n</TIBHAWK_AMI>\n");
        write(new File(hma, "props.hma"), "<microagent>\n"
            + "  <classname>COM.TIBCO.hawk.util.pmloader.PluginMicroagent</classname>\n"
            + "  <arguments><arg>" + xml.getPath() + "</arg></arguments>\n</microagent>\n");

        // The agent runs on the same JVM binary and class path as the test, and gets the native
        // library path. hawk.hawk_root is set to ROOT, which pluginMicroAgentFromHmaFileIsInvoked
        // later reads back. The two empty strings after -rvd_session are the service and network,
        // matching what the console uses.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
            "-Djava.library.path=" + System.getProperty("java.library.path"),
            "-Dhawk.hawk_root=" + ROOT,
            "COM.TIBCO.hawk.agent.HawkAgent", "-rvd_session", "", "", daemon,
            "-agent_name", "agent1", "-hawk_domain", domain, "-hma_plugin_dir", hma.getPath(),
            "-M", "CustomMicroAgent", "-M", "LogfileMicroAgent", "-scan_rate", "1"));
        // All output goes to agent.log, so the child never stalls on an unread pipe, and its log
        // is kept for diagnosis.
        agent = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(new File(dir.getRoot(), "agent.log")).start();

        // The console uses the agent's domain and daemon with an empty service and network, so it
        // discovers exactly this agent.
        Map props = new HashMap();
        props.put("hawk_domain", domain);
        props.put("hawk_transport", "tibrv");
        props.put("rv_service", "");
        props.put("rv_network", "");
        props.put("rv_daemon", daemon);
        TIBHawkConsole console = TIBHawkConsoleFactory.getInstance().createHawkConsole(props);
        // The listener fires on a console thread; the queue hands the first AgentInstance over to
        // this thread.
        final BlockingQueue<AgentInstance> alive = new LinkedBlockingQueue<AgentInstance>();
        am = console.getAgentMonitor();
        am.addAgentMonitorListener(new AgentMonitorListener() {
            public void onAgentAlive(AgentMonitorEvent e) { alive.add(e.getAgentInstance()); }
            public void onAgentExpired(AgentMonitorEvent e) {}
        });
        // Called after the listener is added, so the first alive event is not missed.
        am.initialize();
        // A null after 60 seconds means the agent never showed up, and the whole class fails at
        // this point.
        AgentInstance ai = alive.poll(60, TimeUnit.SECONDS);
        assertNotNull("agent not seen by the console", ai);
        for (MicroAgentID id : ai.getStatusMicroAgents())
            ids.put(id.getName(), id);
        man = console.getAgentManager();
        man.initialize();
    }

    @AfterClass
    public static void stopAgent() throws Exception {
        // Each step is guarded by a null check because startAgent may have failed partway through.
        if (man != null) man.shutdown();
        if (am != null) am.shutdown();
        if (agent != null) {
            agent.destroy();
            // Waits at most 10 seconds and then carries on whether or not the process has exited.
            agent.waitFor(10, TimeUnit.SECONDS);
        }
        if (rvd != null) rvd.stop();
    }

    static void write(File f, String s) throws Exception {
        // Opens in append mode: the logfile test relies on this to grow its file one line at a
        // time.
        FileWriter w = new FileWriter(f, true);
        w.write(s);
        w.close();
    }

    static MicroAgentID id(String name) throws Exception {
        // The first lookup asks the agent and requires exactly one match for the name; the result
        // is cached for later calls.
        if (!ids.containsKey(name)) {
            MicroAgentID[] found = man.getMicroAgentIDs(name, 1);
            assertEquals(name, 1, found.length);
            ids.put(name, found[0]);
        }
        return ids.get(name);
    }

    static Object invoke(String ma, String method, DataElement... args) throws Exception {
        MicroAgentData d = man.invoke(id(ma), new MethodInvocation(method, args));
        // A failed method comes back as a MicroAgentException inside the data rather than being
        // thrown; rethrowing it makes the test fail with the agent's own error.
        if (d.getData() instanceof MicroAgentException)
            throw (MicroAgentException) d.getData();
        return d.getData();
    }

    static Object value(Object data, String name) {
        // Works only for single-row results; a TabularData here throws ClassCastException.
        return ((CompositeData) data).getValue(name);
    }

    /**
     * Errors go into the same queue as data, so a test that polls an error gets the exception
     * object, and value() on it fails the test.
     */
    static class Events implements SubscriptionHandler {
        BlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
        public void onData(Subscription s, MicroAgentData d) { data.add(d.getData()); }
        public void onError(Subscription s, MicroAgentException e) { data.add(e); }
        public void onErrorCleared(Subscription s) {}
        public void onTermination(Subscription s, MicroAgentException e) {}
    }

    @Test
    public void builtInMicroAgentsReturnRealValues() throws Exception {
        String self = "COM.TIBCO.hawk.microagent.Self";
        Object up = invoke(self, "getUptime");
        assertTrue(String.valueOf(up), ((Long) value(up, "Total millisec")).longValue() > 0);
        // An empty Name lists every microagent; the Messaging entry shows that bin/msghma.xml was
        // loaded.
        TabularData mas = (TabularData) invoke(self, "getMicroAgentInfo", new DataElement("Name", ""));
        assertTrue(mas.toString(), mas.toString().contains("COM.TIBCO.hawk.hma.Messaging"));

        Object os = invoke("COM.TIBCO.hawk.microagent.Sysinfo", "getOperatingSystem");
        assertEquals(System.getProperty("os.name"), value(os, "OS Name"));

        // Available only because the agent was started with -M CustomMicroAgent.
        Object out = invoke("COM.TIBCO.hawk.microagent.Custom", "executeForString",
            new DataElement("command", "echo hello"));
        assertEquals("hello", value(out, "returnString"));

        // Diag is invoked only after diagnostics are turned on. The check expects one descriptor
        // file per microagent, named after it.
        invoke(self, "turnDiagnosticsOn");
        File saved = dir.newFolder("mads");
        invoke("COM.TIBCO.hawk.microagent.Diag", "saveDescriptors", new DataElement("Directory", saved.getPath()));
        assertTrue(Arrays.asList(saved.list()).toString(),
            new File(saved, "COM.TIBCO.hawk.microagent.Sysinfo").exists());
    }

    @Test
    public void logfileReportsLinesAppendedToAFile() throws Exception {
        File log = dir.newFile("app.log");
        write(log, "old line\n");
        Events ev = new Events();
        man.subscribe(id("COM.TIBCO.hawk.microagent.Logfile"), new MethodSubscription("onNewLine",
            new DataElement[] { new DataElement("logfile", log.getPath()) }), ev, null);
        // the monitor starts at the end of the file once its scan has opened it
        Object d = null;
        for (int i = 0; i < 20 && d == null; i++) {
            write(log, "new line " + i + "\n");
            d = ev.data.poll(1, TimeUnit.SECONDS);
        }
        assertNotNull("no line reported", d);
        assertTrue(String.valueOf(d), String.valueOf(value(d, "nextLine")).startsWith("new line "));
    }

    @Test
    public void pluginMicroAgentFromHmaFileIsInvoked() throws Exception {
        // hawk.hawk_root reaches System.getProperty in the agent through the -D option on its
        // command line.
        Object d = invoke("COM.TIBCO.hawk.hma.Props", "getProperty", new DataElement("Name", "hawk.hawk_root"));
        assertEquals(ROOT, value(d, "Value"));
    }

    @Test
    public void messageMicroAgentPublishesSubscribesAndRequests() throws Exception {
        String msgs = "COM.TIBCO.hawk.hma.Messaging";
        Events ev = new Events();
        man.subscribe(id(msgs), new MethodSubscription("onMessage",
            new DataElement[] { new DataElement("Subject", "TEST.MSG") }), ev, null);
        // Gives the subscription time to take effect before the message is sent; a message sent
        // earlier would not be delivered to it.
        Thread.sleep(1000);
        invoke(msgs, "sendMessage", new DataElement("Subject", "TEST.MSG"), new DataElement("Message", "hi there"));
        Object d = ev.data.poll(20, TimeUnit.SECONDS);
        assertNotNull("no message received", d);
        assertEquals("TEST.MSG", value(d, "Message Subject"));
        assertTrue(String.valueOf(d), String.valueOf(value(d, "Message")).contains("hi there"));

        // A plain Rendezvous transport on the same daemon plays the other side of the request: it
        // answers TEST.RPC with "re: " followed by the request field.
        Tibrv.open(Tibrv.IMPL_NATIVE);
        final TibrvRvdTransport tp = new TibrvRvdTransport("", "", daemon);
        TibrvListener l = new TibrvListener(Tibrv.defaultQueue(), new TibrvMsgCallback() {
            public void onMsg(TibrvListener l, TibrvMsg m) {
                try {
                    TibrvMsg reply = new TibrvMsg();
                    reply.add("reply", "re: " + m.get("request"));
                    tp.sendReply(reply, m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tp, "TEST.RPC", null);
        // Nothing else dispatches the default queue. The thread is a daemon so it does not keep
        // the JVM alive, and an exception ends its loop.
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) Tibrv.defaultQueue().dispatch();
                } catch (Exception e) {}
            }
        };
        t.setDaemon(true);
        t.start();
        // Lets the listener register on the daemon before the agent sends its request.
        Thread.sleep(500);
        Object r = invoke(msgs, "request", new DataElement("Subject", "TEST.RPC"), new DataElement("Request", "ping"));
        // Destroyed before the asserts, so no callback runs after the test. The request "ping"
        // comes back as "re: ping" with Timeout false.
        l.destroy();
        assertEquals(Boolean.FALSE, value(r, "Timeout"));
        assertEquals("re: ping", value(r, "Reply"));
    }
}
