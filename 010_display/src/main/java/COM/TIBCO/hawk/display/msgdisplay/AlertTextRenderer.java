/*
 * Draws a table cell's string value as a hyperlinked label, reusing this one label for every cell.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.ui.HyperlinkedLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class AlertTextRenderer extends HyperlinkedLabel
    implements TableCellRenderer
{
    static final String CNAME = AlertTextRenderer.class.getName();

    public Component getTableCellRendererComponent
	(JTable table, Object value, boolean hasFocus, boolean isSelected, int row, int column)
    {
	// The highlight follows the table's selected row, so all cells in that row render as selected.
	isSelected = (table.getSelectedRow() == row);
	setLabel((String)value, isSelected);
	return this;
    }

}
