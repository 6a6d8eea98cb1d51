/*
 * Describes the five trace command-line switches as Parameter objects for code that works through
 * the CommandEnabled interface. The switch names are public constants, so other code can match
 * parsed switches against the same strings used here. Each call to getParameters builds a fresh
 * array. Every parameter is flagged, has occurrences set to 1, and carries one typed argument
 * whose default is written as a string.
 */
package COM.TIBCO.hawk.utilities.trace;

import COM.TIBCO.hawk.utilities.command.CommandEnabled;
import COM.TIBCO.hawk.utilities.command.IntegerArgument;
import COM.TIBCO.hawk.utilities.command.LongArgument;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;

import java.io.File;

/**
 * Provides descriptions of the command line switches controlling tracing.  
 */

public
final class TraceCommand implements CommandEnabled
{
    /**
     * Switch names are as typed on the command line, leading dash included; getParameters uses
     * these same constants as the parameter names.
     */
    public static final String TRACE_LEVEL
	= "-trace_level";

    public static final String TRACE_DIRECTORY
	= "-trace_directory";

    public static final String TRACE_FILENAME
	= "-trace_filename";

    public static final String TRACE_MAXFILESIZE
	= "-trace_maxfilesize";

    public static final String TRACE_MAXFILENUM
	= "-trace_maxfilenum";

    public
    void TraceCommand()
    {
    }

    /**
     * Returns a new array on every call, so a caller that keeps or alters it does not affect later
     * calls. The order is directory, filename, max size, max count, level, which is not the order
     * of the constants above.
     */
    public Parameter[] 
    getParameters() 
    { 
	// Defaults are strings even for the Long and Integer arguments, e.g. maxsize "1024" meaning
	// 1024 kilobytes. The directory default is "." plus the platform separator, the current
	// directory. The filename default "stderr" sends trace output to standard error, as the
	// description states.
	Parameter[] theParameters =
	{
	    new Parameter
	    ( 
		/* name        */ TRACE_DIRECTORY,
		/* flag        */ true,
		/* description */
		"Specifies the directory where trace files are to be created.",
		/* occurrences */ 1,
		new StringArgument
		(
		    /* argument name     */ "directory",
		    /* argument default  */ "."+File.separator,
		    /* argument desc     */ "A fully specified path "+
		                           "(e.g. "+File.separator+"opt"+
			    	           File.separator+"tibco"+File.separator+
				           "hawk"+File.separator+"log)."
		)
	    ),
	    new Parameter
	    ( 
		/* name        */ TRACE_FILENAME,
		/* flag        */ true,
		/* description */
		"Specifies the name to be used for created trace files."+
		"A 3 digit number is added to the name to indicate the "+
		"roll-over sequence (e.g. filename_001.log). "+
		"The names stdout or stderr can be specified to direct trace "+
		"output to standard out and error, respectively.",
		/* occurrences */ 1,
		new StringArgument
		(
		    /* argument name     */ "filename",
		    /* argument default  */ "stderr",
		    /* argument desc     */ "A file name (e.g. filename.log)."
		)
	    ),
	    new Parameter
	    ( 
		/* name        */ TRACE_MAXFILESIZE,
		/* flag        */ true,
		/* description */
		"Specifies the maximum trace file size. "+
		"When a trace file reaches this size we "+
		"rollover to a new trace file.",
		/* occurrences */ 1,
		new LongArgument
		(
		    /* argument name     */ "maxsize",
		    /* argument default  */ "1024",
		    /* argument desc     */ 
		    "The maximum trace file size in kilobytes."
		)
	    ),
	    new Parameter
	    ( 
		/* name        */ TRACE_MAXFILENUM,
		/* flag        */ true,
		/* description */
		"Specifies the maximum number of trace files. "+
		"Only this many rolling trace files are maintained. "+
		"If this number is exceeded the oldest trace file "+
		"is deleted.",
		/* occurrences */ 1,
		new LongArgument
		(
		    /* argument name     */ "maxnum",
		    /* argument default  */ "5",
		    /* argument desc     */ 
		    "The maximum number of trace files."
		)
	    ),
	    new Parameter
	    ( 
		/* name        */ TRACE_LEVEL,
		/* flag        */ true,
		/* description */
		"Specifies the initial trace level. "+
		"The trace level determines what category "+
		"of trace messages actually get traced. "+
		"A value of -1 indicates trace all categories.",
		/* occurrences */ 1,
		new IntegerArgument
		(
		    /* argument name     */ "tracelevel",
		    /* argument default  */ "0",
		    /* argument desc     */ 
		    "The initial trace level."
		)
	    ),
	};
	return(theParameters); 
    }

}
