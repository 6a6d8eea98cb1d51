package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.util.version.Version;
import COM.TIBCO.hawk.util.xml.ChecksumWriter;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a Hawk logical expression.  The logical expression
 * consists of operator and operands.  The operator may be one of:
 * <ul>
 * <li>LogicalExpression.AND - all operands must be true, at least 2 operands
 *                             required.
 * <li>LogicalExpression.OR  - one or more operands must be true, at least 2
 *                             operands required.
 * <li>LogicalExpression.NOT - a single operand that must be false.
 * </ul>
 * <p>
 * The operands themselves may be a <code>TestExpression</code> or
 * another <code>LogicalExpression</code>
 *
 */
public class LogicalExpression implements HawkTestExpression {


  public static String CNAME = LogicalExpression.class.getName ();

  /**
   * Shared by every instance and returned by getVersion for XML realization.
   */
  final static Version version = new Version (1, 0, 0);


  /** The AND operator */
  public static String AND = "AND";

  /** The OR operator */
  public static String OR = "OR";

  /** The NOT operator */
  public static String NOT = "NOT";

  /** Legal Operators */
  protected String[] legalOperators = {AND, OR, NOT};

  /**
   * Either constructor path holds AND, OR or NOT here. readXML assigns it from the XML without
   * that check.
   */
  protected String operator;
  protected HawkTestExpression[] operands;


  /**
   * Constructs a default LogicalExpression.
   */
  public LogicalExpression () throws LogicalExpressionException {
  }

  /**
   * Constructs a new Logical expression with specified logical operator and
   * operands.
   *
   * @param str The operator
   * @param operands The operands
   * @exception LogicalExpressionException
   */
  public LogicalExpression (String str, HawkTestExpression[] operands)
    throws LogicalExpressionException
  {
    // Operands must be assigned before setOperator, which checks their count. A null array throws
    // NullPointerException at the length test.
    this.operands = operands;

    // This rejects only an empty array. setOperator then applies the per-operator count, so AND
    // with one operand still fails there.
    if (operands.length <= 0) {
      throw new LogicalExpressionException ("Logical Expression requires at least one operand");
    }


    setOperator (str);
  }


  /**
   * Constructs a new LogicalExpression read from the XML node
   * <code>node</code>.
   *
   * @param node XmlElementNode
   * @exception HawkRuleBaseException
   */
  public LogicalExpression (XmlElementNode node) throws HawkRuleBaseException {
    readXML (node);
  }


  /**
   * Sets the logical operator.  The operator may be one of
   * <li>LogicalExpression.AND, LogicalExpression.OR, LogicalExpression.NOT
   * <p>
   * Each operator has a restriction on its operands.
   * <li>AND - at least 2 operands are required.
   * <li>OR - at least 2 operands are required.
   * <li>NOT - one operand is required.
   *
   * @param str  The operator
   */
  protected void setOperator (String str) throws LogicalExpressionException{
    // The field is set before validation, so after a thrown exception the object holds the
    // rejected operator. The comparison is case sensitive, so "and" is unknown.
    operator = str;
    if (str.equals (AND) || str.equals (OR)) {
      if (!(operands.length > 1)) {
        throw new LogicalExpressionException (str + "  requires at least two operands, received: " + operands.length);
      }
    }
    else if (str.equals (NOT)) {
      if(! (operands.length == 1)) {
        throw new LogicalExpressionException ("NOT requires one operand, received: " + operands.length);
      }
    }
    else {
        throw new LogicalExpressionException ("Unknown operator: " + str + ", must be one of LogicalExpresion.AND, LogicalExpresion.OR, LogicalExpression.NOT");
    }
  }


  /**
   * Gets the logical operator.
   *
   * @return The operator.
   */
  public String getOperator () {
    return operator;
  }

  /**
   * Gets the operands.
   *
   * @return The operands.
   */
  public HawkTestExpression[] getOperands () {
    return operands;
  }


  /**
   * Convert to a tibco.xml.XmlWriter.  Throws an IOException if the
   * object cannot be serialized as XML.  Required for the config
   * object to read/write as XML.
   *
   * @param out the XmlWriter that will be written to
   *
   * @exception IOException   An IO error occurs attempting to convert to xml
   */
  public void toXML(XmlWriter out)throws IOException {

    // readXML skips the first child, so logicalOperator must be written before the operands. The
    // operands are written in array order.
    out.writeStartTag("logicalExpression");
    out.writeNodeValue  ("logicalOperator", operator, true);

    for (int i=0; i<operands.length; i++) {
      operands[i].toXML(out);
    }

    out.writeEndTag("logicalExpression");
  }


  /**
   * Read from XML.
   *
   * @param node XmlElementNode
   * @exception HawkRuleBaseException
   */
  public void readXML(XmlElementNode node) throws HawkRuleBaseException {

    operator = node.getStringByTagName ("logicalOperator");

    Vector v = new Vector ();

    // skip the first child node
    for (int i = 1; i < ((NodeList) node).getLength (); i++) {

      Node next = ((NodeList) node).item (i);

      // Non-element nodes are ignored. Elements with any other tag are dropped by the continue
      // below, without error.
      if (next.getNodeType () == Node.ELEMENT_NODE) {
        HawkTestExpression testExpr = null;

        XmlElementNode testNode = (XmlElementNode) next;

        String tag = testNode.getTagName ();
        if (tag.equals ("testExpression"))
          testExpr = new TestExpression (testNode);
        else if (tag.equals ("logicalExpression"))
          testExpr = new LogicalExpression (testNode);
        else
          continue;
        v.addElement (testExpr);
      }

    }

    // Operands keep document order. Their count is not checked against the operator here.
    operands = new HawkTestExpression[v.size ()];
    v.copyInto (operands);
  }


  /**
   * Gets the prefix String representation.
   * @return the prefix String representation.
   */
  public String prefixString()
  {
    // The operands are concatenated with no separator. For example, AND of x and y gives "( AND
    // xy)".
    StringBuffer sb = new StringBuffer ("(");

    if (operator.equals (AND)) {
      sb.append (" AND ");
      // For And operator, operands[] must have at least 2 operands
      for(int i = 0; i < operands.length; i++) {
        sb.append (operands[i].prefixString());
      }
    }
    else if (operator.equals (OR)) {
      sb.append (" OR ");
      // For Or operator, operands[] must have at least 2 operands
      for(int i = 0; i < operands.length; i++) {
        sb.append (operands[i].prefixString());
      }
    }
    else if (operator.equals (NOT)) {
      // For Not operator, operands has only 1 element
      sb.append (" NOT ");
      sb.append (operands[0].prefixString());
    }
    else {
      // An operator outside the three gives marker text instead of throwing.
      sb.append ("Unknown Operator");
    }

    sb.append (")");

    return sb.toString();
  }


  /**
   * Gets the infix String representation.
   * @return the infix String representation.
   */
  public String infixString()
  {
    // For example, AND of x, y and z gives "(x AND y AND z)", and NOT of x gives "( NOT x)".
    // Indexes 0 and 1 are read unconditionally.
    StringBuffer sb = new StringBuffer ("(");

    if (operator.equals (AND)) {
      // For And operator, operands[] must have at least 2 operands
      sb.append (operands[0].infixString());
      sb.append (" AND ");
      sb.append (operands[1].infixString());
      for(int i = 2; i < operands.length; i++) {
        sb.append (" AND ");
        sb.append (operands[i].infixString());
      }
    }
    else if (operator.equals (OR)) {
      // For Or operator, operands[] must have at least 2 operands
      sb.append (operands[0].infixString());
      sb.append (" OR ");
      sb.append (operands[1].infixString());
      for(int i = 2; i < operands.length; i++) {
        sb.append (" OR ");
        sb.append (operands[i].infixString());
      }
    }
    else if (operator.equals (NOT)) {
      // For Not operator, operands has only 1 element
      sb.append (" NOT ");
      sb.append (operands[0].infixString());
    }
    else {
      sb.append ("Unknown Operator");
    }

    sb.append (")");

    return sb.toString();
  }


  /**
   * Get the String representation.
   * @return the String representation.
   */
  public String toString()
  {
    // The string form is the infix form.
    return infixString();
  }




  /**
   * Updates the checksum for the XML representation of this object.
   *
   * @param checksumCRC the CRC to update with the XML checksum
   */
  public void updateChecksum(CRC32 checksumCRC) {
    // Each operand updates checksumCRC directly, before this element's own bytes. The CRC
    // therefore covers the operands first, then the start tag, operator and end tag together.
    // Reordering these steps changes every stored checksum.
    ChecksumWriter csw = ChecksumWriter.createOutputWritter();
    csw.writeStartTag ("logicalExpression");
    csw.writeNodeValue  ("logicalOperator", operator, true);

    for (int i = 0; i < operands.length; i++) {
      operands[i].updateChecksum(checksumCRC);
    }

    csw.writeEndTag ("logicalExpression");
    byte[] dataXML = csw.toByteArray();
    // The bytes are taken before the writer is closed.
    csw.closeOutputWritter();
    checksumCRC.update(dataXML);
  }


  /**
   * Compare equals. Overrides <code>Object.equals ()</code>.
   *
   * @param obj the <code>LogicalExpression</code> object to compare to.
   * @return <code>true</code> if equal, otherwise false.
   */
  public boolean equals(Object obj) {

    if (!(obj instanceof LogicalExpression)) {
      return false;
    }

    LogicalExpression l = (LogicalExpression)obj;

    if (!(l.getOperator().equals(operator))) {
      return false;
    }

    HawkTestExpression[] lOps = l.getOperands();

    if (operands.length != lOps.length) {
      return false;
    }

    // Operands are compared by position, so AND(a,b) does not equal AND(b,a).
    for (int j = 0; j < operands.length; j++) {
      if (!operands[j].equals(lOps[j])) {
        return false;
      }
    }
    return true;
  }


  /**
   * Get the version of this class for XML realization.
   * @return A version object
   */
  public Version getVersion () {
    return version;
  }

}

/* vim:set ts=2 sw=2: */
