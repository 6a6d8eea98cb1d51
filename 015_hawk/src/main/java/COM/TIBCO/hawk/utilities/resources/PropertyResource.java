package COM.TIBCO.hawk.utilities.resources;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Support for resource bundles constructed as a PropertyResourceBundle.
 * This class provides a mechanism to get formatted strings and
 * facilitate the management of localized resources by internationalizing
 * exception and information strings.
 *
 * <br>Notes:
 * <ul>
 *   <li> Exceptions remain in English text, however most information and
 *		warning messages are appropriate for translation.
 *
 *   <li> The message catalog (resource bundle) must be prepared for translation
 *		to be used.
 * </ul>
 **/
public class PropertyResource extends PropertyResourceBundle
{
	private static ResourceResources	sResources =
											null;
	static private boolean				sHaveResources =
											false;

	/**
	 * Overload PropertyResourceBundle to construct on the given InputStream.
	 * InputStream will be of text format to be readable by the base object.
	 *
	 * @param inInputStream an InputStream that is readable by the base model.
	 * @exception IOException any and all exceptions thrown by the superclass.
	 **/
	public PropertyResource (InputStream inInputStream) throws IOException
	{
		// The superclass reads the whole stream during construction. The catalog load below runs
		// only on the first construction.
		super(inInputStream);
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
	 * Overload PropertyResourceBundle to construct on the filename given.
	 *
	 * @param inFilename the name of a file that is readable by the base object.
	 * @exception IOException any and all exceptions thrown by the superclass.
	 **/
	public PropertyResource (String inFilename) throws IOException
	{
		// A missing file raises FileNotFoundException, which is an IOException.
		this (new FileInputStream(inFilename));
	}


	/**
	 * Gets a string for the given key from this resource bundle (simple catalog)
	 * as explained in ResourceBundle.getString().
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public String getString (int inIntegerKey) throws MissingResourceException
	{
		// Integer keys are stored as their decimal text. For example, 100 looks up "100".
		return(getString(Integer.toString(inIntegerKey)));
	}


	/**
	 * Gets a string array for the given key from this resource bundle (simple
	 * catalog)
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public String[] getStringArray (int inIntegerKey) throws MissingResourceException
	{
		return(getStringArray(Integer.toString(inIntegerKey)));
	}


	/**
	 * Gets an object for the given key from this resource bundle (simple catalog).
	 *
	 * @param inIntegerKey the a unique integer key
	 * @exception MissingResourceException key was not found in the resource bundle
	 */
	public Object getObject (int inIntegerKey) throws MissingResourceException
	{
		return(getObject (Integer.toString(inIntegerKey)));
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
	 * @return the formatted string indicated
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
	 * @return the formatted string indicated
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
	 * @return a String describing the inException argument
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
		try
		{
			Result = new MessageFormat(sResources.getString(100)).format(Subs);
		}
		catch(Exception caughtException)
		{
			Result = getFormattedString(100, Subs);
		}
		return(Result);
	}


	/**
	 * Outputs a dump of this PropertyResource.
	 * It will not be in sorted order.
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
			Object[] aArgs = { "<sub0>", "<sub1>", "<sub2>", "<sub3>",
							   "<sub4>", "<sub5>", "<sub6>", "<sub7>",
							   "<sub8>", "<sub9>" };

			// getKeys follows the parent chain too, and its order is not defined.
			Enumeration aKeys = getKeys();
			while (aKeys.hasMoreElements())
			{
				String aKey = (String)aKeys.nextElement();
				Object aResource = getObject(aKey);

				// Strings get immediate substitution
				if (aResource instanceof String)
				{
					System.out.println(aKey +
									   " = " +
									   getFormattedString(aKey, aArgs));
				}
				// Everything else is printed via toString()
				else
				{
					// A non-String value is printed with toString() and gets no substitution.
					System.out.println(aKey +
									   " = " +
									   aResource.toString());
				}
			}
		}
		catch(Exception caughtException)
		{
			caughtException.printStackTrace();
		}
	}


	/**
	 * Creates a PropertyResource based on the given filename and prints it to
	 * the default stdout.
	 *
	 * @param args argument list passed directly from the command line. If there is
	 *   1 argument (args[0]) and it is a filename, then that resource is used
	 *   for the dump. Otherwise, an error message is printed.
	 **/
	public static void main (String[] args)
	{
		// Wrap all statements with a try-catch block so that this can be run in a
		// command line mode.
		try
		{
			// A blank or whitespace-only name is treated like a missing one.
			if ((args == null) || (args.length < 1) || (args[0].trim().length() == 0))
			{
				System.err.println("The filename of the property file to dump must be specified.");
			}
			else
			{
				PropertyResource theResources =
					new PropertyResource(args[0]);
				theResources.dump();
			}
		}
		catch(Exception caughtException)
		{
			caughtException.printStackTrace();
		}
	}

} //end of PropertyResource.java
