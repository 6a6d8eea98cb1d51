/* Stand-in for the messaging daemon: routes messages by subject between the processes of this machine over loopback TCP. */
package stubs.tibrvd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The daemon. Each client connection says which service (bus) it belongs to (none: the bus named
 * by the daemon's port), then subscribes
 * subject patterns and publishes messages; a message goes once to every connection of the same
 * service holding a matching pattern, the sender included. The message body is opaque here.
 * <p>
 * Start: <code>java -cp stubs-tibrvd.jar stubs.tibrvd.Rvd -listen tcp:7474</code>
 */
public class Rvd implements Runnable
{
    private final ServerSocket server;
    private final List<Client> clients = new ArrayList<Client>();
    private volatile boolean running = true;
    private volatile Thread acceptor;

    /** Opens the daemon on the loopback port; port 0 picks a free one (see getPort). */
    public Rvd(int port) throws IOException
    {
	server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort()
    {
	return server.getLocalPort();
    }

    /** Runs the daemon on a background thread of this process. */
    public Rvd start()
    {
	Thread t = new Thread(this, "rvd " + getPort());
	t.setDaemon(true);
	t.start();
	return this;
    }

    public void run()
    {
	acceptor = Thread.currentThread();
	while (running)
	{
	    try
	    {
		Socket s = server.accept();
		if (!running)
		{
		    s.close();
		    break;
		}
		s.setTcpNoDelay(true);
		Client c = new Client(s);
		synchronized (clients)
		{
		    clients.add(c);
		}
		Thread t = new Thread(c, "rvd client " + s.getPort());
		t.setDaemon(true);
		t.start();
	    }
	    catch (IOException e)
	    {
		if (running)
		    System.err.println("rvd: " + e);
	    }
	}
    }

    /** Stops the daemon and drops every client. */
    public void stop()
    {
	running = false;
	try
	{
	    server.close();
	}
	catch (IOException e)
	{
	}
	// the port is free only once the accepting thread has left accept()
	Thread t = acceptor;
	if (t != null && t != Thread.currentThread())
	{
	    try
	    {
		t.join(2000);
	    }
	    catch (InterruptedException e)
	    {
		Thread.currentThread().interrupt();
	    }
	}
	List<Client> all;
	synchronized (clients)
	{
	    all = new ArrayList<Client>(clients);
	}
	for (Client c : all)
	    c.close();
    }

    void route(Client from, String subject, String reply, byte[] body)
    {
	List<Client> all;
	synchronized (clients)
	{
	    all = new ArrayList<Client>(clients);
	}
	for (Client c : all)
	{
	    if (c.service != null && c.service.equals(from.service) && c.wants(subject))
		c.deliver(subject, reply, body);
	}
    }

    class Client implements Runnable
    {
	final Socket socket;
	final DataOutputStream out;
	String service;
	final Map<String, Integer> patterns = new HashMap<String, Integer>();

	Client(Socket s) throws IOException
	{
	    socket = s;
	    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	}

	synchronized boolean wants(String subject)
	{
	    for (String p : patterns.keySet())
		if (RvdClient.matches(p, subject))
		    return true;
	    return false;
	}

	void deliver(String subject, String reply, byte[] body)
	{
	    try
	    {
		synchronized (out)
		{
		    out.writeByte(RvdClient.MSG);
		    out.writeUTF(subject);
		    out.writeUTF(reply);
		    out.writeInt(body.length);
		    out.write(body);
		    out.flush();
		}
	    }
	    catch (IOException e)
	    {
		close();
	    }
	}

	public void run()
	{
	    try
	    {
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		while (true)
		{
		    int op = in.readByte();
		    if (op == RvdClient.HELLO)
		    {
			service = in.readUTF();
			if (service.length() == 0)
			    service = String.valueOf(getPort());
			synchronized (out)
			{
			    out.writeByte(RvdClient.HELLO);
			    out.writeUTF(Integer.toHexString(socket.getPort()) + Long.toHexString(System.nanoTime() & 0xffffffL));
			    out.flush();
			}
		    }
		    else if (op == RvdClient.SUB)
		    {
			String p = in.readUTF();
			synchronized (this)
			{
			    Integer n = patterns.get(p);
			    patterns.put(p, n == null ? 1 : n + 1);
			}
		    }
		    else if (op == RvdClient.UNSUB)
		    {
			String p = in.readUTF();
			synchronized (this)
			{
			    Integer n = patterns.get(p);
			    if (n != null && n > 1)
				patterns.put(p, n - 1);
			    else
				patterns.remove(p);
			}
		    }
		    else if (op == RvdClient.MSG)
		    {
			String subject = in.readUTF();
			String reply = in.readUTF();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			route(this, subject, reply, body);
		    }
		    else
			throw new IOException("bad request " + op);
		}
	    }
	    catch (IOException e)
	    {
	    }
	    finally
	    {
		close();
	    }
	}

	void close()
	{
	    synchronized (clients)
	    {
		clients.remove(this);
	    }
	    try
	    {
		socket.close();
	    }
	    catch (IOException e)
	    {
	    }
	}
    }

    /** Reads the port from a daemon parameter such as "tcp:7474", "tcp:host:7474" or "7474"; null or "" gives 7500. */
    public static int portOf(String daemon)
    {
	if (daemon == null || daemon.trim().length() == 0)
	    return 7500;
	String d = daemon.trim();
	int i = d.lastIndexOf(':');
	return Integer.parseInt(i < 0 ? d : d.substring(i + 1));
    }

    public static void main(String[] args) throws IOException
    {
	// Without -listen this stub listens on 7474, unlike rvd, whose default is tcp:7500.
	String listen = "tcp:7474";
	for (int i = 0; i < args.length - 1; i++)
	    if (args[i].equals("-listen"))
		listen = args[i + 1];
	Rvd d = new Rvd(portOf(listen));
	System.out.println("rvd listening on 127.0.0.1:" + d.getPort());
	d.run();
    }
}
