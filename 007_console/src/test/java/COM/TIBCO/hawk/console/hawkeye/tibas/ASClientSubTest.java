/*
 * Feeds an ASClientSub the data-grid tuples an agent would send for a subscription and records
 * which handler callbacks fire, and when the underlying subscription is stopped. Each tuple
 * carries a "command" string and an encoded "value". The test sends onErrorCleared, then
 * onTermination with an exception, and checks the order of everything recorded.
 */
package COM.TIBCO.hawk.console.hawkeye.tibas;

import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.talon.SubscriptionHandler;

import com.tibco.as.space.Tuple;
import com.tibco.hawk.as.kit.tuple.DefaultTupleCodec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A console subscription over the data grid, fed the messages the agent sends for it: the
 * "command" field names the handler call.
 */
public class ASClientSubTest {

    @Test
    public void errorClearedAndTerminationReachTheHandler() {
        // The handler callbacks and the stop call all append here, so the list shows their exact
        // order.
        final List<String> calls = new ArrayList<String>();
        SubscriptionHandler h = new SubscriptionHandler() {
            public void onData(Subscription s, MicroAgentData d) { calls.add("onData"); }
            public void onError(Subscription s, MicroAgentException e) { calls.add("onError"); }
            public void onErrorCleared(Subscription s) { calls.add("onErrorCleared"); }
            public void onTermination(Subscription s, MicroAgentException e) { calls.add("onTermination"); }
        };
        MicroAgentID mid = new MicroAgentID("Self", "Self", "0", 0, false, new Agent("a1", "host1", "dom", 1L));
        ASAgentManagerTransport.ASClientSub sub = new ASAgentManagerTransport().new ASClientSub(
            mid, new MethodSubscription("getUptime", null), h, null);
        // The lambda given as the subscription appends "stopped" when invoked, which places the
        // stop relative to the handler calls.
        sub.setSubscription(() -> calls.add("stopped"));

        // No value is sent; error-cleared is delivered to the handler's onErrorCleared.
        sub.onAsyncData("token", "member", message("onErrorCleared", null));
        sub.onAsyncData("token", "member", message("onTermination", new MicroAgentException("gone")));
        // The stop comes before onTermination reaches the handler, and neither onData nor onError
        // appears.
        assertEquals("[onErrorCleared, stopped, onTermination]", calls.toString());
    }

    /**
     * Builds a message tuple: the command name as a plain string field, and the value put under
     * "value" by DefaultTupleCodec.
     */
    static Tuple message(String command, Object value) {
        Tuple t = Tuple.create();
        t.putString("command", command);
        DefaultTupleCodec.getInstance().putInTuple(t, "value", value);
        return t;
    }
}
