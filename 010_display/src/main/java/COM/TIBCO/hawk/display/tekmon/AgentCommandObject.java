/*
 * An entry in the command list: a command or a comment, its display text, and whether it fits a
 * set of selected display objects.
 */
package COM.TIBCO.hawk.display.tekmon;

import java.util.Vector;

public interface AgentCommandObject
{
    boolean isCommand ( );
    String  getText ( );
    boolean includeAgents ( Vector list );
}
