/*
 * Shows an editable list in a Swing panel, with an optional header toolbar for create, modify,
 * derive and delete, optional reorder buttons and an optional OK/Advanced/Cancel bar; subclasses
 * fill in the actions. Every constructor funnels into initialize, which builds the header, then
 * the list, then the bottom bar, and finally loads the data. The Vector in _listElements is the
 * data, and JList _list displays it, so each change to the Vector must be followed by setListData
 * or a selection change. The selection drives button enabling through valueChanged and
 * updateButtonState.
 */
package COM.TIBCO.hawk.display.ui;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of items, complete with buttons to control the list.
 */

public abstract class GenericListEditor extends JPanel implements ListSelectionListener
{
	static final String CNAME = GenericListEditor.class.getName();

	protected static final String BUTTON_NEW  = "BUTTON_NEW";
	protected static final String BUTTON_EDIT = "BUTTON_EDIT";
	protected static final String BUTTON_COPY = "BUTTON_COPY";
	protected static final String BUTTON_DELETE = "BUTTON_DELETE";

	/**
	 * Stays null unless a subclass overrides setActionManager. When set, it can supply the
	 * listeners for the add, modify, derive and delete buttons.
	 */
	protected BaseActionManager _actionManager;

	/**
	 * The caller's Vector, kept by reference rather than copied, so edits made here are visible to
	 * whoever passed it in.
	 */
	protected Vector _listElements;
	private ModalDialogParentFrame _parentEditor;
	private TopLevelFrame _parentFrame;

	protected JList   _list;
	
	protected JPanel _toolBar;
	private ListActionButton _buttonNew;
	private ListActionButton _buttonDelete;
	private ListActionButton _buttonCopy;
	private ListActionButton _buttonEdit;
	private ListActionButton _buttonUp;
	private ListActionButton _buttonDown;
	private ListActionButton _buttonTop;
	private ListActionButton _buttonBottom;

	/**
	 * When false, updateButtonState keeps every button except Delete and New disabled, whatever
	 * the selection.
	 */
	private boolean allowEditing = true;

	public GenericListEditor (ModalDialogParentFrame parentEditor, String borderTitle)
	{
		this(parentEditor, borderTitle, new Vector());
	}

       	/**
       	 * Shows no reorder buttons and no bottom bar. The header and edit buttons are always
       	 * built.
       	 */
       	public GenericListEditor (ModalDialogParentFrame parentEditor, String borderTitle, Vector elem)
	{
		this (parentEditor, borderTitle, elem, false, false, false);
	}

       	public GenericListEditor (ModalDialogParentFrame parentEditor, String borderTitle, 
				  Vector elem, boolean showArrangeButtons, boolean showButtomPanel, 
				  boolean hasAdvancedButton)
	{
		// Runs before initialize so that the parent frame is known to showNothingSelected.
		// parentEditor must not be null.
		setParentEditor(parentEditor);

		initialize(borderTitle, elem, true, showArrangeButtons, showButtomPanel, hasAdvancedButton);
	}

	public GenericListEditor (String borderTitle)
	{
		initialize(borderTitle, new Vector(), true, false, false, false);
	}

	/**
	 * Unlike the three-flag overloads, this one turns the reorder buttons on by default.
	 */
	public GenericListEditor (String borderTitle, Vector elem)
	{
		initialize(borderTitle, elem, true, true, false, false);
	}

	public GenericListEditor (String borderTitle, Vector elem, boolean hasAdvancedButton)
	{
		initialize(borderTitle, elem, true, true, true, hasAdvancedButton);
	}

	public GenericListEditor (String borderTitle, Vector elem, boolean showArrangeButtons, 
		 boolean showButtomPanel, boolean hasAdvancedButton)
	{
		initialize(borderTitle, elem, true, showArrangeButtons, showButtomPanel, hasAdvancedButton);
	}
	

	public GenericListEditor (String borderTitle, Vector elem, boolean showEditButtons, 
		  boolean showArrangeButtons, boolean showButtomPanel, boolean hasAdvancedButton)
	{
		initialize(borderTitle, elem, showEditButtons, showArrangeButtons, showButtomPanel, 
			   hasAdvancedButton);
	}

	/**
	 * The header is built before the list panel, so _list is still null while the toolbar
	 * listeners are created. This works only because those listeners read _list when clicked, and
	 * updateButtonState(boolean) never touches _list.
	 */
	public void initialize(String borderTitle, Vector elem, boolean showEditButtons, 
		 boolean showArrangeButtons, boolean showButtomPanel, boolean hasAdvancedButton)
	{
		// Called first so that a subclass's action manager exists before
		// constructHeaderWithButtons looks up its listeners.
		setActionManager();

		setLayout(new BorderLayout());

		setLayout(new BorderLayout());

		setBackground(Color.lightGray);

		if ( showEditButtons )
		  add("North", constructHeaderWithButtons(borderTitle, showArrangeButtons));
		// _listElements has not been assigned yet at this point in construction, so the JList
		// starts empty and populateListElements fills it afterwards.
		add("Center", constructListPanel(_listElements) );

		if ( showButtomPanel )
			add( "South", constructBottomControls(hasAdvancedButton) );

		// Comes last because it selects the first element, which fires valueChanged and needs the
		// toolbar and list to exist.
		populateListElements(elem);
	}

	public void setActionManager()
	{
		// Subclasses override this to install a manager. Leaving it null makes every toolbar
		// button use the local listeners built in constructHeaderWithButtons.
		_actionManager = null;
	}
	
	public void setCellRenderer(ListCellRenderer cellRenderer)
	{
		_list.setCellRenderer(cellRenderer);
	}
	
	/**
	 * A null Vector gives an empty JList. Otherwise the JList shows the given Vector.
	 */
	public JPanel constructListPanel(Vector listElements)
	{
		JPanel listPanel = new JPanel ();
		listPanel.setLayout (new BorderLayout ());
		listPanel.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));

		listPanel.setPreferredSize (new Dimension (250, 175));
		listPanel.setBackground (Color.lightGray);

		if ( listElements == null )
			_list = new JList();
		else
			_list = new JList(listElements);

		_list.addListSelectionListener(this);

		JScrollPane sp = new JScrollPane();
		sp.setPreferredSize (new Dimension (250, 175));
		sp.setMaximumSize (listPanel.getMaximumSize());
		sp.setBackground (Color.lightGray);

		_list.setBackground (Color.white);
		// Single selection is assumed by every action, which acts on getSelectedIndex alone.
		_list.getSelectionModel().setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

		sp.getViewport().add(_list);
		sp.setBackground (Color.lightGray);
		sp.setBorder (DisplayDefines.lightLoweredBorder);
		// double click edits the clicked item
		MouseListener mouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if ( e.getClickCount () == 2 )
				{
					// locationToIndex returns -1 when there is no item, such as on an empty list,
					// and the guard below skips that case.
					int index = _list.locationToIndex(e.getPoint());
					if (index >= 0)
						edit( index );
				}
			}
		};
		_list.addMouseListener(mouseListener);

		listPanel.add ("Center", sp);

		return listPanel;
	}

	// If a derived class wants to add few more buttons on the toolbar 
	// so that they are better looking, then it needs to use this function
	public JPanel getToolBar() {
		return _toolBar;
	}

	/**
	 * Compares by reference, so callers must pass the BUTTON_ constants themselves; an equal
	 * string built at run time returns null. The reorder buttons cannot be fetched this way, and
	 * all four results are null if the header was never built.
	 */
	public ToolBarButton getButton(String which)
	{
		if ( which == BUTTON_NEW )
			return _buttonNew;

		else if ( which == BUTTON_EDIT )
			return _buttonEdit;

		else if ( which == BUTTON_COPY )
			return _buttonCopy;

		else
		if ( which == BUTTON_DELETE )
			return _buttonDelete;

		else
			return null;
	}

	/**
	 * Buttons are added in the order OK, optional Advanced, Cancel. The boolean returned by ok()
	 * is ignored by the button.
	 */
	public JPanel constructBottomControls(boolean advButton)
	{
		JPanel bottomPanel = new JPanel();

		bottomPanel.setLayout( new FlowLayout (FlowLayout.CENTER, 10, 10) );
		bottomPanel.setBorder( DisplayDefines.lightLoweredBorder );
		bottomPanel.setBackground (Color.lightGray);

		JButton okButton = new JButton ("OK");
		okButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
		okButton.setMargin (new Insets (5, 5, 5, 5));
		okButton.setBackground (Color.lightGray);
		okButton.setBorder( DisplayDefines.raisedBorder );


		ActionListener okListener = new ActionListener () {
			public void actionPerformed (ActionEvent e)
			{
				ok();
			}
		};
		
		okButton.addActionListener (okListener);		// add the action listener

		JButton cancelButton = new JButton ("Cancel");
		cancelButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
		cancelButton.setMargin (new Insets (5, 5, 5, 5));
		cancelButton.setBackground (Color.lightGray);
		cancelButton.setBorder( DisplayDefines.raisedBorder );

		ActionListener cancelListener = new ActionListener () {
			public void actionPerformed (ActionEvent e)
			{
				cancel();
			}
		};
		
		cancelButton.addActionListener (cancelListener);

		bottomPanel.add (okButton);

		if ( advButton )
		{
			JButton advancedButton = new JButton ("Advanced...");
			advancedButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);
			advancedButton.setMargin (new Insets (5, 5, 5, 5));
			advancedButton.setBackground (Color.lightGray);
			advancedButton.setBorder( DisplayDefines.raisedBorder );

			ActionListener advListener = new ActionListener () {
				public void actionPerformed (ActionEvent e)
				{
					advanced();
				}
			};
			
			advancedButton.addActionListener (advListener);		// add the action listener

			bottomPanel.add (advancedButton);
		}

		bottomPanel.add (cancelButton);
		
		return bottomPanel;
	}

	public JPanel constructHeaderWithButtons(String borderTitle, boolean showArrangeButtons)
	{
		ImageIcon iconNew;
		ImageIcon iconDelete;
		ImageIcon iconCopy;
		ImageIcon iconEdit;
		ImageIcon iconTop;
		ImageIcon iconUp;
		ImageIcon iconDown;
		ImageIcon iconBottom;

		iconNew = HawkDisplay.getDisplay().getImageIcon("images/create.gif");
		iconDelete = HawkDisplay.getDisplay().getImageIcon("images/delete.gif");
		iconCopy = HawkDisplay.getDisplay().getImageIcon("images/derive.gif");
		iconEdit = HawkDisplay.getDisplay().getImageIcon("images/edit.gif");
		iconTop    = HawkDisplay.getDisplay().getImageIcon("images/top.gif");
		iconUp     = HawkDisplay.getDisplay().getImageIcon("images/up.gif");
		iconDown   = HawkDisplay.getDisplay().getImageIcon("images/down.gif");
		iconBottom = HawkDisplay.getDisplay().getImageIcon("images/bottom.gif");

		// For each of the four edit actions, a listener from the action manager takes priority. If
		// there is no manager, or it returns null for that name, a local listener calls the
		// overridable method instead.
		ActionListener createListener = null;
		if (_actionManager != null)
		{
			createListener = _actionManager.getAction("add");
		}
		if (createListener == null)
		{
			createListener = new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					create();
				}
			};
		}

		ActionListener editListener = null;
		if (_actionManager != null)
		{
			editListener = _actionManager.getAction("modify");
		}
		if (editListener == null)
		{
			editListener = new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					// The local listeners quietly ignore a click with no selection (index -1), so
					// edit's warning is never reached from here.
					int idx = _list.getSelectedIndex();
					if ( idx >= 0 )
						edit( idx );
				}
			};
		}
		ActionListener deriveListener = null;
		if (_actionManager != null)
		{
			deriveListener = _actionManager.getAction("derive");
		}
		if (deriveListener == null)
		{
			deriveListener = new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					int idx = _list.getSelectedIndex();
					if ( idx >= 0 )
						derive( idx );
				}
			};
		}
		ActionListener deleteListener = null;
		if (_actionManager != null)
		{
			deleteListener = _actionManager.getAction("delete");
		}
		if (deleteListener == null)
		{
			deleteListener = new ActionListener () {
				public void actionPerformed (ActionEvent e) {
					int idx = _list.getSelectedIndex();
					if ( idx >= 0 )
						delete( idx );
				}
			};
		}
		// Reordering always uses local listeners; the action manager is never consulted for these
		// four buttons.
		ActionListener topListener = new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				int idx = _list.getSelectedIndex();
				if ( idx >= 0 )
					onTop( idx );
			}
		};

		ActionListener upListener = new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				int idx = _list.getSelectedIndex();
				if ( idx >= 0 )
					onUp( idx );
			}
		};

		ActionListener downListener = new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				int idx = _list.getSelectedIndex();
				if ( idx >= 0 )
					onDown( idx );
			}
		};

		ActionListener bottomListener = new ActionListener () {
			public void actionPerformed (ActionEvent e) {
				int idx = _list.getSelectedIndex();
				if ( idx >= 0 )
					onBottom( idx );
			}
		};

		_toolBar = new JPanel();
		_toolBar.setLayout (new FlowLayout (FlowLayout.RIGHT, 0, 0));

		// All eight buttons are created here whether or not the reorder buttons are shown. That is
		// why updateButtonState can test _buttonDelete alone and still enable the hidden ones
		// safely.
		_buttonNew = new ListActionButton (iconNew, createListener);
		_buttonEdit = new ListActionButton (iconEdit, editListener);
		_buttonCopy = new ListActionButton (iconCopy, deriveListener);
		_buttonDelete = new ListActionButton (iconDelete, deleteListener);
		_buttonTop    = new ListActionButton (iconTop, topListener);
		_buttonUp    = new ListActionButton (iconUp, upListener);
		_buttonDown  = new ListActionButton (iconDown, downListener);
		_buttonBottom  = new ListActionButton (iconBottom, bottomListener);

		_buttonNew.setToolTipText ("Create");
		_buttonDelete.setToolTipText ("Delete");
		_buttonCopy.setToolTipText ("Derive");
		_buttonEdit.setToolTipText ("Modify");
		_buttonTop.setToolTipText ("Top");
		_buttonUp.setToolTipText ("Up");
		_buttonDown.setToolTipText ("Down");
		_buttonBottom.setToolTipText ("Bottom");

		_toolBar.add (_buttonNew);
		_toolBar.add (_buttonEdit);
		_toolBar.add (_buttonCopy);
		_toolBar.add (_buttonDelete);

		if ( showArrangeButtons )
		{
			_toolBar.add(new JSeparator(JSeparator.VERTICAL));	
			_toolBar.add (_buttonTop);
			_toolBar.add (_buttonUp);
			_toolBar.add (_buttonDown);
			_toolBar.add (_buttonBottom);
		}

		// Subclasses hook in here to add their own buttons after the standard ones.
		addExtraButtons(_toolBar);

		JPanel northLabelPanel = new JPanel();
		northLabelPanel.setLayout (new FlowLayout (FlowLayout.LEFT, 0, 0));
		northLabelPanel.add( new JLabel (borderTitle, SwingConstants.LEFT ) );
		northLabelPanel.setBackground (Color.lightGray);
		
		JPanel northControlPanel = new JPanel();

		northControlPanel.setLayout (new BorderLayout ());
		northControlPanel.setBorder (DisplayDefines.lightLoweredBorder);
		northControlPanel.setBackground (Color.lightGray);

		JLabel label = new JLabel ("  "+borderTitle, SwingConstants.LEFT );
		label.setFont (DisplayDefines.boldFont);
		northControlPanel.add ("Center", label);
		northControlPanel.add ("East", _toolBar);

		JPanel headerPanel = new JPanel();
		headerPanel.setLayout (new BorderLayout ());
		headerPanel.setBackground (Color.lightGray);

		// Initial update of button states, so they start disabled.
		updateButtonState(false);

		headerPanel.add ("Center", northControlPanel);
		
		return headerPanel;
	}
	
	// This function is a place holder. Derived class can add any extra 
	// buttons over here, and add to the _toolBar
	public void addExtraButtons(JPanel buttonPanel)
	{
	}

	public void updateButtonState(boolean b)
	{
		updateButtonState(b, b);
	}

	/**
	 * forDelete bypasses allowEditing, so Delete can stay enabled while editing is off. The New
	 * button is not changed here. Without a header, _buttonDelete is null and the call does
	 * nothing.
	 */
	public void updateButtonState(boolean b, boolean forDelete)
	{
		if ( !allowEditing )
			b = false;

		if ( _buttonDelete == null )
			return;

		_buttonDelete.setEnabled(forDelete);
		_buttonCopy.setEnabled(b);
		_buttonEdit.setEnabled(b);
		_buttonUp.setEnabled (b);
		_buttonDown.setEnabled (b);
		_buttonTop.setEnabled (b);
		_buttonBottom.setEnabled (b);


		repaint();
	}

	public void updateButtonState()
	{
		if ( _buttonDelete != null )
		{
			int idx = _list.getSelectedIndex();

			// Treats a stale index past the end as no selection. For example, with 3 elements and
			// index 3, idx becomes -1 and all the buttons are disabled.
			if ( _listElements.size()-1 < idx )
				idx = -1;

			if ( idx >= 0 && _listElements.size() > 0 ) 
				updateButtonState(true);
			else
				updateButtonState(false);
		}
	}

	/**
	 * Requires the header to exist. The other buttons pick up the new flag only on the next
	 * updateButtonState call.
	 */
	public void allowEditing(boolean b)
	{
		_buttonNew.setEnabled(b);
		allowEditing = b;
	}
	
	public int getSelectedIndex()
	{
		return _list==null ? -1 : _list.getSelectedIndex();
	}

	public Object elementAt(int selectedIndex)
	{
		return _listElements.elementAt(selectedIndex);
	}

	public Vector getListElements()
	{
		return _listElements;
	}

	public void addElement(Object o)
	{
		_listElements.addElement(o);
		_list.setListData(_listElements);
	}

	public void setElementAt(Object o, int index)
	{
		_listElements.setElementAt(o, index);
		_list.setListData(_listElements);
	}

	/**
	 * Reorders the Vector in place and only moves the selection. For example, [A,B,C] with index 2
	 * becomes [C,A,B] with index 0 selected.
	 */
	public void onTop(int selectedIndex)
	{
		if ( selectedIndex < 0 || selectedIndex >= _listElements.size() )
			return;

		Object obj = elementAt(selectedIndex);

		_listElements.removeElementAt(selectedIndex);
		_listElements.insertElementAt(obj, 0);
		_list.setSelectedIndex(0);
	}

	/**
	 * Only the last index is rejected. For example, [A,B,C] with index 0: removing A gives [B,C],
	 * inserting at 1 gives [B,A,C], and index 1 is selected.
	 */
	public void onDown(int selectedIndex)
	{
		if ( selectedIndex == _listElements.size()-1 )
			return;

		Object obj = elementAt(selectedIndex);

		_listElements.removeElementAt(selectedIndex);
	
		_listElements.insertElementAt(obj,selectedIndex+1);
		_list.setSelectedIndex(selectedIndex+1);
	}

	/**
	 * Index 0 is rejected because nothing is above it. For example, [A,B,C] with index 1 becomes
	 * [B,A,C] with index 0 selected.
	 */
	public void onUp(int selectedIndex)
	{
		if ( selectedIndex < 1 || selectedIndex >= _listElements.size() )
			return;

		Object obj = elementAt(selectedIndex);

		_listElements.removeElementAt(selectedIndex);
		_listElements.insertElementAt(obj,selectedIndex-1);
		_list.setSelectedIndex(selectedIndex-1);
	}

	/**
	 * For example, [A,B,C] with index 0 becomes [B,C,A] with the new last index, 2, selected.
	 */
	public void onBottom(int selectedIndex)
	{
		if ( selectedIndex == _listElements.size()-1 )
			return;

		Object obj = elementAt(selectedIndex);

		_listElements.removeElementAt(selectedIndex);
		_listElements.addElement(obj);
		_list.setSelectedIndex(_listElements.size()-1);
	}	

	// Every object in the derived list will have to override this function, if they want
	// deletion of elements to be constrained, 
	public boolean onDelete(Object o)
	{
		return true;
	}	

	/**
	 * The subclass hook onDelete can veto the removal. The selection stays at the same index, so
	 * the next item moves into place; deleting the last item clears the selection instead. For
	 * example, deleting index 2 of [A,B,C] leaves size 2, and 2 > 1 gives -1.
	 */
	public void delete(int selectedIndex)
	{
		if (selectedIndex != -1)
		{
			int idx = selectedIndex;
			Object obj = _listElements.elementAt(selectedIndex);
			if (onDelete(obj) == false)
				return;	// not allowed to delete	

			_listElements.removeElementAt(selectedIndex);

			if ( idx > _listElements.size()-1 )
				idx = -1;

			_list.setSelectedIndex(idx);
			_list.repaint();

			_list.setListData(_listElements);
		}
		// Runs even when nothing was deleted, to bring the buttons back in line with the current
		// selection.
		updateButtonState ();
	}

	public void derive(int selectedIndex)
	{
		_list.repaint();
	}

	public void create()
	{
		_list.repaint();
	}

	/**
	 * The base class does nothing for a valid index. It shows the warning only when called
	 * directly with -1, because the double-click and Modify paths filter out -1.
	 */
	public void edit(int selectedIndex)
	{
		if (selectedIndex == -1)
			showNothingSelected();
	}

	public void cancel()
		// Reimplement this if you need to do something different.
	{
	}

	public boolean ok()
	{
		return true;
	}

	public void advanced()
		// Reimplement this if you need to do something different.
	{
	}

	protected static Vector toVector(Object[] objects)
		// Utility to build a Vector from an array.
	{
		Vector v = new Vector();
		// A null array gives an empty Vector rather than null.
		if (objects == null)
			return (v);
		for (int i = 0; i < objects.length; i++)
		{
			v.addElement(objects[i]);
		}
		return (v);
	}

	public void showNothingSelected() 
		// Put up a modal warning dialog that nothing was selected.
	{
		JOptionPane.showMessageDialog(getParentFrame(), "Please select an item from the list !", "Warning", JOptionPane.WARNING_MESSAGE);
		
	}

	public void populateListElements(Vector elem)
		// To populate contents from Vector elem.
	{
		// Keeps the caller's Vector by reference. A null argument clears the field but leaves the
		// displayed list unchanged.
		_listElements = elem;
		
		if (_listElements!=null)
			_list.setListData(_listElements);

		if (_listElements!=null && _listElements.size()>0)
			_list.setSelectedIndex ( 0 );	// to highlight the first element
	}

	public void setParentEditor(ModalDialogParentFrame f)
	{
		_parentEditor = f;
		setParentFrame(f.getFrame());
	}

	public ModalDialogParentFrame getParentEditor()
	{
		return _parentEditor;
	}

	public void setParentFrame(TopLevelFrame parentFrame)
	{
		_parentFrame = parentFrame;
	}

	public TopLevelFrame getParentFrame()
	{
		return _parentFrame;
	}
	
	
	public void setSelectedIndex(int i)
	{
		_list.setSelectedIndex(i);
	}
	
	
	public void setSelectedValue(Object o, boolean show)
	{
		_list.setSelectedValue(o, show);
	}
	


	public void valueChanged (ListSelectionEvent e)
{
	// disable up and down buttons when selection is invalid
	// disable delete and derive button when selection is invalid
	if ( _list.getSelectedIndex() >= 0 && _listElements.size() > 0)
	{
		updateButtonState(true);
	}
	else
	{
		updateButtonState(false);
	}
}

	/**
	 * An icon-only 25x25 toolbar button that gets its listener at construction, so each button's
	 * action is fixed once the header is built.
	 */
	private class ListActionButton extends ToolBarButton
	{
		public ListActionButton(ImageIcon icon, ActionListener listener)	
		{
			super (icon);
			setMargin (new Insets (0, 0, 0, 0));
			setPreferredSize (new Dimension(25, 25));
			setBackground (Color.lightGray);
			setBorder (DisplayDefines.raisedBorder);
			addActionListener (listener);		// add the action listener
		}
	}
	
}
