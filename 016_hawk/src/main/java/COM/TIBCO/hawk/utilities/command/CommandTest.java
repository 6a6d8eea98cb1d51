/*
 * Defines a test command whose option table covers the cases the command classes handle. These are
 * string, integer and double arguments, required and optional options, and fixed repeat counts of
 * 1 and 2, plus ZERO_OR_MORE and ONE_OR_MORE. The table also has options with no arguments, a
 * three-argument session option, and an integer argument whose default cannot be parsed. main
 * builds the command, passes the command-line words to parse, then calls dump, and prints the
 * stack trace of any exception.
 */
package COM.TIBCO.hawk.utilities.command;

import COM.TIBCO.hawk.utilities.trace.Trace;

/**
 * The static Argument arrays are shared: DefaultArgs backs -req_def and -2req_def, and
 * NoDefaultArgs backs seven more options, so one Argument instance serves several Parameters. The
 * no-argument options pass (Argument) null, which leaves the Parameter with a null argument array
 * and an argument count of 0. The default "bad integer" in BadDefaultArg makes
 * IntegerArgument.validate return false, because new Integer throws NumberFormatException for it.
 */
public final class CommandTest extends Command
{
    /** The default values for the arguments is TheDefault, 1, and 1.1.
     */
    static Argument[] DefaultArgs =
    {
        new StringArgument ("string" ,"TheDefault"   , "This is a string parameter." ),
        new IntegerArgument("integer","1"            , "This is an integer parameter."),
        new DoubleArgument ("double" ,"1.1"          , "This is a double parameter." )
    };

    /** No default values are specified for the arguments.
     */
    static Argument[] NoDefaultArgs =
    {
        new StringArgument ("string" ,null   , "This is a string parameter." ),
        new IntegerArgument("integer",null   , "This is an integer parameter."),
        new DoubleArgument ("double" ,null   , "This is a double parameter." )
    };

    /** A parameter with an invalid default value defined.
     */
    static Argument[] BadDefaultArg =
    {
        new IntegerArgument("one", "bad integer","This is a integer parameter with an invalid default value defined.")
    };

    /** The following command parameters are defined for command tests.
     *
     * <li>-rvd_session
     * <li>-string
     * <li>-integer
     * <li>-double
     * <li>-req_def
     * <li>-req_nodef
     * <li>-2op
     * <li>-2req_def
     * <li>-2req_nodef
     * <li>-zero_or_more_op
     * <li>-zero_or_more_req
     * <li>-one_or_more_op
     * <li>-one_or_more_req
     * <li>-op_noargs
     * <li>-req_noargs
     * <li>-bad_default
     */
    static Parameter[] sParameters =
    {
        new RvSessionParameter
        (
            "-rvd_session",
            "Specifies the connection parameters for the TIBCO Rendezvous rvd"
            + " daemon to be used by this application for communication with the"
            + " TIBCO Hawk agent.",
            "7474",
            "",
            "tcp:7474"
        ),
        new Parameter
        (
            "-string",
            false,
            "This option takes one or more string arguments.",
            Parameter.ONE_OR_MORE,
            new StringArgument ("string" ,null, "This is a string parameter." )
        ),
        new Parameter
        (
            "-integer",
            false,
            "This option takes one or more integer arguments.",
            Parameter.ONE_OR_MORE,
            new IntegerArgument ("integer" ,null, "This is an integer parameter." )
        ),
        new Parameter
        (
            "-double",
            false,
            "This option takes one or more double arguments.",
            Parameter.ONE_OR_MORE,
            new DoubleArgument ("double" ,null, "This is a double parameter." )
        ),
        new Parameter
        (
            "-req_def",
            true,
            "This is a required option which takes 1 string, 1 integer, and 1 double parameter.",
            1,
            DefaultArgs
        ),
        new Parameter
        (
            "-req_nodef",
            true,
            "This is a required option which takes 1 string, 1 integer, and 1 double parameter.",
            1,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-2op",
            false,
            "This ption takes 2 sets of 1 string, 1 integer, and 1 double parameters.",
            2,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-2req_def",
            true,
            "This is a required option which takes 2 sets of 1 string, 1 integer, and 1 double parameters.",
            2,
            DefaultArgs
        ),
        new Parameter
        (
            "-2req_nodef",
            true,
            "This is a required option which takes 2 sets of 1 string, 1 integer, and 1 double parameters.",
            2,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-zero_or_more_op",
            false,
            "This option takes zero or more sets of 1 string, 1 integer, and 1 double parameters.",
            Parameter.ZERO_OR_MORE,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-zero_or_more_req",
            true,
            "This is a required option which takes zero or more sets of 1 string, 1 integer, and 1 double parameters.",
            Parameter.ZERO_OR_MORE,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-one_or_more_op",
            false,
            "This option takes one or more sets of 1 string and 1 integer parameters.",
            Parameter.ONE_OR_MORE,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-one_or_more_req",
            true,
            "This is a required option which takes one or more sets of 1 string and 1 integer parameters.",
            Parameter.ONE_OR_MORE,
            NoDefaultArgs
        ),
        new Parameter
        (
            "-op_noargs",
            false,
            "This option takes no parameters.",
            0,
            (Argument) null
        ),
        new Parameter
        (
            "-req_noargs",
            true,
            "This is an required option which takes no parameters.",
            0,
            (Argument) null
        ),
        new Parameter
        (
            "-bad_default",
            false,
            "This option has an invalid default value specified. This should generate an internal error.",
            1,
            BadDefaultArg
        )
    };

    /** Constructs a <code>CommandTest</code> instance.
     *
     * @throws CommandException If the command cannot be constructed.
     */
    public CommandTest(Trace inTrace) throws CommandException
    {
        // sParameters is static, so every CommandTest instance hands the same 16 Parameter objects
        // to Command. Its -rvd_session entry comes from the five-argument RvSessionParameter
        // constructor, which marks it required with a repeat count of 1.
        super("CommandTest", "This command provides options designed to test the COM.TIBCO.hawk.utilities.configuration classes.", sParameters, inTrace);
    }

    /** Constructs an instance of <code>CommandTest</code>, parses <code>inArgs</code>
     * and dumps its contents.
     * 
     * <p>If an exception is thrown, its stack trace is printed.
     *
     * @param inArgs The command line to be processed.
     */
    public static void main(String[] inArgs)
    {
        // Construction, parse and dump share one try block, so a failure in any step skips the
        // steps after it.
        try
        {
            // No Trace is given; null goes straight through to the Command constructor.
            Command theCommand = new CommandTest(null);
            theCommand.parse(inArgs, true);
            // Reached only when parse returns without throwing.
            theCommand.dump();
        }
        catch (Exception caughtException)
        {
            // Catches the constructor's CommandException and any other Exception, prints the stack
            // trace and lets main return normally; Errors are not caught.
            caughtException.printStackTrace();
        }
    }
}
