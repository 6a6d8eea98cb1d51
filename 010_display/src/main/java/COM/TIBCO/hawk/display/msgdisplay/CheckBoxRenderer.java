/*
 * Draws each table cell as one shared white check box, ticked or cleared from the text of the
 * cell's value.
 */
package COM.TIBCO.hawk.display.msgdisplay;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckBoxRenderer implements TableCellRenderer
{
    static final String CNAME = CheckBoxRenderer.class.getName();

    private JCheckBox _chkBox = new JCheckBox();

    public CheckBoxRenderer(){
	_chkBox.setBackground(Color.white);
    }

    public Component getTableCellRendererComponent(JTable table,
					      Object value,
					      boolean hasFocus,
					      boolean isSelected,
					      int row,
					      int column){
	
	// Only the exact texts "true" and "false" change the box; null or any other value keeps
	// whatever state the previous cell left.
	if(value != null && value.toString().equals("false")){
	    _chkBox.setSelected(false);
	}else if(value != null && value.toString().equals("true")){
	    _chkBox.setSelected(true);
	}
	return _chkBox;
    }
}
