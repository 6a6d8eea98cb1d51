package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.config.rbengine.rulebase.Operator;
import COM.TIBCO.hawk.config.rbengine.rulebase.data.OperatorDO;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * A test expression consisting of a single rule base <code>Operator</code>.<p>
 *
 */
public class HawkTestExpressionOperator implements HawkTestExpression{

  public static String CNAME = HawkTestExpressionOperator.class.getName ();

  /**
   * This is the single operator that is wrapped. Every string form, the checksum and equals
   * delegate to it, so it must be non-null before any of them runs.
   */
  Operator operator;


  /**
   * Constructs a new HawkTestExpressionOperator with an existing Operator.
   *
   * @param op an Operator
   * @exception HawkRuleBaseException
   */
  public HawkTestExpressionOperator(Operator op) throws HawkRuleBaseException {
    operator = op;
  }


  /**
   * Constructs a new HawkTestExpressionOperator with an XmlElementNode
   *
   * @param node an XML element node
   * @exception HawkRuleBaseException
   */
  public HawkTestExpressionOperator(XmlElementNode node) throws HawkRuleBaseException {

    OperatorDO opDO = new OperatorDO();

    try {
      // Any parse failure is rethrown carrying only the original exception's text. The cause
      // itself is not chained.
      operator = (Operator) opDO.fromXML(node);
    } catch (Exception e) {
      throw new HawkRuleBaseException(e.toString());
    }
  }


  /**
   * Gets the operator.
   *
   * @return Operator
   */
  public Operator getOperator() {
    return operator;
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
  public void toXML(XmlWriter out) throws IOException {

    // The data object is built from the operator name and then writes the operator itself. Any
    // failure in it surfaces as an IOException with the original text only.
    OperatorDO opDO = new OperatorDO (operator.getName());
    try {
      opDO.toXML(out, operator);
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
  }


  /**
   * Updates the checksum for the XML representation of this object.
   *
   * @param checksumCRC the CRC to update with the XML checksum
   */
  public void updateChecksum(CRC32 checksumCRC) {
    // This hashes operator.toString() in the platform default charset, not the XML that toXML
    // writes. A change to Operator.toString therefore changes the checksum.
    checksumCRC.update(operator.toString().getBytes());
  }


  /**
   * Get the String representation.
   * @return the String representation.
   */
  public String toString() {
    return operator.toString();
  }

  /**
   * Gets the prefix String representation.
   * @return the prefix String representation.
   */
  public String prefixString()
  {
    // Prefix, infix and toString all give the same text, because a single operator has nothing to
    // reorder.
    return operator.toString();
  }

  /**
   * Gets the infix String representation.
   * @return the infix String representation.
   */
  public String infixString()
  {
    return operator.toString();
  }


  /**
   * Compare equals.  Overrides <code>Object.equals ()</code>
   *
   * @param o the HawkTestExpressionOperator to compare to.
   * @return <code>true</code> if equal, otherwise false.
   */
  public boolean equals(Object o) {

    if (!(o instanceof HawkTestExpressionOperator)) {
      return false;
    }

    HawkTestExpressionOperator hteo = (HawkTestExpressionOperator)o;
    // Equality rests entirely on Operator.equals of the two wrapped operators.
    if (!operator.equals(hteo.operator)) {
      return false;
    }

    return true;
  }

}

/* vim:set ts=2 sw=2: */
