/*
 * Manages one rule's life in the engine tree, from activation through data delivery to the child
 * nodes that track each data source. The constructor sends a rule with a nonzero overruling level
 * to the arbiter, and any other rule to preActivate, which activates at once or registers with the
 * scheduler. Activation resolves variables into a subscription and subscribes through the
 * multiplexer with this node as handler. The multiplexer callbacks then keep child nodes keyed by
 * "name:instance": DataSource, DataSourceError and a single NoValidDataSource. Posted conditions
 * are kept in a local table and also forwarded to the parent.
 */
package COM.TIBCO.hawk.agent.rbengine;

import COM.TIBCO.hawk.config.rbengine.rulebase.Rule;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.Subscription;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Enumeration;

public class RuleNode extends RBETreeNode implements SubscriptionMultiplexHandler, Schedulable, PostedConditionHandler, Arbitrable {

  /**
   * Class name used as the log category in every message from this node.
   */
  public static String CNAME = RuleNode.class.getName();
  public static boolean DEBUG = false;
  /**
   * When true, the callbacks check tree consistency, but a failed check is only logged and
   * processing continues.
   */
  public static boolean TEST_PRECONDITIONS = true;

  private Rule rule;
  private RBEngine rbe;
  private boolean active = false;
  /**
   * Resolved form of the rule's subscription; deactivate needs this same object to unsubscribe.
   */
  private MethodSubscription subscription;
  private String maName;
  /**
   * Conditions posted by this node's descendants; lookups check this table before asking the
   * parent.
   */
  private PCTable pctable;

  public RuleNode(Rule rule, RBEngine rbe, RBETreeNode parent) throws RBEngineException {
    super("Rule", rule.getName(), parent);
    this.rule = rule;
    this.rbe = rbe;
    pctable = new PCTable();

    //
    // If the rule is not overruling another rule then
    // add it immediately otherwise add it to the arbiter
    //

    if (rule.getOverRuling() == 0) {
      preActivate();
    }
    else {
      rbe.getArbiter().add(this);
    }
  }

  /**
   * A rule with no schedule activates now; a scheduled rule waits for the scheduler to call
   * inSchedule and outOfSchedule.
   */
  private void preActivate() throws RBEngineException {
    if (getSchedule() == null) {
      activate();
    }
    else {
      rbe.getScheduler().register(this, getSchedule());
    }
  }

  /**
   * Deregisters before deactivating so the scheduler cannot call inSchedule on a rule that is
   * being removed.
   */
  private void preDeactivate(String reason) {
    if (getSchedule() != null) {
      rbe.getScheduler().deregister(this, getSchedule());
    }
    deactivate(reason);
  }

  MethodSubscription getResolvedSubscription() {
    return subscription;
  }

  public void inSchedule() throws RBEngineException {
    Log.info(CNAME, MsgId.MSG_ID_01, "In Schedule "+getSchedule()+" for node "+getTreePath());

    activate();
  }

  public void outOfSchedule() {
    Log.info(CNAME, MsgId.MSG_ID_02, "Out of Schedule "+getSchedule()+" for node "+getTreePath());

    deactivate("Rule out of schedule: " + getSchedule());
  }

  //
  // The following methods implement the Arbitrable interface
  //

  public void wonArbitration() throws ArbitrationException {
    try {
      preActivate();
    }
    catch (RBEngineException rbee) {
      // Only the text of the engine exception passes to the arbiter.
      throw new ArbitrationException(rbee.toString());
    }
  }

  public void lostArbitration(Arbitrable a) {
    preDeactivate("Overruled by rule from rulebase "+a.getArbitrableRuleBaseName()+" at level "+a.getArbitrationLevel());
  }

  public String getArbitrableName() {
    return rule.getName();
  }

  public String getArbitrableRuleBaseName() {
    return getParent().getNodeName();
  }

  public int getArbitrationLevel() {
    return rule.getOverRuling();
  }

  /**
   * Only rules with a nonzero overruling level were added to the arbiter, so only they are removed
   * from it.
   */
  public void removeHint(String reason) {
    if (rule.getOverRuling() != 0) {
      rbe.getArbiter().remove(this);
    }
    preDeactivate(reason);
  }

  private String getSchedule() {
    return rule.getSchedule();
  }

  Rule getRule() {
    return rule;
  }

  /**
   * Static rules keep their subscription. Any other rule is deactivated and then activated so its
   * variables are resolved again; activate only logs and does nothing if the node is still active,
   * so the order matters.
   */
  synchronized void refresh(String reason) throws RBEngineException {
    // If this is a static rule (no variables) then do nothing.

    MethodSubscription ms = rule.getDataSource().getMethodSubscription();
    if (!rbe.hasVariables(ms)) {
      return;
    }

    deactivate(reason);
    activate();
  }

  //
  // The following code is for dealing with activation and
  // deactivation of the rule as whole, rather than the
  // data sources.

  private synchronized void activate() throws RBEngineException {
    if (!isActive()) {
      // Set before subscribing so a repeat call is refused, and cleared on failure so a later call
      // can retry.
      active = true;

      //
      // Start by resolving the variables !
      //

      MethodSubscription s = rule.getDataSource().getMethodSubscription();
      subscription = rbe.resolveVariables(s, this, null, this);
      maName = rule.getDataSource().getMicroAgentName();

      //
      // Try subscribing to the Multiplexer
      //

      try {
        // Passing this as handler routes all of the subscription callbacks below to this node.
        rbe.getSubscriptionMultiplexer().subscribe(subscription, maName, this);
      }
      catch (Exception e) {
        Log.error(CNAME, MsgId.MSG_ID_03, "initializing subscription for rule "+rule.getName()+", "+e.toString());
        active = false;
        throw new RBEngineException("Initializing subscription: " + e.toString());
      }
    }
    else {
      Log.error(CNAME, MsgId.MSG_ID_04, "Attempted activation of already active node: " + getTreePath());
    }
  }

  /**
   * Unsubscribe failures are only logged; the children are still removed and the node marked
   * inactive, so deactivation always completes.
   */
  private synchronized void deactivate(String reason) {
    if (isActive()) {
      if (DEBUG) {
        Log.debug(CNAME, MsgId.MSG_ID_05, "Deactivating "+getTreePath()+" Reason: " + reason);
      }

      try {
        rbe.getSubscriptionMultiplexer().unsubscribe(subscription, maName, this);
      }
      catch (Exception e) {
        Log.error(CNAME, MsgId.MSG_ID_06, " while canceling subscription for rule "+rule.getName()+", "+e.toString());
      }
      removeAllChildren(reason);
      active = false;
    }
  }

  private boolean isActive() {
    return active;
  }

  /**
   * Asks each DataSourceNode child to process its data; error and no-source children are skipped.
   */
  synchronized void runDataSourceNodes() {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_07, "in RuleNode.runDataSourceNodes() for "+getTreePath());
    }

    if (!isActive()) {
      return;
    }

    Enumeration eDataSources = getChildren().elements();
    while (eDataSources.hasMoreElements()) {
      RBETreeNode stn = (RBETreeNode)eDataSources.nextElement();
      if (stn instanceof DataSourceNode) {
        ((DataSourceNode)stn).processData();
      }
    }
  }


  //
  // The following code is for dealing with the
  // SubscriptionMultiplexHandler interface
  //

  public void onSubscriptionPending(MethodSubscription s, MicroAgentID id) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_08, "In RuleNode.onSubscriptionPending() for "+getTreePath()+" subscription: "+s+" mid: "+id);
    }

    // Every callback ignores events that arrive after deactivation, since the children were
    // already removed.
    if (!isActive()) {
      return;
    }

    if (TEST_PRECONDITIONS) {
      if (getChild("DataSource", id.getName()+":"+id.getInstance()) != null) {
        Log.error(CNAME, MsgId.MSG_ID_09, "onSubscriptionPending, data source "+id.getName()+":"+id.getInstance()+" already exists.");
      }
    }

    // A pending subscription counts as a working source: it clears error markers and creates the
    // DataSourceNode before any data arrives.
    onStatusOK(id);
  }

  /**
   * The multiplexer found no microagent for the subscription; the check adds a NoValidDataSource
   * alert if no DataSourceNode child exists.
   */
  public void onNoDataSource(MethodSubscription sub) {
    noValidSourceCheck();
  }

  public void onSubscriptionError(MethodSubscription sub, MicroAgentID id, MicroAgentException mae) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_10, "In RuleNode.onSubscriptionError() for "+getTreePath()+" subscription: "+sub+" exception: "+mae);
    }

    if (!isActive()) {
      return;
    }

    //
    // Log the subscription error
    //

    Log.error(CNAME, MsgId.MSG_ID_11, "initializing subscription for rule: "+rule.getName()+", microagent: "+id+", "+mae.toString());

    //
    // Remove the datasource node
    //

    String maName = id.getName()+":"+id.getInstance();
    // Children are keyed "name:instance", so microagent name "A" with instance "1" gives key
    // "A:1".
    RBETreeNode rbetn = removeChild("DataSource", maName, "Subscription failed: "+id);
    if (TEST_PRECONDITIONS) {
      if (rbetn == null) {
        Log.error(CNAME, MsgId.MSG_ID_12, "onSubscriptionError, data source "+id.getName()+":"+id.getInstance()+" not registered.");
      }
    }

    noValidSourceCheck();
  }

  public void onData(Subscription s, MicroAgentData d) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_13, "in RuleNode.onData() for "+getTreePath()+" subscription: "+s+" data: "+d);
    }

    if (!isActive()) {
      return;
    }

    if (TEST_PRECONDITIONS) {
      if (getChild("DataSource", s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance()) == null) {
        Log.error(CNAME, MsgId.MSG_ID_14, "onData, data source "+s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance()+" not registered.");
      }
      if (!s.getMicroAgentID().equals(d.getSource())) {
        Log.error(CNAME, MsgId.MSG_ID_15, "onData, subscription and data have inconsistent microagent id, subscription: "+s.getMicroAgentID()+", data: "+d.getSource());
      }
    }
    // onStatusOK either returns the existing node or makes one, and clears any error markers
    // before the data is handed on.
    DataSourceNode n = onStatusOK(d.getSource());
    (n).onData(d);
  }

  public void onError(Subscription s, MicroAgentException e) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_16, "in RuleNode.onError() for "+getTreePath()+" subscription: "+s+" exception: "+e);
    }

    if (!isActive()) {
      return;
    }

    Log.warning(CNAME, MsgId.MSG_ID_17, "Rule datasource error for rule "+getTreePath()+" exception: "+(e==null?"":e.toString()));

    //
    // Remove the datasource node
    //

    String maName = s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance();
    RBETreeNode rbetn = removeChild("DataSource", maName, "DataSource Error: " + (e==null ? "" : e.getMessage()));
    if (TEST_PRECONDITIONS) {
      if (rbetn == null) {
        Log.error(CNAME, MsgId.MSG_ID_18, "onError, data source "+s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance()+" not registered.");
      }
    }
    // A null result means no DataSourceNode existed for this microagent, so no error node is
    // recorded.
    if (rbetn == null) {
      return;
    }

    //
    // We record each datasource that is in error
    //

    if (getChild("DataSourceError", maName) == null) {
      try {
        DataSourceErrorNode dsen = new DataSourceErrorNode(maName, rbe, this, (e==null ? "" : e.getMessage()));
        addChild(dsen);
        dsen.sendAlert();
      }
      catch (RBEngineException exc) {
        Log.error(CNAME, MsgId.MSG_ID_19, " adding DataSourceErrorNode "+maName+", "+exc.toString());
      }
    }
    noValidSourceCheck();
  }

  public void onErrorCleared(Subscription s) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_20, "in RuleNode.onErrorCleared() for "+getTreePath()+" subscription: "+s);
    }

    if (!isActive()) {
      return;
    }

    if (TEST_PRECONDITIONS) {
      if (getChild("DataSourceError", s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance()) == null) {
        Log.error(CNAME, MsgId.MSG_ID_21, "onErrorCleared, data source "+s.getMicroAgentID().getName()+":"+s.getMicroAgentID().getInstance()+" error node not registered.");
      }
    }

    onStatusOK(s.getMicroAgentID());
  }

  public void onTermination(Subscription s, MicroAgentException e) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_22, "in RuleNode.onTermination() for "+getTreePath()+" subscription: "+s+" exception: "+e);
    }

    if (!isActive()) {
      return;
    }

    //
    // Remove the DataSourceNode or DataSourceErrorNode
    //

    String maName = s.getMicroAgentID().getName() + ":" + s.getMicroAgentID().getInstance();
    // Either kind of child may exist for a terminated microagent, so both removals are tried;
    // missing ones are skipped.
    removeChild("DataSource", maName, "DataSource was removed: " + s.getMicroAgentID());
    removeChild("DataSourceError", maName, "DataSource was removed");
    noValidSourceCheck();
  }

  /**
   * Returns the DataSourceNode for the microagent, creating it if needed. It also removes that
   * microagent's error node and the rule's NoValidDataSource node, since one working source ends
   * the no-source state. If addChild fails, the error is logged and the new node is still
   * returned.
   */
  DataSourceNode onStatusOK(MicroAgentID id) {
    if (DEBUG) {
      Log.debug(CNAME, MsgId.MSG_ID_23, "in RuleNode.onStatusOK() for "+getTreePath()+" id: "+id);
    }

    //
    // Remove DataSourceError Node for this microagent !
    //

    String maName = id.getName() + ":" + id.getInstance();
    if (getChild("DataSourceError", maName) != null) {
      removeChild("DataSourceError", maName, "DataSource is now OK");
    }
    if (getChild("NoValidDataSource", getRule().getName()) != null) {
      removeChild("NoValidDataSource", getRule().getName(), "Valid DataSource is now available: " + id);
    }

    DataSourceNode n = (DataSourceNode)getChild("DataSource", maName);
    if (n == null) {
      n = new DataSourceNode(maName, this, rule, rbe, id);
      try {
        addChild(n);
      }
      catch (RBEngineException e) {
        Log.error(CNAME, MsgId.MSG_ID_24, "adding DataSourceNode "+maName+", "+e.toString());
      }
    }
    return n;
  }

  /**
   * Only DataSourceNode children count as valid; error nodes do not. For example, if two
   * microagents both report errors, only two DataSourceError children remain, so one
   * NoValidDataSource node is added and alerted. It is added once, because an existing one is
   * checked for first.
   */
  private void noValidSourceCheck() {

    //
    // Look for a valid datasource
    //

    boolean foundValid = false;
    Enumeration enumeration = getChildren().elements();
    while (enumeration.hasMoreElements()) {
      RBETreeNode child = (RBETreeNode)enumeration.nextElement();
      if (child instanceof DataSourceNode) {
        foundValid = true;
        break;
      }
    }
    if (!foundValid) {
      if (getChild("NoValidDataSource", getRule().getName()) == null) {
        try {
          NoValidDataSourceNode nvdsn = new NoValidDataSourceNode(getRule(), rbe, this);
          addChild(nvdsn);
          nvdsn.sendAlert();
        }
        catch (RBEngineException e) {
          Log.error(CNAME, MsgId.MSG_ID_25, "adding NoValidDataSourceNode "+e.toString());
        }
      }
    }
  }

  //
  // Implementation of PostedConditionHandler interface.
  //

  public void postCondition(String c) {
    // Posting goes to the local table and then up the tree, so each ancestor that handles
    // conditions also records it.
    pctable.post(c);
    if (getParent() instanceof PostedConditionHandler) {
      ((PostedConditionHandler)getParent()).postCondition(c);
    }
  }

  public void unpostCondition(String c) {
    pctable.unpost(c);
    if (getParent() instanceof PostedConditionHandler) {
      ((PostedConditionHandler)getParent()).unpostCondition(c);
    }
  }

  /**
   * The local value takes precedence; otherwise the parent is asked, and 0 is returned when no
   * handler in the chain has a value.
   */
  public int getPostedConditionValue(String c) {
    Integer v = pctable.get(c);
    if (v != null) {
      return v.intValue();
    }
    if (getParent() instanceof PostedConditionHandler) {
      return ((PostedConditionHandler)getParent()).getPostedConditionValue(c);
    }
    return 0;
  }

}
