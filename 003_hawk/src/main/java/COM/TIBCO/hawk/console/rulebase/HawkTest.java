/*
 * Models one test of a rule. It holds a test expression, the actions run when the test holds, and
 * a clearOn block with a timer, a clear-on-first-false flag, an optional clear expression and
 * clear actions. readXML picks the expression class from the first of testExpression,
 * logicalExpression or operator that it finds. toXML writes the test back, and updateChecksum
 * follows the same sequence into a CRC32. fillPostedConditions takes the values passed to
 * postCondition actions, which HawkRuleBase gathers across rules and getPostedConditions turns
 * into names.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodInvocation;
import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.NodeList;

public class HawkTest
{
  public static String CNAME = HawkTest.class.getName ();

  static final Version version =
    new Version (1,                 // major
                 0,                 // minor
                 0);                // update

  private String testName;
  private Vector actions;
  private String schedule;
  private HawkTestExpression testExpr;
  /**
   * Default 1, with clearOnTimer 0 and clearOnFirstFalse true; the name-based constructor keeps
   * these defaults, and readXML overwrites them from the XML.
   */
  private int trueCountThreshold = 1;
  private int clearOnTimer = 0;
  private HawkTestExpression clearOnTest = null;
  /**
   * Held only through its getter and setter; toXML, readXML, equals and updateChecksum do not
   * touch it.
   */
  private String clearOnTestName = null;
  private boolean clearOnFirstFalse = true;
  private Vector clearActions = new Vector();

  /**
   * A null a becomes an empty Vector that grows by 10; the schedule starts null and the clearOn
   * fields keep their defaults.
   */
  public HawkTest(String name, Vector a, HawkTestExpression tstExp)
  {
    testName = new String(name);
    if(a == null)
	  actions = new Vector (10, 10);
    else
      actions = a;
    testExpr = tstExp;
    schedule = null;
  }

  public String getName()
  {
	return testName;
  }

  public String getClearOnTestName()
  {
	return clearOnTestName;
  }

  public Vector getActions()
  {
	return actions;
  }

  public HawkTestExpression getTestExpression()
  {
	return testExpr;
  }

  public String toString()
  {
	return testName;
  }

  public int getTrueCountThreshold()
  {
    return trueCountThreshold;
  }

  public int getClearOnTimer()
  {
    return clearOnTimer;
  }

  public HawkTestExpression getClearOnTest()
  {
    return clearOnTest;
  }

  public boolean getClearOnFirstFalse()
  {
    return clearOnFirstFalse;
  }

  public Vector getClearActions()
  {
    return clearActions;
  }

  public void setName(String name)
  {
	this.testName = name;
  }

  public void setClearOnTestName(String name)
  {
	this.clearOnTestName = name;
  }

  public void setTestExpression(HawkTestExpression t)
  {
	this.testExpr = t;
  }

  public void setTrueCountThreshold(int trueCountThreshold)
  {
    this.trueCountThreshold = trueCountThreshold;
  }

  public void setClearOnTimer(int clearOnTimer)
  {
    this.clearOnTimer = clearOnTimer;
  }

  public void setClearOnTest(HawkTestExpression clearOnTest)
  {
    this.clearOnTest = clearOnTest;
  }

  public void setClearOnFirstFalse(boolean clearOnFirstFalse)
  {
    this.clearOnFirstFalse = clearOnFirstFalse;
  }

  public void setClearActions(Vector clearActions)
  {
    this.clearActions = clearActions;
  }

  public HawkTest(XmlElementNode node)
    throws HawkRuleBaseException
  {
      readXML(node);
  }

  /**
   * testExpr must be non-null. The clearOn element is always written, even with default values,
   * which readXML needs because it requires that element.
   */
  public void toXML(XmlWriter out) throws IOException
  {
    out.writeStartTag("test");
    out.writeNodeValue("name", getName(), true);
    out.writeNodeValue("schedule", schedule, false);
    out.writeNodeValue("trueCountThreshold", trueCountThreshold);
    testExpr.toXML(out);
    if(actions.size() > 0)
    {
      Enumeration e = actions.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkAction)
          ((HawkAction) o).toXML(out);
      }
    }
    out.writeStartTag("clearOn");
    out.writeNodeValue("clearOnTimer", clearOnTimer);
    out.writeNodeValue("clearOnFirstFalse", clearOnFirstFalse);
    // The instanceof check also skips a null clearOnTest, so a test without a clear expression
    // writes only the timer, the flag and the clear actions inside clearOn.
    if(clearOnTest instanceof HawkTestExpression)
       clearOnTest.toXML(out);
    if(clearActions.size() > 0)
    {
      Enumeration e = clearActions.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkAction)
          ((HawkAction) o).toXML(out);
      }
    }
    out.writeEndTag("clearOn");
    out.writeEndTag("test");
  }

  /**
   * The main expression accepts testExpression, logicalExpression or operator, in that order of
   * lookup, and throws when none is present.
   */
  public void readXML(XmlElementNode node) throws HawkRuleBaseException
  {
    testName = node.getStringByTagName("name");
    schedule = node.getStringByTagName("schedule");
    trueCountThreshold = node.getIntByTagName("trueCountThreshold");
    XmlElementNode testNode =
      node.getElementByTagName("testExpression");
    if (testNode != null)
       testExpr = new TestExpression(testNode);
    else
    {
       testNode =
         node.getElementByTagName("logicalExpression");
       if (testNode != null)
         testExpr = new LogicalExpression(testNode);
       else
       {
         testNode = node.getElementByTagName("operator");
         if (testNode != null)
           testExpr = new HawkTestExpressionOperator(testNode);
         else
             throw new HawkRuleBaseException("Test expression not specified");
       }
    }
    actions = new Vector ();
    NodeList actionNodes = node.getElementsByTagName("action");
    for (int i = 0; i < actionNodes.getLength(); i++)
    {
      HawkAction action =
        new HawkAction((XmlElementNode) actionNodes.item(i));
      if(action != null)
        actions.addElement(action);
    }
    // A clearOn element is required here; without one, clearNode is null and the next line throws
    // NullPointerException.
    XmlElementNode clearNode = node.getElementByTagName("clearOn");
    clearOnTimer = clearNode.getIntByTagName("clearOnTimer");
    clearOnFirstFalse = clearNode.getBooleanByTagName("clearOnFirstFalse");
    clearActions = new Vector();
    // Unlike the main expression, only testExpression and logicalExpression are tried; when
    // neither is present, clearOnTest keeps its current value, which is null for an object built
    // from XML.
    testNode = clearNode.getElementByTagName("testExpression");
    if (testNode != null)
       clearOnTest = new TestExpression(testNode);
    else
    {
       testNode =
         clearNode.getElementByTagName("logicalExpression");
       if (testNode != null)
         clearOnTest = new LogicalExpression(testNode);
    }
    NodeList clearActionNodes = clearNode.getElementsByTagName("action");
    for (int i = 0; i < clearActionNodes.getLength(); i++)
    {
      HawkAction action =
        new HawkAction((XmlElementNode) clearActionNodes.item(i));
      if(action != null)
        clearActions.addElement(action);
    }
  }

  /**
   * Nested expressions and actions update checksumCRC directly as they are reached, and this
   * test's own buffered bytes go in last; the field order follows toXML, so keep the two in step.
   */
  public void updateChecksum(CRC32 checksumCRC)
  {
    ChecksumWriter csw = ChecksumWriter.createOutputWritter();
    csw.writeStartTag("test");
    csw.writeNodeValue("name", getName(), true);
    csw.writeNodeValue("schedule", schedule, false);
    csw.writeNodeValue("trueCountThreshold", trueCountThreshold);
    testExpr.updateChecksum(checksumCRC);
    if(actions.size() > 0)
    {
      Enumeration e = actions.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkAction)
          ((HawkAction) o).updateChecksum(checksumCRC);
      }
    }
    csw.writeStartTag("clearOn");
    csw.writeNodeValue("clearOnTimer", clearOnTimer);
    csw.writeNodeValue("clearOnFirstFalse", clearOnFirstFalse);
    if(clearOnTest instanceof HawkTestExpression)
       clearOnTest.updateChecksum(checksumCRC);
    if(clearActions.size() > 0)
    {
      Enumeration e = clearActions.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkAction)
          ((HawkAction) o).updateChecksum(checksumCRC);
      }
    }
    csw.writeEndTag("clearOn");    
    csw.writeEndTag("test");

    byte[] dataXML = csw.toByteArray();
    csw.closeOutputWritter();
    checksumCRC.update(dataXML);
  }
  /**
   * Compares the name, the schedule (nulls equal only to each other), the expression, the actions
   * by index, the threshold, the timer, the clear expression (nulls equal only to each other), the
   * flag and the clear actions by index. For example, the same two actions in swapped order make
   * the tests unequal.
   */
  public boolean equals (Object obj)
  {
    if(!(obj instanceof HawkTest))
    {
      return false;
    }
    HawkTest t = (HawkTest) obj;
    if (!(testName.equals(t.getName())))
    {
      return false;
    }
    String tSchedule = t.getSchedule();
    if(schedule != null && tSchedule == null)
      return false;
    if(schedule == null && tSchedule != null)
      return false;
    if(schedule != null && !(schedule.equals(tSchedule)))
      return false;
    // testExpr must be non-null on this object.
    if (!(testExpr.equals(t.getTestExpression())))
      return false;
    Vector tActions = t.getActions();
    if (actions.size() != tActions.size())
      return false;
    for (int j = 0; j < actions.size(); j++)
    {
      if (!(actions.elementAt(j).equals(tActions.elementAt(j))))
        return false;
    }
    if (trueCountThreshold != t.getTrueCountThreshold())
      return false;
    if (clearOnTimer != t.getClearOnTimer())
      return false;
    if (clearOnTest == null &&
        t.getClearOnTest() != null)
      return false;
    if (clearOnTest != null &&
        t.getClearOnTest() == null)
      return false;
    if (clearOnTest != null &&
        t.getClearOnTest() != null &&
        !t.getClearOnTest().equals(clearOnTest))
      return false;
    if (clearOnFirstFalse != t.getClearOnFirstFalse())
      return false;
    Vector tclearActions = t.getClearActions();
    if(clearActions.size() != tclearActions.size())
       return false;
    for(int i = 0; i < clearActions.size(); i++)
    {
      if (!(clearActions.elementAt(i).equals(tclearActions.elementAt(i))))
        return false;
    }
    return true;
  }
  public void setSchedule(String name)
  {
    this.schedule = name;
  }

  public String getSchedule()
  {
     return this.schedule;
  }

  // collect the conditions posted by this test's postCondition
  // actions into v, leaving out those already contained in except
  public void fillPostedConditions(Vector v, Vector except)
  {
    Enumeration e = actions.elements();
    while(e.hasMoreElements())
    {
      HawkAction action = (HawkAction) e.nextElement();
      // Actions without a method invocation, or whose method name is not postCondition, are
      // skipped; for the rest, the value of the first argument is taken as the posted condition.
      MethodInvocation mi = action.getMethodInvocation();
      if(mi == null)
        continue;
      if(!(mi.getMethodName().equals("postCondition")))
        continue;
      DataElement[] args = mi.getArguments();
      PostedConditionValue pcV = (PostedConditionValue) args[0].getValue();
      if(except != null)
      {
        // Vector.contains matches by PostedConditionValue.equals, so a condition is left out when
        // it equals an entry of except, even if it is a different object.
        if (except.contains(pcV))
	  continue;
      }
      v.addElement(pcV);
    }
  }

  /**
   * Returns the names of this test's posted conditions, in action order.
   */
  public String[] getPostedConditions()
  {
    Vector v = new Vector();
    fillPostedConditions(v, null);
    String[] pcs = new String[v.size()];
    for(int i = 0; i < v.size(); i++)
      pcs[i] = ((PostedConditionValue) v.elementAt(i)).getName();
    return pcs;
  }

  /**
   * Copies the test by converting it to the RulebaseConversion test form and back; on failure it
   * prints the stack trace and returns null.
   */
  public Object clone()
  {
     try
    {
      return RulebaseConversion.toHawkTest(RulebaseConversion.toTest(this));
    }
    catch(Exception e)
    {
	e.printStackTrace();
      return null;
    }
  }
}
