package COM.TIBCO.hawk.console.rulebase;

import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Defines the methods required by a Hawk test expression.  Both
 * <code>LogicalExpression</code> and <code>TestExpression</code> implement
 * this interface.
 *
 */
public interface HawkTestExpression {


  /**
   * Convert to a tibco.xml.XmlWriter.  Throws an IOException if the
   * object cannot be serialized as XML.  Required for the config
   * object to read/write as XML.
   *
   * @param out the XmlWriter that will be written to
   *
   * @exception IOException An IO error occurs attempting to convert to xml
   */
  public abstract void toXML (XmlWriter out) throws IOException;


  /**
   * Updates the checksum for the XML representation of this object.
   *
   * @param checksumCRC the CRC to update with the XML checksum
   */
  public abstract void updateChecksum(CRC32 checksumCRC);

  /**
   * Creates a prefix string representation of this test expression.
   *
   * @return The prefix string
   */
  public String prefixString();

  /**
   * Creates an infix string representation of this test expression.
   *
   * @return The infix string
   */
  public String infixString();


}

/* vim:set ts=2 sw=2: */
