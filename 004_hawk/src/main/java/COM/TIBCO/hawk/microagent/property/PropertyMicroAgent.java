/*
 * Keeps named properties in memory, each with a string value and an integer value, and serves them
 * as a microagent. The agent framework calls invokeMethod with a method name and arguments.
 * invokeMethod dispatches on the name, and the handlers read arguments by name through getArg.
 * Results and failures come back wrapped in MicroAgentData for this agent's ID. Both hashtables
 * are keyed by property name and are written together by setProp. describeSelf builds the
 * descriptor once and caches it in a static field that the constructor reads.
 */
package COM.TIBCO.hawk.microagent.property;

import COM.TIBCO.hawk.agent.macollection.MicroAgent;
import COM.TIBCO.hawk.talon.Agent;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.talon.MethodSubscription;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.util.Hashtable;

public class PropertyMicroAgent extends MicroAgent {
  public static String CNAME = PropertyMicroAgent.class.getName();
  public static boolean DEBUG = false;

  /**
   * String value of each property, keyed by name; getProp treats a name as present only if this
   * table has a non-null entry for it.
   */
  private Hashtable _sVal;
  /**
   * Integer value of each property, keyed by the same names as _sVal and written in the same
   * setProp call.
   */
  private Hashtable _iVal;

  public PropertyMicroAgent(Agent tAgent) throws MicroAgentException {
    // describeSelf is called twice here, but the second call returns the cached descriptor, so the
    // checksum in the ID matches the descriptor given to the superclass; a MicroAgentException
    // while building it aborts construction.
    super(describeSelf(), new MicroAgentID(
                            "COM.TIBCO.hawk.microagent.Property",
                            "Property",
                            "0",
                            describeSelf().getChecksum(),
                            false,
                            tAgent));
    _sVal = new Hashtable();
    _iVal = new Hashtable();
  }

  /**
   * Method names are matched exactly and case-sensitively. A MicroAgentException from a handler is
   * returned inside the data rather than thrown; any other exception is printed to standard output
   * and wrapped with its toString and message.
   */
  protected MicroAgentData invokeMethod(MethodInvocation mi) {
    String methodName = mi.getMethodName();
    if (DEBUG)
      Log.debug(CNAME, MsgId.MSG_ID_01, "In SelfMicroAgent.invokeMethod(), mi: " + mi);

    try {
      if (methodName.equals("getProp")) {
        return getProp(mi);
      } else if (methodName.equals("setProp")) {
        setProp(mi);
        // setProp has no return value, so success is reported as data with a null payload.
        return new MicroAgentData(getMicroAgentID(), null);
      } else if (methodName.equals("getPropTable")) {
        return getPropTable(mi);
      } else {
        return new MicroAgentData(getMicroAgentID(),
                                  new MicroAgentException(
                                    "unsupported method: " + methodName));
      }
    } catch (MicroAgentException mae) {
      return new MicroAgentData(getMicroAgentID(), mae);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println("Invoking method " + e);
      return new MicroAgentData(getMicroAgentID(), new MicroAgentException(e + " " + e.getMessage()));
    }
  }

  /**
   * Existence is checked only in _sVal, and the integer element is read straight from _iVal under
   * the same name. For example, after setProp with Name=port, String Value=8080 and Integer
   * Value=8080, getProp with Name=port returns those three fields. getProp with Name=host throws
   * "property host does not exist", which invokeMethod returns as error data.
   */
  private MicroAgentData getProp(MethodInvocation mi)
                                        throws MicroAgentException {
    String name = (String) getArg(mi, "Name");

    if (name == null)
      throw new MicroAgentException("null property name");
    if (_sVal.get(name) == null)
      throw new MicroAgentException("property " + name + " does not exist");

    CompositeData cd = new CompositeData(
                         new DataElement[] {
                           new DataElement("Name", name),
                           new DataElement("String Value", (String) _sVal.get(name)),
                           new DataElement("Integer Value", (Integer) _iVal.get(name))
                         });

    return new MicroAgentData(getMicroAgentID(), cd);
  }

  /**
   * Stores or overwrites both values for Name, so a repeated name replaces the earlier pair.
   * Hashtable rejects null values with NullPointerException, so a missing String Value or Integer
   * Value ends in that exception, which invokeMethod wraps as an error.
   */
  private void setProp(MethodInvocation mi) throws MicroAgentException {
    String name = (String) getArg(mi, "Name");
    String sVal = (String) getArg(mi, "String Value");
    Integer iVal = (Integer) getArg(mi, "Integer Value");

    if (name == null)
      throw new MicroAgentException("null property name");

    // The string is stored first, so when only Integer Value is missing the new string is already
    // in _sVal by the time the exception is thrown.
    _sVal.put(name, sVal);
    _iVal.put(name, iVal);
  }

  private MicroAgentData getPropTable(MethodInvocation mi) {
    return null;
  }

  // Methods dealing with subscribable methods

  protected void startSubscription(MethodSubscription s) {
  }

  /**
   * Every method in the descriptor is declared not subscribable, so neither subscription hook
   * keeps any state.
   */
  protected void stopSubscription(MethodSubscription s) {
  }

  /**
   * Cache for describeSelf; it stays null until the first call builds the descriptor.
   */
  public static MicroAgentDescriptor microAgentDescriptor = null;

  /**
   * Builds the descriptor on the first call and returns the same instance afterwards. It declares
   * setProp as an action that takes Name, String Value and Integer Value and returns nothing.
   * getProp is information that takes Name and returns those three fields as one composite.
   * getPropTable is information with no arguments that returns a table of the same three columns.
   */
  public static MicroAgentDescriptor describeSelf()
      throws MicroAgentException {

    if (microAgentDescriptor == null) 
      microAgentDescriptor = new MicroAgentDescriptor(
                               "COM.TIBCO.hawk.microagent.Property",
                               "Property",
                               "Demo microagent",
                               new MethodDescriptor[] {
                                 new MethodDescriptor(
                                   "setProp",
                                   "sets a property's value",
                                   null, // return type
                                   new DataDescriptor[] {
                                     new DataDescriptor(
                                       "Name",
                                       String.class,
                                       "Property name"
                                       ),
                                     new DataDescriptor(
                                       "String Value",
                                       String.class,
                                       "Property string value"
                                       ),
                                     new DataDescriptor(
                                       "Integer Value",
                                       Integer.class,
                                       "Property integer value"
                                       )
                                   },
                                   false, // not subscribable
                                   MethodDescriptor.IMPACT_ACTION,
                                   10
                                   ),
                                 new MethodDescriptor(
                                   "getProp",
                                   "gets the value of a property",
                                   new CompositeDataDescriptor(
                                     "return",
                                     null,
                                     new DataDescriptor[] {
                                       new DataDescriptor(
                                         "Name",
                                         String.class,
                                         "Property name"
                                         ),
                                       new DataDescriptor(
                                         "String Value",
                                         String.class,
                                         "Property string value"
                                         ),
                                       new DataDescriptor(
                                         "Integer Value",
                                         Integer.class,
                                         "Property integer value"
                                         )
                                     }
                                   ),
                                   new DataDescriptor[] {
                                     new DataDescriptor(
                                       "Name",
                                       String.class,
                                       "Property name"
                                       )
                                   },
                                   false, // not subscribable
                                   MethodDescriptor.IMPACT_INFO,
                                   10
                                   ),
                                 new MethodDescriptor(
                                   "getPropTable",
                                   "Returns the value of all properties",
                                   new TabularDataDescriptor(
                                     "Property Table",
                                     null,
                                     new DataDescriptor[] {
                                       new DataDescriptor(
                                         "Name",
                                         String.class,
                                         "Property name"
                                         ),
                                       new DataDescriptor(
                                         "String Value",
                                         String.class,
                                         "Property string value"
                                         ),
                                       new DataDescriptor(
                                         "Integer Value",
                                         Integer.class,
                                         "Property integer value"
                                         ) },
                                     new String[] { "Name" }
                                   ),
                                   null, // no args
                                   false, // not subscribable
                                   MethodDescriptor.IMPACT_INFO,
                                   10
                                 )
                               }
                             );
    return microAgentDescriptor;
  }

  /**
   * Returns the value of the argument named argName, or null when the arguments are null or none
   * has that name. The loop does not stop at a match, so with duplicates the last one wins: Name=a
   * then Name=b gives b. Callers cast the result, so a value of another type fails with
   * ClassCastException.
   */
  private Object getArg(MethodInvocation mi, String argName) {
    Object argValue = null;
    DataElement[] de = mi.getArguments();

    if (de != null) {
      for (int i = 0; i < de.length; i++) {
        if (de[i].getName().equals(argName))
          argValue = de[i].getValue();
      }
    }
    return argValue;
  }

}
