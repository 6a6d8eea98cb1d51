/*
 * Shows a read-only Property/Value table of the display's runtime settings. buildDataVector fills
 * _data from DisplayConfig and system properties. createTableView sizes the value column to fit
 * the class path, with auto-resize off so the scroll pane scrolls sideways. The constructor then
 * adds a Done button and activates the frame centered at 500x250.
 */
package COM.TIBCO.hawk.display;

import COM.TIBCO.hawk.display.ui.TopLevelFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class GetRuntimeInfo {

    static final String CNAME = GetRuntimeInfo.class.getName();
    final String[] _colNames = {"Property", "Value"};

    private Object[][] _data = null;
    private TopLevelFrame _frame;
    private JTable _table;
    /**
     * Preferred pixel width of the Value column. It starts at 1024 and is raised to fit the class
     * path.
     */
    private int cpl = 1024;

    public GetRuntimeInfo(DisplayConfig displayConfig)  throws Exception  {

        buildDataVector(displayConfig);

        if (_data == null) {
            JOptionPane.showMessageDialog (HawkDisplay.getTopLevelFrame(), "Get Runtime Information...Failed !\n",
                "Error", JOptionPane.ERROR_MESSAGE);
            throw new Exception ("Unable to get TIBCO Hawk Display runtime information.");
        }

        _frame = new TopLevelFrame("Runtime information...");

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
        _frame.activate(screenSize.width/2 - 250, screenSize.height/2 - 112, 500, 250);

    }

    public JScrollPane createTableView() {

        //put the column names into a vector
        Vector colNamesVec = new Vector(_colNames.length);
        for (int i = 0; i < _colNames.length; i++) {
            colNamesVec.addElement(_colNames[i]);
        }

        DefaultTableModel tableModel = new DefaultTableModel(_data, _colNames);

        //non-editable, non-selectable table
        _table = new JTable(tableModel) {

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            public boolean isCellSelected(int row, int col) {
                return false;
            }
        };

        JScrollPane _scrollPane = new JScrollPane(_table);
        _scrollPane.setPreferredSize(new Dimension(500, 200));

        String cp = System.getProperty("java.class.path");
        if (cp != null) {
            // The width is the larger of the class path's pixel width and cpl, plus 100. A
            // 3000-pixel path gives 3100, and a 400-pixel path gives 1124. Because cpl is a field,
            // a second call would start from the width already raised.
            cpl = getColWidth (_scrollPane, cp, cpl) + 100;
        }
        
        _table.getColumnModel().getColumn(0).setPreferredWidth(100);
        _table.getColumnModel().getColumn(1).setPreferredWidth(cpl);
        // With auto-resize off the columns keep their preferred widths, so a long value scrolls
        // sideways instead of being squeezed.
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        _table.setBackground(Color.white);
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

        doneButton.setPreferredSize(DisplayDefines.BUTTONSIZE_75);
        doneButton.setBorder (DisplayDefines.raisedBorder);

        buttonPanel.add(doneButton);

        return buttonPanel;
    }

    public JTable getTable() {
        return _table;
    }

    public void makeVisible() {
        _frame.activate ();
    }

    /**
     * EMS is chosen whenever getRvJMSTransportArgs is non-null, and only its first argument is
     * appended. Otherwise AS is chosen if AS session args exist, else RV, and every argument is
     * appended. For example, RV args {"x","y"} give "RV:  x y", with the prefix's space plus one
     * before each argument. The rows are Domain, Root, Transport, JVM and Class Path, followed by
     * Variable File and Security Policy only when those are set.
     */
    public void buildDataVector(DisplayConfig displayConfig) {

        boolean isEMS = true;
        StringBuffer transport = new StringBuffer ("EMS: ");
        String[] tas = displayConfig.getRvJMSTransportArgs();
        if (tas == null) {
            if (displayConfig.getASSessionArgs() == null) {
                transport = new StringBuffer ("RV: ");
                tas = displayConfig.getRvSessionArgs();
            }
            else {
                transport = new StringBuffer ("AS: ");
                tas = displayConfig.getASSessionArgs();
            }
            isEMS = false;
        }

        if (tas != null) {
            for (int i = 0; i < tas.length; i++) {
                transport.append (" ");
                transport.append (tas[i]);
                if (isEMS) break;
            }
        }

        Vector infoList = new Vector ();
        infoList.addElement (new String[] {"Domain", displayConfig.getHawkDomain()});
        infoList.addElement (new String[] {"Root", displayConfig.getHawkRoot()});
        infoList.addElement (new String[] {"Transport", transport.toString ()});
        infoList.addElement (new String[] {"JVM", System.getProperty("java.runtime.version")});
        infoList.addElement (new String[] {"Class Path", System.getProperty("java.class.path")});

        if (displayConfig.getVariablesFile() != null) {
            infoList.addElement (new String[] { "Variable File", displayConfig.getVariablesFile() });
        }

        if (displayConfig.getSecurityPolicy() != null) {
            infoList.addElement (new String[] { "Security Policy", displayConfig.getSecurityPolicy() });
        }

        // Each row is a String[] pair, copied into the two-dimensional array that
        // DefaultTableModel takes.
        _data = new Object[infoList.size ()][];
        infoList.copyInto (_data);
    }

    /**
     * Measures text in the parent's font. It returns min when no font metrics are available, and
     * never less than min.
     */
    private int getColWidth(Container parent, String text, int min) {
        FontMetrics m = parent.getFontMetrics(parent.getFont());
        if (m == null) {
            return min;
        }
        int size = m.stringWidth(text);
        return (size <= min) ? min : size;
    }
}
