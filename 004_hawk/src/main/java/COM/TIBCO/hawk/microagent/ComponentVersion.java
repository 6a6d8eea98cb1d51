/*
 * Registers the build-in component's release information and can print it as one line from the
 * command line.
 */
package COM.TIBCO.hawk.microagent;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion 
  extends    AbstractComponentVersion 
  implements Component
{
  /**
   * The name of this component.
   */
  private static final String COMPONENT_NAME = "hawk_builtin";

  /**
   * Create this component and its information.
   */
  public ComponentVersion()
  {
    super( COMPONENT_NAME, ComponentVersion.class, false );
  }

  /**
   * Create this component in order to register its information.
   */
  public static void registerComponent()
  {
    // Registration is a side effect of the superclass constructor; the instance is discarded.
    new ComponentVersion();
  }

  public static void main(String[] args)
  {
    ComponentVersion componentVersion = new ComponentVersion();
    Hashtable   componentData   = componentVersion.getComponentInfo();
    // An absent key makes Hashtable.get return null, which the concatenation prints as "null".
    System.out.println(componentData.get( Attributes.Name.IMPLEMENTATION_VENDOR ) + 
                       " - Hawk " + 
                       componentData.get("Name") +
                       " - " + 
                       componentData.get("Version") +
                       " - " + 
                       componentData.get("Date"));
  }
}
