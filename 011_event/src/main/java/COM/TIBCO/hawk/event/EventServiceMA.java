/*
 * Publishes console events as an AMI microagent: the constructor opens an AMI session, registers
 * the six EventMethod objects and announces the session. Each on... callback builds a parameter
 * list that starts with the domain and the agent's name, DNS domain and IP address, appends the
 * fields of its event kind, and posts it to one EventMethod, which keeps it and pushes it to
 * subscribers through onData. The return descriptions built by the ...Returns helpers list the
 * same names in the same order as the values posted, so the declared returns match what
 * subscribers receive.
 */
package COM.TIBCO.hawk.event;

import COM.TIBCO.hawk.ami.AmiAsyncMethod;
import COM.TIBCO.hawk.ami.AmiConstants;
import COM.TIBCO.hawk.ami.AmiEnabledInterface;
import COM.TIBCO.hawk.ami.AmiException;
import COM.TIBCO.hawk.ami.AmiMethodInterface;
import COM.TIBCO.hawk.ami.AmiParameter;
import COM.TIBCO.hawk.ami.AmiParameterList;
import COM.TIBCO.hawk.ami.AmiSession;
import COM.TIBCO.hawk.ami.AmiSessionFactory;
import COM.TIBCO.hawk.console.hawkeye.AgentInstance;
import COM.TIBCO.hawk.console.hawkeye.ClearAlertEvent;
import COM.TIBCO.hawk.console.hawkeye.PostAlertEvent;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Date;
import java.util.Map;

/**
 * The event service's own microagent. Each agent, alert, rulebase and microagent event that the
 * ConsoleListener forwards is handed to the subscribers of the matching AMI method; invoked
 * once, a method returns the last event of its kind.
 */
public class EventServiceMA implements AmiEnabledInterface
{
  /**
   * Used as the class name when EventMethod logs a failed delivery.
   */
  public static String CNAME = EventServiceMA.class.getName();

  private String domain;
  private AmiSession session = null;

  /**
   * Field initializers run before the constructor body, so all six methods exist by the time the
   * session is given this object.
   */
  private EventMethod agentAlive = new EventMethod("onAgentAlive",
      "Reports agents that started or were found alive.", agentReturns());
  private EventMethod agentExpired = new EventMethod("onAgentExpired",
      "Reports agents whose heartbeat was lost.", agentReturns());
  private EventMethod alert = new EventMethod("onAlert",
      "Reports alerts posted by the agents.", alertReturns());
  private EventMethod clear = new EventMethod("onClear",
      "Reports alerts cleared by the agents.", clearReturns());
  private EventMethod rulebaseChange = new EventMethod("onRulebaseChange",
      "Reports rulebases added to, updated on or removed from the agents.",
      changeReturns("Rulebase", "The name of the rulebase."));
  private EventMethod microAgentChange = new EventMethod("onMicroAgentChange",
      "Reports microagents added to or removed from the agents.",
      changeReturns("MicroAgentID", "The microagent as name:instance."));

  public EventServiceMA(String domain, Map amiConfig) throws AmiException
  {
    this.domain = domain;
    session = AmiSessionFactory.getInstance().getAmiSession(amiConfig,
        "COM.TIBCO.hawk.event.EventService", "EventService",
        "The event service of Hawk domain " + domain + ".");
    // Methods are added to the session before it is announced.
    session.addMethods(this);
    session.announce();
  }

  public void setSession(AmiSession session) throws AmiException
  {
    // Only replaces the reference; nothing is added to or announced on the new session here.
    this.session = session;
  }

  public AmiMethodInterface[] getMethods() throws AmiException
  {
    // A new array on each call, holding the same six method objects.
    return new AmiMethodInterface[] {
      agentAlive, agentExpired, alert, clear, rulebaseChange, microAgentChange
    };
  }

  public void onAgentAlive(AgentInstance ais)
  {
    agentAlive.post(agentValues(ais));
  }

  public void onAgentExpired(AgentInstance ais)
  {
    agentExpired.post(agentValues(ais));
  }

  public void onPostAlert(PostAlertEvent pae)
  {
    AmiParameterList values = agentValues(pae.getAgentInstance());
    values.add(new AmiParameter("Alert ID", pae.getAlertID()));
    // The numeric state is turned into text by ConsoleListener, matching the string return
    // declared for it.
    values.add(new AmiParameter("Alert State",
        ConsoleListener.getAlertStateString(pae.getAlertState())));
    values.add(new AmiParameter("Alert Text", text(pae.getAlertText())));
    values.add(new AmiParameter("Rulebase", text(pae.getRuleBaseStatus().getName())));
    // Sent as the Date.toString text of the epoch milliseconds, matching the string return
    // declared for it.
    values.add(new AmiParameter("Time Generated", new Date(pae.getTimeGenerated()).toString()));
    alert.post(values);
  }

  public void onClearAlert(ClearAlertEvent cae)
  {
    AmiParameterList values = agentValues(cae.getAgentInstance());
    values.add(new AmiParameter("Alert ID", cae.getAlertID()));
    values.add(new AmiParameter("Rulebase", text(cae.getRuleBaseStatus().getName())));
    values.add(new AmiParameter("Clear Reason", text(cae.getReasonClearedText())));
    clear.post(values);
  }

  public void onRBChange(AgentInstance ais, String evType, String rbname)
  {
    AmiParameterList values = agentValues(ais);
    values.add(new AmiParameter("Event Type", evType));
    values.add(new AmiParameter("Rulebase", text(rbname)));
    rulebaseChange.post(values);
  }

  public void onMAChange(AgentInstance ais, String evType, MicroAgentID maid)
  {
    AmiParameterList values = agentValues(ais);
    values.add(new AmiParameter("Event Type", evType));
    // Sent as name:instance; name "Process" with instance "1" gives "Process:1".
    values.add(new AmiParameter("MicroAgentID", maid.getName() + ":" + maid.getInstance()));
    microAgentChange.post(values);
  }

  //
  // The columns every event starts with, as JDBCAccess writes them.
  //
  private AmiParameterList agentValues(AgentInstance ais)
  {
    AmiParameterList values = new AmiParameterList();
    values.add(new AmiParameter("Hawk Domain", text(domain)));
    values.add(new AmiParameter("Agent Name", text(ais.getAgentID().getName())));
    values.add(new AmiParameter("Agent Domain", text(ais.getAgentID().getDns())));
    values.add(new AmiParameter("Agent IP Address", text(ais.getIPAddress())));
    return values;
  }

  // A message field holds no null, so a missing value is sent as an empty string.
  private static String text(String s)
  {
    // Empty string for null, so every text column has a value.
    return s == null ? "" : s;
  }

  private static AmiParameterList agentReturns()
  {
    // A fresh list on each call, so alertReturns, clearReturns and changeReturns can append to it
    // without sharing state between methods.
    AmiParameterList returns = new AmiParameterList();
    returns.add(new AmiParameter("Hawk Domain", "The Hawk domain of the event service.", ""));
    returns.add(new AmiParameter("Agent Name", "The name of the agent.", ""));
    returns.add(new AmiParameter("Agent Domain", "The DNS domain of the agent.", ""));
    returns.add(new AmiParameter("Agent IP Address", "The IP address of the agent.", ""));
    return returns;
  }

  private static AmiParameterList alertReturns()
  {
    AmiParameterList returns = agentReturns();
    returns.add(new AmiParameter("Alert ID", "The id of the alert.", 0L));
    returns.add(new AmiParameter("Alert State", "The state of the alert.", ""));
    returns.add(new AmiParameter("Alert Text", "The text of the alert.", ""));
    returns.add(new AmiParameter("Rulebase", "The rulebase that posted the alert.", ""));
    returns.add(new AmiParameter("Time Generated", "The time the alert was generated.", ""));
    return returns;
  }

  private static AmiParameterList clearReturns()
  {
    AmiParameterList returns = agentReturns();
    returns.add(new AmiParameter("Alert ID", "The id of the cleared alert.", 0L));
    returns.add(new AmiParameter("Rulebase", "The rulebase that cleared the alert.", ""));
    returns.add(new AmiParameter("Clear Reason", "Why the alert was cleared.", ""));
    return returns;
  }

  private static AmiParameterList changeReturns(String name, String help)
  {
    // Rulebase and microagent changes share one shape: the agent columns, Event Type, then the
    // named column.
    AmiParameterList returns = agentReturns();
    returns.add(new AmiParameter("Event Type", "The kind of change.", ""));
    returns.add(new AmiParameter(name, help, ""));
    return returns;
  }

  /**
   * An asynchronous method that sends each event posted to it to its subscribers.
   */
  static class EventMethod extends AmiAsyncMethod
  {
    private AmiParameterList returns;
    /**
     * Null until the first post, so an invocation before any event returns null.
     */
    private AmiParameterList last = null;

    EventMethod(String name, String help, AmiParameterList returns)
    {
      // An information method that takes no arguments, as getArguments returns null.
      super(name, help, AmiConstants.METHOD_TYPE_INFO);
      this.returns = returns;
    }

    public AmiParameterList getArguments()
    {
      return null;
    }

    public AmiParameterList getReturns()
    {
      return returns;
    }

    /**
     * Synchronized with post, so an invocation sees either the previous list or the new one, never
     * a half-set state.
     */
    public synchronized AmiParameterList onInvoke(AmiParameterList args)
    {
      return last;
    }

    synchronized void post(AmiParameterList values)
    {
      // Stored before delivery, so even if onData fails the event is the one invoke returns.
      last = values;
      try {
        onData();
      }
      catch (AmiException ae) {
        // The failure is logged and not rethrown, so the console callback that posted the event
        // carries on.
        Log.exception(CNAME, MsgId.MSG_ID_01, ae);
      }
    }
  }
}
