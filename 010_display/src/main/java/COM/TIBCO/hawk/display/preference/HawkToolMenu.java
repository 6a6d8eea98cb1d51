/*
 * A preferences panel that keeps an ordered list of tool-menu entries, loads them from numbered
 * resource keys, writes them back in the same numbered form, and turns them into a Swing menu with
 * one item per entry. The list is edited through ToolMenuEditor, which serves as both model and
 * listener for a TableListPanel. New, Edit and Copy open a modal dialog whose System/Java radio
 * buttons switch a CardLayout between two detail panels. On OK, onUpdateData validates the fields
 * and writes into the list. The edit boxes, combo box, radio buttons and _editingItem are
 * outer-class fields shared by every inner panel, so addControls must run before any dialog is
 * shown.
 */
package COM.TIBCO.hawk.display.preference;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;
import COM.TIBCO.hawk.display.ui.DialogControlPanel;
import COM.TIBCO.hawk.display.ui.ModalDialog;
import COM.TIBCO.hawk.display.ui.ModalDialogListener;
import COM.TIBCO.hawk.display.ui.TableListListener;
import COM.TIBCO.hawk.display.ui.TableListModel;
import COM.TIBCO.hawk.display.ui.TableListPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.MenuShortcut;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subclass of HawkPreferenceBasePanel that display preference panel for tools menu 
 *
 */
public class HawkToolMenu extends HawkPreferenceBasePanel
{
	final static String CNAME = HawkToolMenu.class.getName ();

	/**
	 * Set to -1 by the constructor and not read anywhere else in this class.
	 */
	protected int _currentItem;
	/**
	 * Entries in menu order; null until loadResource runs, and replaced as a whole on each reload.
	 */
	protected Vector _menuList;

	private ValueEditBox _menuItemLabel;
	private ValueEditBox _menuItemCommand;
	private ValueEditBox _javaItemLabel;
	private ValueEditBox _javaItemCommand;
	private ValueEditBox _javaArgs;
	private JComboBox 	_priorityCB;
	private ToolMenuEditor _toolMenuEditor = null;
	/**
	 * Item being edited, or null when a new entry is being created; onUpdateData, isLabelExist and
	 * ToolMenuItemDetail all read it.
	 */
	private MenuListItem _editingItem;
	private JRadioButton systemButton;
	private JRadioButton javaButton;
	private CardLayout cLayout;
	private SystemMenuItemDetail systemCommandPanel;
	private JavaMenuItemDetail javaCommandPanel; 
	private JPanel controlPanel;

	/// Constructors
	public HawkToolMenu () {
		super();
		_currentItem = -1;
	}

	/**
	 * add controls for this panel
	 */
	public boolean addControls ()
	{
		// Returns false so the editor is built only once. The radio buttons are created first
		// because ToolMenuItemDetail and onUpdateData use these same instances.
		if (_toolMenuEditor != null) return false;
		//displays system and java radio buttons
		systemButton = new JRadioButton("System");
		javaButton = new JRadioButton("Java");
		add ("Center", new ToolMenuPanel());
		return true;
	}

	/**
	 * Create the tools menu populated with menuitems which are activated as they are clicked
	 */
	public JMenu createMenu(final String key, MenuShortcut sc)
	{
		// Dereferences _menuList, so loadResource must have run first; an empty list gives no menu
		// at all.
		if (_menuList.size () <= 0) return null;

		JMenu menu;
		// sc only decides between the caller's title and the default; it is never attached to the
		// menu. A custom key must be non-empty, because its first character becomes the mnemonic.
		if (key != null && sc != null) {
			menu = new JMenu (key);
			menu.setMnemonic (key.charAt(0));
		}
		else { // default menu
			menu = new JMenu ("Tools");
			menu.setMnemonic ('T');
		}

		for (int i=0; i<_menuList.size(); i++) {
			JMenuItem mi = createMenuItem ((MenuListItem)_menuList.elementAt(i));
			menu.add (mi);
		}
		return menu;
	}
	
	/**
	 * Update tools menu to include all tools entries 
	 */
	public JMenu updateToolsMenu(JMenu menu)
	{
		// When the list is empty this returns null and leaves the menu's old entries in place;
		// removeAll runs only when there is something to rebuild.
		if (_menuList.size () <= 0 || menu == null) return null;

		// clear out existing entries 
		menu.removeAll();

		for (int i=0; i<_menuList.size(); i++) {
			JMenuItem mi = createMenuItem ((MenuListItem)_menuList.elementAt(i));
			menu.add (mi);
		}
		return menu;
	}

	protected JMenuItem createMenuItem ( MenuListItem mli)
	{   return new ToolMenuItem (mli);
	}

	protected String getMenuItemTitle ()
	{
		return "Tools Menu Item";
	}

	protected String getMenuKey ()
	{
		return "ToolMenuItem";
	}

	protected Vector buildMenuDataList (PropertyResourceBundle resource)
	{
		Vector dataList = new Vector();
		if (resource == null) return dataList;

		// Reads ToolMenuItem0, ToolMenuItem1, and so on, stopping at the first missing key or
		// after 32 keys. For example, keys 0, 1 and 3 load only two entries, because key 2 is
		// absent.
		for (int i = 0; i < 32; i++) {
			String menuData = null;
			String key = getMenuKey()+i;
			try {
				menuData = resource.getString (key);
				MenuListItem menuItem = new MenuListItem ();
				// Only MissingResourceException is caught here, so a failure inside parse
				// propagates to the caller.
				menuItem.parse (menuData);
				dataList.addElement (menuItem);
			}
			catch (MissingResourceException mre) {
				break;
			}
		}
		return dataList;
	}

	public Vector getMenuList ()
	{
		return _menuList;
	}

	/**
	 *  Load (read) preference setting from resource bundle
	 */
	protected void loadResource (PropertyResourceBundle resources)
	{
		try {
			_menuList = buildMenuDataList (resources);
			if (_toolMenuEditor != null) {
				_toolMenuEditor.setListData (_menuList);
			}
		}
		catch (MissingResourceException mre) {
		}
	}

	/**
	 *  Save (write) preference setting to resource bundle
	 */
	protected void saveResource (PrintWriter out) throws IOException
	{
		if (_menuList == null) {
			return;
		}

		// The key suffix is the list position, so entries are renumbered from 0 with no gaps,
		// which is the form buildMenuDataList expects; only the first 32 are read back.
		for (int i=0; i<_menuList.size(); i++) {
			MenuListItem mi = (MenuListItem)_menuList.elementAt(i);
			String data = saveConvert (mi.dump());
			String output = getMenuKey()+i+'='+data;
			out.println(output);
		}
	}

	/**
	 * Reload controls from the saved resources.
	 */
	public void onReset ()
	{
		// Rebuilds the list from the stored resources and hands it to the editor; the unguarded
		// resetSelection call needs addControls to have run.
		loadResource ( _resources);
		_toolMenuEditor.resetSelection ();
	}
	/**
	 * Make any changes before saving
	 */
	public void onApply ()
	{
		if (_toolMenuEditor == null) return;
		// No additional changes required
		_toolMenuEditor.resetSelection ();
	}
	/**
	 * Set controls for this panel to the default value.
	 */
	public void onDefault ()
	{
	}

	/**
	 * Display tools menu item selected for edit
	 */
	public boolean showEditDialog (ModalDialogListener dlgListener)
	{
		// A new detail panel is built for every dialog, and it picks its starting card from
		// _editingItem, so callers set _editingItem before calling this.
		ToolMenuItemDetail menuItemDetail  = new ToolMenuItemDetail ();
		ModalDialog _dlg = new ModalDialog (_thePreference.getFrame(), getMenuItemTitle(), menuItemDetail, dlgListener);
		_dlg.center (400, 245);
		_dlg.setVisible (true);
		_dlg.setResizable (false);
		// The result is read from the dialog after setVisible returns; the OK handling itself
		// happens in dlgListener.onOk.
		return _dlg.isOk();
	}

	/**
	 * Panel holding the tools menu editor
	 *
	 */
	private class ToolMenuPanel extends DialogControlPanel
	{
		ToolMenuPanel()
		{
			super ();
			addControls ();
		}

		/**
		 * Creates the shared edit boxes and the priority combo before the editor, because the
		 * detail panels later add these same components. The combo's three values are the only
		 * priorities the Java card offers.
		 */
		protected boolean addControls()
		{
			_menuItemLabel = new ValueEditBox ();
			_menuItemCommand = new ValueEditBox ();
			_javaItemLabel = new ValueEditBox ();
			_javaItemCommand = new ValueEditBox ();
			_priorityCB = new JComboBox ();
			_javaArgs = new ValueEditBox ();  
			_priorityCB.addItem("Low");
			_priorityCB.addItem("Normal");
			_priorityCB.addItem("High");
			// Receives the current _menuList, which is null if resources have not been loaded yet;
			// loadResource later swaps in the real list through setListData.
			_toolMenuEditor = new ToolMenuEditor (_menuList);
			add (_toolMenuEditor, 10, 10, 320, 255);
			return true;
		}
	}
	/**
	 * Panel for edit many "menu" data
	 *
	 */
	private class ToolMenuEditor extends JPanel
	implements TableListModel, TableListListener
	{
		private ChangeListener _changetListener;
		private TableListPanel _tableListPanel;
		private Vector _listElements;
		private boolean isDerive;
		private final String[] _colunnHeaders = {"Label", "Command"};
		private final int[] _columnSizes = {100, 250};
		
		public ToolMenuEditor (Vector listElements)
		{
			this.setLayout(new BorderLayout());
			this.setPreferredSize(new Dimension (425, 200));
			this.setBackground (Color.lightGray);
			_listElements = listElements;
			_tableListPanel = new TableListPanel ("Menu Contents:", "", this);
			_tableListPanel.addButtonListListener (this);
			add ("Center", _tableListPanel);
		}

		public String[] getColumnHeadings () { return _colunnHeaders; }
		public int [] getColumnSizes () { return _columnSizes; }
		
		public Class getColumnClass (int col)
		{
			// Columns 0 and 1 are text; any other index reports Boolean, although getColumnCount
			// only ever exposes two columns.
			if (col < 2) return String.class;
			else return Boolean.class;
		}

		public Object getValueAt(int row, int column)
		{
			MenuListItem item = (MenuListItem)_listElements.elementAt (row);
			if (item != null) {
				// Column 0 shows the label; every other column index shows the command.
				if (column == 0) return item.getLabel();
				else return item.getCommand();
			}
			return "";
		}

		public int getRowCount ()
		{
			// A null list is shown as an empty table.
			if (_listElements == null) return 0;
			return _listElements.size();
		}

		public int getColumnCount ()
		{
			return 2;
		}
		
		public Vector getDataVector() 
		{
			return _listElements;
		}	 

		public void setListData (Vector listElements)
		{
			_listElements = listElements;
			_tableListPanel.setListElements (listElements);
			resetSelection ();
		}
		// implementation of TableListModel interface
		public Object onNew () 
		{
			// Clearing _editingItem does two things: the dialog opens on the System card, and
			// isLabelExist compares the new label against every row. The method returns null
			// because onUpdateData(true) appends the new item itself.
			_editingItem = null;
			_tableListPanel.setSelectedIndex (-1); 
			_menuItemLabel.setText ("");
			_menuItemCommand.setText ("");
			_javaItemLabel.setText ("");
			_javaItemCommand.setText ("");
			_priorityCB.setSelectedItem ("Normal");
			_javaArgs.setText("");
			ModalDialogListener dlgListener = new ModalDialogListener () {
				public boolean onOk () {
					return onUpdateData (true);
				}
				public void onCancel () {
				}
			};
			showEditDialog (dlgListener);
			return null;
		}

		public boolean onEdit (Object obj)
		{   
			_editingItem = (MenuListItem)obj;
			// Editing an existing row changes that object in place (derive false).
			return onEdit (_editingItem, false);
		}

		public boolean onEdit (MenuListItem ei, final boolean derive)
		{   
			// Stored in a field so the anonymous listener can read it when OK is pressed.
			isDerive = derive;
			_editingItem = ei;
			if (ei != null) {
				// An entry with a null priority, or the literal text "null", counts as a system
				// command; any other priority marks it as a Java entry, whose values go into the
				// Java fields.
				if( ei.getJavaPriority() == null || ei.getJavaPriority().equals("null") ) {
					_menuItemLabel.setText (ei.getLabel());
					_menuItemCommand.setText (ei.getCommand());
					_javaItemLabel.setText ("");
					_javaItemCommand.setText ("");
					_priorityCB.setSelectedItem ("Normal");
					_javaArgs.setText("");
				}
				else {
					_menuItemLabel.setText ("");
					_menuItemCommand.setText ("");
					_javaItemLabel.setText (ei.getLabel());
					_javaItemCommand.setText (ei.getCommand());
					_priorityCB.setSelectedItem (ei.getJavaPriority());
					_javaArgs.setText (ei.getJavaArgs());
				}
			}
			else {
				_menuItemLabel.setText("");
				_menuItemCommand.setText("");
				_javaItemLabel.setText("");
				_javaItemCommand.setText("");
				_priorityCB.setSelectedItem ("Normal");
				_javaArgs.setText("");
			}

			ModalDialogListener dlgListener = new ModalDialogListener () {
				public boolean onOk () {
					return onUpdateData (isDerive);
				}
				public void onCancel () {
				}
			};
			showEditDialog (dlgListener);
			return true;
		}   

		public boolean onRemove (Object obj)
		{
			// Only clears the edit target and allows the removal; this method does not touch the
			// list.
			_editingItem = null;
			return true;
		}

		public Object onCopy (Object obj)
		{
			_editingItem = null;
			try {
				// The clone is opened with derive true, so OK appends a fresh MenuListItem built
				// from the fields. Since the clone is not in the list, its label must differ from
				// every existing row.
				MenuListItem mli = (MenuListItem)((MenuListItem)obj).clone ();
				onEdit (mli, true);
				return mli;
			}
			catch (CloneNotSupportedException cnse) {
				return null;
			}
		}

		public boolean onUpdateData (boolean isNew) 
		{
			String menuLabel;
			String menuCmd;
			String menuPriority;
			String menuArgs;
			// The radio button that is selected when OK is pressed decides which set of fields is
			// read. A system entry gets a null priority and empty arguments, which is what onEdit
			// later recognises as a system command.
			if ( systemButton.isSelected() ) {   
				menuLabel = _menuItemLabel.getText ().trim ();
				menuCmd = _menuItemCommand.getText().trim ();
				menuPriority = null;
				menuArgs = "";
			}
			else {
				menuLabel = _javaItemLabel.getText().trim();
				menuCmd = _javaItemCommand.getText ().trim ();
				menuPriority = (String)_priorityCB.getSelectedItem();
				menuArgs = _javaArgs.getText().trim();
				if ( menuPriority == null )
					menuPriority = "Normal";
			}
			// Checks run in this order: label present, label unique, command present. Each failure
			// shows an error and returns false without changing the list.
			if (menuLabel.length() == 0) {
				showError ("Please enter a menu label!");
				return false;
			}
			// For example, re-saving an entry called Build under the same label passes, because
			// the row equal to Build is _editingItem itself.
			if (isLabelExist (menuLabel, _editingItem)) {
				showError ("Label '"+menuLabel+"' already exist!");
				return false;
			}
			if (menuCmd.length () == 0) {
				showError ("Please enter command associate with this the menu item!");
				return false;
			}
			// New entries are appended and the last row is selected. Edits write all four fields
			// back into _editingItem, so switching an entry from Java to System resets its
			// priority to null.
			if (isNew) {
				_editingItem = new MenuListItem (menuLabel, menuCmd, menuPriority, menuArgs);
				_listElements.addElement (_editingItem);
				_tableListPanel.setSelectedIndex (_listElements.size()-1); 
			}
			else {
				_editingItem.setLabel (menuLabel);
				_editingItem.setCommand (menuCmd);
				_editingItem.setJavaPriority( menuPriority );
				_editingItem.setJavaArgs( menuArgs );
			}
			_tableListPanel.resizeAndRepaint();
			return true;
		}

		public boolean isLabelExist (String l, MenuListItem mli)
		{
			for (int i=0; i<getRowCount(); i++) {
				MenuListItem item = (MenuListItem)_listElements.elementAt (i);
				String checkFor = item.getLabel();
				// The match is exact and case-sensitive, and rows are compared by identity, so
				// only the item being edited is skipped.
				if (checkFor.equals(l) && item != mli) return true;
			}
			return false;
		}

		public void resetSelection ()
		{
			_tableListPanel.resetSelection ();
		}

		public boolean onSelectionChanged (Object o)
		{
			// Forwards to the single listener registered by addChangetListener; a later
			// registration replaces the earlier one.
			if (_changetListener != null) _changetListener.stateChanged (new ChangeEvent(o));
			return true;
		}

		public boolean isNewEnabled ()  { return true; }
		public boolean isEditEnabled ()  { return true; }
		public boolean isRemoveEnabled ()  { return true; }
		public boolean isCopyEnabled ()  { return true; }

		public void addChangetListener (ChangeListener l)
		{
			_changetListener = l;
		}

		private void showError (String msg)
		{
			JOptionPane.showMessageDialog (_thePreference.getFrame(), msg, "Tools Menu Item", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Panel for menu item type selection
	 *
	 */
	protected class ToolMenuItemDetail extends JPanel
	{
		public ToolMenuItemDetail ()
		{
			this.setLayout(new BorderLayout());
			this.setBorder(DisplayDefines.etchedBorder);
			this.setBackground(Color.lightGray);
			
			JPanel selectPanel = new JPanel ();
			selectPanel.setLayout (new FlowLayout (FlowLayout.LEFT));
			selectPanel.setBorder (null);
			selectPanel.setBackground (Color.lightGray);
			
			// The same shared radio buttons are added to each new dialog. They are not in a
			// ButtonGroup, so each action listener sets both buttons' states by hand.
			selectPanel.add(systemButton);
			selectPanel.add(javaButton);
			cLayout = new CardLayout();
			controlPanel = new JPanel();
			controlPanel.setLayout(cLayout);
			controlPanel.setBorder (null);
			controlPanel.setBackground (Color.lightGray);
			systemCommandPanel = new SystemMenuItemDetail();
			javaCommandPanel = new JavaMenuItemDetail();
			controlPanel.add(systemCommandPanel, "System");
			controlPanel.add(javaCommandPanel, "Java");
			
			systemButton.addActionListener(new AbstractAction()
								{public boolean isEnabled() {return true;} 
									public void actionPerformed(ActionEvent e) {
										javaCommandPanel.setVisible(false);
										systemButton.setSelected(true);
										javaButton.setSelected(false);
										cLayout.show(controlPanel,
											"System");}});
			javaButton.addActionListener(new AbstractAction()
								{public boolean isEnabled() {return true;} 
									public void actionPerformed(ActionEvent e) {
										systemCommandPanel.setVisible(false);
										systemButton.setSelected(false);
										javaButton.setSelected(true);
										cLayout.show(controlPanel,
											"Java");}});
			
			add("North", selectPanel);
			add("Center", controlPanel);
			// Chooses the starting card by the same null/"null" priority rule that onEdit uses to
			// fill the fields.
			if ( _editingItem == null || _editingItem.getJavaPriority() == null
				|| _editingItem.getJavaPriority().equals("null") ) {
				systemButton.setSelected(true);
				javaButton.setSelected(false);
				cLayout.show(controlPanel, "System");
			}
			else {
				systemButton.setSelected(false);
				javaButton.setSelected(true);
				cLayout.show(controlPanel, "Java");
			}
		}

	}
		
	/**
	 * Panel for system menu item detail
	 *
	 */
	private class SystemMenuItemDetail extends DialogControlPanel
	{
		public SystemMenuItemDetail ()
		{
			addControls ();
		}
		
		public boolean addControls ()
		{
			add (new JLabel ("Menu Label:"), 10, 0, 100, 20);
			add (new JLabel ("Command:"), 10, 30, 100, 20);
			add (_menuItemLabel, 105, 0, 265, 20);
			add (_menuItemCommand, 105, 30, 265, 20);
			// On the System card, the Insert button adds variables to the command box.
			add (new InsertVariableButton (_menuItemCommand), 380, 30, 75, 20);
			return true;			
		}
	}
	
	/**
	 * Panel for java menu item detail
	 *
	 */
	private class JavaMenuItemDetail extends DialogControlPanel
	{
		public JavaMenuItemDetail ()
		{
			addControls ();
		}
		
		public boolean addControls ()
		{
			//add controls to edit java commands
			add (new JLabel ("Menu Label:"), 10, 0, 100, 20);
			add (new JLabel ("Java Class:"), 10, 30, 100, 20);
			add (new JLabel ("Priority:"), 10, 60, 100, 20);
			add (new JLabel ("Arguments:"), 10, 90, 100, 20);
			add (_javaItemLabel, 105, 0, 265, 20);
			add (_javaItemCommand, 105, 30, 265, 20);
			// On the Java card, the Insert button adds variables to the arguments box, not the
			// class box.
			add (new InsertVariableButton (_javaArgs), 380, 90, 75, 20);
			add (_priorityCB, 105, 60, 265, 20);
			add (_javaArgs, 105, 90, 265, 20); 
			return true;
		}
	}
	
	/**
	 * Button for inserting variables.
	 */
	private class InsertVariableButton extends JButton
	implements ActionListener
	{
		/**
		 * These two arrays are matched by index: the entries in internalLabels are the menu text,
		 * and the entries in internalNames go into the inserted placeholder. For example, "Agent
		 * IP Address" inserts ${Internal.Agent IP}.
		 */
		final String[] internalLabels = {"Agent Name", "Agent OS", "Agent IP Address",
										 "Agent Cluster", "Agent Dns", "Agent State"};
		final String[] internalNames = {"Agent Name", "Agent OS", "Agent IP", "Agent Cluster",
										 "Agent Dns", "Agent State"};
		JPopupMenu _popUpMenu = null;		
		ValueEditBox editBox;
		
		public InsertVariableButton (ValueEditBox eb)
		{
			super ("Insert...");
			editBox = eb;
			this.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
			this.setBorder(DisplayDefines.raisedBorder);
            this.setBackground(Color.lightGray);
			MouseAdapter mouseClickListener = new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// create popup menu if not already done
					if(_popUpMenu == null)
						 _popUpMenu = createPopup();
						 
					// display the menu
					JButton button = (JButton)e.getSource();
					Rectangle r = button.getBounds();
					// The popup is placed in the parent's coordinates, directly under the button's
					// bottom edge.
					_popUpMenu.show(button.getParent(), r.x, r.y+r.height);
				}
			};
			addMouseListener(mouseClickListener);
		}
		
		public JPopupMenu createPopup()
		{
			JPopupMenu popUpMenu = new JPopupMenu();
			JMenuItem mi;

			for(int i=0; i<internalLabels.length; i++)
			{
				mi = new JMenuItem(internalLabels[i]);
				mi.setActionCommand("${Internal." + internalNames[i] + "}");
				mi.addActionListener(this);
				popUpMenu.add(mi);
			}
			
			addExternalVariableMenu (popUpMenu, true, this);

			return popUpMenu;
		}
		
		public void actionPerformed(ActionEvent event)
		{
			String str = event.getActionCommand();
			// Menu items with no action command are ignored.
			if(str == null || str.equals(""))
				return;
			String insertionStr;
			// Placeholders that already start with ${ are used as they are; any other command is
			// wrapped as " ${...}".
			if(str.startsWith("${"))
				insertionStr = str;
			else
				insertionStr = " ${" + str + "}";
			
			String text = editBox.getText();
			// Always appends to the end of the text after a space, whatever the caret position.
			// For example, "run" plus ${Internal.Agent OS} becomes "run ${Internal.Agent OS}".
			editBox.setText(text + " " + insertionStr);
		}
    }    
    
    public static void addExternalVariableMenu(JPopupMenu popUpMenu, boolean addSeparator, ActionListener listener)
	{
		// read external variable and insert them
		Hashtable variables = HawkDisplay.getVariables();
		// With no variables, neither the separator nor the External submenu is added. Entries
		// appear in Hashtable enumeration order, which is not sorted.
		if(variables != null && variables.size() > 0)
		{
			popUpMenu.add (new JPopupMenu.Separator());
			JMenuItem mi;
			JMenu external = new JMenu("External");
			for(Enumeration e = variables.keys(); e.hasMoreElements();)
			{
				String key = (String)e.nextElement();
				// Drops the first nine characters of each key, so every key must have at least
				// nine; the remainder becomes both the menu text and the ${External....}
				// placeholder.
				key = key.substring(9);
				mi = new JMenuItem(key);
				mi.setActionCommand("${External." + key + "}");
				mi.addActionListener(listener);
				external.add(mi);
			}
			popUpMenu.add(external);
		}		
	}
}
