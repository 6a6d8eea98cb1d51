package COM.TIBCO.hawk.display.schedule;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Renders period group entries that hold no period group as never selected */
class ScheduleableCellRenderer extends DefaultListCellRenderer {
	/**
	 * Clearing isSelected before delegating draws a wrapper that holds no period group with the
	 * unselected colors, even when the list has it selected.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {

		if (value instanceof PeriodGroupWrapper
				&& ((PeriodGroupWrapper) value).getPeriodGroup() == null) {
			isSelected = false;
		}
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		return this;
	}
}
