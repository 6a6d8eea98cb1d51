/*
 * Supplies the error texts that ListResource and PropertyResource load once as a shared bundle for
 * reporting failed lookups.
 */
package COM.TIBCO.hawk.utilities.resources;

public class ResourceResources extends ListResource {

    public final static int EXCEPTION_TEMPLATE		                = 100;
    public final static int NONE_SPECIFIED		                = 101;

    public Object [][] getContents() { return mContents; }
    
    /**
     * Keys are the constants as decimal strings, e.g. 100 becomes "100", so ListResource's int-key
     * getters find them.
     */
    final static Object[][] mContents =
	{
	    {
		Integer.toString
		(EXCEPTION_TEMPLATE),
		"{0} raised. Explanation: {1}"
	    },
	    {
		Integer.toString
		(NONE_SPECIFIED),
		"<none specified>"
	    },
	    {
		Integer.toString(ResourceErrors.RESOURCE_FAILURE),
		"Failure processing resource \"{0}\" from resource file "+
		"{1}. {2} raised. Explanation: {3}"
	    },
	};
}
