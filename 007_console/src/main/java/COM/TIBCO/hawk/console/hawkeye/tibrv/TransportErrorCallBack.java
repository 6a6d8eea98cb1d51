/*
 * Extends the base RV transport error callback with an optional agent event monitor listener, to
 * which the inner adapter forwards internal transport warnings as console warnings.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.console.nest.console.AgentEventMonitorListener;
import COM.TIBCO.hawk.util.tibrv.BaseTransportErrorCallBack;
import COM.TIBCO.hawk.util.tibrv.TransportEventListener;

class TransportErrorCallBack extends BaseTransportErrorCallBack {

  public static String CNAME = TransportErrorCallBack.class.getName();

  private AgentEventMonitorListener agentEventMonitorListener;

  void setAgentEventMonitorListener(AgentEventMonitorListener aeml)
  {
    agentEventMonitorListener = aeml;
  }

  // -------------------
  // INNER CLASS
  // -------------------

  class AgentEventMonitorListenerAdapter implements TransportEventListener {

    public void onInternalWarning(String msg)
    {
      // Warnings that arrive before a listener has been set, or after null was set, are dropped.
      if (agentEventMonitorListener != null)
        agentEventMonitorListener.onInternalConsoleWarning(msg);
    }

  }
}
