/* Stand-in for the messaging daemon: the client end of its loopback connection, used by the transports. */
package stubs.tibrvd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One connection to a daemon. Incoming messages and the loss of the connection are handed to
 * the Receiver on this connection's reader thread.
 */
public class RvdClient implements Runnable
{
    static final int HELLO = 'H';
    static final int SUB = 'S';
    static final int UNSUB = 'U';
    static final int MSG = 'M';

    public interface Receiver
    {
	void onMessage(String subject, String reply, byte[] body);

	void onDisconnect();
    }

    private final Socket socket;
    private final DataOutputStream out;
    private final DataInputStream in;
    private final Receiver receiver;
    private final String session;
    private volatile boolean closed;

    private static Rvd started;

    /**
     * Connects to the daemon at host:port on the given service. When startDaemon is set and no
     * daemon listens on a loopback port, one is started in this process (as a daemon that is not
     * yet running is started by its first client).
     */
    public RvdClient(String host, int port, String service, Receiver receiver, boolean startDaemon)
	throws IOException
    {
	Socket s;
	try
	{
	    s = connect(host, port);
	}
	catch (ConnectException e)
	{
	    if (!startDaemon)
		throw e;
	    synchronized (RvdClient.class)
	    {
		try
		{
		    s = connect(host, port);
		}
		catch (ConnectException again)
		{
		    // The library starts rvd as a separate process, but this stub runs the daemon on a
		    // thread of this process, so it ends with the process.
		    started = new Rvd(port).start();
		    s = connect(host, port);
		}
	    }
	}
	socket = s;
	this.receiver = receiver;
	out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
	in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
	synchronized (out)
	{
	    out.writeByte(HELLO);
	    out.writeUTF(service);
	    out.flush();
	}
	if (in.readByte() != HELLO)
	    throw new IOException("no daemon at " + host + ":" + port);
	session = in.readUTF();
	Thread t = new Thread(this, "rvd connection " + host + ":" + port);
	t.setDaemon(true);
	t.start();
    }

    private static Socket connect(String host, int port) throws IOException
    {
	Socket s = new Socket();
	s.connect(new InetSocketAddress(host, port), 5000);
	if (s.getLocalSocketAddress().equals(s.getRemoteSocketAddress()))
	{
	    // with no daemon on a port of the ephemeral range, the socket may have reached itself
	    s.close();
	    throw new ConnectException("no daemon at " + host + ":" + port);
	}
	s.setTcpNoDelay(true);
	return s;
    }

    /** A name the daemon gave this connection, unique among its clients. */
    public String getSession()
    {
	return session;
    }

    public void subscribe(String pattern) throws IOException
    {
	synchronized (out)
	{
	    out.writeByte(SUB);
	    out.writeUTF(pattern);
	    out.flush();
	}
    }

    public void unsubscribe(String pattern) throws IOException
    {
	synchronized (out)
	{
	    out.writeByte(UNSUB);
	    out.writeUTF(pattern);
	    out.flush();
	}
    }

    public void publish(String subject, String reply, byte[] body) throws IOException
    {
	synchronized (out)
	{
	    out.writeByte(MSG);
	    out.writeUTF(subject);
	    out.writeUTF(reply == null ? "" : reply);
	    out.writeInt(body.length);
	    out.write(body);
	    out.flush();
	}
    }

    public void run()
    {
	try
	{
	    while (true)
	    {
		if (in.readByte() != MSG)
		    throw new IOException("bad message");
		String subject = in.readUTF();
		String reply = in.readUTF();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		receiver.onMessage(subject, reply.length() == 0 ? null : reply, body);
	    }
	}
	catch (IOException e)
	{
	}
	boolean lost = !closed;
	close();
	if (lost)
	    receiver.onDisconnect();
    }

    public void close()
    {
	closed = true;
	try
	{
	    socket.close();
	}
	catch (IOException e)
	{
	}
    }

    /**
     * True if the subject matches the pattern: elements are separated by '.', '*' stands for one
     * element and a final '>' for one or more elements.
     */
    public static boolean matches(String pattern, String subject)
    {
	if (pattern.equals(subject))
	    return true;
	String[] p = pattern.split("\\.", -1);
	String[] s = subject.split("\\.", -1);
	for (int i = 0; i < p.length; i++)
	{
	    if (p[i].equals(">") && i == p.length - 1)
		return s.length > i;
	    if (i >= s.length)
		return false;
	    if (!p[i].equals("*") && !p[i].equals(s[i]))
		return false;
	}
	return p.length == s.length;
    }
}
