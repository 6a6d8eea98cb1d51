/*
 * Holds what AgentAliveMonitor keeps per agent: the tracked instance, the local time of the last
 * heartbeat, the last event times, a removal flag and state markers.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.nest.shared.AgentInstanceID;

/* package */ class HBTableEntry {
   AgentInstanceID aiid;
   long lastHBUpdateTime;
   long lastHBEventTime;
   long lastRBEventTime;
   long lastMAEventTime;
   boolean removalRequested;
   
   boolean isHawk47Agent;
   int lastState;

   /**
    * All four times start at the same stamp.
    */
   HBTableEntry (AgentInstanceID ai, long lhbut) {
      aiid = ai;
      lastHBUpdateTime = lhbut;
      lastHBEventTime = lhbut;
      lastRBEventTime = lhbut;
      lastMAEventTime = lhbut;
      removalRequested = false;
      this.isHawk47Agent = false;
      this.lastState = 0;
   }

   /**
    * True only while every event time still equals the update time, for example right after
    * construction with one stamp.
    */
   boolean inStartupState() {
      if (lastHBUpdateTime != lastHBEventTime) {
         return false;
      }
      if (lastHBUpdateTime != lastRBEventTime) {
         return false;
      }
      if (lastHBUpdateTime != lastMAEventTime) {
         return false;
      }
      return true;
   }
}
