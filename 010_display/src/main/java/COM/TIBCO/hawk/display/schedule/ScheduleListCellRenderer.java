/*
 * Shows each schedule in a Swing list by its name; the default label renderer does the rest,
 * including selection and focus colours.
 */
package COM.TIBCO.hawk.display.schedule;

import COM.TIBCO.hawk.config.rbengine.schedule.Schedule;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders schedules in a list by their name. */
class ScheduleListCellRenderer extends DefaultListCellRenderer {
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		// Other values reach the default renderer unchanged.
		if (value instanceof Schedule) {
			value = ((Schedule) value).getName();
		}
		return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}
}
