/*
 * Counts how many rule-base event messages AlertRetransmit sends for one stored alert, depending
 * on the transport kind the event-manager transport reports. The sends helper builds a transport
 * whose only counting hook is sendRBEMsg, stores one alert message under key 7, runs the
 * retransmit on the calling thread and returns the count. Each test compares TIBAS with TIBRV,
 * first for an empty id array, then for the explicit id 7.
 */
package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.agent.AgentTransport;
import COM.TIBCO.hawk.console.nest.shared.AgentInitialMsg;
import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.console.nest.shared.Alert;
import COM.TIBCO.hawk.console.nest.shared.MicroAgentEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseEventMsg;
import COM.TIBCO.hawk.console.nest.shared.RuleBaseStatus;

import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Retransmitted alerts: the extended message on every transport, the plain one only on TIBRV.
 */
public class AlertRetransmitTest {

    /** Retransmits the stored alert 7 for ids over a transport of the kind given; returns the sends. */
    static int sends(Transport kind, long[] ids) {
        // A one-element array lets the anonymous transport increment a count that the enclosing
        // method reads back afterwards.
        final int[] sent = {0};
        AgentEventManagerTransport t = new AgentEventManagerTransport() {
            public void initialize(AgentTransport at, AgentEventManager aem) {}
            public void destroy() {}
            public void sendAgentInitialMsg(AgentInitialMsg m, Object c) {}
            // Only rule-base event sends are counted; every other transport call does nothing.
            public void sendRBEMsg(RuleBaseEventMsg m, Object c) { sent[0]++; }
            public void sendMAEventMsg(MicroAgentEventMsg m, Object c) {}
            public void sendHB(AgentInstanceID a, Object c) {}
            // The one value that differs between runs, and AlertRetransmit's send count changes
            // with it.
            public Transport getTransport() { return kind; }
        };
        RuleBaseStatus rb = new RuleBaseStatus("watch", 1, 0, new long[] {7});
        Hashtable alerts = new Hashtable();
        // Stored under Long 7, the same id the rule-base status and the alert carry, so a request
        // for id 7 finds this entry.
        alerts.put(new Long(7), new RuleBaseEventMsg(new AgentInstanceID("agentA", "none", "d", 1, 5),
            RuleBaseEventMsg.ALERT, new RuleBaseStatus[] {rb}, rb, 0,
            new Alert("cpu high", 0, 7, 1, null, rb, false, false), null));
        // run() is called directly rather than on a new thread, so every send has happened by the
        // time the count is returned.
        new AlertRetransmit(ids, t, "inbox", alerts, new Object()).run();
        return sent[0];
    }

    @Test
    public void allAlertsGoOutOnceOffTibrv() {
        // Even with no ids given, the single stored alert goes out: one send on TIBAS, two on
        // TIBRV.
        assertEquals(1, sends(Transport.TIBAS, new long[0]));
        assertEquals(2, sends(Transport.TIBRV, new long[0]));
    }

    @Test
    public void requestedAlertsGoOutOnceOffTibrv() {
        assertEquals(1, sends(Transport.TIBAS, new long[] {7}));
        assertEquals(2, sends(Transport.TIBRV, new long[] {7}));
    }
}
