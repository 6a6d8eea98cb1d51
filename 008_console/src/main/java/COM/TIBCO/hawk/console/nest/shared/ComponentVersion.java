/*
 * Supplies version information for the component named hawkconsole through
 * AbstractComponentVersion, passing this class and false to its constructor; a main method prints
 * vendor, name, version and date read from the inherited component info table.
 */
package COM.TIBCO.hawk.console.nest.shared;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Stores the HawkConsole version information.
 */
public class ComponentVersion extends AbstractComponentVersion implements Component {

  private static final String COMPONENT_NAME = "hawkconsole";

  public ComponentVersion() {
    super(COMPONENT_NAME, ComponentVersion.class, false);
  }

  /**
   * Only constructs an instance and discards it, so any effect comes from the superclass
   * constructor.
   */
  public static void registerComponent() {
    new ComponentVersion();
  }

  public static void main(String[] args) {
    ComponentVersion componentVersion = new ComponentVersion();
    Hashtable componentData = componentVersion.getComponentInfo();
    // The keys sKeyName, sKeyVersion and sKeyDate are inherited; a key absent from the Hashtable
    // prints as null through string concatenation.
    System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) + " - Hawk " +
                       componentData.get(sKeyName) + " - " + componentData.get(sKeyVersion) +
                       " - " + componentData.get(sKeyDate));
  }
}
