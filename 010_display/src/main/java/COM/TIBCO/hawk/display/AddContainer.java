package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>A dialog class for adding containers. If new containers are to be added into a
 * cluster, this is the class that handles the request. Users are prompted for a
 * name to be given to a container, which is then added into the cluster tree as
 * requested.
 *
 */
public class AddContainer
{
	static final String CNAME = AddContainer.class.getName();

	/** The top-level frame from which this dialog is invoked */
	private TopLevelFrame frame;
	private HawkEvent hEvent;
	private JTextField containerNameField;
	/** Combo box of the containers the new container can be added to */
	private JComboBox containerToField;
	/** Container current list used for internal housekeeping */
	private Vector containerList = new Vector(10);

	/**
	 * Builds the dialog and shows it at once at 400x300; the container list is read from the
	 * "Agents" tree while the panel is built, so that tree must already exist.
	 */
	public AddContainer(HawkEvent hEvent)
	{
		this.hEvent = hEvent;
		frame = new TopLevelFrame("Add Container Dialog");
		JPanel outerControlPanel = new JPanel();
		outerControlPanel.setLayout(new BorderLayout());
		outerControlPanel.setBorder(DisplayDefines.emptyBorder);
		outerControlPanel.setPreferredSize(new Dimension(400, 300));
		outerControlPanel.setBackground(Color.lightGray);
		outerControlPanel.add("Center", constructContainerPanel());
		outerControlPanel.add("South",  constructBottomControls());
		frame.getContentPane().add(outerControlPanel);
		frame.activate(0, 0, 400, 300);
	}

	/**
	 * Creates the bottom set of command buttons, <code>OK</code> and <code>Cancel</code>.
	 * It initiates on click of the Ok button the adding of a node to the Hawk cluster
	 * tree. If the Cancel button is clicked, the AddContainer dialog is closed
	 * and returns to a mode where it can handle the next request.
	 *
	 */
	public JPanel constructBottomControls()
	{
		// define the bottom panel for the command buttons
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		bottomPanel.setBorder(DisplayDefines.lightLoweredBorder);
		bottomPanel.setBackground(Color.lightGray);
		JButton okButton = new JButton("OK");
		okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
		okButton.setMargin(new Insets(5, 5, 5, 5));
		okButton.setBackground(Color.lightGray);
		okButton.setBorder(DisplayDefines.raisedBorder);
		ActionListener okListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ok();
			}
		};
		okButton.addActionListener(okListener);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
		cancelButton.setMargin(new Insets(5, 5, 5, 5));
		cancelButton.setBackground(Color.lightGray);
		cancelButton.setBorder(DisplayDefines.raisedBorder);
		ActionListener cancelListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		};
		cancelButton.addActionListener(cancelListener);
		bottomPanel.add(okButton);
		bottomPanel.add(cancelButton);
		return (bottomPanel);
	}

	/**
	 * Creates the input panel for the <i>Add Container</i> dialog.
	 */
	public JPanel constructContainerPanel()
	{
		// define the top panel and the client panel
		JPanel outerPanel = new JPanel();
		outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
		outerPanel.setBackground(Color.lightGray);
		outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Add Container"));
		outerPanel.add(Box.createRigidArea(new Dimension(1, 10)));
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		namePanel.setBackground(Color.lightGray);
		JLabel nameLabel = new JLabel("Container Name   : ");
		containerNameField = new JTextField();
		containerNameField.setPreferredSize(new Dimension(150, 25));
		containerNameField.setBackground(Color.white);
		containerNameField.setText("No Name");
		namePanel.add(nameLabel);
		namePanel.add(containerNameField);
		// construct pane for container to add to 
		JPanel addPanel = new JPanel();
		addPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		addPanel.setBackground(Color.lightGray);
		JLabel toLabel = new JLabel("Add To Container : ");
		containerToField = new JComboBox();
		containerToField.setPreferredSize(new Dimension(150, 25));
		containerToField.setMaximumSize(new Dimension(150, 25));
		containerToField.setBackground(Color.white);
		// Must run before setSelectedIndex(0): the combo box is filled here, and selecting index 0
		// on an empty box throws.
		getCurrentContainerList();
		containerToField.setSelectedIndex(0);
		addPanel.add(toLabel);
		addPanel.add(containerToField);
		// add to the main panel
		outerPanel.add(namePanel);
		outerPanel.add(Box.createRigidArea(new Dimension(1, 20)));	
		outerPanel.add(addPanel);
		outerPanel.add(Box.createRigidArea(new Dimension(1, 20)));	
		return (outerPanel);
	}

	/**
	 * Retrieves the roster of containers present in the cluster.
	 */
	public void getCurrentContainerList()
	{
		// Each call resets the name to "No Name" and rebuilds both lists, so a reopened dialog
		// never shows the previous entry or stale containers.
		containerNameField.setText("No Name");
		containerList.removeAllElements();
		if (containerToField.getItemCount() > 0)
		{
			containerToField.removeAllItems();
		}
		// The "Agents" node itself comes first in the breadth-first walk, so index 0 is always the
		// root and the default target.
		DefaultMutableTreeNode root = HawkEventManager.locateContainer("Agents");
		Enumeration bfe = root.breadthFirstEnumeration();
		while (bfe.hasMoreElements())
		{
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) bfe.nextElement();
			// containerList and the combo box are filled in the same order, so a combo index is
			// also a containerList index; ok() relies on this.
			containerList.addElement(tn);
			containerToField.addItem(tn);
		}	
	}

	/**
	 * <i>ok</i> handler for actions from the user. It closes the <i>Add Container</i>
	 * dialog upon a successful add to the given cluster.
	 */
	public void ok()
	{
		// The checks run in order: name rules, then uniqueness, then length. A name such as
		// "Agents" gets the reserved-name message, not the duplicate one.
		if (!isNameValid())
		{
			JOptionPane.showMessageDialog(frame, "Container Name cannot be null or\n"
									 + "start with a blank character.\n"
									 + "Also, \"" + "Rulebases"
									 + "\", \"" + "Repositories"
									 + "\",\n\"" + "Agents" 
									 + "\" and \"" + "Discovered"
									 + "\" are reserved\n"
									 + "container names and cannot be used.", "Error",
									 JOptionPane.ERROR_MESSAGE);
		}
		else if (!isUnique())
		{
			JOptionPane.showMessageDialog(frame, "Container - " + containerNameField.getText() + " "
									 + "already in list." + "\n"
									 + "Container Name has to be unique.", "Error",
									 JOptionPane.ERROR_MESSAGE);
		}
		else if (containerNameField.getText().length() > 15)
		{
			JOptionPane.showMessageDialog(frame, "Container - " + containerNameField.getText() + "\n"
									 + "is greater than 15 characters long !", "Error",
									 JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			int indx = containerToField.getSelectedIndex();
			// The index maps into containerList because both lists were filled together in
			// getCurrentContainerList.
			DefaultMutableTreeNode tn = (DefaultMutableTreeNode) containerList.elementAt(indx);
			// create the new container
			hEvent.getEventManager().addNewContainer(containerNameField.getText(), tn);
			// The frame closes only after a successful add; on any error message the dialog stays
			// open for correction.
			frame.close();
		}
	}

	/**
	 * <i>cancel</i> handler for actions from the user which closes the <i>Add Container</i>
	 * dialog comprising command buttons, <code>OK</code> and <code>Cancel</code>.
	 *
	 */
	public void cancel()
	{
		frame.close();
	}

	/**
	 * Checks that the proposed container name is not empty, does not start with
	 * a blank and is not a reserved container name.
	 */
	public boolean isNameValid()
	{
		boolean valid = false;
		String cName = containerNameField.getText();
		// Only a leading blank is rejected; trailing blanks pass and make a different name.
		if ((cName != null) && (!cName.equals("")) && (!cName.startsWith(" ")))
		{
			// The comparison is case sensitive, so "agents" is accepted.
			if ((!cName.equals("Rulebases"))
			   && (!cName.equals("Repositories")) 
			   && (!cName.equals("Agents"))
			   && (!cName.equals("Discovered")))
	 		{
				valid = true;
			}
		}
		return (valid);
	}

	/**
	 * Checks to ensure that the proposed container name is unique.
	 */
	public boolean isUnique()
	{
		boolean unique = true;
		String cName = containerNameField.getText();
		// An empty or null name counts as not unique, so ok() can never add one even if the
		// earlier check changes.
		if ((cName != null) && (!cName.equals("")))
		{
			int size = containerList.size();
			for (int i = 0; i < size; i++)
			{
				// Names are compared through the tree node's toString(), so uniqueness covers
				// every node under "Agents", including ones at any depth.
				String name = ((DefaultMutableTreeNode) containerList.elementAt(i)).toString();
				if (name.equals(cName))
				{
					unique = false;
					break;
				}
			}
		}
		else
		{
			unique = false;
		}
		return (unique);
	}

	/**
	 * Makes visible the <i>Add Container</i> frame to the end user.
	 */
	public void makeVisible()
	{
		// The list is rebuilt before the frame is shown, so containers added since the last use
		// appear as targets.
		getCurrentContainerList();
		containerToField.setSelectedIndex(0);
		frame.activate();
	}

}
