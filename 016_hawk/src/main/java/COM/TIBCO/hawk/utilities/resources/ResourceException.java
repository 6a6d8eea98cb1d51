/*
 * Resource lookup failure carrying an integer error code and description, passed to HawkException.
 */
package COM.TIBCO.hawk.utilities.resources;

import COM.TIBCO.hawk.utilities.exception.HawkException;

public class ResourceException extends HawkException {
    
    public ResourceException(int inCode, String inDescription) 
    {
	super(inCode,inDescription);
    }

}
