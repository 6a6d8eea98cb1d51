package COM.TIBCO.hawk.utilities.command;

/**
 * @memo Command resources.
 *
 *       This is the default command resource container and contains all of the
 *       static strings used in the <code>Command</code> suite. It extends the
 *       <code>CommandResources</code> class which defines the actual contents
 *       of the container.
 *
 *    <b>Note:</b>
 *
 * @see Command
 * @see CommandResources
 * @see COM.TIBCO.hawk.utilities.resources.ListResource
 */

public class CommandResources_en_US
   extends CommandResources {}
