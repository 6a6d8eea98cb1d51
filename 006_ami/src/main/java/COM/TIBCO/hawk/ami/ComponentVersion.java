package COM.TIBCO.hawk.ami;

import COM.TIBCO.hawk.utilities.release.Component;

import java.util.Hashtable;

/**
 *
 * This class is used to get a AMI API version.
 *
 *
 */

public class ComponentVersion
    implements Component {


 static final String    sName = "TIBCO Hawk AMI API";

 /**
	* Version string
	*/
 static final String    sVersion = "4.9.1.001";

 /**
	* Major version as String
	*/
 static final String    sMajorVersion = "4";

 /**
	* Minor version as String
	*/
 static final String    sMinorVersion = "9";

 /**
	* Update version as String
	*/
 static final String    sUpdateVersion = "1";

 /**
	* Release date string
	*/
 static final String    sDate = "2013-04-15";

 /**
  * The keys stored here are Name, Version, Major, Minor, Update and Date. The major, minor and
  * update numbers are held as Integer, and the rest as String.
  */
 private Hashtable mComponentInfo = new Hashtable();

 /**
 * Constructor to set the component information with default values that
 * are taken from the internal static fields
 *
 */
 public ComponentVersion(){
	mComponentInfo.put( "Name", sName);
	mComponentInfo.put( "Version", sVersion);
	// new Integer(String) throws NumberFormatException if the text is not a decimal integer, so
	// these version fields must stay numeric.
	mComponentInfo.put( "Major", new Integer(sMajorVersion));
	mComponentInfo.put( "Minor", new Integer(sMinorVersion));
	mComponentInfo.put( "Update", new Integer(sUpdateVersion));
	mComponentInfo.put( "Date", sDate);
 }

 /**
 * Constructor to set the component information with the given values
 * @param inName               the name of the component
 * @param inVersion            the version of the component
 * @param inMajorVersion       the major version of the component
 * @param inMinorVersion       the minor version of the component
 * @param inUpdateVersion      the update version of the component
 * @param inDate               the date this version was released
 *
 */
 public ComponentVersion(
						String inName,
						String inVersion,
						int inMajorVersion,
						int inMinorVersion,
						int inUpdateVersion,
						String inDate){
	mComponentInfo.put( "Name", inName);
	mComponentInfo.put( "Version", inVersion);
	mComponentInfo.put( "Major", new Integer(inMajorVersion));
	mComponentInfo.put( "Minor", new Integer(inMinorVersion));
	mComponentInfo.put( "Update", new Integer(inUpdateVersion));
	mComponentInfo.put( "Date", inDate);
 }

 /**
 * Returns the component information
 * @return  a hashtable with the component information
 *
 */
 public Hashtable getComponentInfo() {
	return ( mComponentInfo );
 }
 }
