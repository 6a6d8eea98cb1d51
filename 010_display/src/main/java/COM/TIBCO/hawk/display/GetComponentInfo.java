/*
 * Shows an "About" window with a sortable Name/Version/Date table built from
 * Release.getComponentInfo. The constructor calls buildDataVector first. If that leaves _data
 * null, it shows an error dialog and throws, and no frame is created. Otherwise it builds the
 * table view and the Done button panel and activates the frame centered on screen.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TableSorter;
import COM.TIBCO.hawk.display.ui.TopLevelFrame;
import COM.TIBCO.hawk.util.release.Release;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class GetComponentInfo {

    static final String CNAME = GetComponentInfo.class.getName();
    /**
     * Each name serves three purposes: a column header, a key in each component's inner table, and
     * the column's position in every row vector.
     */
    final String[] _colNames = {"Name","Version","Date"};

    private Vector _data = null;
    private TopLevelFrame _frame;
    private JTable _table;
    private JScrollPane _scrollPane;

    public GetComponentInfo() throws Exception {

        buildDataVector();

        if (_data == null) {
            JOptionPane.showMessageDialog (HawkDisplay.getTopLevelFrame(), "Get Component Information...Failed !\n",
                "Error", JOptionPane.ERROR_MESSAGE);
            throw new Exception ("Unable to get TIBCO Hawk release information.");
        }

        _frame = new TopLevelFrame("About TIBCO Hawk Components...");

        JPanel dispPanel = new JPanel();
        dispPanel.setLayout(new BorderLayout());

        JPanel tablePanel = new JPanel();
        tablePanel.setBorder(DisplayDefines.lightLoweredBorder);
        
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add("Center", createTableView());

        dispPanel.add("Center", tablePanel);
        dispPanel.add("South", constructBottomPanel());

        _frame.getContentPane().add(dispPanel);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 500x250 frame: on a 1920x1080 screen the origin is (960-250, 540-112) = (710,
        // 428).
        _frame.activate(screenSize.width/2 - 250, screenSize.height/2 - 112, 500, 250);

    }

    /**
     * Wraps _data in a TableSorter and registers the sorter's mouse listener on the table header.
     * Columns are looked up by name. Date (index 2) gets a preferred width of 250 and the others
     * 50.
     */
    public JScrollPane createTableView() {

        //put the column names into a vector
        Vector colNamesVec = new Vector(_colNames.length);
        for (int i = 0; i < _colNames.length; i++) {
            colNamesVec.addElement(_colNames[i]);
        }

        final TableSorter sorter = new TableSorter (_data, colNamesVec);
        _table = new JTable(sorter);

        for (int i = 0; i < _colNames.length; i++) {
            TableColumn col = _table.getColumn(_colNames[i]);
            if (i == 2) {
                col.setPreferredWidth(250);
            }
            else  {
                col.setPreferredWidth(50);
            }
        }

        sorter.addMouseListenerToHeaderInTable(_table, _table.getColumnModel());
        _table.setBackground(Color.white);

        _scrollPane = new JScrollPane(_table);
        _scrollPane.setPreferredSize(new Dimension(500, 200));
        return _scrollPane;
    }

    public JPanel constructBottomPanel() {
        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new FlowLayout (FlowLayout.CENTER));
        buttonPanel.setBorder(DisplayDefines.lightLoweredBorder);

        JButton doneButton = new JButton("Done");

        ActionListener doneListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                //just close.
                _frame.close();
            }
        };

        doneButton.addActionListener(doneListener);

        doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_50);
        doneButton.setBorder (DisplayDefines.raisedBorder);

        buttonPanel.add(doneButton);

        return buttonPanel;
    }

    public JTable getTable() {
        return _table;
    }

    /**
     * Activates the frame again; it must only be called after the constructor has succeeded.
     */
    public void makeVisible() {
        _frame.activate ();
    }

    /**
     * Each value of the release table must itself be a Hashtable holding all three column keys. A
     * missing key makes get return null, and its toString call then throws out of the constructor.
     * Rows follow the Hashtable enumeration order, not any sort order.
     */
    public void buildDataVector()  {

        Hashtable componentInfo = Release.getComponentInfo ();
        // A null or empty table leaves _data null, which the constructor treats as failure.
        if ((componentInfo == null) ||  (componentInfo.size() == 0))
            return;

        Enumeration e;

        _data = new Vector (componentInfo.size());

        for (e = componentInfo.elements(); e.hasMoreElements (); ) {

            Hashtable elements = (Hashtable)e.nextElement();

            Vector innerVec = new Vector (_colNames.length);
            for (int i = 0; i < _colNames.length; i++) {
                innerVec.addElement (elements.get (_colNames[i]).toString ());
            }

            _data.addElement (innerVec);
        }
    }

}
