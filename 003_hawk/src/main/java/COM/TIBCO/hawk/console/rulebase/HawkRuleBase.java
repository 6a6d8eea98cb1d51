/*
 * Holds a named rulebase and moves it to and from XML: its rules, its include and command strings,
 * and header fields such as author, schedule and version number. Reading goes from a stream or
 * file name through XmlReader into readXML(XmlElementNode). That method replaces every list and
 * header field and builds one HawkRule per rule element. Writing emits the header, then a fixed
 * table of tag-to-Java-class lines, then includes, commands and rules in list order.
 * updateChecksum repeats that sequence into a CRC32, without the class table. The no-argument
 * constructor leaves the name and rules null, so toXML, updateChecksum and equals need those set
 * first, through readXML or the two-argument constructor.
 */
package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.data.RulebaseConversion;
import COM.TIBCO.hawk.console.configuration.HawkConfigObject;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlReader;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.NodeList;

public class HawkRuleBase
{
  /**
   * Class name passed as the source to Log.error when writing to standard output fails.
   */
  public static String CNAME = HawkRuleBase.class.getName ();

  static final Version version =
    new Version (1,                 // major
                 0,                 // minor
                 0);                // update

  private String ruleBaseName;
  /**
   * Rules in write order; toXML and updateChecksum skip elements that are not HawkRule, while
   * fillPostedConditions casts each element to HawkRule.
   */
  private Vector rules;
  /**
   * Strings written as include elements; readXML leaves out elements whose value is null, and the
   * same goes for commandList.
   */
  private Vector includeList;
  private Vector commandList;
  private String author;
  private String lastModification;
  private String comment;
  private String schedule;
  /**
   * Written and checksummed as versionNo; it stays 0 until readXML or setVersionNo sets it.
   */
  private int versionNo;

  /**
   * Starts with empty include and command lists and empty header strings, but leaves name, rules
   * and schedule null.
   */
  public HawkRuleBase()
  {
    this.includeList = new Vector();
    this.commandList = new Vector();
    this.author = "";
    this.lastModification = "";
    this.comment = "";
    this.schedule = null;
  }

  /**
   * readObject returns without change when the reader yields no element, so this check is what
   * turns an unreadable stream into an exception.
   */
  public HawkRuleBase (InputStream inStream) throws HawkRuleBaseException
  {
    readObject (inStream);
    if (ruleBaseName == null || rules == null)
    {
      throw new HawkRuleBaseException
	("Unable to read rulebase form file.\nPossible XML error.");
    }
  }

  /**
   * A null r becomes an empty Vector that grows by 10; otherwise the caller's Vector is stored as
   * is, so later changes to it show up here.
   */
  public HawkRuleBase(String name, Vector r)
  {
    this();
    ruleBaseName = new String (name);
    if(r == null)
      rules = new Vector (10, 10);
    else
      rules = r;
  }

  /**
   * Every failure is rethrown as HawkRuleBaseException with only the original message, including
   * failures from building a HawkRule.
   */
  public void readObject (InputStream inStream) throws HawkRuleBaseException
  {
    XmlElementNode xmlElementNode;

    try
    {
      xmlElementNode = XmlReader.getXmlElement (inStream);
      if (xmlElementNode == null)
      {
        // No root element: all fields keep their previous values.
        return;
      }
      readXML (xmlElementNode);
    }
    catch (Exception e)
    {
      throw new HawkRuleBaseException (e.getMessage ());
    }
  }

  public void writeObject(OutputStream outStream)
    throws HawkRuleBaseException
  {
    try
    {
      toXML (new XmlWriter (outStream));
    }
    catch (IOException ioe)
    {
      throw new HawkRuleBaseException (ioe.getMessage ());
    }
  }

  /**
   * Writes to standard output; I/O errors are logged and not thrown.
   */
  public void toXML()
  {
    try
    {
      toXML( new XmlWriter( System.out ));
    }
    catch (IOException e)
    {
      Log.error
        (CNAME, MsgId.MSG_ID_01,
         "RBMDataModel::toXML() - Unable to write to output stream.\n" +
         " Exception: " + e);
    }
  }

  public void toXML(XmlWriter out) throws IOException
  {
    // updateChecksum writes the same header fields in the same order, so keep the two methods in
    // step when adding a field.
    out.writeStartTag("ruleBase");
    out.writeNodeValue("name", getName(), true);
    out.writeNodeValue("versionNo", versionNo);
    out.writeNodeValue("author", author, false);
    out.writeNodeValue("lastModification", lastModification, false);
    out.writeNodeValue("schedule", schedule, false);
    out.writeNodeValue("comment", comment, true);
    // Each class line pairs an element tag with a Java class name and is written raw through
    // writeln; readXML here does not read these lines back.
    out.writeln
      ("<class tag=\"ruleBase\" javaClass=\"" +
        HawkRuleBase.class.getName() + "\" />");
    out.writeln
      ("<class tag=\"rule\" javaClass=\"" +
        HawkRule.class.getName() + "\" />");
    out.writeln
      ("<class tag=\"test\" javaClass=\"" +
        HawkTest.class.getName() + "\" />");
    out.writeln
      ("<class tag=\"action\" javaClass=\"" +
        HawkAction.class.getName() + "\" />");
    out.writeln
      ("<class tag=\"testExpression\" javaClass=\"" +
        TestExpression.class.getName() + "\" />");
    out.writeln
      ("<class tag=\"logicalExpression\" javaClass=\"" +
        LogicalExpression.class.getName() + "\" />");
    if(includeList.size() > 0)
    {
      Enumeration e = includeList.elements();
      while(e.hasMoreElements())
      {
        String o = (String) e.nextElement();
        out.writeNodeValue ("include", o, false);
      }
    }
    if(commandList.size() > 0)
    {
      Enumeration e = commandList.elements();
      while(e.hasMoreElements())
      {
        String o = (String) e.nextElement();
        out.writeNodeValue ("command", o, false);
      }
    }
    // Each rule writes its own nested element through the same writer, after all includes and
    // commands.
    if(rules.size() > 0)
    {
      Enumeration e = rules.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkRule)
          ((HawkRule) o).toXML(out);
      }
    }
    out.writeEndTag("ruleBase");
    out.flush();
  }


  public void readXML(String xmlFileName)
    throws HawkRuleBaseException
  {
    FileReader fis = null;
    try
    {
      fis = new FileReader (xmlFileName);
      XmlElementNode xmlElementNode = XmlReader.getXmlElement (fis);
      if (xmlElementNode == null)
      {
        return;
      }
      readXML (xmlElementNode);
    }
    catch (Exception ioe)
    {
      throw new HawkRuleBaseException(ioe.getMessage());
    }
    finally
    {
      // The file is closed even after a parse failure; an error from close is ignored so that it
      // cannot mask the result or the wrapped exception.
      if (fis != null)
      {
        try
        {
          fis.close ();
        }
        catch (IOException e)
        {
        }
      }
    }
  }

  /**
   * Overwrites every header field from the matching child values and rebuilds all three lists as
   * new Vectors, so calling it again replaces the contents rather than appending to them.
   */
  public void readXML(XmlElementNode documentNode)
    throws HawkRuleBaseException
  {
    ruleBaseName = documentNode.getStringByTagName("name");
    author = documentNode.getStringByTagName("author");
    lastModification =
      documentNode.getStringByTagName("lastModification");
    comment = documentNode.getStringByTagName("comment");
    schedule = documentNode.getStringByTagName("schedule");
    versionNo = documentNode.getIntByTagName("versionNo");

    includeList = new Vector();
    NodeList includeNodes =
      documentNode.getElementsByTagName("include");
    for(int i = 0; i < includeNodes.getLength(); i++)
    {
      XmlElementNode node = (XmlElementNode) includeNodes.item(i);
      String v = node.getElementValue();
      if(v != null)
      {
        includeList.addElement(v);
      }
    }

    commandList = new Vector();
    NodeList commandNodes =
      documentNode.getElementsByTagName("command");
    for(int i = 0; i < commandNodes.getLength(); i++)
    {
      XmlElementNode node = (XmlElementNode) commandNodes.item(i);
      String v = node.getElementValue();
      if(v != null)
      {
        commandList.addElement(v);
      }
    }

    rules = new Vector ();
    NodeList ruleNodes = documentNode.getElementsByTagName("rule");
    // Each rule element becomes a HawkRule; an exception from a bad rule stops the read with the
    // lists built up to that point.
    for (int i = 0; i < ruleNodes.getLength(); i++)
    {
      rules.addElement
        (new HawkRule ( (XmlElementNode) ruleNodes.item(i)));
    }
  }

  /**
   * Compares the name, then the schedule with nulls treated as equal only to each other, then
   * rules, includes and commands position by position, and then the comment; author,
   * lastModification and versionNo are not compared.
   */
  public boolean equals (Object obj)
  {
    if(!(obj instanceof HawkRuleBase))
      return false;
    HawkRuleBase rb = (HawkRuleBase) obj;
    // This object's name must be non-null here, or the call throws NullPointerException.
    if(!ruleBaseName.equals(rb.getName()))
      return false;
    String rbSchedule = rb.getSchedule();
    if(schedule != null && rbSchedule == null)
      return false;
    if(schedule == null && rbSchedule != null)
      return false;
    if(schedule != null && !(schedule.equals(rbSchedule)))
      return false;
    Vector rbRules = rb.getRules();
    if(rbRules != null && rules == null)
      return false;
    if(rbRules == null && rules != null)
      return false;
    if(rbRules != null)
    {
      if(rules.size() != rbRules.size())
        return false;
      for(int j = 0; j < rules.size(); j++)
      {
        // The comparison is by index, so rulebases holding the same rules in a different order are
        // unequal.
        if(!(rules.elementAt(j).equals(rbRules.elementAt(j))))
          return false;
      }
    }
    Vector includes = rb.getIncludeList();
    if(includes == null && includeList == null)
      return true;
    if (includes.size() != includeList.size())
      return false;
    for(int j = 0; j < includes.size(); j++)
    {
      if (!(includes.elementAt(j).equals(includeList.elementAt(j))))
        return false;
    }
    Vector commands = rb.getCommandList();
    if(commands == null && commandList == null)
      return true;
    if(commands.size() != commandList.size())
      return false;
    for(int j = 0; j < commands.size(); j++)
    {
      if(!(commands.elementAt(j).equals(commandList.elementAt(j))))
        return false;
    }
    if(comment == null && rb.getComment() == null)
      return true;
    if(comment == null && rb.getComment() != null)
      return false;
    if(!comment.equals(rb.getComment()))
      return false;
    return true;
  }

  /**
   * Each rule adds its own bytes to checksumCRC inside the loop, and the buffered header and list
   * bytes of this rulebase are added after all of them; the CRC therefore depends on this order as
   * well as on the content.
   */
  public void updateChecksum(CRC32 checksumCRC)
  {
    ChecksumWriter csw = ChecksumWriter.createOutputWritter();
    csw.writeStartTag("ruleBase");
    csw.writeNodeValue("name", getName(), true);
	csw.writeNodeValue("versionNo", versionNo);
    csw.writeNodeValue("author", author, false);
    csw.writeNodeValue("lastModification", lastModification, false);
    csw.writeNodeValue("schedule", schedule, false);
    csw.writeNodeValue("comment", comment, true);	
    if(includeList.size() > 0)
    {
      Enumeration e = includeList.elements();
      while(e.hasMoreElements())
      {
        String o = (String) e.nextElement();
        csw.writeNodeValue("include", o, false);
      }
    }
    if(commandList.size() > 0)
    {
      Enumeration e = commandList.elements();
      while(e.hasMoreElements())
      {
        String o = (String) e.nextElement();
        csw.writeNodeValue("command", o, false);
      }
    }
    if(rules.size() > 0)
    {
      Enumeration e = rules.elements();
      while(e.hasMoreElements())
      {
        Object o = e.nextElement();
        if(o instanceof HawkRule)
          ((HawkRule) o).updateChecksum(checksumCRC);
      }
    }
    csw.writeEndTag("ruleBase");

    // The bytes are copied out before the writer is closed and are fed to the CRC last.
    byte[] dataXML = csw.toByteArray();

    csw.closeOutputWritter();
    checksumCRC.update(dataXML);
  }

  public String getName()
  {
    return ruleBaseName;
  }

  /**
   * Appends to the name the extension that HawkConfigObject returns for argument 1.
   */
  public String getFileName()
  {
     return getName()
              + HawkConfigObject.getFileExtension(1);
  }
  public void setName(String name)
  {
    this.ruleBaseName = name;
  }

  /**
   * Returns the stored Vector itself, so a caller that edits it changes this rulebase.
   */
  public Vector getRules()
  {
    return rules;
  }

  public String toString()
  {
    return ruleBaseName;
  }

  /**
   * toXML and updateChecksum call size() on this list and on the command list, so passing null
   * makes them fail.
   */
  public void setIncludeList(Vector v)
  {
    includeList = v;
  }

  public void setCommandList(Vector v)
  {
    commandList = v;
  }

  public void setAuthor(String name)
  {
    this.author = name;
  }

  public void setLastModification(String name)
  {
    this.lastModification = name;
  }

  public void setComment(String name)
  {
    this.comment = name;
  }

  public void setSchedule(String name)
  {
    this.schedule = name;
  }

  public void setVersionNo(int i)
  {
    this.versionNo = i;
  }


  public Vector getIncludeList()
  {
    return includeList;
  }

  public Vector getCommandList()
  {
    return commandList;
  }

  public String getAuthor()
  {
    return this.author;
  }

  public String getLastModification()
  {
     return this.lastModification;
  }

  public String getComment()
  {
     return this.comment;
  }

  public String getSchedule()
  {
     return this.schedule;
  }

  public int getVersionNo()
  {
     return this.versionNo;
  }

  // collect the posted conditions of all rules in this rulebase
  // into v, leaving out those posted by the rule given as the
  // second parm (if any)
  public void fillPostedConditions(Vector v, HawkRule exclude)
  {
    // The excluded rule's own posted conditions are gathered first and then passed to every rule,
    // including that one, as its except list.
    Vector v4Except = null;

    if(exclude != null)
    {
      v4Except = new Vector();
      exclude.fillPostedConditions(v4Except, null);
    }
    Enumeration e = getRules().elements();

    while(e.hasMoreElements())
    {
      // Each element must be a HawkRule; any other type throws ClassCastException here.
      HawkRule rule = (HawkRule) e.nextElement();
      rule.fillPostedConditions(v, v4Except);
    }
  }

  /**
   * Collects the posted conditions of all rules, without exclusions, and reduces each
   * PostedConditionValue to its name in the order the rules added them.
   */
  public String[] getPostedConditions()
  {
    Vector v = new Vector();
    fillPostedConditions(v, null);
    String[] pcs = new String[v.size()];
    Enumeration elements = v.elements();
    int i = 0;
    while (elements.hasMoreElements())
    {
      PostedConditionValue pc =
        (PostedConditionValue) elements.nextElement();
      pcs[i] = pc.getName();
      i++;
    }
    return pcs;
  }
  /**
   * Makes the copy by converting to the RulebaseConversion rulebase form and back; any exception
   * along the way yields null instead of being thrown.
   */
  public Object clone()
  {
    try
    {
      return RulebaseConversion.toHawkRuleBase(RulebaseConversion.getRulebase(this));
    }
    catch(Exception e)
    {
      return null;
    }
  }
}
