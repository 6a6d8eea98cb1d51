package COM.TIBCO.hawk.display.ui;

import java.awt.event.ActionListener;

/**
 * Supplies the items of a MenuButton: labels and action commands, index for index; the chosen
 * item's command comes back through actionPerformed.
 */
public interface MenuButtonListener extends ActionListener
{
	public String[] getActionLabels();
	/**
	 * May be null or shorter than the labels; MenuButton then uses the label.
	 */
	public String[] getActionCmds();
}
