/*
 * Builds the reply panel for network queries: three tabs (Success, Error, Timeout) whose first tab
 * is swapped among info, action and test layouts by clearReplyWindow according to the query type.
 * Each host list gets a selection listener that calls refreshTable, refreshTrueList or
 * refreshFalseList, which use the selected position as an index into the matching reply vector
 * held on NetQueryManager and fill the result table, error text or MicroAgent ID fields. For info
 * queries the column headers come from the return descriptor of the method shown in the manager's
 * data window, and getTableData turns each reply's CompositeData or TabularData into rows ordered
 * by those headers. clearReplyWindow empties every list and field and rebuilds the headers before
 * new replies are read.
 */
package COM.TIBCO.hawk.display.netquery;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.HelpTextArea;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentID;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;
import COM.TIBCO.hawk.util.sort.QuickSorter;
import COM.TIBCO.hawk.util.sort.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * This class defines a panel that displays
 * the query output in a tabbed fashion.
 */
public class NetQueryReplyWindow extends JPanel
{

	/**
	 * Class name used as the log source when getTableData reports an empty or unknown result.
	 */
	static final String CNAME = NetQueryReplyWindow.class.getName();

	/** replies belonging to the currently selected tab (success, error
	* or timeout)
	*/
	private Vector currentControls;
	
	/**
	 * Candidates copied into currentControls by the tab change listener, chosen by which page is
	 * showing.
	 */
	private Vector successReply;
	private Vector errorReply;
	private Vector timeoutReply;
	
	/**
	 * Element names of the invoked method's return descriptor, in descriptor order; they serve
	 * both as table column identifiers and as the keys for looking up values in each reply.
	 * Emptied by removeAllOldItems and refilled by constructColumnHeaders.
	 */
	private Vector			_columnHeaders;
	/**
	 * One Vector per table row, each holding cell values in _columnHeaders order; getTableData
	 * replaces it for every displayed reply before it is handed to the table model.
	 */
	private Vector			_rowData;

	private JTabbedPane		tabbedPane;
	/**
	 * Shows the error string of the reply selected in the error host list.
	 */
	private HelpTextArea    _errorTextField;
	/**
	 * The three MicroAgent ID fields are read-only and are filled through getMaidString.
	 */
	private JTextField		_errorMaidTextField;
	private JTextField		_actionMaidTextField;
	private JTextField		_testMaidTextField;

	/**
	 * Read-only heading above the result table naming the source of the info reply on display.
	 */
	private JTextArea		_titleArea;

	
	private 	JPanel        			_listPanel; 
	private 	JList 		_list;
	//used to store the elements in the _list
	private 	Vector 		_listElements; 



   	/**
   	 * Each host list has a selection listener registered as soon as it is created, so selecting an
   	 * entry immediately updates the detail controls beside it.
   	 */
   	private GenericHostList _infoSuccessHostList;
   	private GenericHostList 	_errorHostList;
   	private GenericHostList 	_timeoutHostList;
   	private GenericHostList 	_actionHostList;
   	private GenericHostList 	_trueHostList;
   	private GenericHostList 	_falseHostList;

		
	/**
	 * Sorter model behind the result table; clicks on the column headers sort its rows.
	 */
	private TableSorter 	_tableModel;
	private NQTable 			_table;

	
	/**
	 * Success, action and test panels take turns in tab 0; error and timeout panels stay fixed at
	 * tabs 1 and 2.
	 */
	private JPanel				successPanel;
	private JPanel				actionPanel;
	private JPanel				testPanel;
	private JPanel				errorPanel;
	private JPanel				timeoutPanel;


	private TopLevelFrame _frame;
	private NetQueryManager _nQueryManager;
	/**
	 * Compared with NetQueryManager.INFO, ACTION and TEST to decide which reply vector a list
	 * index refers to.
	 */
	private int _queryType;


    /**
     * Every panel, host list and text field is created here, which is why removeAllOldItems can
     * dereference all of them; the action and test panels are built now but added to no tab until
     * clearReplyWindow swaps one into tab 0.
     */
    public NetQueryReplyWindow(NetQueryManager netManager, TopLevelFrame pFrame)
    {

    	_frame = pFrame;
    	_nQueryManager = netManager;
		_listElements = new Vector();
		_columnHeaders = new Vector();
		_rowData =  new Vector();
		_listPanel = null;


		this.setLayout (new BorderLayout());

		JPanel outerControlPanel = new JPanel();
    	outerControlPanel.setLayout (new BorderLayout());
    	outerControlPanel.setBorder(DisplayDefines.emptyBorder);
    	outerControlPanel.setPreferredSize(new Dimension(650,300));
    	outerControlPanel.setBackground(Color.lightGray);
    	// setBorder keeps only the last border, so this titled border replaces the empty border
    	// set two lines above.
    	outerControlPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "REPLY"));

       // Create the Netquery panes
        tabbedPane = new JTabbedPane();
        tabbedPane.setFont(DisplayDefines.boldFont);


        /* Add TabbedPane to outersize control panel */
        outerControlPanel.add("Center",tabbedPane);


 	 	// The panels must exist before addTab is called, because the tab listener compares the
 	 	// selected page against these same fields.
 	 	successPanel = createInfoSuccessPanel();
 	 	
 	 	errorPanel = createErrorPanel();
 	 	
 	 	timeoutPanel = createTimeoutPanel();
 	 	
 	 	actionPanel = createActionSuccessPanel();
 	 	
 	 	testPanel = createTestSuccessPanel();
 	 	
		// create the netquery pane and add to the global JTabbedPane
		tabbedPane.addTab("Success",successPanel);
		tabbedPane.addTab("Error",errorPanel);
		tabbedPane.addTab("Timeout",timeoutPanel);

		// Registered after the tabs are added, so adding them fires no listener calls.
		createTabListener();

 		// and finally add the tabbed panes to this JPanel
 		
 		tabbedPane.setSelectedIndex(0);

 		this.add("Center",outerControlPanel);

    }




     public void createTabListener()
    {
		// Maps the page now showing to its reply vector; the action and test panels match none of
		// the branches, so while one of them fills tab 0 currentControls keeps its previous value.
		ChangeListener changeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				JTabbedPane tab = (JTabbedPane) e.getSource();
				int index = tab.getSelectedIndex();

				Component currentPage = tab.getComponentAt(index);
				
				if(currentPage == successPanel)
				{
					currentControls = successReply ;

				}else 
				{
					
					if (currentPage == errorPanel)
					{
						currentControls = errorReply ;

					}else if (currentPage == timeoutPanel)
					{
						currentControls = timeoutReply ;
					}
						
				}
			}
		};
		tabbedPane.addChangeListener(changeListener);
	
    }

    /**
     * Places the host list on the left and the result table in the center; a selection in the list
     * reaches refreshTable, which fills the table for that host.
     */
    public JPanel createInfoSuccessPanel()
    {
    JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Success"));

    
	_infoSuccessHostList = new GenericHostList("Host List", _nQueryManager, this);
	addListListener(_infoSuccessHostList.getListObj());
	outerPanel.add("West",_infoSuccessHostList);

	
	outerPanel.add("Center", createTableView());

	return outerPanel;
    }



    /**
     * The model starts with no rows and no columns; clearReplyWindow sets the columns once the
     * method's return descriptor is known.
     */
    public JPanel createTableView()
    {
  		JPanel p = new JPanel();
		p.setLayout (new BorderLayout());
		p.setBorder(DisplayDefines.lightLoweredBorder);
		p.setBackground(Color.lightGray);
		// Replaces the lowered border set just above, as only the last setBorder call takes
		// effect.
		p.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Results"));
		   Vector vh = null;
	Vector vd = null;


    	_tableModel = new TableSorter(vd, vh);
		_table = new NQTable(_tableModel);
		_table.setBackground(Color.white);
		// Removing the class-specific renderer for Number makes such cells fall back to the
		// renderer registered for a superclass, if the model reports numeric column classes.
		_table.setDefaultRenderer(Number.class, null);
    	JScrollPane scrollPane = new JScrollPane(_table);

 
 
		scrollPane.setPreferredSize(new Dimension(500, 300));
		scrollPane.setBackground(Color.lightGray);

		// Lets a click on a column header sort the table rows through the sorter model.
		_tableModel.addMouseListenerToHeaderInTable(_table, null);

	
		p.add("North", createTitleForTable());
		p.add("Center", scrollPane);

		return p;

    }




 
  /**
   * A zero-size, read-only text area whose text is set by getTableData and cleared by
   * removeAllOldItems.
   */
  public JTextArea createTitleForTable() 
 {
 
    _titleArea = new JTextArea(null, 0, 0);


    _titleArea.setMargin(new Insets(2, 2, 2, 2));
    _titleArea.setBorder(DisplayDefines.lightLoweredBorder);
    _titleArea.setBackground(Color.lightGray);
   	_titleArea.setFont(new Font("SansSerif", Font.BOLD, 12));
    _titleArea.setEditable(false);


    return _titleArea;
 }
 




    /**
     * True and false host lists sit side by side and share one MicroAgent ID field; selecting in
     * either list clears the other's selection, so the field always belongs to the one highlighted
     * entry.
     */
    public JPanel createTestSuccessPanel()
    {
    JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Success"));

    

    
	_trueHostList = new GenericHostList("True Host List", _nQueryManager, this);
	addTrueListListener(_trueHostList.getListObj());
	
	_falseHostList = new GenericHostList("False Host List", _nQueryManager, this);
	addFalseListListener(_falseHostList.getListObj());

	outerPanel.add("West",_trueHostList);
	outerPanel.add("Center", _falseHostList);

	outerPanel.add("East", createTestRightControls());

	return outerPanel;
    }




    /**
     * Holds only a host list; its selections reach refreshTable, which does nothing while tab 2 is
     * selected.
     */
    public JPanel createTimeoutPanel()
    {
    	


    JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Timeout"));

    

    
	_timeoutHostList = new GenericHostList("Timeout List", _nQueryManager, this);
	addListListener(_timeoutHostList.getListObj());
	outerPanel.add("West",_timeoutHostList);


	return outerPanel;
    }


    /**
     * Host list on the left and error details in the center; refreshTable fills the details from
     * errorReplyVector when tab 1 is selected.
     */
    public JPanel createErrorPanel()
    {
    JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBorder(DisplayDefines.lightLoweredBorder);
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Error"));

    

    
	_errorHostList = new GenericHostList("Error List", _nQueryManager, this);
	addListListener(_errorHostList.getListObj());
	outerPanel.add("West",_errorHostList);
	
	outerPanel.add("Center", createErrorRightControls());

	return outerPanel;
    }
 
    public GenericHostList getSuccessList() {
    	return _infoSuccessHostList;
    }
    
    public GenericHostList getActionList() {
    	return _actionHostList;
    }
    
    public GenericHostList getTrueList() {
    	return _trueHostList;
    }
    
    public GenericHostList getFalseList() {
    	return _falseHostList;
    }   
    
    public GenericHostList getErrorList() {
    	return _errorHostList;
    }
       
    public GenericHostList getTimeoutList() {
    	return _timeoutHostList;
    }

    public JTabbedPane getTabbedPane() {
    	return tabbedPane;
    }    
    
    
    /**
     * Changes only the query type; unlike clearReplyWindow it neither clears controls nor swaps
     * the first tab.
     */
    public void setQueryType(int type) 
    {
    	_queryType = type;	
    }

     // query types: 0 = info, 1 = action, 2 = test
     public void clearReplyWindow(int queryType)
     {
       // Stores the type first so that the later refresh calls pick the matching reply vector,
       // then wipes every list, field and the table before rebuilding the first tab.
       _queryType = queryType;
       removeAllOldItems();

       if (queryType == NetQueryManager.ACTION)
       {
          tabbedPane.setComponentAt(0, actionPanel);
       } else if (queryType == NetQueryManager.INFO)
       {
          tabbedPane.setComponentAt(0, successPanel);


				// Headers are appended to the vector removeAllOldItems has just emptied, so each
				// query gets a fresh set; when this returns false the table is left with no
				// columns.
				if(constructColumnHeaders()) 
				{
					_tableModel.setColumnIdentifiers(_columnHeaders);
					// With more than four columns auto-resize is turned off and each column is 125
					// pixels wide, so six columns make a 750-pixel table that scrolls sideways in
					// the 500-pixel pane; four or fewer are stretched to fit.
					if (_columnHeaders.size() > 4) 
					{
						_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
						for (int i = 0; i < _columnHeaders.size(); i++) 
						{
							// Columns are looked up by identifier, which works because the
							// identifiers just set are these same header names.
							TableColumn col = _table.getColumn((String)_columnHeaders.elementAt(i));
							col.setPreferredWidth(125);
						}

					} else
					{
						_table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					}

					//    		set up the hearder for NQTable
					_tableModel.setHeaderRendererInTable(_table.getColumnModel());
					_table.resizeAndRepaint();
					successPanel.doLayout();

				}

       }else if(queryType == NetQueryManager.TEST)
       {
      		tabbedPane.setComponentAt(0, testPanel);
       }

       // JTabbedPane fires a change event only when the index actually changes, so passing through
       // tab 2 makes the listener run even if tab 0 was already selected.
       tabbedPane.setSelectedIndex(2);
       tabbedPane.setSelectedIndex(0);

     }
     
     
   public boolean constructColumnHeaders() 
    {
    	 // Takes the method shown in the data window; a composite or tabular return type yields
    	 // one column per element descriptor, any other type yields no columns.
    	 MethodDescriptor methDesc = _nQueryManager.getDataWindow().getMethodDescriptor();
        DataDescriptor retDesc = methDesc.getReturnDescriptor();
        DataDescriptor[] elemDesc = null;

				if (retDesc instanceof CompositeDataDescriptor) 
				{
					elemDesc = ((CompositeDataDescriptor)retDesc).getElementDescriptors();
				} else if (retDesc instanceof TabularDataDescriptor) 
				{
					elemDesc = ((TabularDataDescriptor)retDesc).getElementDescriptors();
				} else
				{
					return false;
				}

				if (elemDesc == null) 
				{
        		return false;
				}

				for (int i=0; i < elemDesc.length; i++) 
				{
					_columnHeaders.addElement(elemDesc[i].getName());
				}

				return true;
    }
   
   
    /**
     * Called at the start of clearReplyWindow; needs every control built by the constructor, since
     * none of them is null-checked here.
     */
    public void removeAllOldItems()
    {

		// clear all host lists
		_infoSuccessHostList.populateList(null);
		_errorHostList.populateList(null);
		_timeoutHostList.populateList(null);
		_actionHostList.populateList(null);
		_trueHostList.populateList(null);
		_falseHostList.populateList(null);

		_errorTextField.setText("");
		_errorMaidTextField.setText("");
		_errorMaidTextField.validate();
		_actionMaidTextField.setText("");
		_actionMaidTextField.validate();
		_testMaidTextField.setText("");
		_testMaidTextField.validate();
		_titleArea.setText("");
		// Column identifiers are reset along with the rows, so stale headers from a previous query
		// never show over empty data.
		_tableModel.setColumnIdentifiers(new Vector());
		_tableModel.deleteAllRows();
		_rowData.removeAllElements();
		_columnHeaders.removeAllElements();

		// Restores the default tab and list titles, in case other code has changed them since the
		// last query.
		tabbedPane.setTitleAt(0, "Success");
		tabbedPane.setTitleAt(1, "Error");
		tabbedPane.setTitleAt(2, "Timeout");

		getTrueList().setTitle("True Host List");
		getFalseList().setTitle("False Host List");

    }
    
      /**
       * Shared by the info success, action success, error and timeout host lists; the tab selected
       * at event time decides what refreshTable updates.
       */
      public void addListListener(JList listObj)
    {
        ListSelectionListener sListener = new ListSelectionListener()
        {
            public  void valueChanged (ListSelectionEvent e)
            {
            		JList list = (JList) e.getSource();

            		int selectedIndex = list.getSelectedIndex();
             		
					// An event covering a single index that is not the current selection is
					// skipped; for example, an event for index 4 while row 2 is selected is
					// ignored.
					if (e.getLastIndex() == e.getFirstIndex() && e.getFirstIndex() != selectedIndex ) 
					{
							return;
					}
			
					// -1 means nothing is selected, for instance after clearSelection; there is no
					// reply to show.
					if (selectedIndex == -1) 
					{
							return;
					}
			
					//reply window should be updated refreshed depending on the tabbed pane chosen
            		refreshTable(selectedIndex);
           
            }

        };

        listObj.addListSelectionListener(sListener);

    } 





      /**
       * Same event filter as addListListener, but the selection is routed to the true-result
       * handler.
       */
      public void addTrueListListener(JList listObj)
    {
        ListSelectionListener sListener = new ListSelectionListener()
        {
            public  void valueChanged (ListSelectionEvent e)
            {
            		JList list = (JList) e.getSource();

            		int selectedIndex = list.getSelectedIndex();
             		
					if (e.getLastIndex() == e.getFirstIndex() && e.getFirstIndex() != selectedIndex ) 
					{
							return;
					}
			
					if (selectedIndex == -1) 
					{
							return;
					}
			
            		refreshTrueList(selectedIndex);

           }

        };

        listObj.addListSelectionListener(sListener);

    } 
    
    
    
      /**
       * Same event filter again, routed to the false-result handler.
       */
      public void addFalseListListener(JList listObj)
    {
        ListSelectionListener sListener = new ListSelectionListener()
        {
            public  void valueChanged (ListSelectionEvent e)
            {

            		JList list = (JList) e.getSource();

            		int selectedIndex = list.getSelectedIndex();
             		
					if (e.getLastIndex() == e.getFirstIndex() && e.getFirstIndex() != selectedIndex ) 
					{
							return;
					}
			
					if (selectedIndex == -1) 
					{
							return;
					}
			

            		refreshFalseList(selectedIndex);

           }

        };

        listObj.addListSelectionListener(sListener);

    } 
    
    
    /**
     * The list position is used directly as an index into the manager's reply vector, so the host
     * list and the vector must be in the same order.
     */
    public void refreshTable(int index) {
    	
    	
    	// On tab 0 an info reply fills the table and an action reply fills the ID field; test
    	// replies come through refreshTrueList and refreshFalseList instead, and tab 2 has nothing
    	// to refresh.
    	if (tabbedPane.getSelectedIndex() == 0) 
    	{
        
            if (_queryType == NetQueryManager.INFO&& _nQueryManager.infoSuccessReplyVector.size() > 0) 
            {
					MicroAgentData md = ((NetQueryManager.InfoSuccessReply)_nQueryManager.infoSuccessReplyVector.elementAt(index)).data;

					// When the reply cannot be turned into rows, the rows left from the previous
					// selection are removed so they cannot be mistaken for this host's data.
					if (getTableData(md)) {
						_tableModel.setDataVector(_rowData);
					} else {
						_tableModel.deleteAllRows();
					}
            }
				else if (_queryType == NetQueryManager.ACTION&& _nQueryManager.actionSuccessReplyVector.size() > 0) 
				{
					_actionMaidTextField.setText(getMaidString(((NetQueryManager.SuccessReply)_nQueryManager.actionSuccessReplyVector.elementAt(index)).id));
    		}

      } else if (tabbedPane.getSelectedIndex() == 1)
      {
   			// The error tab reads errorReplyVector without a size check, relying on the list only
   			// offering indexes that exist in the vector.
   			_errorTextField.setText(((NetQueryManager.ErrorReply)_nQueryManager.errorReplyVector.elementAt(index)).error);
   			_errorMaidTextField.setText(getMaidString(((NetQueryManager.ErrorReply)_nQueryManager.errorReplyVector.elementAt(index)).id));
      }  

    }

    
      public void refreshTrueList(int index) 
      {
        // Only runs for test queries with at least one true reply; the shared ID field then shows
        // that reply's source.
        if (_queryType == NetQueryManager.TEST&& _nQueryManager.trueSuccessReplyVector.size() > 0) 
        {
            _testMaidTextField.setText(getMaidString(((NetQueryManager.SuccessReply)_nQueryManager.trueSuccessReplyVector.elementAt(index)).id));
    	}
    	// Clearing the other list fires its listener with selection -1, which returns early, so
    	// the two lists do not bounce events back and forth.
    	_falseHostList.getListObj().clearSelection();

	}  
    
  public void refreshFalseList(int index) {

		if (_queryType == NetQueryManager.TEST&& _nQueryManager.falseSuccessReplyVector.size() > 0) 
		{
				_testMaidTextField.setText(getMaidString(((NetQueryManager.SuccessReply)_nQueryManager.falseSuccessReplyVector.elementAt(index)).id));
		}
		_trueHostList.getListObj().clearSelection();

 }  
     
     
   /**
    * Builds the ID text: a null id gives an empty string, a null instance gives just the display
    * name, otherwise "name:instance", e.g. display name "Self" with instance "1" gives "Self:1".
    */
   public String	getMaidString(MicroAgentID id) 
   {
   		if (id == null) 
   		{
   			return "";
   		} 
   		else if (id.getInstance() == null) 
   		{
   			return id.getDisplayName();
   		} 
   		else 
   		{
   			return id.getDisplayName() + ":" + id.getInstance();
   		}
   }
   
   

   /**
    * Fills _rowData from one reply and returns true only when at least one row was built; the
    * title is set from the reply's source before the data is checked, so a reply without data
    * still names its source.
    */
   public boolean getTableData(MicroAgentData mad) 
   {
			Object 			maData = null;
			MicroAgentID 	maid = null;

			if (mad == null) 
			{
				Log.info(CNAME, MsgId.MSG_ID_01, "Result of Invoke is empty");
				_titleArea.setText("");
				return false;
			} 

			maData 	= mad.getData();
			maid 	= mad.getSource();

			String titleOfTable = maid.getDisplayName() + ":" +maid.getInstance();
			_titleArea.setText(titleOfTable);

			if (maData == null) 
			{
				return false;
			}
			// CompositeData
			else if (maData instanceof CompositeData) 
			{
				// A composite result becomes exactly one row, with each value looked up by header
				// name in header order, so a column keeps its position even if the composite holds
				// its values in another order.
				CompositeData compData = (CompositeData)maData;
				Vector  		innerVec = new Vector(_columnHeaders.size());

				int size = _columnHeaders.size();
				for (int i = 0; i < size; i++) 
				{
					String str = (String)_columnHeaders.elementAt(i);
					innerVec.addElement(compData.getValue(str));
				}

				_rowData = new Vector(1);
				_rowData.addElement(innerVec);

				return true;
			}
              
              // TabularData
			else if (maData instanceof TabularData) 
			{
					// A tabular result becomes one row per table row, built from the name-to-value
					// maps returned by getAllRows.
					TabularData 	tabData = (TabularData)maData;
					Hashtable[]    allRows = getAllRows(tabData);

					// A null or empty table returns false, and refreshTable then clears the
					// displayed rows.
					if (allRows == null || allRows.length < 1) 
					{
						return false;
					}

					_rowData = new Vector(allRows.length);

					for (int i=0; i<allRows.length; i++) 
					{
						Hashtable oneRow = allRows[i];
						Vector 	 vec = new Vector(allRows[i].size());

						// Each row's values are placed in _columnHeaders order, so they line up
						// with the identifiers set in clearReplyWindow.
						for (int j=0; j<allRows[i].size(); j++) 
						{
							vec.addElement(oneRow.get(_columnHeaders.elementAt(j)));
						}

						_rowData.addElement(vec);
					}

					return true;
			} else 
			{
				Log.info(CNAME, MsgId.MSG_ID_02, "Results of Invoke NOT of known type");
				return false;
			}

	}  
 
     
     
    /**
     * Stacks the error string area above the MicroAgent ID field, with 5-pixel rigid gaps keeping
     * the rows apart in the vertical box layout.
     */
    public JPanel createErrorRightControls()
    {
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Error String/MicroAgent ID"));


	JPanel dataPanel = new JPanel();
	dataPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	dataPanel.setBackground(Color.lightGray);

	JLabel errorLabel = new JLabel("Error String:    ");
	errorLabel.setFont(DisplayDefines.boldFont);

 	_errorTextField = new HelpTextArea();
	_errorTextField.setPreferredSize(new Dimension(375,50));

	dataPanel.add(errorLabel);
	dataPanel.add(_errorTextField);


	JPanel testPanel = new JPanel();
	testPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
	testPanel.setBackground(Color.lightGray);

	JLabel maidLabel = new JLabel("Micro AgentID:");
	maidLabel.setFont(DisplayDefines.boldFont);

 	_errorMaidTextField = new JTextField();
	_errorMaidTextField.setPreferredSize(new Dimension(375,25));
	_errorMaidTextField.setFont(DisplayDefines.defaultFont);
	_errorMaidTextField.setEditable(false);
	_errorMaidTextField.setBackground(Color.white);
	
	testPanel.add(maidLabel);
	testPanel.add(_errorMaidTextField);
	
	
	outerPanel.add(dataPanel);
	outerPanel.add(Box.createRigidArea (new Dimension (1, 5)));	
	outerPanel.add(testPanel);
	outerPanel.add(Box.createRigidArea (new Dimension (1, 5)));	

	return outerPanel;
    }




    /**
     * Action replies carry no table data, so this tab shows only the host list and the ID of the
     * selected reply's source.
     */
    public JPanel createActionSuccessPanel()
    {
    JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "Success"));



	_actionHostList = new GenericHostList("Host List", _nQueryManager, this);
	addListListener(_actionHostList.getListObj());
	outerPanel.add("West",_actionHostList);

	outerPanel.add("Center", createActionRightControls());

	return outerPanel;
    }




    /**
     * Builds the read-only MicroAgent ID field that refreshTable fills for action replies.
     */
    public JPanel createActionRightControls()
    {
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "MicroAgent ID"));


	JPanel p = new JPanel();
	p.setLayout(new FlowLayout((FlowLayout.LEFT)));
	p.setBackground(Color.lightGray);


	JLabel maidLabel = new JLabel("Micro AgentID:");
	maidLabel.setFont(DisplayDefines.boldFont);

 	_actionMaidTextField = new JTextField();
	_actionMaidTextField.setPreferredSize(new Dimension(290,25));
	_actionMaidTextField.setFont(DisplayDefines.defaultFont);
	_actionMaidTextField.setEditable(false);
	_actionMaidTextField.setBackground(Color.white);
	
	p.add(maidLabel);
	p.add(_actionMaidTextField);

	outerPanel.add("Center", p);

	return outerPanel;
    }




    /**
     * Same ID field layout as for action replies, without a label; filled by refreshTrueList and
     * refreshFalseList.
     */
    public JPanel createTestRightControls()
    {
	JPanel outerPanel = new JPanel();
	outerPanel.setLayout(new BorderLayout());
	outerPanel.setBackground(Color.lightGray);
	outerPanel.setBorder(new TitledBorder(LineBorder.createBlackLineBorder(), "MicroAgent ID"));


	JPanel p = new JPanel();
	p.setLayout(new FlowLayout((FlowLayout.LEFT)));
	p.setBackground(Color.lightGray);


 	_testMaidTextField = new JTextField();
	_testMaidTextField.setPreferredSize(new Dimension(290,25));
	_testMaidTextField.setFont(DisplayDefines.defaultFont);
	_testMaidTextField.setEditable(false);
	_testMaidTextField.setBackground(Color.white);
	
	p.add(_testMaidTextField);

	outerPanel.add("Center", p);

	return outerPanel;
    }









    	 /**
	 * Sorts the reply vector(s) shown on the currently
	 * selected tab.
	 */

     public void sortResultVector()
     {

    	// One comparator-backed sorter serves every branch; the sorted vector replaces the
    	// manager's field, so any later index lookup sees the new order.
    	QuickSorter qs = new QuickSorter(new StringComparator(0));
    	

		if (tabbedPane.getSelectedIndex() == 0) 
    	{
          if (_queryType == NetQueryManager.INFO)
          {
          	if (_nQueryManager.infoSuccessReplyVector.size() > 0) 
          	
          	{
	    			Vector sortedVec = new Vector(_nQueryManager.infoSuccessReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.infoSuccessReplyVector);
   	 			_nQueryManager.infoSuccessReplyVector = sortedVec;
			}         	
          
          	
          }else if (_queryType == NetQueryManager.ACTION)
          {
          	if (_nQueryManager.actionSuccessReplyVector.size() > 0) 
          	
          	{
	    			Vector sortedVec = new Vector(_nQueryManager.actionSuccessReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.actionSuccessReplyVector);
   	 			_nQueryManager.actionSuccessReplyVector = sortedVec;
			}
			         	
          	
          }else if (_queryType == NetQueryManager.TEST)
          {
          	// Test queries have two success vectors, and both are sorted so that each host list
          	// can stay in step with its own vector.
          	if (_nQueryManager.trueSuccessReplyVector.size() > 0) 
          	{
	    			Vector sortedVec = new Vector(_nQueryManager.trueSuccessReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.trueSuccessReplyVector);
   	 			_nQueryManager.trueSuccessReplyVector = sortedVec;
			}

          	if (_nQueryManager.falseSuccessReplyVector.size() > 0) 
          	{
	    			Vector sortedVec = new Vector(_nQueryManager.falseSuccessReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.falseSuccessReplyVector);
   	 			_nQueryManager.falseSuccessReplyVector = sortedVec;
			}
		}
		
		}	
		
		else if (tabbedPane.getSelectedIndex() == 1)
		
		{
			// Error and timeout vectors are sorted only when their own tab is selected; empty
			// vectors are left as they are.
			if (_nQueryManager.errorReplyVector.size() > 0) 
    		{
	    		Vector sortedVec = new Vector(_nQueryManager.errorReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.errorReplyVector);
   	 			_nQueryManager.errorReplyVector = sortedVec;
			}
		}else if (tabbedPane.getSelectedIndex() == 2)	
		{
			if (_nQueryManager.timeoutReplyVector.size() > 0) 
    		{
	    		Vector sortedVec = new Vector(_nQueryManager.timeoutReplyVector.size());
   	 			sortedVec = qs.sort(_nQueryManager.timeoutReplyVector);
   	 			_nQueryManager.timeoutReplyVector = sortedVec;
			}
		}
		
    }

 
 
   /**
    * Converts each row of DataElements into a Hashtable from element name to value, reading only
    * as many elements per row as there are column headers; returns null when the table reports no
    * data.
    */
   public Hashtable[] 	getAllRows(TabularData tData) 
	{
			DataElement[][]d;
			d = tData.getAllDataElements();

			if (d == null) 
			{
				return null;
			}

			Hashtable[] h;
			h = new Hashtable[d.length];

			for (int i=0; i<d.length; i++) 
			{
				h[i] = new Hashtable(_columnHeaders.size());

				for (int j=0; j<_columnHeaders.size(); j++) 
				{
					h[i].put(d[i][j].getName(), d[i][j].getValue());
			}
		}

		return h;
   }
 

	
	/**
  *  JTable that exposes resizeAndRepaint to this window
  */
	private class NQTable extends JTable  {

  		NQTable(TableModel dm) {
    		super(dm);
  		}

  		/**
  		 * resizeAndRepaint is protected in JTable; overriding it in this nested class lets
  		 * clearReplyWindow call it after changing the columns.
  		 */
  		protected void resizeAndRepaint() {
    		
    		super.resizeAndRepaint();
  		}

	}      


}
