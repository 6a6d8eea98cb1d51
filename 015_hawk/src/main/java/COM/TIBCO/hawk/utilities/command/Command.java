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

/**
 * Utility class for providing command processing.
 * An instance of this class holds a command definition
 * consisting of command parameters.
 * Calls to this instance must conform to the
 * command syntax or an exception is thrown.
 * <p>
 * Parameters have documented arguments (the data associated with
 * the parameter).
 * These arguments have data types.
 * The data type handles data validation for that argument.
 * <p>
 * On encountering an error, a CommandException will be thrown.
 * If parsing is asked to exit on error, a message, based on the
 * resource bundle, is also written to stderr.
 * If a Trace instance was provided during the construction of
 * the command, the message is logged to the given Trace rather
 * than written to stderr.
 * <p>
 * Any help requests made to the command (-help, -h, -?)
 * are written to stderr.
 * <p>
 * Parameter strings may begin with a dash '-', but such strings
 * are reserved for parameter identification.
 * <p>
 * This class uses a resource bundle for formatting any text
 * presented to the console or Trace instance.
 * <p>
 * Note on command syntax:
 * <dl>
 *   <dt>SYNTAX PROPERTY MEMBER:</dt>
 *     <dd>A way to substitute a system property in a string</dd>
 *     <dd>argument into the parsed command arguments.</dd>
 *     <dd>General syntax: ${property}</dd>
 *     <dd>Example: -bindhost ${HOSTIP}</dd>
 *   <dt>OPTIONAL GROUP:</dt>
 *     <dd>Indicates a parameter that need not be present.</dd>
 *   <dt>REQUIRED GROUP:</dt>
 *     <dd>Indicates a parameter that must be present.</dd>
 *   <dt>ARGUMENT:</dt>
 *     <dd>An argument to a parameter.</dd>
 *   <dt>MULTIPLE USE:</dt>
 *     <dd>Some parameters may be used repeatedly while others can be used only once.</dd>
 *   <dt>REPETITION INDICATOR:</dt>
 *     <dd>Indicates that a parameter's arguments may occur repeatedly.</dd>
 * </dl>
 */
public class Command
{
	////////////////////////////////////////////////////////////////////////////
	// Public Properties
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Name of the command used in the usage section of the help dialog.
	 * Defaults to "<NAME UNSPECIFIED>".
	 */
	public String getName(){ return mCommandName; }

	/**
	 * Help text describing the command.
	 * Defaults to "<HELP UNSPECIFIED>".
	 */
	public String getHelp(){ return mCommandHelp; }

	/**
	 * Command name used in the usage section of the help dialog.
	 */
	public void setName( String inCommandName )
	{
		if( inCommandName != null ){
			mCommandName = inCommandName;
		}
	}

	/**
	 * Help text describing the command.
	 */
	public void setHelp( String inCommandHelp )
	{
		if( inCommandHelp != null ){
			mCommandHelp = inCommandHelp;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	// Private Constants
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Left delimiter for a syntax property member.
	 */
	private static String fSYNTAX_PROPERTY_LEFT	= new String( "${" );

	/**
	 * Right delimiter for a syntax property member.
	 */
	private static String fSYNTAX_PROPERTY_RIGHT	= new String( "}" );

	/**
	 * String for: Syntax:
	 */
	private static String fSTRING_SYNTAX			= null;

	/**
	 * String for: where:
	 */
	private static String fSTRING_WHERE			= null;

	/**
	 * String for: Command Syntax:
	 */
	private static String fSTRING_COMMAND_SYNTAX	= null;

	/**
	 * String for: or
	 */
	private static String fSYNTAX_OR		  		= null;

	/**
	 * Left delimiter for an argument tag.
	 */
	private static String fSYNTAX_TAG_LEFT		  	= null;

	/**
	 * Right delimiter for an argument tag.
	 */
	private static String fSYNTAX_TAG_RIGHT		= null;

	/**
	 * Left delimiter for a grouping of arguments.
	 */
	private static String fSYNTAX_GROUP_LEFT	  	= null;

	/**
	 * Right delimiter for a grouping of arguments.
	 */
	private static String fSYNTAX_GROUP_RIGHT	  	= null;

	/**
	 * Left delimiter for an optional parameter.
	 */
	private static String fSYNTAX_OPTIONAL_LEFT	= null;

	/**
	 * Right delimiter for an optional parameter.
	 */
	private static String fSYNTAX_OPTIONAL_RIGHT	= null;

	/**
	 * Left delimiter for a required parameter.
	 */
	private static String fSYNTAX_REQUIRED_LEFT	= null;

	/**
	 * Right delimiter for a required parameter.
	 */
	private static String fSYNTAX_REQUIRED_RIGHT	= null;

	/**
	 * Characters used to identify repetition of a parameter.
	 */
	private static String fSYNTAX_REPEAT			= null;

	/**
	 * The parameter identifier used to indicate loading a file
	 * for command parameters.
	 */
	private static final String fFILE_ALIAS	= "-file";

	/**
	 * The parameter identifiers used to indicate help processing.
	 */
	private static final String[] fHELP_ALIASES	=
	{
		"-help",
		"-h",
		"-?"
	};

	/**
	 * Formatting: left margin within which all output text begins.
	 */
	private static final int fMargin = 0;

	/**
	 * Formatting: current indentation within the left margin of output text.
	 */
	private static final int fIndent = 4;

	/**
	 * Formatting: maximum width within which all output text lines are limited.
	 */
	private static final int fWidth = 78;

	/**
	 * Argument definition for -help
	 */
	private Parameter mHelpParm		= null;

	/**
	 * Argument definition for -file
	 */
	private Parameter mFileParm		= null;

	/**
	 * Collection of command arguments supported.
	 */
	private Vector mParameters		= null;

	/**
	 * Optional trace receiving error messages instead of stderr.
	 */
	private Trace mTrace			= null;

	/**
	 * Storage of parameter's arguments.
	 */
	private Hashtable mProperties	= null;

	/**
	 * Resource bundle used for all output text.
	 */
	private CommandResources mResources = null;

	/**
	 * Name of this command used in the usage section of the help dialog.
	 */
	private String mCommandName		= "<NAME UNSPECIFIED>";

	/**
	 * Help text describing the command.
	 */
	private String mCommandHelp	= "<HELP UNSPECIFIED>";


	////////////////////////////////////////////////////////////////////////////
	// Construction
	////////////////////////////////////////////////////////////////////////////
  	/**
	 * Constructs an instance of Command.
	 * The help parameter descriptions are initialized.
	 * A collection of Parameters is constructed.
	 * The current list of parameters is copied into the collection.
	 * A Trace instance may be provided
	 * to take the place of console output if an
	 * error occurs during processing.
	 */
	public Command(	String			inCommandName,
					String			inCommandHelp,
					Parameter[]	inParameters,
					Trace	inTrace)
		throws CommandException
	{
		setName( inCommandName );
		setHelp( inCommandHelp );

		mTrace = inTrace;
		// The static syntax strings below are loaded from the bundle by every constructor, so all
		// instances share the strings loaded by the most recent one.
		mResources = (CommandResources)CommandResources.getBundle("COM.TIBCO.hawk.utilities.command.CommandResources");

		fSTRING_SYNTAX 			= mResources.getString( 101 ); //Syntax:
		fSTRING_WHERE 			= mResources.getString( 102 ); //where:
		fSTRING_COMMAND_SYNTAX	= mResources.getString( 103 ); //Command Syntax:
		fSYNTAX_OR 				= mResources.getString( 104 ); //or
		fSYNTAX_TAG_LEFT 		= mResources.getString( 105 );
		fSYNTAX_TAG_RIGHT		= mResources.getString( 106 );
		fSYNTAX_GROUP_LEFT	 	= mResources.getString( 107 );
		fSYNTAX_GROUP_RIGHT 	= mResources.getString( 108 );
		fSYNTAX_OPTIONAL_LEFT	= mResources.getString( 109 );
		fSYNTAX_OPTIONAL_RIGHT 	= mResources.getString( 110 );
		fSYNTAX_REQUIRED_LEFT 	= mResources.getString( 111 );
		fSYNTAX_REQUIRED_RIGHT	= mResources.getString( 112 );
		fSYNTAX_REPEAT			= mResources.getString( 113 );

		// The file parameter takes one or more file names (-2). Help takes zero or more topics
		// (-1), so a bare -help is allowed.
		mFileParm = new Parameter(
			mResources,
			fFILE_ALIAS,
			false,
			118, //Load parameters from a file
			-2,
			new StringArgument(
				mResources,
				"filename",
				null,
				119 ) ); //filename of parameter file
		mHelpParm = new Parameter(
			mResources,
			fHELP_ALIASES,
			false,
			116, //Request help
			-1,
			new StringArgument(
				mResources,
				"parameter",
				null,
				117 ) ); //parameter for help
		mParameters = new Vector( 10, 4 );
		addParameters( inParameters );

		//put the file command into the list of arguments too
		addParameter( mFileParm );

		//put help in each command
		addParameter( mHelpParm );
	}

	////////////////////////////////////////////////////////////////////////////
	// Public Methods
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds the parameters of the command enabled instance,
	 * to the command.
	 * Does nothing if null
	 */
	public void addParameters( CommandEnabled inCommandEnabled )
		throws CommandException
	{
		if( inCommandEnabled != null ){
			addParameters( inCommandEnabled.getParameters() );
		}
	}

	/**
	 * Adds the parameters to the command.
	 * Does nothing if null
	 */
	public void addParameters( Parameter[] inParameters )
		throws CommandException
	{
		if( inParameters != null ){
			for( int i = 0; i < inParameters.length; i ++ ){
				addParameter( inParameters[i] );
			}
		}
	}

	/**
	 * Adds a parameter to the command.
	 *
	 * @throws CommandException
	 *   - Parameter matches an already known parameter.
	 */
	public void addParameter( Parameter inParameter )
		throws CommandException
	{
		if( inParameter != null ){
			synchronized( mParameters ){
				// A parameter that matches one already known is rejected with 3002, and the
				// existing set stays unchanged.
				Parameter existingParameter = findParameter( inParameter );
				if( existingParameter != null ){
					Object[] aSubs = new Object[]{
						inParameter.getIdString( fSYNTAX_OR ),
						existingParameter.getIdString( fSYNTAX_OR ) };
					throwCommandException( 3002, aSubs ); //Parameter not valid
				} else {
					mParameters.addElement( inParameter );
				}
			}
		}
	}

	/**
	 * Removes a parameter from the command.
	 * The given identifier may be a Parameter instance or
	 * string identifying the parameter.
	 *
	 * @throws CommandException
	 *   - Parameter not found.
	 */
	public void removeParameter( Object inParameter )
		throws CommandException
	{
		synchronized( mParameters ){
			// The same matching as findParameter applies, so either a Parameter or an identifier
			// string can be passed.
			int index = getParameterIndex( inParameter );
			if( index == -1 ){
				Object[] aSubs = new Object[1];
				if( inParameter instanceof Parameter ){
					aSubs[0] = ((Parameter)inParameter).getIdString( fSYNTAX_OR );
				} else {
					aSubs[0] = inParameter.toString();
				}
				throwCommandException( 3003, aSubs ); //Parameter not found
			} else {
				mParameters.removeElementAt( index );
			}
		}
	}

	/**
	 * Parses the given arguments based on the factors set
	 * during construction and updates property values.
	 * Note that a check is made against prohibition of multiple
	 * use.
	 *
	 * @throws CommandException
	 *   - Parse failed.
	 */
	public void parse( String[] inArgs, boolean inExit )
		throws CommandException
	{
		// A failed parse leaves the results of the previous successful parse in place, because
		// mProperties is replaced only after every step below has succeeded.
		try	{
			Hashtable theProperties = new Hashtable( 4, 4.0f );

			//Order is important from here on...
			//*********************************
			parseArgs( inArgs, theProperties );
			setDefaults( theProperties );
			haveRequired( theProperties );
			//*********************************

			//success...
			mProperties = theProperties;
		} catch( CommandException caughtException ) {
			// With inExit set, the process ends with status 1 and no exception reaches the caller.
			// Code 3015 marks a finished help request whose text is already on stderr, so no error
			// message is added for it.
			if( inExit ){ //optional exiting
				//if a message has not yet been printed, print one
				if( caughtException.getCode() != 3015 ){
					Object[] aSubs = new Object[]{ caughtException.getMessage() };
					error( null, mResources.getFormattedString( 3014, aSubs ) ); //Arguments not valid
				}

				System.exit( 1 );
			}

			// The exception is rethrown with its original code, but its message is wrapped in the
			// 3014 text.
			Object[] aSubs = new Object[]{ caughtException.getMessage() };
			throw new CommandException(
				caughtException.getCode(),
				mResources.getFormattedString( 3014, aSubs) ); //Arguments not valid
		}
	}

	/**
	 * Returns the associated parameter's argument
	 * for the most recent invocation of parse.
	 * If the argument specification for the parameter allows
	 * multiple values, then the return is an array.
	 * If the parameter specification indicates that the
	 * parameter need not be assigned, the caller must
	 * check for a null return.
	 * It is a ClassCastException error for the caller to
	 * not know the the type of the returned object.
	 *
	 * @throws CommandException
	 *   - Parameter identifier is unknown.
	 *
	 * @return null or the object associated with the given parameter identifier.
	 */
	public Object get( Object inParameter )
		throws CommandException
	{
		// The shape of the result depends on the repeat count and the argument count. The stored
		// value is an array of repeats, and each repeat is an array holding one entry per
		// argument. Example: "-x a b -x c d" with repeat -1 and two arguments returns
		// {{a,b},{c,d}}. With one argument, "-x a -x c" returns the flat array {a,c}.
		Object theResult = null;

		Parameter theParameter = findParameter( inParameter );
		if( theParameter == null ){
			Object[] aSubs = new Object[1];
			if( inParameter instanceof Parameter ){
				aSubs[0] = ((Parameter)inParameter).getIdString( fSYNTAX_OR );
			} else {
				aSubs[0] = inParameter.toString();
			}
			throwCommandException( 3010, aSubs ); //Parameter not valid
		} else {
			// Before the first successful parse, every known parameter yields null.
			if( mProperties != null ){
				Object[] theValues = (Object[])mProperties.get( theParameter.getKey() );
				if( theValues != null ){
					//-1 and -2 mark open-ended repetition
					int RepeatCount = theParameter.getRepeatCount();
					if( RepeatCount == -1
						  || RepeatCount == -2
						  || RepeatCount > 1 ){
						if( theParameter.getArgCount() > 1 ){
							theResult = theValues;
						} else {
							Object[] newValues = new Object[theValues.length];
							for( int i = 0; i < theValues.length; i ++ ){
								newValues[i] = ( theValues[i] == null )? null : ( (Object[])theValues[i] )[0];
							}

							theResult = newValues;
						}
					} else if( RepeatCount == 1 ){
						if( theParameter.getArgCount() > 1 ){
							Object[] newValues = new Object[ ( (Object[])theValues[0] ).length ];
							for( int i = 0; i < ( (Object[])theValues[0] ).length; i ++ ){
								newValues[i] = ( (Object[])theValues[0] )[i];
							}

							theResult = newValues;
						} else {
							theResult = ( (Object[])theValues[0] )[0];
						}
					} else {  //no repetition
						theResult = theValues;
					}
				}  //end theValues != null
			}  //end mProperties != null
		}  //end if unknown key

		return theResult;
	}  //end get

	////////////////////////////////////////////////////////////////////////////
	// Private Methods
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Parses the given arguments based on the factors set
	 * during construction and adds results to the given properties.
	 * Note that REPEAT and multiple use is permitted within
	 * this method and that a check is made against prohibition of multiple
	 * use as required.
	 *
	 * @throws CommandException
	 *   - Parse failed.
	 */
	private void parseArgs( String[] inArgs, Hashtable inProperties )
		throws CommandException
	{
		Vector theRepeats = new Vector( 1, 1 );
		int iInput = 0;
		int iParm = 0;
		int iRepeat = 0;
		int iArg = 0;

		//replace system property place markers with actual values
		//those that cannot be substituted indicate an immediate error
		substituteProperties( inArgs );

		//Parameters
		for( iInput = 0; iInput < inArgs.length; iInput ++ ){
			if( isParameter( inArgs[iInput] ) ){
				//get the known parameter
				Parameter theParm = findParameter( inArgs[iInput] );
				if( theParm == null ){
					Object[] aSubs = new Object[]{ inArgs[iInput] };
					throwCommandException( 3005, aSubs ); //Argument not found
				}

				String enteredParm = inArgs[iInput];

				//determine the repeat count using the last parameter instance found
				int RepeatCount = theParm.getRepeatCount();
				// A repeat count of -1 means zero or more argument groups and -2 means one or
				// more. Both are open-ended, so 9999 only serves as a loop bound.
				if( theParm.getRepeatCount() == -1
					  || theParm.getRepeatCount() == -2 ){
					//arbitrarily large repeat count
					RepeatCount = 9999;
				}

				//Parameter Repeats
				theRepeats.removeAllElements(); //clear for parameter repetitions
				repeatLoop:
				for( iRepeat = 0; iRepeat < RepeatCount; iRepeat ++ ){
					//parameter handling
					Object[] theValues = null;
					for( iArg = 0; iArg < theParm.getArgCount(); iArg ++ ){  //Arguments
						//running out of arguments ends the repetitions
						//if the argument count can be 0; otherwise a syntax error
						if( (iInput + 1) >= inArgs.length
								|| isParameter( inArgs[iInput + 1] ) ){
							// An open-ended count may stop cleanly, but only at a group boundary
							// (iArg == 0). For -1 that includes the very first group. For -2 at
							// least one full group is needed first.
							if( ( theParm.getRepeatCount() == -1
									    && iArg == 0 )
									|| ( theParm.getRepeatCount() == -2
                         && iRepeat > 0 && iArg == 0) ){
								break repeatLoop;
							}

							// The counts reported in the message are totals of argument values.
							// Example: repeat count 2 with 3 arguments requires 6; running out at
							// the second argument of the second repetition gives 1*3+1 = 4 actual.
							// For open-ended counts, the -1 or -2 marker itself is reported as the
							// requirement.
							int RequiredArgs = theParm.getRepeatCount();
							if( RequiredArgs != -1
									&& RequiredArgs != -2 ){
								RequiredArgs *= theParm.getArgCount();
							}

							//calculate actual
							int ActualArgs = iRepeat * theParm.getArgCount() + iArg;

							Object[] aSubs = new Object[]{
								enteredParm,
								new Integer( RequiredArgs ),
								new Integer( ActualArgs ) };
							throwCommandException( 3006, aSubs ); //Argument missing
						}

						//go to the next argument
						iInput ++;

						//verify the current argument
						Argument theArg = theParm.getArgs()[iArg];
						if( !theArg.validate( inArgs[iInput] ) ){
							Object[] aSubs = new Object[]{
								new String( fSYNTAX_TAG_LEFT + theArg.getTitle() + fSYNTAX_TAG_RIGHT ),
								enteredParm,
								theArg.getTypeName(),
								inArgs[iInput] };
							throwCommandException( 3007, aSubs ); //Argument value not valid
						}

						//save the given argument
						if( theValues == null ){
							theValues = new Object[theParm.getArgCount()];
						}
						theValues[iArg] = theArg.assign( inArgs[iInput] );
					}  //end for all arguments

					//don't check that all repeats are present here
					//null means allow 0 instances
					theRepeats.addElement( theValues );
				}  //end for all repeats

				//help always exits after command processed
				if( processHelp( theParm, theRepeats ) ){
					throwCommandException( 3015, null ); //exit after successful help
				}

				//handle processing a parameter file
				processFile( theParm, theRepeats, inProperties );

				Object[] newResults;
				// A parameter with no argument values is stored as a one-element array holding
				// null, so get and haveRequired still see it as present.
				if( theRepeats.size() == 0 ){
					//parameter existence indicates some data
					newResults = new Object[1];
					newResults[0] = null;
				} else {
					//create an array which holds all repeated instances
					newResults = new Object[theRepeats.size()];
					theRepeats.copyInto( newResults );
				}

				Object[] oldResults = (Object[])inProperties.get( theParm.getKey() );

				if( oldResults == null ){
					inProperties.put( theParm.getKey(), newResults );
				} else {  //already exists from a previous invocation
					// Only open-ended parameters may appear more than once. Their later uses are
					// appended after the earlier ones, so values keep command-line order.
					if( theParm.getRepeatCount() != -1
							   && theParm.getRepeatCount() != -2 ){
						Object[] aSubs = new Object[]{ enteredParm };
						throwCommandException( 3013, aSubs ); //Parameter already present
					}

					//concat old with new instance
					Object[] totalResults = new Object[ oldResults.length + newResults.length ];

					int i;
					for( i = 0; i < oldResults.length; i ++ ){
						totalResults[i] = oldResults[i];
					}

					for( int j = 0; j < newResults.length; j ++, i ++ ){
						totalResults[i] = newResults[j];
					}

					inProperties.put( theParm.getKey(), totalResults );
				}  //end test for multiply invoked parameter
			} else {
				Object[] aSubs = new Object[]{ inArgs[iInput] };
				throwCommandException( 3004, aSubs ); //Parameter not found
			}
		} //end for all parameters
	}

	/**
	 * Based on syntax format, replaces all occurrences of
	 * ${property} with the system's property value.
	 *
	 * @throws CommandException
	 */
	private void substituteProperties( String[] inStrings )
		throws CommandException
	{
		for( int i = 0; i < inStrings.length; i ++ ){
			inStrings[i] = substituteProperties( inStrings[i] );
		}
	}

	/**
	 * Based on syntax format, replaces all occurrences of
	 * ${property} with the system's property value.
	 *
	 * @throws CommandException
	 */
	private String substituteProperties( String inString )
		throws CommandException
	{
		String Result = inString;
		String Property;
		int start1 = 0;
		int end1 = 0;
		int start2 = 0;
		int end2 = 0;

		// The caller's array elements are replaced in place by their substituted forms.
		start1 = Result.indexOf( fSYNTAX_PROPERTY_LEFT, 0 );

		while( start1 != -1 ){
			// The closing brace is searched for from the opening marker, so the first brace after
			// it ends the property name.
			end1 = Result.indexOf( fSYNTAX_PROPERTY_RIGHT, start1 );
			if( end1 == -1 ){
				Object[] aSubs = new Object[]
				{
					fSYNTAX_PROPERTY_RIGHT,
					Result
				};

				//Property marker is missing
				throwCommandException( 3016, aSubs );
			}

			//maybe a sub marker is inside
			start2 = Result.indexOf( fSYNTAX_PROPERTY_LEFT, start1 + fSYNTAX_PROPERTY_LEFT.length() );
			// A nested opening marker before that brace is expanded first, by recursing on the
			// rest of the string. Example: "${a${b}}" with b=x becomes "${ax}", and the loop then
			// expands the property "ax".
			if( start2 != -1 && start2 < end1 ){
				//recurse for the rest of the string
				Result = Result.substring( 0, start2 ) + substituteProperties( Result.substring( start2 ) );
			} else {
				//replace the property value
				start1 += fSYNTAX_PROPERTY_LEFT.length();

				Property = System.getProperty(
					Result.substring( start1, end1 ) );

				if( Property == null ){
					Object[] aSubs = new Object[]
					{
						Result.substring( start1, end1 )
					};

					//Property not defined
					throwCommandException( 3017, aSubs );
				}

				//piece together the string
				Result =
					( (start1 - fSYNTAX_PROPERTY_LEFT.length() > 0)?
						Result.substring( 0, start1 - fSYNTAX_PROPERTY_LEFT.length() ) :
						"" )
					+
					Property
					+
					( ( end1 + 1 < Result.length() )?
						( Result.substring( end1 + 1 ) ) :
						"" );

				// The search restarts where the marker began, so a substituted value that itself
				// contains "${...}" is expanded as well.
				start1 = Result.indexOf( fSYNTAX_PROPERTY_LEFT, start1 - fSYNTAX_PROPERTY_LEFT.length() );
			}
		}

		return Result;
	}

	/**
	 * Parses the input token.
	 * Input token cannot be null.
	 * The result will be true if the argument started with
	 * a dash, is longer than the dash alone,
	 * and is not a floating point number.
	 */
	private boolean isParameter( String inToken )
	{
		boolean bResult = false;

		// Negative numbers such as "-5" or "-1.5e3" count as values, not parameters. A lone "-" is
		// also a value.
		if( inToken.startsWith( "-" ) && inToken.length() > 1 ){
			try {
				Double.valueOf( inToken );
			} catch( NumberFormatException caughtException ) {
				bResult = true;	//it not a number, it must be a parameter
			}
		}

		return bResult;
	}

	/**
	 * The given parameter can be a Parameter instance or
	 * the unique identifying String for parameter.
	 * A parameter is returned which matches the
	 * current parameter's properties.
	 * Does not look at data values.
	 * @return the parameter if present; otherwise null.
	 */
	private Parameter findParameter( Object inParameter )
	{
		synchronized( mParameters ){
			int index = getParameterIndex( inParameter );
			if( index != -1 ){
				return (Parameter)mParameters.elementAt(  index );
			}
			return null;
		}
	}

	/**
	 * The given parameter can be a Parameter instance or
	 * the unique identifying String for parameter.
	 * Does not look at data values.
	 * @return the index of the matching parameter if present; otherwise -1.
	 */
	private int getParameterIndex( Object inParameter )
	{
		if( inParameter != null ){
			synchronized( mParameters ){
				for( int i = 0; i < mParameters.size(); i ++ ){
					if( ( (Parameter)mParameters.elementAt( i ) ).equals( inParameter ) ){
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Validates that all required parameters are found.
	 *
	 * @throws CommandException
	 */
	private void haveRequired( Hashtable inProperties )
		throws CommandException
	{
		//validate that all required parameters are present
		Enumeration theParameters = mParameters.elements();
		while( theParameters.hasMoreElements() ){
			Parameter theParameter = (Parameter)theParameters.nextElement();

			// This runs after setDefaults, so a required parameter filled in from defaults passes
			// this check.
			if( theParameter.isRequired() && inProperties.get( theParameter.getKey() ) == null ){
				Object[] aSubs = new Object[]{ theParameter.getKey() };
				throwCommandException( 3008, aSubs ); //Required argument missing
			}
		}
	}

	/**
	 * Collects defaults for parameters.
	 *
	 * @throws CommandException
	 */
	private void setDefaults( Hashtable inProperties )
		throws CommandException
	{
		Vector theRepeats = new Vector( 1, 1 );
		int iRepeat = 0;
		int iArg = 0;

		//get defaults
		Enumeration theParameters = mParameters.elements();
		parameterLoop:
		while( theParameters.hasMoreElements() ){
			Parameter theParameter = (Parameter)theParameters.nextElement();

			//default is not used if present
			// or no defaults exist for parameter as a whole
			if( theParameter.isRequired()
					&& inProperties.get( theParameter.getKey() ) == null ){
				int aArgCount = theParameter.getArgCount();
				if( aArgCount == 0 ){
					continue;
				}

				int RepeatCount = theParameter.getRepeatCount();
				if( RepeatCount == -1 ){
					continue;
				}

				//repetition used when property added
				if( RepeatCount == -2 ){
					RepeatCount = 1;
				}

				Argument[] theArgs = theParameter.getArgs();

				theRepeats.removeAllElements();
				for( iRepeat = 0; iRepeat < RepeatCount; iRepeat ++ ){
					Object[] theValues = null;
					for( iArg = 0; iArg < theParameter.getArgCount(); iArg ++ ){  //Arguments
						Argument theArg = theArgs[iArg];

						// If any argument lacks a default, the whole parameter gets none and is
						// left to haveRequired to report.
						if( theArg.getDefault() == null ){
							continue parameterLoop;
						}

						// Default strings pass through the same validation as typed values, so a
						// bad default is a definition error reported as 3001.
						if( !theArg.validate( theArg.getDefault() ) ){
							Object[] aSubs = new Object[]{
								new String( fSYNTAX_TAG_LEFT + theArg.getTitle() + fSYNTAX_TAG_RIGHT ),
								theParameter.getKey(),
								theArg.getTypeName(),
								theArg.getDefault() };
							throwCommandException( 3001, aSubs ); //Parameter default not valid
						}

						if( theValues == null ){
							theValues = new Object[theParameter.getArgCount()];
						}
						theValues[iArg] = theArg.assign( theArg.getDefault() );
					}  //end for arguments

					theRepeats.addElement( theValues );
				}  //end for repeats

				if( theRepeats.size() > 0 ){
					//populate properties; no original values exist
					Object[] theResults = new Object[theRepeats.size()];
					theRepeats.copyInto( theResults );
					inProperties.put( theParameter.getKey(), theResults );
				}
			}  //end parameter
		}
	}

	/**
	 * Parses additional input read from the contents of the
	 * given files into the given properties.
	 * Tokens are separated by white space; quoted strings
	 * are allowed and '#' starts a comment running to the end of line.
	 *
	 * @throws CommandException
	 *  - File not found
	 */
	private void processFile( Parameter inParameter, Vector inArguments, Hashtable inProperties )
		throws CommandException
	{
		if( inParameter.equals( mFileParm ) ) {
			//handling for parameter file
			//read arguments from file
			for( int i = 0; i < inArguments.size(); i ++ ){
				//file based parameter arguments
				Object[] theFileParms = (Object[])inArguments.elementAt( i );
				for( int j = 0; j < theFileParms.length; j ++ ){
					String theFile = (String)theFileParms[j];
					Vector theArgs = new Vector();
					FileInputStream theFileInputStream;
					String[] theArgArray = null;

					try	{
						theFileInputStream = new FileInputStream( theFile );
						InputStreamReader theInputStreamReader = new InputStreamReader( theFileInputStream );
						StreamTokenizer theStreamTokenizer = new StreamTokenizer( theInputStreamReader );

						theStreamTokenizer.resetSyntax();
						theStreamTokenizer.eolIsSignificant( false );
						// Control characters and spaces separate tokens, the double and single
						// quote characters delimit quoted tokens, and "#" starts a comment to the
						// end of line. Every other character up to 255 is part of a word.
						theStreamTokenizer.whitespaceChars( 0, 32 );
						theStreamTokenizer.wordChars( 33, 33 ); //!
						theStreamTokenizer.quoteChar( 34 ); //"
						theStreamTokenizer.commentChar( 35 ); //#
						theStreamTokenizer.wordChars( 36, 38 ); // $%&
						theStreamTokenizer.quoteChar( 39 ); //'
						theStreamTokenizer.wordChars( 40, 255 ); // ( and above

						while( theStreamTokenizer.nextToken() != StreamTokenizer.TT_EOF ){
							// For a quoted token, sval holds the text between the quotes, without
							// the quotes.
							theArgs.addElement( theStreamTokenizer.sval );
						}

						theInputStreamReader.close();
						theStreamTokenizer = null;
						theInputStreamReader = null;
						theFileInputStream = null;
					} catch( FileNotFoundException caughtException ) {
						Object[] aSubs = new Object[]{ theFile };
						throwCommandException( 3011, aSubs ); //Command file does not exist
					} catch( IOException caughtException ) {
						Object[] aSubs = new Object[]{ theFile, caughtException.getMessage() };
						throwCommandException( 3012, aSubs ); //Error accessing command file
					}

					//pass to parser
					theArgArray = new String[theArgs.size()];
					theArgs.copyInto( theArgArray );

					// Tokens from the file are parsed like command-line input. They may therefore
					// contain another -file, and a parameter that also appears on the command line
					// is rejected unless it is open-ended.
					parseArgs( theArgArray, inProperties );
				}
			}
		}
	}

	/**
	 * Display help information for the given indentation level
	 * and parameter types.
	 * The result will indicate presence of help as requested.
	 * @return if help was processed
	 *
	 * @throws CommandException
	 */
	private boolean processHelp( Parameter inParameter, Vector inArguments )
		throws CommandException
	{
		boolean bIsHelp = false;

		//handle help
		if( inParameter.equals( mHelpParm ) ){
			bIsHelp = true;

			// A bare -help prints help for the whole command.
			if( inArguments.size() == 0 ){
				System.err.println( "\n" );
				help( fMargin, fIndent, fWidth, null );
			} else {
				//get the parameter specified with the -help argument; print help for each
				Vector Validated = new Vector();

				Parameter helpParm = null;
				for( int i = 0; i < inArguments.size(); i ++ ){
					Object[] helpParms = (Object[])inArguments.elementAt( i );
					for( int j = 0; j < helpParms.length; j ++ ){
						// Help topics are given without their dash, so "-help file" looks up
						// "-file". An unknown topic raises 3009 before any help is printed.
						if( (helpParm = findParameter( "-" + (String)helpParms[j] ) ) == null ){
							Object[] aSubs = new Object[]{ helpParms[j] };
							throwCommandException( 3009, aSubs ); //Parameter to get help for is not valid
						} else {
							Validated.addElement( helpParm );
						}
					}
				}

				for( int i = 0; i < Validated.size(); i ++ ){
					System.err.println( "\n" );
					help( fMargin, fIndent, fWidth, (Parameter)Validated.elementAt( i ) );
				} //for all validated
			}
		}

		return bIsHelp;
	}

	/**
	 * Display help information for the given indentation level
	 * and parameter type.
	 */
	private void help( int inMargin, int inIndent, int inWidth, Parameter inParameter )
	{
		if( inParameter == null ) {
			System.err.println( format( inMargin, 0, inWidth, getHelp() ) );
			System.err.println( "\n" );
			usage( inMargin, inIndent, inWidth, null );

			Enumeration theParameters = mParameters.elements();

			if( theParameters.hasMoreElements() ){
				System.err.println( "\n" + format( inMargin, 0, inWidth, fSTRING_WHERE ) );
				while( theParameters.hasMoreElements() ){
					System.err.println( "\n" );
					help( inMargin + 4, inIndent, inWidth, (Parameter)theParameters.nextElement() );
				}
			}
		} else {
			System.err.println( format( inMargin, 0, inWidth, inParameter.getIdString( fSYNTAX_OR ) + ":" ) );
			System.err.println( format( inMargin + 4, 0, inWidth, inParameter.getHelp() ) );
			System.err.println( format( inMargin + 6, inIndent, inWidth, fSTRING_SYNTAX + " " + syntax( inParameter ) ) );

			int RepeatCount = inParameter.getRepeatCount();
			// Argument details are listed only for parameters whose repeat count is not 0.
			if( RepeatCount != 0 ) {
				System.err.println( format( inMargin + 6, inIndent, inWidth, fSTRING_WHERE ) );
				for( int iArg = 0; iArg < inParameter.getArgCount(); iArg ++ ){
					Argument theArg = inParameter.getArgs()[iArg];
					// The third substitution is 1 when a default exists and 0 otherwise, so
					// resource 115 can choose whether to show the default.
					Object[] aSubs = new Object[]{
						new String( fSYNTAX_TAG_LEFT + theArg.getTitle() + fSYNTAX_TAG_RIGHT ),
						theArg.getHelp(),
						new Integer( ( theArg.getDefault() == null )? 0 : 1 ),
						theArg.getDefault() };
					System.err.println( format(
						inMargin + 8,
						inIndent,
						inWidth,
						aSubs,
						115 ) );
				}
			}
		}
	}

	/**
	 * Display command syntax for all parameters.
	 */
	private void usage( int inMargin, int inIndent, int inWidth, Parameter inParameter )
	{
		if( inParameter == null ){
			System.err.println( format( inMargin, 0, inWidth, fSTRING_COMMAND_SYNTAX ) + "\n" );
			System.err.println( format( inMargin + 4, 0, inWidth, getName() ) );

			Enumeration theParameters = mParameters.elements();
			while( theParameters.hasMoreElements() ){
				usage( inMargin + 8, inIndent, inWidth, (Parameter)theParameters.nextElement() );
			}
		} else {
			System.err.println( format( inMargin, inIndent, inWidth, syntax( inParameter ) ) );
		}
	}

	/**
	 * Gets syntax representation for the parameter.
	 */
	private String syntax( Parameter inParameter )
	{
		StringBuffer theSyntax = new StringBuffer();

		//parameter identifier construction
		if( !inParameter.isRequired()  && fSYNTAX_OPTIONAL_LEFT.length() > 0 ) {
			theSyntax.append( fSYNTAX_OPTIONAL_LEFT ).append( " " );
		} else if( inParameter.isRequired()  && fSYNTAX_REQUIRED_LEFT.length() > 0 ) {
			theSyntax.append( fSYNTAX_REQUIRED_LEFT ).append( " " );
		}

		//parameter display construction
		theSyntax.append( inParameter.getIdString( fSYNTAX_OR ) );

		//parameter argument construction
		int RepeatCount = inParameter.getRepeatCount();
		// Open-ended counts are drawn once. Zero-or-more (-1) wraps the arguments in optional
		// delimiters followed by the repeat mark, and one-or-more (-2) adds the repeat mark after
		// the group.
		if( RepeatCount == -1
			|| RepeatCount == -2 ){
			RepeatCount = 1;
		}

		// A repeat count of 0 shows only the identifier, with no argument tags.
		if( RepeatCount > 0 ) {
			for( int iRep = 0; iRep < RepeatCount; iRep ++ ){
				if( inParameter.getRepeatCount() == -1 && fSYNTAX_OPTIONAL_LEFT.length() > 0 ) {
					//the arguments are optional
					theSyntax.append( " " ).append( fSYNTAX_OPTIONAL_LEFT );
				} else if( inParameter.getArgCount() > 1  && fSYNTAX_GROUP_LEFT.length() > 0 ) {
					//if more than one argument group the arguments
					//otherwise don't group as there is only one argument
					theSyntax.append( " " ).append( fSYNTAX_GROUP_LEFT );
				}

				//Arguments
				for( int iArg = 0; iArg < inParameter.getArgCount(); iArg ++ ){
					//spacing for multiple arguments
					//or single argument repeat
					if( iArg > 0
							|| ( inParameter.getArgCount() == 1
										 && inParameter.getRepeatCount() != -1 ) ){
						theSyntax.append( " " );
					}

					Argument theArg = inParameter.getArgs()[iArg];
					theSyntax.append( fSYNTAX_TAG_LEFT ).append( theArg.getTitle() ).append( fSYNTAX_TAG_RIGHT );
				}

				//group argument end marks
				if( inParameter.getRepeatCount() == -1 ){
					//the grouping is the repetition
					theSyntax
						.append( fSYNTAX_OPTIONAL_RIGHT )
						.append( fSYNTAX_REPEAT );
				} else if( inParameter.getArgCount() > 1 ) {
					theSyntax.append( fSYNTAX_GROUP_RIGHT );
				}

				if( inParameter.getRepeatCount() == -2 ){
					theSyntax.append( fSYNTAX_REPEAT );
				}
			}
		}

		//parameter end marks
		if( !inParameter.isRequired()  && fSYNTAX_OPTIONAL_RIGHT.length() > 0 ) {
			theSyntax.append( " " ).append( fSYNTAX_OPTIONAL_RIGHT );
		} else if( inParameter.isRequired()  && fSYNTAX_REQUIRED_RIGHT.length() > 0 ) {
			theSyntax.append( " " ).append( fSYNTAX_REQUIRED_RIGHT );
		}

		return theSyntax.toString();
	}

	/**
	 * Constructs and throws an exception with the given error
	 * resource ID and substitutions.
	 *
	 * @throws CommandException
	 */
	private void throwCommandException( int inCommandError, Object[] inSubs )
		throws CommandException
	{
		throw new CommandException( inCommandError, mResources.getFormattedString( inCommandError, inSubs ) );
	}

	/**
	 * Reports the formatted resource error for the given parameter.
	 */
	private void error( Parameter inParameter, Object[] inSubs, int inResource )
	{
		error( inParameter, mResources.getFormattedString( inResource, inSubs ) );
	}

	/**
	 * Reports the error to the trace if present; otherwise writes it
	 * to stderr followed by the usage or the parameter's help.
	 */
	private void error( Parameter inParameter, String inError )
	{
		// With a Trace present, nothing is written to stderr; the message goes to the trace at
		// level 4 with the command name substituted.
		if( mTrace != null ) {
			Object[] aSubs = new Object[]{ getName(), inError };
			mTrace.log(
				4,
				mResources.getFormattedString( 114, aSubs ) );
		} else {
			System.err.println( "\n" + format( fMargin, 0, fWidth, inError ) + "\n" );
			if( inParameter == null )
				usage( fMargin, fIndent, fWidth, inParameter );
			else
				help( fMargin, fIndent, fWidth, inParameter );
		}
	}

	/**
	 * Formats text for output.
	 */
	private String format( int inMargin, int inIndent, int inWidth, Object[] inSubs, int inResource )
	{
		return format( inMargin, inIndent, inWidth, mResources.getFormattedString( inResource, inSubs ) );
	}

	/**
	 * Formats the text of the given string building
	 * a new instance of type StringBuffer.
	 * The resulting text contains lines not exceeding
	 * the given inWidth (including inMargin)
	 * and starting at position given by left margin.
	 * The first line starts at the left margin;
	 * additional lines are further indented by inIndent.
	 */
	private String format( int inMargin, int inIndent, int inWidth, String inString )
	{
		StringBuffer theResult = new StringBuffer();
		boolean bDebug = false;

		// If the margin plus the indent do not fit within the width, an empty string is returned.
		if( inMargin + inIndent < inWidth )
		{
			StringBuffer theMargin = new StringBuffer( inMargin + inIndent );
			// The width counts the margin. Example: inWidth 78 with margin 4 leaves 74 columns of
			// text on the first line, and with indent 4 the later lines get 70 columns behind 8
			// leading spaces.
			int theWidth = inWidth - inMargin;
			int theStart = 0;
			int theLastEnd = 0;
			int theNewEnd = 0;
			boolean bFirstLine = false;
			boolean bLastLine = false;

			if( bDebug ){ System.out.println( "1) theWidth=" + theWidth + " theStart=" + theStart +
											 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
											 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }

			for( int i = 0; i < inMargin; i ++ )
			{
				theMargin.append( " " );
			}

			for( ;; )
			{
				theNewEnd = inString.indexOf( (int)' ', theLastEnd );

				if( bDebug ){ System.out.println( "2) theWidth=" + theWidth + " theStart=" + theStart +
												 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
												 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }

				if( theNewEnd == -1 )
				{
					bLastLine = true;
					theNewEnd = inString.length();
					if( bDebug ){ System.out.println( "3) theWidth=" + theWidth + " theStart=" + theStart +
													 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
													 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }
				}
				else if( ( theNewEnd - theStart ) < theWidth )
				{
					theLastEnd = theNewEnd + 1;

					if( bDebug ){ System.out.println( "4) theWidth=" + theWidth + " theStart=" + theStart +
													 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
													 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }
					continue;
				}

				// The loop ends once no text remains after the current start.
				if( theStart >= theNewEnd )
				{
					break;
				}

				if( ( theNewEnd - theStart ) > theWidth && theLastEnd > theStart )
				{
					theNewEnd = theLastEnd - 1;
					bLastLine = false;
				}

				theResult.append( theMargin.toString() );
				theResult.append( inString.substring( theStart, theNewEnd ) );

				// No newline follows the final line, so callers control the trailing line break.
				if( bLastLine == false )
				{
					theResult.append( "\n" );
				}

				if( bDebug ){ System.out.println( theResult.toString() ); }

				// Only the first line is left unindented. Every later line gains the extra indent,
				// and the width shrinks by the same amount.
				if( bFirstLine == false )
				{
					for( int i = 0; i < inIndent; i ++ )
					{
						theMargin.append( " " );
					}

					bFirstLine = true;
					theWidth -= inIndent;

					if( bDebug ){ System.out.println( "5) theWidth=" + theWidth + " theStart=" + theStart +
													 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
													 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }
				}

				theStart = theNewEnd + 1;
				theLastEnd = theStart;

				if( bDebug ){ System.out.println( "6) theWidth=" + theWidth + " theStart=" + theStart +
												 " theLastEnd=" + theLastEnd + " theNewEnd=" + theNewEnd +
												 " bFirstLine=" + bFirstLine + " bLastLine=" + bLastLine ); }
			}
		}

		return theResult.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	// Maintenance
	////////////////////////////////////////////////////////////////////////////
	public void dump()
	{
		StringBuffer theConfig = null;

		if( mProperties != null ) {
			Object[] theValues = null;

			Enumeration theParms = mProperties.keys();
			while( theParms.hasMoreElements() ){
				String theParm = (String)theParms.nextElement();

				System.out.println( theParm );
				theValues = (Object[])mProperties.get( theParm );
				for( int i = 0; i < theValues.length; i ++ ){
					Object[] theRepeats = (Object[])theValues[i];

					if( theRepeats != null ){
						for( int j = 0; j < theRepeats.length; j ++ ){
							System.out.println(
								"  [" + i + "][" + j + "] " + theRepeats[j].toString() +
								"(" + theRepeats[j].getClass().getName() + ")" );
						}
					} else {
						System.out.println( "  [" + i + "]    null" );
					}
				}
			}
		}
	}
}
