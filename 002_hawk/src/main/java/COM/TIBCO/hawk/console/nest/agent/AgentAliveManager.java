/*
 * Sends a periodic heartbeat for one agent instance through an AgentEventManagerTransport. The
 * constructor starts a Timer whose task fires at once and then repeats every heartbeat interval.
 * stop cancels both the timer and its task, which ends the heartbeats.
 */
package COM.TIBCO.hawk.console.nest.agent;

import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;
import COM.TIBCO.hawk.util.ComponentVersion;

import java.util.Timer;
import java.util.TimerTask;

class AgentAliveManager {

    AgentInstanceID aiid;
    AgentEventManagerTransport t;
    Timer         timer;
    TimerTask     timerTask;

    static {
        // cause version components to be loaded
        ComponentVersion.registerComponent();
        COM.TIBCO.hawk.talon.ComponentVersion.registerComponent();
        COM.TIBCO.hawk.console.nest.shared.ComponentVersion.registerComponent();
        COM.TIBCO.hawk.config.ComponentVersion.registerComponent();
    }


    AgentAliveManager(AgentEventManagerTransport transport, AgentInstanceID aiid) throws Exception {
        this.aiid = aiid;

        t = transport;

        timer = new Timer();

        timerTask = new TimerTask() {
            public void run() {
                try {
                    t.sendHB(aiid, null);
                } catch (Exception e) {
                    // The exception is caught and printed so the Timer thread survives, and later
                    // heartbeats still go out after one failed send.
                    e.printStackTrace(); 
                }
            }
        };

        // The interval is multiplied by 1000 to give milliseconds, so an interval of 30 gives a
        // period of 30000 ms. Timer.schedule rejects a period of zero or less.
        timer.schedule(timerTask, 0, aiid.getHBInterval() * 1000);
    }

    void stop() {
        timer.cancel();
        timerTask.cancel();
    }
}
