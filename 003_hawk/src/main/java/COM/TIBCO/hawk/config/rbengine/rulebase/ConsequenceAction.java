/*
 * An action whose method runs under a perform policy, plus a non-negative escalation time. The
 * policy is one of always, once only (optionally extended), or a count within an interval. Actions
 * built in code get a once-only policy by default. XML output wraps the base action data in a
 * consequenceAction element, followed by one policy element and escalationTime. Reading looks for
 * the policy elements in a fixed precedence and, when none is found, falls back to an older layout
 * based on actionLimit and actionFrequency.
 */
package COM.TIBCO.hawk.config.rbengine.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformActionPolicy;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformAlways;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformCountOnInterval;
import COM.TIBCO.hawk.config.rbengine.rulebase.policy.PerformOnceOnly;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Properties;

public class ConsequenceAction extends Action {
  public static String CNAME = ConsequenceAction.class.getName();

  //
  //  Member variables
  //

  private PerformActionPolicy performActionPolicy = null;
  /**
   * setEscalationTime keeps this non-negative, but fromXML assigns the parsed value without that
   * check.
   */
  private int escalationTime = 0;

  //
  //  Attribute Operations
  //

  /**
   *  Get the default name for the action.
   */
  String getDefaultName() {
    return getMethodInvocation().toString();
  }

  public int getEscalationTime() {
    return escalationTime;
  }

  public void setEscalationTime(int sec) {
    if (sec < 0) {
      throw new IllegalArgumentException 
        ("escalation time may not be negative");
    }
    escalationTime = sec;
  }

  public void setPerformActionPolicy (PerformActionPolicy policy) {
      if (policy == null) {
          throw new IllegalArgumentException ("Action policy can not be null");
      }
      // Only the three policy types that toXML and fromXML handle are accepted, so any other
      // policy would be lost when the action is written and read back.
      if (!(policy instanceof PerformOnceOnly) && 
          !(policy instanceof PerformAlways) && 
          !(policy instanceof PerformCountOnInterval)) {
          throw new IllegalArgumentException ("unsupported perform action" +
                                              " policy: " + policy);
      }
      performActionPolicy = policy;
  }
  
  public PerformActionPolicy getPerformActionPolicy () {
      return performActionPolicy;
  }

  //
  // Implement other useful methods for DebugObjects
  //

  public String toString() {
    return getName();
  }

  /**
   * escalationTime is not compared, so two actions that differ only in escalation time are equal.
   */
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
        return false;
    }

    if (! (obj instanceof ConsequenceAction)) {
        return false;
    }
    ConsequenceAction ha = (ConsequenceAction)obj;
    if (! equals(performActionPolicy, ha.performActionPolicy)) {
      return false;
    }
    return true;
  }

  public Object clone () {
    // getMethodInvocation already returns a fresh invocation, and the constructor rebuilds it
    // again.
    ConsequenceAction ca = new ConsequenceAction (getMicroAgentName(), 
                                                  getMethodInvocation());
    ca.setName (getName());
    ca.setSchedule (getSchedule());
    ca.setEscalationTime (getEscalationTime());
    if (performActionPolicy != null) {
      // The clone shares the same policy instance; it is not duplicated.
      ca.setPerformActionPolicy (performActionPolicy);
    }
    if (getProperties() != null) {
      // Properties.clone is shallow, so the clone gets its own map that holds the same value
      // objects.
      ca.setProperties ((Properties)getProperties().clone());
    }
    return ca;
  }

  //
  // Implement XML operations
  //

  /**
   *  Construct a ConsequenceAction from an XML node
   */
  ConsequenceAction(XmlElementNode xmlNode) 
    throws RulebaseException {

    // The implicit super() is Action's no-argument constructor, so fromXML alone fills the fields;
    // performActionPolicy is still null at this point, and the legacy fallback depends on that.
    fromXML(xmlNode);
  }

  /**
   *  Creates a new ConsequenceAction with the given microAgent name and method
   *  invocation.  The default action policy will be perform once.
   *
   *  @param micro microAgent name
   *  @param mi method invocation
   */ 
  public ConsequenceAction(String micro, MethodInvocation mi)
          throws IllegalArgumentException {
      super (micro, mi);
      // Replaces the null initial policy so actions built in code always have one; escalation time
      // stays 0.
      performActionPolicy = new PerformOnceOnly();
  }

 /**
  * Write the checksum xml. This is used for checksum computation.
  */
  void checksumXML (XmlWriter out) throws IOException, RulebaseException {
    toXML (out);
  }

  protected void toXML(XmlWriter out) throws IOException, RulebaseException {
      
    out.writeStartTag("consequenceAction");
    super.toXML(out);

    if (performActionPolicy instanceof PerformAlways) {
        // The empty policy elements are written as raw strings with an explicit newline, because
        // fromXML only tests whether they are present.
        out.writeString("<performAlways/>");
        out.writeText ("\n");
    } else if (performActionPolicy instanceof PerformOnceOnly) {
        PerformOnceOnly onceOnly = (PerformOnceOnly) performActionPolicy;
        if (onceOnly.isExtended()) {
            // The text "extended" is what fromXML looks for, after trimming and ignoring case.
            out.writeString ("<performOnceOnly>extended</performOnceOnly>");
        } else {
            out.writeString ("<performOnceOnly/>");
        }
        out.writeText ("\n");
    } else if (performActionPolicy instanceof PerformCountOnInterval) {
        PerformCountOnInterval policy = (PerformCountOnInterval) performActionPolicy;
        out.writeStartTag ("performCountOnInterval");
        out.writeNodeValue ("count", policy.getCount());
        out.writeNodeValue ("interval", policy.getInterval());
        out.writeEndTag ("performCountOnInterval");
    }

    // escalationTime is written even when it is zero.
    out.writeNodeValue("escalationTime", escalationTime);

    out.writeEndTag("consequenceAction");

  }

  protected void fromXML (XmlElementNode node) 
          throws RulebaseException {
      super.fromXML(node);

      XmlElementNode policyNode;
      //
      // Policy elements
      //
      policyNode = node.getElementByTagName("performAlways");
      // If several policy elements are present, performAlways wins over performOnceOnly, which
      // wins over performCountOnInterval.
      if (policyNode != null) {
          performActionPolicy = new PerformAlways();
      } else {
          policyNode = node.getElementByTagName("performOnceOnly");
          if (policyNode != null) {
              PerformOnceOnly onceOnly = new PerformOnceOnly();
              // The value " Extended " still matches, because it is trimmed and compared ignoring
              // case.
              String value = node.getStringByTagName("performOnceOnly");
              if (value != null && value.trim().equalsIgnoreCase("extended")) {
                  onceOnly.setExtended (true);
              }
              performActionPolicy = onceOnly;
          } else {
              policyNode = node.getElementByTagName("performCountOnInterval");
              if (policyNode != null) {
                  int count = policyNode.getIntByTagName("count");
                  int interval = policyNode.getIntByTagName("interval");
                  performActionPolicy = new PerformCountOnInterval (count, 
                                                                   interval);
              }
          }
      }

      //
      // 3.0.x xml
      //
      if (performActionPolicy == null) {
          // This is the legacy layout with no policy element. A true clearAction flag aborts the
          // load because such an action cannot be converted. Otherwise actionLimit 0 maps to
          // always and 1 to once only; above 1 it maps to a count policy, so actionLimit 3 with
          // actionFrequency 60 gives PerformCountOnInterval(3, 60).
          boolean clearAction = node.getBooleanByTagName("clearAction");
          if (clearAction) {
              throw new RulebaseException
                      ("Error converting 3.0.x rulebase action");
          }

          int actionLimit = node.getIntByTagName("actionLimit");
          if (actionLimit == 0) {
              performActionPolicy = new PerformAlways();
          } else if (actionLimit == 1) {
              performActionPolicy = new PerformOnceOnly();
          } else if (actionLimit > 1) {
              int interval = node.getIntByTagName("actionFrequency");
              performActionPolicy = new PerformCountOnInterval (actionLimit, 
                                                               interval);
          }
      }

      // A negative actionLimit in the legacy layout reaches this point with no policy and fails
      // the load.
      if (performActionPolicy == null) {
          throw new RulebaseException ("No PerformActionPolicy found" +
                                       " in ConsequenceAction");
      }

      // Read last and without the non-negative check that setEscalationTime applies.
      escalationTime = node.getIntByTagName("escalationTime");
  }
}
