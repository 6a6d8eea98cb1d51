/*
 * Declares the command-line options that configure tracing: getParameters builds one Parameter per
 * option, each with the option name, help text and a typed argument that has a default. The option
 * names are the keys the Trace(Command) constructors look up. Those constructors cast the level
 * value to Integer and the size and count values to Long, and use 0 where a value is absent, so
 * the argument types chosen here must match those casts.
 */
package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.command.CommandEnabled;
import COM.TIBCO.hawk.utilities.command.IntegerArgument;
import COM.TIBCO.hawk.utilities.command.LongArgument;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;

import java.io.File;

/** Contains command definitions for Trace.
 */
public final class TraceCommand implements CommandEnabled
{

	//-------------------------------------------------------------------------------------------
	// Public Class Variables
	//-------------------------------------------------------------------------------------------

	/** Defines specification for TRACE_LEVEL command
	 */
	public static final String TRACE_LEVEL = "-trace_level";

	/** Defines specification for TRACE_DIRECTORY command
	 */
	public static final String TRACE_DIRECTORY = "-trace_directory";

	/** Defines specification for TRACE_FILENAME command
	 */
	public static final String TRACE_FILENAME = "-trace_filename";

	/** Defines specification for TRACE_MAXFILESIZE command
	 */
	public static final String TRACE_MAXFILESIZE = "-trace_maxfilesize";

	/** Defines specification for TRACE_MAXFILENUM command
	 */
	public static final String TRACE_MAXFILENUM = "-trace_maxfilenum";

	//-------------------------------------------------------------------------------------------
	// Public Instance Methods
	//-------------------------------------------------------------------------------------------

	/** Method named like the class; it is not a constructor and does nothing.
	 */
	public void TraceCommand(){}

	/** Returns the trace command line parameters.
	 */
	@Override
	public Parameter[] getParameters()
	{
		// A new array and new Parameter objects are built on each call, so callers never share
		// entries, and the index order sets the order in which the five options are returned.
		final Parameter[] theParameters = new Parameter[5];

		// The default is "." followed by the platform separator, the current directory, e.g. "./"
		// on Unix, which matches Trace.DEFAULT_DIRECTORY_NAME there.
		theParameters[0] = new Parameter(TraceCommand.TRACE_DIRECTORY, true, 
                       "Specifies the directory where trace files are to be created.",
			1,
			new StringArgument(
				"directory",
				"."+File.separator,
				"A fully specified path (e.g. "+File.separator+"opt"+File.separator+"tibco"+File.separator+"hawk"+File.separator+"log)."
			)
		);

		// The default "stderr" is the same as Trace.DEFAULT_FILE_NAME.
		theParameters[1] = new Parameter(TraceCommand.TRACE_FILENAME, true,
                       "Specifies the name to be used for created trace files."+
                       "A 3 digit number is added to the name to indicate the "+
                       "roll-over sequence (e.g. filename_001.log). The names "+
                       "stdout or stderr can be specified to direct trace "+
                       "output to standard out and error, respectively.",
			1,
			new StringArgument(
				"filename",
				"stderr",
				"A file name (e.g. filename.log)."
			)
		);

		// LongArgument makes the value arrive as a Long, which Trace(Command) unboxes with
		// longValue.
		theParameters[2] = new Parameter(TraceCommand.TRACE_MAXFILESIZE, true,
                  "Specifies the maximum trace file size. When a trace file "+
                  "reaches this size we rollover to a new trace file.",
			1,
			new LongArgument(
				"maxsize",
				"1024",
				"The maximum trace file size in kilobytes."
			)
		);

		theParameters[3] = new Parameter(TraceCommand.TRACE_MAXFILENUM, true, 
                       "Specifies the maximum number of trace files. Only this "+
                       "many rolling trace files are maintained. If this number "+
                       "is exceeded the oldest trace file is deleted.",
			1,
			new LongArgument(
				"maxnum",
				"5",
				"The maximum number of trace files."
			)
		);

		// IntegerArgument matches the Integer cast in Trace(Command); the default "0" equals
		// Trace.ALWAYS, and the -1 in the help text equals Trace.ALL.
		theParameters[4] = new Parameter(TraceCommand.TRACE_LEVEL, true, 
                       "Specifies the initial trace level. The trace level "+
                       "determines what category of trace messages actually get "+
                       "traced. A value of -1 indicates trace all categories.",
			1,
			new IntegerArgument(
				"tracelevel",
				"0",
				"The initial trace level."
			)
		);

		return theParameters;

	}

}
