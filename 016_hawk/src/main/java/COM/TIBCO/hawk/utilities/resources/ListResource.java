package COM.TIBCO.hawk.utilities.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Base for list bundles that also accept int keys; an int key n is looked up as the string
 * Integer.toString(n), so 2001 and "2001" name the same entry.
 */
public abstract class ListResource extends ListResourceBundle {

    private static ResourceResources sResources = null;
    private static boolean sHaveResources = false;

    public ListResource()
    {
	// The flag is set before getBundle, so the shared bundle is loaded at most once;
	// ResourceResources itself extends this class, so its own construction sees the flag already
	// set and does not recurse.
	if ( ! sHaveResources) {
	    sHaveResources = true;
	    sResources =
		(ResourceResources) 
		ResourceResources.
		getBundle("COM.TIBCO.hawk.utilities.resources."+
			  "ResourceResources");
	}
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
	    // On any failure the caller gets the explanation text instead of the resource, so this
	    // never throws.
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
	    // With null args the raw string is returned unformatted, so quotes and braces in it stay
	    // untouched.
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
		// getMessage may be null; the placeholder keeps {3} from printing as "null".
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
		// Reached when the shared bundle is missing or its template fails; the message is built by
		// hand so it is still informative.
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

	// Formats through the shared bundle, not this one, so subclasses need no EXCEPTION_TEMPLATE
	// entry.
	return(sResources.getFormattedString(ResourceResources.EXCEPTION_TEMPLATE,
					     Subs));
    }

    public void
    dump()
    {
	try {
	    // Ten named placeholders show where {0} to {9} fall in each entry; entries using higher
	    // indices keep those unreplaced.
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
	    Object [][] aContents = getContents();
	    for (int i=0; i < aContents.length; i++) {
		// Cast assumes every key in getContents is a String.
		System.out.println(i+") "+aContents[i][0]+" = "+
				   getFormattedString((String)aContents[i][0],
						      aArgs));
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
		System.err.println("A fully specified class name must be "+
				   "specified for ListResource to dump.");
	    }
	    else {
                ListResource theResources;
                // The named bundle must extend ListResource or the cast fails and the stack trace
                // is printed.
                theResources = (ListResource) ResourceBundle.getBundle(args[0].trim());
		theResources.dump();
	    }
	}
	catch (Exception caughtException)
	{
	    caughtException.printStackTrace();
	}

    }

}
