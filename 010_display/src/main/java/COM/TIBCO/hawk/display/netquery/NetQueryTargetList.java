package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.HostNodeRenderer;
import COM.TIBCO.hawk.display.SendToTreeWidget;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * List of currently defined targets
 */
public class NetQueryTargetList extends JPanel 
{

    static final String CNAME = NetQueryTargetList.class.getName();


    // The target list
    private JList _list;

    // Contents of the list
    private Vector _listElements;

    // Used by Modal Dialog boxes
    private TopLevelFrame _parentFrame;

    private JButton _addButton;
    private JButton _allButton;
    private JButton _deleteButton;
    private JButton _clearButton;

    /**
     * Constructor
     */
    public NetQueryTargetList(TopLevelFrame pFrame)
    {
	// Setup layout manager
	//
        setLayout(new BorderLayout());

	_parentFrame = pFrame;

	_listElements = new Vector();

        JPanel outerControlPanel = new JPanel();
        outerControlPanel.setLayout(new BorderLayout());

	outerControlPanel.setBorder(DisplayDefines.lightLoweredBorder);
        outerControlPanel.setPreferredSize(new Dimension(250,175));
        outerControlPanel.setBackground(Color.lightGray);
	outerControlPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(),"Target List"));

        // constructListPanel must run after _listElements is created, or the list would start
        // without the shared Vector.
        outerControlPanel.add("Center",constructListPanel());
        outerControlPanel.add("East", constructRightControls());

        add("Center", outerControlPanel);
    }

    /**
     * Construct a panel that displays the current target(s)
     */
    public JPanel constructListPanel()
    {
	JPanel listPanel = new JPanel();
	listPanel.setLayout(new BorderLayout());
	listPanel.setBorder(DisplayDefines.lightLoweredBorder);
	listPanel.setPreferredSize(new Dimension(100,75));
	listPanel.setBackground(Color.lightGray);


	// _listElements is already set by the constructor, so the list shares that Vector as its data.
	if (_listElements == null)
	    _list = new JList();
	else
	    _list = new JList(_listElements);

	_list.setCellRenderer(new HostNodeRenderer(_list));

	JScrollPane sp = new JScrollPane();
	sp.setPreferredSize(new Dimension(100,75));
	sp.setMaximumSize(listPanel.getMaximumSize());
	sp.setBackground(Color.white);


	_list.setBackground(Color.white);

	sp.getViewport().add(_list);

	sp.setBackground(Color.lightGray);
	sp.setBorder(DisplayDefines.lightLoweredBorder);

	listPanel.add("Center",sp);


        return listPanel;
    }
    
    /**
     * HelperMethod to construct the primary button controls 
     * for the target list.
     */
    public JPanel constructRightControls()
    {
	// make the panel and add the buttons to it
	//
	JPanel rightControlPanel = new JPanel();
	rightControlPanel.setLayout(new FlowLayout(FlowLayout.CENTER,10,10));
	rightControlPanel.setBorder(DisplayDefines.lightLoweredBorder);

        rightControlPanel.setPreferredSize(new Dimension(90,150));
        rightControlPanel.setBackground(Color.lightGray);

        // Add Button
        _addButton = new JButton("Add ...");
        _addButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        _addButton.setMargin(new Insets(5,5,5,5));
        _addButton.setBackground(Color.lightGray);
        _addButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener addListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
		    int selectedIndex = _list.getSelectedIndex ();
		    add();                    
                }
            };

        _addButton.addActionListener(addListener);

        // Delete Button
        _deleteButton = new JButton("Delete");
        _deleteButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        _deleteButton.setMargin(new Insets(5,5,5,5));
        _deleteButton.setBackground(Color.lightGray);
        _deleteButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener deleteListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
		    int index = _list.getSelectedIndex();
		    delete(index);		    
                }
            };

        _deleteButton.addActionListener(deleteListener);

        // Clear Button
        _clearButton = new JButton("Clear");
	_clearButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
	_clearButton.setMargin(new Insets(5,5,5,5));
	_clearButton.setBackground(Color.lightGray);
	_clearButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener clearListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
		    clear();
                }
            };

        _clearButton.addActionListener(clearListener);

        // All Button
        _allButton = new JButton("All");
        _allButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        _allButton.setMargin(new Insets(5,5,5,5));
        _allButton.setBackground(Color.lightGray);
        _allButton.setBorder(DisplayDefines.raisedBorder);
        ActionListener allListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
		    int selectedIndex = _list.getSelectedIndex ();
		    all();                    
                }
            };

        _allButton.addActionListener(allListener);




	rightControlPanel.add(_addButton);
	rightControlPanel.add(_deleteButton);
	rightControlPanel.add(_clearButton);
	rightControlPanel.add(_allButton);

	return rightControlPanel;
    }


    /**
     * Delete the selected target(s) from the list
     */
    public void delete(int selectedIndex)
    {
	// selectedIndex is -1 when nothing is selected; any other value only triggers removal of all
	// selected values.
	if (selectedIndex == -1)
	    showNothingSelected();
	else
	{
	    // remove every selected value, not just the first one
	    
	    Object indexes[] = _list.getSelectedValues();
	    // getSelectedValues returns values, not indexes, and removeElement drops only the first
	    // equal entry for each one.
	    for(int ii = 0; ii < indexes.length; ii++)
	    {
		_listElements.removeElement(indexes[ii]);
	    }
	  
	    // Resetting the data also clears the selection, since the old indexes no longer match.
	    _list.setListData(_listElements);	    
	}
    }

    /**
     * Method to show the send-to dialog box via the Add button
     */
    public void add() 
    {
	// disable the parent frame 
	//
        _parentFrame.setEnabled(false); 

	// create and show the modal Send To dialog box
	//
	SendToTreeWidget sendDlg = new SendToTreeWidget("Get Hosts From...", this);
    }

    /**
     * Clear the list of targets
     */    
    public void clear()
    {
	// Removing elements in place keeps the same Vector that other callers may hold from
	// getAllHostsInList.
	_listElements.removeAllElements();
	_list.setListData(_listElements);
	_list.clearSelection();

        enableSelf();
    }

    /**
     * Return the complete list of targets
     */
    public void all()
    {
	// Replaces the current list with every known host instead of merging.
	populateListElements(SendToTreeWidget.getAllKnownHosts());
	
        enableSelf();
    }
    
    /**
     * Brings up a message dialog box when the user tries to delete 
     * an item from the list, but have not selected anything.
     */
    public void showNothingSelected ()
    {
        JOptionPane.showMessageDialog(_parentFrame,
                "Please select an item from the list !",
                "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Populate the list of items
     *
     * @param elem the elements to populate
     */
    public void populateListElements(Vector elem) 
    {
	
	// The old contents are cleared first, so a null or empty argument leaves an empty list.
	_listElements.removeAllElements();

	if (elem == null || elem.size() <= 0)
	    {
	    }
	else
	{
	    for(int i=0;i<elem.size();i++) 
	    {
		// Every element must be a HawkHostNode, or the cast throws ClassCastException part way,
		// leaving a partly filled list.
		HawkHostNode hhn = (HawkHostNode)elem.elementAt(i);

		_listElements.addElement(hhn);
            }
	    
	}

	// The list is reset even when nothing was added, so a cleared list is always shown as empty.
	_list.setListData(_listElements);
	
	enableSelf();
    }

    /**
     * Add a list of targets to the current list
     *
     * @param elem the list of targets to add. Duplicates are ignored
     */
    public void addHostsToList (Vector elem)
    {

	if (elem == null || elem.size() <= 0)
	    {
	    }
	else
	{

	    // An empty list takes the caller's Vector itself rather than a copy, so later edits here
	    // also change the caller's Vector.
	    if (_listElements.size () == 0)
		_listElements = elem;
	    else
	    {

		int index;

		BinarySearcher bs =
		    new BinarySearcher(new StringComparator(0));
					       // add the data using a binary search to sort the items
		for(int i=0;i<elem.size();i++) 
		{
		    // locateIndex is expected to return the sorted insert position, from 0 up to the list
		    // size, using the string comparator.
		    index = bs.locateIndex(_listElements, elem.elementAt(i));
		    
		    // append to end of list
		    //
		    if(index == _listElements.size()) 
		    {
			//
			// If you weren't already in the list, insert it!
			//
			if(! _listElements.elementAt(index-1).equals(elem.elementAt(i)))
			    _listElements.addElement(elem.elementAt(i));
		    } 			
		    else 
		    {
			//
			// If you weren't already in the list, insert it!
			//
			if(! _listElements.elementAt(index).equals(elem.elementAt(i)))
			    _listElements.insertElementAt(elem.elementAt(i), index);
		    }
		} 
	    }
	    
	    // setListData is needed after edits to the Vector, because the JList does not see direct
	    // changes to it.
	    _list.setListData(_listElements);

	    _list.doLayout();
	  
	    enableSelf();
	}
    }
    
    /**
     * This is a callback which will be invoked by the SendTo
     * Dialog box class when the user hits the OK button. This method will
     * be used to add / create new entries in the target list
     * 
     * @param hawkHostNodes the list of targets to add
     */
    public void clickedOKInSendTo (Vector hawkHostNodes)
    {	
	addHostsToList(hawkHostNodes);

	// addHostsToList already calls enableSelf for a non-empty Vector; this call covers the null or
	// empty case.
	enableSelf();
    }

    /**
     * This is a callback which will be invoked by the SendTo
     * Dialog box class when the user hits the CANCEL button. This method will
     * be used to re-enable the parent frame
     */
    public void clickedCancelInSendTo ()
    {
	enableSelf();
    }

    /**
     * Method to retrieve the currently selected node in the list
     *
     * @return HawkHostNode the currently selected host in the list. Returns
     *                      NULL if no item is in the selected
     */
    public HawkHostNode getSelectedHost ()
    {
	int index = _list.getSelectedIndex();

	if (index == -1)
	    return null;
	
	// The selected index is read from the JList but used on _listElements, so both must hold the
	// same data in the same order.
	return (HawkHostNode)_listElements.elementAt(index);
    }

    /**
     * The live Vector is returned, so callers that change it alter the list contents without a
     * repaint.
     */
    public Vector getAllHostsInList()
    {
	return _listElements;
    }

    
    public void rePaint()
    {
	// Bounds are in parent coordinates, so the origin is reset to paint the list's own area from
	// its top left.
	Rectangle r = _list.getBounds();

	r.x = 0; 
	r.y = 0;

        _list.paintImmediately(r);
    }

    /**
     * This method enables all the parents of the target list
     */
    public void enableSelf ()
    {
	// Re-enables and raises the parent frame that add disabled while the Send To dialog was open.
	_parentFrame.setEnabled(true);
	_parentFrame.setVisible(true);
	_parentFrame.show();
	
	_list.doLayout();
    }
    
    /**
     * Method to enable the buttons on the panel
     */
    public void enableAllControls ()
    {
	_addButton.setEnabled(true);
	_deleteButton.setEnabled(true);
	_allButton.setEnabled(true);
	_clearButton.setEnabled(true);
    }
    
    /**
     * Method to disable the buttons on the panel
     */
    public void disableAllControls ()
    {
	_addButton.setEnabled(false);
	_deleteButton.setEnabled(false);
	_allButton.setEnabled(false);
	_clearButton.setEnabled(false);
    }
}
