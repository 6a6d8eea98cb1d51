/*
 * Shows each period group in a Swing list by its name, handing that name to the default label
 * renderer for all painting.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.PeriodGroup;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders period groups in a list by their name. */
class PeriodGroupCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Any other value, null included, passes on as is.
		if (value instanceof PeriodGroup) {
			value = ((PeriodGroup) value).getName();
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
