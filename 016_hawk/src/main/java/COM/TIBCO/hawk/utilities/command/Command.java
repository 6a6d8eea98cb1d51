/*
 * Parses command-line arguments against a list of Parameter definitions, stores the values found,
 * and prints wrapped help and usage text on request. The constructor loads the syntax strings from
 * a CommandResources bundle and adds the caller's parameters before the built-in file and help
 * parameters. parse runs parseArgs, then setDefaults, then haveRequired, and only when all three
 * succeed stores the result map that get and dump read. parseArgs first expands ${name} system
 * properties, then matches each dash token to a parameter and collects its arguments. The file
 * parameter feeds each named file's tokens back through parseArgs into the same map, and the help
 * parameter prints help and ends parsing with a HELP_REQUESTED error.
 */
package COM.TIBCO.hawk.utilities.command;

import COM.TIBCO.hawk.utilities.trace.Trace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Command {

	// formatting
	private static final int fMargin = 0;

	/**
	 * Spaces added to continuation lines by format and to each nested level of help output.
	 */
	private static final int fIndent = 4;

	/**
	 * Total line width passed to format for help, usage and console error output.
	 */
	private static final int fWidth = 78;

	/**
	 * Gets the name
	 * 
	 * @return the command name
	 */
	public String getName() {

		return mCommandName;
	}

	/**
	 * Gets the help string
	 * 
	 * @return the command help string
	 */
	public String getHelp() {

		return mCommandHelp;
	}

	/**
	 * Sets the command name
	 * 
	 * @param inCommandName the command name
	 */
	public void setName(String inCommandName) {

		// A null name is ignored, so the "<NAME UNSPECIFIED>" default or an earlier name stays in
		// place.
		if (inCommandName != null)
			mCommandName = inCommandName;
	}

	/**
	 * Sets the help string
	 * 
	 * @param inCommandHelp the help string
	 */
	public void setHelp(String inCommandHelp) {

		// A null help string is ignored, keeping the current text.
		if (inCommandHelp != null)
			mCommandHelp = inCommandHelp;
	}

	// property syntax is fixed rather than read from
	// the resource bundle like the strings below

	private static String fSYNTAX_PROPERTY_LEFT = new String("${");

	/**
	 * substituteProperties pairs each "${" with the first "}" found after it.
	 */
	private static String fSYNTAX_PROPERTY_RIGHT = new String("}");

	// syntax using in help and other output

	private static String fSTRING_SYNTAX = null;

	/**
	 * Like the other syntax strings here, this is static and null until a Command is constructed;
	 * each constructor call reloads all of them from its bundle, and every instance reads the same
	 * values.
	 */
	private static String fSTRING_WHERE = null;

	private static String fSTRING_COMMAND_SYNTAX = null;

	/**
	 * Separator placed between a parameter's aliases by getIdString in messages and help.
	 */
	private static String fSYNTAX_OR = null;

	private static String fSYNTAX_TAG_LEFT = null;

	private static String fSYNTAX_TAG_RIGHT = null;

	private static String fSYNTAX_GROUP_LEFT = null;

	private static String fSYNTAX_GROUP_RIGHT = null;

	private static String fSYNTAX_OPTIONAL_LEFT = null;

	private static String fSYNTAX_OPTIONAL_RIGHT = null;

	private static String fSYNTAX_REQUIRED_LEFT = null;

	private static String fSYNTAX_REQUIRED_RIGHT = null;

	/**
	 * Appended after a repeatable argument group by syntax().
	 */
	private static String fSYNTAX_REPEAT = null;

	// built-in parameters

	/** the file parameter */
	private static final String fFILE_ALIAS = "-file";

	/** the help parameter */
	private static final String[] fHELP_ALIASES = { "-help", "-h", "-?" };

	/**
	 * Built-in help parameter; processHelp recognizes it through equals and prints help for the
	 * parameter names given after it.
	 */
	private Parameter mHelpParm = null;

	/**
	 * Built-in file parameter; each filename given after it is read, tokenized and parsed as
	 * further arguments.
	 */
	private Parameter mFileParm = null;

	// command member data

	private Vector mParameters = null;

	/**
	 * When null, errors go to standard error together with usage text; otherwise they are logged
	 * at ERROR level.
	 */
	private Trace mTrace = null;

	/**
	 * Maps each parameter key to an Object[] of repeats, each repeat being an Object[] of argument
	 * values or null. It stays null until a parse succeeds and is replaced only on success.
	 */
	private Hashtable mProperties = null;

	private CommandResources mResources = null;

	private String mCommandName = "<NAME UNSPECIFIED>";

	private String mCommandHelp = "<HELP UNSPECIFIED>";

	/**
	 * Constructs a new command
	 * 
	 * @param inCommandName the command name
	 * @param inCommandHelp the command help
	 * @param inParameters the parameters
	 * @param inTrace the trace logger
	 * @exception CommandException
	 */
	public Command (String inCommandName, String inCommandHelp,
			Parameter[] inParameters, Trace inTrace) 
					throws CommandException {

		// the base command name and help strings

		setName(inCommandName);

		setHelp(inCommandHelp);

		// the trace

		mTrace = inTrace;

		// load resources

		mResources = (CommandResources)CommandResources.getBundle(
		                 "COM.TIBCO.hawk.utilities.command.CommandResources");
                                        
		// load all syntax strings

		fSTRING_SYNTAX = mResources.getString(CommandResources.STRING_SYNTAX);
		fSTRING_WHERE = mResources.getString(CommandResources.STRING_WHERE);
		fSTRING_COMMAND_SYNTAX = mResources.getString(CommandResources.STRING_COMMAND_SYNTAX);
		fSYNTAX_OR = mResources.getString(CommandResources.SYNTAX_OR);
		fSYNTAX_TAG_LEFT = mResources.getString(CommandResources.SYNTAX_TAG_LEFT);
		fSYNTAX_TAG_RIGHT = mResources.getString(CommandResources.SYNTAX_TAG_RIGHT);
		fSYNTAX_GROUP_LEFT = mResources.getString(CommandResources.SYNTAX_GROUP_LEFT);
		fSYNTAX_GROUP_RIGHT = mResources.getString(CommandResources.SYNTAX_GROUP_RIGHT);
		fSYNTAX_OPTIONAL_LEFT = mResources.getString(CommandResources.SYNTAX_OPTIONAL_LEFT);
		fSYNTAX_OPTIONAL_RIGHT = mResources.getString(CommandResources.SYNTAX_OPTIONAL_RIGHT);
		fSYNTAX_REQUIRED_LEFT = mResources.getString(CommandResources.SYNTAX_REQUIRED_LEFT);
		fSYNTAX_REQUIRED_RIGHT = mResources.getString(CommandResources.SYNTAX_REQUIRED_RIGHT);
		fSYNTAX_REPEAT = mResources.getString(CommandResources.SYNTAX_REPEAT);

		// default parameters

		mFileParm = new Parameter(mResources, fFILE_ALIAS, false,
		                          CommandResources.FILE_HELP, Parameter.ONE_OR_MORE,
		                          new StringArgument(mResources,
		                                             "filename", null, CommandResources.FILE_FILENAME_HELP));

		// Three aliases, so "-help", "-h" and "-?" each find this one parameter.
		mHelpParm = new Parameter(mResources, fHELP_ALIASES, false,
		                          CommandResources.HELP_HELP, Parameter.ZERO_OR_MORE,
		                          new StringArgument(mResources,
		                                             "parameter", null, CommandResources.HELP_PARAMETER_HELP));

		// own parameters first, then the built-in parameters
		// so they get listed by -help as well

		mParameters = new Vector(10, 4);

		// Caller parameters go in before the built-ins, so help lists them first, and a caller
		// parameter that Parameter.equals matches against a built-in makes that built-in's
		// addParameter call throw DUPLICATE_PARAMETER out of this constructor.
		addParameters(inParameters);

		addParameter(mFileParm);

		addParameter(mHelpParm);
	}

	/**
	 * Adds parameters
	 * 
	 * @param inCommandEnabled a 'command enabled' interface of parameters to add
	 * @exception CommandException
	 */
	public void addParameters(CommandEnabled inCommandEnabled) 
				throws CommandException {

		// A null source adds nothing.
		if (inCommandEnabled != null)
			addParameters(inCommandEnabled.getParameters());
	}

	/**
	 * Adds parameters 
	 * 
	 * @param inParameters array of parameters to add
	 * @exception CommandException
	 */
	public void addParameters(Parameter[] inParameters) 
				throws CommandException {

		if (inParameters != null) {
			// A duplicate throws partway through; the parameters before it in the array stay
			// added.
			for (int ii = 0; ii < inParameters.length; ii++)
				addParameter(inParameters[ii]);
		}
		else {
			return;
		}
	}

	/**
	 * Adds parameter
	 * 
	 * @param inParameter the parameter to add
	 * @exception CommandException
	 */
	public void addParameter(Parameter inParameter) 
				throws CommandException {

		if (inParameter != null) {
			// The duplicate check and the add run under one lock on the vector, so two threads
			// cannot both pass the check for the same parameter; findParameter takes the same lock
			// again, which Java allows.
			synchronized (mParameters) {
				// don't add a duplicate command
				Parameter existingParameter = findParameter(inParameter);

				if (existingParameter != null) {
					// The message names both the rejected and the existing parameter by their
					// aliases joined with fSYNTAX_OR.
					Object[] subs = { inParameter.getIdString(fSYNTAX_OR),
					                  existingParameter.getIdString(fSYNTAX_OR)
					                };

					throwCommandException(CommandErrors.DUPLICATE_PARAMETER, subs);
				}
				else {
					mParameters.addElement(inParameter);
				}
			}
		}
	}

	/**
	 * Removes parameter
	 * 
	 * @param inParameter the parameter to remove
	 * @exception CommandException
	 */
	public void removeParameter(Object inParameter)
				throws CommandException {

		synchronized (mParameters) {
			// Matching uses Parameter.equals on the given object, which may be a Parameter or an
			// alias string.
			int index = getParameterIndex(inParameter);

			if (index == -1) {
				// A Parameter is shown by its joined aliases, any other object by toString.
				Object[] subs = new Object[1];

				if (inParameter instanceof Parameter)
					subs[0] = ((Parameter) inParameter).getIdString(fSYNTAX_OR);
				else
					subs[0] = inParameter.toString();

				throwCommandException(CommandErrors.CANNOT_DELETE, subs);
			}
			else {
				mParameters.removeElementAt(index);
			}
		}
	}

	/**
	 * Parses the command from inArgs
	 * 
	 * @param inArgs the strings to parse
	 * @param inExit if true then exit, otherwise throw exception
	 * @exception CommandException
	 */
	public void parse(String[] inArgs, boolean inExit)
				throws CommandException {

		try {
			// A fresh map for each parse, so a failing parse never touches the previous
			// mProperties.
			Hashtable theProperties = new Hashtable(4, 4.0F);

			parseArgs(inArgs, theProperties);

			// Defaults go in before the required check, so a required parameter whose arguments
			// all have defaults passes even when not entered.
			setDefaults(theProperties);

			haveRequired(theProperties);

			mProperties = theProperties;
		}
		catch (CommandException caughtException) {
			// With inExit set the process exits with status 1 and never reaches the rethrow below.
			if (inExit) {
				// after help the user is already notified
				// otherwise, error() will notify the user

				if (caughtException.getCode() != CommandErrors.HELP_REQUESTED) {
					Object[] subs = { caughtException.getMessage() };

					// With no trace, error(null, ...) prints the message and then the overall
					// usage.
					error(null, mResources.getFormattedString(
					          CommandErrors.PARSE_FAILED,
					          subs));
				}

				System.exit(1);
			}

			// throw a resolved exception message

			Object[] subs = { caughtException.getMessage() };

			// The original error code is kept, so callers can still test getCode() for
			// HELP_REQUESTED; only the message is wrapped in the PARSE_FAILED template.
			throw new CommandException(caughtException.getCode(),
			                           mResources.getFormattedString(CommandErrors.PARSE_FAILED, subs));
		}
	}

	/**
	 * Gets the value set for a parameter
	 * 
	 * @param inParameter the parameter for which to get value
	 * @return the parameter's value
	 * @exception CommandException
	 */
	public Object get(Object inParameter)
				throws CommandException {
		// The shape of the result depends on the repeat and argument counts. For example, a
		// one-argument ONE_OR_MORE parameter entered as "-x a -x b" is stored as [[a],[b]] and
		// returned as [a,b], and a parameter with a repeat count of 1 and one argument returns the
		// bare value.
		Object theResult = null;

		Parameter theParameter = findParameter(inParameter);

		// An unknown parameter throws NO_SUCH_PARAMETER. A known parameter that was never entered
		// or defaulted, or any lookup before a successful parse, returns null.
		if (theParameter == null) {
			Object[] subs = new Object[1];

			if (inParameter instanceof Parameter)
				subs[0] = ((Parameter) inParameter).getIdString(fSYNTAX_OR);
			else
				subs[0] = inParameter.toString();

			throwCommandException(CommandErrors.NO_SUCH_PARAMETER, subs);
		}
		else if (mProperties != null) {
			// One entry per occurrence; a parameter entered with no arguments is stored as a
			// single null entry.
			Object[] theValues = (Object[]) mProperties.get(theParameter.getKey());

			if (theValues != null) {
				int repeatCount = theParameter.getRepeatCount();

				if ( (repeatCount == Parameter.ZERO_OR_MORE) ||
				        (repeatCount == Parameter.ONE_OR_MORE) ||
				        (repeatCount > 1)) {
					// unlimited, occurs or multiple repeats with multiple args
					// means return array of arrays, with one arg means return
					// array of values

					if (theParameter.getArgCount() > 1) {
						// With several arguments per repeat, the stored array of per-repeat arrays
						// is returned as is.
						theResult = theValues;
					}
					else {
						Object[] newValues = new Object[theValues.length];

						for (int ii = 0; ii < theValues.length; ii++) {
							// An entry stored for a parameter given with no arguments holds null
							// and is returned as null.
							newValues[ii] = (theValues[ii] == null) ? null :
							                (((Object[])theValues[ii])[0]);
						}
						theResult = newValues;
					}
				}
				else if (repeatCount == 1) {
					// one occurence with multiple args means return array

					if (theParameter.getArgCount() > 1) {
						// The single repeat's values are copied into a new array rather than
						// returned directly.
						Object[] newValues = new Object[((Object[])theValues[0]).length];

						for (int ii = 0; ii < ((Object[])theValues[0]).length; ii++)
							newValues[ii] = ((Object[])theValues[0])[ii];
						theResult = newValues;
					}
					else {
						// One occurrence with one argument yields just that value.
						theResult = (((Object[])theValues[0])[0]);
					}
				}
				else {
					// no occurance means return array of arrays

					theResult = theValues;
				}
			}
		}
		// Still null when the parameter has no stored values.
		return theResult;
	}

	// private

	private void parseArgs(String[] inArgs, Hashtable inProperties)
				throws CommandException {
		// Collects one Object[] per repeat of the current parameter and is cleared before each
		// parameter.
		Vector theRepeats = new Vector(1, 1);
		int iInput = 0;
		int iRepeat = 0;
		int iArg = 0;

		// The elements of inArgs are replaced in place, so the caller's array holds the expanded
		// strings afterwards.
		substituteProperties(inArgs);

		// Each token must either start a parameter or be consumed below as one of its arguments;
		// anything else reaches PARAMETER_INVALID.
		for (iInput = 0; iInput < inArgs.length; iInput++) {
			// expect a parm

			if (isParameter(inArgs[iInput])) {
				Parameter theParm = findParameter(inArgs[iInput]);

				if (theParm == null) {
					Object[] subs = { inArgs[iInput] };

					throwCommandException(CommandErrors.PARAMETER_UNKNOWN,
					                      subs);
				}

				// save the entered parm we are processing

				String enteredParm = inArgs[iInput];

				// Unlimited repeat counts become a loop bound of 9999; the loop actually ends
				// through the break statements once no arguments remain.
				int repeatCount = theParm.getRepeatCount();

				if ( (theParm.getRepeatCount() == Parameter.ZERO_OR_MORE) ||
				        (theParm.getRepeatCount() == Parameter.ONE_OR_MORE)) {
					repeatCount = 9999;
				}

				theRepeats.removeAllElements();

				repeatLoop:
				for (iRepeat = 0; iRepeat < repeatCount; iRepeat++) {
					Object[] theValues = (Object[]) null;

					for (iArg = 0; iArg < theParm.getArgCount(); iArg++) {
						// for unlimited ending at the first parm is okay

						if ( (iInput + 1) >= inArgs.length ||
						        isParameter(inArgs[iInput + 1])) {
							// we are on the first arg, unlimited is okay

							if ( (theParm.getRepeatCount() == Parameter.ZERO_OR_MORE) &&
							        (iArg == 0)) break repeatLoop;

							// we are on the first arg, occurs is okay

							if ( (theParm.getRepeatCount() == Parameter.ONE_OR_MORE) &&
							        (iRepeat > 0) && (iArg == 0)) break repeatLoop;

							// it is not okay

							int requiredArgs = theParm.getRepeatCount();

							if ( (requiredArgs != Parameter.ZERO_OR_MORE) &&
							        (requiredArgs != Parameter.ONE_OR_MORE))
								requiredArgs *= theParm.getArgCount();
							int actualArgs = (iRepeat * theParm.getArgCount()) +
							                 iArg;

							Object[] subs = { enteredParm,
							                  new Integer(requiredArgs),
							                  new Integer(actualArgs)
							                };

							throwCommandException(CommandErrors.INSUFFICIENT_ARGS,
							                      subs);
						}

						// Consumes the argument token, so the outer loop continues after it.
						iInput += 1;

						Argument theArg = theParm.getArgs()[iArg];

						// Each token is validated before assign converts it; a failure reports the
						// argument title, the parameter as entered, the expected type name and the
						// token.
						if (theArg.validate(inArgs[iInput]) == false) {
							Object[] subs = { new String(fSYNTAX_TAG_LEFT +
							                             theArg.getTitle() +
							                             fSYNTAX_TAG_RIGHT),
							                  enteredParm, theArg.getTypeName(),
							                  inArgs[iInput]
							                };

							throwCommandException(CommandErrors.WRONG_DATATYPE,
							                      subs);
						}

						// Allocated only when an argument is read, so a repeat of a zero-argument
						// parameter adds null.
						if (theValues == null) {
							theValues = new Object[theParm.getArgCount()];
						}

						theValues[iArg] = theArg.assign(inArgs[iInput]);
					}

					theRepeats.addElement(theValues);
				}

				// process builtin parms

				if (processHelp(theParm, theRepeats))
					throwCommandException(CommandErrors.HELP_REQUESTED, null);

				// process other builtin parms

				processFile(theParm, theRepeats, inProperties);

				Object[] newResults;

				// No repeats, such as a ZERO_OR_MORE parameter given without arguments, still
				// stores a one-element null array, so the key counts as present for haveRequired.
				if (theRepeats.size() == 0) {
					newResults = new Object[1];
					newResults[0] = null;
				}
				else {
					newResults = new Object[theRepeats.size()];
					theRepeats.copyInto(newResults);
				}

				Object[] oldResults = (Object[]) inProperties.get(theParm.getKey());

				// A second occurrence of an unlimited parameter appends its repeats to the earlier
				// ones; for any other parameter it throws DUPLICATE_ENTRY.
				if (oldResults == null) {

					inProperties.put(theParm.getKey(), newResults);

				}
				else if ( (theParm.getRepeatCount() == Parameter.ZERO_OR_MORE) ||
				          (theParm.getRepeatCount() == Parameter.ONE_OR_MORE)) {
					Object[] totalResults = new Object[oldResults.length +
					                                   newResults.length];

					for (int ii = 0; ii < oldResults.length; ii++)
						totalResults[ii] = oldResults[ii];
					for (int ii = 0; ii < newResults.length; ii++)
						totalResults[ii + oldResults.length] = newResults[ii];
					inProperties.put(theParm.getKey(), totalResults);

				}
				else {
					Object[] subs = { enteredParm };

					throwCommandException(CommandErrors.DUPLICATE_ENTRY, subs);
				}
			}
			else {
				Object[] subs = { inArgs[iInput] };

				// Reached by a token that does not start a parameter, for example a stray value or
				// a negative number with no parameter before it.
				throwCommandException(CommandErrors.PARAMETER_INVALID, subs);
			}
		}
	}

	private void substituteProperties(String[] inStrings)
				throws CommandException {

		// Each element is replaced by its expanded form.
		for (int ii = 0; ii < inStrings.length; ii++)
			inStrings[ii] = substituteProperties(inStrings[ii]);
	}

	private String substituteProperties(String inString)
				throws CommandException {
		// Example: with property x set to "1", "a${x}b" finds "${" at 1 and "}" at 4, looks up the
		// name at 3 to 4, and becomes "a" + "1" + "b" = "a1b". The next search starts at index 1.
		String result = inString;

		int start1 = 0;
		int end1 = 0;

		int start2 = 0;

		start1 = result.indexOf(fSYNTAX_PROPERTY_LEFT, start1);

		while (start1 != -1) {
			// mark end of property (i.e. '}')

			end1 = result.indexOf(fSYNTAX_PROPERTY_RIGHT, start1);

			// A "${" with no "}" after it throws NO_MATCHING_PROP_BRACE.
			if (end1 == -1) {
				Object[] subs = { fSYNTAX_PROPERTY_RIGHT, result };

				throwCommandException(CommandErrors.NO_MATCHING_PROP_BRACE, subs);
			}

			// check for nested '${' after first '${'

			start2 = result.indexOf(fSYNTAX_PROPERTY_LEFT,
			                        start1 + fSYNTAX_PROPERTY_LEFT.length());

			// recurse

			if ( (start2 != -1) && (start2 < end1)) {
				result = result.substring(0, start2) +
				         substituteProperties(result.substring(start2));

				// Repeats the loop with the same start on the rewritten string, which now has the
				// inner reference expanded.
				continue;
			}

			// get the property name

			start1 += fSYNTAX_PROPERTY_LEFT.length();

			// An undefined name throws PROP_NOT_FOUND below; an empty name, as in "${}", makes
			// System.getProperty throw IllegalArgumentException.
			String property = System.getProperty(result.substring(start1,
			                                     end1));

			if (property == null) {
				Object[] subs = { result.substring(start1, end1) };

				throwCommandException(CommandErrors.PROP_NOT_FOUND,
				                      subs);
			}

			// result is property including predecessor

			result = (start1 - fSYNTAX_PROPERTY_LEFT.length() > 0 ?
			          result.substring(0, start1 -
			                           fSYNTAX_PROPERTY_LEFT.length()) : "") +
			         property + (end1 + 1 < result.length() ?
			                     result.substring(end1 + 1) : "");

			// next property

			start1 = result.indexOf(fSYNTAX_PROPERTY_LEFT,
			                        start1 - fSYNTAX_PROPERTY_LEFT.length());
		}

		return result;
	}

	/**
	 * "-x" counts as a parameter, while "-" alone, "-5", "-1.5e3" and "-Infinity" parse as numbers
	 * and do not, which lets negative numbers be passed as argument values.
	 */
	private boolean isParameter(String inToken) {
		boolean bResult = false;

		// expect - followed by something that is not a number

		if (inToken.startsWith("-") && (inToken.length() > 1)) {
			try {
				Double.valueOf(inToken);
			}
			catch (NumberFormatException caughtException) {
				bResult = true;
			}
		}
		return bResult;
	}

	/**
	 * Returns null for a null or unmatched argument.
	 */
	private Parameter findParameter(Object inParameter) {
		synchronized (mParameters) {
			int index = getParameterIndex(inParameter);

			if (index != -1)
				return (Parameter) mParameters.elementAt(index);
			else
				return null;
		}
	}

	/**
	 * Linear scan under the list lock; the first parameter whose equals accepts the object wins.
	 */
	private int getParameterIndex(Object inParameter) {

		if (inParameter != null) {
			synchronized (mParameters) {
				for (int ii = 0; ii < mParameters.size(); ii++) {
					if ( ((Parameter) mParameters.elementAt(ii)).equals(inParameter)) {
						// found it by string, parameter, or parameter alias
						return ii;
					}
				}
				return -1;
			}
		}
		else
			return -1;
	}

	private void haveRequired(Hashtable inProperties)
				throws CommandException {

		// The first required parameter with no entry after defaults throws PARAMETER_MISSING
		// naming its key; later ones are not reported.
		Enumeration theParameters = mParameters.elements();

		while (theParameters.hasMoreElements()) {
			Parameter theParameter = (Parameter)theParameters.nextElement();

			if (theParameter.isRequired()) {
				if (inProperties.get(theParameter.getKey()) == null) {
					Object[] subs = { theParameter.getKey() };

					throwCommandException(CommandErrors.PARAMETER_MISSING,
					                      subs);
				}
			}
		}
	}

	/**
	 * Only required parameters that have no entry yet get defaults; optional parameters are never
	 * defaulted here.
	 */
	private void setDefaults(Hashtable inProperties)
				throws CommandException {

		Vector theRepeats = new Vector(1, 1);

		int iRepeat = 0;
		int iArg = 0;

		Enumeration theParameters = mParameters.elements();

		paramLoop:
		while (theParameters.hasMoreElements()) {
			Parameter theParameter = (Parameter)theParameters.nextElement();

			if (theParameter.isRequired() &&
			        (inProperties.get(theParameter.getKey()) == null)) {
				// if no args then nothing to default

				int aArgCount = theParameter.getArgCount();

				// A parameter without arguments has no values to default, so it stays missing and
				// haveRequired reports it.
				if (aArgCount == 0) continue;

				// if unlimited then nothing to default

				int repeatCount = theParameter.getRepeatCount();

				if (repeatCount == Parameter.ZERO_OR_MORE) continue;

				// if occurs then repeat just once

				if (repeatCount == Parameter.ONE_OR_MORE)
					repeatCount = 1;

				// for each repeat ...

				Argument[] theArgs = theParameter.getArgs();

				theRepeats.removeAllElements();

				// Example: a repeat count of 2 with one argument whose default is "x" stores
				// [[x],[x]].
				for (iRepeat = 0; iRepeat < repeatCount; iRepeat++) {
					Object[] theValues = (Object[]) null;

					// for each arg ...

					for (iArg = 0; iArg < theParameter.getArgCount();
					        iArg++) {
						Argument theArg = theArgs[iArg];

						// One argument without a default skips the whole parameter, storing
						// nothing, so haveRequired then reports it as missing.
						if (theArg.getDefault() == null) {
							continue paramLoop;
						}
						else {
							// An invalid default throws BAD_DEFAULT rather than being stored.
							if (theArg.validate(theArg.getDefault()) ==
							        false) {
								Object[] subs = {
								    new String(fSYNTAX_TAG_LEFT +
								               theArg.getTitle() +
								               fSYNTAX_TAG_RIGHT),
								    theParameter.getKey(),
								    theArg.getTypeName(), theArg.getDefault()
								};

								throwCommandException(CommandErrors.BAD_DEFAULT,
								                      subs);
							}
						}

						if (theValues == null) {
							theValues = new Object[theParameter.getArgCount()];
						}

						theValues[iArg] = theArg.assign(theArg.getDefault());
					}

					theRepeats.addElement(theValues);
				}

				// A repeat count of 0 runs no repeats, and then nothing is stored.
				if (theRepeats.size() > 0) {
					Object[] theResults = new Object[theRepeats.size()];

					theRepeats.copyInto(theResults);

					inProperties.put(theParameter.getKey(), theResults);
				}
			}
		}
	}

	private void processFile(Parameter inParameter, Vector inArguments, Hashtable inProperties)
				throws CommandException {

		// Acts only on the built-in file parameter; every other parameter returns at once.
		if (inParameter.equals(mFileParm)) {
			// for each valid repeat...

			for (int ii = 0; ii < inArguments.size(); ii++) {
				Object[] theFileParms = (Object[]) inArguments.elementAt(ii);

				// for each arg ...

				for (int jj = 0; jj < theFileParms.length; jj++) {
					// get the file name

					String theFile = (String) theFileParms[jj];

					Vector theArgs = new Vector();
					String[] theArgArray = (String[]) null;

					// read each argument file

					try {
						FileInputStream theFileInputStream = new
						    FileInputStream(theFile);
						InputStreamReader theInputStreamReader = new
						    InputStreamReader(theFileInputStream);
						StreamTokenizer theStreamTokenizer = new
						    StreamTokenizer(theInputStreamReader);

						// After resetSyntax, the settings below cover every character from 0 to
						// 255. Codes 0-32 separate tokens, '#' starts a comment to the end of the
						// line, double and single quotes enclose one token that may hold spaces,
						// and every other code is a word character. Numbers are never parsed as
						// numbers.
						theStreamTokenizer.resetSyntax();

						theStreamTokenizer.eolIsSignificant(false);
						theStreamTokenizer.whitespaceChars(0, 32);
						theStreamTokenizer.wordChars(33, 33);    // !
						theStreamTokenizer.quoteChar('"');
						theStreamTokenizer.commentChar('#');
						theStreamTokenizer.wordChars(36, 38);    // $%&
						theStreamTokenizer.quoteChar('\'');
						theStreamTokenizer.wordChars(40, 255);

						// Because every token is a word or a quoted string, sval holds its text,
						// without the quotes for quoted tokens. For example, a line "-port 80 #
						// note" yields "-port" and "80".
						while (theStreamTokenizer.nextToken() !=
						        StreamTokenizer.TT_EOF) {
							theArgs.addElement(theStreamTokenizer.sval);
						}

						// Closing the reader also closes the file stream beneath it.
						theInputStreamReader.close();
						theStreamTokenizer = null;
						theInputStreamReader = null;
						theFileInputStream = null;
					}
					catch (FileNotFoundException caughtException) {
						// A missing file throws FILE_NOT_FOUND; other read errors throw
						// FILE_IOERROR with the I/O message.
						Object[] subs = { theFile };

						throwCommandException(CommandErrors.FILE_NOT_FOUND,
						                      subs);
					}
					catch (IOException caughtException) {
						Object[] subs = { theFile, caughtException.getMessage() };

						throwCommandException(CommandErrors.FILE_IOERROR,
						                      subs);
					}

					// process the args just read

					theArgArray = new String[theArgs.size()];

					theArgs.copyInto(theArgArray);

					// The file's tokens go through parseArgs into the same map, so they get
					// property expansion too and may name further files.
					parseArgs(theArgArray, inProperties);
				}
			}
		}
	}

	// returns false when help not requested

	private boolean processHelp(Parameter inParameter, Vector inArguments)
				throws CommandException {
		// Returns true for the help parameter, with or without arguments, after printing.
		boolean bIsHelp = false;

		// for help, print help information

		if (inParameter.equals(mHelpParm)) {
			bIsHelp = true;

			// for each valid repeat...

			if (inArguments.size() != 0) {
				// All names are checked before any help is printed, so an unknown name throws
				// HELP_UNKNOWN with no partial output.
				Vector validated = new Vector();
				Parameter helpParm = null;

				for (int ii = 0; ii < inArguments.size(); ii++) {
					Object[] helpParms = (Object[]) inArguments.elementAt(ii);

					// for each parm ...

					for (int jj = 0; jj < helpParms.length; jj++) {
						// Names are given without the dash, so "-help port" looks up "-port".
						if ( (helpParm = findParameter("-" + (String) helpParms[jj])) ==
						        null) {
							Object[] subs = { helpParms[jj] };

							throwCommandException(CommandErrors.HELP_UNKNOWN,
							                      subs);
						}

						validated.addElement(helpParm);
					}
				}

				for (int ii = 0; ii < validated.size(); ii++) {
					System.err.println("\n");

					help(fMargin, fIndent, fWidth,
					     (Parameter) validated.elementAt(ii));
				}
			}
			else {
				// Without arguments the full command help is printed.
				System.err.println("\n");

				help(fMargin, fIndent, fWidth, null);
			}
		}
		return bIsHelp;
	}

	private void help(int inMargin, int inIndent, int inWidth,
	                  Parameter inParameter) {

		// print overall command syntax

		if (inParameter == null) {
			// print top-level command comment

			System.err.println(format(inMargin, fMargin, inWidth, getHelp()));

			System.err.println("\n");

			// print command usage (syntax)

			usage(inMargin, inIndent, inWidth, null);

			Enumeration theParameters = mParameters.elements();

			if (theParameters.hasMoreElements()) {
				System.err.println("\n" + format(inMargin, fMargin, inWidth,
				                                 fSTRING_WHERE));

				while (theParameters.hasMoreElements()) {
					System.err.println("\n");

					help(inMargin + fIndent, inIndent, inWidth,
					     (Parameter) theParameters.nextElement());
				}
			}
		}

		// print specific parameter syntax

		else {
			// print comment

			System.err.println(format(inMargin, fMargin, inWidth,
			                          inParameter.getIdString(fSYNTAX_OR) +
			                          ":"));

			System.err.println(format(inMargin + fIndent, fMargin, inWidth,
			                          inParameter.getHelp()));

			// print paramter usage (syntax)

			System.err.println(format(inMargin + 6,
			                          inIndent, inWidth,
			                          fSTRING_SYNTAX + " " +
			                          syntax(inParameter)));

			// for parm with args ...

			int repeatCount = inParameter.getRepeatCount();

			// A zero repeat count prints no argument section; otherwise each argument line fills
			// HELP_DEFAULT_TEMPLATE with the tagged title, the help text, a 0 or 1 flag for
			// whether a default exists, and the default.
			if (repeatCount != 0) {
				// print 'where' for args

				System.err.println(format(inMargin + 6,
				                          inIndent, inWidth,
				                          fSTRING_WHERE));

				// for each arg ...

				for (int ii = 0; ii < inParameter.getArgCount(); ii++) {
					Argument theArg = inParameter.getArgs()[ii];
					Object[] subs = { new String(fSYNTAX_TAG_LEFT +
					                             theArg.getTitle() +
					                             fSYNTAX_TAG_RIGHT),
					                  theArg.getHelp(),
					                  new Integer( (theArg.getDefault() == null) ?
					                               0 : 1),
					                  theArg.getDefault()
					                };

					System.err.println(format(inMargin + fIndent +
					                          fIndent,
					                          inIndent, inWidth, subs,
					                          CommandResources.HELP_DEFAULT_TEMPLATE));
				}
			}
		}
	}

	private void usage(int inMargin, int inIndent, int inWidth,
	                   Parameter inParameter) {
		// print top-level command syntax

		if (inParameter == null) {
			System.err.println(format(inMargin, fMargin, inWidth,
			                          fSTRING_COMMAND_SYNTAX) + "\n");

			System.err.println(format(inMargin + fIndent, fMargin, inWidth,
			                          getName()));

			Enumeration theParameters = mParameters.elements();

			while (theParameters.hasMoreElements()) {
				usage(inMargin + fIndent + fIndent, inIndent, inWidth,
				      (Parameter) theParameters.nextElement());
			}
		}

		// print specific parameter syntax

		else {
			System.err.println(format(inMargin, inIndent, inWidth,
			                          syntax(inParameter)));
		}
	}

	/**
	 * Builds a single line: the optional or required left marker, the aliases, the argument
	 * groups, and the matching right marker. For example, an optional parameter with one argument
	 * titled n and a repeat count of 1 gives OPTIONAL_LEFT, the aliases, TAG_LEFT n TAG_RIGHT, and
	 * OPTIONAL_RIGHT, separated by spaces.
	 */
	private String syntax(Parameter inParameter) {
		// write out the syntax for optional

		StringBuffer theSyntax = new StringBuffer();

		// An empty marker string adds nothing, not even the space after it.
		if ( (!inParameter.isRequired()) && fSYNTAX_OPTIONAL_LEFT.length() > 0)
			theSyntax.append(fSYNTAX_OPTIONAL_LEFT).append(" ");

		else if (inParameter.isRequired() && fSYNTAX_REQUIRED_LEFT.length() > 0)
			theSyntax.append(fSYNTAX_REQUIRED_LEFT).append(" ");

		// for the parm and its args ...

		theSyntax.append(inParameter.getIdString(fSYNTAX_OR));

		int repeatCount = inParameter.getRepeatCount();

		// Unlimited counts write the argument group once and mark it with fSYNTAX_REPEAT instead
		// of repeating it.
		if ( (repeatCount == Parameter.ZERO_OR_MORE) ||
		        (repeatCount == Parameter.ONE_OR_MORE))
			repeatCount = 1;

		if (repeatCount > 0) {
			// A fixed count repeats the group, so a count of 2 writes the arguments twice.
			for (int ii = 0; ii < repeatCount; ii++) {
				// for unlimited parm
				//    add [
				// one parm and have multiple args
				//    add {

				if ( (inParameter.getRepeatCount() ==
				        Parameter.ZERO_OR_MORE) &&
				        fSYNTAX_OPTIONAL_LEFT.length() > 0) {
					theSyntax.append(" ").append(fSYNTAX_OPTIONAL_LEFT);
				}
				else if ( (inParameter.getArgCount() > 1) &&
				          (fSYNTAX_GROUP_LEFT.length() > 0)) {
					theSyntax.append(" ").append(fSYNTAX_GROUP_LEFT);
				}

				for (int jj = 0; jj < inParameter.getArgCount();
				        jj++) {
					// add separator before every arg but the first,
					// and before a single arg that is not unlimited

					if ( (jj > 0) || ( (inParameter.getArgCount() == 1) &&
					                   (inParameter.getRepeatCount() !=
					                    Parameter.ZERO_OR_MORE)))
						theSyntax.append(" ");

					// add arg

					Argument theArg = inParameter.getArgs()[jj];

					theSyntax.append(fSYNTAX_TAG_LEFT);
					theSyntax.append(theArg.getTitle());
					theSyntax.append(fSYNTAX_TAG_RIGHT);
				}

				// for parm possible multiple args, use } end

				if (inParameter.getRepeatCount() ==
				        Parameter.ZERO_OR_MORE)
					theSyntax.append(fSYNTAX_OPTIONAL_RIGHT).append(
					    fSYNTAX_REPEAT);

				else if (inParameter.getArgCount() > 1)
					theSyntax.append(fSYNTAX_GROUP_RIGHT);

				// for occurs, add the repeat marker

				if (inParameter.getRepeatCount() == Parameter.ONE_OR_MORE)
					theSyntax.append(fSYNTAX_REPEAT);
			}
		}

		// write out the syntax for not optional

		if ( (!inParameter.isRequired()) && fSYNTAX_OPTIONAL_RIGHT.length() > 0)
			theSyntax.append(" ").append(fSYNTAX_OPTIONAL_RIGHT);

		else if (inParameter.isRequired() && fSYNTAX_REQUIRED_RIGHT.length() > 0)
			theSyntax.append(" ").append(fSYNTAX_REQUIRED_RIGHT);

		return theSyntax.toString();
	}

	// log or display a message

	private void error(Parameter inParameter, Object[] inSubs,
	                   int inResource) {
		// Formats the resource message with inSubs, then reports it like the string form below.
		error(inParameter, mResources.getFormattedString(inResource, inSubs));
	}

	private void error(Parameter inParameter, String inError) {
		// With a trace, the message is logged through TRACE_TEMPLATE with the command name.
		// Without one, it is printed to standard error followed by the overall usage, or by the
		// parameter's help when a parameter is given.
		if (mTrace != null) {
			Object[] subs = { getName(), inError };

			mTrace.log(Trace.ERROR,
			           mResources.getFormattedString(CommandResources.TRACE_TEMPLATE,
			                                         subs));
		}
		else {
			// console output

			System.err.println("\n" + format(fMargin, fMargin, fWidth,
			                                 inError) + "\n");

			if (inParameter == null)
				usage(fMargin, fIndent, fWidth, inParameter);
			else
				help(fMargin, fIndent, fWidth, inParameter);
		}
	}

	// throw an exception

	private void throwCommandException(int inCommandError, Object[] inSubs)
				throws CommandException {

		// Always throws, so code after a call to this method never runs for that path; a null
		// inSubs is passed straight to getFormattedString, as for HELP_REQUESTED.
		throw new CommandException(inCommandError,
		                           mResources.getFormattedString(inCommandError, inSubs));
	}

	// insert substitution parameters if any and format text for console

	private String format(int inMargin, int inIndent, int inWidth, Object[] inSubs,
	                      int inResource) {
		return format(inMargin, inIndent, inWidth,
		              mResources.getFormattedString(inResource, inSubs));
	}

	// format text for console

	private String format(int inMargin, int inIndent, int inWidth,
	                      String inString) {
		// Word-wraps inString. The first line gets inMargin spaces and inWidth - inMargin columns;
		// later lines get inIndent more spaces and inIndent fewer columns. Example with margin 0,
		// indent 0 and width 5: "aa bb cc" becomes "aa bb\ncc", since the segment ending at the
		// space at 5 has length 5, which is not below the width, so it is emitted and "cc"
		// follows. No newline is added after the last line.
		StringBuffer theResult = new StringBuffer();

		// debug output switch

		boolean bDebug = false;

		// When margin plus indent reach the width, no room is left and the empty string is
		// returned.
		if (inMargin + inIndent < inWidth) {
			StringBuffer theMargin = new StringBuffer(inMargin + inIndent);

			int theWidth = inWidth - inMargin;
			int theStart = 0;
			int theLastEnd = 0;
			int theNewEnd = 0;
			boolean bFirstLine = false;
			boolean bLastLine = false;

			if (bDebug)
				System.out.println("1) " + "theWidth=" + theWidth +
				                   " theStart=" + theStart +
				                   " theLastEnd=" + theLastEnd +
				                   " theNewEnd=" + theNewEnd +
				                   " bFirstLine=" + bFirstLine +
				                   " bLastLine=" + bLastLine);

			for (int ii = 0; ii < inMargin; ii++)
				theMargin.append(" ");

			while (true) {
				theNewEnd = inString.indexOf(' ', theLastEnd);

				if (bDebug)
					System.out.println("2) " + "theWidth=" + theWidth +
					                   " theStart=" +
					                   theStart +
					                   " theLastEnd=" + theLastEnd +
					                   " theNewEnd=" + theNewEnd +
					                   " bFirstLine=" + bFirstLine +
					                   " bLastLine=" + bLastLine);

				if (theNewEnd == -1) {
					theNewEnd = inString.length();

					bLastLine = true;

					if (bDebug)
						System.out.println("3) " + "theWidth=" + theWidth +
						                   " theStart=" + theStart +
						                   " theLastEnd=" +
						                   theLastEnd +
						                   " theNewEnd=" + theNewEnd +
						                   " bFirstLine=" + bFirstLine +
						                   " bLastLine=" + bLastLine);
				}
				else if ( (theNewEnd - theStart) < theWidth) {
					// The word fits; remember the position after this space and look for the next
					// one.
					theLastEnd = theNewEnd + 1;

					if (bDebug)
						System.out.println("4) " + "theWidth=" + theWidth +
						                   " theStart=" +
						                   theStart + " theLastEnd=" +
						                   theLastEnd + " theNewEnd=" +
						                   theNewEnd + " bFirstLine=" +
						                   bFirstLine + " bLastLine=" +
						                   bLastLine);

					continue;
				}

				if (theStart < theNewEnd) {
					// Adding this word would exceed the width, so the line is cut at the previous
					// space. A single word longer than the width has no earlier space and is
					// emitted whole on its own line.
					if ( ( (theNewEnd - theStart) > theWidth) && (theLastEnd > theStart)) {
						theNewEnd = theLastEnd - 1;

						bLastLine = false;
					}

					theResult.append(theMargin.toString());
					theResult.append(inString.substring(theStart, theNewEnd));
					if (bLastLine == false) theResult.append("\n");

					if (bDebug)
						System.out.println(theResult.toString());

					// The continuation indent is added once, after the first line is emitted.
					if (bFirstLine == false) {
						for (int ii = 0; ii < inIndent; ii++)
							theMargin.append(" ");

						bFirstLine = true;
						theWidth -= inIndent;
						if (bDebug)
							System.out.println("5) " + "theWidth=" + theWidth +
							                   " theStart=" +
							                   theStart + " theLastEnd=" +
							                   theLastEnd +
							                   " theNewEnd=" + theNewEnd +
							                   " bFirstLine=" + bFirstLine +
							                   " bLastLine=" +
							                   bLastLine);
					}

					// Skips the space at the cut; once theStart passes the string's end, the loop
					// ends through the break below.
					theStart = theNewEnd + 1;
					theLastEnd = theStart;

					if (bDebug)
						System.out.println("6) " + "theWidth=" + theWidth +
						                   " theStart=" +
						                   theStart + " theLastEnd=" +
						                   theLastEnd +
						                   " theNewEnd=" + theNewEnd +
						                   " bFirstLine=" + bFirstLine +
						                   " bLastLine=" + bLastLine);
				}
				else {
					break;
				}
			}
		}
		return theResult.toString();
	}

	/**
	 * Prints each key to standard output, followed by every value as [repeat][argument], its text
	 * and its class name; a null repeat prints as null. Keys come in Hashtable order, which is
	 * unspecified, and nothing is printed before a successful parse.
	 */
	public void dump() {

		if (mProperties != null) {
			Enumeration theParms = mProperties.keys();

			while (theParms.hasMoreElements()) {
				String theParm = (String)theParms.nextElement();

				System.out.println(theParm);

				Object[] theRepeats = (Object[])mProperties.get(theParm);

				for (int ii = 0; ii < theRepeats.length; ii++) {
					Object[] theValues = (Object[])theRepeats[ii];

					if (theValues != null) {
						for (int jj = 0; jj < theValues.length; jj++) {
							System.out.println(
							    "  [" + ii + "][" + jj + "] " +
							    theValues[jj].toString() + "(" +
							    theValues[jj].getClass().getName() + ")");
						}
					}
					else {
						System.out.println("  [" + ii + "]    null");
					}
				}
			}
		}
	}
}
