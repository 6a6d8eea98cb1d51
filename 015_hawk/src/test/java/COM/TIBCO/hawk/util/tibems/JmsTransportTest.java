/*
 * Starts a stub JMS broker on a random loopback port once for the whole class, then opens
 * TibrvProxy with a recovery callback that records "disconnected" and "recovered" into the shared
 * events queue. Every listener callback is dispatched through one shared TibrvQueue, and the keep
 * callback puts each delivered message into got, which next() waits on. Transports come from the
 * static HawkJmsTransport. The tests cover subject fan-out and request/reply, listeners restored
 * after the broker stops and restarts on the same port, and rejection of SSL options for a tcp
 * server.
 */
package COM.TIBCO.hawk.util.tibems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import COM.TIBCO.hawk.util.TransportRecoveryCallBack;
import COM.TIBCO.hawk.util.tibrv.TibrvProxy;
import COM.TIBCO.hawk.util.tibrv.TibrvProxyListener;

import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.tibjms.Broker;

/**
 * The JMS transport of util.tibems against a JMS server on a loopback port.
 */
public class JmsTransportTest {

    /**
     * Replaced by a new Broker on the same port in the recovery test, so stop() stops whichever
     * broker is running last.
     */
    static Broker broker;
    static int port;
    static String url;
    static TibrvQueue queue;
    static HawkJmsTransport hawkTransport = new HawkJmsTransport();
    /**
     * Filled from transport threads by the recovery callback; being static, it keeps events
     * between tests until cleared.
     */
    static LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty got.
     */
    final LinkedBlockingQueue<TibrvMsg> got = new LinkedBlockingQueue<TibrvMsg>();
    final TibrvMsgCallback keep = new TibrvMsgCallback() {
        public void onMsg(TibrvListener listener, TibrvMsg msg) {
            got.add(msg);
        }
    };

    @BeforeClass
    public static void start() throws Exception {
        // 20 recovery attempts 250 ms apart
        System.setProperty("tibco.tibjms.reconnect.attempts", "20,250");
        // Tries random ports until a broker starts: failures at i = 0 to 20 retry, and a failure
        // at i = 21 is rethrown, so there are 22 attempts at most.
        for (int i = 0; broker == null; i++) {
            // Picks a port from 20000 to 29999.
            port = 20000 + (int) (Math.random() * 10000);
            try {
                broker = new Broker(port).start();
            } catch (Exception e) {
                if (i > 20)
                    throw e;
            }
        }
        url = "tcp://localhost:" + port;
        TibrvProxy.open(0, new JmsTransportErrorCallback());
        TibrvProxy.setRecoveryCallBack(new TransportRecoveryCallBack() {
            public void onTransportDisconnected() {
                events.add("disconnected");
            }

            public void onTransportRecovered() {
                events.add("recovered");
            }
        });
        queue = new TibrvQueue();
        // The dispatcher thread runs the queue, so listener callbacks fire without the tests
        // calling dispatch.
        new TibrvDispatcher(queue);
    }

    @AfterClass
    public static void stop() throws Exception {
        TibrvProxy.close();
        broker.stop();
    }

    static TibrvMsg msg(String subject, String text) throws Exception {
        TibrvMsg msg = new TibrvMsg();
        msg.setSendSubject(subject);
        msg.add("text", text);
        return msg;
    }

    TibrvMsg next() throws InterruptedException {
        // Returns null after 10 seconds with no message, which makes the asserts that follow fail.
        return got.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void twoTransportsExchangeMessagesAndRequests() throws Exception {
        // the first server of the list does not answer: the next one is used
        final TibrvTransport t1 = hawkTransport.getTibrvJMSTransport(
                new String[] {"tcp://localhost:1," + url}, null);
        final TibrvTransport t2 = hawkTransport.getTibrvJMSTransport(new String[] {url, "admin", ""}, null);
        // Port 1 does not answer, so t1 connects to the second server of its comma list.
        assertEquals(url, ((TibrvHawkJMSTransport) t1).getCurrentConnectedServer());

        // a message goes once to each listener whose subject matches
        new TibrvListener(queue, keep, t2, "TEST.>", null);
        // TEST.A matches both "TEST.>" and "TEST.A" but not "OTHER", so one send yields exactly
        // two deliveries.
        new TibrvListener(queue, keep, t2, "TEST.A", null);
        new TibrvListener(queue, keep, t2, "OTHER", null);
        t1.send(msg("TEST.A", "hello"));
        assertEquals("hello", next().get("text"));
        assertEquals("hello", next().get("text"));
        // A 300 ms wait with nothing arriving shows there is no third delivery.
        assertNull(got.poll(300, TimeUnit.MILLISECONDS));

        new TibrvListener(queue, new TibrvMsgCallback() {
            public void onMsg(TibrvListener listener, TibrvMsg request) {
                try {
                    t2.sendReply(msg(null, "re: " + request.get("text")), request);
                } catch (Exception e) {
                    fail(e.toString());
                }
            }
        }, t2, "REQUEST", null);
        // sendRequest returns null when no reply comes within the timeout, hence the
        // assertNotNull.
        TibrvMsg reply = t1.sendRequest(msg("REQUEST", "ping"), 10);
        assertNotNull("no reply", reply);
        assertEquals("re: ping", reply.get("text"));
        t1.destroy();
        t2.destroy();
    }

    @Test
    public void listenersComeBackWhenTheServerReturns() throws Exception {
        TibrvTransport t1 = hawkTransport.getTibrvJMSTransport(new String[] {url}, null);
        TibrvTransport t2 = hawkTransport.getTibrvJMSTransport(new String[] {url}, null);
        // Built through TibrvProxyListener so that recovery can restore the listener.
        new TibrvProxyListener(queue, keep, t2, "TEST.RECOVER", null).createListener();
        // Drops events left by earlier tests so the polls below see only this test's events.
        events.clear();

        broker.stop();
        assertEquals("disconnected", events.poll(10, TimeUnit.SECONDS));
        // a send on the lost connection hands the transport to recovery instead of failing
        t1.send(msg("TEST.RECOVER", "lost"));
        broker = new Broker(port).start();
        // each transport is recovered by its own thread
        int disconnected = 1, recovered = 0;
        // Stops after two "recovered" events or after 10 s with no event; for example,
        // disconnected, recovered, recovered ends with disconnected = 2 and recovered = 2.
        for (String e; recovered < 2 && (e = events.poll(10, TimeUnit.SECONDS)) != null; )
            if (e.equals("recovered"))
                recovered++;
            else
                disconnected++;
        assertEquals(2, disconnected);
        assertEquals(2, recovered);

        // Reaching t2 here shows its listener came back after recovery.
        t1.send(msg("TEST.RECOVER", "back"));
        TibrvMsg msg = next();
        assertNotNull("restored listener got nothing", msg);
        assertEquals("back", msg.get("text"));
        t1.destroy();
        t2.destroy();
    }

    @Test
    public void sslOptionsNeedAnSslServer() throws Exception {
        Hashtable ssl = new Hashtable();
        ssl.put("ssl_trusted", "server.pem");
        try {
            hawkTransport.getTibrvJMSTransport(new String[] {url}, ssl);
            fail("ssl options accepted for a tcp server");
        } catch (IllegalArgumentException e) {
            // The exception message is used as the failure text so a different message shows up in
            // the report.
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid SSL options"));
        }
    }
}
