package COM.TIBCO.hawk.config.rbengine;

import java.io.Writer;

/**
 * Base Class for all Hawk Rulebase Engine Configuration object classes
 *
 */
public interface RBEConfigObject {

  /**
   *  Get the name of the configuration object
   *
   * @return name of the configuration object
   */
  public String getName();

  /**
   * Returns the default file extension for files using the object
   * 
   * @return file extension string
   */
  public String getFileExtension();

  /**
   * @param  writer writer for XML output
   * @exception RBEConfigObjectException
   */
  public void toXML(Writer writer) throws RBEConfigObjectException;

  /*
   * Returns a checksum of the configuration object
   * 
   * @return the checksum for object
   */
  public long getChecksum();
}
