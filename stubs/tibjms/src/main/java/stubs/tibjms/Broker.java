/* Stand-in for the JMS server: starts an ActiveMQ broker on this machine. */
package stubs.tibjms;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.activemq.broker.BrokerPlugin;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.apache.activemq.security.AuthenticationUser;
import org.apache.activemq.security.SimpleAuthenticationPlugin;

/**
 * A JMS server without persistence listening on a loopback port.
 * <p>
 * Start: <code>java -cp &lt;classpath&gt; stubs.tibjms.Broker [port [user:password ...]]</code>
 * (default 7222, the port of the transports' default URL tcp://localhost:7222; with users given,
 * only they may connect).
 */
public class Broker
{
    private final BrokerService	service = new BrokerService();
    private final TransportConnector connector;

    /**
     * Opens the server on the loopback port; port 0 picks a free one (see getPort). Given users
     * ("name:password"), it refuses any other login.
     */
    public Broker(int port, String... users) throws Exception
    {
	service.setBrokerName("tibjms-" + port);
	// Messages are lost when this broker stops, unlike the EMS server, which keeps persistent
	// messages in its stores.
	service.setPersistent(false);
	service.setUseJmx(false);
	service.setAdvisorySupport(false);
	service.setUseShutdownHook(false);
	connector = service.addConnector(new URI("tcp://127.0.0.1:" + port));
	if (users.length > 0)
	{
	    List<AuthenticationUser> list = new ArrayList<AuthenticationUser>();
	    for (String user : users)
		list.add(new AuthenticationUser(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1), "users"));
	    service.setPlugins(new BrokerPlugin[] { new SimpleAuthenticationPlugin(list) });
	}
    }

    public Broker start() throws Exception
    {
	service.start();
	service.waitUntilStarted();
	return this;
    }

    public int getPort() throws Exception
    {
	return connector.getConnectUri().getPort();
    }

    public void stop() throws Exception
    {
	service.stop();
	service.waitUntilStopped();
    }

    public static void main(String[] args) throws Exception
    {
	final Broker broker = new Broker(args.length > 0 ? Integer.parseInt(args[0]) : 7222,
	    args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args).start();
	System.out.println("JMS server listening on tcp://localhost:" + broker.getPort());
	Runtime.getRuntime().addShutdownHook(new Thread()
	{
	    public void run()
	    {
		try
		{
		    broker.stop();
		}
		catch (Exception e)
		{
		}
	    }
	});
	Thread.currentThread().join();
    }
}
