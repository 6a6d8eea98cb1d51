package COM.TIBCO.hawk.utilities.resources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Property-file bundle offering the same int-key and formatting helpers as ListResource.
 */
public class PropertyResource extends PropertyResourceBundle {

    private static ResourceResources sResources = null;
    private static boolean sHaveResources = false;

    public 
    PropertyResource(InputStream inInputStream)
	throws IOException
    {
	super(inInputStream);
	// Loads the shared bundle of failure templates on first construction only; later instances
	// reuse it.
	if ( ! sHaveResources) {
	    sHaveResources = true;
	    sResources =
		(ResourceResources) 
		ResourceResources.
		getBundle("COM.TIBCO.hawk.utilities.resources."+
			  "ResourceResources");
	}
    }

    public 
    PropertyResource(String inFilename)
	throws IOException
    {
	// The stream is passed to the other constructor and never closed here.
	this(new FileInputStream(inFilename));
    }
    
    public String
    getString(int inIntegerKey)  
	throws MissingResourceException
    {
	return(getString(Integer.toString(inIntegerKey)));
    }

    public String[]
    getStringArray(int inIntegerKey) 
	throws MissingResourceException
    {
	return(getStringArray(Integer.toString(inIntegerKey))); 
    }

    public Object
    getObject(int inIntegerKey)
	throws MissingResourceException
    {
	return(getObject(Integer.toString(inIntegerKey)));
    }

    public String 
    getFormattedString(String inStringKey, Object inArgs[])
    {
	String Result;

	try {
	    Result = getFormattedStringWithThrow(inStringKey,inArgs);
	}
	catch (Exception caughtException) {
	    // Failures come back as the message text, so this never throws.
	    Result = caughtException.getMessage();
	}
	return(Result);
    }
    
    public String
    getFormattedString(int inIntegerKey, Object inArgs[])
    {
	String Result;

	try {
	    Result = 
		getFormattedStringWithThrow(Integer.toString(inIntegerKey),
					    inArgs);
	}
	catch (Exception caughtException) {
	    Result = caughtException.getMessage();
	}
	return(Result);
    }
    
    //
    // 1) Try to get the resource and perform argument substitution
    //    this could fail, because the resource does not exist, or
    //    because one of the substitution argument is not compatible
    //    with the format string specification associated with the
    //    argument.
    // 2) If we catch an exception, we need to generate an exception
    //    at least as informative as a call to getExceptionString().
    //    The catch block will try to gets its explanation from the
    //    resource file contained in this object (which may have failed)
    //    but if an exception occurs we need to provide sufficient
    //    information to still be useful.  The three likely failures
    //    are the resource is missing (which is what we are trying to
    //    report), a format problem (since that is what just occurred &
    //    this information is useful here as well), and an argument
    //    problem (because not sufficient arguments were supplied, or
    //    the replacement variables are in error---remember this call
    //    is not necessarily called with Hawk style replacement
    //    variables).
    //
    public String
    getFormattedStringWithThrow(int inIntegerKey, Object [] inArgs)
	throws ResourceException
    {
	return(getFormattedStringWithThrow(Integer.toString(inIntegerKey),
					   inArgs));
    }
	
    public String
    getFormattedStringWithThrow(String inStringKey, Object [] inArgs)
	throws ResourceException
    {
	String Result;

	try {
	    Result = getString(inStringKey);
	    // Null args return the raw string with no MessageFormat pass.
	    if (inArgs != null) {
		MessageFormat mFormatter = new MessageFormat(Result);
		Result = mFormatter.format(inArgs);
	    }
	    return(Result);
	}
	catch(Exception primaryException) {
	    try {
		Object [] aSubs = 
		{
		    /* 0 */ inStringKey,
		    /* 1 */ getClass().getName(),
		    /* 2 */ primaryException.getClass().getName(),
		    /* 3 */ primaryException.getMessage(),
		};
		// Substitutes a placeholder when the exception carries no message.
		if (aSubs[3] == null)
		    aSubs[3] = 
			sResources.getString(ResourceResources.NONE_SPECIFIED);
		// Key 2001 is the failure template in ResourceResources, filled with aSubs {0} to {3}.
		Result = sResources.getString(ResourceErrors.RESOURCE_FAILURE);
		MessageFormat mFormatter = new MessageFormat(Result);
		Result = mFormatter.format(aSubs);
	    }
	    catch(Exception e)
	    {
		// Fallback when the shared bundle itself fails; the message is built by hand.
		Object [] aSubs = 
		{
		    /* 0 */ inStringKey,
		    /* 1 */ getClass().getName(),
		    /* 2 */ primaryException.getClass().getName(),
		    /* 3 */ primaryException.getMessage(),
		};
		if (aSubs[3] == null)
		    aSubs[3] = new String("<none specified>");
		Result = 
		    "Failure processing resource \""+aSubs[0]+"\" from "+
		    "resource file "+aSubs[1]+". "+aSubs[2]+" raised. "+
		    "Explanation: "+aSubs[3];
	    }
	    // Thrown with code 2001 whichever path built the message.
	    throw new ResourceException(ResourceErrors.RESOURCE_FAILURE,Result);
	}
    }

    public String
    getExceptionString(Throwable inException)
    {
	String theDescription = inException.getMessage();
	if (theDescription == null)
	    theDescription = new String("<none specified>");

	Object [] Subs =
	{
	    inException.getClass().getName(),
	    theDescription
	};

	// Looks up EXCEPTION_TEMPLATE (key "100") in the shared bundle, as ListResource does.
	return(sResources.getFormattedString(ResourceResources.EXCEPTION_TEMPLATE,
				  Subs));
    }

    public void
    dump()
    {
	try {
	    // Ten named placeholders show where {0} to {9} fall in each entry.
	    Object [] aArgs = 
	    {
		"<sub0>",
		"<sub1>",
		"<sub2>",
		"<sub3>",
		"<sub4>",
		"<sub5>",
		"<sub6>",
		"<sub7>",
		"<sub8>",
		"<sub9>",
	    };
	    Enumeration aKeys = getKeys();
	    while (aKeys.hasMoreElements()) {
		String aKey = (String) aKeys.nextElement();
		Object aResource = getObject(aKey);
		// Only String values are formatted; other objects print via toString.
		if (aResource instanceof String) {
		    System.out.println(aKey+" = "+getFormattedString(aKey,aArgs));
		}
		else
		    System.out.println(aKey+" = "+aResource.toString());
	    }
	}
	catch (Exception caughtException) {
	    caughtException.printStackTrace();
	}
    }

    public static void
    main(String [] args)
    {
	try {
	    if ((args == null) || (args.length < 1) ||
		(args[0].trim().length() == 0)) {
		System.err.println("The filename of the property file to "+
				   "dump must be specified.");
	    }
	    else {
                PropertyResource theResources;
                // Untrimmed argument used as the file path, though the check above trims.
                theResources = new PropertyResource(args[0]);
		theResources.dump();
	    }
	}
	catch (Exception caughtException)
	{
	    caughtException.printStackTrace();
	}

    }
}
