/* Stand-in for the JMS server: starts an ActiveMQ broker on this machine. */
package stubs.tibjms;

import java.net.URI;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;

/**
 * A JMS server without persistence listening on a loopback port.
 * <p>
 * Start: <code>java -cp &lt;classpath&gt; stubs.tibjms.Broker [port]</code> (default 7222,
 * the port of the transports' default URL tcp://localhost:7222).
 */
public class Broker
{
    private final BrokerService	service = new BrokerService();
    private final TransportConnector connector;

    /** Opens the server on the loopback port; port 0 picks a free one (see getPort). */
    public Broker(int port) throws Exception
    {
	service.setBrokerName("tibjms-" + port);
	service.setPersistent(false);
	service.setUseJmx(false);
	service.setAdvisorySupport(false);
	service.setUseShutdownHook(false);
	connector = service.addConnector(new URI("tcp://127.0.0.1:" + port));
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
	final Broker broker = new Broker(args.length > 0 ? Integer.parseInt(args[0]) : 7222).start();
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
