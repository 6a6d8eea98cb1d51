/*
 * Provides the version information for the component named hawkconsole_tibrv through
 * AbstractComponentVersion, and its main prints that information as one line: vendor, name,
 * version and date.
 */
package COM.TIBCO.hawk.console.hawkeye.tibrv;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

import java.util.Hashtable;
import java.util.jar.Attributes;

public class ComponentVersion
    extends AbstractComponentVersion
    implements Component
{
 
    private static final String COMPONENT_NAME = "hawkconsole_tibrv";

    public ComponentVersion()
    {
        super( COMPONENT_NAME, ComponentVersion.class, false );
    }
   
    // Registers this component by constructing an instance.
    public static void registerComponent()
    {
        // The instance is not kept; only constructing it matters.
        new ComponentVersion();
    }

    public static void main( String[] args )
    {
        ComponentVersion componentVersion = new ComponentVersion();
        Hashtable componentData = componentVersion.getComponentInfo();
        // Missing keys print as "null" through string concatenation.
        System.out.println( componentData.get( Attributes.Name.IMPLEMENTATION_VENDOR ) + " " +
                "- Hawk " +
                componentData.get( "Name" ) + " " +
                "- " + componentData.get( "Version" ) + " " +
                "- " + componentData.get( "Date" ) );
    }
}
