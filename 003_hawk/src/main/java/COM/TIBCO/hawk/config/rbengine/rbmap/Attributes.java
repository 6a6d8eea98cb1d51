package COM.TIBCO.hawk.config.rbengine.rbmap;

import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectAttributes;
import COM.TIBCO.hawk.config.rbengine.RBEConfigObjectException;
import COM.TIBCO.hawk.util.xml.XmlElementNode;
import COM.TIBCO.hawk.util.xml.XmlWriter;

import java.io.IOException;

/**
 * Encapsulation of the attributes belonging
 * to the RBMap class.
 *
 */
public class Attributes extends RBEConfigObjectAttributes {
  /**
   * Classname for logging
   */
  static String CNAME = Attributes.class.getName();

  //
  // attributes specific to this class
  //
  /**
   * "true" if custom#getValue() is used;
   * "false" is the default
   */
  protected String custom;

  /**
   * "true" if only the custom#getValue() is used
   */
  protected String customAndMap;

  /**
   * "true" when Hawk Group commands are used
   */
  protected String useGroupCommand;


  /**
   * Default constructor
   */
  protected Attributes() {
    custom = "false";
    // Defaults set here are overwritten if a value is read from XML; setCustom and the others
    // accept null.
    customAndMap = "true";
    useGroupCommand = "true";
  }

  /**
   * Returns whether the combined custom command action is used.
   *
   * @return true if custom command is to be used, false otherwise
   */
  public boolean usingCommandMappingOnly() {
    // "true" in customAndMap means command mapping and the map together, so only "false" means
    // the command mapping alone.
    if (customAndMap == null) {
      return false;
    }
    if (customAndMap.equals("false")) {
      return true;
    }
    return false;
  }

  /**
   * Returns whether the command mapping is used.
   *
   * @return true if command mapping is to be used, false otherwise
   */
  public boolean usingCommandMapping() {
    if (useGroupCommand == null) {
      return false;
    }
    if (useGroupCommand.equals("true")) {
      return true;
    }
    return false;
  }


  /**
   * Sets the command mode.
   *
   * @param use flag to indicate if group command is used for an action
   * @param exclusively flag to indicate if command is only used
   */
  public void setUseCommandMapping(boolean use, boolean exclusively) {
    if (use) {
      setUseCommandMapping("true");
    }
    else {
      setUseCommandMapping("false");
    }
    setUseCommandMappingOnly(exclusively);
  }

  /**
   * Set the custom onOff do that we know if we have this exclusive set or not
   *
   * @param b true if only the command mapping should be used
   */
  protected void setUseCommandMappingOnly(boolean b) {
    // Exclusive use stores "false" in customAndMap: not the command mapping and the map together.
    if (b) {
      setCustomAndMap("false");
    }
    else {
      setCustomAndMap("true");
    }

  }

  /**
   * Sets the command mode.
   *
   * @param onOff
   */
  protected void setUseCommandMapping(String onOff) {
    useGroupCommand = onOff;
  }

  /**
   * Set the custom onOff do that we know if we have this exclusive set or not
   *
   * @param onOff value of "true" means custom#getValue() is used
   */
  protected void setCustom(String onOff) {
    custom = onOff;

  }

  /**
   * Get the custom command entry to be used on the agent
   *
   * @return custom value of "true" means custom#getValue() is used
   */
  protected String getCustom() {
    return custom;
  }

  /**
   * Get the status of the custom and mapping command entries for agent
   *
   * @return custom value of "true" means custom#getValue() is used
   */
  protected String getCustomAndMap() {
    return customAndMap;
  }

  /**
   * Set the custom onOff do that we know if we have this exclusive set or not
   *
   * @param onOff value of "true" means custom#getValue() is used
   */
  protected void setCustomAndMap(String onOff) {
    customAndMap = onOff;

  }

  /**
   * @param out writer for XML output
   * @exception IOException
   */
  protected void writeAttributes(XmlWriter out) throws IOException,
      RBEConfigObjectException {
    // write common attributes
    super.writeAttributes(out);
    // write project specific attributes
    out.writeNodeValue("Custom", this.custom, false);
    out.writeNodeValue("UseGroupCommand", this.useGroupCommand, false);
    out.writeNodeValue("CustomAndMap", this.customAndMap, false);
  }

  /**
   * Reads the Custom, UseGroupCommand and CustomAndMap elements of the Properties element.
   */
  protected void readAttributes(XmlElementNode node) throws
      RBEConfigObjectException {
    // read common attributes
    super.readAttributes(node);
    // read attributes specific to this class
    if (node.getElementByTagName("Custom") != null) {
      setCustom(getNodeValue(node.getElementByTagName("Custom")));
    }
    if (node.getElementByTagName("UseGroupCommand") != null) {
      setUseCommandMapping(getNodeValue(node.getElementByTagName("UseGroupCommand")));
    }
    if (node.getElementByTagName("CustomAndMap") != null) {
      setCustomAndMap(getNodeValue(node.getElementByTagName("CustomAndMap")));
    }

  }


  /**
   * Retrieve cloned object
   *
   * @return cloned object
   */
  public Object clone() throws CloneNotSupportedException {

    // Strings are immutable, so copying references gives the clone independent values.
    Attributes clone = (Attributes) super.clone();

    // copy the attributes specific to this class
    clone.custom = custom;
    clone.customAndMap = customAndMap;
    clone.useGroupCommand = useGroupCommand;

    return clone;
  }


}
