package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.release.Component;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The AmiGetVersionMethod class is used to return release version information about
 * the current release of this Hawk ami application.
 */
public class AmiGetVersionMethod extends AmiMethod implements AmiMethodInterface
{
    /**
     * @memdesc The name of this method 
     */
    protected static final String NAME = "getReleaseVersion"; 

    /**
     * @memdesc The help string for this method 
     */
    protected static final String HELP = "This method returns version " +
                                         "information about the current " +
                                         "release of this microagent.";

    /**
     * @memdesc A list of versions. 
     */
    private Vector m_versionList;


    /**
     * Constructor
     *
     * The default constructor for the AmiGetVersionMethod.
     * This method sets the method name, help, type and parameter index
     *
     */
    public AmiGetVersionMethod()
    {
         // Registered as an INFO method named getReleaseVersion.
         super(NAME, HELP, AmiConstants.METHOD_TYPE_INFO);

         // This microagent's own version is added first, so it is always the first row of the
         // reply.
         ComponentVersion amiVersion = new ComponentVersion();

         // initialize the vector holding the version information
         m_versionList = new Vector();

         // Each element is the Hashtable from getComponentInfo. onInvoke casts every element back
         // to Hashtable.
         m_versionList.addElement(amiVersion.getComponentInfo());
    }

    /**
     * Add another component version. This is provided for cases where a 
     * microagent gathers data from an underlying component. This component
     * may have its own version number.
     * 
     * In this case, the microagent's version number is returned as the
     * first set of data, and subsequent addComponentVersion() calls
     * add more
     *
     * @param componentVersion A component being used by this agent which also has a version. For example, Hawk.
     */
    public void addComponentVersion(Component componentVersion)
    {
         // The entry is appended after the entries already present, so call order is row order.
         // Nothing stops the same component being added twice, which gives two rows.
         m_versionList.addElement(componentVersion.getComponentInfo());
    }

    /**
     * Get the index name of the Parameter 
     *
     * This method returns an array of AmiParameter names "Name".
     *
     * @return An array of AmiParameter names.
     */
    public String[] getIndexName()
    {
        String[] compIndex= new String[1];

        // Rows are indexed by the "Name" column, one row per registered component.
        compIndex[0] = "Name";

        return compIndex;
    }

    /**
     * This method returns a null AmiParametersList.
     *
     * The getVersion() method does not need to have any arguments passed in, it just returns the version.
     *
     * @return The list of parameters used as input to this method.
     */
    public AmiParameterList getArguments()
    {
        return null;
    }

    /**
     * Returns a list of version information associated with the full release of the microagent.
     * Individual version information can be added for back level components. 
     * The individual version information is added as a  list of columns.
     *
     * The following columns are always returned:
     *
     * Name - This is the name of the microagent
     * Version - This is the full entity version 
     * Date - This is the full entity version date
     * Major - This is the major number in version
     * Minor - This is the minor number in version
     * Update - This is the update number in version. 
     *
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList getReturns()
    {
        // The placeholder values fix each column's type: String for Name, Version and Date,
        // Integer for Major, Minor and Update. onInvoke must use the same six names.
        AmiParameterList rets    = new AmiParameterList();

        rets.add(new AmiParameter("Name", "The name of the application which implements this microagent.", ""));
        rets.add(new AmiParameter("Version", "The release version.", ""));
        rets.add(new AmiParameter("Date", "The release date.", ""));
        rets.add(new AmiParameter("Major", "The release version major number.", new Integer(0)));
        rets.add(new AmiParameter("Minor", "The release version minor number.", new Integer(0)));
        rets.add(new AmiParameter("Update", "The release version update number.", new Integer(0)));

        return rets;
    }

    /**
     * Invokes the ami get version method and returns results.
     *
     * @param args The AmiParameterList containing the arguments to this
     *              method.  This should be null.
     *
     * @return A list of parameters returned by this method.
     */
    public AmiParameterList onInvoke(AmiParameterList args)
        throws AmiException
    {
        AmiParameterList rets   = new AmiParameterList();
        Hashtable        version = null;

        try
        {
            // Each registered component adds a group of six parameters in column order. With two
            // components the list holds 12 parameters.
            for (int i=0; i<m_versionList.size(); i++) // for all registered components
            {
                // get the info
                version = (Hashtable)m_versionList.elementAt(i);

                // add the info
                rets.add(new AmiParameter("Name", version.get("Name")));
                rets.add(new AmiParameter("Version", version.get("Version")));
                rets.add(new AmiParameter("Date", version.get("Date")));
                rets.add(new AmiParameter("Major", version.get("Major")));
                rets.add(new AmiParameter("Minor", version.get("Minor")));
                rets.add(new AmiParameter("Update", version.get("Update")));
            }
            
        }
        catch (Exception e)
        {
            // Any failure, such as a ClassCastException from an element that is not a Hashtable,
            // becomes AMI_REPLY_ERR carrying only the message.
            throw new AmiException(AmiErrors.AMI_REPLY_ERR,
                                   e.getMessage());
        }

        return rets;
    }

}
