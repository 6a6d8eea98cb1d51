package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.HawkHostNode;
import COM.TIBCO.hawk.display.HostNodeRenderer;
import COM.TIBCO.hawk.util.sort.BinarySearcher;
import COM.TIBCO.hawk.util.sort.QuickSorter;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * 
 * Create the JList and associated functionality for a generic list
 * of <code>HawkHostNodes</code>.
 *
 */

public class GenericHostList extends JPanel
{ 
	static final String CNAME = GenericHostList.class.getName();
	
    /* This JList is used as a visual list of HawkHostNodes. */
    private JList _list;
    
    /* Vector holding the elements of the JList. */
    private Vector _listElementVector;
    
    /* NetQueryManager links to this class, so we need the var to the main
	 * calling class. */
    private NetQueryManager _nQm;
    
    /* A callback to the NetQueryReplyWindow class. */
    private NetQueryReplyWindow _nReplyWindow;
    
    /* A titled border showing the list's title. */
    private TitledBorder _tBorder;
    
    
      
    /**
     * This is the constructor for the GenericHostList class.  
     * 
     * @param	String title - the title to give the <code>JList</code>
     * @param 	NetQueryManager nQm - the calling/managing class
     * @param	NetQueryReplyWindow replyWindow - a call back to NetQueryReplyWindow.
     */
    public GenericHostList( String title, NetQueryManager nQm, 
    		NetQueryReplyWindow replyWindow ) 
    {
    	// The JList is built on this same vector, and every change to it is followed by
    	// setListData so the list shows the new contents.
    	_listElementVector = new Vector();
    	//Save the class vars;
    	_nQm = nQm;
    	_nReplyWindow = replyWindow;
    	
    	// Create the layout manager
		setLayout(new BorderLayout());	
	    	
    	setPreferredSize(new Dimension(175, 75));
		setBackground(Color.lightGray);
		
		/* Set the Titled border.  This is for visual only to determine this 
		   is the All, Success or Error List. */
		 _tBorder = new TitledBorder(LineBorder.createBlackLineBorder(), title);
		 // Set the objects border
		 setBorder(_tBorder);
		    
    	/* Create the JList. */
	    _list = new JList(_listElementVector);
	    // Set the JList to single select.
	    _list.getSelectionModel().setSelectionMode(
	    		ListSelectionModel.SINGLE_SELECTION);
	    // Set the cell renderer.
	    _list.setCellRenderer(new HostNodeRenderer(_list));
	   
	    // Create the ScrollPanel to hold the JList.  This will allow scrolling. 
	    JScrollPane sp = new JScrollPane();
	    // Set the scroll panel's size.
	    sp.setPreferredSize(new Dimension(175, 75));
	    sp.setBackground(Color.white);
	    // Set the JList in the ScrollPane's viewport.
	    _list.setBackground(Color.white);
	    // The JList goes into the scroll pane's viewport so long host lists scroll inside the
	    // fixed 175 by 75 preferred size.
	    sp.getViewport().add(_list);
	    sp.setBackground(Color.lightGray);
	    sp.setBorder(DisplayDefines.lightLoweredBorder);
	    
	    /* Create a JPanel to hold the Make Targets and Sort buttons. */
		JPanel buttonPanel = new JPanel();
		/* Set the layout manager for the button panel.  Use FlowLayout
		   so that the buttons will appear left to right. */
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);
		buttonPanel.setPreferredSize(new Dimension(175, 50));
		buttonPanel.setBackground(Color.lightGray);
		
		/* Setup and place the Make Targets Button. */
		JButton makeTargetButton = new JButton("Make Targets");
		makeTargetButton.setPreferredSize(DisplayDefines.BUTTONSIZE_100);  
		makeTargetButton.setMargin(new Insets(5, 5, 5, 5));
		makeTargetButton.setBackground(Color.lightGray);
		makeTargetButton.setBorder(DisplayDefines.raisedBorder);
   
		/* Listener that makes targets from the list. */
		ActionListener makeTargetListener = new ActionListener()
		    {
				public void actionPerformed(ActionEvent e)
				{
					// Builds a sorted, de-duplicated copy and passes it to NetQueryManager; the
					// displayed list keeps its current order.
					makeTargets();
				}
		    };
		// Add the listener to the button.
		makeTargetButton.addActionListener(makeTargetListener);
		// Add the button to the button panel.
		buttonPanel.add(makeTargetButton);
		
		/* Setup and place the Sort Button. */
		JButton sortButton = new JButton("Sort");
		sortButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);  
		sortButton.setMargin(new Insets(5, 5, 5, 5));
		sortButton.setBackground(Color.lightGray);
		sortButton.setBorder(DisplayDefines.raisedBorder);
   
		/* Listener that sorts the list. */
		ActionListener sortListener = new ActionListener()
		    {
				public void actionPerformed(ActionEvent e)
				{
					// Sorts the reply window's results as well as this list, so both stay in the
					// same order.
					sort();
				}
		    };
		// Add the listener to the button.
		sortButton.addActionListener(sortListener);
		// Add the button to the button panel.
		buttonPanel.add(sortButton);

		//We should be ready to add this object to the class.
		add( "Center", sp);
		
		//Place the buttons on the pane.
		add( "South", buttonPanel);
			    	
    } // End of GenericHostList()
    
    /*
     * Retrieves the JList object (which is a private Object) associated
     * with this class.
     */
    public JList getListObj()
    {
    	// Callers get the live JList, so any change they make shows up in this panel.
    	return _list;
    }
    /**
     * Handles the make targets button push.
     * 
     * @param void
     * @return void
     */
    public void makeTargets()
    {
    	//Check the size, if not zero we have somehing to do.
    	if ( _listElementVector.size() > 0 )
		{	
		    //Create the sorted vector.
		    Vector sortedVec = new Vector( _listElementVector.size() );
		    
		    // Create a BinarySearcher used to locate where each host fits.
		    BinarySearcher bs = new BinarySearcher(new
		    	    StringComparator(0));
		    
		    // The loop is a binary-insertion sort that also drops duplicates: each host is placed
		    // at the index the searcher returns and skipped when the element already there, or the
		    // last element when the index is past the end, is equal.
		    int size = _listElementVector.size();
		    
		    //Sort it out.
		    for ( int i=0; i < size; i++ )
			{
				//If the size is zero then just insert it into the list.
				if ( sortedVec.size() == 0 )
				    sortedVec.addElement( _listElementVector.elementAt( i ));
				
				/* The size is greater than zero, so find where this element fits. */
				else
				{
					// Only the neighbour at the located index, or the one before it at the end, is
					// checked for equality, so a duplicate is dropped only when it lands next to
					// its equal.
					int index = bs.locateIndex( sortedVec, _listElementVector.elementAt(i) );
					
					//Check the value returned.
					if( index == sortedVec.size() )
					{
						/* Since we are at the end of the vector, verify that this
						 element is not a duplicate.  If it is another hostID different
						 from this hostID, then place the host in the vector. */
						if( !((sortedVec.elementAt(index-1)).equals( 
							_listElementVector.elementAt(i) )) )
						{
							/* This is not a duplicate choice. */
							sortedVec.addElement( _listElementVector.elementAt(i) );
						}
					}
					/* We are not at the end of the vector so compare the hostID at the
					 located index to this hostID, if different then place this host in the vector */
					else if( !((sortedVec.elementAt(index)).equals( 
						_listElementVector.elementAt(i) )) )
					{
						/* This is not a duplicate choice. */
						sortedVec.insertElementAt( _listElementVector.elementAt(i), index );
					}
				} // End else.
			} // End for loop.
		    
		    // Set this sorted vector as the TargetHostVector in NetQueryManager.
		    _nQm.setTargetHostList( sortedVec );
		    
		} // End of if.
    }
    
    /**
     * Handles the sort button push.
     * @param void
     * @return void
     */
    public void sort()
    {
    	// Sort the reply window's results first.
    	_nReplyWindow.sortResultVector();
    	
    	// Recreate the list with the new sort.
	    //Check the size, if not zero we have somehing to do.
    	if (_listElementVector.size() > 0)
	    {	
	    	// Create a QuickSorter with the proper search class.
	    	QuickSorter qs = new QuickSorter(new
		    	    StringComparator(0));
	    	
	    	// Create the new Vector.
		    Vector sortedVec = new Vector( _listElementVector.size() );
		    
		    // Sort the new vector coordinating the change of items in the JList.
		    sortedVec = qs.sort( _listElementVector );
	    
		    //Populate the list with the sorted vector.
		    populateList( sortedVec );
		    
		} // End of if.
    }
    
    /**
     * addElement method
     * 
     * Adds a single element to the list of hosts represnted by the List.
     * <p>
     * The method takes a <code>HawkHostNode</code> as it's only argument.  Which will 
     * be added to the List in GenericHostList.
     * 
     * @param hawkHostNode
     * @return void
     */
    public void addElement(HawkHostNode hhn)
    {
    	//Add the element to the vector.
    	if ( hhn != null ) {
    		// Null hosts are ignored, so the list never holds a null entry.
    		_listElementVector.addElement(hhn);
            // The list is reset from the whole vector on every add, so adding n hosts one at a
            // time rebuilds the list n times.
            _list.setListData(_listElementVector);
        }
    }
    
    /**
     * Replaces the contents of the JList with the HawkHostNodes taken
     * from the given vector.
     * 
     * @param	Vector elem - Object containing the HawkHostNode.
     * @return	void
     */
    public void populateList(Vector elem)
    {
        //Remove all the elements in the vector.
        _listElementVector.removeAllElements();
        
        //Check the size
        if ( elem != null && elem.size() > 0 )
        {
	    	// Repopulate the list.
	    	for ( int i=0; i<elem.size(); i++ )
	    	{
	    		// Elements may be bare HawkHostNodes or reply wrappers; the host node is taken
	    		// from whichever it is, and any other type is skipped.
	    		HawkHostNode hhn = null; 
	    		
	    		// Get the element at index i and extract its HawkHostNode.
	    	    Object obj = elem.elementAt(i); 
	    		// The type checks run in a fixed order and the first match wins.
	    		if ( obj instanceof HawkHostNode ) {
	    			hhn = (HawkHostNode)(elem.elementAt(i));
				}
				else if ( obj instanceof NetQueryManager.InfoSuccessReply ) {
	    			hhn = ((NetQueryManager.InfoSuccessReply)
	    			      (elem.elementAt(i))).node;
				}
				else if ( obj instanceof NetQueryManager.SuccessReply ) {
	    			hhn = ((NetQueryManager.SuccessReply)
	    			      (elem.elementAt(i))).node;
				}
				else if ( obj instanceof NetQueryManager.ErrorReply ){
	    			hhn = ((NetQueryManager.ErrorReply)
	    			      (elem.elementAt(i))).node;
	    		}
	    		//Add the HawkHostNode to the list.
	    		if ( hhn != null ) {
	    			_listElementVector.addElement(hhn);
	    		}
	    	} // End of for
        } // End of if
    	
    	// This runs even for a null or empty argument, so such a call leaves the list empty with
    	// no selection.
    	_list.setListData(_listElementVector);
		_list.clearSelection();
		_list.doLayout();
    } // End of populateList()
    
    /**
     * Set's the Titlted Border string.
     * <p>
     * 
     * @param	String title - Title to set the TitledBorder to
     * @return	void
     */
    public void setTitle(String title)
    {
    	// Set the new title on the border.
    	_tBorder.setTitle(title);
    	//Update the frame.
    	validate();
    }
        
} //End of the GenericHostList class
