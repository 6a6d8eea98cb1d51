/*
 * Identifies this package as component "Util"; registerComponent only constructs an instance,
 * passing that name, the class and false to the base constructor.
 */
package COM.TIBCO.hawk.util;

import COM.TIBCO.hawk.util.release.AbstractComponentVersion;
import COM.TIBCO.hawk.util.release.Component;

public class ComponentVersion
	extends		AbstractComponentVersion
	implements 	Component
{ 
   public ComponentVersion()
	{
		super( "Util", ComponentVersion.class, false );
	}
	public static void registerComponent()
	{
		// register default content-less version
		new ComponentVersion();
	}
}
