package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.release.Component;

import java.util.Vector;

/**
 * This class returns the releaase version information
 * about the current AMI microagent Release
 */
public class AmiGetVersionMethod
    extends AmiMethod
    implements AmiMethodInterface
{
   /** name of method */               
   protected static final String NAME = "getReleaseVersion";

   /** help name of method */               
   protected static final String HELP = "This method returns version information about the current release of this microagent.";

   /**
    * Vector storing the version information of AMI and of every component passed in via addComponentVersion.
    */
   private Vector m_versionList;

    /**
     * Constructor
     */
     public AmiGetVersionMethod()
     {
         // This is an INFO method with the default timeout.
         super(AmiGetVersionMethod.NAME, AmiGetVersionMethod.HELP, AmiConstants.METHOD_TYPE_INFO);
         
		 ComponentVersion amiVersion = new ComponentVersion();
		 
		 m_versionList = new Vector();
		 
		 // The AMI version is always the first entry, so it is always the first row returned.
		 m_versionList.addElement(amiVersion.getComponentInfo());		 
     }
     
     /**
      * Adds component version information to the group of information
      * that will be returned.
      */
     public void addComponentVersion(Component componentVersion) {
     	// Entries are appended in call order with no duplicate check, so adding a component twice
     	// returns it twice.
     	m_versionList.addElement(componentVersion.getComponentInfo());     	
     }
     
    /**
     * Index name identifies the index Name.
     */
    public String[] getIndexName()
    {
        // "Name" is the index column. A new array is built on each call.
        String[]   compIndex = new String[1];
        compIndex[0] = "Name";
        return compIndex;
    }
    
    /**
     * The argument for this method, if any
     */
    public AmiParameterList getArguments()
    {
        return null;
    }
    
    /**
     * The return values for this method
     */
    public AmiParameterList getReturns()
    {
        // The "" and Integer 0 defaults declare each column's type. Actual values come from
        // onInvoke.
        AmiParameterList   rets = new AmiParameterList();
        
        rets.add(new AmiParameter("Name", "The name of the application which implements this microagent.", ""));
        rets.add(new AmiParameter("Version", "The release version.", ""));
        rets.add(new AmiParameter("Date", "The release date.", ""));

        rets.add(new AmiParameter("Major", "The release version major number.", new Integer(0)));
        rets.add(new AmiParameter("Minor", "The release version minor number.", new Integer(0)));
        rets.add(new AmiParameter("Update", "The release version update number.", new Integer(0)));
        return rets;
    }
     
    public AmiParameterList onInvoke(AmiParameterList   args) throws AmiException {
        AmiParameterList   rets = new AmiParameterList();
        java.util.Hashtable version = null;
        
        try
        {
        	// Six parameters are added per entry. AMI plus one added component gives 12
        	// parameters, in list order.
        	for (int i = 0; i < m_versionList.size(); i++) {
        		
                version = (java.util.Hashtable)m_versionList.elementAt(i);
        	
		        rets.add(new AmiParameter("Name", version.get("Name")));
		        rets.add(new AmiParameter("Version", version.get("Version")));
		        rets.add(new AmiParameter("Date", version.get("Date")));
		        rets.add(new AmiParameter("Major",version.get("Major")));
		        rets.add(new AmiParameter("Minor",version.get("Minor")));
		        rets.add(new AmiParameter("Update",version.get("Update"))); 
        	}
	
	        return rets;
        }
        catch (Exception e)
        {
           // Any failure, such as an entry that is not a Hashtable, is reported as AmiException
           // 5003 with the original message.
           throw new AmiException(5003, e.getMessage());
        }
    }


}
