/*
 * Declares the adapter's command line: four options covering the Hawk root directory, the XML
 * configuration file, the default trace level and a check-only switch, each with help text and a
 * default. The constructor passes them, with the command name, the help text and a Trace, to the
 * Command base class.
 */
package COM.TIBCO.hawk.agent.msghma;

import COM.TIBCO.hawk.utilities.command.Command;
import COM.TIBCO.hawk.utilities.command.CommandException;
import COM.TIBCO.hawk.utilities.command.IntegerArgument;
import COM.TIBCO.hawk.utilities.command.Parameter;
import COM.TIBCO.hawk.utilities.command.StringArgument;
import COM.TIBCO.hawk.utilities.trace.Trace;

import java.io.File;

public final class MsgHmaCommand extends Command
{
  private static final String sCommandName = "TibHawkRVHma";
  private static final String sCommandHelp =
    "The TIBCO Hawk Rendezvous Messaging Adapter provides rendezvous access support for TIBCO Hawk. ";

  /**
   * Public so other classes can refer to the same option strings.
   */
  public static final String HAWK_ROOT    = "-hawk_root";
  public static final String XML_FILE     = "-xml_file";
  public static final String TRACE_LEVEL  = "-trace_level";
  public static final String CHECK_ONLY  = "-check_only";

  /**
   * The boolean after each option name is true only for -xml_file. -check_only has count 0 and no
   * argument object, while the other options have count 1 and one string or integer argument. The
   * -hawk_root default is built with File.separator, giving /tibco/hawk on Unix-like systems, and
   * the trace level defaults to "0".
   */
  private static Parameter[] sParameters =
  {
    new Parameter(HAWK_ROOT
                  , false
                  , "Specifies the path of the TIBCO Hawk install directory."
                  , 1
                  , new StringArgument("installdir",
                                       File.separator + "tibco" + File.separator + "hawk",
                                       "A fully specified path.")),

    new Parameter(XML_FILE
                  , true
                  , "Specifies the TIBCO Hawk Rendezvous Messaging Adapter " +
                    "configuration (XML) file to be loaded."
                  , 1
                  , new StringArgument("xmlfile",
                                       null,
                                       "A fully specified filename.")),

    new Parameter(TRACE_LEVEL
                  , false
                  , "Specifies the TIBCO Hawk Rendezvous Messaging Adapter default trace level."
                  , 1
                  , new IntegerArgument("tracelevel",
                                        "0",
                                        "Default trace level.")),
    new Parameter(CHECK_ONLY
                  , false
                  , "Specifies that the TIBCO Hawk Rendezvous Messaging Adapter " +
                    "should do the checking only on the XML configuration " +
                    "file instead of loading the microagents."
                  , 0
                  , (StringArgument)null)
  };

  /**
   * The option table is static, so every instance passes the same array.
   */
  public MsgHmaCommand(Trace inTrace) throws CommandException
  {
    super(sCommandName, sCommandHelp, sParameters, inTrace);
  }
}
