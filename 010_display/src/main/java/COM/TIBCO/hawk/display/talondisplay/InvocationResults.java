/*
 * Opens a window that shows the value returned by a microagent method invocation as a table, or a
 * message dialog when there is nothing to show. The constructor runs three steps in order: column
 * names come from the method's return descriptor, rows are built from the returned data by looking
 * up each column name, and only if that succeeds is the frame with the table and a Done button
 * built. Composite data gives one row and tabular data one row per data row; an exception, a null
 * result or any other type gives a dialog and no window.
 */
package COM.TIBCO.hawk.display.talondisplay;

import COM.TIBCO.hawk.display.DisplayDefines;
import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.ui.TableWithCellDisplay;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentData;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;
import COM.TIBCO.hawk.util.log.Log;
import COM.TIBCO.hawk.util.log.MsgId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;

public class InvocationResults
{
    static final String CNAME = InvocationResults.class.getName ( );
    
    private TopLevelFrame _frame;
    private TopLevelFrame _parentFrame;
    private String _title;
    private JTable _table;
    private JTextArea _statusBar;
    private TableSorter _dataModel;
    private MethodDescriptor _methodDesc;
    /**
     * Element names from the method's return descriptor, in descriptor order; they fix both the
     * column order and the keys used to read values.
     */
    private Vector _columnHeaders = new Vector(20);
    private Vector _rowData;
    private JPanel  _tablePanel;

    public InvocationResults(MicroAgentData mad, TopLevelFrame pFrame,
    					MethodDescriptor mDesc, String title)
    {
        _title = title;
        _parentFrame = pFrame;
        _methodDesc = mDesc;

        constructColumnHeaders();
        
        // _frame is still null at this point, so every dialog raised by getTableData is parented
        // to _parentFrame.
        if (!getTableData(mad)) return;

        constructTable();
    }        

    public void constructTable()
    {
        _frame = new TopLevelFrame (_title);
        _frame.setLocation (150, 150);
        	
        // Closing the window with its own control disposes the frame, the same as the Done button.
        WindowListener l = new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                _frame.dispose();
	    }
	};

	_frame.addWindowListener(l);
 
        JPanel dispPanel = new JPanel();
        dispPanel.setLayout(new BorderLayout ());
        dispPanel.add ("Center", createTableView ());
        dispPanel.add ("South", constructBottomPanel ());
        
	_frame.getContentPane ().add (dispPanel);
	_frame.pack();
	_frame.activate (150, 150, 700, 400);
   }

   public JComponent createTableView()
   {
       _dataModel = new TableSorter (_rowData, _columnHeaders);
       _table = new TableWithCellDisplay(_dataModel, _columnHeaders);
       // A null renderer removes JTable's entry for Number, so numeric cells are drawn by the
       // renderer the table finds for a superclass such as Object.
       _table.setDefaultRenderer (Number.class, null);

       // The preferred width is 150 per column, so five columns ask for 750 by 265.
       return ((TableWithCellDisplay) _table).createView (
                        new Dimension(_columnHeaders.size() * 150, 265));
   }

   public JPanel constructBottomPanel()
   {
       JPanel buttonPanel = new JPanel ();
       buttonPanel.setLayout (new FlowLayout(FlowLayout.CENTER));
       buttonPanel.setBorder (DisplayDefines.lightLoweredBorder);
        
       JButton doneButton = new JButton ("Done");
       doneButton.setPreferredSize (DisplayDefines.BUTTONSIZE_50);
       doneButton.setBackground (Color.lightGray);
       doneButton.setBorder (DisplayDefines.raisedBorder);

       ActionListener doneListener = new ActionListener ()
       {
           public void actionPerformed (ActionEvent e)
           {
               _frame.dispose();
           }
      };

      doneButton.addActionListener (doneListener);
      buttonPanel.add (doneButton);
      
      return buttonPanel;
   }

   /**
    * A void method, or a return type that is neither composite nor tabular, leaves the header list
    * empty.
    */
   public void constructColumnHeaders()
   {
       DataDescriptor retDesc = _methodDesc.getReturnDescriptor();
       DataDescriptor[] elemDesc = null;

       // method is a void method
       if (retDesc == null)
           return;

       if (retDesc instanceof CompositeDataDescriptor)
           elemDesc = ((CompositeDataDescriptor) retDesc).getElementDescriptors
								();
       else if (retDesc instanceof TabularDataDescriptor)
           elemDesc = ((TabularDataDescriptor) retDesc).getElementDescriptors
								();

       if (elemDesc == null)
           return;

       for (int i = 0; i < elemDesc.length; i++)
       {
           _columnHeaders.addElement(elemDesc[i].getName());
       }
   }

   public boolean getTableData(MicroAgentData mad)
   {
       Object maData = mad.getData();

       if (maData instanceof CompositeData)
       {
           CompositeData compData = (CompositeData) maData;
    	   if (compData == null || compData.getDataElements() == null ||
 							compData.getDataElements().length == 0)
	   {
        	JOptionPane.showMessageDialog 
			(((_frame == null) ? _parentFrame : _frame), "Method Invocation returned NO Data.", "Warning", JOptionPane.WARNING_MESSAGE);
           	return false;
	   }

           // One value per header, fetched by name, so the single row follows the header order.
           Vector innerVec = new Vector(_columnHeaders.size());

           for (int i = 0; i < _columnHeaders.size(); i++)
           {
               String str = (String) _columnHeaders.elementAt(i);
               innerVec.addElement(compData.getValue(str));
           }

           _rowData = new Vector(1);
	   _rowData.addElement(innerVec);
       }
       else if (maData instanceof TabularData)
       {
           TabularData tabData = (TabularData) maData;
    	   Hashtable [] allRows = getAllRows(tabData);
	   if (allRows == null || allRows.length == 0)
	   {
        	JOptionPane.showMessageDialog 
			(((_frame == null) ? _parentFrame : _frame), "Method Invocation returned NO Data.", "Warning", JOptionPane.WARNING_MESSAGE);
           	return false;
	   }

	   _rowData = new Vector(allRows.length);
	   
	   for (int i = 0; i < allRows.length; i++)
	   {
		Hashtable oneRow = allRows[i];
		Vector vec = new Vector (allRows[i].size ());

		// The loop runs for the header count. A value skipped as null in getAllRows is
		// added as null, so the row keeps its length and column order.
		for (int j = 0; j < _columnHeaders.size (); j++)
		{
			vec.addElement (oneRow.get (_columnHeaders
								.elementAt(j)));
		}
		_rowData.addElement (vec);
	   }
       }
       else if (maData instanceof MicroAgentException)
       {
           JOptionPane.showMessageDialog 
			(((_frame == null) ? _parentFrame : _frame), wrapText("MicroAgent returned error. \n",(((MicroAgentException)maData).getMessage()), 80), "Warning", JOptionPane.WARNING_MESSAGE);
	    return false;
       }
       else if (maData == null)
       {
	   // An empty result is reported as success only when the method's impact is 1; in every case
	   // no table is shown.
	   if (_methodDesc.getImpact () == 1)
	   {
           	JOptionPane.showMessageDialog 
			(((_frame == null) ? _parentFrame : _frame), "Method Invocation Succeeded.");
	   }
	   else
	   {
           	JOptionPane.showMessageDialog 
			(((_frame == null) ? _parentFrame : _frame), "Method Invocation returned NO Data.", "Warning", JOptionPane.WARNING_MESSAGE);
	   }
           return false;
       }	
       else
       {
           JOptionPane.showMessageDialog (((_frame == null) ? _parentFrame : _frame), "Result of Invoke NOT of known type", "Warning", JOptionPane.WARNING_MESSAGE);
    	   return false;
       }

       return true;
    }

    public Hashtable [] getAllRows(TabularData tData)
    {
	// Each row becomes a Hashtable keyed by element name, and null values are logged and left out
	// because a Hashtable cannot store null. The inner loop reads elements by position up to the
	// header count, so each row must hold at least that many elements. A null array returns null,
	// which getTableData treats as no data.
	DataElement [][] d = tData.getAllDataElements();

	if (d == null) return null;

	Hashtable [] h = new Hashtable[d.length];

	for (int i = 0; i < d.length; i++)
	{
		h[i] = new Hashtable(_columnHeaders.size());
		
		for (int j = 0; j < _columnHeaders.size(); j++)
		{
			if (d[i][j].getValue () != null)
			{
				h[i].put (d[i][j].getName (), d[i][j].getValue ());
			}
			else
			{
				Log.error (CNAME, MsgId.MSG_ID_01, "No value for data element: " + d[i][j].getName ());
			}
		}
	}

	return h;
    }

    /**
     * Splits s on spaces and packs the words into lines no longer than width, counting one joining
     * space per word, after the prefix. A null s returns an empty string, which drops the prefix
     * too. Example: prefix "E\n", s "ab cd" and width 80 give "E\n ab cd", with a leading space
     * because the first word is joined onto an empty line.
     */
    public String wrapText(String prefix, String s, int width)
    {
	String returnstring = prefix;
	String temp = "";
        String token = "";

	if (s == null)
	{
		return "";
	}

        StringTokenizer st = new StringTokenizer(s, " ");

	while (st.hasMoreTokens())
	{
		token = st.nextToken();

		// Example with width 5: temp " ab" (3) plus "cd" (2) plus 1 is 6, so " ab" is flushed with
		// a newline and "cd" starts the next line without a leading space.
		if (((temp.length() + token.length() + 1)) > width)
		{
			returnstring = returnstring + temp + "\n";
			temp = token;
		}
		else
		{
			temp = temp + " " + token;
		}
	}

	// The last line is appended without a trailing newline.
	if(temp.length() > 0) returnstring = returnstring + temp ;

	return returnstring;
     }
}
