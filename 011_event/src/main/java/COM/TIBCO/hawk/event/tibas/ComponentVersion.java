/*
 * Registers the "HawkEvent_tibas" component with the release-version registry when constructed.
 * main prints the vendor, name, version and date taken from getComponentInfo.
 */
package COM.TIBCO.hawk.event.tibas;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion extends AbstractComponentVersion
    implements Component {
  private static final String COMPONENT_NAME = "HawkEvent_tibas";

  public ComponentVersion() {
    super(COMPONENT_NAME, ComponentVersion.class, false);
  }

  public static void registerComponent() {
    // Calling new will register the component.
    new ComponentVersion();
  }

  public static void main(String[] args) {
    ComponentVersion componentVersion = new ComponentVersion();

    // Any key missing from the table prints as "null" through string concatenation.
    Hashtable componentData = componentVersion.getComponentInfo();
    System.out.println(componentData.get(Attributes.Name.IMPLEMENTATION_VENDOR) +
      " - Hawk " +
      componentData.get("Name") +
      " - " +
      componentData.get("Version") +
      " - " +
      componentData.get("Date"));
  }
}
