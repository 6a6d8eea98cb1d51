package COM.TIBCO.hawk.utilities.resources;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Support for resource bundles constructed as a ListResourceBundle.
 * This class provides a mechanism to get formatted strings and
 * facilitate the management of localized resources by internationalizing
 * exception and information strings.
 *
 * <br> Notes:
 * <ul>
 *   <li> Exceptions remain in English text, however most information and
 *		warning messages are appropriate for translation.
 *
 *   <li> The message catalog (resource bundle) must be prepared for translation
 *		to be used.
 * </ul>
 **/
public abstract class ListResource extends ListResourceBundle
{
	/**
	 * One catalog is shared by every instance. The first constructor loads it, and the
	 * error-reporting paths read it.
	 */
	private static ResourceResources sResources =
		null;
	static private boolean sHaveResources =
		false;

	/**
	 * Default constructor performs a check for a ResourceResources instance.
	 *
	 **/
	public ListResource()
	{
		if (!sHaveResources)
		{
			// The flag is set before loading, so a failed getBundle is never retried and
			// sResources stays null.
			sHaveResources = true;
			sResources =
				(ResourceResources)ResourceResources.getBundle("COM.TIBCO.hawk.utilities." +
					"resources.ResourceResources");
		}
	}


	/**
	 * Gets a string for the given key from this resource bundle (simple
	 * catalog).
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public String getString (int inIntegerKey) throws MissingResourceException
	{
		// Integer keys are stored as their decimal text. For example, 2001 looks up "2001".
		return getString(Integer.toString(inIntegerKey));
	}

	/**
	 * Gets a string array for the given key from this resource bundle (simple
	 * catalog).
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public String[] getStringArray (int inIntegerKey) throws MissingResourceException
	{
		return getStringArray(Integer.toString(inIntegerKey));
	}


	/**
	 * Gets an object for the given key from this resource bundle (simple catalog).
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public Object getObject (int inIntegerKey) throws MissingResourceException
	{
		return getObject (Integer.toString(inIntegerKey));
	}


	/**
	 * Returns a formatted string from this resource bundle with substitutions
	 * from the user-supplied argument array.   On failure, the message
	 * describing the failure is returned instead.
	 *
	 * @param inStringKey the String that exactly matches key for the Hashtable
	 * @param inArgs Object[] of data to format for the string
	 */
	public String getFormattedString(String inStringKey, Object[] inArgs)
	{
		String Result = null;

		try
		{
			Result = getFormattedStringWithThrow(inStringKey, inArgs);
		}
		catch(Exception caughtException)
		{
			// The ResourceException's message is returned as if it were the resource text, so
			// callers cannot tell a failure from a real value.
			Result = caughtException.getMessage();
		}

		return(Result);
	}


	/**
	 * Returns a formatted string from this resource bundle with substitutions
	 * from the user-supplied argument array.   On failure, the message
	 * describing the failure is returned instead.
	 *
	 * @param inIntegerKey the integer that exactly matches key for the Hashtable
	 * @param inArgs Object[] of data to format for the string
	 */
	public String getFormattedString(int inIntegerKey, Object[] inArgs)
	{
		String Result = null;

		try
		{
			Result = getFormattedStringWithThrow(Integer.toString(inIntegerKey), inArgs);
		}
		catch(Exception caughtException)
		{
			Result = caughtException.getMessage();
		}

		return(Result);
	}


	/**
	 * Returns a formatted string from this resource bundle with substitutions
	 * from the user-supplied argument array.
	 *
	 * @param inIntegerKey the integer that exactly matches key for the Hashtable
	 * @param inArgs Object[] of data to format for the string
	 * @exception ResourceException for all exceptions
	 */
	public String getFormattedStringWithThrow(int inIntegerKey, Object[] inArgs)
		throws ResourceException
	{
		return(getFormattedStringWithThrow(Integer.toString(inIntegerKey), inArgs));
	}


	/**
	 * Returns a formatted string from this resource bundle with substitutions
	 * from the user-supplied argument array.
	 *
	 * @param inStringKey the String that exactly matches key for the Hashtable
	 * @param inArgs Object[] of data to format for the string
	 * @exception ResourceException for all exceptions
	 */
	public String getFormattedStringWithThrow(String inStringKey,
											  Object[] inArgs)
		throws ResourceException
	{
		String Result = null;

		try
		{
			Result = getString(inStringKey);

			// Without arguments the raw text is returned, and its MessageFormat quoting and braces
			// are left as written.
			if (inArgs != null)
			{
				MessageFormat mFormatter =
					new MessageFormat(Result);
				Result = mFormatter.format(inArgs);
			}
		}
		catch(Exception primaryException)
		{
			// Couldn't do it.  Try gracefully to let someone know.
			try
			{
				// These fill {0} to {3} of catalog message 2001: the key, the bundle class, the
				// exception class and its message.
				Object[] aSubs = { inStringKey,
									getClass().getName(),
									primaryException.getClass().getName(),
									primaryException.getMessage() };

				// For getMessage() == null and platform problems
				if (aSubs[3] == null)
				{
					// If the shared catalog never loaded, sResources is null here. The resulting
					// exception drops into the plain English fallback below.
					aSubs[3] = sResources.getString(101);
				}

				// Now, put these into the message format and return back the message.
				Result =
					sResources.getString(2001);
				MessageFormat mFormatter = new MessageFormat(Result);
				Result = mFormatter.format(aSubs);
			}
			// That failed, put out a vanilla message.
			catch(Exception secondaryException)
			{
				// This fallback uses no catalog, so it still works when the catalog itself is
				// missing or broken.
				Object[] aSubs = { inStringKey,
									getClass().getName(),
									primaryException.getClass().getName(),
									primaryException.getMessage() };

				// For getMessage() == null and platform problems
				if (aSubs[3] == null)
				{
					aSubs[3] =
						new String("<none specified>");
				}

				// With quotes so that if there is no name (== "") you could see it.
				Result = new StringBuilder().append("Failure processing resource \"")
											.append(aSubs[0])
											.append("\" from resource file ")
											.append(aSubs[1])
											.append(". ")
											.append(aSubs[2])
											.append(" raised. ")
											.append("Explanation: ")
											.append(aSubs[3]).toString();
			}

			// Throw an exception
			throw ( new ResourceException(2001, Result) );
		}

		return(Result);
	}


	/**
	 * Gets a String associated with the Throwable exception of any kind
	 *
	 * @param inException an exception of any kind that was thrown.
	 * @return a formatted String of the exception
	 */
	public String getExceptionString(Throwable inException)
	{
		String Result = null;
		// A null inException throws here.
		String theDescription = inException.getMessage();
		if (theDescription == null)
		{
			theDescription = new String("<none specified>");
		}

		// Create the substitution array for the {0}, {1} substitution variables.
		Object[] Subs =
		{
			inException.getClass().getName(), theDescription
		};

		// Get a String from this exception.
		return (sResources.getFormattedString(100, Subs));
	}


	/**
	 * Dumps(System.out.println()) formatted and unformatted contents of
	 * resource (may be very long).
	 *
	 **/
	public void dump()
	{
		//
		// Wrap all statements with a try-catch block so that this can be run in a
		// command line mode.
		//

		try
		{
			// Ten placeholders fill {0} to {9}, so the dump shows where each substitution lands.
			// MessageFormat leaves higher indices such as {10} as written.
			Object[] aArgs = { "<sub0>", "<sub1>", "<sub2>", "<sub3>",
							   "<sub4>", "<sub5>", "<sub6>", "<sub7>",
							   "<sub8>", "<sub9>" };

			Object[][] aContents = getContents();
			for (int i=0; i < aContents.length; i++)
			{
				// Print out each contents key, ID, and the substituted value
				System.out.println(i +
								   ") " +
								   aContents[i][0] +
								   " = " +
								   getFormattedString((String)aContents[i][0], aArgs));
			}
		}
		catch(Exception caughtException)
		{
			caughtException.printStackTrace();
		}
	}


	/**
	 * Exercize the ListResource's dump() method.
	 *
	 * @param args argument list passed directly from the command line. If there is
	 *   1 argument (args[0]) and it is a class name, then that resource is used
	 *   for the dump. Otherwise, an error message is printed.
	 **/
	public static void main(String[] args)
	{
		// Wrap all statements with a try-catch block so that this can be run in a
		// command line mode.
		try
		{
			// A blank or whitespace-only name is treated like a missing one.
			if ((args == null) || (args.length < 1) || (args[0].trim().length() == 0))
			{
				System.err.println("A fully specified class name must be specified for ListResource to dump.");
			}
			else
			{
				ListResource theResources =
					(ListResource)ResourceBundle.getBundle(args[0].trim());
				theResources.dump();
			}
		}
		catch(Exception caughtException)
		{
			caughtException.printStackTrace();
		}
	}
}
