/*
 * A list model that holds the command and comment entries which the manager fills and the control
 * displays, with no behaviour added.
 */
package COM.TIBCO.hawk.display.tekmon;

import javax.swing.DefaultListModel;

public class AgentCommandList extends DefaultListModel
{
    // ------------------------------------------------------------
    // CONSTUCTOR
    // ------------------------------------------------------------
    public AgentCommandList ()
    {
    }
}
