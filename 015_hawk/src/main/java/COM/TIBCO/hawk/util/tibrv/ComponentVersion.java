/*
 * Describes the "util-tibrv" component to AbstractComponentVersion. main prints its vendor, name,
 * version and date, which come from the superclass's getComponentInfo table.
 */
package COM.TIBCO.hawk.util.tibrv;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/** Bean which retrieves the version number from the manifest file.
 */
public class ComponentVersion extends AbstractComponentVersion
  implements Component {

  static private final String COMPONENT_NAME = "util-tibrv";
  public ComponentVersion() { super(COMPONENT_NAME, ComponentVersion.class, false); }
  
  /**
   * The new instance is thrown away, so any registration happens as a side effect of the
   * superclass constructor.
   */
  public static void registerComponent() {
    new ComponentVersion();
  } 
  
  public static void main(String[] args) {
    ComponentVersion componentVersion = new ComponentVersion();

    Hashtable componentData = componentVersion.getComponentInfo();

    // Prints one line of the form "vendor - Hawk name - version - date", where any missing key
    // prints as "null".
    System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR)
      + " - Hawk " + componentData.get(sKeyName)
      + " - " + componentData.get(sKeyVersion)
      + " - " + componentData.get(sKeyDate));
  }
}
