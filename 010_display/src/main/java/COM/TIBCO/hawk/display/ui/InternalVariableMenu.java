package COM.TIBCO.hawk.display.ui;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu of the internal variables the agent resolves in actions; each item's action command is the
 * variable reference to insert, e.g. "${Internal.Agent Name}".
 */
public class InternalVariableMenu extends JMenu
{
	static final String CNAME = InternalVariableMenu.class.getName();

	/**
	 * Menu items appear in this order.
	 */
	static final String[] internalNames = {"Agent Name", "Hawk Domain", "Current RuleBase",
		"Current Rule", "Current Test", "Current Action", "ConditionTrueTime"};

	public InternalVariableMenu(ActionListener listener)
	{
		super("Internal Variables");
		for (int i = 0; i < internalNames.length; i++)
		{
			JMenuItem mi = new JMenuItem(internalNames[i]);
			mi.setActionCommand("${Internal." + internalNames[i] + "}");
			// One listener hears every item and tells them apart by action command.
			mi.addActionListener(listener);
			add(mi);
		}
	}
}
