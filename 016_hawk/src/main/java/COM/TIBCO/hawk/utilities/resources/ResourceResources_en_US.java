package COM.TIBCO.hawk.utilities.resources;

/** 
 * The <code>ResourceResources_en_US</code> class defines a
 * resource file for the United States locale.  At present
 * simply subclass the ResourceResources class.
 *
 * @see COM.TIBCO.hawk.utilities.resources.ResourceResources
 * @see COM.TIBCO.hawk.utilities.resources.ListResource
 *
 */

public class ResourceResources_en_US extends ResourceResources {
}
