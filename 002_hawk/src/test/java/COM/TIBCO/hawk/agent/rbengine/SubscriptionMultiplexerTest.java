/*
 * Runs SubscriptionMultiplexer.main with no arguments while standard output goes to a buffer,
 * restoring System.out in finally. It then checks the printed trace for a subscription started on
 * instance 5 of microagent A, a subscription error for instance 3, and the listing of all
 * subscriptions by name.
 */
package COM.TIBCO.hawk.agent.rbengine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * SubscriptionMultiplexer.main subscribes to simulated microagents as they come and go.
 */
public class SubscriptionMultiplexerTest {

    @Test
    public void mainSubscribesToEachMicroAgentOfTheName() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            SubscriptionMultiplexer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString();
        assertTrue(s, s.contains("In startSubscription of MicroAgentID{name=A, displayName=, instance=5"));
        assertTrue(s, s.contains("In onSubscriptionError for handler:smh1 sub:meth1():5 mid:MicroAgentID{name=A, displayName=, instance=3"));
        assertTrue(s, s.contains("*********AllSubs:MicroAgent Name:A (SubscribeEvent(maName=A, msub=meth1():5"));
    }
}
