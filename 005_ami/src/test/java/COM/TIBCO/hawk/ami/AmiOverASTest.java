/*
 * Starts an agent and copies of this class's main as separate JVMs, all on the tibas transport
 * with one domain and discovery URL, and acts as the console in the test's own JVM through
 * AgentManager. find polls the console for microagents named grid.app until the wanted count
 * appears or 30 s pass; the test uses it to wait both for discovery and for removal. Each
 * application is driven through its standard input: each line written becomes an unsolicited
 * message, and closing the stream makes it stop and exit.
 */
package COM.TIBCO.hawk.ami;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import COM.TIBCO.hawk.console.hawkeye.AgentManager;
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

/**
 * An application on the data grid (ami/tibas), the agent (on its default transport) and a console,
 * each in a process of its own: the agent discovers the application, the console invokes it and
 * receives its unsolicited messages; the application's stop, or the end of its process, removes it.
 */
public class AmiOverASTest
{
    /** The application: announces, sends an unsolicited message per line read, stops at the end of its input. */
    public static void main(String[] args) throws Exception
    {
	// args are the domain, the discovery URL and the agent name, in the order the test passes
	// them.
	Map config = new HashMap();
	config.put("hawk_transport", "tibas");
	config.put("hawk_domain", args[0]);
	config.put("as_discover_url", args[1]);
	config.put("agent_name", args[2]);
	AmiSession session = AmiSessionFactory.getInstance().getAmiSession(config, "grid.app", "Grid App", "help");
	session.addMethod(new AmiSessionTest.Add());
	session.announce();
	BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	// readLine returns null at end of input, which comes when the test closes the process's
	// stream; the session is then stopped, and the agent removes it.
	for (String line; (line = in.readLine()) != null;)
	    session.sendUnsolicitedMsg(AmiConstants.ALERT_TYPE_WARNING, line, 7);
	session.stop();
	// exit ends the JVM even if threads the session started are still running.
	System.exit(0);
    }

    static Process java(String mainClass, String... args) throws Exception
    {
	// Launches the same Java binary with the test classpath, using surefire.test.class.path when
	// it is set and java.class.path otherwise.
	List<String> cmd = new ArrayList<String>(Arrays.asList(
		System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
		"-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), mainClass));
	cmd.addAll(Arrays.asList(args));
	// Output and errors are merged into a log file named after the main class, so the test never
	// has to drain the pipes.
	return new ProcessBuilder(cmd).redirectErrorStream(true)
		.redirectOutput(new File("AmiOverASTest-" + mainClass + ".log")).start();
    }

    static MicroAgentID[] find(AgentManager man, int n) throws Exception
    {
	MicroAgentID[] ids = new MicroAgentID[0];
	// Polls every 300 ms and returns the last list seen, so callers compare its length with n to
	// detect a timeout.
	for (long end = System.currentTimeMillis() + 30000; ids.length != n && System.currentTimeMillis() < end; Thread.sleep(300))
	    ids = man.getMicroAgentIDs("grid.app");
	return ids;
    }

    @Test
    public void agentDiscoversTheApplicationAndAConsoleUsesIt() throws Exception
    {
	// Binds an ephemeral port only to learn a free number, then closes it so that the grid
	// discovery can use that port.
	ServerSocket s = new ServerSocket(0);
	String discover = "tibpgm://" + s.getLocalPort() + "/";
	s.close();
	String domain = "amigrid";
	// Agent and application start before the console; all three share the domain and the discovery
	// URL.
	Process agent = java("COM.TIBCO.hawk.agent.HawkAgent", "-as_session", "", discover, "-agent_name", "amiagent",
		"-hawk_domain", domain);
	Process app = java(AmiOverASTest.class.getName(), domain, discover, "amiagent");
	AgentManager man = null;
	try
	{
	    Map props = new HashMap();
	    props.put("hawk_domain", domain);
	    props.put("hawk_transport", "tibas");
	    props.put("as_discover_url", discover);
	    man = TIBHawkConsoleFactory.getInstance().createHawkConsole(props).getAgentManager();
	    man.initialize();
	    MicroAgentID[] ids = find(man, 1);
	    assertEquals("application not discovered", 1, ids.length);
	    assertEquals("amiagent", ids[0].getAgent().getName());
	    assertEquals("Grid App", ids[0].getDisplayName());

	    MicroAgentData d = man.invoke(ids[0], new MethodInvocation("add",
		    new DataElement[] { new DataElement("a", Integer.valueOf(20)), new DataElement("b", Integer.valueOf(22)) }));
	    assertEquals(d.toString(), 42, ((CompositeData) d.getData()).getValue("sum"));
	    // -5 + 2 = -3 makes Add throw its AmiException; the console receives it as a
	    // MicroAgentException in the data, with the message carried over.
	    d = man.invoke(ids[0], new MethodInvocation("add",
		    new DataElement[] { new DataElement("a", Integer.valueOf(-5)), new DataElement("b", Integer.valueOf(2)) }));
	    assertTrue(d.toString(), d.getData() instanceof MicroAgentException);
	    assertTrue(d.toString(), ((MicroAgentException) d.getData()).getMessage().contains("negative sum"));

	    final LinkedBlockingQueue<Object> data = new LinkedBlockingQueue<Object>();
	    man.subscribe(ids[0], new MethodSubscription("_onUnsolicitedMsg", null), new SubscriptionHandler()
	    {
		public void onData(Subscription sub, MicroAgentData m) { data.add(m.getData()); }
		public void onError(Subscription sub, MicroAgentException e) { data.add(e); }
		public void onErrorCleared(Subscription sub) {}
		public void onTermination(Subscription sub, MicroAgentException e) {}
	    }, null);
	    // The process's output stream is the application's standard input; each line written
	    // causes one unsolicited message, and flush sends it at once.
	    OutputStream in = app.getOutputStream();
	    in.write("disk nearly full\n".getBytes());
	    in.flush();
	    Object m = data.poll(20, TimeUnit.SECONDS);
	    assertTrue(String.valueOf(m), m instanceof CompositeData);
	    assertEquals("disk nearly full", ((CompositeData) m).getValue("TEXT"));

	    // a second instance of the application, whose process ends without a stop
	    Process app2 = java(AmiOverASTest.class.getName(), domain, discover, "amiagent");
	    // Both instances register under grid.app, so the count rises to 2.
	    assertEquals("second instance not discovered", 2, find(man, 2).length);
	    // destroyForcibly ends the process without running its stop, so the agent has to notice
	    // the end of the process by itself; waitFor blocks until the process is gone.
	    app2.destroyForcibly().waitFor();
	    ids = find(man, 1);
	    assertEquals("ended instance not removed", 1, ids.length);
	    // The instance that remains is the first one, whose instance is "0".
	    assertEquals("0", ids[0].getInstance());

	    // Closing standard input ends the application's read loop, so it stops normally and exits,
	    // within the 20 s wait.
	    in.close();
	    assertTrue(app.waitFor(20, TimeUnit.SECONDS));
	    assertEquals("application not removed", 0, find(man, 0).length);
	}
	finally
	{
	    // Runs even when an assertion fails: the console is shut down, both processes are ended,
	    // and the agent gets up to 10 s to exit.
	    if (man != null)
		man.shutdown();
	    app.destroy();
	    agent.destroy();
	    agent.waitFor(10, TimeUnit.SECONDS);
	}
    }
}
