/*
 * Colors each cell of the alert-level column with the StateDefines color for its level string,
 * then lets DefaultTableCellRenderer finish the cell.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import COM.TIBCO.hawk.display.StateDefines;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
* Simple table cell renderer that colors the cell background by alert level.
*/
public class AlertLevelRenderer extends DefaultTableCellRenderer {  
    static final String CNAME = AlertLevelRenderer.class.getName();

    public Component getTableCellRendererComponent(JTable table,
						                           Object value,
						                           boolean isSelected,
                           				   		   boolean hasFocus,
                           				   		   int row,
                           				   		   int column) {
		// On this renderer, setBackground also sets the unselected background, so the color
		// survives super's call for unselected cells while selected cells show the selection
		// color; a null value keeps the color left by the previous cell.
		if (value != null)
			setBackground(StateDefines.getDisplayStateColor((String)value));
		return super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
	}                                   	      		
}
