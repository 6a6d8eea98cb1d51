package COM.TIBCO.hawk.display.ui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import COM.TIBCO.hawk.display.DisplayDefines;

/**
 * Small button that pops up a menu of the listener's actions below itself.
 */
public class MenuButton extends JButton implements ActionListener
{
	static final String CNAME = MenuButton.class.getName();

	private MenuButtonListener _listener;

	public MenuButton(MenuButtonListener listener)
	{
		super("...");
		_listener = listener;
		setMargin(new Insets(0, 0, 0, 0));
		setBorder(DisplayDefines.raisedBorder);
		setBackground(Color.lightGray);
		addActionListener(this);
	}

	/**
	 * The menu is built on every click from the listener's current labels and commands.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String[] labels = _listener.getActionLabels();
		String[] cmds = _listener.getActionCmds();
		JPopupMenu menu = new JPopupMenu();
		// A null labels array shows an empty menu.
		for (int i = 0; labels != null && i < labels.length; i++)
		{
			JMenuItem mi = new JMenuItem(labels[i]);
			// Where cmds is null or too short, the label serves as the command.
			mi.setActionCommand(cmds != null && i < cmds.length ? cmds[i] : labels[i]);
			mi.addActionListener(_listener);
			menu.add(mi);
		}
		// Opens just below the button, aligned to its left edge.
		menu.show(this, 0, getHeight());
	}
}
