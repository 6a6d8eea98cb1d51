package COM.TIBCO.hawk.display.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * TableWithCellDisplay
 */
public class TableWithCellDisplay
                extends JTable {
    /**
     *  Name of the class
     */
    final static String CNAME = TableWithCellDisplay.class.getName();

    /**
     *  Text field used to display contents of a cell
     */
    CommonTableCellRenderer valueField
                                    = new CommonTableCellRenderer();

    /**
     *Constructor for the TableWithCellDisplay object
     *
     * @param  dm             the table model
     * @param  columnHeaders  the column header names
     */
    public TableWithCellDisplay(TableModel dm, Vector columnHeaders) {
        super(dm);

        setBackground(Color.white);
        for (int i = 0; i < columnHeaders.size(); i++) {
            // getColumn looks a column up by its header value and throws IllegalArgumentException
            // if no column has that name, so every entry must match a model column name.
            TableColumn col = getColumn((String)columnHeaders.elementAt(i));
            col.setPreferredWidth(150);
        }

        // With more than four columns at 150 pixels each, auto-resize is turned off so the table
        // keeps those widths and scrolls horizontally instead of squeezing them.
        if (columnHeaders.size() > 4)
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        if (dm instanceof TableSorter)
            ((TableSorter) dm).addMouseListenerToHeaderInTable(this, getColumnModel());
    }

    /**
     *  When list selection changes, display contents of the selected cell.
     *
     * @param  lse  the selection event
     */
    public void valueChanged(ListSelectionEvent lse) {
        super.valueChanged(lse);
        // Row selection changes arrive here; column changes arrive in columnSelectionChanged, so
        // both call cellSelectionChange to keep the value field in step.
        cellSelectionChange();
    }

    public void columnSelectionChanged(ListSelectionEvent lse) {
        super.columnSelectionChanged(lse);
        cellSelectionChange();
    }

    /**
     *  Shows the value of the selected cell, if any, in the value field
     */
    public void cellSelectionChange() {
        int row = getSelectedRow();
        int col = getSelectedColumn();
        // Nothing is selected in one direction, so the value field keeps its previous contents.
        if (row == -1 || col == -1)
            return;

        // Row and column are view indexes, and getValueAt converts them to the model.
        Object value = getValueAt(row, col);
        valueField.setValue(value);

    }

    public JPanel createView(Dimension size) {
        JScrollPane scrollPaneForTable
                    = new JScrollPane(this);
        scrollPaneForTable.setPreferredSize(size);

        // This replaces the preferred size just set; for a 400 pixel high size the table asks for
        // 350 and may shrink to 133.
        scrollPaneForTable.setPreferredSize(new Dimension(size.width, size.height * 7 / 8));
        scrollPaneForTable.setMinimumSize(new Dimension(size.width, size.height / 3));
        JSplitPane spTop = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                scrollPaneForTable, valueField);
        // The split is placed at ninety percent of the pane height, leaving the rest for the value
        // field.
        spTop.setDividerLocation(.90);

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add("Center", spTop);

        return tablePanel;
    }

}
