/*
 * Describes this configuration component by passing the name "hawkconfig" and its own class to
 * AbstractComponentVersion, and prints the resulting vendor, name, version and date when run on
 * its own.
 */
package COM.TIBCO.hawk.config;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

/**
 * Version Info for Hawk Config
 */

public class ComponentVersion
    extends AbstractComponentVersion
    implements Component {
  private final static String COMPONENT_NAME = "hawkconfig";
  public ComponentVersion() {
    super(COMPONENT_NAME, ComponentVersion.class, false);
  }

  /**
   *  Register the component to Component Registry.
   */
  public static void registerComponent() {
    // Only constructs an instance and keeps no reference, so any effect comes from the superclass
    // constructor.
    ComponentVersion eCompVer = new ComponentVersion();
  }


  public static void main(String[] args) {
    ComponentVersion eCompVer = new ComponentVersion();
    Hashtable compData = eCompVer.getComponentInfo();
    // Prints one line in the form vendor - Hawk name - version - date; a key missing from the
    // table prints as "null".
    System.out.println(compData.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
                       " - Hawk " +
                       compData.get(sKeyName) + " - " +
                       compData.get(sKeyVersion)+ " - " +
                       compData.get(sKeyDate) 
                       );
  }
}
